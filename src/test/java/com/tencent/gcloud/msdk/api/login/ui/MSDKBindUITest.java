/*
 * Drives the email-bind dialog that MSDKCore.openBindUI shows, page by page: email entry, code
 * entry with a Resend countdown, success, back and close. Each test opens the dialog through open,
 * which passes a 30-second countDownTime and keeps the newest dialog. Helpers then type into its
 * views and click its buttons, idling the main looper so that work a click posts has run before
 * anything is asserted. Whether the terms row shows depends on two URLs in the MSDK config, which
 * termsUrls overwrites by reflection. tearDown puts both back to NONE and cancels the countdown
 * instance, so neither carries into the next test.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.tencent.gcloud.msdk.GameSide;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.core.MSDKCore;
import com.tencent.gcloud.msdk.core.R;
import com.tencent.gcloud.msdk.tools.IT;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class MSDKBindUITest {

    private static final String TERMS_URL = "https://game.example/terms";
    private static final String PRIVACY_URL = "https://game.example/privacy";

    /**
     * dialog is the dialog the latest open call showed, and it is the one that view and text
     * search.
     */
    private Activity activity;
    private GameSide game;
    private Dialog dialog;

    @Before
    public void setUp() {
        // A fresh activity is handed to MSDKPlatform, and a new GameSide registers itself with IT,
        // so game.results only holds results delivered during this test.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MSDKPlatform.initialize(activity);
        game = new GameSide();
    }

    @After
    public void tearDown() throws Exception {
        // The countdown comes from a shared instance, so it is cancelled here to keep a running
        // countdown from ticking into the next test.
        MSDKCountDownTimer.getInstance().cancelTimer();
        termsUrls("NONE", "NONE");
    }

    /**
     * Sets the two urls of the MSDK configuration (read from MSDKConfig.ini, where both are NONE).
     */
    private static void termsUrls(String terms, String privacy) throws Exception {
        // getConfig is called first so that sConfig holds the loaded Properties before the field
        // is read and changed.
        IT.getConfig("", "");
        // sConfig is a static field reached by reflection, hence get(null). The new values go
        // straight into the Properties object that later config lookups read.
        Field config = IT.class.getDeclaredField("sConfig");
        config.setAccessible(true);
        Properties properties = (Properties) config.get(null);
        properties.setProperty(MSDKBindUI.MSDK_BIND_UI_TERMS_OF_SERVICES_URL, terms);
        properties.setProperty(MSDKBindUI.MSDK_BIND_UI_PRIVACY_POLICY_URL, privacy);
    }

    private void open() {
        MSDKLoginParams params = new MSDKLoginParams();
        // countDownTime 30 sets the Resend countdown that assertCountdownShows later checks at 30
        // and at 20.
        params.extraJson = "{\"countDownTime\":30}";
        MSDKCore.openBindUI("open-1", params);
        // ShadowDialog returns the most recently shown dialog, so each open replaces the dialog
        // that the helpers look into.
        dialog = ShadowDialog.getLatestDialog();
    }

    private <T extends View> T view(int id) {
        return dialog.findViewById(id);
    }

    private String text(int id) {
        // The explicit type argument makes view return a TextView, because T cannot be inferred
        // inside a chained call.
        return this.<TextView>view(id).getText().toString();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types the email and presses Next; for a new email the code page opens.
     */
    private void submitEmail(String email) {
        this.<TextView>view(R.id.msdk_bind_email_input_edittext).setText(email);
        view(R.id.msdk_bind_ui_email_next_button).performClick();
        // Idling lets whatever the click posted, such as the switch to the code page, run before
        // the caller asserts.
        idle();
    }

    /**
     * Resend shows the whole seconds left, which drop below the start a few milliseconds in.
     */
    private void assertCountdownShows(int seconds) {
        String shown = text(R.id.msdk_bind_resend);
        // Either value passes, because a few milliseconds in, a countdown started at 30 already
        // shows 29. The shown text doubles as the failure message.
        assertTrue(shown, shown.equals("" + seconds) || shown.equals("" + (seconds - 1)));
    }

    private void confirmCode(String code) {
        this.<TextView>view(R.id.msdk_bind_verify_code_layout).setText(code);
        view(R.id.msdk_bind_ui_email_confirm_button).performClick();
        idle();
    }

    @Test
    public void opensOnTheEmailPageWithTheTermsRowOnlyWhenBothUrlsAreSet() throws Exception {
        open();
        assertTrue(dialog.isShowing());
        assertEquals("Enter your email to bind this account", text(R.id.msdk_bind_email_title));
        assertEquals(View.VISIBLE, view(R.id.layout_msdk_bind_ui_enter_email).getVisibility());
        // With both URLs at NONE, the terms checkbox row stays invisible and Back is hidden on the
        // first page.
        assertEquals(View.INVISIBLE, view(R.id.msdk_bind_email_check_group).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.msdk_bind_ui_back).getVisibility());
        dialog.dismiss();

        // One URL alone is not enough, and the row stays invisible until both are set.
        termsUrls(TERMS_URL, "NONE");
        open();
        assertEquals(View.INVISIBLE, view(R.id.msdk_bind_email_check_group).getVisibility());
        dialog.dismiss();

        termsUrls(TERMS_URL, PRIVACY_URL);
        open();
        assertEquals(View.VISIBLE, view(R.id.msdk_bind_email_check_group).getVisibility());
        assertEquals("I have read and agree to the Terms of Service and the Privacy Policy",
                text(R.id.msdk_bind_ui_terms_and_policy_text));
    }

    @Test
    public void nextIsEnabledOnlyWithAnEmailAndTheBoxTickedWhenTheTermsShow() throws Exception {
        open();
        TextView email = view(R.id.msdk_bind_email_input_edittext);
        View next = view(R.id.msdk_bind_ui_email_next_button);
        // Without the terms row, Next is enabled exactly when the email field is not empty.
        assertFalse(next.isEnabled());
        email.setText("ann@example.com");
        assertTrue(next.isEnabled());
        email.setText("");
        assertFalse(next.isEnabled());
        dialog.dismiss();

        termsUrls(TERMS_URL, PRIVACY_URL);
        open();
        email = view(R.id.msdk_bind_email_input_edittext);
        next = view(R.id.msdk_bind_ui_email_next_button);
        email.setText("ann@example.com");
        // With the row shown, a filled email alone keeps Next disabled until the box is ticked.
        // Clearing the email disables Next again even with the box ticked.
        assertFalse(next.isEnabled());
        view(R.id.msdk_bind_ui_send_email_notice_checkbox).performClick();
        assertTrue(next.isEnabled());
        email.setText("");
        assertFalse(next.isEnabled());
    }

    @Test
    public void theTermsAndPrivacyLinksOpenTheirUrls() throws Exception {
        termsUrls(TERMS_URL, PRIVACY_URL);
        open();
        TextView terms = view(R.id.msdk_bind_ui_terms_and_policy_text);
        Spanned text = (Spanned) terms.getText();
        // The sentence carries exactly two clickable spans, and each click must start an
        // ACTION_VIEW intent for the URL that matches the span's text.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            link.onClick(terms);
            // getNextStartedActivity takes the intent off the queue, so each pass of the loop sees
            // only the intent its own click started.
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            String linkText = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
            assertEquals(linkText.equals("Terms of Service") ? TERMS_URL : PRIVACY_URL, opened.getDataString());
        }
    }

    @Test
    public void nextChecksTheEmailThenRequestsACodeAndOpensTheCodePage() {
        open();
        submitEmail("not-an-email");
        assertEquals(View.VISIBLE, view(R.id.msdk_bind_email_notice_textview).getVisibility());
        assertEquals("Please enter a valid email address", text(R.id.msdk_bind_email_notice_textview));
        // An invalid address shows the notice and issues no code, so mailedCode gives null.
        assertNull(MSDKCore.mailedCode("not-an-email"));

        submitEmail("bob@example.com");
        // mailedCode returns the code issued for an address, which lets later tests type in the
        // right code.
        assertNotNull(MSDKCore.mailedCode("bob@example.com"));
        assertEquals(View.INVISIBLE, view(R.id.layout_msdk_bind_ui_enter_email).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.msdk_bind_enter_verify_code_home_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.msdk_bind_ui_back).getVisibility());
        assertEquals("We have sent a verification code to bob@example.com",
                text(R.id.msdk_bind_verification_sent_notification));
        // The countdown runs from the countDownTime of the open request and shows on Resend.
        assertCountdownShows(30);
        // Requesting a code hands no result to the game.
        assertTrue(game.results.isEmpty());
    }

    @Test
    public void resendIssuesANewCodeAndRestartsTheCountdown() {
        open();
        submitEmail("cy@example.com");
        String firstCode = MSDKCore.mailedCode("cy@example.com");
        // Ten seconds into the 30-second countdown, Resend shows 20 or 19.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertCountdownShows(20);

        view(R.id.msdk_bind_resend).performClick();
        idle();
        assertCountdownShows(30);
        // Resend issues a different code and starts the countdown from 30 again. Once 31 seconds
        // pass, the button shows the word Resend again.
        assertNotEquals(firstCode, MSDKCore.mailedCode("cy@example.com"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("Resend", text(R.id.msdk_bind_resend));
    }

    @Test
    public void onlyTheIssuedCodeBindsThenTheSuccessPageClosesAfterThreeSeconds() throws Exception {
        open();
        submitEmail("dee@example.com");
        String code = MSDKCore.mailedCode("dee@example.com");

        // A code that does not parse sends no bind request.
        confirmCode("12ab56");
        assertEquals(View.VISIBLE, view(R.id.msdk_bind_verify_code_notice).getVisibility());
        assertEquals("Please enter a valid verification code", text(R.id.msdk_bind_verify_code_notice));
        // The notice is hidden by hand, so the next check proves that the wrong code shows it
        // again rather than the notice left over from this step.
        view(R.id.msdk_bind_verify_code_notice).setVisibility(View.INVISIBLE);
        // The malformed code leaves the issued code unchanged.
        assertEquals(code, MSDKCore.mailedCode("dee@example.com"));

        // A well-formed six-digit code that differs from the issued one, so the check fails on its
        // value and not on its format.
        String wrong = code.equals("111111") ? "222222" : "111111";
        confirmCode(wrong);
        assertEquals(View.VISIBLE, view(R.id.msdk_bind_verify_code_notice).getVisibility());
        assertEquals("Please enter a valid verification code", text(R.id.msdk_bind_verify_code_notice));
        assertTrue(game.results.isEmpty());

        confirmCode(code);
        // The right code shows the success page and hides Close, and the game gets a result with
        // observerID 101, methodNameID 113 and retCode 0.
        assertEquals(View.VISIBLE, view(R.id.msdk_bindui_success_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.msdk_bind_ui_close).getVisibility());
        JSONObject bound = game.last();
        assertEquals(101, bound.getInt("observerID"));
        assertEquals(113, bound.getInt("methodNameID"));
        assertEquals(0, bound.getInt("retCode"));
        // The dialog stays open at 2500 ms and is closed by 3100 ms, which brackets a roughly
        // three-second close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(dialog.isShowing());

        // The bound email cannot bind again.
        open();
        submitEmail("dee@example.com");
        // The email stays bound, so a second open stays on the email page and shows this notice.
        assertEquals("This email is already bound to another account", text(R.id.msdk_bind_email_notice_textview));
        assertEquals(View.VISIBLE, view(R.id.layout_msdk_bind_ui_enter_email).getVisibility());
    }

    @Test
    public void backReturnsToTheEmailPageAndCloseReportsTheCloseAndCloses() throws Exception {
        open();
        submitEmail("eve@example.com");
        // Back returns to the email page and hides the Back button again.
        view(R.id.msdk_bind_ui_back).performClick();
        assertEquals(View.VISIBLE, view(R.id.layout_msdk_bind_ui_enter_email).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.msdk_bind_enter_verify_code_home_layout).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.msdk_bind_ui_back).getVisibility());

        // Close dismisses the dialog and hands the game a result with methodNameID 127 and retCode
        // 2, tagged with the seqID that was passed to openBindUI.
        view(R.id.msdk_bind_ui_close).performClick();
        assertFalse(dialog.isShowing());
        JSONObject closed = game.last();
        assertEquals(101, closed.getInt("observerID"));
        assertEquals(127, closed.getInt("methodNameID"));
        assertEquals(2, closed.getInt("retCode"));
        assertEquals("open-1", closed.getString("seqID"));
    }
}
