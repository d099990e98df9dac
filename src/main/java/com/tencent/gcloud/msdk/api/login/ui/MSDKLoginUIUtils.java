package com.tencent.gcloud.msdk.api.login.ui;

import android.util.Patterns;

/**
 * Checks on what the user types into the login and bind UIs.
 */
public class MSDKLoginUIUtils {

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
