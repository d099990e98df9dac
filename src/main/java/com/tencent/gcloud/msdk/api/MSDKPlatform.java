package com.tencent.gcloud.msdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.gcloud.msdk.api.webview.MSDKWebViewReqInfo;
import com.tencent.gcloud.msdk.core.MSDKCore;
import com.tencent.gcloud.msdk.core.lifecycle.LifeCycleManager;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.gcloud.msdk.tools.Singleton;

/**
 * MSDK's entry for the game: initialize hands MSDK the game's activity once, onActivityResult
 * forwards that activity's results to every LifeCycleManager monitor.
 */
public class MSDKPlatform {

    private static Activity sActivity;
    private static Activity sActivityCur;
    private static Application sTrackedApplication;

    public static void initialize(Activity activity) {
        sActivity = activity;
        sActivityCur = activity;
        Application application = activity.getApplication();
        if (application != sTrackedApplication) {
            sTrackedApplication = application;
            application.registerActivityLifecycleCallbacks(new CurrentActivityTracker());
        }
    }

    /**
     * The game's activity, or null before initialize and once it is destroyed.
     */
    public static Activity getActivity() {
        return sActivity;
    }

    /**
     * The activity last resumed (the game's at first), or null when it has been destroyed.
     */
    public static Activity getActivityCur() {
        return sActivityCur;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Singleton.getSingleton(LifeCycleManager.class).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Login calls that go into the MSDK core; their MSDKLoginRet replies come back through the bind
     * UI while it is open, then the login observer.
     */
    public static class Login {

        public static void canBind(String channel, String accountJson, String extraJson) {
            MSDKCore.canBind(channel, accountJson, extraJson);
        }

        public static void bind(String channel, String permissions, String subChannel, String extraJson) {
            MSDKCore.bind(channel, permissions, subChannel, extraJson);
        }
    }

    /**
     * Account calls that go into the MSDK core; their MSDKAccountRet replies come back the same way.
     */
    public static class Account {

        public static void getReceiveEmail(String channel, String account, int accountType, String langType,
                                           String areaCode, String extraJson) {
            MSDKCore.getReceiveEmail(channel, account, accountType, langType, areaCode, extraJson);
        }

        public static void requestVerifyCode(String channel, String account, int codeType, int accountType,
                                             String langType, String areaCode, String extraJson) {
            MSDKCore.requestVerifyCode(channel, account, codeType, accountType, langType, areaCode, extraJson);
        }
    }

    public static class WebView {

        /**
         * Opens the url from the activity in front.
         */
        public static void openUrl(String url, int screenType, boolean isFullScreen, boolean isUseURLEncode,
                                   String extraJson, boolean isBrowser) {
            MSDKWebViewReqInfo reqInfo = new MSDKWebViewReqInfo();
            reqInfo.url = url;
            reqInfo.screenType = screenType;
            reqInfo.isFullScreen = isFullScreen;
            reqInfo.isUseURLEncode = isUseURLEncode;
            reqInfo.extraJson = extraJson;
            reqInfo.isBrowser = isBrowser;
            MSDKLog.d("openUrl " + reqInfo);
            Activity activity = getActivityCur();
            if (activity == null) {
                MSDKLog.e("openUrl : no activity");
                return;
            }
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(reqInfo.url)));
        }
    }

    private static class CurrentActivityTracker implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            sActivityCur = activity;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (sActivity == activity) {
                sActivity = null;
            }
            if (sActivityCur == activity) {
                sActivityCur = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
