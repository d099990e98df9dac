package com.tencent.imsdk.pay.api;

import java.util.List;

/**
 * Receives the results of the *Extend requests, as the plugin's own response objects.
 */
public interface IMPayExtendListener {

    void onGetMpCallBack(Object response);

    void onGetProductCallBack(int resultCode, String resultMsg, List<Object> products);

    void onPayCallBack(Object response);

    void onLoginExpiry();
}
