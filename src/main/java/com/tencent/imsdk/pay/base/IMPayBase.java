/*
 * Plain requests report through IMPayListener, and pay results also through IMPayListener2. The
 * Extend requests report through IMPayExtendListener, so the listener that matches a request is
 * the one to set before sending it.
 */
package com.tencent.imsdk.pay.base;

import android.app.Activity;
import android.content.Intent;

import com.tencent.imsdk.pay.api.IMPayExtendListener;
import com.tencent.imsdk.pay.api.IMPayListener;
import com.tencent.imsdk.pay.api.IMPayListener2;
import com.tencent.imsdk.pay.entity.IMPayRequestInfo;

import java.util.List;

/**
 * A pay plugin as the IMSDK pay host holds it: the host inits it with its activity and pay type,
 * sets the listeners and settings, then sends the requests, plain or in their JSON "extend" forms.
 */
public abstract class IMPayBase {

    public abstract void init(Activity activity, String payType);

    public abstract void setPayListener(IMPayListener payListener);

    public abstract void setPayExtendListener(IMPayExtendListener payExtendListener);

    /**
     * A second pay listener; besides IMPayListener, it too has pay-result and login-expiry
     * callbacks.
     */
    public abstract void setPayListener2(IMPayListener2 payListener2);

    public abstract void dispose();

    public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void restorePay(String payType);

    public abstract void setDebugLog(boolean isDebug);

    public abstract void setEnv(String env);

    public abstract void setReleaseIDC(String releaseIDC);

    public abstract void setScreenType(boolean isLandscape);

    public abstract void getMp(IMPayRequestInfo info);

    public abstract void getSkuDetails(IMPayRequestInfo info);

    public abstract void pay(IMPayRequestInfo info);

    public abstract void prepare(IMPayRequestInfo info);

    /**
     * Each Extend request comes in two forms: one takes the request as an Object, and its real
     * variant takes it as String text. The product pair takes lists of these.
     */
    public abstract void payExtend(Object extend);

    public abstract void realPayExtend(String params);

    public abstract void prepareExtend(Object info);

    public abstract void realPrepareExtend(String info);

    public abstract void getMpExtend(Object info);

    public abstract void realGetMpExtend(String info);

    public abstract void getProductExtend(List<Object> info);

    public abstract void realGetProductExtend(List<String> list);

    /**
     * Builds the pf value from the register and setup channels, the app code and the user's
     * openId.
     */
    public abstract String getPF(String registerChannel, String setupChannel, String appCode, String openId);
}
