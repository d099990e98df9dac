package com.tencent.gcloud.msdk.tools;

import java.util.HashMap;
import java.util.Map;

/**
 * One shared instance per class, made with its no-argument constructor on first request.
 */
public class Singleton {

    private static final Map<Class<?>, Object> INSTANCES = new HashMap<>();

    /**
     * Returns null when the class cannot be instantiated.
     */
    public static synchronized <T> T getSingleton(Class<T> clazz) {
        Object instance = INSTANCES.get(clazz);
        if (instance == null) {
            try {
                instance = clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                MSDKLog.e("can not create " + clazz.getName() + " : " + e);
                return null;
            }
            INSTANCES.put(clazz, instance);
        }
        return clazz.cast(instance);
    }
}
