package com.tencent.gcloud.msdk.api.login.ui;

import android.app.Dialog;
import android.content.Context;

/**
 * The full-screen dialog that hosts the bind UI's layout.
 */
public class MSDKBindUIDialog extends Dialog {

    public MSDKBindUIDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
