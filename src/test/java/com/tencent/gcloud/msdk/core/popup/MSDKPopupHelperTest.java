/*
 * Tests the popup callback bridge. MSDKPopupHelper.createPopupCallback gives a
 * java.lang.reflect.Proxy implementing IMSDKPopupWindowCallback. MSDKPopupCallbackProxy is an
 * InvocationHandler that turns a call to onComplete(Action, String) into its own onComplete(int,
 * String).
 */
package com.tencent.gcloud.msdk.core.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.itop.gcloud.msdk.popup.IMSDKPopupWindowCallback;

import org.junit.Test;

import java.lang.reflect.Proxy;

public class MSDKPopupHelperTest {

    @Test
    public void createPopupCallbackReturnsProxyOfThePopupInterface() {
        Object callback = MSDKPopupHelper.createPopupCallback(1L, 2L);
        assertTrue(callback instanceof IMSDKPopupWindowCallback);
        assertTrue(Proxy.isProxyClass(callback.getClass()));
    }

    @Test
    public void onCompleteIsTurnedIntoTheActionId() {
        final Object[] got = new Object[2];
        // Builds the proxy by hand so the test can override onComplete and record what the handler
        // forwards.
        IMSDKPopupWindowCallback callback = (IMSDKPopupWindowCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IMSDKPopupWindowCallback.class}, new MSDKPopupCallbackProxy() {
                    @Override
                    public void onComplete(int action, String json) {
                        got[0] = action;
                        got[1] = json;
                    }
                });
        // The Action built from ACTION_COMMIT arrives as the plain int 1, and the JSON passes
        // through unchanged.
        callback.onComplete(new IMSDKPopupWindowCallback.Action(MSDKPopupCallbackProxy.ACTION_COMMIT), "{\"k\":1}");
        assertEquals(1, got[0]);
        assertEquals("{\"k\":1}", got[1]);
    }

    @Test
    public void otherMethodsAreNotForwarded() throws Throwable {
        final int[] calls = {0};
        MSDKPopupCallbackProxy proxy = new MSDKPopupCallbackProxy() {
            @Override
            public void onComplete(int action, String json) {
                calls[0]++;
            }
        };
        // Both calls return null without reaching the override: toString is outside the interface,
        // and onComplete is given one argument where two are declared.
        assertNull(proxy.invoke(null, Object.class.getMethod("toString"), null));
        assertNull(proxy.invoke(null, IMSDKPopupWindowCallback.class.getMethod("onComplete", IMSDKPopupWindowCallback.Action.class, String.class),
                new Object[]{new IMSDKPopupWindowCallback.Action(2)}));
        assertEquals(0, calls[0]);
    }
}
