/*
 * Wraps an Android WebView in a FrameLayout and configures it for in-app pages. init replaces any
 * earlier WebView child, initWebView installs the clients, the TMEJSReceiver bridge and the
 * settings, and load records its url as the root. That root url then drives navigation: links with
 * another scheme or authority go to an external browser, weixin: and mqqapi: links go to their
 * apps, and goBack closes the view when the current url is the root again or no history remains.
 * After finish the inner WebView is null, and load dereferences it without a check, so load
 * belongs between construction and finish.
 */
package com.tencent.tme.biz.view.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.log.SdkLogger;
import com.tencent.tme.live.ui.ToastHelper;
import com.tencent.tme.live.util.NetworkUtils;

public class TMEWebView extends FrameLayout {

    private static final String TAG = "GameCenterWebView";
    private WebView mWebView;
    private Context mContext;
    /**
     * Url last passed to load. It defines the origin used by isRootOrigin and the page at which
     * goBack finishes the view.
     */
    private String mRootUrl;
    /**
     * Last non-empty url seen by onPageStarted or onPageFinished; null until the first page
     * starts.
     */
    private String mCurrentUrl;
    /**
     * Optional target for page titles. It is null after load(String), and received titles are then
     * dropped.
     */
    private TextView mTitleView;

    public TMEWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public TMEWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TMEWebView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Every constructor ends here. Any WebView already attached is removed before a fresh one is
     * added at index 0, filling the layout, so it is drawn beneath any other children.
     */
    private void init(Context cx) {
        mContext = cx;

        if (mWebView != null) {
            if (indexOfChild(mWebView) != -1) {
                removeView(mWebView);
            }
        }
        mWebView = new WebView(mContext);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mWebView, 0, lp);

        initWebView();
    }

    private void initWebView() {
        if (mWebView == null) return;

        mWebView.setBackgroundColor(0xFF0B1423);

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webview, String title) {
                super.onReceivedTitle(webview, title);
                // Empty titles are ignored, so a page without a title leaves the previous text in
                // place.
                if (!TextUtils.isEmpty(title) && mTitleView != null) {
                    mTitleView.setText(title);
                }
            }
        };
        mWebView.setWebChromeClient(webChromeClient);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // Empty urls are skipped so that mCurrentUrl keeps the last real url.
                    if (TextUtils.isEmpty(url)) return;
                    SdkLogger.debug(TAG, "onPageFinished " + view.getTitle() + " url is " + url);
                    mCurrentUrl = url;
                } catch (Exception e) {
                    SdkLogger.error(TAG, "onPageFinished exception");
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                try {
                    // Both start and finish update mCurrentUrl, so goBack sees a new url as soon
                    // as it begins loading.
                    if (TextUtils.isEmpty(url)) return;
                    SdkLogger.debug(TAG, "onPageStarted " + view.getTitle() + " url is " + url);
                    mCurrentUrl = url;
                } catch (Exception e) {
                    SdkLogger.error(TAG, "show title exception");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                SdkLogger.debug(TAG, "loading url:" + url);
                // App links are parsed as intent URIs. The BROWSABLE category and the cleared
                // component and selector leave the choice of target to activities that accept
                // browsable links, not to a component named in the URI. Any failure, including no
                // app to handle the link, is printed, and the link is still consumed by returning
                // true.
                if (url.startsWith("weixin:") || url.startsWith("mqqapi:")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (!isRootOrigin(url)) {
                    // Pages outside the root page's origin open in the browser, away from
                    // TMEJSReceiver.
                    openInBrowser(url);
                    return true;
                } else if (!url.contains("open_in_current_page=true")) {
                    view.loadUrl(url);
                    return true;
                }

                return false;
            }
        });

        // Every download, whatever its type or size, is handed to the external browser instead of
        // being fetched inside the view.
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,long contentLength) {
                openInBrowser(url);
            }
        });

        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");
        // The bridge is built around this view, and page script reaches it as the global
        // TMEJSReceiver.
        mWebView.addJavascriptInterface(new TMEJSReceiver(this), "TMEJSReceiver");

        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setHorizontalFadingEdgeEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setVerticalFadingEdgeEnabled(false);

        // 设置WebView属性，能够执行Javascript脚本
        WebSettings settings = mWebView.getSettings();
        // 防止系统修改字体大小
        settings.setTextZoom(100);
        settings.setDefaultTextEncodingName("utf-8");

        // WebView加载js
        settings.setJavaScriptEnabled(true);
        // 设置是否可以访问文件
        settings.setAllowFileAccess(true);
        // 文字重新排版：NARROW_COLUMNS 所有文本内容自适应显示，没有水平滚动条。
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 设置是否支持使用 JS 打开新窗口 "window.open()"
        settings.setSupportMultipleWindows(false);
        // 是否支持用触摸来调整web页面的大小
        settings.setSupportZoom(true); //放大和缩小
        // 是否支持使用 view WebView 内置的缩放工具， 默认支持缩放，但是除非设置setSupportZoom(true) 否则无效
        settings.setBuiltInZoomControls(true);
        // 不显示屏幕上的缩放控件
        settings.setDisplayZoomControls(false);
        // 以概述模式加载页面，使内容适应屏幕宽度
        settings.setLoadWithOverviewMode(true);
        // Together with overview mode, this honours the page's viewport width and scales the page
        // down to fit the screen.
        settings.setUseWideViewPort(true);

        // 启用或禁用应用程序缓存的API
        settings.setAppCacheEnabled(true);
        // 启用或禁用数据库存储。
        settings.setDatabaseEnabled(true);
        // 启用或禁用DOM Storage API
        settings.setDomStorageEnabled(true);
        // 启用地理定位
        settings.setGeolocationEnabled(true);

        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        // 设置缓存和数据库所在的路径
        settings.setAppCachePath(mContext.getDir("appcache", 0).getPath());
        settings.setDatabasePath(mContext.getDir("databases", 0).getPath());
        settings.setGeolocationDatabasePath(mContext.getDir("geolocation", 0).getPath());

        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // CookieSyncManager.getInstance requires createInstance to have run first, so the order of
        // these two calls matters.
        CookieSyncManager.createInstance(mContext);
        CookieSyncManager.getInstance().sync();
        SdkLogger.debug(TAG, "Tbs useragent : " + settings.getUserAgentString());

        // A failure in this helper is logged and swallowed, leaving the WebView as configured
        // above.
        try {
            WebViewResourceHelper.addChromeResourceIfNeeded(mContext);
        } catch (Exception e) {
            SdkLogger.debug(TAG, "addChromeResourceIfNeeded : " + e.getMessage());
            e.printStackTrace();
        }


    }

    /**
     * Teardown order: blank the page, detach it from the layout, stop loading, disable script,
     * clear history and child views, then destroy. If any step throws, the remaining steps are
     * skipped, including nulling the field and hiding the view, and the Throwable is only logged.
     */
    public void finish() {
        try {
            if (mWebView != null) {
                mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);

                if (mWebView != null) {
                    if (indexOfChild(mWebView) != -1) {
                        removeView(mWebView);
                    }
                }

                mWebView.stopLoading();
                mWebView.getSettings().setJavaScriptEnabled(false);
                mWebView.clearHistory();
                mWebView.removeAllViews();
                mWebView.destroy();
            }
            mWebView = null;
            // 隐藏自己
            setVisibility(GONE);
        } catch (Throwable e) {
            SdkLogger.error(TAG, "finish webview exception " + e.getMessage());
        }
    }

    /**
     * Uses a generic VIEW intent. Only ActivityNotFoundException is caught and logged, and other
     * exceptions from startActivity reach the caller.
     */
    private void openInBrowser(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SdkLogger.error("default browser is uninstalled!");
        }
    }

    private boolean isRootOrigin(String url) {
        Uri root = Uri.parse(mRootUrl);
        Uri page = Uri.parse(url);
        return TextUtils.equals(root.getScheme(), page.getScheme()) && TextUtils.equals(root.getAuthority(), page.getAuthority());
    }

    /**
     * Returns true only when the WebView stepped back one page; false means the view was finished
     * or no WebView exists. At the root url it finishes even if history remains, as in root, then
     * /a, then root again. A null mWebView enters the first branch, skips the inner step and
     * reaches the final return false without finishing.
     */
    public boolean goBack() {
        // 已回到根页面时关闭
        if (mCurrentUrl != null && mCurrentUrl.equals(mRootUrl)) {
            finish();
            return false;
        }

        if (mWebView == null || mWebView.canGoBack()) {
            if (mWebView != null) {
                mWebView.goBack(); // goBack()表示返回WebView的上一页面
                return true;
            }
        } else {
            // 无法再后退时关闭
            finish();
            return false;
        }

        return false;
    }

    /**
     * Reacts only to the release of the back key. Unlike goBack it never finishes the view and
     * ignores the root url, and it returns false when there is no history, leaving the event to
     * the caller.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack(); // goBack()表示返回WebView的上一页面
                return true;
            }
        }
        return false;
    }

    public void load(String url) {
        load(url, null);
    }

    public void load(String url, TextView textView) {
        // Null or empty urls and an offline network return early, leaving the root, the title view
        // and the page as they were; the offline case also shows a toast.
        if (TextUtils.isEmpty(url)) return;

        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            ToastHelper.show(mContext.getResources().getString(R.string.tme_no_network_warn2));
            return;
        }
        // The title view is replaced on every load, so load(String) detaches any view given
        // earlier.
        mTitleView = textView;
        // mRootUrl is set before loadUrl, so navigation callbacks raised by this load compare
        // against the new root.
        mRootUrl = url;
        mWebView.loadUrl(mRootUrl);
    }
}
