package com.tencent.gcloud.msdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.gcloud.msdk.core.lifecycle.LifeCycleManager;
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
