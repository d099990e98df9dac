package com.ixtefen.pay.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;

import bolts.Task;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.ixtefen.msdk.R;
import com.ixtefen.pay.android.data.GGPayment;
import com.ixtefen.pay.android.exception.GGException;
import com.zalsabex.sdk.GGLoginSession;
import com.zalsabex.sdk.data.Result;
import com.zalsabex.sdk.helper.Security;
import com.zalsabex.sdk.networking.model.CommitResp;
import com.zalsabex.sdk.networking.service.BillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The Google Play channel end to end: the pay handler, the billing data source, the Play Store and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    static final String GEMS = "{\"productId\":\"gems_60\",\"productType\":\"inapp\",\"title\":\"60 Gems\",\"name\":\"60 Gems\","
            + "\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":30000000,\"formattedPrice\":\"NT$30\",\"priceCurrencyCode\":\"TWD\"}}";
    static final String PASS = "{\"productId\":\"month_pass\",\"productType\":\"subs\",\"title\":\"Monthly Pass\",\"name\":\"Monthly Pass\","
            + "\"subscriptionOfferDetails\":[{\"basePlanId\":\"monthly\",\"offerId\":null,\"offerToken\":\"monthly-token\",\"pricingPhases\":"
            + "[{\"priceAmountMicros\":90000000,\"formattedPrice\":\"NT$90\",\"priceCurrencyCode\":\"TWD\",\"billingPeriod\":\"P1M\",\"recurrenceMode\":1}]}]}";
    static final String CATALOG = "{\"channels\":[{\"channel_id\":\"google_play\",\"name\":\"Google Play\",\"items\":["
            + "{\"item_id\":\"gems_60\",\"name\":\"60 Gems\",\"price_code\":\"TWD\",\"app_point_amount\":60},"
            + "{\"item_id\":\"month_pass\",\"name\":\"Monthly Pass\",\"price_code\":\"TWD\",\"app_point_amount\":90,\"rebate_id\":11,\"is_subscription\":true}]},"
            + "{\"channel_id\":\"card\",\"name\":\"Game card\",\"items\":[{\"item_id\":\"card_pass\",\"name\":\"Card pass\",\"rebate_id\":12}]}],"
            + "\"rebates\":[{\"rebate_id\":11,\"name\":\"Monthly card\",\"days\":30,\"daily_points\":10},{\"rebate_id\":12,\"name\":\"Card rebate\",\"days\":7,\"daily_points\":5}],"
            + "\"events\":[{\"event_id\":\"less_1\",\"name\":\"Less is more\",\"prices\":[{\"item_id\":\"gems_60\",\"price\":\"NT$15\"}]}],"
            + "\"banned_currencies\":{\"XX\":\"TWD\"}}";

    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    private final List<NewGoogleIabPayRequestHandler> handlers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // TODO(issue 4): start the server stand-in, give it CATALOG, log a guest in
        PlayStore.reset();
        PlayStore.addProduct(new ProductDetails(GEMS));
        PlayStore.addProduct(new ProductDetails(PASS));
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        GGBillingDataSource.getInstance((Application) activity.getApplicationContext());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        for (NewGoogleIabPayRequestHandler handler : handlers) handler.onDestroy();
    }

    static <T> T await(Task<T> task) throws Exception {
        for (int i = 0; i < 2000 && !task.isCompleted(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        if (task.isFaulted()) throw task.getError();
        return task.getResult();
    }

    private NewGoogleIabPayRequestHandler handler(Integer serverId, Integer roleId) {
        NewGoogleIabPayRequestHandler handler = new NewGoogleIabPayRequestHandler(activity, serverId, roleId);
        handlers.add(handler);
        return handler;
    }

    static GGPayRequest request(String region, Integer topupLimit, String priceCode) {
        GGPayRequest.ClientPaymentRequest client = new GGPayRequest.ClientPaymentRequest();
        client.region = region;
        client.topupLimit = topupLimit;
        client.appServerId = 3;
        client.roleId = 7;
        GGPayment.Denomination chosen = new GGPayment.Denomination();
        chosen.priceCode = priceCode;
        return new GGPayRequest(client, chosen);
    }

    private String accountId() {
        return Security.md5(GGLoginSession.getCurrentSession().getOpenId() + activity.getPackageName());
    }

    private static Exception error(Task<?> task) throws Exception {
        try {
            await(task);
        } catch (Exception e) {
            return e;
        }
        throw new AssertionError("the task did not fail");
    }
}
