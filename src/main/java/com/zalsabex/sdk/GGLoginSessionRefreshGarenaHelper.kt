/*
 * Gets a fresh AuthToken for a login session as a bolts Task. refreshGarenaOrGuestToken checks the
 * stored token and either fails at once, hands guest sessions with an unusable refresh token to
 * grantGuestToken, or runs the blocking refresh call on a background thread. grantGuestToken uses
 * the guest uid and password kept in PersistentCache and turns AuthService's callback into a Task
 * through a TaskCompletionSource.
 */
package com.zalsabex.sdk

import com.zalsabex.sdk.cache.PersistentCache
import com.zalsabex.sdk.data.AuthToken
import com.zalsabex.sdk.networking.ResponseErrorMapping
import com.zalsabex.sdk.networking.service.AuthService
import com.zalsabex.sdk.request.ResponseType
import bolts.Task
import bolts.TaskCompletionSource
import com.ixtefen.pay.android.GGErrorCode
import com.ixtefen.pay.android.exception.GGException
import org.json.JSONObject

fun refreshGarenaOrGuestToken(session: GGLoginSession) :  Task<AuthToken> {
    val curToken = session.tokenValue ?: return Task.forError(GGException(GGErrorCode.ERROR_IN_PARAMS, "tokenValue is null"))
    if (session.sessionProvider.value == GGLoginSession.SessionProvider.GUEST.value) {
        if (curToken.refreshToken.isEmpty() || curToken.refreshExpiryTime == 0L || curToken.isRefreshExpiryTimeExpired()) {
            // refresh token is unusable, grant a new guest token with the stored guest credentials
            return grantGuestToken()
        }
    }
    // Guest sessions with an expired refresh token have already returned above, so this check only
    // stops non-guest sessions.
    if (curToken.isRefreshExpiryTimeExpired()) {
        return Task.forError(GGException(GGErrorCode.REFRESH_TOKEN_FAILED, "refresh token has been expired"))
    }

    // callInBackground -> synchronous calls
    return Task.callInBackground {
        // runCatching catches any exception from the sync call, so network failures also surface
        // as NETWORK_RESPONSE_PARSE_FAIL.
        val res = runCatching { AuthService.refreshTokenSync(curToken.refreshToken) }
        val resJSON: JSONObject = res.getOrNull()
                ?: throw GGException(GGErrorCode.NETWORK_RESPONSE_PARSE_FAIL)
        // A missing or empty "error" field means success; exceptions thrown inside
        // callInBackground fault the returned Task.
        if (resJSON.optString("error", "").isNotEmpty()) {
            val errorStr = resJSON.optString("error")
            var errorCode = ResponseErrorMapping.convertToGGErrorCode(errorStr)
            // Unmapped server errors are reported as REFRESH_TOKEN_FAILED rather than
            // UNKNOWN_ERROR.
            if (errorCode == GGErrorCode.UNKNOWN_ERROR) errorCode = GGErrorCode.REFRESH_TOKEN_FAILED
            throw GGException(errorCode, errorStr)
        }
        AuthToken.parseExchangeResponse(session.sessionProvider.value, resJSON)
    }
}

fun grantGuestToken(): Task<AuthToken> {
    val uid = PersistentCache.getInstance().guestUID
    val password = PersistentCache.getInstance().guestPassword
    if (uid.isNullOrEmpty() || password.isNullOrEmpty()) {
        return Task.forError(GGException(GGErrorCode.ERROR_IN_PARAMS, "guest account refresh token is invalid and cannot find uid or password"))
    }
    val task = TaskCompletionSource<AuthToken>()
    AuthService.grantGuestToken(uid, password, ResponseType.TOKEN, GGPlatform.getAppId()) {
        if (it == null) {
            task.setError(GGException(GGErrorCode.NETWORK_RESPONSE_PARSE_FAIL))
            return@grantGuestToken
        }
        // optInt returns 0 when "code" is absent, so a response without it counts as success.
        if (it.optInt("code") != 0) {
            if (it.has("error")) {
                task.setError(GGException(ResponseErrorMapping.convertToGGErrorCode(it.optString("error"))))
            } else {
                task.setError(GGException(GGErrorCode.GOP_ERROR_SERVER))
            }
            return@grantGuestToken
        }
        // A missing "data" object or a parse error both settle the Task with
        // NETWORK_RESPONSE_PARSE_FAIL.
        runCatching { AuthToken.parseExchangeResponse(GGLoginSession.SessionProvider.GUEST.value, it.getJSONObject("data")) }.onSuccess {
            task.setResult(it)
        }.onFailure {
            task.setError(GGException(GGErrorCode.NETWORK_RESPONSE_PARSE_FAIL))
        }
    }
    return task.task
}
