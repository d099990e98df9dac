/*
 * Base activity for the live screens. It makes the window full screen with the screen kept on,
 * applies the SDK's configured locale and a fixed font scale to resources, and inflates the layout
 * a subclass names through getLayoutId. Each lifecycle callback first runs the platform's own
 * handling, then passes the callback name and its arguments to LifecycleDispatcher along with a
 * lazily made FragmentController, so a subclass and its fragments share one controller per
 * activity. The activity is listed in ActivityStack while alive and finishes itself when the
 * liveSdkExit event is reported.
 */
package com.tencent.tme.biz.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.WindowManager;

import com.tencent.tme.biz.common.ActivityStack;
import com.tencent.tme.biz.common.SdkGlobals;
import com.tencent.tme.live.event.LiveEventReporter;
import com.tencent.tme.live.fragment.FragmentController;
import com.tencent.tme.live.fragment.FragmentHost;
import com.tencent.tme.live.info.BuildInfo;
import com.tencent.tme.live.lifecycle.LifecycleDispatcher;
import com.tencent.tme.live.listener.EventListener;
import com.tencent.tme.live.log.SdkLogger;
import com.tencent.tme.live.utils.ContextUtils;

public abstract class TMEBaseActivity extends Activity implements FragmentHost {
    private FragmentController liveController;
    private String logTag = "TMEBaseActivity";

    /**
     * Finishes this activity on the liveSdkExit event and ignores any other event name. It is
     * registered in onCreate and unregistered at the end of onDestroy, so it only reacts while the
     * activity exists.
     */
    private final EventListener<Object> exitListener = new EventListener<Object>() {
        @Override
        public void onEvent(String event, Object data) {
            if (event.equals("liveSdkExit")) {
                finish();
            }
        }
    };

    /**
     * Layout inflated at the end of onCreate; a subclass can find its views and fragment
     * containers only after super.onCreate returns.
     */
    protected abstract int getLayoutId();

    @Override
    public FragmentController getFragmentController() {
        // Created on first use, so the lifecycle dispatches and subclass fragment code all get the
        // same controller instance.
        if (liveController == null) {
            liveController = new FragmentController(this);
        }
        return liveController;
    }

    @Override
    protected void attachBaseContext(Context context) {
        // The locale wrap has to happen here, before the activity's resources exist. When no SDK
        // config is set, the system context is used unchanged.
        if (SdkGlobals.sdkConfig != null) {
            context = ContextUtils.wrap(context, SdkGlobals.sdkConfig.locale);
        }
        super.attachBaseContext(context);
    }

    // Pins the font scale to 1 so that system font size settings do not affect the layout
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null && res.getConfiguration().fontScale != 1) {
            Configuration config = res.getConfiguration();
            config.fontScale = 1;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources pins the font scale back to 1 before the platform and the views
        // handle the new configuration. At scale 1 there is nothing to undo.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // API level 28 added display-cutout modes; NEVER keeps the window out of the cutout area.
        if (BuildInfo.sdkInt >= 28) {
            final WindowManager.LayoutParams params = getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            getWindow().setAttributes(params);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The window flags are set before setContentView; the exit listener and the ActivityStack
        // entry are undone in onDestroy.
        LiveEventReporter.register("liveSdkExit", exitListener);
        ActivityStack.add(this);
        setContentView(getLayoutId());
    }

    @Override
    public void onDestroy() {
        SdkLogger.i(logTag, "base onDestroyed is called:" + this.getClass().getName());
        // onPreDestroy goes out before the platform tears the activity down and onDestroy after
        // it, so listeners get a call on each side of teardown; the exit listener is dropped last.
        LifecycleDispatcher.dispatch("onPreDestroy", getFragmentController(), new Object[0]);
        ActivityStack.remove(this);
        super.onDestroy();
        SdkLogger.i(logTag, "base onDestroyed is called:" + this.getClass().getName());
        LifecycleDispatcher.dispatch("onDestroy", getFragmentController(), new Object[0]);
        LiveEventReporter.unregister("liveSdkExit", exitListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code, result code and data intent are passed as the dispatch arguments in
        // that order.
        LifecycleDispatcher.dispatch("onActivityResult", getFragmentController(), new Object[]{requestCode, resultCode, data});
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LifecycleDispatcher.dispatch("onBackPressed", getFragmentController(), new Object[0]);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LifecycleDispatcher.dispatch("onNewIntent", getFragmentController(), new Object[]{intent});
    }

    @Override
    public void onPause() {
        super.onPause();
        LifecycleDispatcher.dispatch("onPause", getFragmentController(), new Object[0]);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        LifecycleDispatcher.dispatch("onRestart", getFragmentController(), new Object[0]);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LifecycleDispatcher.dispatch("onRestoreInstanceState", getFragmentController(), new Object[]{savedInstanceState});
    }

    @Override
    public void onResume() {
        super.onResume();
        LifecycleDispatcher.dispatch("onResume", getFragmentController(), new Object[0]);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LifecycleDispatcher.dispatch("onSaveInstanceState", getFragmentController(), new Object[]{outState});
    }

    @Override
    public void onStart() {
        super.onStart();
        LifecycleDispatcher.dispatch("onStart", getFragmentController(), new Object[0]);
    }

    @Override
    public void onStop() {
        super.onStop();
        LifecycleDispatcher.dispatch("onStop", getFragmentController(), new Object[0]);
    }
}
