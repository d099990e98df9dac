package com.ixtefen.pay.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import bolts.Task;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.ProductDetails;
import com.ixtefen.pay.android.data.GGPayment;
import com.zalsabex.sdk.data.Result;
import com.zalsabex.sdk.networking.model.ChannelsResp;
import com.zalsabex.sdk.networking.service.BillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The part of the GG pay flow that picks the Google Play channel: it asks the server for the
 * channels, hands the Google Play channel to its handler and pays for 60 gems. The Play Store
 * stand-in answers unpaid, so the payment ends cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePayExample {
    private static final String GOOGLE_PLAY_CHANNEL = "google_play";

    @Test
    public void run() throws Exception {
        // TODO(issue 4): start the server stand-in with the catalog, log a guest in
        PlayStore.addProduct(new ProductDetails(GooglePayTest.GEMS));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        GGPayRequest request = GooglePayTest.request("TW", null, "TWD");
        Map<String, String> params = new HashMap<>();
        ChannelsResp channels = await(BillingService.getProductItems(activity, request, params));
        NewGoogleIabPayRequestHandler handler = new NewGoogleIabPayRequestHandler(activity,
                request.getClientPaymentRequest().getAppServerId(), request.getClientPaymentRequest().getRoleId());
        for (GGPayment.PaymentChannel channel : channels.getChannels()) {
            if (GOOGLE_PLAY_CHANNEL.equals(channel.channelId)) handler.setPaymentChannel(channel);
        }
        System.out.println("Channel: " + handler.getDisplayName(activity) + ", items: " + handler.getPaymentChannel().getItems().size());
        Result result = await(handler.startPay(activity, request, "gems_60"));
        System.out.println("Google Play payment of gems_60: " + result);
        handler.onDestroy();
    }

    private static <T> T await(Task<T> task) throws Exception {
        return GooglePayTest.await(task);
    }
}
