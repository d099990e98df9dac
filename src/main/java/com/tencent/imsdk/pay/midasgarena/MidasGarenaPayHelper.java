/*
 * Adapts the SDK's generic payment interface to the Midas overseas payment API. Each incoming
 * request is copied field by field into an APMidasGameRequest or APMidasGoodsRequest and handed to
 * the APMidasPayAPI singleton, and its asynchronous callbacks are turned back into response
 * objects for whichever listeners are set. There are two parallel paths. The classic one takes
 * IMPayRequestInfo and reports to IMPayListener and IMPayListener2. The extend one takes
 * JsonSerializable objects or their JSON text, parses them into
 * GarenaPayInfo.IMMidasPayRequestInfo and reports mainly to IMPayExtendListener. The Activity
 * stored by init is shared by every call that reaches Midas, and getPF builds a dash-joined pf
 * string from channel values and the current login result.
 */
package com.tencent.imsdk.pay.midasgarena;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.api.IMSDKApi;
import com.tencent.imsdk.pay.api.IMPayExtendListener;
import com.tencent.imsdk.pay.api.IMPayListener;
import com.tencent.imsdk.pay.api.IMPayListener2;
import com.tencent.imsdk.pay.base.IMPayBase;
import com.tencent.imsdk.pay.entity.IMPayRequestInfo;
import com.tencent.imsdk.pay.entity.IMPayResponseInfo;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.tool.json.JsonSerializable;
import com.tencent.midas.oversea.api.APMidasPayAPI;
import com.tencent.midas.oversea.api.APMidasResponse;
import com.tencent.midas.oversea.api.IAPMidasNetCallBack;
import com.tencent.midas.oversea.api.IAPMidasPayCallBack;
import com.tencent.midas.oversea.api.request.APMidasGameRequest;
import com.tencent.midas.oversea.api.request.APMidasGoodsRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No locking is used. The Activity and the three listeners are plain fields that the anonymous
 * Midas callbacks read when they fire, not when the request is sent. So a listener replaced while
 * a request is in flight is the one that gets its result.
 */
public class MidasGarenaPayHelper extends IMPayBase {
    private String mPayChannel = "os_garena";
    /**
     * Set only by init. It is the context for every Midas init, net and pay call, and the source
     * of Resources used to resolve drawable IDs in the request converters.
     */
    private Activity mActivity = null;
    /**
     * Gets classic mp, SKU and pay results. realGetProduct also reports here, so extend product
     * queries reach this listener as well.
     */
    private IMPayListener listener;
    /**
     * Used only by pay, where it gets the same response instance and login-expiry signal as
     * listener.
     */
    private IMPayListener2 listener2;
    /**
     * Target of every extend-path result. getSkuDetails and realGetProduct also report products
     * here alongside listener.
     */
    private IMPayExtendListener extendListener;

    // 1. common api
    @Override
    public void init(Activity activity, String payType) {
        // Only the Activity is kept. The Midas singleton itself is initialised later, by prepare
        // or realPrepareExtend, and payType plays no part here.
        IMLogger.d("MidasGarenaPayHelper init begin");

        this.mActivity = activity;

        IMLogger.d("MidasGarenaPayHelper init end");
    }

    /**
     * Replaces any earlier listener. Callbacks of requests already in flight will deliver to this
     * new value.
     */
    @Override
    public void setPayListener(IMPayListener payListener) {
        IMLogger.d("MidasGarenaPayHelper setPayListener begin");

        this.listener = payListener;

        IMLogger.d("MidasGarenaPayHelper setPayListener end");
    }

    /**
     * Replaces any earlier extend listener. A null value makes the callbacks that check it skip
     * delivery.
     */
    @Override
    public void setPayExtendListener(IMPayExtendListener payExtendListener) {
        IMLogger.d("MidasGarenaPayHelper setPayExtendListener begin");

        this.extendListener = payExtendListener;

        IMLogger.d("MidasGarenaPayHelper setPayExtendListener end");
    }

    /**
     * Stored for pay only. No other path here reads listener2.
     */
    @Override
    public void setPayListener2(IMPayListener2 payListener2) {
        IMLogger.d("MidasGarenaPayHelper setPayListener2 begin");

        listener2 = payListener2;

        IMLogger.d("MidasGarenaPayHelper setPayListener2 end");
    }

    /**
     * Only logs. The Activity and all listeners stay referenced after this call.
     */
    @Override
    public void dispose() {
        //do nothing

        IMLogger.d("MidasGarenaPayHelper not support dispose");
    }

    /**
     * Returns false for every request and result code, telling the caller the result was not
     * consumed here.
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        //don't need

        return false;
    }

    /**
     * Has no effect beyond the log line; no purchase restore reaches Midas.
     */
    @Override
    public void restorePay(String payType) {
        //do nothing

        IMLogger.d("MidasGarenaPayHelper not support restorePay");
    }

    /**
     * Toggles logging inside the Midas library only. The IMLogger calls in this class run
     * regardless of the flag.
     */
    @Override
    public void setDebugLog(boolean isDebug) {
        IMLogger.d("MidasGarenaPayHelper setDebugLog begin : " + isDebug);
        APMidasPayAPI.singleton().setLogEnable(isDebug);
        IMLogger.d("MidasGarenaPayHelper setDebugLog end");
    }

    /**
     * The env string is passed through without checking. Its accepted values are whatever the
     * Midas singleton accepts.
     */
    @Override
    public void setEnv(String env) {
        IMLogger.d("MidasGarenaPayHelper setEnv begin : " + env);
        APMidasPayAPI.singleton().setEnv(env);
        IMLogger.d("MidasGarenaPayhelper setEnv end");
    }

    /**
     * Passed straight through to the Midas singleton with no validation or mapping.
     */
    @Override
    public void setReleaseIDC(String releaseIDC) {
        IMLogger.d("MidasGarenaPayHelper setReleasseIDC begin : " + releaseIDC);
        APMidasPayAPI.singleton().setReleaseIDC(releaseIDC);
        IMLogger.d("MidasGarenaPayHelper setReleaseIDC end");
    }

    /**
     * Maps the boolean onto Midas screen types: landscape passes 0 and portrait passes 1.
     */
    @Override
    public void setScreenType(boolean isLandscape) {
        IMLogger.d("MidasGarenaPayHelper setScreenType begin : " + isLandscape);
        if (isLandscape){
            APMidasPayAPI.singleton().setScreenType(0);
        }else {
            APMidasPayAPI.singleton().setScreenType(1);
        }
        IMLogger.d("MidasGarenaPayHelper setScreenType end");
    }

    // 2. IMPayBase
    @Override
    public void getMp(IMPayRequestInfo info) {
        // Both guards return with only a log line, so no listener is called when init was skipped
        // or info is null. Otherwise the request goes out under the "mp" script name, and each of
        // the three callbacks answers through listener.onGetMpCallBack.
        if (mActivity == null) {
            IMLogger.e("activity is null, please check init");

            return;
        }

        if (info == null) {
            IMLogger.e("MidasGarenaPayHelper getMp info is null");

            return;
        }

        // Copies identity, channel and product fields. Any failure inside the converter is logged
        // there, and a partly filled request is still sent.
        APMidasGameRequest request = changeIMPayRequestInfoToAPMidasGameRequest(info);

        // The call returns at once. The outcome arrives later through exactly one of the stop,
        // finish or error callbacks below.
        APMidasPayAPI.singleton().net("mp", mActivity, request,
                new IAPMidasNetCallBack() {

                    // A stopped request is reported as IMErrorDef.SYSTEM with a fixed message.
                    @Override
                    public void MidasNetStop(String script) {
                        IMPayResponseInfo response = new IMPayResponseInfo();
                        response.resultCode = IMErrorDef.SYSTEM;
                        response.resultMsg = "Stop null to get mp data";

                        listener.onGetMpCallBack(response);
                    }

                    // Success passes the raw Midas result text through as resultMsg, unparsed.
                    // Callers parse it themselves.
                    @Override
                    public void MidasNetFinish(String script, String result) {
                        IMPayResponseInfo response = new IMPayResponseInfo();
                        response.resultCode = IMErrorDef.SUCCESS;
                        response.resultMsg = result;

                        listener.onGetMpCallBack(response);
                    }

                    // Only the reason text is kept. The Midas errorCode is not copied into the
                    // response.
                    @Override
                    public void MidasNetError(String script, int errorCode, String reason) {
                        IMPayResponseInfo response = new IMPayResponseInfo();
                        response.resultCode = IMErrorDef.SYSTEM;
                        response.resultMsg = reason;

                        listener.onGetMpCallBack(response);
                    }
                });
    }

    /**
     * Sends the same "mp" request as getMp, but extracts the product_list entry from the answer
     * and reports it to both listener and extendListener. The same two guards return early with
     * only a log line.
     */
    @Override
    public void getSkuDetails(IMPayRequestInfo info) {
        IMLogger.d("MidasGarenaPayHelper getSkuDetails begin");

        if (mActivity == null) {
            IMLogger.e("activity is null, please check init");

            return;
        }

        if (info == null) {
            IMLogger.d("MidasGarenaPayHelper getSkuDetails info is null");

            return;
        }

        // Same converter as getMp and pay, so the request carries identical fields for all three.
        APMidasGameRequest request = changeIMPayRequestInfoToAPMidasGameRequest(info);
        // The script name matches getMp. The difference lies only in how MidasNetFinish treats the
        // result.
        APMidasPayAPI.singleton().net("mp", mActivity, request,
                new IAPMidasNetCallBack() {

                    // Each listener that is set gets its own response object with the same SYSTEM
                    // code and message.
                    @Override
                    public void MidasNetStop(String script) {
                        if (listener != null) {
                            IMPayResponseInfo response = new IMPayResponseInfo();
                            response.resultCode = IMErrorDef.SYSTEM;
                            response.resultMsg = "Stop pull to get sku data";

                            listener.onGetSkuCallBack(response);
                        }

                        if (extendListener != null) {
                            // The extend listener takes the code and message as arguments and also
                            // a one-element list holding the response object itself.
                            List<Object> objectList = new ArrayList<Object>();

                            GarenaPayInfo.IMMidasPayResponseInfo response = new GarenaPayInfo.IMMidasPayResponseInfo();
                            response.resultCode = IMErrorDef.SYSTEM;
                            response.resultMsg = "Stop pull to get sku data";

                            objectList.add(response);
                            extendListener.onGetProductCallBack(
                                    response.resultCode,
                                    response.resultMsg,
                                    objectList);
                        }
                    }

                    // Parses the result as JSON. A missing or JSON-null product_list gives SYSTEM
                    // with "sku result is null". Otherwise the array is written back to text as
                    // resultMsg. Example: a result of {"product_list":[{"id":"a"}]} gives SUCCESS
                    // with resultMsg [{"id":"a"}].
                    @Override
                    public void MidasNetFinish(String script, String result) {
                        try {
                            IMPayResponseInfo response = new IMPayResponseInfo();
                            GarenaPayInfo.IMMidasPayResponseInfo responseInfo = new GarenaPayInfo.IMMidasPayResponseInfo();

                            // A result that is not a JSON object throws here. The catch below only
                            // logs it, and no listener is told.
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.isNull("product_list")) {
                                response.resultCode = IMErrorDef.SYSTEM;
                                response.resultMsg = "sku result is null";

                                responseInfo.resultCode = IMErrorDef.SYSTEM;
                                responseInfo.resultMsg = "sku result is null";
                            } else {
                                response.resultCode = IMErrorDef.SUCCESS;
                                // product_list is read twice, once per response object, so both
                                // listeners receive the same text.
                                response.resultMsg = jsonObject.get("product_list").toString();

                                responseInfo.resultCode = IMErrorDef.SUCCESS;
                                responseInfo.resultMsg = jsonObject.get("product_list").toString();
                            }

                            if (listener != null) {
                                listener.onGetSkuCallBack(response);
                            }

                            if (extendListener != null) {
                                List<Object> objectList = new ArrayList<Object>();
                                objectList.add(responseInfo);
                                extendListener.onGetProductCallBack(
                                        responseInfo.resultCode,
                                        responseInfo.resultMsg,
                                        objectList);
                            }
                        } catch (JSONException e) {
                            IMLogger.d(e.getMessage());
                        }
                    }

                    // A Midas error becomes SYSTEM with the reason text for both listeners.
                    // errorCode is not forwarded.
                    @Override
                    public void MidasNetError(String script, int errorCode, String reason) {
                        IMPayResponseInfo response = new IMPayResponseInfo();
                        GarenaPayInfo.IMMidasPayResponseInfo responseInfo = new GarenaPayInfo.IMMidasPayResponseInfo();
                        response.resultCode = IMErrorDef.SYSTEM;
                        response.resultMsg = reason;

                        responseInfo.resultCode = IMErrorDef.SYSTEM;
                        responseInfo.resultMsg = reason;

                        if (listener != null) {
                            listener.onGetSkuCallBack(response);
                        }
                        if (extendListener != null) {
                            List<Object> objectList = new ArrayList<Object>();
                            objectList.add(responseInfo);

                            extendListener.onGetProductCallBack(
                                    responseInfo.resultCode,
                                    responseInfo.resultMsg,
                                    objectList);
                        }
                    }
                });

        // Logged right after the request is queued. Callbacks may arrive long after this line.
        IMLogger.d("MidasGarenaPayHelper getSkuDetails end");
    }

    /**
     * Starts a purchase through Midas using the classic request. Login-expiry and result callbacks
     * go to listener and listener2, never to extendListener. Returns early with a log line if init
     * was not called or info is null.
     */
    @Override
    public void pay(IMPayRequestInfo info) {
        IMLogger.d("MidasGarenaPayHelper pay begin");

        if (mActivity == null) {
            IMLogger.e("activity is null, please check init");

            return;
        }

        if (info == null) {
            IMLogger.e("MidasFeiliuPayHelper pay info is null");

            return;
        }

        // Same field mapping as getMp, including the showChannel handling of info.extend.
        APMidasGameRequest request = changeIMPayRequestInfoToAPMidasGameRequest(info);

        APMidasPayAPI.singleton().pay(mActivity, request,
                new IAPMidasPayCallBack() {

                    // Midas asks for a fresh login. Both classic listeners are told, and each is
                    // skipped if null.
                    @Override
                    public void MidasPayNeedLogin() {
                        if (listener != null) {
                            listener.onLoginExpiry();
                        }

                        if (listener2 != null) {
                            listener2.onLoginExpiry();
                        }
                    }

                    // Converted once, so listener and listener2 receive the same IMPayResponseInfo
                    // instance. A change made by one is seen by the other.
                    @Override
                    public void MidasPayCallBack(APMidasResponse response) {
                        IMPayResponseInfo responseInfo = changeAPMidasResponseToIMPayResponseInfo(response);
                        if (listener != null) {
                            listener.onPayCallBack(responseInfo);
                        }

                        if (listener2 != null) {
                            listener2.onPayCallBack(responseInfo);
                        }
                    }
                });

        IMLogger.d("MidasGarenaPayHelper pay end");
    }

    // 3. IMPayExtendBase new interface
    /**
     * 支付，将参数转为json字符串后调用realPayExtend
     *
     * @param extend 单个支付请求，extend是IMMidasPayRequestInfo
     */
    @Override
    public void payExtend(Object extend) {
        // Serialises the request object to JSON and routes it through realPayExtend, so object and
        // string callers share one parsing path. Only JSONException from toJSONString is caught
        // here.
        IMLogger.d("MidasGarenaPayHelper payExtend begin");

        try {
            // Casting null succeeds and yields null, so a null argument ends in the jsonObj-null
            // log branch rather than throwing.
            JsonSerializable jsonObject = (JsonSerializable) extend;

            if (jsonObject != null) {
                String jsonStr = jsonObject.toJSONString();

                if (jsonStr != null) {
                    // The object is rebuilt from this text inside realPayExtend, so only fields
                    // that toJSONString writes survive.
                    realPayExtend(jsonStr);
                } else {
                    IMLogger.d("MidasGarenaPayHelper payExtend jsonStr is null");
                }
            } else {
                IMLogger.d("MidasGarenaPayHelper payExtend jsonObj is null");
            }
        } catch (JSONException e) {
            IMLogger.e(e.getMessage());
        }

        IMLogger.d("MidasGarenaPayHelper payExtend end");
    }

    /**
     * @param isParams 传递单个支付请求当个String，举例：IMMidasPayRequestInfo的toString描述
     */
    @Override
    public void realPayExtend(String params) {
        // Parses the JSON into a request and picks goods or game payment from
        // buyGameOrGoodsOrMonth. Both branches report only to extendListener.
        IMLogger.d("MidasGarenaPayHelper realPayExtend begin");

        // A null argument logs and returns without the closing "end" log, since that log sits in
        // the else branch.
        if (params == null) {
            IMLogger.d("MidasGarenaPayHelper realPayExtend content is null");
        } else {
            IMLogger.d("MidasGarenaPayHelper realPayExtend content is : " + params);

            try {
                // Malformed JSON throws JSONException, which is caught below and only logged. No
                // listener is told.
                GarenaPayInfo.IMMidasPayRequestInfo requestInfo = new GarenaPayInfo.IMMidasPayRequestInfo(params);

                // The match ignores case. Example: "goods" or "GOODS" takes the goods branch,
                // while "Game", "Month", an empty string or null all fall to the game request.
                if (requestInfo.buyGameOrGoodsOrMonth != null &&
                        requestInfo.buyGameOrGoodsOrMonth.length() > 0 &&
                        requestInfo.buyGameOrGoodsOrMonth.equalsIgnoreCase("Goods")) {
                    // The goods converter sets the same fields as the game converter, so both
                    // branches send the same data in different request types.
                    APMidasGoodsRequest goodsRequest = changeIMMidasPayRequestInfoToAPMidasGoodsRequest(requestInfo);
                    // Uses mActivity without a null check of its own. A missing init surfaces
                    // inside the Midas call.
                    APMidasPayAPI.singleton().pay(
                            mActivity,
                            goodsRequest,
                            new IAPMidasPayCallBack() {
                                // When extendListener is null, this branch drops the event
                                // silently. The game branch below logs it instead.
                                @Override
                                public void MidasPayNeedLogin() {
                                    if (extendListener != null) {
                                        extendListener.onLoginExpiry();
                                    }
                                }

                                // Converted only when someone will receive it, so nothing is
                                // logged from the response if no extend listener is set.
                                @Override
                                public void MidasPayCallBack(APMidasResponse response) {
                                    if (extendListener != null) {
                                        GarenaPayInfo.IMMidasPayResponseInfo responseInfo = changeAPMidasResponseToIMMidasPayResponseInfo(response);
                                        extendListener.onPayCallBack(responseInfo);
                                    }
                                }
                            });
                } else {
                    // Everything that is not "Goods" is paid as a game request, including unknown
                    // values.
                    APMidasGameRequest request = changeIMMidasPayRequestInfoToAPMidasGameRequest(requestInfo);
                    APMidasPayAPI.singleton().pay(
                            mActivity,
                            request,
                            new IAPMidasPayCallBack() {
                                // Same delivery rules as the goods branch, plus a log line when no
                                // extend listener is set.
                                @Override
                                public void MidasPayNeedLogin() {
                                    if (extendListener != null) {
                                        extendListener.onLoginExpiry();
                                    } else {
                                        IMLogger.d("MidasGarenaPayHelper realPayExtend extendListener is null");
                                    }
                                }

                                @Override
                                public void MidasPayCallBack(APMidasResponse response) {
                                    if (extendListener != null) {
                                        GarenaPayInfo.IMMidasPayResponseInfo payResponseInfo = changeAPMidasResponseToIMMidasPayResponseInfo(response);
                                        extendListener.onPayCallBack(payResponseInfo);
                                    } else {
                                        IMLogger.d("MidasGarenaPayHelper realPayExtend extendListener is null");
                                    }
                                }
                            });
                }
            } catch (JSONException e) {
                IMLogger.e(e.getMessage());
            }
            IMLogger.d("MidasGarenaPayHelper realPayExtend end");
        }
    }

    /**
     * 准备支付，举例：midas初始化
     *
     * @param info IMPayRequestInfo
     */
    @Override
    public void prepare(IMPayRequestInfo info) {
        // Initialises the Midas singleton with only the eight identity fields copied below.
        // Product, channel and resource fields are not set at this stage. A null info throws
        // inside the try and is logged by the catch-all, so the method never throws to its caller.
        IMLogger.d("MidasGarenaPayHelper prepare begin");

        APMidasGameRequest game = new APMidasGameRequest();

        try {
            // The SDK calls this value appId, and Midas names the same field offerId.
            game.offerId = info.appId;
            game.openId = info.openId;
            game.openKey = info.openKey;
            game.sessionId = info.sessionId;
            game.sessionType = info.sessionType;
            game.pf = info.pf;
            game.pfKey = info.pfKey;
            game.zoneId = info.zoneId;

            // Both keys go through maskSecret, so only the presence of openKey and pfKey shows in
            // the log, never their values.
            IMLogger.d("offerId : " + game.offerId + " openId : " + game.openId + " openKey : " + maskSecret(game.openKey) +
                    " sessionId : " + game.sessionId + " sessionType : " + game.sessionType + " pf : " + game.pf +
                    " pfKey : " + maskSecret(game.pfKey) + " zoneId : " + game.zoneId);

            // Without an Activity, Midas init is skipped and only an error line is logged. The
            // caller gets no return value or callback either way.
            if (mActivity != null) {
                IMLogger.d("APMidasPayAPI.singleton().init(activity, game)  start");

                // The Activity is the one stored by init, so prepare must run after init for Midas
                // to be initialised.
                APMidasPayAPI.singleton().init(mActivity, game);

                IMLogger.d("APMidasPayAPI.singleton().init(activity, game)  end");

            } else {
                IMLogger.e("activity is null, please check init");
            }
        } catch (Exception e) {
            e.printStackTrace();
            IMLogger.e(e.getMessage());
        }

        IMLogger.d("MidasGarenaPayHelper prepare end");
    }

    @Override
    public void prepareExtend(Object info) {
        // Same serialise-then-delegate pattern as payExtend. The text is reparsed in
        // realPrepareExtend.
        IMLogger.d("MidasGarenaPayHelper prepareExtend begin");

        try {
            // A null argument casts to null and reaches the log branch below instead of throwing.
            JsonSerializable jsonObject = (JsonSerializable) info;

            if (jsonObject != null) {
                String jsonStr = jsonObject.toJSONString();

                if (jsonStr != null) {
                    realPrepareExtend(jsonStr);
                } else {
                    IMLogger.d("MidasGarenaPayHelper prepareExtend jsonStr is null");
                }
            } else {
                IMLogger.d("MidasGarenaPayHelper prepareExtend jsonObj is null");
            }
        } catch (JSONException e) {
            IMLogger.e(e.getMessage());
        }

        IMLogger.d("MidasGarenaPayHelper prepareExtend end");
    }

    /**
     * 根据json字符串中的请求信息初始化midas
     */
    @Override
    public void realPrepareExtend(String info) {
        // Initialises the Midas singleton from JSON text, using the same eight identity fields as
        // prepare. A null string skips everything but the begin and end logs.
        IMLogger.d("MidasGarenaPayHelper realPrepareExtend begin");

        try {
            APMidasGameRequest request = new APMidasGameRequest();
            if (info != null) {
                // Malformed JSON throws JSONException here. It is caught below, so Midas init is
                // not attempted.
                GarenaPayInfo.IMMidasPayRequestInfo requestInfo = new GarenaPayInfo.IMMidasPayRequestInfo(info);

                request.offerId = requestInfo.offerId;
                request.openId = requestInfo.openId;
                request.openKey = requestInfo.openKey;
                request.sessionId = requestInfo.sessionId;
                request.sessionType = requestInfo.sessionType;
                request.pf = requestInfo.pf;
                request.pfKey = requestInfo.pfKey;
                request.zoneId = requestInfo.zoneId;

                IMLogger.d("offerId:" + request.offerId);
                IMLogger.d("openId:" + request.openId);
                // Keys are masked in the log exactly as in prepare.
                IMLogger.d("openKey:" + maskSecret(request.openKey));
                IMLogger.d("sessionId:" + request.sessionId);
                IMLogger.d("sessionType:" + request.sessionType);
                IMLogger.d("pf:" + request.pf);
                IMLogger.d("pfKey:" + maskSecret(request.pfKey));
                IMLogger.d("zoneId:" + request.zoneId);

                // Without an Activity only a debug line is logged, while prepare logs an error in
                // the same case.
                if (mActivity != null) {
                    APMidasPayAPI.singleton().init(mActivity, request);
                } else {
                    IMLogger.d("activity is null, please check init");
                }
            }
        } catch (JSONException e) {
            IMLogger.e(e.getMessage());
        }
        IMLogger.d("MidasGarenaPayHelper realPrepareExtend end");
    }

    /**
     * 获取mp数据
     */
    @Override
    public void getMpExtend(Object info) {
        // Serialises the request and delegates to realGetMpExtend. Results from there go to
        // extendListener only.
        IMLogger.d("MidasGarenaPayHelper getMpExtend begin");

        try {
            JsonSerializable jsonObject = (JsonSerializable) info;

            if (jsonObject != null) {
                String jsonStr = jsonObject.toJSONString();

                if (jsonStr != null) {
                    // The object is reparsed from this text, so its toJSONString output must hold
                    // every field the converter reads.
                    realGetMpExtend(jsonStr);
                } else {
                    IMLogger.d("MidasGarenaPayHelper getMpExtend jsonStr is null");
                }
            } else {
                IMLogger.d("MidasGarenaPayHelper getMpExtend jsonObj is null");
            }
        } catch (JSONException e) {
            IMLogger.e(e.getMessage());
        }

        IMLogger.d("MidasGarenaPayHelper getMpExtend end");
    }

    @Override
    public void realGetMpExtend(String info) {
        // Sends the "mp" request built from JSON text. Each callback answers
        // extendListener.onGetMpCallBack with an IMMidasPayResponseInfo whose code and message
        // mirror getMp.
        IMLogger.d("MidasGarenaPayHelper realGetMpExtend begin");

        try {
            // A JSON parse failure is caught below and logged. No mp callback fires in that case.
            GarenaPayInfo.IMMidasPayRequestInfo requestInfo = new GarenaPayInfo.IMMidasPayRequestInfo(info);
            // This converter takes payChannel from the JSON, with "all" cleared to an empty
            // string, rather than applying the fixed classic default.
            APMidasGameRequest request = changeIMMidasPayRequestInfoToAPMidasGameRequest(requestInfo);
            APMidasPayAPI.singleton().net("mp", mActivity, request,
                    new IAPMidasNetCallBack() {
                        // Stop is reported as SYSTEM with a fixed message.
                        @Override
                        public void MidasNetStop(String script) {
                            GarenaPayInfo.IMMidasPayResponseInfo response = new GarenaPayInfo.IMMidasPayResponseInfo();
                            response.resultCode = IMErrorDef.SYSTEM;
                            response.resultMsg = "stop pull to get mp data";

                            extendListener.onGetMpCallBack(response);
                        }

                        // The raw result text is passed as resultMsg, the same as getMp.
                        @Override
                        public void MidasNetFinish(String script, String result) {
                            GarenaPayInfo.IMMidasPayResponseInfo response = new GarenaPayInfo.IMMidasPayResponseInfo();
                            response.resultCode = IMErrorDef.SUCCESS;
                            response.resultMsg = result;

                            extendListener.onGetMpCallBack(response);
                        }

                        // Only the reason is forwarded. errorCode is dropped.
                        @Override
                        public void MidasNetError(String script, int errorCode, String reason) {
                            GarenaPayInfo.IMMidasPayResponseInfo response = new GarenaPayInfo.IMMidasPayResponseInfo();
                            response.resultCode = IMErrorDef.SYSTEM;
                            response.resultMsg = reason;

                            extendListener.onGetMpCallBack(response);
                        }
                    });
        } catch (JSONException e) {
            IMLogger.e(e.getMessage());
        }

        IMLogger.d("MidasGarenaPayHelper realGetMpExtend end");
    }

    /**
     * 获取商品信息
     */
    @Override
    public void getProductExtend(List<Object> info) {
        // Takes a list that must hold exactly one request object, serialises it and queries
        // products through realGetProduct. Every failure is reported to
        // extendListener.onGetProductCallBack as SYSTEM with a one-element list holding the error
        // response.
        IMLogger.d("MidasGarenaPayHelper getProductExtend begin");

        List<Object> productResponseList = new ArrayList<Object>();
        GarenaPayInfo.IMMidasPayResponseInfo responseInfo = new GarenaPayInfo.IMMidasPayResponseInfo();

        // Example: an empty list (size 0) or a list of two requests both take this error branch.
        // Only size 1 proceeds.
        if (info.size() != 1) {
            IMLogger.e("MidasFeiliu getProductExtend need one IMMidasPayRequestInfo");
            responseInfo.resultCode = IMErrorDef.SYSTEM;
            responseInfo.resultMsg = "MidasFeiliu getProductExtend need one IMMidasPayRequestInfo";

            productResponseList.add(responseInfo);
            if (extendListener != null) {
                extendListener.onGetProductCallBack(
                        responseInfo.resultCode,
                        responseInfo.resultMsg,
                        productResponseList);
            }
        } else {
            try {
                Object objectInfo = info.get(0);

                // Casting happens before the null check, and a null element casts to null, so the
                // null case still reaches the else branch.
                JsonSerializable jsonSerializable = (JsonSerializable) objectInfo;
                if (objectInfo != null) {
                    // toJSONString may throw JSONException. It is caught below and logged, without
                    // a product callback.
                    realGetProduct(jsonSerializable.toJSONString());
                } else {
                    responseInfo.resultCode = IMErrorDef.SYSTEM;
                    responseInfo.resultMsg = "MidasFeiliu getProductExtend fail,IMMidasPayRequestInfo is null";

                    productResponseList.add(responseInfo);
                    if (extendListener != null) {
                        extendListener.onGetProductCallBack(
                                responseInfo.resultCode,
                                responseInfo.resultMsg,
                                productResponseList);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                IMLogger.e(e.getMessage());
            }
        }

        IMLogger.d("MidasGarenaPayHelper getProductExtend end");
    }

    @Override
    public void realGetProductExtend(List<String> list) {
        // String-list variant of getProductExtend. It needs exactly one non-empty JSON string,
        // reports failures the same way, and catches any Exception, not just JSONException.
        IMLogger.d("java realGetProductExtend start");
        try {
            List<Object> productResponseList = new ArrayList<Object>();
            GarenaPayInfo.IMMidasPayResponseInfo responseInfo = new GarenaPayInfo.IMMidasPayResponseInfo();

            // Size 0 or more than 1 reports an error. Only a single entry is passed on.
            if (list.size() != 1) {
                IMLogger.e("getProductExtend need one IMMidasPayRequestInfo");
                responseInfo.resultCode = IMErrorDef.SYSTEM;
                responseInfo.resultMsg = "getProductExtend need one IMMidasPayRequestInfo";

                productResponseList.add(responseInfo);
                if (extendListener != null) {
                    // Passes IMErrorDef.SYSTEM directly, which equals responseInfo.resultCode set
                    // just above.
                    extendListener.onGetProductCallBack(
                            IMErrorDef.SYSTEM,
                            responseInfo.resultMsg,
                            productResponseList);
                    IMLogger.d("getProductExtend");
                }
            } else {
                String content = list.get(0);

                // TextUtils.isEmpty treats both null and "" as missing, so either gives the error
                // callback below.
                if (!TextUtils.isEmpty(content)) {
                    realGetProduct(content);
                } else {
                    responseInfo.resultCode = IMErrorDef.SYSTEM;
                    responseInfo.resultMsg = "getProductExtend fail,IMMidasPayRequestInfo is null";

                    productResponseList.add(responseInfo);
                    if (extendListener != null) {
                        extendListener.onGetProductCallBack(
                                IMErrorDef.SYSTEM,
                                responseInfo.resultMsg,
                                productResponseList);
                        IMLogger.d("getProductExtend");
                    }
                }
                // On the one-entry path this and the log after the try both print, so "end"
                // appears twice.
                IMLogger.d("java getProductExtend end");
            }
        } catch (Exception e) {
            e.printStackTrace();
            IMLogger.e(e.getMessage());
        }

        IMLogger.d("java getProductExtend end");
    }

    /**
     * Shared product query for both extend entry points. It parses the JSON, logs every request
     * field with keys masked, sends the "mp" request and reports through the same two-listener
     * scheme as getSkuDetails. Any exception in parsing or conversion is caught at the bottom and
     * only logged.
     */
    private void realGetProduct(String content) {
        try {
            GarenaPayInfo.IMMidasPayRequestInfo requestInfo = new GarenaPayInfo.IMMidasPayRequestInfo(content);

            IMLogger.d("offerId:" + requestInfo.offerId);
            IMLogger.d("openId:" + requestInfo.openId);
            IMLogger.d("openKey:" + maskSecret(requestInfo.openKey));
            IMLogger.d("sessionId:" + requestInfo.sessionId);
            IMLogger.d("sessionType:" + requestInfo.sessionType);
            IMLogger.d("zoneId:" + requestInfo.zoneId);
            IMLogger.d("resId:" + requestInfo.resId);
            IMLogger.d("pf:" + requestInfo.pf);
            IMLogger.d("pfKey:" + maskSecret(requestInfo.pfKey));
            IMLogger.d("country:" + requestInfo.country);
            IMLogger.d("currency_type:" + requestInfo.currency_type);
            IMLogger.d("productid:" + requestInfo.productid);
            IMLogger.d("payChannel:" + requestInfo.payChannel);
            IMLogger.d("userExtend:" + requestInfo.userExtend);
            IMLogger.d("iChannel:" + requestInfo.iChannel);
            IMLogger.d("buyGameOrGoodsOrMonth:" + requestInfo.buyGameOrGoodsOrMonth);

            // Uses the JSON-sourced converter, so payChannel, productid and extras come from the
            // request text.
            APMidasGameRequest request = changeIMMidasPayRequestInfoToAPMidasGameRequest(requestInfo);

            // The call is asynchronous. realGetProduct returns before any of the callbacks below
            // run.
            APMidasPayAPI.singleton().net("mp", mActivity, request,
                    new IAPMidasNetCallBack() {
                        // As in getSkuDetails, each listener that is set gets its own SYSTEM
                        // response with the fixed stop message.
                        @Override
                        public void MidasNetStop(String script) {
                            if (listener != null) {
                                IMPayResponseInfo response = new IMPayResponseInfo();
                                response.resultCode = IMErrorDef.SYSTEM;
                                response.resultMsg = "Stop pull to get sku data";

                                listener.onGetSkuCallBack(response);
                            }

                            if (extendListener != null) {
                                List<Object> objectList = new ArrayList<Object>();

                                GarenaPayInfo.IMMidasPayResponseInfo response = new GarenaPayInfo.IMMidasPayResponseInfo();
                                response.resultCode = IMErrorDef.SYSTEM;
                                response.resultMsg = "Stop pull to get sku data";

                                objectList.add(response);
                                extendListener.onGetProductCallBack(
                                        response.resultCode,
                                        response.resultMsg,
                                        objectList);
                            }
                        }

                        // Same product_list rule as getSkuDetails: a missing or null entry gives
                        // SYSTEM and "sku result is null", while a present one gives SUCCESS with
                        // the array text. Any exception, including one thrown by listener, is
                        // caught, and in that case extendListener is not reached.
                        @Override
                        public void MidasNetFinish(String script, String result) {
                            try {
                                IMPayResponseInfo response = new IMPayResponseInfo();
                                GarenaPayInfo.IMMidasPayResponseInfo responseInfo = new GarenaPayInfo.IMMidasPayResponseInfo();

                                // A result that is not a JSON object throws here, and the catch
                                // below logs it without any callback.
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.isNull("product_list")) {
                                    response.resultCode = IMErrorDef.SYSTEM;
                                    response.resultMsg = "sku result is null";

                                    responseInfo.resultCode = IMErrorDef.SYSTEM;
                                    responseInfo.resultMsg = "sku result is null";
                                } else {
                                    response.resultCode = IMErrorDef.SUCCESS;
                                    response.resultMsg = jsonObject.get("product_list").toString();

                                    responseInfo.resultCode = IMErrorDef.SUCCESS;
                                    responseInfo.resultMsg = jsonObject.get("product_list").toString();
                                }

                                if (listener != null) {
                                    listener.onGetSkuCallBack(response);
                                    IMLogger.d("listener MidasNetFinish");
                                }

                                if (extendListener != null) {
                                    List<Object> objectList = new ArrayList<Object>();
                                    objectList.add(responseInfo);
                                    extendListener.onGetProductCallBack(
                                            responseInfo.resultCode,
                                            responseInfo.resultMsg,
                                            objectList);
                                    IMLogger.d("extendListener MidasNetFinish");
                                }
                            } catch (Exception e) {
                                IMLogger.e(e.getMessage());
                                e.printStackTrace();
                            }
                        }

                        // The Midas errorCode appears only in the log lines. Both listeners
                        // receive SYSTEM with the reason text.
                        @Override
                        public void MidasNetError(String script, int errorCode, String reason) {
                            if (listener != null) {
                                IMPayResponseInfo response = new IMPayResponseInfo();
                                response.resultCode = IMErrorDef.SYSTEM;
                                response.resultMsg = reason;

                                listener.onGetSkuCallBack(response);
                                IMLogger.d("listener " + "MidasNetError" + " resultCode:" + errorCode + " resultMsg:" + reason);
                            }

                            if (extendListener != null) {
                                GarenaPayInfo.IMMidasPayResponseInfo responseInfo = new GarenaPayInfo.IMMidasPayResponseInfo();
                                responseInfo.resultCode = IMErrorDef.SYSTEM;
                                responseInfo.resultMsg = reason;

                                List<Object> objectList = new ArrayList<Object>();
                                objectList.add(responseInfo);

                                extendListener.onGetProductCallBack(
                                        responseInfo.resultCode,
                                        responseInfo.resultMsg,
                                        objectList);
                                IMLogger.d("extendListener " + "MidasNetError" + " resultCode:" + errorCode + " resultMsg:" + reason);
                            }
                        }
                    });
        } catch (Exception e) {
            IMLogger.e(e.getMessage());
        }
    }

    /**
     * Builds the pf string "IEG_iTOP-register-android-setup-loginType-gameId-openId-appCode", with
     * fixed defaults for empty inputs. Example: register "", setup "9", appCode "X", openId "abc",
     * a failed login and a game id of 5 give "IEG_iTOP-2001-android-9-GU-5-abc-X".
     */
    @Override
    public String getPF(String registerChannel, String setupChannel, String appCode, String openId) {
        String registerChannelVal;
        String setupChannelVal;
        String appCodeVal;
        String appGameIdVal;
        String openIdVal;
        String loginTypeVal;

        //注册渠道
        if (TextUtils.isEmpty(registerChannel)) {
            // Default used when the register channel is null or empty.
            registerChannelVal = "2001";
        } else {
            registerChannelVal = registerChannel;
        }

        //起量渠道
        if (TextUtils.isEmpty(setupChannel)) {
            // Default used when the setup channel is null or empty.
            setupChannelVal = "2011";
        } else {
            setupChannelVal = setupChannel;
        }

        //AppCode
        if (TextUtils.isEmpty(appCode)) {
            // An empty appCode becomes the literal text AppCode in the last segment.
            appCodeVal = "AppCode";
        } else {
            appCodeVal = appCode;
        }

        //iAppId
        appGameIdVal = String.valueOf(IMConfig.getGameId());

        // After this branch openIdVal is never empty. The later empty checks only matter if this
        // default changes.
        if (TextUtils.isEmpty(openId)) {
            openIdVal = "1000000";
        } else {
            openIdVal = openId;
        }

        // The login result decides the login-type segment: any retCode other than SUCCESS counts
        // as a guest login.
        IMLoginResult loginResult = IMSDKApi.Login.getLoginResult();

        if (loginResult.retCode != IMErrorDef.SUCCESS) {
            if (TextUtils.isEmpty(openIdVal)) {
                openIdVal = "1000000";
            }

            // Mapped to "GU" by matchLoginType below.
            loginTypeVal = "guest";
        } else {
            // The login result is fetched again for each field, so each of these two values
            // reflects the state at its own call.
            String openIdTemp = IMSDKApi.Login.getLoginResult().openId;
            String loginType = IMSDKApi.Login.getLoginResult().channel;

            if (TextUtils.isEmpty(openIdVal)) {
                if (TextUtils.isEmpty(openIdTemp)) {
                    openIdVal = "1000000";
                } else {
                    openIdVal = openIdTemp;
                }
            }

            // An empty channel gives "UnknowChannel", which matches no entry in matchLoginType and
            // so passes through unchanged.
            if (TextUtils.isEmpty(loginType)) {
                loginTypeVal = "UnknowChannel";
            } else {
                loginTypeVal = loginType;
            }
        }

        // loginTypeVal is always non-null here, which matchLoginType needs because it calls
        // equalsIgnoreCase on its argument.
        loginTypeVal = matchLoginType(loginTypeVal);

        // Values are joined as they are, with no escaping. A '-' inside any value therefore adds
        // extra segments to the string.
        return "IEG_iTOP" + "-" + registerChannelVal + "-" + "android" + "-" + setupChannelVal + "-" + loginTypeVal
                + "-" + appGameIdVal + "-" + openIdVal + "-" + appCodeVal;
    }

    //登录方式映射表
    private String matchLoginType(String loginType) {
        // Maps login channel names to short codes, ignoring case. A name with no mapping is
        // returned unchanged and keeps its original case. Example: "Guest" gives "GU", "link"
        // gives "LK", "abc" stays "abc".
        String value = loginType;

        if (loginType.equalsIgnoreCase("facebook")) {
            value = "FB";
        }

        // Two different names map to the same code here, as do the pair on the "ZM" line below.
        if (loginType.equalsIgnoreCase("weixin") || loginType.equalsIgnoreCase("wechat")) {
            value = "WX";
        }

        if (loginType.equalsIgnoreCase("guest")) {
            value = "GU";
        }

        if (loginType.equalsIgnoreCase("google")) {
            value = "GG";
        }

        if (loginType.equalsIgnoreCase("zalo")) {
            value = "ZL";
        }

        if (loginType.equalsIgnoreCase("zing") || loginType.equalsIgnoreCase("zm")) {
            value = "ZM";
        }

        // The checks are separate ifs, not else-if, but every name tested is distinct, so at most
        // one assignment happens.
        if (loginType.equalsIgnoreCase("sqw")) {
            value = "SQW";
        }

        if (loginType.equalsIgnoreCase("link")) {
            value = "LK";
        }

        // Maps to itself, so the only effect is fixing the case. Example: "flkk" becomes "FLKK".
        if (loginType.equalsIgnoreCase("FLKK")) {
            value = "FLKK";
        }

        return value;
    }

    // 4. internal common use tool functions
    // 日志中隐藏密钥类字段
    private static String maskSecret(String value) {
        // Null or empty values are returned unchanged, so the log shows null or a blank. Any other
        // value becomes "***", which shows that a key was present without revealing it.
        return TextUtils.isEmpty(value) ? value : "***";
    }

    /**
     * Copies the classic request into a Midas game request and sets its pay channel. Everything
     * sits in one catch-all, so an exception stops the copying where it happens, and the partly
     * filled request is still returned and sent. The default channel is set before extend is
     * parsed, so a parse failure leaves that default in place.
     */
    private APMidasGameRequest changeIMPayRequestInfoToAPMidasGameRequest(IMPayRequestInfo info) {
        IMLogger.d("MidasGarenaPayHelper changeIMPayRequestInfoToAPMidasGameRequest start");

        APMidasGameRequest request = new APMidasGameRequest();

        try {
            request.offerId = info.appId;
            request.openId = info.openId;
            request.openKey = info.openKey;
            request.sessionId = info.sessionId;
            request.sessionType = info.sessionType;
            request.zoneId = info.zoneId;

            // getIdentifier returns 0 when no drawable has that name. The check below then leaves
            // the request's own resId untouched.
            int resId = mActivity.getResources().getIdentifier(info.resId, "drawable", mActivity.getPackageName());
            if (resId != 0) {
                request.resId = resId;
            }
            request.pf = info.pf;
            request.pfKey = info.pfKey;
            request.country = info.country;
            // The SDK field is currencyType, and Midas spells it currency_type.
            request.currency_type = info.currencyType;

            // The default channel, used unless extend gives a showChannel this code recognises.
            request.mpInfo.payChannel = "os_Garena";
            // A null productID leaves the productid already held by mpInfo.
            if (info.productID != null) {
                request.mpInfo.productid = info.productID;
            }

            // Example: extend {"showChannel":"ALL"} clears the channel to "" and
            // {"showChannel":"os_garena"} sets the lower-case form. Any other value keeps the
            // default. If the key is missing, getString throws JSONException, which the catch
            // below logs, and the default stays.
            if (!TextUtils.isEmpty(info.extend)) {
                JSONObject jsonObject = new JSONObject(info.extend);
                if (jsonObject != null) {
                    String showChannelTmp = jsonObject.getString("showChannel");

                    if (!TextUtils.isEmpty(showChannelTmp)) {
                        if (showChannelTmp.equalsIgnoreCase("all")) {
                            //全部显示
                            request.mpInfo.payChannel = "";
                        } else if (showChannelTmp.equalsIgnoreCase("os_garena")) {
                            //garena
                            request.mpInfo.payChannel = "os_garena";
                        }
                    }
                }
            }

            // These logs run only when every step above succeeded, since they sit inside the same
            // try.
            IMLogger.d("offerId:" + request.offerId);
            IMLogger.d("openId:" + request.openId);
            IMLogger.d("openKey:" + maskSecret(request.openKey));
            IMLogger.d("sessionId:" + request.sessionId);
            IMLogger.d("sessionType:" + request.sessionType);
            IMLogger.d("zoneId:" + request.zoneId);
            IMLogger.d("resId:" + request.resId);
            IMLogger.d("pf:" + request.pf);
            IMLogger.d("pfKey:" + maskSecret(request.pfKey));
            IMLogger.d("country:" + request.country);
            IMLogger.d("currency_type:" + request.currency_type);

            IMLogger.d("mpInfo.payChannel:" + request.mpInfo.payChannel);
            IMLogger.d("mpInfo.productid:" + request.mpInfo.productid);

        } catch (Exception e) {
            IMLogger.e(e.getMessage());
        }

        IMLogger.d("MidasGarenaPayHelper changeIMPayRequestInfoToAPMidasGameRequest end");

        return request;
    }

    /**
     * Copies thirteen fields of the Midas response into the SDK's classic response and logs each
     * one. A null response throws on the first read, which is logged, and the empty
     * IMPayResponseInfo is returned.
     */
    private IMPayResponseInfo changeAPMidasResponseToIMPayResponseInfo(APMidasResponse response) {
        IMLogger.d("MidasGarenaPayHelper changeAPMidasResponseToIMPayResponseInfo begin");

        IMPayResponseInfo info = new IMPayResponseInfo();

        try {
            info.resultCode = response.resultCode;
            info.resultInerCode = response.resultInerCode;
            info.billno = response.billno;
            info.newbillno = response.newbillno;
            info.realSaveNum = response.realSaveNum;
            info.payChannel = response.payChannel;
            info.payState = response.payState;
            info.provideState = response.provideState;
            info.resultMsg = response.resultMsg;
            info.extendInfo = response.extendInfo;

            info.payReserve1 = response.payReserve1;
            info.payReserve2 = response.payReserve2;
            info.payReserve3 = response.payReserve3;

            // The logs run after all copies, so a failure during copying skips them all.
            IMLogger.d("resultCode : " + info.resultCode);
            IMLogger.d("resultInerCode : " + info.resultInerCode);
            IMLogger.d("billno : " + info.billno);
            IMLogger.d("newbillno : " + info.newbillno);
            IMLogger.d("realSaveNum : " + info.realSaveNum);
            IMLogger.d("payChannel : " + info.payChannel);
            IMLogger.d("payState : " + info.payState);
            IMLogger.d("provideState : " + info.provideState);
            IMLogger.d("resultMsg : " + info.resultMsg);
            IMLogger.d("extendInfo : " + info.extendInfo);
            IMLogger.d("payReserve1 : " + info.payReserve1);
            IMLogger.d("payReserve2 : " + info.payReserve2);
            IMLogger.d("payReserve3 : " + info.payReserve3);
        } catch (Exception e) {
            IMLogger.e(e.getMessage());
        }

        IMLogger.d("MidasGarenaPayHelper changeAPMidasResponseToIMPayResponseInfo end");

        return info;
    }

    /**
     * Extend-path twin of the classic converter. payChannel comes from the request, and a value
     * equal to "all" in any case is cleared to an empty string. extras is copied, and there is no
     * built-in default channel. Example: "All" becomes "" and "os_garena" stays as it is.
     */
    private APMidasGameRequest changeIMMidasPayRequestInfoToAPMidasGameRequest(GarenaPayInfo.IMMidasPayRequestInfo info) {
        IMLogger.d("MidasGarenaPayHelper changeIMMidasPayRequestInfoToAPMidasGameRequest begin");

        APMidasGameRequest gameRequest = new APMidasGameRequest();
        try {
            gameRequest.offerId = info.offerId;
            IMLogger.d("offerId : " + gameRequest.offerId);
            gameRequest.openId = info.openId;
            IMLogger.d("openId : " + gameRequest.openId);
            gameRequest.openKey = info.openKey;
            IMLogger.d("openKey : " + maskSecret(gameRequest.openKey));
            gameRequest.sessionId = info.sessionId;
            IMLogger.d("sessionId : " + gameRequest.sessionId);
            gameRequest.sessionType = info.sessionType;
            IMLogger.d("sessionType : " + gameRequest.sessionType);
            gameRequest.country = info.country;
            IMLogger.d("country : " + gameRequest.country);
            gameRequest.currency_type = info.currency_type;
            IMLogger.d("currency_type : " + gameRequest.currency_type);
            gameRequest.pf = info.pf;
            IMLogger.d("pf : " + gameRequest.pf);
            gameRequest.pfKey = info.pfKey;
            IMLogger.d("pfKey : " + maskSecret(gameRequest.pfKey));
            gameRequest.zoneId = info.zoneId;
            IMLogger.d("zoneId : " + gameRequest.zoneId);

            // An unknown drawable name gives 0, and the request keeps its default resId.
            int resId = mActivity.getResources().getIdentifier(info.resId, "drawable", mActivity.getPackageName());
            if (resId != 0) {
                gameRequest.resId = resId;
            }
            IMLogger.d("resId : " + gameRequest.resId);

            gameRequest.mpInfo.payChannel = info.payChannel;
            // The isEmpty test runs first, so a null channel is left null instead of throwing.
            if (!TextUtils.isEmpty(gameRequest.mpInfo.payChannel) && gameRequest.mpInfo.payChannel.equalsIgnoreCase("all")) {
                gameRequest.mpInfo.payChannel = "";
            }
            IMLogger.d("payChannel : " + gameRequest.mpInfo.payChannel);
            gameRequest.mpInfo.productid = info.productid;
            IMLogger.d("productid : " + gameRequest.mpInfo.productid);

            // Only the extend converters copy extras. The classic converter has no such field to
            // copy.
            gameRequest.extras = info.extras;
            IMLogger.d("extras : " + gameRequest.extras);
        } catch (Exception e) {
            IMLogger.e(e.getMessage());
        }

        IMLogger.d("MidasGarenaPayHelper changeIMMidasPayRequestInfoToAPMidasGameRequest end");

        return gameRequest;
    }

    /**
     * Same field mapping and "all" rule as the game converter, written onto a goods request. The
     * two converters have to be changed together to keep both payment branches of realPayExtend in
     * step.
     */
    private APMidasGoodsRequest changeIMMidasPayRequestInfoToAPMidasGoodsRequest(GarenaPayInfo.IMMidasPayRequestInfo info) {
        IMLogger.d("MidasGarenaPayHelper changeIMMidasPayRequestInfoToAPMidasGoodsRequest begin");

        APMidasGoodsRequest goodsRequest = new APMidasGoodsRequest();
        try {
            goodsRequest.offerId = info.offerId;
            IMLogger.d("offerId : " + goodsRequest.offerId);
            goodsRequest.openId = info.openId;
            IMLogger.d("openId : " + goodsRequest.openId);
            goodsRequest.openKey = info.openKey;
            IMLogger.d("openKey : " + maskSecret(goodsRequest.openKey));
            goodsRequest.sessionId = info.sessionId;
            IMLogger.d("sessionId : " + goodsRequest.sessionId);
            goodsRequest.sessionType = info.sessionType;
            IMLogger.d("sessionType : " + goodsRequest.sessionType);
            goodsRequest.country = info.country;
            IMLogger.d("country : " + goodsRequest.country);
            goodsRequest.currency_type = info.currency_type;
            IMLogger.d("currency_type : " + goodsRequest.currency_type);
            goodsRequest.pf = info.pf;
            IMLogger.d("pf : " + goodsRequest.pf);
            goodsRequest.pfKey = info.pfKey;
            IMLogger.d("pfKey : " + maskSecret(goodsRequest.pfKey));
            goodsRequest.zoneId = info.zoneId;
            IMLogger.d("zoneId : " + goodsRequest.zoneId);

            // Resolved the same way as for game requests: 0 means no drawable by that name.
            int resId = mActivity.getResources().getIdentifier(info.resId, "drawable", mActivity.getPackageName());
            if (resId != 0) {
                goodsRequest.resId = resId;
            }
            IMLogger.d("resId : " + goodsRequest.resId);

            goodsRequest.mpInfo.payChannel = info.payChannel;
            // Clears the channel when it equals "all" in any case, exactly like the game
            // converter.
            if (!TextUtils.isEmpty(goodsRequest.mpInfo.payChannel) && goodsRequest.mpInfo.payChannel.equalsIgnoreCase("all")) {
                goodsRequest.mpInfo.payChannel = "";
            }
            IMLogger.d("payChannel : " + goodsRequest.mpInfo.payChannel);
            goodsRequest.mpInfo.productid = info.productid;
            IMLogger.d("productid : " + goodsRequest.mpInfo.productid);

            goodsRequest.extras = info.extras;
            IMLogger.d("extras : " + goodsRequest.extras);
        } catch (Exception e) {
            IMLogger.e(e.getMessage());
        }

        IMLogger.d("MidasGarenaPayHelper changeIMMidasPayRequestInfoToAPMidasGoodsRequest end");

        return goodsRequest;
    }

    /**
     * Copies twelve fields of the Midas response into the extend response and logs them. A failure
     * is only printed as a stack trace, not sent to IMLogger, and the object built so far is
     * returned.
     */
    private GarenaPayInfo.IMMidasPayResponseInfo changeAPMidasResponseToIMMidasPayResponseInfo(APMidasResponse response) {
        GarenaPayInfo.IMMidasPayResponseInfo info = new GarenaPayInfo.IMMidasPayResponseInfo();
        try {
            info.resultCode = response.resultCode;
            info.resultInerCode = response.resultInerCode;
            info.billno = response.billno;
            info.realSaveNum = response.realSaveNum;
            info.payChannel = response.payChannel;
            info.payState = response.payState;
            info.provideState = response.provideState;
            info.resultMsg = response.resultMsg;
            info.extendInfo = response.extendInfo;

            info.payReserve1 = response.payReserve1;
            info.payReserve2 = response.payReserve2;
            info.payReserve3 = response.payReserve3;

            // As in the classic converter, these logs are skipped if any copy above throws.
            IMLogger.d("resultCode : " + info.resultCode);
            IMLogger.d("resultInerCode : " + info.resultInerCode);
            IMLogger.d("billno : " + info.billno);
            IMLogger.d("realSaveNum : " + info.realSaveNum);
            IMLogger.d("payChannel : " + info.payChannel);
            IMLogger.d("payState : " + info.payState);
            IMLogger.d("provideState : " + info.provideState);
            IMLogger.d("resultMsg : " + info.resultMsg);
            IMLogger.d("extendInfo : " + info.extendInfo);
            IMLogger.d("payReserve1 : " + info.payReserve1);
            IMLogger.d("payReserve2 : " + info.payReserve2);
            IMLogger.d("payReserve3 : " + info.payReserve3);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

}
