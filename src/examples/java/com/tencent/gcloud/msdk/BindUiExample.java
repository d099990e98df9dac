/*
 * Walks the email bind dialog through its pages in Robolectric. It opens the dialog with
 * MSDKCore.openBindUI, types an address without a domain ending and then a full one, moves to the
 * code page, and advances the clock to read the Resend label. It then enters the code that the
 * core mailed and confirms it. All helpers share one dialog, taken right after opening, and
 * GameSide's results list. step prints a heading plus only the results that arrived since the
 * previous step, with printed as the cursor. save renders the dialog window to PNG files under
 * target/screens.
 */
package com.tencent.gcloud.msdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.core.MSDKCore;
import com.tencent.gcloud.msdk.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The game's part for the email bind screen: the MSDK core opens MSDKBindUI over the game's
 * activity; the player types an email, gets a code by mail and confirms it. Prints each reply of
 * the core (the stand-in) and what the game receives, and saves target/screens/bind_email.png and
 * target/screens/bind_code.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land")
public class BindUiExample {

    private GameSide game;
    private Dialog dialog;
    /**
     * Index of the next unprinted entry in game.results; only step advances it, so each result is
     * printed exactly once.
     */
    private int printed;

    /**
     * Runs all queued main-thread work after the click, so work posted by the click handler is
     * done before the dialog is read again.
     */
    private void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void step(String what) {
        System.out.println("== " + what);
        for (; printed < game.results.size(); printed++) {
            System.out.println("   game got " + game.results.get(printed));
        }
    }

    private TextView view(int id) {
        return dialog.findViewById(id);
    }

    /**
     * Draws the decor view at its laid-out size into an ARGB_8888 bitmap and writes it as a PNG;
     * PNG ignores the quality value 100. mkdirs creates target/screens on first use.
     */
    private void save(String name) throws Exception {
        View decor = dialog.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + name);
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("   screen " + decor.getWidth() + "x" + decor.getHeight() + " -> " + out);
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MSDKPlatform.initialize(activity);
        game = new GameSide();

        MSDKLoginParams params = new MSDKLoginParams();
        params.seqID = "bind-1";
        // The extra JSON passes countDownTime 45 to openBindUI along with the sequence id.
        params.extraJson = "{\"countDownTime\":45}";
        MSDKCore.openBindUI(params.seqID, params);
        // Must be read right after openBindUI: getLatestDialog returns the most recently shown
        // dialog, and view() and save() work on that one.
        dialog = ShadowDialog.getLatestDialog();
        step("bind UI opened: " + view(R.id.msdk_bind_email_title).getText());

        // The first address has no dot part after the @ host; the text of the notice view after
        // Next is printed.
        view(R.id.msdk_bind_email_input_edittext).setText("ann.player@example");
        click(R.id.msdk_bind_ui_email_next_button);
        step("Next with ann.player@example: notice \"" + view(R.id.msdk_bind_email_notice_textview).getText() + "\"");

        String email = "ann.player@example.com";
        view(R.id.msdk_bind_email_input_edittext).setText(email);
        step("typed " + email + ", Next enabled: " + view(R.id.msdk_bind_ui_email_next_button).isEnabled());
        save("bind_email.png");
        click(R.id.msdk_bind_ui_email_next_button);
        step("Next: code page shown " + (dialog.findViewById(R.id.msdk_bind_enter_verify_code_home_layout).getVisibility() == View.VISIBLE)
                + ", \"" + view(R.id.msdk_bind_verification_sent_notification).getText() + "\"");
        // idleFor moves the main looper clock forward by 5 s and runs the delayed tasks that fall
        // due in that span, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        step("5 s later Resend shows " + view(R.id.msdk_bind_resend).getText());

        // The code is looked up with the same email string that was typed above.
        String code = MSDKCore.mailedCode(email);
        view(R.id.msdk_bind_verify_code_layout).setText(code);
        step("code from the mail typed: " + code);
        save("bind_code.png");
        click(R.id.msdk_bind_ui_email_confirm_button);
        step("Confirm: success page shown " + (dialog.findViewById(R.id.msdk_bindui_success_layout).getVisibility() == View.VISIBLE)
                + ", \"" + view(R.id.msdk_bind_ui_success_textview).getText() + "\"");
        // Another 3 s of clock time; isShowing then tells whether the dialog closed itself after
        // the success page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        step("3 s later the bind UI is showing: " + dialog.isShowing());
    }
}
