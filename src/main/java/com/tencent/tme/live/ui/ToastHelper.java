/*
 * Shows a short toast on the SDK's application context; until SdkGlobals.context is set, nothing
 * is shown.
 */
package com.tencent.tme.live.ui;

import android.widget.Toast;

import com.tencent.tme.biz.common.SdkGlobals;

public class ToastHelper {

    public static void show(String msg) {
        if (SdkGlobals.context != null) {
            Toast.makeText(SdkGlobals.context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
