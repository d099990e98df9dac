/*
 * Builds, by reflection, an object that implements a popup-window callback interface which may be
 * missing at runtime. Each onComplete it receives goes to a native function, together with the two
 * handles captured when the object was created.
 */
package com.tencent.gcloud.msdk.core.popup;

import java.lang.reflect.Proxy;

public class MSDKPopupHelper {

    public static Object createPopupCallback(final long nativeMethod, final long userData) {
        Class callbackClazz = null;
        try {
            callbackClazz = Class.forName("com.itop.gcloud.msdk.popup.IMSDKPopupWindowCallback");
        } catch (ClassNotFoundException e) {

        }
        // When the interface class cannot be loaded, the method returns null, so callers must
        // handle a null callback.
        if (callbackClazz == null) {
            return null;
        }
        return Proxy.newProxyInstance(MSDKPopupHelper.class.getClassLoader(), new Class[]{callbackClazz}, new MSDKPopupCallbackProxy() {
            @Override
            public void onComplete(int action, String json) {
                popupCallback(nativeMethod, userData, action, json);
            }
        });
    }

    private static native void popupCallback(long nativeMethod, long userData, int action, String paramsJson);
}
