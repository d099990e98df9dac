package com.tencent.tme.live.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class ContextUtils {

    /** The context with its resources in the given locale; the context itself when there is none. */
    public static Context wrap(Context context, Locale locale) {
        if (locale == null) {
            return context;
        }
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
