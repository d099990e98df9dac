// Stand-in for the Midas oversea pay SDK's entry point (the SDK and its pay server cannot be had
// here): only the members the pay plugin calls, plus one hook for tests. It keeps init and the
// settings, answers the "mp" net script from the request, and answers every pay as unpaid
// (cancelled) unless a test's own call has set the outcome of the next pay.
package com.tencent.midas.oversea.api;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.midas.oversea.api.request.APMidasBaseRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APMidasPayAPI {
    private static final APMidasPayAPI INSTANCE = new APMidasPayAPI();

    public boolean logEnable;
    public String env;
    public String releaseIDC;
    public int screenType;
    /** The request of the last init; net answers only after one. */
    public APMidasBaseRequest initRequest;
    /** The request of the last net or pay call. */
    public APMidasBaseRequest lastRequest;
    private APMidasResponse nextPayResponse;

    public static APMidasPayAPI singleton() {
        return INSTANCE;
    }

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public void setReleaseIDC(String releaseIDC) {
        this.releaseIDC = releaseIDC;
    }

    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }

    public void init(Activity activity, APMidasBaseRequest request) {
        initRequest = request;
    }

    /**
     * Stops when there is no live activity to answer to; fails before init and for scripts other
     * than "mp"; else finishes with the request's channel and its comma-separated product ids in
     * product_list (left out when the request names none).
     */
    public void net(String script, Activity activity, APMidasBaseRequest request, IAPMidasNetCallBack callBack) {
        lastRequest = request;
        if (activity == null || activity.isFinishing()) {
            callBack.MidasNetStop(script);
        } else if (initRequest == null) {
            callBack.MidasNetError(script, -1, "Midas is not initialised");
        } else if (!"mp".equals(script)) {
            callBack.MidasNetError(script, -2, "unknown script " + script);
        } else {
            try {
                JSONObject result = new JSONObject().put("ret", 0).put("pay_channel", request.mpInfo.payChannel);
                if (!TextUtils.isEmpty(request.mpInfo.productid)) {
                    JSONArray products = new JSONArray();
                    for (String id : request.mpInfo.productid.split(",")) {
                        products.put(new JSONObject().put("productid", id.trim()));
                    }
                    result.put("product_list", products);
                }
                callBack.MidasNetFinish(script, result.toString());
            } catch (JSONException e) {
                callBack.MidasNetError(script, -3, e.getMessage());
            }
        }
    }

    /** A request without an openKey needs a login; any other ends with the next set outcome, else cancelled. */
    public void pay(Activity activity, APMidasBaseRequest request, IAPMidasPayCallBack callBack) {
        lastRequest = request;
        if (TextUtils.isEmpty(request.openKey)) {
            callBack.MidasPayNeedLogin();
            return;
        }
        APMidasResponse response = nextPayResponse;
        nextPayResponse = null;
        if (response == null) {
            response = new APMidasResponse();
            response.resultCode = APMidasResponse.PAYRESULT_CANCEL;
            response.resultMsg = "pay cancelled";
        }
        callBack.MidasPayCallBack(response);
    }

    /** Test hook: the next pay ends with this response instead of the unpaid one. */
    public void setNextPayResponse(APMidasResponse response) {
        nextPayResponse = response;
    }
}
