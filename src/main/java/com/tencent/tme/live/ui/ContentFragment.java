/*
 * onViewCreated finds the web view, subscribes to openNewWebview and loads the live config's URL.
 * Every later event's data is loaded as a URL into the same web view. adaptFullScreen and
 * onDestroy are reached by name through LifecycleDispatcher.
 */
package com.tencent.tme.live.ui;

import android.view.View;

import com.tencent.tme.biz.common.SdkGlobals;
import com.tencent.tme.biz.view.webview.TMEWebView;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.config.LiveConfigInfo;
import com.tencent.tme.live.event.LiveEventReporter;
import com.tencent.tme.live.fragment.LiveFragment;
import com.tencent.tme.live.listener.EventListener;

/**
 * The live screen's content: the live page of the live config in a TMEWebView, which also opens
 * the pages that the page asks for (openNewWebview).
 */
public class ContentFragment extends LiveFragment {

    private TMEWebView mWebView;
    /**
     * Kept in a field so that onDestroy unregisters the same instance; event data that is not a
     * String makes the cast throw.
     */
    private final EventListener<Object> mOpenListener = (event, url) -> mWebView.load((String) url);

    @Override
    protected int getLayoutId() {
        return R.layout.tme_content_fragment;
    }

    @Override
    protected void onViewCreated(View view) {
        mWebView = view.findViewById(R.id.tme_webview);
        LiveEventReporter.register("openNewWebview", mOpenListener);
        LiveConfigInfo liveConfigInfo = SdkGlobals.liveConfigInfo;
        // Without a live config the web view stays empty until an openNewWebview event arrives.
        if (liveConfigInfo != null) {
            mWebView.load(liveConfigInfo.url);
        }
    }

    public void adaptFullScreen() {
        // Only the left and right sides are padded, because the title bar takes the top and the
        // operation fragment takes the bottom.
        fitCutout(false, false);
    }

    public void onDestroy() {
        // Unregistering before finish keeps an event that is already posted from loading into a
        // finished web view.
        LiveEventReporter.unregister("openNewWebview", mOpenListener);
        mWebView.finish();
    }
}
