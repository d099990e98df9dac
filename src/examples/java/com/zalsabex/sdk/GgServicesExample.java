/*
 * Runs the GG SDK login calls against a local GgServer in Robolectric. After registering app
 * 100067 and giving the package a signature, it reads the device id, registers a guest and grants
 * a guest token. It then exchanges one Facebook sign-in token that was issued and one forged
 * token. Callback-style calls complete a CompletableFuture, and await runs the main looper until
 * the supplier gives a non-null value. GGPlatform is initialized and given the app id and key
 * before any of these calls.
 */
package com.zalsabex.sdk;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;

import com.zalsabex.sdk.data.AuthToken;
import com.zalsabex.sdk.data.GuestAccountRegInfo;
import com.zalsabex.sdk.deviceId.DeviceIdManager;
import com.zalsabex.sdk.networking.service.AuthService;
import com.zalsabex.sdk.request.ResponseType;
import com.zalsabex.server.GgServer;
import com.zalsabex.server.ProviderSignIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the GG server stand-in, then does what the game's login does through the GG SDK:
 * reads the device id, registers a guest and grants its token, and exchanges a Facebook token.
 */
@RunWith(RobolectricTestRunner.class)
public class GgServicesExample {

    /**
     * Each of up to 3000 rounds runs the queued main-looper work and then asks the supplier; null
     * means not ready yet, so it sleeps 5 ms and tries again. After about 3000 × 5 ms = 15 s of
     * sleep it throws IllegalStateException, so a supplier whose real answer is null cannot be
     * awaited this way.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null) return result;
            Thread.sleep(5);
        }
        throw new IllegalStateException("no answer");
    }

    @Test
    public void run() throws Exception {
        GgServer server = GgServer.start();
        server.registerApp("100067", "k3y-100067");
        System.out.println("GG server stand-in at " + server.rootUrl());

        // An installed app is signed; the encrypted preferences derive their keys from that.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082010a0282010100c0ffee")};
        GGPlatform.initialize(app);
        GGPlatform.setAppId("100067");
        GGPlatform.setAppKey("k3y-100067");

        // The first call answers at once from the cache (empty) and has the id generated in the background.
        System.out.println("getDeviceId (first call) -> '" + DeviceIdManager.getDeviceId() + "'");
        // The supplier maps an empty id to null so await keeps polling until a non-empty id
        // appears, then calls getDeviceId again to return it.
        System.out.println("getDeviceId (later) -> " + await(() -> DeviceIdManager.getDeviceId().isEmpty() ? null : DeviceIdManager.getDeviceId()));

        CompletableFuture<String> registered = new CompletableFuture<>();
        // The callback completes the future with the server's answer string, which is parsed for
        // uid; a null answer makes await time out, and non-JSON text makes JSONObject throw.
        AuthService.registerGuest(new GuestAccountRegInfo("guest-password"), registered::complete);
        String uid = new JSONObject(await(() -> registered.getNow(null))).getString("uid");
        System.out.println("registerGuest -> uid " + uid);

        // A guest session with no token is set before grantGuestToken, which then uses the new uid
        // and the same password given at registration.
        GGLoginSession.setCurrentSession(new GGLoginSession(GGLoginSession.SessionProvider.GUEST, GGPlatform.getAppKey(), null));
        CompletableFuture<JSONObject> granted = new CompletableFuture<>();
        AuthService.grantGuestToken(uid, "guest-password", ResponseType.TOKEN, GGPlatform.getAppId(), granted::complete);
        // The AuthToken is parsed from the response's data object under the GUEST provider value.
        AuthToken guestToken = AuthToken.parseExchangeResponse(GGLoginSession.SessionProvider.GUEST.getValue(), await(() -> granted.getNow(null)).getJSONObject("data"));
        System.out.println("grantGuestToken -> open id " + guestToken.getOpenId() + ", token " + guestToken.getAuthToken());

        String facebookToken = ProviderSignIn.signIn(ProviderSignIn.FACEBOOK, "fb-user-1");
        // The sync call returns a Result; unwrap is called only when isSucceed is true, and
        // otherwise the error code is printed.
        AuthClient.Result exchanged = AuthService.exchangeFacebookTokenSync(facebookToken, "", GGPlatform.getAppId(),
                GGPlatform.getAppKey(), false, "login");
        System.out.println("exchangeFacebookTokenSync -> " + (exchanged.isSucceed()
                ? "open id " + exchanged.unwrap().getOpenId() + ", main platform " + exchanged.unwrap().getMainPlatform()
                : exchanged.getErrorCode()));
        // Sends the literal token "forged" with an empty app key and prints only the error code.
        System.out.println("exchangeFacebookTokenSync(forged token) -> "
                + AuthService.exchangeFacebookTokenSync("forged", "", GGPlatform.getAppId(), "", false, "login").getErrorCode());

        server.stop();
    }
}
