/*
 * Live TV screen built on the base activity. It places title bar, content and operation fragments
 * in their layout containers, then either runs a full-screen check or makes the decor view
 * immersive. When the check reports an available full-screen status, that status is saved globally
 * and each of the three fragments is told to adapt. Entering the screen and the time spent in it
 * are both reported to StatReporter.
 */
package com.tencent.tme.biz.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.tme.biz.common.Constants;
import com.tencent.tme.biz.common.SdkGlobals;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.info.BuildInfo;
import com.tencent.tme.live.init.LiveInitializer;
import com.tencent.tme.live.log.SdkLogger;
import com.tencent.tme.live.report.StatReporter;
import com.tencent.tme.live.screen.FullScreenManager;
import com.tencent.tme.live.status.FullScreenStatus;
import com.tencent.tme.live.status.FullScreenStatusCallback;
import com.tencent.tme.live.sys.DeviceUtils;
import com.tencent.tme.live.ui.ContentFragment;
import com.tencent.tme.live.ui.OperationFragment;
import com.tencent.tme.live.ui.TitleBarFragment;
import com.tencent.tme.live.utils.DateUtils;
import com.tencent.tme.live.utils.ViewUtils;

public class TMELiveActivity extends TMEBaseActivity {

    private TitleBarFragment titleBarFragment;
    private ContentFragment contentFragment;
    private OperationFragment operationFragment;

    private boolean focusHandled = false;
    private long startTime;

    @Override
    protected int getLayoutId() {
        return R.layout.tme_live_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clearing the window background means no window background is drawn behind the layout.
        getWindow().setBackgroundDrawable(null);

        LiveInitializer.init();
        titleBarFragment = new TitleBarFragment();
        contentFragment = new ContentFragment();
        // The base onCreate has already inflated tme_live_layout, so the content, operation and
        // titlebar containers exist when the fragments are added.
        getFragmentController().add(R.id.content, contentFragment);
        operationFragment = new OperationFragment();
        getFragmentController().add(R.id.operation, operationFragment);

        getFragmentController().add(R.id.titlebar, titleBarFragment);
        // Runs after all three fragments exist, because a full-screen result calls adaptFullScreen
        // on each of them.
        setupFullScreen();
        startTime = System.currentTimeMillis();
        StatReporter.getInstance().report("EnterTVInfo", String.valueOf(Constants.Biz.LIVE_TV), BuildInfo.sdkVersion, DeviceUtils.getDeviceInfo(this));
    }

    private void setupFullScreen() {
        if (SdkGlobals.getInstance().fullScreenCheckEnabled) {
            FullScreenManager.getInstance().checkOnCreate(this, new FullScreenStatusCallback() {
                @Override
                public void onResult(FullScreenStatus fullScreenUseStatus) {
                    SdkLogger.d("fullScreenUseStatusForActivityOnCreate is called:");
                    applyFullScreenStatus(fullScreenUseStatus);
                }
            });
        } else {
            ViewUtils.setImmersive(getWindow().getDecorView());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkLogger.i("TMEActivityLifecycleCallback", " onActivityPaused :" + this.getClass().getName() + ",hasCode:" + this.hashCode());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        SdkLogger.d("onWindowFocusChanged is called:" + hasFocus);
        if (hasFocus && SdkGlobals.getInstance().fullScreenCheckEnabled) {
            // The check repeats on every focus gain, but onFirstFocus applies only one of its
            // results.
            FullScreenManager.getInstance().checkOnFocus(this, status -> onFirstFocus(status));
        }
        super.onWindowFocusChanged(hasFocus);
    }

    // Only the first successful focus result is applied
    private void onFirstFocus(FullScreenStatus status) {
        // The flag is set before applyFullScreenStatus checks availability, so the first focus
        // result ends all later focus handling even when that result is not available.
        if (!focusHandled) {
            focusHandled = true;
            SdkLogger.d("onWindowFocusChanged is success");
            applyFullScreenStatus(status);
        }
    }

    private void applyFullScreenStatus(FullScreenStatus fullScreenUseStatus) {
        if (fullScreenUseStatus.isAvailable()) {
            SdkGlobals.fullScreenStatus = fullScreenUseStatus;
            titleBarFragment.adaptFullScreen();
            contentFragment.adaptFullScreen();
            operationFragment.adaptFullScreen();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        long curTime = System.currentTimeMillis();
        // Whole seconds by integer division: a stay of 125,400 ms is reported as "125".
        String duration = String.valueOf((curTime - startTime) / 1000);
        StatReporter.getInstance().report("TVUserStayTime", DateUtils.formatTime(startTime), duration, DateUtils.currentTime());
    }

    public void setTabLineVisible(boolean isVisibility) {
        // GONE rather than INVISIBLE, so a hidden tab line also gives up its layout space.
        findViewById(R.id.tab_line).setVisibility(isVisibility ? View.VISIBLE : View.GONE);
    }
}
