/*
 * Runs AuthService, UserService, SocialService, refreshGarenaOrGuestToken and DeviceIdManager
 * against the server held by GgTesting. ProviderSignIn issues provider sign-in tokens for random
 * user names. Callback-style calls are wrapped in CompletableFutures and awaited, and a
 * GGLoginSession is set before calls that take no token. The tests follow guest registration,
 * granting and binding, token exchange for each provider, inspection, refresh and logout, app
 * platform binding and Play Games session recall. They also cover user and friend queries, how
 * refresh failures map to error codes, and how device ids are cached and refreshed; several tests
 * end by sending requests to a closed port.
 */
package com.zalsabex.sdk.networking.service

import com.ixtefen.pay.android.GGErrorCode
import com.ixtefen.pay.android.exception.GGException
import com.zalsabex.sdk.AuthClient
import com.zalsabex.sdk.GGLoginSession
import com.zalsabex.sdk.GGLoginSession.SessionProvider
import com.zalsabex.sdk.GGPlatform
import com.zalsabex.sdk.GgTesting
import com.zalsabex.sdk.SDKConstants
import com.zalsabex.sdk.GgTesting.APP_ID
import com.zalsabex.sdk.GgTesting.APP_KEY
import com.zalsabex.sdk.GgTesting.await
import com.zalsabex.sdk.GgTesting.server
import com.zalsabex.sdk.cache.PersistentCache
import com.zalsabex.sdk.data.AuthToken
import com.zalsabex.sdk.data.GuestAccountRegInfo
import com.zalsabex.sdk.deviceId.DeviceIdManager
import com.zalsabex.sdk.networking.model.BindPlatformInfoResponse
import com.zalsabex.sdk.refreshGarenaOrGuestToken
import com.zalsabex.sdk.request.ResponseType
import com.zalsabex.server.ProviderSignIn
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID
import java.util.concurrent.CompletableFuture

@RunWith(RobolectricTestRunner::class)
class GgServicesTest {

    @Before
    fun setUp() = GgTesting.setUp()

    private fun newUser() = UUID.randomUUID().toString()

    /** Registers a guest and grants its token through AuthService, as the guest login does. */
    private fun guest(password: String = "pw-" + newUser()): Pair<String, AuthToken> {
        val registered = CompletableFuture<String>()
        AuthService.registerGuest(GuestAccountRegInfo(password)) { registered.complete(it) }
        // The registration answer is JSON whose uid is a number; it is kept as a string for the
        // grant and for the guest cache.
        val uid = JSONObject(await(registered)!!).getLong("uid").toString()
        // A guest session with the app key and no token is set before the grant.
        GGLoginSession.setCurrentSession(GGLoginSession(SessionProvider.GUEST, APP_KEY, null))
        val granted = grant(uid, password)!!
        // code 0 marks a successful grant; the token is then parsed from the data object with the
        // guest platform value.
        assertEquals(0, granted.getInt("code"))
        return uid to AuthToken.parseExchangeResponse(SessionProvider.GUEST.value, granted.getJSONObject("data"))
    }

    private fun grant(uid: String, password: String): JSONObject? {
        val granted = CompletableFuture<JSONObject?>()
        AuthService.grantGuestToken(uid, password, ResponseType.TOKEN, APP_ID) { granted.complete(it) }
        // Gives null when the request fails, since the callback is still called.
        return await(granted)
    }

    /**
     * bindOnly is passed through; the tests use true for the token handed to bindGuestAccount.
     */
    private fun facebook(user: String, bindOnly: Boolean = false): AuthClient.Result =
        AuthService.exchangeFacebookTokenSync(ProviderSignIn.signIn(ProviderSignIn.FACEBOOK, user), "", APP_ID, APP_KEY, bindOnly, "login")

    private fun signInAs(provider: SessionProvider, token: AuthToken) =
        GGLoginSession.setCurrentSession(GGLoginSession(provider, APP_KEY, token))

    /**
     * Awaits the task and reads its error's GGErrorCode; an error of another type, or none, throws
     * here instead.
     */
    private fun errorOf(task: bolts.Task<*>): GGErrorCode = (await(task).error as GGException).errorCode

    @Test
    fun guestIsRegisteredGrantedAndBoundToAProvider() {
        val password = "pw-" + newUser()
        val (uid, guestToken) = guest(password)
        assertTrue(guestToken.hasAllFields())
        // A wrong password is answered with auth_error in the response JSON rather than with null.
        assertEquals("auth_error", grant(uid, "wrong")!!.getString("error"))
        assertNull("a failed request still reaches the callback", grant("not a number", password))

        val fbUser = newUser()
        val bindToken = facebook(fbUser, bindOnly = true).unwrap()
        val bound = CompletableFuture<JSONObject?>()
        AuthService.bindGuestAccount(bindToken.authToken, guestToken.authToken) { bound.complete(it) }
        // The bind answer is parsed with platform 3; it keeps the guest's open id but names
        // Facebook as the main platform.
        val boundToken = AuthToken.parseExchangeResponse(3, await(bound)!!)
        assertEquals(guestToken.openId, boundToken.openId)
        assertEquals(SessionProvider.FACEBOOK.value, boundToken.mainPlatform)
        // the Facebook user now signs in to the guest's account
        assertEquals(guestToken.openId, facebook(fbUser).unwrap().openId)

        val again = CompletableFuture<JSONObject?>()
        // A Facebook user already bound to a guest cannot be bound to a second, new guest.
        AuthService.bindGuestAccount(facebook(fbUser, bindOnly = true).unwrap().authToken, guest().second.authToken) { again.complete(it) }
        assertEquals("error_platform_linked", await(again)!!.getString("error"))
        // Requests now go to a closed port, and the callback gets null.
        GgTesting.pointAtClosedPort()
        val failed = CompletableFuture<JSONObject?>()
        AuthService.bindGuestAccount(bindToken.authToken, guestToken.authToken) { failed.complete(it) }
        assertNull(await(failed))
    }

    @Test
    fun everyProviderTokenIsExchanged() {
        fun signIn(provider: String) = ProviderSignIn.signIn(provider, newUser())
        // Each key is the mainPlatform that the token from that exchange must report.
        val results = mapOf(
            1 to AuthService.exchangeGarenaTokenSync(signIn(ProviderSignIn.GARENA), "", APP_ID, "", "login"),
            3 to facebook(newUser()),
            8 to AuthService.exchangeGoogleTokenSync(signIn(ProviderSignIn.GOOGLE), APP_ID, APP_KEY, false, "login"),
            6 to AuthService.exchangeLineTokenSync(signIn(ProviderSignIn.LINE), APP_ID, false, "login"),
            5 to AuthService.exchangeVkTokenSync(signIn(ProviderSignIn.VK), APP_ID, false, "login"),
            11 to AuthService.exchangeTwitterToken(signIn(ProviderSignIn.TWITTER), "secret", APP_ID, false, "login"),
            14 to AuthService.exchangePGSToken(signIn(ProviderSignIn.PLAY_GAMES), APP_ID, false, "login"),
        )
        for ((platform, result) in results) {
            // The result's text is the assertion message, so a failing provider shows what it got.
            assertTrue(result.toString(), result.isSucceed)
            assertEquals(platform, result.unwrap().mainPlatform)
            assertTrue(result.unwrap().hasAllFields())
        }
        // A token not issued by ProviderSignIn is an invalid grant.
        assertEquals(GGErrorCode.ACCESS_TOKEN_INVALID_GRANT,
            AuthService.exchangeGoogleTokenSync("forged", APP_ID, APP_KEY, false, "login").errorCode)
        // a token of another provider is not accepted either
        assertEquals(GGErrorCode.ACCESS_TOKEN_INVALID_GRANT,
            AuthService.exchangeLineTokenSync(signIn(ProviderSignIn.VK), APP_ID, false, "login").errorCode)
        // An app id other than APP_ID gives UNKNOWN_ERROR rather than an invalid grant.
        assertEquals(GGErrorCode.UNKNOWN_ERROR,
            AuthService.exchangeVkTokenSync(signIn(ProviderSignIn.VK), "999", false, "login").errorCode)
        GgTesting.pointAtClosedPort()
        // With no answer to parse, the exchange reports NETWORK_RESPONSE_PARSE_FAIL.
        assertEquals(GGErrorCode.NETWORK_RESPONSE_PARSE_FAIL, facebook(newUser()).errorCode)
    }

    @Test
    fun tokensAreInspectedRefreshedAndLoggedOut() {
        val token = facebook(newUser()).unwrap()
        assertEquals(token.openId, AuthService.inspectTokenSync(token.authToken).getString("open_id"))
        // Refreshing keeps the open id and issues a new access token; the old refresh token then
        // gives invalid_grant, so each refresh token works once.
        val refreshed = AuthToken.parseExchangeResponse(3, AuthService.refreshTokenSync(token.refreshToken))
        assertEquals(token.openId, refreshed.openId)
        assertNotEquals(token.authToken, refreshed.authToken)
        assertEquals("invalid_grant", AuthService.refreshTokenSync(token.refreshToken).getString("error"))

        // Logout ends both tokens: inspection gives error_token and the refresh gives
        // invalid_grant.
        AuthService.logoutSync(refreshed.authToken, refreshed.refreshToken)
        assertEquals("error_token", AuthService.inspectTokenSync(refreshed.authToken).getString("error"))
        assertEquals("invalid_grant", AuthService.refreshTokenSync(refreshed.refreshToken).getString("error"))
    }

    @Test
    fun appPlatformBindingAndPlayGamesTokens() {
        // The primary account signs in with platform 1 and the secondary with Facebook, platform
        // 3.
        val primary = AuthService.exchangeGarenaTokenSync(ProviderSignIn.signIn(ProviderSignIn.GARENA, newUser()), "", APP_ID, "", "login").unwrap()
        val secondary = facebook(newUser()).unwrap()
        fun info(): BindPlatformInfoResponse {
            val answer = CompletableFuture<BindPlatformInfoResponse>()
            AuthService.getAppPlatformBindInfo(primary.authToken) { answer.complete(it) }
            return await(answer)!!
        }
        fun create(): JSONObject {
            val answer = CompletableFuture<JSONObject>()
            AuthService.appPlatformBindCreate(primary.authToken, secondary.authToken) { answer.complete(it) }
            return await(answer)!!
        }
        // Before binding, platform 3 is offered and no account is bound.
        assertTrue(info().availablePlatforms.contains(3))
        assertTrue(info().boundedAccounts.isEmpty())
        // result 0 marks a created binding. Afterwards 3 is listed as bound and no longer offered,
        // and a second create is refused with error_profile_linked.
        assertEquals(0, create().getInt("result"))
        val bound = info()
        assertEquals(listOf(3), bound.boundedAccounts.map { it.platformType })
        assertFalse(bound.availablePlatforms.contains(3))
        assertEquals("error_profile_linked", create().getString("error"))
        // the bound account's tokens name the platform of the account it is bound under
        assertEquals(1, AuthToken.parseExchangeResponse(3, AuthService.refreshTokenSync(secondary.refreshToken)).primaryPlatform)

        // The upload stores the primary's token under the session id; the recall returns exactly
        // that one token, with login platform 1.
        await(AuthService.uploadPGSSessionId(primary.authToken, "recall-1")).let { assertNull(it.error) }
        val recalled = await(AuthService.recallPGSSessionToken("recall-1")).result.tokens.single()
        assertEquals(primary.openId, recalled.openId)
        assertEquals(1, recalled.loginPlatform)
        // An unknown session id and a forged access token fail with the server's message, while an
        // empty session id fails as ERROR_IN_PARAMS.
        assertEquals("No token found", await(AuthService.recallPGSSessionToken("never-stored")).error.message)
        assertEquals("error_token", await(AuthService.uploadPGSSessionId("forged", "recall-2")).error.message)
        assertEquals(GGErrorCode.ERROR_IN_PARAMS, errorOf(AuthService.recallPGSSessionToken("")))
    }

    @Test
    fun userAndSocialServicesAnswerForTheSession() {
        // alice is a Facebook friend of bob and carol; bob signs in to APP_ID, carol only to app
        // 200, and alice signs in last.
        val (alice, bob, carol) = List(3) { newUser() }
        ProviderSignIn.befriend(ProviderSignIn.FACEBOOK, alice, bob)
        ProviderSignIn.befriend(ProviderSignIn.FACEBOOK, alice, carol)
        val bobToken = facebook(bob).unwrap()
        server.registerApp("200", "k3y-200")
        AuthService.exchangeFacebookTokenSync(ProviderSignIn.signIn(ProviderSignIn.FACEBOOK, carol), "", "200", "", false, "login")
        val aliceToken = facebook(alice).unwrap()
        // The calls below that take no token answer for this session, which is alice's.
        signInAs(SessionProvider.FACEBOOK, aliceToken)

        val user = UserService.getUserInfoSync()
        assertEquals(aliceToken.openId, user.getString("open_id"))
        // The balance starts at 0 and then shows the 60 points the server adds for alice's uid.
        assertEquals(0L, UserService.getPointBalanceSync(aliceToken.authToken).getLong("point_balance"))
        server.addPoints(user.getLong("uid"), 60)
        assertEquals(60L, UserService.getPointBalanceSync(aliceToken.authToken).getLong("point_balance"))
        assertEquals("error_token", UserService.getPointBalanceSync("forged").getString("error"))

        // One Facebook group holds both friends by uid without open id, carol included, though she
        // never signed in to APP_ID.
        val groups = SocialService.getFriendGroupsSync().groups.single()
        assertEquals(3, groups.platform)
        assertEquals(2, groups.friends.size)
        assertTrue(groups.friends.all { it.uid > 0 && it.openId == null })
        // Of alice's friends only bob has signed in to APP_ID, so he is the one in-app friend,
        // with his open id.
        val inApp = SocialService.getFriendGroupsInAppSync().groups.single().friends.single()
        assertEquals(bobToken.openId, inApp.openId)
        // Asking about bob and alice herself returns bob alone.
        val info = SocialService.getFriendsInfoV2Sync(listOf(bobToken.openId, aliceToken.openId)).getJSONArray("friends")
        assertEquals(1, info.length())
        assertEquals(bobToken.openId, info.getJSONObject(0).getString("open_id"))

        // A wrong app key makes the same call fail with error_signature; the key is not set back
        // here.
        GGPlatform.setAppKey("not-the-key")
        assertEquals("error_signature", UserService.getUserInfoSync().getString("error"))
    }

    @Test
    fun garenaOrGuestTokenIsRefreshed() {
        val garena = AuthService.exchangeGarenaTokenSync(ProviderSignIn.signIn(ProviderSignIn.GARENA, newUser()), "", APP_ID, "", "login").unwrap()
        val session = GGLoginSession(SessionProvider.GARENA, APP_KEY, garena)
        // A refresh keeps the open id and issues a new access token.
        val refreshed = await(refreshGarenaOrGuestToken(session)).result
        assertEquals(garena.openId, refreshed.openId)
        assertNotEquals(garena.authToken, refreshed.authToken)
        // the refresh token was used up, and the server's error is mapped
        assertEquals(GGErrorCode.ACCESS_TOKEN_INVALID_GRANT, errorOf(refreshGarenaOrGuestToken(session)))
        val current = GGLoginSession(SessionProvider.GARENA, APP_KEY, refreshed)
        // The app id is changed only for this call and is set back right after.
        GGPlatform.setAppId("999")
        assertEquals("unmapped server errors are a refresh failure",
            GGErrorCode.REFRESH_TOKEN_FAILED, errorOf(refreshGarenaOrGuestToken(current)))
        GGPlatform.setAppId(APP_ID)
        // The refresh token is refreshed's own, but refresh_expiry_time 1 makes the refresh fail
        // with REFRESH_TOKEN_FAILED; a session without a token fails as ERROR_IN_PARAMS.
        val expired = AuthToken.parseExchangeResponse(1, JSONObject().put("access_token", "a").put("open_id", "o")
            .put("refresh_token", refreshed.refreshToken).put("refresh_expiry_time", 1))
        assertEquals(GGErrorCode.REFRESH_TOKEN_FAILED, errorOf(refreshGarenaOrGuestToken(GGLoginSession(SessionProvider.GARENA, APP_KEY, expired))))
        assertEquals(GGErrorCode.ERROR_IN_PARAMS, errorOf(refreshGarenaOrGuestToken(GGLoginSession(SessionProvider.GARENA, APP_KEY, null))))

        // a guest whose refresh token is gone is granted a new token with the stored credentials
        val password = "pw-" + newUser()
        val (uid, guestToken) = guest(password)
        // Platform 4, with only an access token and an open id.
        val noRefresh = AuthToken.parseExchangeResponse(4, JSONObject().put("access_token", guestToken.authToken).put("open_id", guestToken.openId))
        val guestSession = GGLoginSession(SessionProvider.GUEST, APP_KEY, noRefresh)
        GGLoginSession.setCurrentSession(guestSession)
        // With no cached uid the fallback has nothing to grant with and fails as ERROR_IN_PARAMS.
        PersistentCache.getInstance().guestUID = null
        assertEquals(GGErrorCode.ERROR_IN_PARAMS, errorOf(refreshGarenaOrGuestToken(guestSession)))
        PersistentCache.getInstance().guestUID = uid
        PersistentCache.getInstance().guestPassword = password
        // With uid and password cached, the guest is granted a new token for the same open id.
        val regranted = await(refreshGarenaOrGuestToken(guestSession)).result
        assertEquals(guestToken.openId, regranted.openId)
        assertNotEquals(guestToken.authToken, regranted.authToken)
        // A wrong cached password gives ERROR_GUEST_LOGIN; the right one is put back so that the
        // closed-port check below fails only for the network.
        PersistentCache.getInstance().guestPassword = "wrong"
        assertEquals(GGErrorCode.ERROR_GUEST_LOGIN, errorOf(refreshGarenaOrGuestToken(guestSession)))
        PersistentCache.getInstance().guestPassword = password
        GgTesting.pointAtClosedPort()
        // Both the guest grant and the refresh-token path report a closed port as
        // NETWORK_RESPONSE_PARSE_FAIL.
        assertEquals(GGErrorCode.NETWORK_RESPONSE_PARSE_FAIL, errorOf(refreshGarenaOrGuestToken(guestSession)))
        assertEquals(GGErrorCode.NETWORK_RESPONSE_PARSE_FAIL, errorOf(refreshGarenaOrGuestToken(current)))
    }

    @Test
    fun deviceIdIsGeneratedCachedAndRefreshed() {
        server.deviceIdRefreshSeconds = 0
        DeviceIdManager.getDeviceId()
        // The first call may still give an empty id; the lambda turns empty into null so that
        // await does not take it as the answer.
        val first = await { DeviceIdManager.getDeviceId().ifEmpty { null } }
        assertEquals(first, DeviceIdManager.getDeviceId())
        // the stored id is due at once, so a refresh brings a new one
        server.deviceIdRefreshSeconds = 24 * 3600
        DeviceIdManager.refreshDeviceId()
        val second = await { DeviceIdManager.getDeviceId().takeIf { it != first } }
        // the new id is not due for a day: refreshing again changes nothing
        DeviceIdManager.refreshDeviceId()
        // A pause lets any refresh finish before the id is compared.
        Thread.sleep(300)
        assertEquals(second, DeviceIdManager.getDeviceId())

        // Disabling makes getDeviceId return an empty string, and enabling again brings back the
        // same id.
        DeviceIdManager.setEnable(false)
        assertEquals("", DeviceIdManager.getDeviceId())
        DeviceIdManager.setEnable(true)
        assertEquals(second, DeviceIdManager.getDeviceId())

        // the test environment keeps an id of its own beside the production one
        GGPlatform.GGSetEnvironment(SDKConstants.GGEnvironment.TEST)
        // The test environment's id differs from production's, and switching back returns the
        // production id unchanged.
        val sandbox = await { DeviceIdManager.getDeviceId().ifEmpty { null } }
        assertNotEquals(second, sandbox)
        GGPlatform.GGSetEnvironment(SDKConstants.GGEnvironment.PRODUCTION)
        assertEquals(second, DeviceIdManager.getDeviceId())
    }
}
