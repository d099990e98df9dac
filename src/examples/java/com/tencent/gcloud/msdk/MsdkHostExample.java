/*
 * Acts as the game host for a game plugin and MSDKTools in Robolectric. A GameActivity forwards
 * activity results to MSDKPlatform. GarenaGame is built by reflection and driven through setup,
 * leaderboard, achievement, score and unlock calls. The example then reads config values, asks for
 * directory permission and recovers a guest. Each call that opens a screen is followed by
 * screenCloses, which takes the started intent and feeds a result back through onActivityResult.
 * print and the printed cursor show only the results added to game.results since the previous
 * print.
 */
package com.tencent.gcloud.msdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.tools.MSDKTools;
import com.tencent.gcloud.msdk.core.game.GameInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/**
 * Does the game's part for the MSDK Garena channel: hands MSDK its activity, receives MSDK's
 * results, creates GarenaGame by class name as the core does, drives it and MSDKTools, and prints
 * every result.
 */
@RunWith(RobolectricTestRunner.class)
public class MsdkHostExample {

    /**
     * The game's activity: it forwards its activity results to MSDK.
     */
    public static class GameActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // This line is how the results of screens MSDK starts from this activity reach
            // MSDKPlatform; screenCloses relies on it.
            MSDKPlatform.onActivityResult(requestCode, resultCode, data);
        }
    }

    private GameActivity activity;
    private GameSide game;
    /**
     * Index of the next unprinted entry in game.results; print advances it so each result appears
     * once.
     */
    private int printed;

    private void print(String step) {
        System.out.println("== " + step);
        for (; printed < game.results.size(); printed++) {
            System.out.println("   result " + game.results.get(printed));
        }
    }

    /**
     * The screen that MSDK started closes with the given result.
     */
    private void screenCloses(int resultCode, Intent data) {
        // getNextStartedActivity removes and returns the oldest intent this activity started, so
        // each screenCloses pairs with one earlier start; with nothing started it returns null.
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("   started " + started);
        shadowOf(activity).receiveResult(started, resultCode, data);
    }

    @Test
    public void run() throws Exception {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        MSDKPlatform.initialize(activity);
        game = new GameSide();

        // Built by class name with the no-argument constructor and used only through
        // GameInterface; a missing class throws ClassNotFoundException here.
        GameInterface garenaGame = (GameInterface) Class.forName("com.tencent.gcloud.msdk.game.GarenaGame")
                .getDeclaredConstructor().newInstance();
        System.out.println("== GarenaGame created, reports " + game.reports);
        // The three setups differ only in extra JSON and Play Games state: NEED_SIGN_IN false with
        // no player, empty JSON with no player, then empty JSON after a current player is set.
        garenaGame.setup("1", "{\"NEED_SIGN_IN\":false}");
        print("setup, nobody signed in to Play Games, no sign-in asked");
        garenaGame.setup("2", "");
        print("setup, nobody signed in to Play Games, sign-in asked");
        PlayGames.setCurrentPlayer(new Player("g1024", "Ann", "Raider", "https://img.example/ann.png", "https://img.example/ann_hi.png"));
        garenaGame.setup("3", "");
        print("setup, Ann signed in to Play Games");
        // screenCloses must follow each screen-opening call; otherwise a later screenCloses would
        // pick up this screen's intent instead of its own.
        garenaGame.showLeaderBoard("weekly", "4", "");
        screenCloses(Activity.RESULT_OK, null);
        print("showLeaderBoard, screen closed with OK");
        garenaGame.showAchievement("5", "");
        screenCloses(Activity.RESULT_CANCELED, null);
        print("showAchievement, screen cancelled");
        // No screenCloses follows these three calls, and their results are printed together.
        garenaGame.setScore("weekly", 4200, "6", "");
        garenaGame.unlockAchieve("first_raid", 0, "7", "");
        garenaGame.unlockAchieve("hundred_raids", 1, "8", "");
        print("setScore, unlockAchieve (unlock), unlockAchieve (increment)");

        // The same key is read once with an int default of 0 and once with a long default of 0L,
        // so the output shows the value under both overloads.
        System.out.println("== MSDKTools.GetConfig: GARENA_LOGIN_TITLE=" + MSDKTools.GetConfig("GARENA_LOGIN_TITLE", "")
                + ", GARENA_DEBUG_LOG_ENABLE=" + MSDKTools.GetConfig("GARENA_DEBUG_LOG_ENABLE", true)
                + ", MSDK_BIND_UI_VERIFY_CODE_LENGTH=" + MSDKTools.GetConfig("MSDK_BIND_UI_VERIFY_CODE_LENGTH", 0)
                + " (long " + MSDKTools.GetConfig("MSDK_BIND_UI_VERIFY_CODE_LENGTH", 0L) + ")");

        // External storage and a tree Uri for the package-name folder are prepared before the
        // picker, and the picker's result carries that Uri back.
        GameSide.mountExternalStorage();
        String folder = activity.getPackageName();
        Uri tree = GameSide.treeUri(folder);
        MSDKTools.requestDirectoryPermission(folder, toolsRet -> System.out.println("   tools result "
                + toolsRet.retCode + " " + toolsRet.retMsg + " " + toolsRet.link));
        // The read and persistable grant flags go with the picked tree; the printed list shows
        // which grants the content resolver kept after the result.
        screenCloses(Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        System.out.println("== requestDirectoryPermission, folder picked; kept grants "
                + activity.getContentResolver().getPersistedUriPermissions());
        MSDKTools.requestDirectoryPermission(folder, toolsRet -> System.out.println("   tools result "
                + toolsRet.retCode + " " + toolsRet.retMsg + " " + toolsRet.link));
        // The cancelled picker returns no data Intent.
        screenCloses(Activity.RESULT_CANCELED, null);
        System.out.println("== requestDirectoryPermission, picker cancelled");

        // The game's native side keeps the guest id in an encrypted file of that folder.
        GameSide.writeGuestFile(activity, folder, "guest_account", UUID.randomUUID().toString());
        // The first recovery picks the folder that holds the guest file written above; the second
        // picks Download, which holds no guest file.
        MSDKTools.requestRecoverGuest();
        screenCloses(Activity.RESULT_OK, new Intent().setData(tree));
        print("requestRecoverGuest, folder with a guest file picked");
        MSDKTools.requestRecoverGuest();
        screenCloses(Activity.RESULT_OK, new Intent().setData(GameSide.treeUri("Download")));
        print("requestRecoverGuest, folder without guest files picked");
    }
}
