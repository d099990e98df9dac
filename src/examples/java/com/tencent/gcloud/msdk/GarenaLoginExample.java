package com.tencent.gcloud.msdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;

import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginParams;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.core.login.AutoLoginInterface;
import com.tencent.gcloud.msdk.core.login.LoginInterface;
import com.zalsabex.server.GgServer;
import com.zalsabex.server.ProviderSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the MSDK core's part for the Garena login plugins with the GG server stand-in running:
 * creates GarenaLogin and GarenaExtend by class name, logs a guest in, logs out, auto-logs in
 * without and with a kept session, logs in through Facebook, asks getBindInfo, and prints every
 * result that leaves through IT.
 */
@RunWith(RobolectricTestRunner.class)
public class GarenaLoginExample {

    private GameSide game;

    /** Runs the main thread until the call's result arrives, and prints it. */
    private void answer(String step, Runnable call) throws InterruptedException {
        int count = game.results.size();
        call.run();
        for (int i = 0; i < 3000 && game.results.size() <= count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        System.out.println("== " + step);
        System.out.println("   result " + (game.results.size() > count ? game.results.get(count) : "none"));
    }

    private static MSDKLoginParams params(String seqID, int methodID, String subChannel) {
        MSDKLoginParams params = new MSDKLoginParams();
        params.seqID = seqID;
        params.methodID = methodID;
        params.subChannel = subChannel;
        return params;
    }

    @Test
    public void run() throws Exception {
        // The app id and key of src/main/assets/MSDKConfig.ini, registered at the server stand-in.
        GgServer server = GgServer.start();
        server.registerApp("100067", "k3y-100067");
        System.out.println("GG server stand-in at " + server.rootUrl());
        // An installed app is signed; the encrypted preferences derive their keys from that.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082010a0282010100c0ffee")};
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MSDKPlatform.initialize(activity);
        game = new GameSide();

        Object plugin = Class.forName("com.tencent.gcloud.msdk.login.GarenaLogin").getConstructor(String.class).newInstance("1");
        LoginInterface login = (LoginInterface) plugin;
        AutoLoginInterface autoLogin = (AutoLoginInterface) plugin;
        Object extend = Class.forName("com.tencent.gcloud.msdk.extend.GarenaExtend").getConstructor(String.class).newInstance("2");
        System.out.println("== plugins created, reports " + game.reports);

        answer("autoLogin, nothing kept", () -> autoLogin.autoLogin(params("3", 111, "Guest")));
        answer("login Guest", () -> login.login(params("4", 112, "Guest")));
        // The core keeps the login it accepted: its channelInfo is the plugin's pluginData.
        MSDKLoginRet kept = new MSDKLoginRet(112, 0, 0, "");
        kept.channelInfo = game.last().getString("pluginData");
        MSDKLogin.setLoginRet(kept);
        answer("autoLogin, the guest session kept", () -> autoLogin.autoLogin(params("5", 111, "Guest")));
        MSDKBaseParams logout = params("6", 117, null);
        answer("logout", () -> login.logout(logout));
        MSDKLogin.setLoginRet(null);
        answer("autoLogin after logout", () -> autoLogin.autoLogin(params("7", 111, "Guest")));
        answer("login Facebook, the player cancels", () -> login.login(params("8", 112, "Facebook")));
        ProviderSignIn.setUserAtPrompt(ProviderSignIn.FACEBOOK, "fb-ann");
        MSDKLoginParams facebook = params("9", 112, "Facebook");
        facebook.permissions = "public_profile,email";
        answer("login Facebook as fb-ann", () -> login.login(facebook));
        System.out.println("   permissions asked " + ProviderSignIn.permissionsAsked(ProviderSignIn.FACEBOOK));
        ProviderSignIn.setUserAtPrompt(ProviderSignIn.GOOGLE, "google-ann");
        answer("bind Google to the Facebook account in this app", () -> login.login(params("10", 113, "Google")));
        answer("getBindInfo", () -> {
            try {
                extend.getClass().getMethod("getBindInfo", String.class, String.class).invoke(extend, "", "11");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        server.stop();
    }
}
