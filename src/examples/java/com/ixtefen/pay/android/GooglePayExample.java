/*
 * Drives a Play payment from start to finish in Robolectric. It starts a local GgServer with one
 * registered app and a one-item channel catalog, adds the matching Play product, and signs a
 * player in so that a login session exists. It then fetches the channels, gives the "google_play"
 * channel to a NewGoogleIabPayRequestHandler and pays for gems_60. The server, catalog and session
 * are all set up before the first billing call. await ties each asynchronous bolts Task to the
 * test thread by running main-looper work until the Task completes.
 */
package com.ixtefen.pay.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import bolts.Task;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.ProductDetails;
import com.ixtefen.pay.android.data.GGPayment;
import com.zalsabex.sdk.GGLoginSession;
import com.zalsabex.sdk.GGPlatform;
import com.zalsabex.sdk.data.AuthToken;
import com.zalsabex.sdk.networking.model.ChannelsResp;
import com.zalsabex.sdk.networking.service.AuthService;
import com.zalsabex.sdk.networking.service.BillingService;
import com.zalsabex.server.GgServer;
import com.zalsabex.server.ProviderSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The part of the GG pay flow that picks the Google Play channel: with a player signed in, it asks
 * the server for the channels, hands the Google Play channel to its handler and pays for 60 gems.
 * The Play Store stand-in answers unpaid, so the payment ends cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePayExample {
    /**
     * Compared with each channel's channelId; it equals the channel_id in the catalog JSON, so the
     * one catalog channel is the one selected.
     */
    private static final String GOOGLE_PLAY_CHANNEL = "google_play";

    @Test
    public void run() throws Exception {
        GgServer server = GgServer.start();
        server.registerApp("100067", "k3y-100067");
        server.payments.setCatalog("{\"channels\":[{\"channel_id\":\"google_play\",\"name\":\"Google Play\",\"items\":["
                + "{\"item_id\":\"gems_60\",\"name\":\"60 Gems\",\"price_code\":\"TWD\",\"app_point_amount\":60}]}]}");
        // productId matches the catalog's item_id gems_60; priceAmountMicros is in millionths, so
        // 30000000 / 1,000,000 = 30, which agrees with the formatted NT$30.
        PlayStore.addProduct(new ProductDetails("{\"productId\":\"gems_60\",\"productType\":\"inapp\",\"title\":\"60 Gems\","
                + "\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":30000000,\"formattedPrice\":\"NT$30\",\"priceCurrencyCode\":\"TWD\"}}"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GGPlatform.initialize(activity);
        GGPlatform.setAppId("100067");
        GGPlatform.setAppKey("k3y-100067");
        // The provider token from signing fb-player in is exchanged with the app id and key set
        // just above, and unwrap() turns the result into the AuthToken that the session needs.
        AuthToken token = AuthService.exchangeFacebookTokenSync(ProviderSignIn.signIn(ProviderSignIn.FACEBOOK, "fb-player"), "",
                GGPlatform.getAppId(), GGPlatform.getAppKey(), false, "login").unwrap();
        GGLoginSession.setCurrentSession(new GGLoginSession(GGLoginSession.SessionProvider.FACEBOOK, GGPlatform.getAppKey(), token));

        GGPayRequest.ClientPaymentRequest client = new GGPayRequest.ClientPaymentRequest();
        client.region = "TW";
        client.appServerId = 3;
        client.roleId = 7;
        ChannelsResp channels = await(BillingService.getProductItems(activity, new GGPayRequest(client, null),
                Collections.singletonMap("app_id", GGPlatform.getAppId())));
        NewGoogleIabPayRequestHandler handler = new NewGoogleIabPayRequestHandler(activity, client.appServerId, client.roleId);
        // The loop does not stop at the first match; each channel whose id equals
        // GOOGLE_PLAY_CHANNEL is passed to setPaymentChannel.
        for (GGPayment.PaymentChannel channel : channels.getChannels()) {
            if (GOOGLE_PLAY_CHANNEL.equals(channel.channelId)) handler.setPaymentChannel(channel);
        }
        GGPayment.Denomination gems = handler.getPaymentChannel().getDenomination("gems_60");
        System.out.println("Channel: " + handler.getDisplayName(activity) + ", item: " + gems.getName());

        // The Task is awaited rather than read at once, because it completes only after queued
        // main-looper work has run.
        Task<?> pay = handler.startPay(activity, new GGPayRequest(client, gems), gems.itemId);
        System.out.println("startPay(gems_60) -> " + await(pay));
        // The handler is torn down before the server stops.
        handler.onDestroy();
        server.stop();
    }

    /**
     * Polls up to 3000 rounds, each running all queued main-looper work and then sleeping 5 ms, so
     * it gives up after about 3000 × 5 ms = 15 s of sleep. A timeout does not throw by itself:
     * control falls through to the checks below, and a faulted task rethrows its own error.
     */
    private static <T> T await(Task<T> task) throws Exception {
        for (int i = 0; i < 3000 && !task.isCompleted(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        if (task.isFaulted()) throw task.getError();
        return task.getResult();
    }
}
