package com.tencent.tme.live.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.tme.biz.common.SdkGlobals;
import com.tencent.tme.live.status.FullScreenStatus;

/**
 * A part of an SDK screen: its layout goes into the container it is added to. The activity's
 * lifecycle reaches it through LifecycleDispatcher, by method name.
 */
public abstract class LiveFragment {

    protected Activity mActivity;
    protected View mRootView;

    protected abstract int getLayoutId();

    protected void onViewCreated(View view) {
    }

    void attach(Activity activity, ViewGroup container) {
        mActivity = activity;
        mRootView = LayoutInflater.from(activity).inflate(getLayoutId(), container, false);
        container.addView(mRootView);
        onViewCreated(mRootView);
    }

    /** Keeps the view clear of the display cutout in SdkGlobals.fullScreenStatus: left, right and the given edges. */
    protected void fitCutout(boolean top, boolean bottom) {
        FullScreenStatus status = SdkGlobals.fullScreenStatus;
        mRootView.setPadding(status.left, top ? status.top : 0, status.right, bottom ? status.bottom : 0);
    }
}
