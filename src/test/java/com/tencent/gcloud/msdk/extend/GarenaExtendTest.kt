/*
 * Drives GarenaExtend by creating it reflectively and calling its methods with a JSON string and a
 * tag string. Its answers are read from GameSide.results. setUp builds a fresh activity and
 * GameSide, clears the current session and signs two providers out, so each test starts logged
 * out. Asynchronous answers are read through call, which waits for the first new result and checks
 * its observer id. Some getters instead hand their value straight back through invoke. Logins go
 * through GarenaLogin to create the session the extension then works on.
 */
package com.tencent.gcloud.msdk.extend

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.widget.EditText
import com.facebook.appevents.AppEventsLogger
import com.ixtefen.game.kgtw.R
import com.tencent.gcloud.msdk.GameSide
import com.tencent.gcloud.msdk.api.MSDKPlatform
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams
import com.tencent.gcloud.msdk.login.GarenaLogin
import com.zalsabex.sdk.GGLoginSession
import com.zalsabex.sdk.GGPlatform
import com.zalsabex.sdk.GgTesting
import com.zalsabex.sdk.GgTesting.await
import com.zalsabex.server.ProviderSignIn
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

/** The MSDK core's part: creates GarenaExtend by class name and calls its methods by name. */
@RunWith(RobolectricTestRunner::class)
class GarenaExtendTest {
    private lateinit var controller: ActivityController<Activity>
    private lateinit var game: GameSide
    private lateinit var extend: Any

    @Before
    fun setUp() {
        GgTesting.setUp()
        controller = Robolectric.buildActivity(Activity::class.java).setup()
        MSDKPlatform.initialize(controller.get())
        game = GameSide()
        GGLoginSession.setCurrentSession(null)
        for (provider in listOf(ProviderSignIn.GARENA, ProviderSignIn.GOOGLE)) ProviderSignIn.deviceSignOut(provider)
        extend = Class.forName("com.tencent.gcloud.msdk.extend.GarenaExtend").getConstructor(String::class.java).newInstance("scheme")
    }

    /**
     * The second argument is "e-" plus the method name, so each call carries its own tag. The
     * method's return value comes back unchanged, which is how the guest getters are read.
     */
    private fun invoke(method: String, json: String?): Any? =
        extend.javaClass.getMethod(method, String::class.java, String::class.java).invoke(extend, json, "e-$method")

    /** Calls the method and waits for the 1101 result it gives. */
    private fun call(method: String, json: String? = ""): JSONObject {
        // Counting the results first makes the wait pick the first result this call adds, not an
        // older one.
        val count = game.results.size
        invoke(method, json)
        return await { game.results.getOrNull(count) }.also { assertEquals(1101, it.getInt("observerID")) }
    }

    /**
     * Returns the first result the login adds. Unlike call, it doesn't check the observer id.
     */
    private fun login(sub: String, method: Int = 112): JSONObject {
        val count = game.results.size
        GarenaLogin("s").login(MSDKLoginParams().apply { seqID = "s"; methodID = method; subChannel = sub })
        return await { game.results.getOrNull(count) }
    }

    /**
     * extraJson is a JSON string inside the result, so it is parsed a second time.
     */
    private fun JSONObject.extra() = JSONObject(getString("extraJson"))

    @Test
    fun guestAccountIsSetReadResetAndMigrated() {
        login("Guest")
        val uid = invoke("getGuestUid", "") as String
        // The uid is a numeric string, and toLong would throw otherwise.
        assertTrue(uid.toLong() > 0)
        assertEquals(0, call("resetGuest").getInt("retCode"))
        // After resetGuest the getter returns null rather than an empty string.
        assertNull(invoke("getGuestUid", ""))
        // takeUnless yields null while a session is still kept, which keeps await polling. The
        // test doesn't assume the kept session is gone by the time the reset's result arrives.
        await { true.takeUnless { GGPlatform.getLastLoginSession(controller.get()) } }

        assertEquals(0, call("setGuestUidAndPwd", """{"uid":"42","pwd":"secret"}""").getInt("retCode"))
        assertEquals("42", invoke("getGuestUid", ""))
        assertEquals("secret", invoke("getGuestPwd", ""))
        // Both uid and pwd are needed. With uid alone the call answers 11.
        assertEquals(11, call("setGuestUidAndPwd", """{"uid":"43"}""").getInt("retCode"))

        // an older SDK kept the guest account in plain preferences
        val plain = controller.get().getSharedPreferences("com.zalsabex.sdk.PERSISTENT_CACHE", Context.MODE_PRIVATE)
        // commit, unlike apply, writes synchronously, so the migration finds both keys.
        plain.edit().putString("guest_uid", "7").putString("guest_password", "pw").commit()
        // The plain file ends up empty while getGuestUid returns its uid, so the account was
        // moved, not copied.
        assertNull(invoke("migrateGuestData", ""))
        assertTrue(plain.all.isEmpty())
        assertEquals("7", invoke("getGuestUid", ""))
    }

    @Test
    fun facebookEventsAreSentWithTheirParameters() {
        // Numeric params reach the logger as strings: level 3 is read back as "3".
        assertEquals(0, call("facebookReportEvent", """{"eventName":"level_up","params":{"level":3}}""").getInt("retCode"))
        with(AppEventsLogger.loggedEvents().last()) {
            assertEquals("level_up", name)
            assertEquals("3", parameters.getString("level"))
        }
        call("facebookReportEvent", """{"eventName":"open"}""")
        // With no params the logged event has null parameters, not an empty bundle.
        assertNull(AppEventsLogger.loggedEvents().last().parameters)
    }

    @Test
    fun bindInfoListsTheAccountsBoundInTheApp() {
        assertEquals("no session", 9999, call("getBindInfo").getInt("retCode"))
        // Both providers get a user at the prompt, so the Garena login and the Google bind
        // complete instead of being cancelled.
        ProviderSignIn.setUserAtPrompt(ProviderSignIn.GARENA, "garena-bind-info")
        ProviderSignIn.setUserAtPrompt(ProviderSignIn.GOOGLE, "google-bind-info")
        login("Garena")
        login("Google", 113)
        val info = call("getBindInfo")
        assertEquals(0, info.getInt("retCode"))
        with(info.extra()) {
            val platforms = getJSONArray("availablePlatforms").toString()
            // The Google account bound here has platformType 8 and channelType 6, the same pair
            // GetChannelFromGGPlatform(8) gives. 8 no longer appears among availablePlatforms, and
            // each platform has a channel at the same index.
            assertFalse(platforms.contains("8"))
            assertEquals(getJSONArray("availablePlatforms").length(), getJSONArray("availableChannels").length())
            val account = getJSONArray("boundedAccounts").getJSONObject(0)
            assertEquals(8, account.getInt("platformType"))
            assertEquals(6, account.getInt("channelType"))
        }
        GgTesting.pointAtClosedPort()
        val failed = call("getBindInfo")
        assertEquals(9999, failed.getInt("retCode"))
        // After pointAtClosedPort the failure keeps retCode 9999, and thirdCode is -1.
        assertEquals(-1, failed.getInt("thirdCode"))
    }

    @Test
    fun registrationFormIsSkippedOrFilledOnceRequired() {
        // Sets the rule for region VN with the numbers 16 and 18. The 18 comes back as
        // govMinimumAge below.
        GgTesting.server.setRegistrationRule("VN", true, true, 16, 18)
        login("Guest")
        /** The form's result, once it was shown, answered and closed. */
        fun open(answer: (AlertDialog) -> Unit): JSONObject {
            // Clearing the results makes each find see only this opening's callbacks.
            game.results.clear()
            invoke("openRegistrationForm", """{"region":"VN","locale":"vi_VN"}""")
            // Waits until the latest dialog is showing, then hands it to the answer.
            answer(await { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing } })
            fun named(name: String) = game.results.find { it.optString("extendMethodName") == name }
            // Callbacks are found by extendMethodName, not by their order. Closed is awaited
            // first, shown must already be there by then, and the method's own result is awaited
            // last.
            await { named("OnRegistrationFormDialogClosed") }
            assertTrue(named("OnRegistrationFormDialogShown") != null)
            return await { named("openRegistrationForm") }
        }
        // The negative button skips the form: skipped 1, identified 0, and the minimum age of 18
        // still reported.
        with(open { it.getButton(AlertDialog.BUTTON_NEGATIVE).performClick() }.extra()) {
            assertEquals(1, getInt("hasUserSkipped"))
            assertEquals(0, getInt("hasIdentified"))
            assertEquals(18, getInt("govMinimumAge"))
        }
        with(open {
            // Entering 20 and confirming identifies the user and records that the form was shown.
            it.findViewById<EditText>(R.id.gg_registration_age)!!.setText("20")
            it.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }.extra()) {
            assertEquals(1, getInt("hasIdentified"))
            assertEquals(1, getInt("wasFormDisplayed"))
        }
        // Once the user is identified, the form isn't shown again, even without a locale.
        val again = call("openRegistrationForm", """{"region":"VN"}""").extra()
        assertEquals(0, again.getInt("wasFormDisplayed"))
        assertEquals(1, again.getInt("hasIdentified"))
    }

    @Test
    fun recallConfigIsKeptAndNeedsTheActivity() {
        assertEquals(0, call("setGarenaRecallConfig", """{"recallEnable":true}""").getInt("retCode"))
        with(call("getGarenaRecallConfig").extra()) {
            assertTrue(getBoolean("recallEnable"))
            // Setting only recallEnable leaves saveTokenEnable false.
            assertFalse(getBoolean("saveTokenEnable"))
        }
        // A string that isn't JSON is answered with 11.
        assertEquals(11, call("setGarenaRecallConfig", "not json").getInt("retCode"))
        // After the activity is destroyed, both calls answer 17 through the results list,
        // getGuestUid included.
        controller.destroy()
        assertEquals(17, call("resetGuest").getInt("retCode"))
        assertEquals(17, call("getGuestUid").getInt("retCode"))
    }
}
