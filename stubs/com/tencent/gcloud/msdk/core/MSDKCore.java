package com.tencent.gcloud.msdk.core;

import android.os.Handler;
import android.os.Looper;

import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.account.MSDKAccountRet;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.api.login.ui.MSDKBindUI;
import com.tencent.gcloud.msdk.tools.IT;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the game's native MSDK core (not in this repo) and the Passport account service
 * behind it: it opens the bind UI as the core does, takes MSDKPlatform's Login.canBind/bind and
 * Account.getReceiveEmail/requestVerifyCode, and answers from the request and what it keeps in
 * memory. A bind request without an account or a code is an invalid argument (11); an email that
 * is bound cannot bind again; each email gets a new 6-digit code on every request and only its
 * latest code binds it. Each reply is posted to the main thread, offered to the open bind UI's
 * checkHandle... method, and when that does not take it, handed to the game through
 * IT.onPluginRetCallback (login observer 101, account observer 1301); each reply is printed.
 */
public class MSDKCore {

    public static final int LOGIN_OBSERVER_ID = 101;
    public static final int ACCOUNT_OBSERVER_ID = 1301;

    private static final Set<String> sBoundEmails = new HashSet<>();
    private static final Map<String, String> sIssuedCodes = new HashMap<>();
    private static final Map<String, Integer> sReceiveEmail = new HashMap<>();
    private static final SecureRandom sRandom = new SecureRandom();
    private static MSDKBindUI sBindUI;
    private static int sSeq;

    public static void openBindUI(String seqID, MSDKLoginParams loginParams) {
        sBindUI = new MSDKBindUI();
        sBindUI.openBindUI(seqID, loginParams);
    }

    /**
     * The last code the account service mailed to this address (the player's inbox), or null.
     */
    public static synchronized String mailedCode(String email) {
        return sIssuedCodes.get(email);
    }

    public static synchronized void canBind(String channel, String accountJson, String extraJson) {
        String account = IT.getJsonString(accountJson, "account");
        MSDKLoginRet ret = new MSDKLoginRet(128, IT.isEmpty(account) ? 11 : 0, 0, "");
        boolean bound = sBoundEmails.contains(account);
        ret.extraJson = "{\"canBind\":" + !bound + ",\"isRegister\":" + bound + "}";
        reply(ret);
    }

    public static synchronized void bind(String channel, String permissions, String subChannel, String extraJson) {
        String account = IT.getJsonString(extraJson, "account");
        String issued = sIssuedCodes.get(account);
        MSDKLoginRet ret;
        if (IT.isEmpty(account) || IT.getJsonInt(extraJson, "verifyCode") == -1) {
            ret = new MSDKLoginRet(113, 11, 0, "");
        } else if (sBoundEmails.contains(account)) {
            ret = new MSDKLoginRet(113, 9999, "this email is already bound", 0, "");
        } else if (issued == null || Integer.parseInt(issued) != IT.getJsonInt(extraJson, "verifyCode")) {
            ret = new MSDKLoginRet(113, 9999, 2114, "invalid verification code");
        } else {
            sBoundEmails.add(account);
            sIssuedCodes.remove(account);
            sReceiveEmail.put(account, IT.getJsonInt(extraJson, "isReceiveEmail") == 1 ? 1 : 0);
            ret = new MSDKLoginRet(113, 0, 0, "");
            ret.channelInfo = "{\"account\":\"" + account + "\"}";
        }
        reply(ret);
    }

    public static synchronized void getReceiveEmail(String channel, String account, int accountType, String langType,
                                                    String areaCode, String extraJson) {
        MSDKAccountRet ret = new MSDKAccountRet(1317, 0);
        Integer receive = sReceiveEmail.get(account);
        ret.isReceiveEmail = receive == null ? 0 : receive;
        String seqID = nextSeqID();
        post(() -> {
            boolean taken = sBindUI != null && sBindUI.checkHandleAccountRetInBindUI(ret, seqID);
            print(ret, seqID, taken);
            if (!taken) {
                IT.onPluginRetCallback(ACCOUNT_OBSERVER_ID, ret, seqID);
            }
        });
    }

    public static synchronized void requestVerifyCode(String channel, String account, int codeType, int accountType,
                                                      String langType, String areaCode, String extraJson) {
        sIssuedCodes.put(account, String.format("%06d", sRandom.nextInt(1000000)));
    }

    private static void reply(MSDKLoginRet ret) {
        ret.seqID = nextSeqID();
        post(() -> {
            boolean taken = sBindUI != null && sBindUI.checkHandleInBindUI(ret, ret.seqID);
            print(ret, ret.seqID, taken);
            if (!taken) {
                IT.onPluginRetCallback(LOGIN_OBSERVER_ID, ret, ret.seqID);
            }
        });
    }

    private static void print(MSDKRet ret, String seqID, boolean taken) {
        System.out.println("[MSDK core] [ " + seqID + " ] reply method " + ret.methodNameID + ", retCode "
                + ret.retCode + ", thirdCode " + ret.thirdCode + ", extraJson " + ret.extraJson
                + (taken ? ", taken by the bind UI" : ", to the game"));
    }

    private static String nextSeqID() {
        return "core-" + (++sSeq);
    }

    private static void post(Runnable reply) {
        new Handler(Looper.getMainLooper()).post(reply);
    }
}
