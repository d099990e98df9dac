/*
 * Exposes guest-account, event-report, bind-info, registration-form and recall-config operations
 * of the platform SDK as methods that take a JSON parameter string and a sequence ID. Each outcome
 * is reported by building an MSDKExtendRet with 1111, a code and the operation's name, then
 * passing it to IT.onPluginRetCallback with 1101 and the same sequence ID. Six methods first
 * require MSDKPlatform.getActivity() to be non-null and report code 17 otherwise, so the platform
 * must be initialized before they are called. Only the guest uid and pwd getters return data
 * directly; every other method returns null or an empty string. getBindInfo and
 * openRegistrationForm report from SDK listener callbacks.
 */
package com.tencent.gcloud.msdk.extend;

import android.os.Bundle;

import com.zalsabex.sdk.GGLoginSession;
import com.zalsabex.sdk.GGPlatform;
import com.zalsabex.sdk.account.MigrateGuestUtil;
import com.zalsabex.sdk.data.AuthToken;
import com.zalsabex.sdk.networking.model.BindPlatformInfoResponse;
import com.zalsabex.sdk.networking.model.BoundedAccount;
import com.zalsabex.sdk.networking.service.AuthService;
import com.zalsabex.sdk.registration.UserRegistrationDialogCallback;
import com.zalsabex.sdk.registration.model.RegistrationFormResult;
import com.ixtefen.android.model.Result;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.extend.MSDKExtendRet;
import com.tencent.gcloud.msdk.common.GarenaUtil;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields of its own; the state it works on lives in MSDKPlatform, GGPlatform, the login
 * session and the static utility class, so separate instances share the same settings.
 */
public class GarenaExtend {

    /**
     * Passes the sequence ID to the utility class's initialize; because this is the constructor,
     * it runs before any method can be called on the instance.
     */
    public GarenaExtend(String seqID) {
        MSDKLog.d("[ " + seqID + "] Garena Extend initialize");
        GarenaUtil.initialize(seqID);

    }

    /**
     * 注销游客账号的登录
     */
    public String resetGuest(String paramsJson, String seqID) {
        // The reset is given the current activity, so it runs only when one exists; code 0 is
        // reported right after GGResetGuest returns, and no outcome of that call is checked.
        if (MSDKPlatform.getActivity() != null) {
            GGPlatform.GGResetGuest(MSDKPlatform.getActivity());
            MSDKLog.d("[ " + seqID + "] resetGuest");
            MSDKExtendRet extendRet = new MSDKExtendRet(1111, 0,
                                                        "Garena", "resetGuest");
            IT.onPluginRetCallback(1101, extendRet, seqID);
        } else {
            MSDKLog.e(
                    "[ " + seqID + "] must execute MSDKlatform.initialize() first !!!");
            MSDKExtendRet extendRet = new MSDKExtendRet(1111,
                                                        17, "Garena", "resetGuest");
            IT.onPluginRetCallback(1101, extendRet, seqID);
        }
        return null;
    }

    /**
     * 上报游戏数据到Facebook
     * @param paramsJson 需要上报的游戏事件以及参数
     */
    public String facebookReportEvent(String paramsJson, String seqID) {
        MSDKLog.d("[ " + seqID + " ] reportEvent paramsJson : " + paramsJson);
        // With no activity, no event is sent: code 17 is reported and the method returns before
        // paramsJson is parsed.
        if (MSDKPlatform.getActivity() == null) {
            MSDKLog.e(
                    "[ " + seqID + "] must execute MSDKlatform.initialize() first !!!");
            MSDKExtendRet extendRet = new MSDKExtendRet(1111,
                                                        17, "Garena", "reportEvent");
            IT.onPluginRetCallback(1101, extendRet, seqID);
            return null;
        }
        // eventName falls back to an empty string when the key is missing or parsing fails, and
        // reportParams stays null unless a params key exists; these defaults decide which send
        // call runs below.
        String eventName = "";
        Map<String, String> reportParams = null;
        if (IT.isNonEmpty(paramsJson)) {
            try {
                JSONObject paramsObject = new JSONObject(paramsJson);
                if (paramsObject.has("eventName")) {
                    eventName = paramsObject.getString("eventName");
                    MSDKLog.d("[ " + seqID + "] eventName : " + eventName);
                }
                if (paramsObject.has("params")) {
                    reportParams = new HashMap<>();
                    // getString returns the params value as text, which is then parsed again as a
                    // JSON object, so params may be a nested object or a string that holds one;
                    // each value is kept as its optString text, e.g. {"level":5,"mode":"pvp"}
                    // becomes level -> "5" and mode -> "pvp".
                    String params = paramsObject.getString("params");
                    MSDKLog.d("[ " + seqID + "] params : " + params);
                    JSONObject json = new JSONObject(params);
                    Iterator<String> iterator = json.keys();
                    while(iterator.hasNext()) {
                        String key = String.valueOf(iterator.next());
                        String value = json.optString(key);
                        reportParams.put(key, value);
                    }
                }
            } catch (JSONException e) {
                MSDKLog.e(
                        "[" + seqID + "] json parse error, message : " + e.getMessage());
            }
        }

        Iterator<Map.Entry<String, String>> paramIterator;
        // An empty map counts as having no parameters, so a params value of {} and an unparsable
        // params value both take the branch without a Bundle.
        if(reportParams != null && reportParams.size() != 0) {
            MSDKLog.d("[" + seqID + "] Garena report with eventName : " + eventName
                              + " and has parameters");
            paramIterator = reportParams.entrySet().iterator();
            Bundle bundle = new Bundle();

            // Each entry is copied into the Bundle as a string, so a number in the input reaches
            // the SDK as text.
            while(paramIterator.hasNext()) {
                Map.Entry<String, String> param = paramIterator.next();
                bundle.putString(param.getKey(), param.getValue());
            }
            GGPlatform.GGSendEventToFacebook(MSDKPlatform.getActivity(), eventName, bundle);

            // Both branches report code 0 once the send call returns; the SDK's own delivery
            // outcome is not looked at here.
            MSDKExtendRet extendRet = new MSDKExtendRet(1111, 0,
                                                        "Garena", "reportEvent");
            IT.onPluginRetCallback(1101, extendRet, seqID);
        } else {
            MSDKLog.d(
                    "[" + seqID + "] Garena report with eventName :  " + eventName +
                            " and has no parameter");
            GGPlatform.GGSendEventToFacebook(MSDKPlatform.getActivity(), eventName);
            MSDKExtendRet extendRet = new MSDKExtendRet(1111, 0,
                                                        "Garena", "reportEvent");
            IT.onPluginRetCallback(1101, extendRet, seqID);
        }

        return null;
    }

    /**
     * 迁移游客数据
     */
    public String migrateGuestData(String paramsJson, String seqID){
        MSDKLog.d("[ " + seqID + " ] migrateGuestData paramsJson : " + paramsJson);
        // The migration runs only when there is an activity; that branch sends nothing to the
        // callback, so only the missing-activity case reports, with code 17.
        if (MSDKPlatform.getActivity() != null) {
            MigrateGuestUtil.migrateGuestData(MSDKPlatform.getActivity());
            MSDKLog.d("[ " + seqID + "] migrateGuestData");
        } else {
            MSDKLog.e(
                    "[ " + seqID + "] must execute MSDKlatform.initialize() first !!!");
            MSDKExtendRet extendRet = new MSDKExtendRet(1111,
                                                        17, "Garena", "migrateGuestData");
            IT.onPluginRetCallback(1101, extendRet, seqID);
        }
        return null;
    }

    /**
     * 设置游客的uid和pwd
     */
    public String setGuestUidAndPwd(String paramsJson, String seqID){
        MSDKLog.d("[ " + seqID + " ] setGuestUidAndPwd");
        if (MSDKPlatform.getActivity() != null) {
            // uid and pwd stay null when paramsJson is empty, malformed or missing either key, and
            // the check below then treats the call as bad input.
            String uid = null;
            String pwd = null;
            if (IT.isNonEmpty(paramsJson)) {
                try {
                    JSONObject paramsObject = new JSONObject(paramsJson);
                    if (paramsObject.has("uid")) {
                        uid = paramsObject.getString("uid");
                    }

                    if (paramsObject.has("pwd")) {
                        pwd = paramsObject.getString("pwd");
                    }
                } catch (JSONException e) {
                    MSDKLog.e("[" + seqID + "] json parse error, message : " + e.getMessage());
                }
            }
            // Only the uid goes into this log line; the password value is left out.
            MSDKLog.d(
                    "[ " + seqID + "] setGuestUidAndPwd uid: " + uid);
            // Both values must be non-empty, otherwise the SDK is not called and code 11 is
            // reported; e.g. {"uid":"123"} with no pwd gives 11.
            if (IT.isNonEmpty(uid) && IT.isNonEmpty(pwd)) {
                // An exception from the SDK setter is reported with the same code 11 as missing
                // input, so the callback alone cannot tell the two cases apart.
                try {
                    GGPlatform.setGuestUidAndPwd(uid, pwd);
                    MSDKExtendRet extendRet = new MSDKExtendRet(1111,
                                                                0, "Garena", "setGuestUidAndPwd");
                    IT.onPluginRetCallback(1101, extendRet,
                                           seqID);
                } catch (Exception e) {
                    MSDKLog.d("setGuestUidAndPwd execute error, msg: " + e.getMessage());
                    MSDKExtendRet extendRet = new MSDKExtendRet(1111,
                                                                11, "Garena", "setGuestUidAndPwd");
                    IT.onPluginRetCallback(1101, extendRet,
                                           seqID);
                }
            } else {
                MSDKLog.d(
                        "[ " + seqID + "]  please check uid or pwd is empty");
                MSDKExtendRet extendRet = new MSDKExtendRet(1111,
                                                            11, "Garena", "setGuestUidAndPwd");
                IT.onPluginRetCallback(1101, extendRet, seqID);
            }

        } else {
            MSDKLog.e(
                    "[ " + seqID + "] must execute MSDKlatform.initialize() first !!!");
            MSDKExtendRet extendRet = new MSDKExtendRet(1111,
                                                        17, "Garena", "setGuestUidAndPwd");
            IT.onPluginRetCallback(1101, extendRet, seqID);
        }
        return null;
    }

    /**
     * 获取当前游客的uid
     */
    public String getGuestUid(String paramsJson, String seqID) {
        MSDKLog.d("[ " + seqID + " ] getGuestUid paramsJson : " + paramsJson);
        // The uid is the return value itself and stays null unless the SDK getter succeeds; the
        // callback is used only for the missing-activity case, with code 17.
        String guestUid = null;
        if (MSDKPlatform.getActivity() != null) {
            try {
                // An exception from the SDK getter is logged and swallowed, leaving the null
                // result.
                guestUid = GGPlatform.getGuestUid();
            } catch (Exception e) {
                MSDKLog.e(
                        "[ " + seqID + "] get guest uid catch exception : " + e.getMessage());
            }
        } else {
            MSDKLog.e(
                    "[ " + seqID + "] must execute MSDKlatform.initialize() first !!!");
            MSDKExtendRet extendRet = new MSDKExtendRet(1111,
                                                        17, "Garena", "getGuestUid");
            IT.onPluginRetCallback(1101, extendRet, seqID);
        }
        MSDKLog.d(
                "[ " + seqID + "] get guest uid is: " + guestUid);
        return guestUid;
    }

    /**
     * 获取当前游客的pwd
     */
    public String getGuestPwd(String paramsJson, String seqID){
        MSDKLog.d("[ " + seqID + " ] getGuestPwd paramsJson : " + paramsJson);
        // Works like getGuestUid: the password is the return value, null on failure or when there
        // is no activity, and the log below records only whether it is empty.
        String guestPwd = null;
        if (MSDKPlatform.getActivity() != null) {
            try {
                guestPwd = GGPlatform.getGuestPwd();
            } catch (Exception e) {
                MSDKLog.e(
                        "[ " + seqID + "] get guest pwd catch exception : " + e.getMessage());
            }
        } else {
            MSDKLog.e(
                    "[ " + seqID + "] must execute MSDKlatform.initialize() first !!!");
            MSDKExtendRet extendRet = new MSDKExtendRet(1111,
                                                        17, "Garena", "getGuestPwd");
            IT.onPluginRetCallback(1101, extendRet, seqID);
        }
        MSDKLog.d(
                "[ " + seqID + "] get guest pwd is empty: " + IT.isEmpty(guestPwd));
        return guestPwd;
    }

    public String getBindInfo(String paramsJson, String seqID){
        MSDKLog.d("[ " + seqID + " ] getBindInfo");
        try {
            // The token is read before the request and kept as a final local because the callback
            // later reads its primary platform; an exception here or while starting the request
            // goes to the catch block at the end.
            final AuthToken authToken = GGLoginSession.getCurrentSession().getTokenValue();
            // This method returns an empty string whatever the request does, so the caller gets
            // the outcome only through IT.onPluginRetCallback, either from onPluginResult or from
            // the catch block.
            AuthService.getAppPlatformBindInfo(authToken.getAuthToken(),
                                               new GGPlatform.Callback<BindPlatformInfoResponse>() {
                                                   @Override
                                                   public void onPluginResult(BindPlatformInfoResponse response) {
                                                       // Starts as code 0; only the failure branch below
                                                       // changes the code.
                                                       MSDKExtendRet extendRet = new MSDKExtendRet(1111,
                                                                                                   0,
                                                                                                   "Garena",
                                                                                                   "getBindInfo");
                                                       // A failed request (no response) or a non-empty server
                                                       // error takes precedence. The callback then carries 9999,
                                                       // an empty retMsg and thirdCode -1, with the server text
                                                       // in thirdMsg.
                                                       if (response == null || !IT.isEmpty(response.getError())) {
                                                           extendRet.retCode = 9999;
                                                           extendRet.retMsg = "";
                                                           extendRet.thirdCode = -1;
                                                           extendRet.thirdMsg = response == null ? "request failed" : response.getError();
                                                       }else{
                                                           // On success, extraJson holds availablePlatforms,
                                                           // availableChannels and boundedAccounts, and also
                                                           // primaryPlatform as an int and primaryChannel, but
                                                           // only when the token has a primary platform.
                                                           JSONObject result = new JSONObject();
                                                           try{
                                                               result.put("availablePlatforms", new JSONArray(
                                                                       response.getAvailablePlatforms()));

                                                               // availableChannels is built from the same list as
                                                               // availablePlatforms, so the two arrays line up
                                                               // index by index.
                                                               result.put("availableChannels", new JSONArray(
                                                                       getChannels(response.getAvailablePlatforms())));
                                                               if (authToken.getPrimaryPlatform() != null) {
                                                                   result.put("primaryPlatform",
                                                                              authToken.getPrimaryPlatform().intValue());

                                                                   result.put("primaryChannel",
                                                                              GarenaUtil.GetChannelFromGGPlatform(
                                                                                      authToken.getPrimaryPlatform()));
                                                               }
                                                               result.put("boundedAccounts",
                                                                          new JSONArray(getAccounts(response)));
                                                           }catch (JSONException e){
                                                               MSDKLog.e(
                                                                       "getBindInfo result error:" + e.getMessage());
                                                           }
                                                           extendRet.extraJson = result.toString();
                                                           MSDKLog.d("getBindInfo extra json:" + extendRet.extraJson);
                                                       }
                                                       // The failure path and the success path both end in
                                                       // this single report call.
                                                       IT.onPluginRetCallback(1101, extendRet, seqID);
                                                   }

                                                   // Turns each bound account into a map of uid,
                                                   // platformType, its mapped channelType and
                                                   // createTime, with a nested accountInfo map of
                                                   // email, gender, icon and nickName added only when
                                                   // the account has that info; JSONArray wraps these
                                                   // maps as JSON objects.
                                                   private List<Object> getAccounts(BindPlatformInfoResponse response) {
                                                       List<Object> result = new ArrayList<>();
                                                       for (BoundedAccount account: response.getBoundedAccounts()) {
                                                           Map item = new HashMap();
                                                           item.put("uid", account.getUid());
                                                           item.put("platformType", account.getPlatformType());
                                                           item.put("channelType",
                                                                    GarenaUtil.GetChannelFromGGPlatform(
                                                                            account.getPlatformType()));
                                                           item.put("createTime", account.getCreateTime());
                                                           if(account.getAccountInfo() != null){
                                                               Map accountInfo = new HashMap();
                                                               accountInfo.put("email", account.getAccountInfo().getEmail());
                                                               accountInfo.put("gender", account.getAccountInfo().getGender());
                                                               accountInfo.put("icon", account.getAccountInfo().getIcon());
                                                               accountInfo.put("nickName", account.getAccountInfo().getNickName());
                                                               item.put("accountInfo", accountInfo);
                                                           }
                                                           result.add(item);
                                                       }
                                                       return result;
                                                   }

                                                   // Maps each platform to its channel in order, so
                                                   // element i of the result belongs to element i of
                                                   // the input; a null or empty list gives an empty
                                                   // list.
                                                   private List<Integer> getChannels(List<Integer> availablePlatforms) {
                                                       List<Integer> result = new ArrayList<>();
                                                       if (availablePlatforms != null && !availablePlatforms.isEmpty()) {
                                                           for (Integer platform: availablePlatforms) {
                                                               result.add(GarenaUtil.GetChannelFromGGPlatform(platform));
                                                           }
                                                       }
                                                       return result;
                                                   }
                                               });
        }catch (Exception e){
            MSDKLog.e("getBindInfo error:" + e.getMessage());
            MSDKExtendRet extendRet = new MSDKExtendRet(1111,
                                                        9999,
                                                        "Garena",
                                                        "getBindInfo");
            extendRet.thirdCode = -1;
            extendRet.thirdMsg = e.getMessage();
            IT.onPluginRetCallback(1101, extendRet, seqID);
        }
        return "";
    }

    public String openRegistrationForm(String paramsJson, String seqID){
        MSDKLog.d("openRegistrationForm:" + paramsJson);
        // region and locale are read from paramsJson by key and passed to the form unchanged; the
        // form opens on MSDKPlatform.getActivityCur(), not on the getActivity() that the other
        // methods here check.
        String region = IT.getJsonString(paramsJson, "region");
        String locale = IT.getJsonString(paramsJson, "locale");
        // The listener reports under three names with the same sequence ID: openRegistrationForm
        // for the result, and OnRegistrationFormDialogShown and OnRegistrationFormDialogClosed for
        // visibility, so the receiver must tell them apart by the name in MSDKExtendRet.
        GGPlatform.openRegistrationForm(MSDKPlatform.getActivityCur(), region, locale, new UserRegistrationDialogCallback() {
            @Override
            public void onResult(Result<RegistrationFormResult> result) {
                try{
                    MSDKLog.d("openRegistrationForm callback"+result.toString());
                    MSDKExtendRet extendRet;
                    if (result.isSucceed()) {
                        extendRet = new MSDKExtendRet(1111,
                                                                    0,
                                                                    "Garena",
                                                                    "openRegistrationForm");
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // Booleans are sent as 1 or 0 while both minimum ages keep their
                            // values; e.g. a form that was shown and not skipped gives
                            // wasFormDisplayed 1 and hasUserSkipped 0.
                            jsonObject.put("hasUserSkipped", result.unwrap().getHasSkipped() ? 1 : 0);
                            jsonObject.put("isFormRequired", result.unwrap().isRequired() ? 1 : 0);
                            jsonObject.put("isSkippable", result.unwrap().isSkippable() ? 1 : 0);
                            jsonObject.put("hasIdentified", result.unwrap().getHasIdentified() ? 1 : 0);
                            jsonObject.put("gameMinimumAge", result.unwrap().getGameMinAge());
                            jsonObject.put("govMinimumAge", result.unwrap().getGovernmentMinAge());
                            jsonObject.put("wasFormDisplayed", result.unwrap().getWasFormDisplayed() ? 1 : 0);
                        }catch (Exception e){
                            MSDKLog.e(e.getMessage());
                        }
                        extendRet.extraJson = jsonObject.toString();
                    } else {
                        extendRet = new MSDKExtendRet(1111,
                                                                    9999,
                                                                    "Garena",
                                                                    "openRegistrationForm");
                        // A failed result puts the SDK error's numeric code in thirdCode and its
                        // string value in thirdMsg, with code 9999 as the main result.
                        extendRet.thirdCode = result.getErrorCode().getCode();
                        extendRet.thirdMsg = result.getErrorCode().getStringValue();
                    }
                    MSDKLog.d("openRegistrationForm callback result:" + extendRet.extraJson);
                    IT.onPluginRetCallback(1101, extendRet, seqID);
                } catch (Exception e){
                    MSDKLog.e(e.getMessage());
                    MSDKExtendRet extendRet = new MSDKExtendRet(1111,
                                                                9999,
                                                                "Garena",
                                                                "openRegistrationForm");
                    IT.onPluginRetCallback(1101, extendRet, seqID);
                }
            }

            /**
             * 表单对用户可见的时候回调
             */
            @Override
            public void onDialogShown() {
                // Reported with code 0 under its own name and no extraJson, separate from the form
                // result.
                MSDKExtendRet extendRet = new MSDKExtendRet(1111,
                                                            0,
                                                            "Garena",
                                                            "OnRegistrationFormDialogShown");
                IT.onPluginRetCallback(1101, extendRet, seqID);
            }

            /**
             * 表单消失回调
             */
            @Override
            public void onDialogClosed() {
                // Like the shown event, this reports code 0 under a separate name and carries no
                // extraJson.
                MSDKExtendRet extendRet = new MSDKExtendRet(1111,
                                                            0,
                                                            "Garena",
                                                            "OnRegistrationFormDialogClosed");
                IT.onPluginRetCallback(1101, extendRet, seqID);
            }
        });
        return "";
    }

    /**
     * 设置 Garena 召回相关的配置
     * @param paramsJson
     * {"recallEnable" : " bool ", "saveTokenEnable": " bool "}
     * @param seqID
     */
    public String setGarenaRecallConfig(String paramsJson, String seqID) {
        MSDKLog.d("[GarenaRecall] [ " + seqID + " ] setGarenaRecallConfig paramsJson : " + paramsJson);

        try {
            // paramsJson must parse as a JSON object; each key is optional and only the keys
            // present are applied, so {"recallEnable":true} changes recall and leaves the token
            // setting as it was.
            JSONObject jsonObject = new JSONObject(paramsJson);

            if (jsonObject.has("recallEnable")) {
                // getBoolean accepts true or false, or the strings "true" and "false"; any other
                // value throws and reports code 11, but a setting already applied from an earlier
                // key stays applied.
                boolean status = jsonObject.getBoolean("recallEnable");
                GarenaUtil.setRecallEnable(status);
            }

            if (jsonObject.has("saveTokenEnable")) {
                boolean status = jsonObject.getBoolean("saveTokenEnable");
                GarenaUtil.setSaveTokenEnable(status);
            }

            // Code 0 is sent even when neither key is present and nothing was changed.
            MSDKExtendRet extendRet = new MSDKExtendRet(1111,
                                                        0,
                                                        "Garena",
                                                        "setGarenaRecallConfig");
            IT.onPluginRetCallback(1101, extendRet, seqID);

        } catch (JSONException e) {
            MSDKLog.e(
                    "[GarenaRecall] [ " + seqID + " ] setGarenaRecallConfig error : " + e.getMessage());
            MSDKExtendRet extendRet = new MSDKExtendRet(1111,
                                                        11, "Garena", "setGarenaRecallConfig");
            IT.onPluginRetCallback(1101, extendRet, seqID);
        }

        return null;
    }

    /**
     * 获取 Garena 召回相关的配置，结果通过回调的 extraJson 返回：
     * {"recallEnable" : false, "saveTokenEnable" : false}
     */
    public String getGarenaRecallConfig(String paramsJson, String seqID) {
        MSDKLog.d("[GarenaRecall] [ " + seqID + " ] getGarenaRecallConfig");

        // The result is preset to code 0; a JSON error switches the code to 3 and leaves extraJson
        // unset, and the callback is sent in both cases.
        MSDKExtendRet extendRet = new MSDKExtendRet(1111,
                                                    0,
                                                    "Garena",
                                                    "getGarenaRecallConfig");
        try {
            JSONObject data = new JSONObject();
            // Reads the current shared flags, so the values reflect any earlier call to the setter
            // above.
            data.put("recallEnable", GarenaUtil.isRecallEnabled());
            data.put("saveTokenEnable", GarenaUtil.isSaveTokenEnabled());

            extendRet.extraJson = data.toString();

        } catch (JSONException e) {
            MSDKLog.e(
                    "[GarenaRecall] [ " + seqID + " ] getGarenaRecallConfig error : " + e.getMessage());
            extendRet.retCode = 3;
        }

        IT.onPluginRetCallback(1101, extendRet, seqID);
        return null;
    }
}
