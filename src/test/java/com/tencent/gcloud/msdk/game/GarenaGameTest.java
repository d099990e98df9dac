/*
 * Tests GarenaGame, created reflectively, by reading each answer that GameSide records. Every
 * answer goes to observer 701 with a method id per call: 711 setup, 712 leaderboard, 713 score,
 * 714 achievements, 715 unlock. assertLast checks the id and retCode. The leaderboard and
 * achievement screens start an activity for result and answer only when
 * MSDKPlatform.onActivityResult gets their request code, so the tests deliver results by hand.
 * setUp clears both the current and the prompt player, so any sign-in depends on what each test
 * sets.
 */
package com.tencent.gcloud.msdk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.tencent.gcloud.msdk.GameSide;
import com.tencent.gcloud.msdk.api.MSDKPlatform;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GarenaGameTest {

    private ActivityController<Activity> controller;
    private GameSide game;
    private GarenaGame garenaGame;

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(Activity.class).setup();
        MSDKPlatform.initialize(controller.get());
        game = new GameSide();
        // With both players cleared, setup has no signed-in player and nobody to sign in unless a
        // test sets one.
        PlayGames.setCurrentPlayer(null);
        PlayGames.setPlayerAtPrompt(null);
        // The MSDK core creates the plugin by class name.
        garenaGame = (GarenaGame) Class.forName("com.tencent.gcloud.msdk.game.GarenaGame").getDeclaredConstructor().newInstance();
    }

    private void assertLast(int methodNameID, int retCode) throws Exception {
        JSONObject ret = game.last();
        assertEquals(701, ret.getInt("observerID"));
        assertEquals(methodNameID, ret.getInt("methodNameID"));
        assertEquals(retCode, ret.getInt("retCode"));
    }

    @Test
    public void setupReportsThePlayerOrACancel() throws Exception {
        // The first report after setUp names the plugin GarenaGame.
        assertEquals("GarenaGame", new JSONObject(game.reports.get(0)).getString("pluginName"));

        // With NEED_SIGN_IN false and no current player, setup answers 2. Empty params with nobody
        // at the prompt give 2 as well.
        garenaGame.setup("s1", "{\"NEED_SIGN_IN\":false}");
        assertLast(711, 2);
        garenaGame.setup("s2", "");
        assertLast(711, 2);

        PlayGames.setCurrentPlayer(new Player("p1", "Ann", "Hero", "icon.png", "icon_hi.png"));
        // Once a player is current, setup succeeds, echoes the caller's seqID and puts the
        // player's id in extraJson.
        garenaGame.setup("s3", "{\"NEED_SIGN_IN\":false}");
        assertLast(711, 0);
        assertEquals("s3", game.last().getString("seqID"));
        assertEquals("p1", new JSONObject(game.last().getString("extraJson")).getString("playerId"));
    }

    @Test
    public void setupSignsInThePlayerAtThePrompt() throws Exception {
        PlayGames.setPlayerAtPrompt(new Player("p2", "Bo", "Scout", "icon.png", "icon_hi.png"));
        // Empty params allow signing in at the prompt, which supplies p2. p2 then stays signed in,
        // so a later setup with NEED_SIGN_IN false also succeeds.
        garenaGame.setup("s1", "");
        assertLast(711, 0);
        assertEquals("p2", new JSONObject(game.last().getString("extraJson")).getString("playerId"));

        garenaGame.setup("s2", "{\"NEED_SIGN_IN\":false}");
        assertLast(711, 0);
        assertEquals("p2", new JSONObject(game.last().getString("extraJson")).getString("playerId"));
    }

    @Test
    public void screensAnswerThroughTheForwardedActivityResult() throws Exception {
        PlayGames.setCurrentPlayer(new Player("p1", "Ann", "Hero", "icon.png", "icon_hi.png"));
        ShadowActivity activity = shadowOf(controller.get());

        garenaGame.showLeaderBoard("board1", "s1", "");
        // The leaderboard screen is started for result with request code 20002 and the board id as
        // the leaderboardId extra.
        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        assertEquals(20002, started.requestCode);
        assertEquals("board1", started.intent.getStringExtra("leaderboardId"));
        int before = game.results.size();
        // A result with another request code, 2021, produces no answer.
        MSDKPlatform.onActivityResult(2021, Activity.RESULT_OK, null);
        assertEquals(before, game.results.size());
        MSDKPlatform.onActivityResult(20002, Activity.RESULT_OK, null);
        assertLast(712, 0);
        // A second result with the same code adds nothing, so each screen answers once.
        MSDKPlatform.onActivityResult(20002, Activity.RESULT_OK, null);
        assertEquals(before + 1, game.results.size());

        garenaGame.showAchievement("s2", "");
        assertEquals(20001, activity.getNextStartedActivityForResult().requestCode);
        // Achievements use request code 20001, and RESULT_CANCELED becomes retCode 2.
        MSDKPlatform.onActivityResult(20001, Activity.RESULT_CANCELED, null);
        assertLast(714, 2);

        garenaGame.showAchievement("s3", "");
        // An unknown result code, 5, gives 9999, and the raw code is kept in thirdCode.
        MSDKPlatform.onActivityResult(20001, 5, null);
        assertLast(714, 9999);
        assertEquals(5, game.last().getInt("thirdCode"));
    }

    @Test
    public void scoresAndAchievementsNeedASignedInPlayer() throws Exception {
        // Without a player, setScore fails with 9999, and thirdMsg starts with the exception's
        // class name.
        garenaGame.setScore("board1", 10, "s1", "");
        assertLast(713, 9999);
        assertTrue(game.last().getString("thirdMsg").startsWith("java.lang.IllegalStateException"));

        PlayGames.setCurrentPlayer(new Player("p1", "Ann", "Hero", "icon.png", "icon_hi.png"));
        garenaGame.setScore("board1", 10, "s2", "");
        assertLast(713, 0);
        garenaGame.unlockAchieve("a1", 0, "s3", "");
        assertLast(715, 0);
        // Both a zero and a fractional value, 2.5, unlock successfully.
        garenaGame.unlockAchieve("a2", 2.5, "s4", "");
        assertLast(715, 0);
    }

    @Test
    public void withoutTheGameActivityEveryCallReports17() throws Exception {
        // Tearing the activity down leaves MSDKPlatform with no activity. Each call then answers
        // 17 under its own method id.
        controller.pause().stop().destroy();
        assertNull(MSDKPlatform.getActivity());
        garenaGame.setup("s1", "");
        assertLast(711, 17);
        garenaGame.showLeaderBoard("board1", "s2", "");
        assertLast(712, 17);
        garenaGame.unlockAchieve("a1", 0, "s3", "");
        assertLast(715, 17);
    }
}
