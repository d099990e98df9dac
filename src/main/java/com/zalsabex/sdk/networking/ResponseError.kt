package com.zalsabex.sdk.networking

import androidx.annotation.StringDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

@StringDef(
    ResponseError.UNKNOWN,
    ResponseError.ERROR_SERVER,
    ResponseError.ERROR_PARAM,
    ResponseError.ERROR_TOKEN,
    ResponseError.RESOURCE_EXHAUSTED,
    ResponseError.PERMISSION_DENIED,
    ResponseError.NOT_FOUND,
    ResponseError.CPF_LIMIT_REACHED,
    ResponseError.UNAUTHENTICATED,
    ResponseError.INVALID_TOKEN,
    ResponseError.ERROR_OPEN_ID,
    ResponseError.INVALID_CONFIG,
    ResponseError.ERROR_UNAUTHENTICATED,
    ResponseError.ERROR_PARAMS,
    ResponseError.NO_POLICY_REGION
)
@Retention(AnnotationRetention.RUNTIME)
@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.LOCAL_VARIABLE
)
internal annotation class ResponseError {

    companion object {

        const val UNKNOWN = ""

        /** Common error string associated with GOP. */
        const val ERROR_SERVER = "error_server"

        /** Common error string associated with GOP. */
        const val ERROR_PARAM = "error_param"

        /** Common error string associated with GOP to indicate auth has failed. */
        const val ERROR_TOKEN = "error_token"

        /**
         * ResponseErrorMapping matches none of these three strings. They resolve only through the
         * numeric code with the same name in ResponseCode.
         */
        const val RESOURCE_EXHAUSTED = "error_resource_exhausted"
        const val PERMISSION_DENIED = "error_permission_denied"
        const val NOT_FOUND = "error_not_found"

        /** CPF limit reached. */
        const val CPF_LIMIT_REACHED = "cpf_limit_reached"

        /** Common error string associated with GOP. */
        const val UNAUTHENTICATED = "unauthenticated"

        /** OAuth error code that indicates an invalid token. */
        const val INVALID_TOKEN = "invalid_token"

        /** Common error string associated with GOP. */
        const val ERROR_OPEN_ID = "error_open_id"

        /** Common error string associated with GOP. */
        const val INVALID_CONFIG = "error_invalid_cfg"

        /** Common error string associated with GOP. */
        const val ERROR_UNAUTHENTICATED = "error_unauthenticated"

        /** Common error string associated with GOP. */
        const val ERROR_PARAMS = "error_params"

        /** Common error string associated with GOP. */
        const val NO_POLICY_REGION = "error_no_policy_region"
    }
}
