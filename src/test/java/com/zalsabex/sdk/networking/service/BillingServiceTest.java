/*
 * Runs BillingService's endpoints through the server held by GgTesting and awaits each returned
 * task. Each test logs in a new payer and derives the account id from its token. buy wraps the
 * steps that a Google Play purchase commit needs: cache the transaction info, record the purchase
 * in PlayStore, then commit. Tests check that a purchase is credited once and counts toward the
 * top-up limit, and that a rebate card is redeemed a day at a time. They also check that catalog
 * queries need the app id and the session's key, that event pricing follows joining and leaving,
 * and how rebateId and apiVersion choose product items.
 */
package com.zalsabex.sdk.networking.service;

import static com.ixtefen.pay.android.GooglePayTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.ixtefen.pay.android.GGErrorCode;
import com.ixtefen.pay.android.GGPayRequest;
import com.ixtefen.pay.android.GooglePayTest;
import com.ixtefen.pay.android.Product;
import com.ixtefen.pay.android.data.GGPayment;
import com.zalsabex.sdk.GGLoginSession;
import com.zalsabex.sdk.GgTesting;
import com.zalsabex.sdk.cache.PayCachePreference;
import com.zalsabex.sdk.data.AuthToken;
import com.zalsabex.sdk.helper.Security;
import com.zalsabex.sdk.networking.model.ChannelsResp;
import com.zalsabex.sdk.networking.model.CommitResp;
import com.zalsabex.sdk.networking.model.PaymentEligibility;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/** BillingService's endpoints against the GG server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AuthToken token;
    private String accountId;

    @Before
    public void setUp() throws Exception {
        // The random suffix gives every test a payer name of its own.
        GooglePayTest.logIn("payer-" + UUID.randomUUID());
        token = GGLoginSession.getCurrentSession().getTokenValue();
        // The account id is Security.md5 of the open id joined with the package name; the purchase
        // and the commit both carry it.
        accountId = Security.md5(token.getOpenId() + context.getPackageName());
    }

    /**
     * Takes alternating keys and values, so pairs must have an even length.
     */
    private Map<String, String> params(String... pairs) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) params.put(pairs[i], pairs[i + 1]);
        return params;
    }

    private CommitResp buy(String productJson) throws Exception {
        Product product = Product.create(new ProductDetails(productJson));
        // The transaction info is saved for the account before the commit, as the commit test
        // below also does.
        PayCachePreference.saveTransactionInfo(accountId, "TW", product);
        Purchase purchase = PlayStore.addPurchase(product.getProductId(), accountId, "3#7", Purchase.PurchaseState.PURCHASED);
        return await(BillingService.commitGooglePayment(context, purchase, 3, 7, accountId));
    }

    @Test
    public void commitIsCreditedOnceAndCountsTowardsTheTopupLimit() throws Exception {
        Product gems = Product.create(new ProductDetails(GooglePayTest.GEMS));
        PayCachePreference.saveTransactionInfo(accountId, "TW", gems);
        Purchase purchase = PlayStore.addPurchase("gems_60", accountId, "3#7", Purchase.PurchaseState.PURCHASED);
        CommitResp first = await(BillingService.commitGooglePayment(context, purchase, 3, 7, accountId));
        assertFalse(first.isError());
        assertEquals(60, first.getAppPointAmount());
        assertEquals("60 Gems", first.getItemName());
        // A second commit of the same purchase returns the first transaction id, so the item is
        // credited once.
        assertEquals(first.getCurrentCommitTxnId(), await(BillingService.commitGooglePayment(context, purchase, 3, 7, accountId)).getCurrentCommitTxnId());
        // The same purchase JSON with another signature is refused with ERROR_IN_PARAMS.
        CommitResp forged = await(BillingService.commitGooglePayment(context, new Purchase(purchase.getOriginalJson(), "forged"), 3, 7, accountId));
        assertEquals(GGErrorCode.ERROR_IN_PARAMS.getCode().intValue(), forged.getErrorCode());

        GGPayRequest request = GooglePayTest.request("TW", 50, "TWD");
        // After the 60-point purchase, a check with 50 as the last argument fails as over the
        // top-up limit and reports 50 as the limit in local currency, while 60 passes.
        PaymentEligibility overLimit = await(BillingService.checkPaymentEligibility(token, "TW", gems, request, 50));
        assertFalse(overLimit.eligible);
        assertEquals(PaymentEligibility.ERROR_REASON_TOPUP_EXCEEDED, overLimit.reason);
        assertEquals(50, overLimit.totalLimitInLocalCurrency, 0);
        assertTrue(await(BillingService.checkPaymentEligibility(token, "TW", gems, request, 60)).eligible);
        // Region XX with no last argument is refused for the currency rather than for the limit.
        assertEquals(PaymentEligibility.ERROR_REASON_CURRENCY_BAN, await(BillingService.checkPaymentEligibility(token, "XX", gems, request, null)).reason);
    }

    @Test
    public void rebateCardIsRedeemedDayByDay() throws Exception {
        CommitResp pass = buy(GooglePayTest.PASS);
        assertEquals(30, pass.getRemainingDays());
        CompletableFuture<String> redeemed = new CompletableFuture<>();
        // redeemRebateCard answers through a callback, so a future is completed from it and
        // awaited.
        BillingService.redeemRebateCard(redeemed::complete,
                params("access_token", token.getAuthToken(), "rebate_card_id", String.valueOf(pass.getRebateCardId())));
        JSONObject answer = new JSONObject(GgTesting.INSTANCE.await(redeemed));
        // One redemption of the 30-day pass leaves 29 days and grants 10 points.
        assertEquals(29, answer.getInt("remaining_days"));
        assertEquals(10, answer.getInt("app_point_amount"));
    }

    @Test
    public void catalogQueriesAnswerTheSignedApp() throws Exception {
        Map<String, String> app = params("app_id", GgTesting.APP_ID);
        assertEquals(3, await(BillingService.getPaymentAppItems(app)).getItems().size());
        assertEquals(2, await(BillingService.getPaymentChannels(app)).getChannels().size());
        assertEquals("Monthly card", await(BillingService.getPaymentRebates(params("access_token", token.getAuthToken(), "rebate_ids", "11")))
                .getRebates().get(0).name);
        // Without app_id the channel query fails with ERROR_IN_PARAMS.
        assertEquals(GGErrorCode.ERROR_IN_PARAMS.getCode().intValue(), await(BillingService.getPaymentChannels(params())).getErrorCode());

        // A session with a different app key makes the same query fail with UNKNOWN_ERROR, so the
        // request depends on the session's key.
        GGLoginSession.setCurrentSession(new GGLoginSession(GGLoginSession.SessionProvider.FACEBOOK, "not-the-key", token));
        assertEquals(GGErrorCode.UNKNOWN_ERROR.getCode().intValue(), await(BillingService.getPaymentChannels(app)).getErrorCode());
    }

    @Test
    public void payEventIsJoinedPricedAndLeft() throws Exception {
        assertEquals("less_1", await(BillingService.getLessIsMoreEvents(params("app_id", GgTesting.APP_ID))).getEvents().get(0).eventId);
        Map<String, String> event = params("access_token", token.getAuthToken(), "event_id", "less_1");
        // Pricing fails before payEventInit and works after it; the first cancel succeeds and a
        // second fails because the event was already left.
        assertTrue(await(BillingService.getEventPricing(event)).isFailure());
        assertEquals("less_1", await(BillingService.payEventInit(event)).getEventId());
        assertEquals("NT$15", await(BillingService.getEventPricing(event)).getPrices().get(0).price);
        assertTrue(await(BillingService.payEventCancel(event)).isSuccessful());
        assertTrue(await(BillingService.payEventCancel(event)).isFailure());
    }

    /**
     * Flattens every channel's items into channelId:itemId:name strings so that results compare as
     * one ordered list.
     */
    private static List<String> items(ChannelsResp resp) {
        List<String> items = new ArrayList<>();
        for (GGPayment.PaymentChannel channel : resp.getChannels()) {
            for (GGPayment.Denomination item : channel.getItems()) items.add(channel.channelId + ":" + item.itemId + ":" + item.getName());
        }
        return items;
    }

    /**
     * The request has region TW, currency TWD and no amount; rebateId and apiVersion are set on
     * its client payment request for getProductItems to read.
     */
    private ChannelsResp productItems(long rebateId, int apiVersion, Map<String, String> params) throws Exception {
        GGPayRequest request = GooglePayTest.request("TW", null, "TWD");
        request.getClientPaymentRequest().rebateId = rebateId;
        request.getClientPaymentRequest().apiVersion = apiVersion;
        return await(BillingService.getProductItems(context, request, params));
    }

    @Test
    public void productItemsFollowTheRebateAsked() throws Exception {
        Map<String, String> app = params("app_id", GgTesting.APP_ID);
        // rebateId 0 gives only gems_60, while -1 adds both rebate items, with month_pass named
        // Monthly card as the rebate query above returns.
        assertEquals(List.of("google_play:gems_60:60 Gems"), items(productItems(0, 2, app)));
        assertEquals(List.of("google_play:gems_60:60 Gems", "google_play:month_pass:Monthly card", "card:card_pass:Card rebate"),
                items(productItems(-1, 2, app)));
        // rebateId 11 lists the same three items under other names, and with apiVersion 1 only
        // month_pass is left.
        assertEquals(List.of("google_play:gems_60:60 Gems", "google_play:month_pass:Monthly Pass", "card:card_pass:Card pass"),
                items(productItems(11, 2, app)));
        assertEquals(List.of("google_play:month_pass:Monthly Pass"), items(productItems(11, 1, app)));
        // Without app_id the items call fails with ERROR_IN_PARAMS.
        assertEquals(GGErrorCode.ERROR_IN_PARAMS.getCode().intValue(), productItems(0, 2, params()).getErrorCode());

        // In this catalog the second channel has no items, and that channel adds nothing to the
        // list.
        GgTesting.INSTANCE.getServer().payments.setCatalog("{\"channels\":[{\"channel_id\":\"google_play\",\"items\":[{\"item_id\":\"gems_60\",\"name\":\"60 Gems\"}]},"
                + "{\"channel_id\":\"empty\",\"items\":[]}]}");
        assertEquals(List.of("google_play:gems_60:60 Gems"), items(productItems(-1, 2, app)));
        // The shared catalog is put back before the logout check.
        GgTesting.INSTANCE.getServer().payments.setCatalog(GooglePayTest.CATALOG);
        // the rebate names cannot be had once the token is gone
        AuthService.logoutSync(token.getAuthToken(), token.getRefreshToken());
        // After logout the whole result is null, not a response with an error code.
        assertNull(productItems(-1, 2, app));
    }
}
