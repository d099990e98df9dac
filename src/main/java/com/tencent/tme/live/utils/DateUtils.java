package com.tencent.tme.live.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** The time as "yyyy-MM-dd HH:mm:ss" in the device's time zone. */
    public static String formatTime(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMillis));
    }

    public static String currentTime() {
        return formatTime(System.currentTimeMillis());
    }
}
