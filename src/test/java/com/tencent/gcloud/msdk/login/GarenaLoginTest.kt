/*
 * Drives GarenaLogin through login, autoLogin, logout and its after-login hooks, reading each
 * answer from GameSide.results. setUp clears the current session, the saved login ret and the Play
 * Games player. For four providers it also signs the device out and removes the user at the
 * prompt, so any provider without a prompt user cancels. answer counts results before each call
 * and waits for the first new one, which ties every assertion to its own call. Successful logins
 * answer with observer 109, failures with 101, and logout with 108.
 */
package com.tencent.gcloud.msdk.login

import android.app.Activity
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.Player
import com.ixtefen.pay.android.GGErrorCode
import com.tencent.gcloud.msdk.GameSide
import com.tencent.gcloud.msdk.api.MSDKBaseParams
import com.tencent.gcloud.msdk.api.MSDKPlatform
import com.tencent.gcloud.msdk.api.login.MSDKLogin
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet
import com.tencent.gcloud.msdk.common.GarenaUtil
import com.zalsabex.sdk.GGLoginSession
import com.zalsabex.sdk.GGPlatform
import com.zalsabex.sdk.GgTesting
import com.zalsabex.sdk.GgTesting.await
import com.zalsabex.sdk.networking.service.AuthService
import com.zalsabex.sdk.networking.service.recallPGSSessionToken
import com.zalsabex.server.ProviderSignIn
import com.zalsabex.server.ProviderSignIn.FACEBOOK
import com.zalsabex.server.ProviderSignIn.GARENA
import com.zalsabex.server.ProviderSignIn.GOOGLE
import com.zalsabex.server.ProviderSignIn.LINE
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The MSDK core's part: creates GarenaLogin by class name, calls it and reads what leaves through IT. */
@RunWith(RobolectricTestRunner::class)
class GarenaLoginTest {
    private lateinit var activity: Activity
    private lateinit var game: GameSide
    private lateinit var login: GarenaLogin

    @Before
    fun setUp() {
        GgTesting.setUp()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        MSDKPlatform.initialize(activity)
        game = GameSide()
        GGLoginSession.setCurrentSession(null)
        MSDKLogin.setLoginRet(null)
        PlayGames.setCurrentPlayer(null)
        for (provider in listOf(GARENA, FACEBOOK, GOOGLE, LINE)) {
            ProviderSignIn.deviceSignOut(provider)
            ProviderSignIn.setUserAtPrompt(provider, null)
        }
        login = Class.forName("com.tencent.gcloud.msdk.login.GarenaLogin").getConstructor(String::class.java).newInstance("s0") as GarenaLogin
    }

    /**
     * seqID is built from the method id: 112 gives "s112".
     */
    private fun params(method: Int, sub: String?) = MSDKLoginParams().apply { seqID = "s$method"; methodID = method; subChannel = sub }

    private fun answer(call: () -> Unit): JSONObject {
        val count = game.results.size
        call()
        return await { game.results.getOrNull(count) }
    }

    private fun login(sub: String?, method: Int = 112) = answer { login.login(params(method, sub)) }

    private fun autoLogin(sub: String?) = answer { login.autoLogin(params(111, sub)) }

    /**
     * Pairs observerID with retCode so one assertEquals checks both, e.g. 109 to 0 for a success.
     */
    private fun JSONObject.code() = getInt("observerID") to getInt("retCode")

    /**
     * pluginData and extraJson are JSON strings inside the result, so they are parsed again.
     */
    private fun JSONObject.json(name: String) = JSONObject(getString(name))

    @Test
    fun eachSubChannelLogsIn() {
        // Every provider has a prompt user, so no sub-channel in the loop cancels.
        for (provider in listOf(GARENA, FACEBOOK, GOOGLE, LINE)) ProviderSignIn.setUserAtPrompt(provider, "user-$provider")
        for (sub in listOf("Garena", "Facebook", "Guest", "Line", "Google", "Email")) {
            // Permissions are passed on every login, but only Facebook's are checked afterwards.
            val ret = answer { login.login(params(112, sub).apply { permissions = "email,user_friends" }) }
            assertEquals(sub, 109 to 0, ret.code())
            // Whatever the sub-channel, the result names channel Garena with channelID 10, the
            // channel GetChannelFromGGPlatform gives for platform 1.
            assertEquals("Garena", ret.getString("channel"))
            assertEquals(10, ret.getInt("channelID"))
            val session = GGLoginSession.getCurrentSession()
            // The session's platform maps back to the sub-channel that was asked for, so each
            // login went through that provider.
            assertEquals(sub, GarenaUtil.getSubChannelByPlatform(session.platform))
            assertEquals(session.openId, ret.getString("channelOpenID"))
            // pluginData repeats the session's openId as uid and its auth token as token.
            assertEquals(session.openId, ret.json("pluginData").getString("uid"))
            assertEquals(session.tokenValue.authToken, ret.json("pluginData").getString("token"))
        }
        // The comma-separated permissions string reaches the Facebook prompt split into a list.
        assertEquals(listOf("email", "user_friends"), ProviderSignIn.permissionsAsked(FACEBOOK))
        // Method 113 needs no logout before the action, and 111 does.
        assertTrue(login.isSetNoNeedLogoutBeforeAction(113, "s"))
        assertFalse(login.isSetNoNeedLogoutBeforeAction(111, "s"))
    }

    @Test
    fun loginErrorsAreReportedWithTheirCodes() {
        // Line has no prompt user after setUp, so the login is cancelled with retCode 2.
        assertEquals("the player cancels", 101 to 2, login("Line").code())
        ProviderSignIn.setUserAtPrompt(FACEBOOK, "fb")
        // Logs in once through Facebook so that a session is kept for the cases below.
        login("Facebook")
        // unknown sub-channels, with a last session kept
        assertEquals(101 to 11, login("ZalsaBex").code())
        // A null sub-channel is rejected the same way as an unknown name.
        assertEquals(101 to 11, login(null).code())
        // the server no longer takes the kept token nor its refresh token
        val token = GGLoginSession.getCurrentSession().tokenValue
        // Logging both tokens out on the server makes the next Facebook login answer 10, with
        // ACCESS_TOKEN_INVALID_GRANT's code in thirdCode.
        AuthService.logoutSync(token.authToken, token.refreshToken)
        val refused = login("Facebook")
        assertEquals(101 to 10, refused.code())
        assertEquals(GGErrorCode.ACCESS_TOKEN_INVALID_GRANT.code, refused.getInt("thirdCode"))
        GgTesting.pointAtClosedPort()
        // After pointAtClosedPort a guest login answers 4, the code mapRecallErrorCodeToRetCode
        // gives for NETWORK_REQUEST_TIME_OUT.
        assertEquals(101 to 4, login("Guest").code())
    }

    @Test
    fun bindsAGuestToAPlatformAndAnAccountToAnAppPlatform() {
        val guest = login("Guest").json("pluginData")
        ProviderSignIn.setUserAtPrompt(FACEBOOK, "fb-bind")
        // Method 113 on a guest session binds the guest to Facebook. is_sns_bind is false and both
        // openids equal the guest uid.
        val bound = login("Facebook", 113)
        assertEquals(109 to 0, bound.code())
        with(bound.json("pluginData")) {
            assertEquals(guest.getString("uid"), getString("garena_guest_openid"))
            assertFalse(getBoolean("is_sns_bind"))
            assertEquals("the guest account signs in through Facebook now", guest.getString("uid"), getString("garena_sns_openid"))
        }
        val same = login("Facebook", 113)
        // Binding the same provider again is refused with 11, and ERROR_IN_PARAMS's code is in
        // thirdCode.
        assertEquals(101 to 11, same.code())
        assertEquals(GGErrorCode.ERROR_IN_PARAMS.code, same.getInt("thirdCode"))

        ProviderSignIn.setUserAtPrompt(GARENA, "garena-user")
        ProviderSignIn.setUserAtPrompt(GOOGLE, "google-user")
        val primary = login("Garena").json("pluginData")
        // Binding Google from a Garena account sets is_sns_bind and gives the Google side its own
        // openid, while garena_guest_openid holds the Garena uid.
        with(login("Google", 113).json("pluginData")) {
            assertTrue(getBoolean("is_sns_bind"))
            assertEquals(primary.getString("uid"), getString("garena_guest_openid"))
            assertTrue(getString("garena_sns_openid") != primary.getString("uid"))
        }
        assertEquals("the bound account stays current", primary.getString("uid"), GGLoginSession.getCurrentSession().openId)
    }

    @Test
    fun logoutClearsTheThirdPartyOrTheWholeSession() {
        ProviderSignIn.setUserAtPrompt(FACEBOOK, "fb")
        login("Facebook")
        val token = GGLoginSession.getCurrentSession().tokenValue
        // Logout uses method 117 and seqID "out", and the sub-channel decides what is cleared.
        val logout = { sub: String? -> answer { login.logout(MSDKBaseParams().apply { seqID = "out"; methodID = 117; subChannel = sub }) } }
        // Logging out of Facebook alone leaves the session kept.
        assertEquals(108 to 0, logout("Facebook").code())
        assertTrue("the Garena session stays", GGPlatform.getLastLoginSession(activity))
        // A null sub-channel clears the whole session. Afterwards nothing is kept, and the server
        // answers the old token with error_token.
        assertEquals(108 to 0, logout(null).code())
        assertFalse(GGPlatform.getLastLoginSession(activity))
        assertEquals("error_token", AuthService.inspectTokenSync(token.authToken).getString("error"))
    }

    @Test
    fun autoLoginFromTheKeptSessionOrThePlayGamesRecall() {
        assertEquals("nothing kept, recall off", 101 to 10, autoLogin("Facebook").code())
        ProviderSignIn.setUserAtPrompt(FACEBOOK, "fb")
        val first = login("Facebook")
        // Saves the first login's result, with its pluginData as channelInfo, before the local
        // auto-login.
        MSDKLogin.setLoginRet(MSDKLoginRet(112, 0, 0, "").apply { channelInfo = first.getString("pluginData") })
        val local = autoLogin("Facebook")
        assertEquals(109 to 0, local.code())
        // extraJson marks the source as local, with the flags set and recall off.
        with(local.json("extraJson")) {
            assertEquals("local", getString("autoLoginSource"))
            assertTrue(getBoolean("autoLoginFlags"))
            assertFalse(getBoolean("recallEnable"))
        }
        // An empty sub-channel fails auto-login even with a session kept.
        assertEquals(101 to 10, autoLogin("").code())

        // With recall and token saving on and p1 as the Play Games player, the after-login hook
        // stores a recall token for p1. await polls until one is listed, and runCatching treats a
        // failure to look it up as not yet.
        GarenaUtil.setRecallEnable(true)
        GarenaUtil.setSaveTokenEnable(true)
        PlayGames.setCurrentPlayer(Player("p1", "Ann", "", "", ""))
        login.onAfterLoginSuccess(params(112, "Facebook"))
        await { runCatching { recallPGSSessionToken("p1").tokens.isNotEmpty() }.getOrNull()?.takeIf { it } }
        // Runs the auto-login failure hook and waits until no session is kept, so the next
        // autoLogin can't use a local session.
        val clearKept = {
            login.onAfterAutoLoginFailed(params(111, "Facebook"), MSDKLoginRet(111, 10, 10, "failed"))
            await { true.takeUnless { GGPlatform.getLastLoginSession(activity) } }
        }
        clearKept()
        // Asked for Guest, recall returns the account of the Facebook token: its openid matches
        // the first login, and extraJson names Facebook as the sub-channel.
        val recalled = autoLogin("Guest")
        assertEquals(109 to 0, recalled.code())
        assertEquals(first.getString("channelOpenID"), recalled.json("pluginData").getString("openid"))
        with(recalled.json("extraJson")) {
            assertEquals("the sub-channel of the recalled token", "Facebook", getString("subChannel"))
            assertEquals("recall", getString("autoLoginSource"))
            assertTrue(getBoolean("recallEnable"))
        }
        clearKept()
        // After the recall was used and the session cleared again, auto-login answers 10 even with
        // recall still enabled.
        assertEquals("recalled once per device", 101 to 10, autoLogin("Facebook").code())
    }
}
