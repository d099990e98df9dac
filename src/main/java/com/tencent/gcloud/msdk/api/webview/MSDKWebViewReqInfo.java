/*
 * Describes a request to open a web view. The JsonSerializable base fills the fields marked with
 * JsonProp from a JSON object. The String constructor parses the text and hands the object to the
 * JSONObject constructor. That constructor then reads isX5Close again, so it is true when the key
 * is absent.
 */
package com.tencent.gcloud.msdk.api.webview;

import com.tencent.gcloud.msdk.tools.json.JsonProp;
import com.tencent.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKWebViewReqInfo extends JsonSerializable {

    //强制竖屏
    public static final int WEBVIEW_SCREEN_PORTRAIT = 2;
    //强制横屏
    public static final int WEBVIEW_SCREEN_LANDSCAPE = 3;

    /**
     * Value 1, next to the forced portrait (2) and forced landscape (3) values that screenType is
     * meant to hold.
     */
    public static final int WEBVIEW_SCREEN_DEFAULT = 1;

    @JsonProp("url")
    public String url;

    @JsonProp("screenType")
    public int screenType;

    @JsonProp("isBrowser")
    public boolean isBrowser;

    @JsonProp("isX5Close")
    public boolean isX5Close = true;

    /**
     * Has no JsonProp mark, so JSON parsing leaves this false; it can only be set in code, as can
     * isUseURLEncode.
     */
    public boolean isFullScreen;

    public boolean isUseURLEncode;

    @JsonProp("extraJson")
    public String extraJson;

    public MSDKWebViewReqInfo() {}

    public MSDKWebViewReqInfo(String jsonString) throws JSONException {
        this(new JSONObject(jsonString));
    }

    public MSDKWebViewReqInfo(JSONObject json) throws JSONException {
        super(json);
        // The field's initializer runs after super() and would discard the JSON value.
        isX5Close = json.optBoolean("isX5Close", true);
    }

    @Override
    public String toString() {
        // isFullScreen is printed twice, under two spellings of its key.
        return "MSDKWebViewReqInfo{" +
                "url=" + url +
                ", screenType='" + screenType + '\'' +
                ", isBrowser='" + isBrowser + '\'' +
                ", isX5Close='" + isX5Close + '\'' +
                ", isFullScreen='" + isFullScreen + '\'' +
                ", isUseURLEncode='" + isUseURLEncode + '\'' +
                ", extraJson='" + extraJson + '\'' +
                ", isFullscreen='" + isFullScreen + '\'' +
                '}';
    }
}
