/*
 * open first checks for a session token, then fetches the form in a background task and handles
 * the answer on the UI thread. That answer goes one of three ways: an error, a form that needs no
 * dialog, or the dialog built by show. The params map built in open travels into show, where the
 * age is added before the same map is posted to the submit URL. request turns each raw response
 * into JSON or null, and result and error build the Result that each path hands to
 * callback.onResult.
 */
package com.zalsabex.sdk.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import bolts.Task;

import com.ixtefen.android.model.Result;
import com.ixtefen.game.kgtw.R;
import com.ixtefen.pay.android.GGErrorCode;
import com.zalsabex.sdk.GGLoginSession;
import com.zalsabex.sdk.GGPlatform;
import com.zalsabex.sdk.SDKConstants;
import com.zalsabex.sdk.networking.ResponseErrorMapping;
import com.zalsabex.sdk.networking.SimpleNetworkClient;
import com.zalsabex.sdk.registration.model.RegistrationFormResult;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The registration form: the server tells whether the region requires it of the current account
 * and whether it may be skipped; when it does and the account has not identified yet, a dialog
 * asks the player's age and sends it.
 */
public final class UserRegistrationDialog {
    private UserRegistrationDialog() {
    }

    public static void open(final Activity activity, final String region, final String locale,
                            final UserRegistrationDialogCallback callback) {
        // A missing session or token ends here, on the caller's thread and before any request;
        // every later answer arrives on the UI thread.
        final GGLoginSession session = GGLoginSession.getCurrentSession();
        if (session == null || session.getTokenValue() == null) {
            callback.onResult(error(GGErrorCode.INVALID_LOGIN_STATUS));
            return;
        }
        // This map is reused by the submit request in show, so the age goes out with the same
        // token, app id and region.
        final Map<String, Object> params = new HashMap<>();
        params.put("access_token", session.getTokenValue().getAuthToken());
        params.put("app_id", GGPlatform.getAppId());
        params.put("region", region);
        // The GET runs off the main thread. A failed or non-JSON body becomes null through
        // request, and if the call itself throws, the faulted task's getResult also gives null,
        // which maps to a network error.
        Task.callInBackground(() -> request(SimpleNetworkClient.getInstance().makeGetRequest(SDKConstants.getRegistrationFormUrl(), params)))
                .continueWith(task -> {
                    JSONObject form = task.getResult();
                    // Order matters. A missing or error answer is handled first. Next, no dialog
                    // is shown when the form is not required or the account is already identified;
                    // then identified is reported as the server said, with skipped and displayed
                    // false. Only otherwise is the dialog opened.
                    if (form == null || form.has("error")) {
                        callback.onResult(error(form));
                    } else if (!form.optBoolean("required") || form.optBoolean("identified")) {
                        callback.onResult(result(form, form.optBoolean("identified"), false, false));
                    } else {
                        show(activity, locale, form, params, callback);
                    }
                    return null;
                }, Task.UI_THREAD_EXECUTOR);
    }

    private static void show(Activity activity, String locale, final JSONObject form, final Map<String, Object> params,
                             final UserRegistrationDialogCallback callback) {
        // Texts come from a context carrying the requested locale, while the view and dialog still
        // use the activity. For example, "zh_TW" becomes the tag "zh-TW".
        Context context = activity;
        if (!TextUtils.isEmpty(locale)) {
            Configuration configuration = new Configuration(activity.getResources().getConfiguration());
            configuration.setLocale(Locale.forLanguageTag(locale.replace('_', '-')));
            context = activity.createConfigurationContext(configuration);
        }
        // Inflated without a parent. The message below shows the higher of the game and government
        // minimum ages, so 12 and 18 give 18, and a missing age reads as 0.
        View view = activity.getLayoutInflater().inflate(R.layout.gg_registration_form, null);
        ((TextView) view.findViewById(R.id.gg_registration_message)).setText(context.getString(
                R.string.gg_registration_message, Math.max(form.optInt("game_min_age"), form.optInt("gov_min_age"))));
        final EditText age = view.findViewById(R.id.gg_registration_age);
        age.setHint(context.getString(R.string.gg_registration_age_hint));
        // Not cancelable, so back presses and outside taps do not close it; the player leaves only
        // through submit, or skip where allowed.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(context.getString(R.string.gg_registration_title))
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.gg_registration_submit), (dialog, which) -> {
                    // The age is sent as the trimmed text. Any rejection comes back as the
                    // server's error, converted by ResponseErrorMapping in error(answer).
                    params.put("age", age.getText().toString().trim());
                    Task.callInBackground(() -> request(SimpleNetworkClient.getInstance().makePostRequest(
                            SDKConstants.getRegistrationSubmitUrl(), params))).continueWith(task -> {
                        JSONObject answer = task.getResult();
                        // Success reports identified and displayed, with skipped false.
                        callback.onResult(answer == null || answer.has("error") ? error(answer) : result(form, true, false, true));
                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
                });
        // Skip exists only when the server marks the form skippable. It reports skipped and
        // displayed but not identified, and sends nothing to the server.
        if (form.optBoolean("skippable")) {
            builder.setNegativeButton(context.getString(R.string.gg_registration_skip),
                    (dialog, which) -> callback.onResult(result(form, false, true, true)));
        }
        AlertDialog dialog = builder.create();
        // Shown and closed are reported apart from onResult. Both buttons dismiss the dialog, so
        // onDialogClosed follows either choice.
        dialog.setOnShowListener(d -> callback.onDialogShown());
        dialog.setOnDismissListener(d -> callback.onDialogClosed());
        dialog.show();
    }

    /** The answer as JSON, or null for a failed request or a body that is not JSON. */
    private static JSONObject request(String response) {
        // Any parse failure, a null response included, yields null, which callers treat as a
        // network error.
        try {
            return new JSONObject(response);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies the form's own fields; only the three outcome flags differ between paths, and the
     * message is empty on success.
     */
    private static Result<RegistrationFormResult> result(JSONObject form, boolean identified, boolean skipped, boolean displayed) {
        return new Result<>(new RegistrationFormResult(form.optBoolean("required"), form.optBoolean("skippable"),
                form.optInt("game_min_age"), form.optInt("gov_min_age"), identified, skipped, displayed),
                GGErrorCode.SUCCESS, "");
    }

    private static Result<RegistrationFormResult> error(JSONObject answer) {
        // No answer maps to NETWORK_EXCEPTION; otherwise the answer's error field is converted
        // through ResponseErrorMapping.
        return error(answer == null ? GGErrorCode.NETWORK_EXCEPTION : ResponseErrorMapping.convertToGGErrorCode(answer.optString("error")));
    }

    private static Result<RegistrationFormResult> error(GGErrorCode code) {
        // Failures carry no data and use the code's own string as their message.
        return new Result<>(null, code, code.getStringValue());
    }
}
