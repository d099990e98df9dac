package com.tencent.gcloud.msdk.api.login.ui;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Reads the UI's texts in the bind UI's own locale rather than the device's.
 */
public class ResourceUtil {

    public static String getLocaleStringResource(Context context, Locale locale, int resId) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getResources().getString(resId);
    }
}
