package com.tencent.tme.live.screen;

import android.app.Activity;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.tencent.tme.live.info.BuildInfo;
import com.tencent.tme.live.status.FullScreenStatus;
import com.tencent.tme.live.status.FullScreenStatusCallback;

/**
 * Reads the display cutout of an activity's window. The insets are known only once the window is
 * attached; before that the status is unavailable.
 */
public class FullScreenManager {

    private static final FullScreenManager sInstance = new FullScreenManager();

    public static FullScreenManager getInstance() {
        return sInstance;
    }

    /** Answers once the window of the activity being created is attached. */
    public void checkOnCreate(Activity activity, final FullScreenStatusCallback callback) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.post(() -> callback.onResult(statusOf(decorView)));
    }

    public void checkOnFocus(Activity activity, FullScreenStatusCallback callback) {
        callback.onResult(statusOf(activity.getWindow().getDecorView()));
    }

    private static FullScreenStatus statusOf(View decorView) {
        WindowInsets insets = BuildInfo.sdkInt >= 23 ? decorView.getRootWindowInsets() : null;
        if (insets == null) {
            return new FullScreenStatus(false, 0, 0, 0, 0);
        }
        DisplayCutout cutout = BuildInfo.sdkInt >= 28 ? insets.getDisplayCutout() : null;
        if (cutout == null) {
            return new FullScreenStatus(true, 0, 0, 0, 0);
        }
        return new FullScreenStatus(true, cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
    }
}
