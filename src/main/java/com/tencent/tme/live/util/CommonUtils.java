package com.tencent.tme.live.util;

import java.util.TimeZone;

public class CommonUtils {

    /** The device's time zone id, such as "Asia/Ho_Chi_Minh". */
    public static String getTimezone() {
        return TimeZone.getDefault().getID();
    }
}
