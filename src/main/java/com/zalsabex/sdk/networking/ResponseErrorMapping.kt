/*
 * Maps server responses onto GGErrorCode values. Error strings are matched first against a fixed
 * table of known names. The DataResponse overload falls back to the numeric ResponseCode only when
 * that match yields UNKNOWN_ERROR. A separate function maps ResultCode values by their code field.
 * Input that matches nothing ends in UNKNOWN_ERROR, or in the caller's fallback for the string
 * overload.
 */
package com.zalsabex.sdk.networking

import com.ixtefen.pay.android.GGErrorCode

internal object ResponseErrorMapping {

    @JvmStatic
    fun <T> convertToGGErrorCode(dataResponse: DataResponse<T>): GGErrorCode {
        // A null fallback makes an unmatched string come back as UNKNOWN_ERROR, which sends
        // control to the numeric lookup below. For example, error "error_scope" gives
        // GOP_ERROR_SCOPE whatever the code, while an unmatched error with code 1005 gives
        // UNSUPPORTED_API.
        val errorCode = convertToGGErrorCode(dataResponse.error, null)
        return if (errorCode == GGErrorCode.UNKNOWN_ERROR) {
            when (dataResponse.code) {
                ResponseCode.SUCCESS -> GGErrorCode.SUCCESS
                ResponseCode.ERROR_PARAM -> GGErrorCode.ERROR_IN_PARAMS
                ResponseCode.ERROR_SERVER -> GGErrorCode.GOP_ERROR_SERVER
                ResponseCode.UNAUTHENTICATED -> GGErrorCode.INVALID_LOGIN_STATUS
                ResponseCode.PERMISSION_DENIED -> GGErrorCode.UNSUPPORTED_API
                ResponseCode.NOT_FOUND -> GGErrorCode.UNSUPPORTED_API
                ResponseCode.RESOURCE_EXHAUSTED -> GGErrorCode.REQUEST_EXCEEDS_LIMIT
                else -> GGErrorCode.UNKNOWN_ERROR
            }
        } else
            errorCode
    }

    @JvmStatic
    fun convertLegacyCodeToGGErrorCode(code: Int): GGErrorCode {
        // Compares against each ResultCode's code value, so an int equal to none of them gives
        // UNKNOWN_ERROR.
        return when (code) {
            ResultCode.SUCCESS.code -> GGErrorCode.SUCCESS
            ResultCode.ERR_PARSE.code -> GGErrorCode.NETWORK_RESPONSE_PARSE_FAIL
            ResultCode.ERR_PARAMS.code -> GGErrorCode.ERROR_IN_PARAMS
            ResultCode.ERR_TOKEN.code -> GGErrorCode.GOP_ERROR_TOKEN
            ResultCode.ERR_SCOPE.code -> GGErrorCode.GOP_ERROR_SCOPE
            ResultCode.NO_AUTH.code -> GGErrorCode.NO_AUTH
            ResultCode.INVALID_SIGNATURE.code -> GGErrorCode.INVALID_SIGNATURE
            else -> GGErrorCode.UNKNOWN_ERROR
        }
    }

    /**
     * Convert response string to GGErrorCode supported by networking.
     * Note: [code] is used in case that there's no matching response string.
     */
    @JvmStatic
    @JvmOverloads
    fun convertToGGErrorCode(errorMsg: String?, code: GGErrorCode? = null): GGErrorCode {
        // Matching is exact and case-sensitive; a null errorMsg matches no branch and falls
        // through to the fallback.
        return when (errorMsg) {
            ResponseError.ERROR_TOKEN -> GGErrorCode.GOP_ERROR_TOKEN
            ResponseError.ERROR_PARAMS -> GGErrorCode.ERROR_IN_PARAMS
            "server_error" -> GGErrorCode.GOP_ERROR_SERVER
            "error_user_ban" -> GGErrorCode.ERROR_USER_BANNED
            "auth_error" -> GGErrorCode.ERROR_GUEST_LOGIN
            "error_token_session" -> GGErrorCode.ERROR_TOKEN_SESSION
            "error_scope" -> GGErrorCode.GOP_ERROR_SCOPE
            "error_account_swapped" -> GGErrorCode.ACCOUNT_SECURITY_ALREADY_SWAPPED
            "error_platform_linked" -> GGErrorCode.PLATFORM_ALREADY_LINKED
            "error_profile_linked" -> GGErrorCode.PROFILE_ALREADY_LINKED
            "invalid_grant" -> GGErrorCode.ACCESS_TOKEN_INVALID_GRANT
            "error_too_many_requests" -> GGErrorCode.TOO_MANY_REQUESTS
            "ssl_failure" -> GGErrorCode.NETWORK_CONNECTION_EXCEPTION
            else -> code ?: GGErrorCode.UNKNOWN_ERROR
        }
    }
}
