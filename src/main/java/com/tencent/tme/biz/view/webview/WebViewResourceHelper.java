package com.tencent.tme.biz.view.webview;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.webkit.WebView;

import com.tencent.tme.live.info.BuildInfo;

/**
 * Adds the system WebView package's resources to a context's assets, which the WebView's own
 * widgets (date pickers, select popups) look up through the context of the page's view.
 */
public class WebViewResourceHelper {

    public static void addChromeResourceIfNeeded(Context context) throws Exception {
        if (BuildInfo.sdkInt < 26) {
            return;
        }
        PackageInfo webViewPackage = WebView.getCurrentWebViewPackage();
        if (webViewPackage == null) {
            return;
        }
        AssetManager assets = context.getResources().getAssets();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, webViewPackage.applicationInfo.sourceDir);
    }
}
