/*
 * Turns calls on a dynamic proxy into a typed abstract onComplete(int, String) for subclasses. The
 * static block looks up the nested Action class and its public id field once, before any proxy is
 * used. invoke then reads that field from the first argument and passes it on with the second
 * argument cast to a String.
 */
package com.tencent.gcloud.msdk.core.popup;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public abstract class MSDKPopupCallbackProxy implements InvocationHandler {


    public static int ACTION_ERROR = -1;
    public static int ACTION_SKIP = 0;
    public static int ACTION_COMMIT = 1;
    public static int ACTION_CANCEL = 2;

    /**
     * Only a proxied method with exactly this name is forwarded; every other method falls to the
     * default case and the proxy call returns null.
     */
    private static final String METHOD_COMPLETE = "onComplete";

    private static Class actionClazz;
    private static Field idField;

    static { // Look up the Action class and its "id" field by reflection
        try {
            actionClazz = Class.forName("com.itop.gcloud.msdk.popup.IMSDKPopupWindowCallback$Action");
            idField = actionClazz.getField("id");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object invoke(Object o, Method method, Object[] args) throws Throwable {
        String methodName = method.getName();
        switch (methodName) {
            case METHOD_COMPLETE:
                // Both the action object and the JSON string are read below, so a call with fewer
                // than two arguments is ignored.
                if (args == null || args.length < 2) {
                    return null;
                }

                Object action = args[0];
                // Reads the public id field of the action reflectively; the boxed value is cast to
                // Integer and then unboxed into the int parameter of onComplete.
                Object type = idField.get(action);
                onComplete((Integer) type, (String) args[1]);
                break;
            default:
                break;
        }
        return null;
    }

    public abstract void onComplete(int action, String json);
}
