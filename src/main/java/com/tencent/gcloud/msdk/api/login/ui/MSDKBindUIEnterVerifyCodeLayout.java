/*
 * Drives the screen where the user types a verification code to bind an email account. The
 * constructor inflates the layout from a ViewStub, sets the labels to strings in the given locale,
 * and wires the confirm button, the resend link and the shared countdown timer. Confirm reads the
 * typed code and packs it into a JSON string with the email account, language and email opt-in
 * flag. It passes that string to MSDKPlatform.Login.bind and then notifies the registered
 * OnClickListener. Resend asks MSDKPlatform.Account for a new code and restarts the singleton
 * MSDKCountDownTimer, whose listener shows the seconds left on the resend link. destroyView
 * cancels the timer and drops the view references, after which the null-guarded setters do
 * nothing.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.core.R;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.Locale;

import org.json.JSONObject;

public class MSDKBindUIEnterVerifyCodeLayout {
	private Activity mActivity;

	private ViewStub mEnterVerifyCodeViewStub;
	private ViewGroup mEnterVerifyCodeLayout;

	/**
	 * Refers to the shared MSDKCountDownTimer singleton. It is set to null when a countdown
	 * finishes or is cancelled, so cancelTimer has nothing to cancel then.
	 */
	private MSDKCountDownTimer mTimer;

	private int mCountDownTime;
	private String mEmailAccount;
	private Locale currentLocale;

	private CheckBox mReceiveEmailCheckbox;

	private TextView mResendTextView;
	private TextView mVerifyCodeSentTextView;
	private TextView mEnterVerifyCodeTitleTextView;
	private TextView mVerifyCodeNoticeTextView;
	private TextView mNotGetCodeTextView;
	private TextView mReceiveEmailTextView;
	private RelativeLayout mBindEnterVerifyCodeHomeLayout;
	private ViewGroup mReceiveEmailCheckBoxGroup;

	private Button mConfirmButton;

	private MSDKVerifyCodeView mVerifyCodeView;
	/**
	 * Holds the code read on the last confirm click, after any truncation to the configured
	 * length.
	 */
	private String mEnteredVerifyCode = "";

	private OnClickListener listener;
	private boolean isInputCompleted;

	public MSDKBindUIEnterVerifyCodeLayout(Activity activity, ViewStub viewStub, int countDownTime,
            String emailAccount, Locale locale) {
        this.mActivity = activity;
        this.mCountDownTime = countDownTime;
        this.mEmailAccount = emailAccount;
        this.currentLocale = locale;
        this.mEnterVerifyCodeViewStub = viewStub;
        // The layout resource must be set before inflate(). inflate() replaces the stub in its
        // parent, so a stub can be inflated only once and each stub backs one instance of this
        // class.
        this.mEnterVerifyCodeViewStub.setLayoutResource(R.layout.layout_msdk_bind_ui_enter_verifycode);
        this.mEnterVerifyCodeLayout = (ViewGroup) mEnterVerifyCodeViewStub.inflate();
        this.mReceiveEmailCheckbox = mEnterVerifyCodeLayout
                .findViewById(R.id.msdk_bind_ui_receive_email_notice_checkbox);
        this.mVerifyCodeSentTextView = mEnterVerifyCodeLayout
                .findViewById(R.id.msdk_bind_verification_sent_notification);
        this.mEnterVerifyCodeTitleTextView = mEnterVerifyCodeLayout
                .findViewById(R.id.msdk_bind_enter_verifycode_title);
        this.mVerifyCodeNoticeTextView = mEnterVerifyCodeLayout
                .findViewById(R.id.msdk_bind_verify_code_notice);
        this.mNotGetCodeTextView = mEnterVerifyCodeLayout.findViewById(R.id.msdk_bind_not_get_code_textview);
        this.mReceiveEmailTextView = mEnterVerifyCodeLayout
                .findViewById(R.id.msdk_bind_receive_email);
        this.mBindEnterVerifyCodeHomeLayout = mEnterVerifyCodeLayout
                .findViewById(R.id.msdk_bind_enter_verify_code_home_layout);
        this.mReceiveEmailCheckBoxGroup = mEnterVerifyCodeLayout
                .findViewById(R.id.msdk_bind_receive_email_check_group);
        // The views are looked up before this call because setEmailAccount writes into
        // mVerifyCodeSentTextView and skips the text while that field is null.
        this.setEmailAccount(this.mEmailAccount);

        String enterVerificationCodeString = ResourceUtil.getLocaleStringResource(mActivity, currentLocale,
                R.string.msdk_bind_enter_verification_code);
        this.mEnterVerifyCodeTitleTextView.setText(enterVerificationCodeString);

        String enterValidVerificationCodeString = ResourceUtil.getLocaleStringResource(mActivity, currentLocale,
                R.string.msdk_bind_enter_valid_verification_code);
        this.mVerifyCodeNoticeTextView.setText(enterValidVerificationCodeString);

        String notGetVerificationCodeString = ResourceUtil.getLocaleStringResource(mActivity, currentLocale,
            R.string.msdk_bind_not_get_verification_code);
        this.mNotGetCodeTextView.setText(notGetVerificationCodeString);

        String receiveEmailNoticeString = ResourceUtil.getLocaleStringResource(mActivity, currentLocale,
            R.string.msdk_bind_receive_email_notice);
        this.mReceiveEmailTextView.setText(receiveEmailNoticeString);
        this.mVerifyCodeView = mEnterVerifyCodeLayout.findViewById(R.id.msdk_bind_verify_code_layout);
        // Both callbacks are empty because the code is read only when confirm is pressed, not when
        // input completes.
        this.mVerifyCodeView.setInputCompleteListener(
                new MSDKVerifyCodeView.InputCompleteListener() {

                    @Override
                    public void inputComplete() {
                    }

                    @Override
                    public void invalidContent() {
                    }
                });

        this.mConfirmButton = mEnterVerifyCodeLayout
                .findViewById(R.id.msdk_bind_ui_email_confirm_button);
        String confirmString = ResourceUtil.getLocaleStringResource(mActivity, currentLocale,
                R.string.msdk_bind_button_confirm);
        this.mConfirmButton.setText(confirmString);
        this.mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put(MSDKLoginUIConst.MSDK_LOGIN_UI_TYPE, "loginWithCode");
                    mEnteredVerifyCode = mVerifyCodeView.getEditContent();
                    // Nothing typed: log and return without building a request or showing the
                    // notice.
                    if (mEnteredVerifyCode == null || mEnteredVerifyCode.isEmpty()) {
                        MSDKLog.d("#### test - please input verifycode");
                        return;
                    }

                    // Configured code length, 6 when unset. Below 6 the entry is cut to that
                    // length, so length 4 turns "123456" into "1234". An entry shorter than the
                    // configured length makes substring throw, which lands in the catch below.
                    int verifyCodeLength = IT.getConfig(MSDKBindUI.MSDK_BIND_UI_VERIFY_CODE_LENGTH, 6);

                    if (verifyCodeLength < 6) {
                        mEnteredVerifyCode =
                                mEnteredVerifyCode.substring(0, verifyCodeLength);
                    }

                    // The code is stored as an int. An entry with a non-digit throws
                    // NumberFormatException and is handled by the catch, while "123456" is sent as
                    // 123456.
                    jsonObj.put(MSDKLoginUIConst.MSDK_LOGIN_UI_VERIFYCODE,
                            Integer.parseInt(mEnteredVerifyCode));

                    jsonObj.put(MSDKLoginUIConst.MSDK_LOGIN_UI_ACCOUNT, mEmailAccount);
                    jsonObj.put(MSDKLoginUIConst.MSDK_LOGIN_UI_ACCOUNT_TYPE, MSDKBindUI.MSDK_PASSPORT_ACCOUNT_TYPE);

                    // Language sent with the request, "en_US" when no config is set; the resend
                    // handler reads the same key.
                    String langType = IT.getConfig(MSDKBindUI.MSDK_BIND_UI_LANG_TYPE_PARAM, "en_US");

                    jsonObj.put(MSDKLoginUIConst.MSDK_LOGIN_UI_LANGUAGE_TYPE, langType);

                    // The email opt-in is sent as 1 or 0, not as a boolean.
                    if (mReceiveEmailCheckbox.isChecked()) {
                        jsonObj.put(MSDKLoginUIConst.MSDK_LOGIN_UI_IS_RECEIVE_EMAIL, 1);
                    } else {
                        jsonObj.put(MSDKLoginUIConst.MSDK_LOGIN_UI_IS_RECEIVE_EMAIL, 0);
                    }
                } catch (Exception ex) {
                    // A code that does not parse sends no bind request: the notice asks for a valid one.
                    MSDKLog.e("parse json error: " + ex.getMessage());
                    showVerifyCodeNotice(View.VISIBLE);
                    return;
                }

                // Reached only when every field was put without an exception. The JSON string
                // carries all the bind parameters, and the two other string arguments are empty.
                MSDKPlatform.Login.bind("Passport", "", "", jsonObj.toString());

                // The listener runs once the bind request has been issued, not once it succeeds,
                // and it is never called on the early returns above.
                if (listener != null) {
                    listener.onConfirmButtonClick();
                }
            }
        });

        this.mResendTextView = mEnterVerifyCodeLayout.findViewById(R.id.msdk_bind_resend);
        String resendString = ResourceUtil.getLocaleStringResource(mActivity, currentLocale,
                R.string.msdk_bind_resend);
        this.mResendTextView.setText(resendString);
        this.mResendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MSDKLog.d("resend verify code button clicked");

                String langType = IT.getConfig(MSDKBindUI.MSDK_BIND_UI_LANG_TYPE_PARAM, "en_US");

                // Requests a new code for the same email with the login-with-code type and the
                // configured language.
                MSDKPlatform.Account.requestVerifyCode(
                        "Passport",
                        mEmailAccount,
                        MSDKBindUI.MSDK_LOGIN_WITH_CODE_TYPE,
                        MSDKBindUI.MSDK_PASSPORT_ACCOUNT_TYPE,
                        langType,
                        "", "");
                // After destroyView has nulled the resend view, no countdown is restarted.
                // Otherwise the running countdown is cancelled and a new one starts from the full
                // duration held by MSDKCountDownTimer.
                if (mResendTextView != null) {
                    MSDKCountDownTimer.getInstance().cancelTimer();
                    mTimer = MSDKCountDownTimer.getInstance();
                    mTimer.startTimer();
                }
            }
        });

        // The timer keeps one static listener, so this registration replaces a listener set by any
        // earlier layout. The constructor itself starts no countdown; one starts only on resend.
        this.mTimer = MSDKCountDownTimer.getInstance();
        this.mTimer.setMSDKCountDownTimerListener(
                new MSDKCountDownTimer.MSDKCountDownTimerListener() {
                    @Override
                    public void onTimerTick(long remainingTime) {
                        if (mResendTextView != null) {
                            // Remaining milliseconds are shown as whole seconds, so 59500 becomes
                            // "59".
                            mResendTextView.setText("" + remainingTime / 1000);
                        }
                    }

                    @Override
                    public void onTimerFinish() {
                        if (mResendTextView != null) {
                            String resendString =
                                    ResourceUtil.getLocaleStringResource(mActivity, currentLocale,
                                            R.string.msdk_bind_resend);
                            mResendTextView.setText(resendString);
                        }
                        // Cleared so that cancelTimer skips it; the resend handler fetches the
                        // singleton again.
                        mTimer = null;
                    }
                });
    }

    /**
     * No null check here, so calling this after destroyView throws NullPointerException.
     */
    public void setVisibility(int visibility) {
        mEnterVerifyCodeLayout.setVisibility(visibility);
    }

    /**
     * Cancels through the singleton, which stops the countdown for every holder of it.
     */
    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancelTimer();
            mTimer = null;
        }
    }

    /**
     * Takes a View visibility constant. Confirm makes the notice visible when the entered code
     * cannot be used.
     */
    public void showVerifyCodeNotice(int visibility) {
        if (mVerifyCodeNoticeTextView != null) {
            mVerifyCodeNoticeTextView.setVisibility(visibility);
        }
    }

    public void setVerifyCodeNoticeText(String noticeMsg) {
        if (mVerifyCodeNoticeTextView != null) {
            mVerifyCodeNoticeTextView.setText(noticeMsg);
        }
    }

    public void showEnterVerifyCodeHome(int visibility) {
        if (mBindEnterVerifyCodeHomeLayout != null) {
            mBindEnterVerifyCodeHomeLayout.setVisibility(visibility);
        }
    }

    /**
     * Cancels the countdown before dropping the references. Afterwards the guarded methods do
     * nothing, but setVisibility has no guard and must not be called.
     */
    public void destroyView() {
        cancelTimer();
        mEmailAccount = null;
        mActivity = null;

        mEnterVerifyCodeTitleTextView = null;
        mEnterVerifyCodeViewStub = null;
        mEnterVerifyCodeLayout = null;

        mReceiveEmailCheckbox = null;
        mNotGetCodeTextView = null;
        mReceiveEmailCheckBoxGroup = null;

        mVerifyCodeSentTextView = null;
        mConfirmButton = null;
        mResendTextView = null;
        mVerifyCodeView = null;

        mReceiveEmailTextView = null;
        mBindEnterVerifyCodeHomeLayout = null;
        mVerifyCodeNoticeTextView = null;
    }

    public void setEmailAccount(String email) {
        this.mEmailAccount = email;
        if (mVerifyCodeSentTextView != null) {
            String verificationSentNoticeString = ResourceUtil.getLocaleStringResource(mActivity,
                currentLocale, R.string.msdk_bind_verification_sent_notification);
            verificationSentNoticeString =
                    String.format(verificationSentNoticeString, mEmailAccount);
            int fillColor = mActivity.getResources().
                    getColor(R.color.msdk_clickable_text_color_2d98d3);
            int start =
                    verificationSentNoticeString.indexOf(String.valueOf(this.mEmailAccount));
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(fillColor);
            SpannableStringBuilder ssBuilder = new SpannableStringBuilder(verificationSentNoticeString);
            ssBuilder.setSpan(colorSpan, start, start + this.mEmailAccount.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            mVerifyCodeSentTextView.setText(ssBuilder);
        }
    }

    /**
     * Only one listener is kept; a later call replaces it, and null turns the callback off.
     */
    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void setReceiveEmailGroupVisible(int visibility) {
        if (mReceiveEmailCheckBoxGroup != null) {
            mReceiveEmailCheckBoxGroup.setVisibility(visibility);
        }
    }

    /**
     * Called after a confirm click whose input passed the checks and issued a bind request.
     */
    public interface OnClickListener {
        void onConfirmButtonClick();
    }
}
