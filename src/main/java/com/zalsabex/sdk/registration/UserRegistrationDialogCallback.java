package com.zalsabex.sdk.registration;

import com.ixtefen.android.model.Result;
import com.zalsabex.sdk.registration.model.RegistrationFormResult;

/** Answers of the registration form, on the main thread. */
public interface UserRegistrationDialogCallback {
    void onResult(Result<RegistrationFormResult> result);

    void onDialogShown();

    void onDialogClosed();
}
