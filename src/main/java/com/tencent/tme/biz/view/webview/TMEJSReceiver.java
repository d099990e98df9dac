/*
 * Exposes native methods to page JavaScript through Android's @JavascriptInterface bridge.
 * TMEWebView registers one instance as TMEJSReceiver, and page scripts call it to show a toast,
 * read the network type, pass share data, fetch a snapshot of environment, account and device
 * values as a JSON string, or ask for a new web view, which is forwarded as a report event.
 * Whichever constructor is used, the receiver keeps only the host's Context for its work, and the
 * share fields are plain instance fields written by shareWebPage(String).
 */
package com.tencent.tme.biz.view.webview;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.tencent.tme.biz.common.SdkGlobals;
import com.tencent.tme.live.device.DeviceInfo;
import com.tencent.tme.live.env.EnvParams;
import com.tencent.tme.live.event.LiveEventReporter;
import com.tencent.tme.live.log.SdkLogger;
import com.tencent.tme.live.util.CommonUtils;
import com.tencent.tme.live.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TMEJSReceiver {
    private static final String TAG = "TMEJSReceiver";
    private ViewGroup mViewGroup;
    private Context mContext;
    private TMEWebView mWebview;

    /**
     * Builds the receiver from a plain container; mWebview stays null here, and only the Context
     * is derived.
     */
    public TMEJSReceiver(ViewGroup vg) {
        mViewGroup = vg;
        mContext = mViewGroup.getContext();
    }

    /**
     * TMEWebView uses this constructor when it registers the bridge, so toasts and network lookups
     * run against that view's Context.
     */
    public TMEJSReceiver(TMEWebView webview) {
        mWebview = webview;
        mContext = mWebview.getContext();
    }

    private void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the page's message in a short toast after a fixed prefix; nothing is returned to the
     * page.
     */
    @JavascriptInterface
    public void fun2(String msg) {
        showToast("调用fun2:" + msg);
    }

    /**
     * 获取网络状态
     *
     * @return "Unreachable", "WWAN", "Wifi"
     */
    @JavascriptInterface
    public String getNetworkType() {
        // NetworkUtils codes map to the three strings: 1 gives "WWAN", 2 gives "Wifi", and any
        // other code, for example 0 or 3, keeps the default "Unreachable".
        final int networkVal = NetworkUtils.getNetworkType(mContext);
        String networkStatus = "Unreachable";
        if (networkVal == 1) {
            networkStatus = "WWAN";
        } else if (networkVal == 2) {
            networkStatus = "Wifi";
        }
        return networkStatus;
    }

    /**
     * Hold the last share data passed to shareWebPage(String). Each is reassigned with optString,
     * which yields an empty string for a missing key, so a partial payload clears the fields it
     * omits.
     */
    String title = "";
    String summary = "";
    String icon = "";
    String url = "";
    String types = "";

    @JavascriptInterface
    public void shareWebPage(String title, String summary, String icon, String url, String types) {
    }

    /**
     * Parsing comes before every assignment, so malformed JSON is caught and printed and the
     * fields keep their previous values.
     */
    @JavascriptInterface
    public void shareWebPage(String json) {
        try {
            SdkLogger.error(TAG, "guessShareInfo : " + json);
            JSONObject jsonObject = new JSONObject(json);

            title = jsonObject.optString("title");
            summary = jsonObject.optString("summary");
            icon = jsonObject.optString("icon");
            url = jsonObject.optString("url");
            types = jsonObject.optString("types");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void shareWebImage(String json) {
        try {
            SdkLogger.error(TAG, "shareWebImage : " + json);
            JSONObject jsonObject = new JSONObject(json);

            int types = jsonObject.optInt("types");
            String imageUrl = jsonObject.optString("imageUrl");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores its argument and returns one JSON string of SDK globals, login parameters and device
     * details, read at the moment of the call. If any put throws a JSONException, target stays
     * empty, so the page receives an empty string rather than partial JSON.
     */
    @JavascriptInterface
    public String queryNativeEnvParam(String json) {
        String target = "";
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("gameUid", SdkGlobals.getInstance().gameUid);
            jsonObj.put("openid", EnvParams.openId);
            jsonObj.put("channel", EnvParams.channel);
            jsonObj.put("partition", EnvParams.partition);
            jsonObj.put("area", EnvParams.area);
            jsonObj.put("platid", EnvParams.platId);
            jsonObj.put("client_type", EnvParams.clientType);
            jsonObj.put("client_ver", EnvParams.clientVersion);
            jsonObj.put("model", DeviceInfo.model);
            jsonObj.put("os_ver", DeviceInfo.osVersion);
            jsonObj.put("lang", EnvParams.lang);
            jsonObj.put("timezone", CommonUtils.getTimezone());
            jsonObj.put("regionid", EnvParams.regionId);
            jsonObj.put("tme_stoken", EnvParams.stoken);
            jsonObj.put("gameVersion", SdkGlobals.getInstance().gameVersion);
            jsonObj.put("roleid", SdkGlobals.getInstance().roleId);
            jsonObj.put("adultStatus", SdkGlobals.getInstance().adultStatus);
            jsonObj.put("isGameDebug", SdkGlobals.getInstance().isGameDebug);
            jsonObj.put("loginKit", EnvParams.loginKit);
            jsonObj.put("token", EnvParams.token);
            jsonObj.put("nickName", EnvParams.nickName);

            target = jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            SdkLogger.error(TAG, e.getLocalizedMessage());
        }
        return target;
    }

    /**
     * Null or empty urls are dropped. Otherwise the request is only reported as an openNewWebview
     * event carrying the url, and this method opens no view itself.
     */
    @JavascriptInterface
    public void openWebView(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LiveEventReporter.report("openNewWebview", url);
    }

    @JavascriptInterface
    public void setPageTitle(String title) {

    }
}
