package com.tencent.tme.live.lifecycle;

import com.tencent.tme.live.fragment.FragmentController;
import com.tencent.tme.live.fragment.LiveFragment;
import com.tencent.tme.live.log.SdkLogger;

import java.lang.reflect.Method;

/**
 * Forwards an activity lifecycle call to the fragments: each fragment's public method of that name
 * and argument count is called; fragments without one are skipped.
 */
public class LifecycleDispatcher {

    private static final String TAG = "LifecycleDispatcher";

    public static void dispatch(String method, FragmentController controller, Object[] args) {
        for (LiveFragment fragment : controller.getFragments()) {
            for (Method m : fragment.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    try {
                        m.invoke(fragment, args);
                    } catch (Exception e) {
                        SdkLogger.error(TAG, method + " failed in " + fragment.getClass().getSimpleName() + ": " + e);
                    }
                }
            }
        }
    }
}
