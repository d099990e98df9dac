package com.tencent.gcloud.msdk.api.login.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.account.MSDKAccountRet;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.api.webview.MSDKWebViewReqInfo;
import com.tencent.gcloud.msdk.core.R;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the email binding flow: enter an email, check it with canBind, ask for a verification
 * code, show the code page, then show the success page and close after 3 seconds. Replies from the
 * platform are routed back in through checkHandleInBindUI and checkHandleAccountRetInBindUI.
 */
public class MSDKBindUI implements MSDKBindUIEnterVerifyCodeLayout.OnClickListener{


    /**
     * Channel name passed to every Login and Account call made from this UI.
     */
    public static final String MSDK_BIND_UI_CHANNEL = "Passport";

    private Activity mActivity;
    // parent layout
    private ViewGroup mParentLayout;

    private ViewGroup mCurrentView;

    // loginui main layout & dialog
    private ViewGroup mBindUIContainerLayout;
    private MSDKBindUIDialog mBindUIContainerDialog;

    private ViewGroup mBindUIEnterEmailLayout;
    private ViewGroup mBindUISuccessLayout;
    private EditText mEmailEditText;
    private MSDKBindUIEnterVerifyCodeLayout mBindUIEnterVerifyCodeLayout;
    private Button mNextButton;

    private RelativeLayout mCloseButton;
    private RelativeLayout mBackButton;

    //it will display under the title as header
    private TextView mNoticeTextView;
    private TextView mEmailTitleTextView;
    private TextView mTermsAndPolicyTextView;
    private TextView mSuccessTextView;
    private String mEmailAccount;
    private CheckBox mPolicyCheckBox;
    private ViewGroup mTermsPolicyCheckGroup;
    private boolean mIsAlreadyReceiveEmail;
    private boolean mSameEmail;
    private boolean shouldShowCheckboxGroup;

    private int mCountDownTime;

    /**
     * Gates both reply handlers. While false they return false, so replies are handled outside the
     * bind UI.
     */
    private boolean isBindUIOpen = false;
    private boolean isUE4Engine = true;

    private String mSeqId;

    private String termsUrl = "";
    private String privacyUrl = "";
    // Locale used for the bind ui texts, taken from config or the system default
    private Locale currentLocale = null;


    public static String MSDK_BIND_UI_LANGUAGE_ANDROID = "MSDK_BIND_UI_LANGUAGE_ANDROID";
    public static String MSDK_BIND_UI_COUNTRY_ANDROID = "MSDK_BIND_UI_COUNTRY_ANDROID";
    public static String MSDK_BIND_UI_TERMS_OF_SERVICES_URL = "MSDK_BIND_UI_TERMS_OF_SERVICES_URL";
    public static String MSDK_BIND_UI_PRIVACY_POLICY_URL = "MSDK_BIND_UI_PRIVACY_POLICY_URL";
    public static String MSDK_BIND_UI_LANG_TYPE_PARAM = "MSDK_BIND_UI_LANG_TYPE_PARAM";
    public static String MSDK_BIND_UI_VERIFY_CODE_LENGTH = "MSDK_BIND_UI_VERIFY_CODE_LENGTH";
    /**
     * Key read from loginParams.extraJson, not from the config, unlike the keys above.
     */
    public static final String MSDK_BIND_UI_COUNT_DOWN_TIME = "countDownTime";

    public static final int MSDK_PASSPORT_ACCOUNT_TYPE = 1;
    public static final int MSDK_LOGIN_WITH_CODE_TYPE = 2;

    public static final String MSDK_BINDUI_ARABIC_LANGUAGE = "ar";


    public static final String MSDK_BIND_UI_IS_UE4_ENGINE = "isUE4Engine";

    /**
     * OpenBindUI, this method will display the sdk game binding UI layout
     */
    public void openBindUI(String seqId, MSDKLoginParams loginParams) {
        MSDKLog.d("openBindUI invoked");
        mSeqId = seqId;

        // Nothing in this class sets this to false, so the dialog branches are the ones taken.
        isUE4Engine = true;

        // countdown time of the verify code, can be overridden by extraJson
        mCountDownTime = 60;
        // IT.getJsonInt returning -1 is treated as "key absent", which keeps the 60 second
        // default.
        if (loginParams != null && loginParams.extraJson.length() > 0) {
            int countDownTime = IT.getJsonInt(loginParams.extraJson, MSDK_BIND_UI_COUNT_DOWN_TIME);
            if (countDownTime != -1) {
                mCountDownTime = countDownTime;
            }
        }
        // The countdown timer is shared through MSDKCountDownTimer, so the length must be set
        // before any startTimer call in this session.
        MSDKCountDownTimer.setCountDownTime(mCountDownTime);


        termsUrl =  IT.getConfig(MSDK_BIND_UI_TERMS_OF_SERVICES_URL, "");
        privacyUrl = IT.getConfig(MSDK_BIND_UI_PRIVACY_POLICY_URL, "");


        // The checkbox group is shown only when both URLs are configured. An empty value or "NONE"
        // for either one hides it, and Next then depends only on the email text.
        shouldShowCheckboxGroup = true;
        if ("NONE".equals(termsUrl) || "".equals(termsUrl)) {
            shouldShowCheckboxGroup = false;
        }
        if ("NONE".equals(privacyUrl) || "".equals(privacyUrl)) {
            shouldShowCheckboxGroup = false;
        }



        // Read language and country from config
        String languageType = IT.getConfig(MSDK_BIND_UI_LANGUAGE_ANDROID,"");
        String countryType = IT.getConfig(MSDK_BIND_UI_COUNTRY_ANDROID,"NONE");
        // With no configured language the system default locale is used. Example: language "ZH"
        // with country "tw" gives new Locale("zh", "tw"). The default country "NONE" gives a
        // language-only locale.
        if (languageType.isEmpty()) {
            currentLocale = Locale.getDefault();
        } else {
            MSDKLog.d("[ " + seqId + " ]   is " + languageType);
            if (countryType.isEmpty() || countryType.equals("NONE")) {
                currentLocale = new Locale(languageType.toLowerCase());
            } else {
                currentLocale = new Locale(languageType.toLowerCase(), countryType.toLowerCase());
            }
        }

        initBindUIView();
    }


    private void initBindUIView() {
        MSDKLog.d("initLoginUIView invoked");

        setActivity(MSDKPlatform.getActivityCur());

        isBindUIOpen = true;
        LayoutInflater inflater;
        // The Unity path attaches the layout to the activity's content view. The UE4 path hosts it
        // in a full-screen dialog.
        if (!isUE4Engine) {
            MSDKLog.d("initBindUIView - Unity implementation");
            inflater = LayoutInflater.from(mActivity);
            if (mParentLayout == null) {
                mParentLayout = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
            }
        } else {
            MSDKLog.d("initBindUIView - UE4 implementation");
            inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // Inflated once per open. destroyBindUIView nulls it, so the next open inflates it again.
        if (mBindUIContainerLayout == null) {
            mBindUIContainerLayout = (ViewGroup) inflater.inflate(R.layout.msdk_bind_ui_container, null, false);

            // By default,Bindingui is left to right. If the language is an Arabic language, it will be set to right to left
            String language = IT.getConfig(MSDK_BIND_UI_LANGUAGE_ANDROID, "");
            if (!language.isEmpty()) {
                // Matched without case, like the locale above, so "AR" also turns the layout.
                if (language.equalsIgnoreCase(MSDK_BINDUI_ARABIC_LANGUAGE)) {
                    mBindUIContainerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }
            }
        }

        if (!isUE4Engine) {
            MSDKLog.d("initBindUIView - Unity implementation");
            mCurrentView = mBindUIContainerLayout;
            mParentLayout.addView(mCurrentView);
            mBindUIContainerLayout.setVisibility(View.VISIBLE);
        } else {
            MSDKLog.d("initBindUIView - UE4 implementation");
            mBindUIContainerDialog = new MSDKBindUIDialog(mActivity, R.style.DialogTransparentFullScreen);
            // Not cancelable, so the back key cannot dismiss the dialog without the close callback
            // being reported.
            mBindUIContainerDialog.setCancelable(false);
            mBindUIContainerDialog.setContentView(mBindUIContainerLayout);
            mBindUIContainerDialog.show();
            mBindUIContainerDialog.getWindow().setDimAmount(0);
        }




//============================Control enter account page=============================
        mEmailTitleTextView = mBindUIContainerLayout.findViewById(R.id.msdk_bind_email_title);
        String enterYourEmailText = ResourceUtil.getLocaleStringResource(mActivity, currentLocale, R.string.msdk_bind_enter_your_email);
        mEmailTitleTextView.setText(enterYourEmailText);

        //Email input box
        mEmailEditText = mBindUIContainerLayout.findViewById(R.id.msdk_bind_email_input_edittext);

        //  By default, the email input box in the binding interface is left to right, but if it is an Arabic language, it will be set to right to left
        String email_language = IT.getConfig(MSDK_BIND_UI_LANGUAGE_ANDROID,"");
        if (!email_language.isEmpty()) {
            if (email_language.equalsIgnoreCase(MSDK_BINDUI_ARABIC_LANGUAGE)) {
                mEmailEditText.setTextDirection(View.TEXT_DIRECTION_RTL);
            }
        }

        // Keeps the IME from switching to its full-screen extract editor, so the layout stays
        // visible while typing.
        mEmailEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Listen to the input event in email input box
        mEmailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box is drawn in italic. Typed text is drawn upright at a fixed size.
                if (mEmailEditText != null) {
                    String emailString = mEmailEditText.getText().toString();
                    if ((emailString != null) && (!emailString.isEmpty())) {
                        mEmailEditText.setTypeface(null, Typeface.NORMAL);
                        mEmailEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,mActivity.getResources().getDimension(R.dimen.msdk_bind_ui_text_size_17_5));
                    } else {
                        mEmailEditText.setTypeface(null, Typeface.ITALIC);
                    }
                }

                // mPolicyCheckBox is assigned only when the group is shown, so it is read only in
                // this branch. mNextButton is looked up later in this method, which works because
                // the watcher runs only on later edits.
                if (shouldShowCheckboxGroup) {
                    // Only click the check box or input box to switch the state of Next button
                    if (mEmailEditText.getText().length() > 0 && mPolicyCheckBox.isChecked()) {
                        mNextButton.setEnabled(true);
                    } else {
                        mNextButton.setEnabled(false);
                    }
                } else {
                    // Display the next button based on whether the input box is empty
                    if (mEmailEditText.getText().length() > 0 ) {
                        mNextButton.setEnabled(true);
                    } else {
                        mNextButton.setEnabled(false);
                    }
                }
            }
        });

        // Notice、which is above the input box
        mNoticeTextView = mBindUIContainerLayout.findViewById(R.id.msdk_bind_email_notice_textview);
        String notice = ResourceUtil.getLocaleStringResource(mActivity, currentLocale, R.string.msdk_bind_please_enter_valid_email);
        mNoticeTextView.setText(notice);

        // Display or hide the layout of email input box
        mBindUIEnterEmailLayout = mBindUIContainerLayout.findViewById(R.id.layout_msdk_bind_ui_enter_email);

        // Layout and text shown after binding succeeded
        mBindUISuccessLayout = mBindUIContainerLayout.findViewById(R.id.msdk_bindui_success_layout);
        mSuccessTextView = mBindUISuccessLayout.findViewById(R.id.msdk_bind_ui_success_textview);
        String allSetText = ResourceUtil.getLocaleStringResource(mActivity, currentLocale, R.string.msdk_bind_you_are_all_set);
        mSuccessTextView.setText(allSetText);

        // Display or hide the checkboxes in the enter email box page, which determine whether the next button is clickable or not
        mTermsPolicyCheckGroup = mBindUIContainerLayout.findViewById(R.id.msdk_bind_email_check_group);
        if (shouldShowCheckboxGroup) {
            mTermsAndPolicyTextView = mBindUIContainerLayout.findViewById(R.id.msdk_bind_ui_terms_and_policy_text);
            String fullTxtTemplate = ResourceUtil.getLocaleStringResource(mActivity, currentLocale, R.string.msdk_bind_and);
            String serviceTerms = ResourceUtil.getLocaleStringResource(mActivity, currentLocale, R.string.msdk_bind_terms_of_service);
            String privacyPolicy = ResourceUtil.getLocaleStringResource(mActivity, currentLocale, R.string.msdk_bind_privacy_policy);

            // The template must contain both placeholders. The span offsets below come from the
            // first occurrence of each inserted text.
            String fullTxt = String.format(fullTxtTemplate, serviceTerms, privacyPolicy);
            final int highlightColorValue = mActivity.getResources().getColor(R.color.msdk_clickable_text_color_2d98d3);
            final int serviceTermsBeginning = fullTxt.indexOf(serviceTerms);
            final int privacyPolicyBeginning = fullTxt.indexOf(privacyPolicy);
            SpannableStringBuilder ss = new SpannableStringBuilder(fullTxt);

            ClickableSpan clickableServiceTerms = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    MSDKLog.d("## terms is clicked");
                    // Open terms of service url
                    MSDKPlatform.WebView.openUrl(termsUrl, MSDKWebViewReqInfo.WEBVIEW_SCREEN_DEFAULT, false, true, "", false);
                }
            };

            ClickableSpan clickablePrivacyPolicy = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    MSDKLog.d("## policy is clicked");
                    // Open privacy policy url
                    if (!privacyUrl.isEmpty()) {
                        MSDKPlatform.WebView.openUrl(privacyUrl, MSDKWebViewReqInfo.WEBVIEW_SCREEN_DEFAULT, false, true, "", false);
                    }
                }
            };

            //add clickable info
            ss.setSpan(clickableServiceTerms, serviceTermsBeginning, serviceTermsBeginning + serviceTerms.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ss.setSpan(clickablePrivacyPolicy, privacyPolicyBeginning, privacyPolicyBeginning + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            //setup the color of beginning and ending
            UnderlineSpan serviceTermsHightlightSpan = new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(highlightColorValue);
                }
            };
            ss.setSpan(serviceTermsHightlightSpan, serviceTermsBeginning, serviceTermsBeginning + serviceTerms.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            UnderlineSpan privacyPolicyHightlightSpan = new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(highlightColorValue);
                }
            };
            ss.setSpan(privacyPolicyHightlightSpan, privacyPolicyBeginning, privacyPolicyBeginning + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            //setup to the target textview
            mTermsAndPolicyTextView.setText(ss);
            //movement method
            mTermsAndPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());

            //It stand for the checkbox on the bind ui
            mPolicyCheckBox = mBindUIContainerLayout.findViewById(R.id.msdk_bind_ui_send_email_notice_checkbox);
            // This mirrors the rule in afterTextChanged: Next needs both a non-empty email and a
            // checked box.
            mPolicyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only click the check box or input box to switch the state of Next button
                    if (mEmailEditText.getText().length() > 0 && isChecked) {
                        mNextButton.setEnabled(true);
                    } else {
                        mNextButton.setEnabled(false);
                    }
                }
            });
        } else {
            MSDKLog.d("MSDK_BIND_UI_TERMS_OF_SERVICES_URL and MSDK_BIND_UI_PRIVACY_POLICY_URL not config, will not show terms and privacy");
            // INVISIBLE rather than GONE, so the group keeps its space in the layout.
            mTermsPolicyCheckGroup.setVisibility(View.INVISIBLE);
        }

        // Back button returns from the verify code page to the enter email page
        mBackButton = mBindUIContainerLayout.findViewById(R.id.msdk_bind_ui_back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button only becomes visible once the verify code page exists, so
                // mBindUIEnterVerifyCodeLayout is set whenever this runs.
                mBindUIEnterVerifyCodeLayout.showVerifyCodeNotice(View.INVISIBLE);

                mBindUIEnterVerifyCodeLayout.setVisibility(View.INVISIBLE);
                mBindUIEnterEmailLayout.setVisibility(View.VISIBLE);
                mBackButton.setVisibility(View.INVISIBLE);
            }
        });

        //binding ui close button
        mCloseButton = mBindUIContainerLayout.findViewById(R.id.msdk_bind_ui_close);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MSDKLog.d("MSDKLoginUI - close button clicked");
                // The close result is reported before teardown, so the caller learns of the close
                // even though the UI is then destroyed.
                IT.onPluginRetCallback(101, new MSDKLoginRet(127,
                        2,
                        2,
                        "the bind ui is closed by user."), mSeqId);
                mBindUIContainerLayout.setVisibility(View.GONE);
                isBindUIOpen = false;
                destroyBindUIView();
            }
        });

//================================set email info==============================
        //set next button
        mNextButton = mBindUIContainerLayout.findViewById(R.id.msdk_bind_ui_email_next_button);
        String nextText = ResourceUtil.getLocaleStringResource(mActivity, currentLocale, R.string.msdk_bind_button_next);
        mNextButton.setText(nextText);

        // Next button click listening
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mSameEmail compares against the previously submitted address. On the first
                // submission there is no previous address, so it is false. It later decides
                // whether a new code is sent.
                String oldEmailAccount = mEmailAccount;
                mEmailAccount = mEmailEditText.getText().toString();
                if (!IT.isEmpty(oldEmailAccount) && oldEmailAccount.equals(mEmailAccount)) {
                    mSameEmail = true;
                } else {
                    mSameEmail = false;
                }

                // An invalid address only shows the notice. No request is made.
                if (MSDKLoginUIUtils.isValidEmail(mEmailAccount)) {
                    JSONObject accountBindUI = new JSONObject();
                    try {
                        accountBindUI.put("accountType",MSDK_PASSPORT_ACCOUNT_TYPE);
                        accountBindUI.put("account",mEmailAccount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Call for checking email account never used
                    MSDKPlatform.Login.canBind(MSDK_BIND_UI_CHANNEL,accountBindUI.toString(),"");
                } else {
                    String mailInvalid = ResourceUtil.getLocaleStringResource(mActivity, currentLocale, R.string.msdk_bind_please_enter_valid_email);
                    mNoticeTextView.setText(mailInvalid);
                    mNoticeTextView.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }


    /*
 *  handle the callback in the bind UI, if not, just ignore it
 *  return value:
 *  true: this ret has already been handle in the bindUI.
 *  false: this ret is not belong to the bindUI handle, it should be handle outside.
 * */
    public boolean checkHandleInBindUI(MSDKLoginRet loginRet, String seqId) {
        MSDKLog.d("[ " + seqId + " ] checkHandleInBindUI invoked, loginRet: " + loginRet);

        if (!isBindUIOpen) {
            MSDKLog.d("[ " + seqId + " ] bind ui is not opened, no need to hanle in ui");
            return false;
        }

        // For 113, a failure is handled here and returns true. Success starts the close timer but
        // returns false, so the caller also handles it. Any other ID returns true.
        if (loginRet.methodNameID == 113) {

            if (loginRet.retCode != 0) {
                MSDKLog.d("bind failed with msg " + loginRet.thirdCode + ", " + loginRet.thirdMsg);
                // Only thirdCode 2114 gets a localized message. Other failures show the server's
                // retMsg as is.
                if (loginRet.thirdCode == 2114) {
                    String enter_valid_verification_code = ResourceUtil.getLocaleStringResource(mActivity, currentLocale, R.string.msdk_bind_enter_valid_verification_code);
                    mBindUIEnterVerifyCodeLayout.setVerifyCodeNoticeText(enter_valid_verification_code);
                    mBindUIEnterVerifyCodeLayout.showVerifyCodeNotice(View.VISIBLE);
                } else {
                    mBindUIEnterVerifyCodeLayout.setVerifyCodeNoticeText(loginRet.retMsg);
                    mBindUIEnterVerifyCodeLayout.showVerifyCodeNotice(View.VISIBLE);
                }
                return true;
            } else {
                //binding success
                if (mBackButton  != null) {
                    mBackButton.setVisibility(View.GONE);
                }
                if (mCloseButton  != null) {
                    mCloseButton.setVisibility(View.GONE);
                }

                if (mBindUISuccessLayout != null) {
                    mBindUISuccessLayout.setVisibility(View.VISIBLE);
                }

                if (mBindUIEnterVerifyCodeLayout != null) {
                    mBindUIEnterVerifyCodeLayout.showEnterVerifyCodeHome(View.INVISIBLE);
                }


                // Countdown 3 seconds returns to game home page
                CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        destroyBindUIView();
                    }
                };
                countDownTimer.start();
            }
            return false;
        } else if (loginRet.methodNameID == 128) {
            if (loginRet.retCode == 0) {
                //After sending a request to check whether the mailbox can bind, the server returns successfully

                //The canBind field in the extra information is true to send the verification code.
                //Otherwise, display the registered mailbox
                boolean canBind = false;
                try {
                    JSONObject extraJsonObject = new JSONObject(loginRet.extraJson);
                    // canBind is assigned before isRegister is read, so a missing isRegister key
                    // leaves the parsed value in place.
                    canBind = extraJsonObject.getBoolean("canBind");
                    extraJsonObject.getBoolean("isRegister");
                } catch (JSONException e) {
                    MSDKLog.e("[ " + loginRet.seqID + " ] parse json error: " + e.getMessage());
                }

                if (canBind) {
                    //allow to binding ui
                    MSDKLog.d("account not exists, continue send verify code and get receive email tag");

                    // Language type passed to the passport requests
                    String langType = IT.getConfig(MSDK_BIND_UI_LANG_TYPE_PARAM, "en_US");
                    // Request the query to see if the mailbox has already received the verification code
                    MSDKPlatform.Account.getReceiveEmail(MSDK_BIND_UI_CHANNEL, mEmailAccount, MSDK_PASSPORT_ACCOUNT_TYPE, langType,"","");

                    int timerState = MSDKCountDownTimer.getInstance().getTimerState();

                    // Resubmitting the same address while the countdown runs sends no new code.
                    // The page still opens, with the remaining time.
                    if (mSameEmail) {
                        // When the email address is the same as that of the last request,
                        // a new code is only sent once the previous countdown has stopped
                        if (timerState == MSDKCountDownTimer.STOP) {
                            MSDKPlatform.Account.requestVerifyCode(MSDK_BIND_UI_CHANNEL, mEmailAccount, MSDK_LOGIN_WITH_CODE_TYPE, MSDK_PASSPORT_ACCOUNT_TYPE, langType,"","");
                            MSDKCountDownTimer.getInstance().startTimer();
                        }
                    } else {
                        // If the mailbox address changes, the previous countdown timer needs to be canceled first.
                        // At the same time, it is necessary to send a verification code to the mailbox at this time, and then start the countdown again
                        if (timerState == MSDKCountDownTimer.RUNNING) {
                            MSDKCountDownTimer.getInstance().cancelTimer();
                        }

                        // to get verification code
                        MSDKPlatform.Account.requestVerifyCode(MSDK_BIND_UI_CHANNEL, mEmailAccount, MSDK_LOGIN_WITH_CODE_TYPE, MSDK_PASSPORT_ACCOUNT_TYPE, langType,"","");
                        MSDKCountDownTimer.getInstance().startTimer();
                    }


                } else {
                    //email has registered
                    MSDKLog.d("account exists and registered");
                    String accountExistsError = ResourceUtil.getLocaleStringResource(mActivity, currentLocale, R.string.msdk_bind_account_exists);
                    mNoticeTextView.setText(accountExistsError);
                    mNoticeTextView.setVisibility(View.VISIBLE);
                }
            } else {
                //If there is an error in verifying the mailbox, it is not allowed to bind
                MSDKLog.d("check register status error: " + loginRet.retCode + " message: " + loginRet.retMsg);

                mNoticeTextView.setText(loginRet.retMsg);
                mNoticeTextView.setVisibility(View.VISIBLE);
            }
            return true;
        }
        return true;
    }


    /**
     * Handles Account replies for the bind UI. Returns false only when the UI is closed. Every
     * other reply, including IDs other than 1317, is consumed.
     */
    public boolean checkHandleAccountRetInBindUI(MSDKAccountRet accountRet, String seqId) {
        MSDKLog.d("[ " + seqId + " ] checkHandleAccountRetInBindUI invoked, accountRet: " + accountRet);
        if (!isBindUIOpen) {
            MSDKLog.d("[ " + seqId + " ] bind ui is not opened, no need to hanle in ui");
            return false;
        }

        // The page switch happens whether this check succeeded or failed. A failed check counts as
        // "not received".
        if (accountRet.methodNameID == 1317) {
            if (accountRet.retCode == 0) {
                // The interface for checking whether the message has been received succeeded
                if (accountRet.isReceiveEmail == 1) {
                    mIsAlreadyReceiveEmail = true;
                } else {
                    mIsAlreadyReceiveEmail = false;
                }
            } else {
                // Failed to check the mailbox, treat it as not received yet
                MSDKLog.d("check register status error: " + accountRet.retCode + " message: " + accountRet.retMsg);
                mIsAlreadyReceiveEmail = false;
            }

            //go to enter verify code page
            MSDKLog.d("[ " + seqId + " ] send verify code success, go to enter verify code page");

            //hide the notice of the main layout
            if (mNoticeTextView != null) {
                mNoticeTextView.setVisibility(View.INVISIBLE);
            }
            //set the back button visible
            if (mBackButton != null) {
                mBackButton.setVisibility(View.VISIBLE);
            }
            if (mBindUIEnterEmailLayout != null) {
                mBindUIEnterEmailLayout.setVisibility(View.INVISIBLE);
            }

            //initialize view
            if (mBindUIEnterVerifyCodeLayout == null) {
                ViewStub enterVerifyCodeLayoutStub = mBindUIContainerLayout.findViewById(R.id.layout_msdk_bind_ui_enter_verify_code);
                //get finish time
                int timerState = MSDKCountDownTimer.getInstance().getTimerState();
                // Enter the send mail page to reload to get the current count down value
                int countDownTime = mCountDownTime;
                if (timerState == MSDKCountDownTimer.RUNNING) {
                    countDownTime = MSDKCountDownTimer.getInstance().getTimerRemain();
                }

                mBindUIEnterVerifyCodeLayout = new MSDKBindUIEnterVerifyCodeLayout(mActivity, enterVerifyCodeLayoutStub, countDownTime, mEmailAccount, currentLocale);
            }


            // Set on every pass, because the layout may have been created for an earlier address.
            mBindUIEnterVerifyCodeLayout.setEmailAccount(mEmailAccount);
            mBindUIEnterVerifyCodeLayout.setVisibility(View.VISIBLE);
            if (mIsAlreadyReceiveEmail) {
                mBindUIEnterVerifyCodeLayout.setReceiveEmailGroupVisible(View.INVISIBLE);
            } else {
                mBindUIEnterVerifyCodeLayout.setReceiveEmailGroupVisible(View.VISIBLE);
            }

            // The listener is reattached on each pass, so the layout always reports to this
            // instance.
            mBindUIEnterVerifyCodeLayout.setListener(MSDKBindUI.this);
        }
        return true;
    }


    @Override
    public void onConfirmButtonClick() {

    }


    /**
     * The keyboard is hidden first, while the activity window is still available. The view or
     * dialog is detached before the references are cleared.
     */
    private void destroyBindUIView() {
        if (mActivity != null) {
            // Close the soft keyboard
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
            }
        }

        if (!isUE4Engine) {
            MSDKLog.d("destroyBindUIView - Unity implementation");
            if (mParentLayout != null) {
                // removeView must run before mCurrentView is nulled below, or the layout would
                // stay attached to the content view.
                mParentLayout.removeView(mCurrentView);
            }
            if(mCurrentView != null){
                mCurrentView.removeAllViews();
            }
        } else {
            MSDKLog.d("destroyBindUIView - UE4 implementation");
            if (mBindUIContainerDialog != null) {
                mBindUIContainerDialog.dismiss();
            }
        }


        if (!isUE4Engine) {
            MSDKLog.d("destroyBindUIView - Unity implementation");
            mCurrentView = null;
            mParentLayout = null;
        } else {
            MSDKLog.d("destroyBindUIView - UE4 implementation");
            mBindUIContainerDialog = null;
        }

        // The verify code layout is destroyed before its reference is dropped, so the next open
        // builds a new one.
        if (mBindUIEnterVerifyCodeLayout != null) {
            mBindUIEnterVerifyCodeLayout.destroyView();
        }

        mCloseButton = null;
        mBindUIContainerLayout = null;
        mNextButton = null;
        mEmailEditText = null;
        mNoticeTextView = null;
        mBindUIEnterVerifyCodeLayout = null;
        mSuccessTextView = null;
        mBindUISuccessLayout = null;
        mEmailTitleTextView = null;
        // mEmailAccount is not cleared, so submitting the same address after reopening still
        // counts as the same email.
        mSameEmail = false;
        isBindUIOpen = false;
    }


}
