/*
 * Connects the SDK's game calls to Google Play Games Services: signing in and returning player
 * details, showing and scoring leaderboards, and showing and unlocking achievements. Each public
 * method first checks that MSDKPlatform holds an activity, then starts a Play Games task on that
 * activity and reports the outcome from the task's completion listener, so results arrive
 * asynchronously and are tagged with the caller's seqId. The two show methods add a handler to
 * GarenaLifeCycleObserver.mActivityMessageQueue before they launch the Play Games screen. That
 * handler reports only when an activity result with the matching request code comes back. Most
 * paths use the same result codes: 0 for success, 2 for cancellation, 9999 with the task's error
 * text for failure, and 17 with an initialize-first message when no activity is set.
 */
package com.tencent.gcloud.msdk.game;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.tencent.gcloud.msdk.GarenaLifeCycleObserver;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.core.game.GameInterface;
import com.tencent.gcloud.msdk.core.interfaces.IActivityEventHandler;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GarenaGame implements GameInterface {

    /**
     * Key that needSignIn reads from the caller's extra JSON; when the key is absent, setup allows
     * the interactive sign-in.
     */
    public static final String KEY_NEED_SIGN_IN = "NEED_SIGN_IN";
    /**
     * Both request codes go to startActivityForResult and are checked again in the registered
     * handlers, so each handler reacts only to the screen it launched.
     */
    private static final int SHOW_ACHIEVEMENT_REQUEST_CODE = 20001;
    private static final int SHOW_LEADER_BOARD_REQUEST_CODE = 20002;

    /**
     * Plugin type label, passed to IT.reportPlugin together with the Play services version code.
     */
    private final String MSDK_GARENA_GAME_REPORT_TYPE = "GarenaGame";

    public GarenaGame() {
        MSDKLog.d("init start");
        // PlayGamesSdk.initialize runs only when an activity is already set; without one,
        // construction still goes on and the version is still logged and reported.
        if (MSDKPlatform.getActivity() != null) {
            PlayGamesSdk.initialize(MSDKPlatform.getActivity());
        }
        // GOOGLE_PLAY_SERVICES_VERSION_CODE is a constant of the Play services client library this
        // class is built against, not the version installed on the device.
        MSDKLog.d("gms version : " + GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        IT.reportPlugin("5.36.007", MSDK_GARENA_GAME_REPORT_TYPE, String.valueOf(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE), null, null);
    }

    /**
     * Builds a one-line reason from a finished task, e.g. a task that failed with
     * IllegalStateException("no account") gives "java.lang.IllegalStateException: no account"; a
     * task with no exception, such as a canceled one, gives "Unknown error".
     */
    private static String getTaskErrorMessage(Task<?> task) {
        Exception exception = task.getException();
        if (exception != null) {
            return exception.getClass().getName() + ": " + exception.getMessage();
        }
        return "Unknown error";
    }

    private static boolean needSignIn(String extraStr) {
        // Defaults to true, so the interactive sign-in is allowed when IT.isEmpty(extraStr) holds,
        // when the JSON lacks the key, or when parsing fails; only an extra such as
        // {"NEED_SIGN_IN":false} returns false.
        boolean extraNeedSignIn = true;
        if (!IT.isEmpty(extraStr)) {
            try {
                JSONObject extra = new JSONObject(extraStr);
                if (extra.has(KEY_NEED_SIGN_IN)) {
                    // getBoolean throws JSONException when the value cannot be read as a boolean;
                    // the catch below keeps the default true.
                    extraNeedSignIn = extra.getBoolean(KEY_NEED_SIGN_IN);
                }
            } catch (JSONException e) {
                // Parse errors are only logged; the method still returns true, so bad extra text
                // never blocks sign-in.
                MSDKLog.e(e.getMessage());
            }
        }
        return extraNeedSignIn;
    }

    //fetch current player info and call onPluginRetCallback with success/errorMsg
    private void fetchCurrentPlayerInfoAndCallback(String seqId, int currentMethodId, int currentObserverId) {
        // The activity is looked up again here because both callers reach this from inside a
        // listener; if it is gone, the observer gets code 0 with no extraJson.
        if (MSDKPlatform.getActivity() == null) {
            IT.onPluginRetCallback(currentObserverId,
                    new MSDKRet(currentMethodId, 0),
                    seqId);
            return;
        }

        // getCurrentPlayer is asynchronous; the result is reported only from onComplete below.
        PlayGames.getPlayersClient(MSDKPlatform.getActivity())
                .getCurrentPlayer()
                .addOnCompleteListener(new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(@NonNull Task<Player> task) {
                        // The code stays 0 on both branches; success and failure differ only in
                        // extraJson, which holds either the player fields or an errorMsg.
                        MSDKRet ret = new MSDKRet(currentMethodId, 0);
                        if (task.isSuccessful()) {
                            try {
                                Player player = task.getResult();
                                MSDKLog.d("[ " + seqId + "] Player info displayName="
                                        + player.getDisplayName() + " playerId=" + player.getPlayerId()
                                        + " title=" + player.getTitle() + " iconImageUrl="
                                        + player.getIconImageUrl() + " hiResImageUrl="
                                        + player.getHiResImageUrl());

                                // Yields an object with the keys displayName, playerId, title,
                                // iconImageUrl and hiResImageUrl; a getter that returns null
                                // leaves its key out, because JSONObject.put with a null value
                                // removes the key.
                                JSONObject extra = new JSONObject();
                                extra.put("displayName", player.getDisplayName());
                                extra.put("playerId", player.getPlayerId());
                                extra.put("title", player.getTitle());
                                extra.put("iconImageUrl", player.getIconImageUrl());
                                extra.put("hiResImageUrl", player.getHiResImageUrl());
                                ret.extraJson = extra.toString();
                            } catch (Exception e) {
                                MSDKLog.e("[ " + seqId + "] build player extraJson failed: " + e.getMessage());
                            }
                        } else {
                            try {
                                // On failure the exception text goes into extraJson as errorMsg,
                                // e.g. {"errorMsg":"java.lang.IllegalStateException: ..."}.
                                String errorMsg = getTaskErrorMessage(task);
                                MSDKLog.e("[ " + seqId + "] fetchCurrentPlayerInfo failed: " + errorMsg);
                                JSONObject extra = new JSONObject();
                                extra.put("errorMsg", errorMsg);
                                ret.extraJson = extra.toString();
                            } catch (Exception e) {
                                MSDKLog.e("[ " + seqId + "] build error extraJson failed: " + e.getMessage());
                            }
                        }
                        // Single reporting point shared by both branches, so each completed player
                        // task produces one callback.
                        IT.onPluginRetCallback(currentObserverId, ret, seqId);
                    }
                });
    }

    /**
     * Signs the player in to Play Games in up to two steps: isAuthenticated first, then signIn
     * only when it is needed and allowed by needSignIn(extraStr). An authenticated user, found in
     * either step, leads to fetchCurrentPlayerInfoAndCallback, so a successful setup result
     * carries the player JSON. Every path shown ends in one callback with 701 and 711, either
     * directly or through that helper: code 2 for not allowed, dismissed or canceled, 9999 for
     * task errors, and 17 when no activity is set.
     */
    @Override
    public void setup(final String seqId, final String extraStr) {
        MSDKLog.d("[ " + seqId + "] setup invoked with extra : " + extraStr);
        if (MSDKPlatform.getActivity() != null) {
            // Step 1: Check if the user is already authenticated
            GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(MSDKPlatform.getActivity());
            
            // isAuthenticated checks the current state without prompting the user, which lets an
            // already signed-in player skip the sign-in UI.
            gamesSignInClient.isAuthenticated().addOnCompleteListener(isAuthenticatedTask -> {
                if (isAuthenticatedTask.isSuccessful()) {
                    // Step 2: User is already authenticated
                    if (isAuthenticatedTask.getResult().isAuthenticated()) {
                        MSDKLog.d("[ " + seqId + "] User is already authenticated");
                        // Passed as currentMethodId 711 and currentObserverId 701, the same pair
                        // every other setup path reports with.
                        fetchCurrentPlayerInfoAndCallback(seqId, 711,
                                701);
                    } else {
                        // Silent mode: with extra {"NEED_SIGN_IN":false} and an unauthenticated
                        // user, the flow stops here with code 2 and no sign-in UI is shown.
                        if (!needSignIn(extraStr)) {
                            MSDKLog.d("[ " + seqId + "] User is not authenticated, but should not sign in");
                            // User should not sign in, report as canceled
                            IT.onPluginRetCallback(701,
                                    new MSDKRet(711,
                                            2),
                                    seqId);
                        } else {
                            MSDKLog.d("[ " + seqId + "] User not authenticated, calling signIn()...");

                            // signIn may show the Play Games sign-in UI; its listener reports
                            // every outcome except the authenticated one, which the player fetch
                            // reports.
                            gamesSignInClient
                                    .signIn()
                                    .addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                                        @Override
                                        public void onComplete(@NonNull Task<AuthenticationResult> signInTask) {
                                            MSDKRet ret;
                                            if (signInTask.isSuccessful()) {
                                                AuthenticationResult result = signInTask.getResult();
                                                MSDKLog.d("[ " + seqId + "] AuthenticationResult.isAuthenticated() = " + result.isAuthenticated());
                                                // A successful task alone does not mean the user is
                                                // signed in; the AuthenticationResult flag decides
                                                // between fetching the player and reporting code 2.
                                                if (result.isAuthenticated()) {
                                                    MSDKLog.d("[ " + seqId + "] signIn() successful");
                                                    
                                                    // fetch current player info

                                                    fetchCurrentPlayerInfoAndCallback(seqId, 711,
                                                            701);
                                                    // This return skips the callback at the end of
                                                    // onComplete, since
                                                    // fetchCurrentPlayerInfoAndCallback reports on its
                                                    // own; without it the observer would get two
                                                    // results.
                                                    return;
                                                } else {
                                                    // A dismissed dialog is reported with the same code
                                                    // 2 as a canceled task.
                                                    MSDKLog.e("[ " + seqId + "] signIn() returned success but user not authenticated (user may have dismissed the dialog)");
                                                    ret = new MSDKRet(711,
                                                            2);
                                                }
                                            } else {
                                                if (signInTask.isCanceled()) {
                                                    MSDKLog.e("[ " + seqId + "] signIn() task canceled");
                                                    ret = new MSDKRet(711,
                                                            2);
                                                } else {
                                                    // A non-canceled failure carries 9999, -1 and the
                                                    // exception text built by getTaskErrorMessage.
                                                    String errorMsg = getTaskErrorMessage(signInTask);
                                                    MSDKLog.e("[ " + seqId + "] signIn() failed: " + errorMsg);
                                                    ret = new MSDKRet(711,
                                                            9999, 
                                                            -1, 
                                                            errorMsg);
                                                }
                                            }
                                            IT.onPluginRetCallback(701, ret, seqId);
                                        }
                                    });
                        }
                    }
                } else {
                    // The check itself failed, so the user is neither signed in nor prompted; a
                    // canceled check maps to 2 and any other failure to 9999 with its error text.
                    MSDKLog.e("[ " + seqId + "] isAuthenticated() failed");
                    // checking authentication failed
                    MSDKRet ret;
                    if (isAuthenticatedTask.isCanceled()) {
                        ret = new MSDKRet(711,
                                2);
                    } else {
                        String errorMsg = getTaskErrorMessage(isAuthenticatedTask);
                        MSDKLog.e("[ " + seqId + "] Error: " + errorMsg);
                        ret = new MSDKRet(711,
                                9999,
                                -1, 
                                errorMsg);
                    }
                    IT.onPluginRetCallback(701, ret, seqId);
                }
            });
        } else {
            // Without an activity no Play Games client can be created, so setup reports code 17
            // with the initialize-first message right away.
            MSDKLog.e("[ " + seqId + "] must execute MSDKPlatform.initialize() first !");
            IT.onPluginRetCallback(701,
                    new MSDKRet(711,
                            17, 17,
                            "must execute MSDKPlatform.initialize() first!"),
                    seqId);
        }
    }

    /**
     * Fetches the screen intent for the given leaderboard id, registers a result handler and then
     * launches the screen. The handler maps RESULT_OK to 0, RESULT_CANCELED to 2, and any other
     * resultCode to 9999, passing the raw resultCode as the second code. If fetching the intent
     * fails, the method reports 2 or 9999 at once and registers no handler.
     */
    @Override
    public void showLeaderBoard(final String leaderBoard, final String seqId, final String extraStr) {
        MSDKLog.d("[ " + seqId + "] showLeaderBoard invoked, board : " + leaderBoard + ", extra : " + extraStr);
        if (MSDKPlatform.getActivity() != null) {
            PlayGames.getLeaderboardsClient(MSDKPlatform.getActivity())
                    .getLeaderboardIntent(leaderBoard)
                    .addOnCompleteListener(new OnCompleteListener<Intent>() {
                        @Override
                        public void onComplete(@NonNull Task<Intent> task) {
                            if (task.isSuccessful()) {
                                // The handler is put before startActivityForResult so it is in
                                // place when the result arrives; showAchievement registers under
                                // the same key 2.
                                GarenaLifeCycleObserver.mActivityMessageQueue.put(2,
                                        new IActivityEventHandler() {
                                            @Override
                                            public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                                                // Results with other request codes are ignored, and
                                                // the handler stays registered under key 2.
                                                if (requestCode == SHOW_LEADER_BOARD_REQUEST_CODE) {
                                                    if (resultCode == android.app.Activity.RESULT_OK) {
                                                        IT.onPluginRetCallback(701,
                                                                new MSDKRet(712,
                                                                        0, 0,
                                                                        "show leaderBoard finish"),
                                                                seqId);
                                                    } else if (resultCode == android.app.Activity.RESULT_CANCELED) {
                                                        IT.onPluginRetCallback(701,
                                                                new MSDKRet(712,
                                                                        2, 2,
                                                                        "show leaderBoard canceled"),
                                                                seqId);
                                                    } else {
                                                        IT.onPluginRetCallback(701,
                                                                new MSDKRet(712,
                                                                        9999, resultCode,
                                                                        "show leaderBoard activity result : " + resultCode),
                                                                seqId);
                                                    }
                                                    // The key-2 entry is deleted after reporting, so
                                                    // this handler is not invoked again for a later
                                                    // result.
                                                    GarenaLifeCycleObserver.mActivityMessageQueue.delete(2);
                                                }
                                            }
                                        });
                                // The request code must equal SHOW_LEADER_BOARD_REQUEST_CODE, the
                                // value the handler above compares against.
                                MSDKPlatform.getActivity().startActivityForResult(task.getResult(), SHOW_LEADER_BOARD_REQUEST_CODE);
                            } else if (task.isCanceled()) {
                                // A canceled intent task is reported with code 2, and the screen
                                // is never started.
                                IT.onPluginRetCallback(701,
                                        new MSDKRet(712,
                                                2),
                                        seqId);
                            } else {
                                // A failed intent task reports 9999 with -1 and the exception
                                // text.
                                String errorMsg = getTaskErrorMessage(task);
                                IT.onPluginRetCallback(701,
                                        new MSDKRet(712,
                                                9999,
                                                -1, errorMsg),
                                        seqId);
                            }
                        }
                    });
        } else {
            MSDKLog.e("[ " + seqId + "] must execute MSDKPlatform.initialize() first !");
            IT.onPluginRetCallback(701,
                    new MSDKRet(712,
                            17, 17,
                            "must execute MSDKPlatform.initialize() first!"),
                    seqId);
        }
    }

    /**
     * Submits the score to the leaderboard with submitScoreImmediate and reports when that task
     * completes: 0 on success, 2 if canceled, otherwise 9999 with the error text. The
     * ScoreSubmissionData returned by the task is not passed on to the observer.
     */
    @Override
    public void setScore(final String leaderBoard, final int score, final String seqId, final String extraStr) {
        MSDKLog.d("[ " + seqId + "] set score invoked, board : " + leaderBoard + ", score : " + score + ", extra : " + extraStr);
        if (MSDKPlatform.getActivity() != null) {
            PlayGames.getLeaderboardsClient(MSDKPlatform.getActivity())
                    .submitScoreImmediate(leaderBoard, score)
                    .addOnCompleteListener(new OnCompleteListener<ScoreSubmissionData>() {
                        @Override
                        public void onComplete(@NonNull Task<ScoreSubmissionData> task) {
                            if (task.isSuccessful()) {
                                // Logged at error level even on success; only the callback below
                                // shows the outcome to the caller.
                                MSDKLog.e("[ " + seqId + " ] LeaderboardsClient submitScoreImmediate isSuccessful !");
                                IT.onPluginRetCallback(701,
                                        new MSDKRet(713,
                                                0),
                                        seqId);
                            } else if (task.isCanceled()) {
                                MSDKLog.e("[ " + seqId + " ] LeaderboardsClient submitScoreImmediate isCanceled !");
                                IT.onPluginRetCallback(701,
                                        new MSDKRet(713,
                                                2),
                                        seqId);
                            } else {
                                // The failure text comes from getTaskErrorMessage and goes into
                                // the MSDKRet as its message.
                                String errorMsg = getTaskErrorMessage(task);
                                MSDKLog.e("[ " + seqId + " ] LeaderboardsClient submitScoreImmediate failed : " + errorMsg);
                                IT.onPluginRetCallback(701,
                                        new MSDKRet(713,
                                                9999,
                                                -1, errorMsg),
                                        seqId);
                            }
                        }
                    });
        } else {
            MSDKLog.e("[ " + seqId + "] must execute MSDKPlatform.initialize() first !");
            // No activity: reports 17 with the initialize-first message, and no score is
            // submitted.
            IT.onPluginRetCallback(701,
                    new MSDKRet(713,
                            17, 17,
                            "must execute MSDKPlatform.initialize() first!"),
                    seqId);
        }
    }

    /**
     * Same flow as showLeaderBoard but for the achievements screen: fetch the intent, register a
     * handler under key 2, then launch the screen with SHOW_ACHIEVEMENT_REQUEST_CODE. The handler
     * maps RESULT_OK to 0, RESULT_CANCELED to 2, and any other resultCode to 9999 with that
     * resultCode.
     */
    @Override
    public void showAchievement(final String seqId, final String extraStr) {
        MSDKLog.d("[ " + seqId + "] showAchievement invoked, extra : " + extraStr);
        if (MSDKPlatform.getActivity() != null) {
            PlayGames.getAchievementsClient(MSDKPlatform.getActivity())
                    .getAchievementsIntent()
                    .addOnCompleteListener(new OnCompleteListener<Intent>() {
                        @Override
                        public void onComplete(@NonNull Task<Intent> task) {
                            if (task.isSuccessful()) {
                                // Registered before the launch and under the same key 2 as the
                                // leaderboard handler.
                                GarenaLifeCycleObserver.mActivityMessageQueue.put(2,
                                        new IActivityEventHandler() {
                                            @Override
                                            public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                                                // Results with other request codes are ignored, and
                                                // the handler stays registered under key 2.
                                                if (requestCode == SHOW_ACHIEVEMENT_REQUEST_CODE) {
                                                    if (resultCode == android.app.Activity.RESULT_OK) {
                                                        IT.onPluginRetCallback(701,
                                                                new MSDKRet(714,
                                                                        0, 0,
                                                                        "show achievements finish"),
                                                                seqId);
                                                    } else if (resultCode == android.app.Activity.RESULT_CANCELED) {
                                                        IT.onPluginRetCallback(701,
                                                                new MSDKRet(714,
                                                                        2, 2,
                                                                        "show achievements canceled"),
                                                                seqId);
                                                    } else {
                                                        IT.onPluginRetCallback(701,
                                                                new MSDKRet(714,
                                                                        9999, resultCode,
                                                                        "show achievements activity result : " + resultCode),
                                                                seqId);
                                                    }
                                                    // The entry is removed after reporting, so the
                                                    // handler fires once for its own result.
                                                    GarenaLifeCycleObserver.mActivityMessageQueue.delete(2);
                                                }
                                            }
                                        });
                                // The request code must match the one checked in the handler
                                // above, or the result is never reported.
                                MSDKPlatform.getActivity().startActivityForResult(task.getResult(), SHOW_ACHIEVEMENT_REQUEST_CODE);
                            } else if (task.isCanceled()) {
                                // A canceled intent task reports code 2 and never opens the
                                // screen.
                                IT.onPluginRetCallback(701,
                                        new MSDKRet(714,
                                                2),
                                        seqId);
                            } else {
                                String errorMsg = getTaskErrorMessage(task);
                                IT.onPluginRetCallback(701,
                                        new MSDKRet(714,
                                                9999,
                                                -1, errorMsg),
                                        seqId);
                            }
                        }
                    });
        } else {
            MSDKLog.e("[ " + seqId + "] must execute MSDKPlatform.initialize() first !");
            // No activity: reports 17 with the initialize-first message.
            IT.onPluginRetCallback(701,
                    new MSDKRet(714,
                            17, 17,
                            "must execute MSDKPlatform.initialize() first!"),
                    seqId);
        }
    }

    /**
     * Picks the Play Games call from count. A count of exactly 0 unlocks the achievement with
     * unlockImmediate. Any other value increments it with incrementImmediate by (int)count, which
     * drops the fraction: 3.9 becomes 3, -1.5 becomes -1, and 0.4 takes the increment path with 0.
     * Both paths report 0, 2 or 9999 under the same code pair 715/701.
     */
    @Override
    public void unlockAchieve(final String achieve, final double count, final String seqId, final String extraStr) {
        MSDKLog.d("[ " + seqId + "] unlockAchieve invoked, achieve : " + achieve + ", count : " + count + ", extra : " + extraStr);
        if (MSDKPlatform.getActivity() != null) {
            AchievementsClient achievementsClient = PlayGames.getAchievementsClient(MSDKPlatform.getActivity());
            // Exact comparison: only a count equal to 0.0 takes the unlock path.
            if (count == 0) {
                achievementsClient.unlockImmediate(achieve)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    MSDKLog.e("[ " + seqId + " ] AchievementsClient unlockImmediate isSuccessful !");
                                    IT.onPluginRetCallback(701,
                                            new MSDKRet(715,
                                                    0),
                                            seqId);
                                } else if (task.isCanceled()) {
                                    MSDKLog.e("[ " + seqId + " ] AchievementsClient unlockImmediate isCanceled !");
                                    IT.onPluginRetCallback(701,
                                            new MSDKRet(715,
                                                    2),
                                            seqId);
                                } else {
                                    String errorMsg = getTaskErrorMessage(task);
                                    MSDKLog.e("[ " + seqId + " ] AchievementsClient unlockImmediate failed : " + errorMsg);
                                    IT.onPluginRetCallback(701,
                                            new MSDKRet(715,
                                                    9999,
                                                    -1, errorMsg),
                                            seqId);
                                }
                            }
                        });
            } else {
                // The cast happens only here; the double count is logged above before it is cast.
                achievementsClient.incrementImmediate(achieve, (int)count)
                        .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                            @Override
                            public void onComplete(@NonNull Task<Boolean> task) {
                                // The Boolean result of incrementImmediate is not inspected; any
                                // successful task reports 0.
                                if (task.isSuccessful()) {
                                    MSDKLog.e("[ " + seqId + " ] AchievementsClient incrementImmediate isSuccessful !");
                                    IT.onPluginRetCallback(701,
                                            new MSDKRet(715,
                                                    0),
                                            seqId);
                                } else if (task.isCanceled()) {
                                    MSDKLog.e("[ " + seqId + " ] AchievementsClient incrementImmediate isCanceled !");
                                    IT.onPluginRetCallback(701,
                                            new MSDKRet(715,
                                                    2),
                                            seqId);
                                } else {
                                    // The failure text from getTaskErrorMessage goes into the 9999
                                    // result, as on the unlock path.
                                    String errorMsg = getTaskErrorMessage(task);
                                    MSDKLog.e("[ " + seqId + " ] AchievementsClient incrementImmediate failed : " + errorMsg);
                                    IT.onPluginRetCallback(701,
                                            new MSDKRet(715,
                                                    9999,
                                                    -1, errorMsg),
                                            seqId);
                                }
                            }
                        });
            }
        } else {
            // No activity: reports 17 with the initialize-first message, and neither unlock nor
            // increment is attempted.
            MSDKLog.e("[ " + seqId + "] must execute MSDKPlatform.initialize() first !");
            IT.onPluginRetCallback(701,
                    new MSDKRet(715,
                            17, 17,
                            "must execute MSDKPlatform.initialize() first!"),
                    seqId);
        }
    }

}
