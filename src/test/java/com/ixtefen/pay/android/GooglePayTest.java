/*
 * Runs payments through NewGoogleIabPayRequestHandler and GGBillingDataSource under Robolectric,
 * against a PlayStore whose products, purchase states and response codes each test sets, and a
 * server given the CATALOG JSON. setUp signs in a fresh random player, resets PlayStore, adds the
 * two products, builds an activity, creates the shared data source and drains the main looper.
 * tearDown destroys every handler made through handler(). Each test drives startPay, consumeAll or
 * querySkuDetails and reads the outcome through await, errorOf, dataOf or error. logIn, await and
 * request are public and static.
 */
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
import com.zalsabex.sdk.GgTesting;
import com.zalsabex.sdk.data.AuthToken;
import com.zalsabex.sdk.data.Result;
import com.zalsabex.sdk.helper.Security;
import com.zalsabex.sdk.networking.model.CommitResp;
import com.zalsabex.sdk.networking.service.AuthService;
import com.zalsabex.sdk.networking.service.BillingService;
import com.zalsabex.server.ProviderSignIn;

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
import java.util.UUID;

/** The Google Play channel end to end: the pay handler, the billing data source, the Play Store and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    /**
     * A one-time product as ProductDetails JSON: 30000000 micros divided by one million is NT$30
     * in TWD.
     */
    public static final String GEMS = "{\"productId\":\"gems_60\",\"productType\":\"inapp\",\"title\":\"60 Gems\",\"name\":\"60 Gems\","
            + "\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":30000000,\"formattedPrice\":\"NT$30\",\"priceCurrencyCode\":\"TWD\"}}";
    /**
     * A subscription with one monthly base plan at 90000000 micros, that is NT$90 for each P1M
     * period.
     */
    public static final String PASS = "{\"productId\":\"month_pass\",\"productType\":\"subs\",\"title\":\"Monthly Pass\",\"name\":\"Monthly Pass\","
            + "\"subscriptionOfferDetails\":[{\"basePlanId\":\"monthly\",\"offerId\":null,\"offerToken\":\"monthly-token\",\"pricingPhases\":"
            + "[{\"priceAmountMicros\":90000000,\"formattedPrice\":\"NT$90\",\"priceCurrencyCode\":\"TWD\",\"billingPeriod\":\"P1M\",\"recurrenceMode\":1}]}]}";
    /**
     * The google_play channel sells gems_60 (60 points, no rebate) and month_pass (rebate 11, a
     * 30-day card, subscription), while the card channel's item uses rebate 12. One event prices
     * gems_60 at NT$15, and region XX bans TWD.
     */
    public static final String CATALOG = "{\"channels\":[{\"channel_id\":\"google_play\",\"name\":\"Google Play\",\"items\":["
            + "{\"item_id\":\"gems_60\",\"name\":\"60 Gems\",\"price_code\":\"TWD\",\"app_point_amount\":60},"
            + "{\"item_id\":\"month_pass\",\"name\":\"Monthly Pass\",\"price_code\":\"TWD\",\"app_point_amount\":90,\"rebate_id\":11,\"is_subscription\":true}]},"
            + "{\"channel_id\":\"card\",\"name\":\"Game card\",\"items\":[{\"item_id\":\"card_pass\",\"name\":\"Card pass\",\"rebate_id\":12}]}],"
            + "\"rebates\":[{\"rebate_id\":11,\"name\":\"Monthly card\",\"days\":30,\"daily_points\":10},{\"rebate_id\":12,\"name\":\"Card rebate\",\"days\":7,\"daily_points\":5}],"
            + "\"events\":[{\"event_id\":\"less_1\",\"name\":\"Less is more\",\"prices\":[{\"item_id\":\"gems_60\",\"price\":\"NT$15\"}]}],"
            + "\"banned_currencies\":{\"XX\":\"TWD\"}}";

    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    /**
     * Handlers built through handler(), each destroyed in tearDown.
     */
    private final List<NewGoogleIabPayRequestHandler> handlers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // A random user gives each test its own open id, and so its own accountId and pay-map
        // keys.
        logIn("player-" + UUID.randomUUID());
        PlayStore.reset();
        PlayStore.addProduct(new ProductDetails(GEMS));
        PlayStore.addProduct(new ProductDetails(PASS));
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        // Creates the data source with the application context; later calls pass null and expect
        // this instance to exist already.
        GGBillingDataSource.getInstance((Application) activity.getApplicationContext());
        // Drains the work posted to the main looper, so each test begins from a settled state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        for (NewGoogleIabPayRequestHandler handler : handlers) handler.onDestroy();
    }

    @Test
    public void unpaidPurchaseEndsCancelledAndLetsTheNextPaymentStart() throws Exception {
        NewGoogleIabPayRequestHandler handler = handler(3, 7);
        // The pay-map key joins open id, package, server id and role id with '#', so handler(3, 7)
        // gives "<openId>#<package>#3#7".
        String key = GGLoginSession.getCurrentSession().getOpenId() + "#" + activity.getPackageName() + "#3#7";
        Task<Result> pay = handler.startPay(activity, request("TW", null, "TWD"), "gems_60");
        // Checked before awaiting: the key is present only while the payment is open.
        assertTrue(GGBillingDataSource.getInstance(null).userToHandlerMap.containsKey(key));
        // With no purchase state set, the flow ends as user-cancelled and its key is removed.
        assertEquals(GGErrorCode.PAYMENT_USER_CANCELLED, errorOf(await(pay)));
        assertFalse(GGBillingDataSource.getInstance(null).userToHandlerMap.containsKey(key));
        // the handler is free again: the next payment reaches the store too
        assertEquals(GGErrorCode.PAYMENT_USER_CANCELLED, errorOf(await(handler.startPay(activity, request("TW", null, "TWD"), "gems_60"))));
    }

    @Test
    public void paidProductIsCommittedConsumedAndReported() throws Exception {
        NewGoogleIabPayRequestHandler handler = handler(3, 7);
        PlayStore.setNextPurchaseState(Purchase.PurchaseState.PURCHASED);
        // The top-up limit of 100 is above the NT$30 price, so the payment goes through.
        Map<String, Object> paid = dataOf(await(handler.startPay(activity, request("TW", 100, "TWD"), "gems_60")));
        // Points and name come from the catalog's gems_60 entry; with no rebate, the rebate card
        // id is 0 and the quantity 1.
        assertEquals(60, paid.get("app_point_amount"));
        assertTrue(((String) paid.get("txn_id")).startsWith("TXN"));
        assertEquals("60 Gems", paid.get("item_name"));
        assertEquals(0L, paid.get("rebate_card_id"));
        assertEquals(1, paid.get("quantity"));
        // consumed: nothing is left to restore
        assertTrue(await(handler.consumeAll()).isEmpty());
    }

    @Test
    public void paidSubscriptionIsAcknowledgedCarriesItsRebateCardAndIsNotCommittedTwice() throws Exception {
        NewGoogleIabPayRequestHandler handler = handler(3, 7);
        PlayStore.setNextPurchaseState(Purchase.PurchaseState.PURCHASED);
        // The catalog gives month_pass rebate 11, whose 30 days become remaining_days, and a
        // rebate card id is issued.
        Map<String, Object> paid = dataOf(await(handler.startPay(activity, request("TW", null, "TWD"), "month_pass")));
        assertEquals("Monthly Pass", paid.get("item_name"));
        assertEquals(30, paid.get("remaining_days"));
        assertNotEquals(0L, paid.get("rebate_card_id"));
        // still owned (acknowledged, not consumed), but the pay cache skips it
        assertTrue(await(handler.consumeAll()).isEmpty());
    }

    @Test
    public void pendingPurchaseAndSubscriptionBoundElsewhereKeepTheirErrors() throws Exception {
        NewGoogleIabPayRequestHandler handler = handler(3, 7);
        PlayStore.setNextPurchaseState(Purchase.PurchaseState.PENDING);
        // A pending purchase reports PAYMENT_ERROR_PENDING_TRANSACTION rather than success or
        // cancel.
        assertEquals(GGErrorCode.PAYMENT_ERROR_PENDING_TRANSACTION, errorOf(await(handler.startPay(activity, request("TW", null, "TWD"), "gems_60"))));
        // still pending at Google, and committed a moment ago: not committed again yet
        assertTrue(await(handler.consumeAll()).isEmpty());

        // the pass is already owned, and the server bound it to role 8: buying it for role 7 again
        Purchase owned = PlayStore.addPurchase("month_pass", accountId(), "3#7", Purchase.PurchaseState.PURCHASED);
        // Committing the owned pass directly for role 8 binds it on the server, so the later
        // startPay for role 7 gets PAYMENT_ERROR_SUBSCRIPTION_BINDING.
        assertFalse(await(BillingService.commitGooglePayment(activity, owned, 3, 8, accountId())).isError());
        assertEquals(GGErrorCode.PAYMENT_ERROR_SUBSCRIPTION_BINDING, errorOf(await(handler.startPay(activity, request("TW", null, "TWD"), "month_pass"))));
    }

    @Test
    public void refusalsBeforeTheStore() throws Exception {
        NewGoogleIabPayRequestHandler handler = handler(3, 7);
        // USD differs from the TWD the catalog gives gems_60, and is refused with
        // IllegalArgumentException.
        assertTrue(error(handler.startPay(activity, request("TW", null, "USD"), "gems_60")) instanceof IllegalArgumentException);
        // Region XX bans TWD through the catalog's banned_currencies.
        assertEquals(GGErrorCode.GOP_RESTRICTED_CURRENCY, ((GGException) error(handler.startPay(activity, request("XX", null, "TWD"), "gems_60"))).getErrorCode());
        // A limit of 10 is below the NT$30 price.
        assertEquals(GGErrorCode.GOP_TOPUP_EXCEEDED, ((GGException) error(handler.startPay(activity, request("TW", 10, "TWD"), "gems_60"))).getErrorCode());
        // An ITEM_UNAVAILABLE launch answer fails with a plain message rather than a GGErrorCode.
        PlayStore.setNextLaunchResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
        assertEquals("Failed to launch the billing flow.", error(handler.startPay(activity, request("TW", null, "TWD"), "gems_60")).getMessage());
        // With the token removed, payment fails as GOP_ERROR_TOKEN.
        GGLoginSession.removeInvalidToken();
        assertEquals(GGErrorCode.GOP_ERROR_TOKEN, ((GGException) error(handler.startPay(activity, request("TW", null, "TWD"), "gems_60"))).getErrorCode());
    }

    @Test
    public void consumeAllRestoresThePlayersOwnPurchasesOnly() throws Exception {
        NewGoogleIabPayRequestHandler handler = handler(3, 7);
        // Purchases carrying this player's account id are restored, and so are those with empty
        // ids or "null#null" as server and role; another account's purchase is skipped.
        Purchase mine = PlayStore.addPurchase("gems_60", accountId(), "3#7", Purchase.PurchaseState.PURCHASED);
        PlayStore.addPurchase("gems_60", "someone-else", "3#7", Purchase.PurchaseState.PURCHASED);
        Purchase noIds = PlayStore.addPurchase("gems_60", "", "", Purchase.PurchaseState.PURCHASED);
        Purchase nullIds = PlayStore.addPurchase("gems_60", accountId(), "null#null", Purchase.PurchaseState.PURCHASED);
        List<Pair<Purchase, CommitResp>> restored = await(handler.consumeAll());
        List<Purchase> committed = new ArrayList<>();
        for (Pair<Purchase, CommitResp> pair : restored) {
            assertFalse(pair.second.isError());
            committed.add(pair.first);
        }
        // Compared as sets, so the order of restoring does not matter here.
        assertEquals(new java.util.HashSet<>(Arrays.asList(mine, noIds, nullIds)), new java.util.HashSet<>(committed));
        // the player's purchases were consumed; the other player's stays owned and is skipped again
        assertTrue(await(handler.consumeAll()).isEmpty());
    }

    @Test
    public void querySkuDetailsMergesBothTypesAndFailsWhole() throws Exception {
        // No server or role is needed just to query products.
        NewGoogleIabPayRequestHandler handler = handler(null, null);
        List<ProductDetails> details = await(handler.querySkuDetails(Collections.singletonList("gems_60"), Collections.singletonList("month_pass")));
        assertEquals(Arrays.asList("gems_60", "month_pass"), Arrays.asList(details.get(0).getProductId(), details.get(1).getProductId()));
        PlayStore.setSubscriptionsSupported(false);
        // With subscriptions unsupported, the whole query yields null, not the in-app half alone.
        assertNull(await(handler.querySkuDetails(Collections.singletonList("gems_60"), Collections.singletonList("month_pass"))));
    }

    @Test
    public void dataSourceReconnectsWithBackoffAndGatesEveryCall() throws Exception {
        GGBillingDataSource source = GGBillingDataSource.getInstance(null);
        // Setup will fail, and a disconnect follows, so the source shows SERVICE_DISCONNECTED.
        PlayStore.setSetupResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
        PlayStore.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, source.getBillingSetupComplete().getValue().getResponseCode());
        // While disconnected every call is refused: false for product queries, and null for the
        // feature check and the launch.
        assertFalse(source.queryProductDetailsAsync(Collections.singletonList("gems_60"), BillingClient.ProductType.INAPP, (r, p) -> { }));
        assertNull(source.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS));
        assertNull(source.launchBillingFlow(activity, null));
        // retried after 1 s (answered unavailable), then after 2 s more
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, source.getBillingSetupComplete().getValue().getResponseCode());
        // Setup now succeeds, but only the next retry sees it.
        PlayStore.setSetupResponseCode(BillingClient.BillingResponseCode.OK);
        // 1999 ms after the first retry, the second has not run, so the state is still
        // unavailable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, source.getBillingSetupComplete().getValue().getResponseCode());
        // One more millisecond reaches the 2000 ms delay, and that retry picks up OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(BillingClient.BillingResponseCode.OK, source.getBillingSetupComplete().getValue().getResponseCode());
    }

    @Test
    public void onDestroyCancelsThePaymentByCallAndWhenTheActivityIsDestroyed() throws Exception {
        // Built directly rather than through handler(), so tearDown never touches it after its
        // activity is gone.
        NewGoogleIabPayRequestHandler handler = new NewGoogleIabPayRequestHandler(activity, 3, 7);
        GGBillingDataSource source = GGBillingDataSource.getInstance(null);
        // Creating a handler observes the data source's setup state.
        assertTrue(source.getBillingSetupComplete().hasObservers());
        Task<Result> pay = handler.startPay(activity, request("TW", null, "TWD"), "gems_60");
        // Destroying the activity cancels the open payment, empties the pay map and removes the
        // observer.
        controller.destroy();
        assertTrue(GgTesting.INSTANCE.await(pay).isCancelled());
        assertTrue(source.userToHandlerMap.isEmpty());
        assertFalse(source.getBillingSetupComplete().hasObservers());

        NewGoogleIabPayRequestHandler byCall = handler(3, 7);
        pay = byCall.startPay(activity, request("TW", null, "TWD"), "gems_60");
        // Calling onDestroy directly has the same effect on the payment and the observer.
        byCall.onDestroy();
        assertTrue(GgTesting.INSTANCE.await(pay).isCancelled());
        assertFalse(source.getBillingSetupComplete().hasObservers());
    }

    @Test
    public void channelIconAndName() {
        NewGoogleIabPayRequestHandler handler = handler(null, null);
        assertEquals(R.drawable.msdk_googleplay_icon, handler.getImageResId());
        // The icon id must resolve to a drawable in the test's resources.
        assertTrue(activity.getDrawable(handler.getImageResId()) != null);
        assertEquals("Google Play In-App Purchases", handler.getDisplayName(activity));
    }

    /** Points the GG SDK at the server stand-in, gives it the catalog and signs a Facebook user in, as the game's login does. */
    public static void logIn(String user) throws Exception {
        GgTesting.INSTANCE.setUp(true);
        // The catalog is given to the server before sign-in, so every later payment and restore
        // reads it.
        GgTesting.INSTANCE.getServer().payments.setCatalog(CATALOG);
        AuthToken token = AuthService.exchangeFacebookTokenSync(ProviderSignIn.signIn(ProviderSignIn.FACEBOOK, user), "",
                GgTesting.APP_ID, GgTesting.APP_KEY, false, "login").unwrap();
        // Pay requests read their access token from this current session, as CommitReq does.
        GGLoginSession.setCurrentSession(new GGLoginSession(GGLoginSession.SessionProvider.FACEBOOK, GgTesting.APP_KEY, token));
    }

    public static <T> T await(Task<T> task) throws Exception {
        GgTesting.INSTANCE.await(task);
        // Rethrows the task's error so that a failed task fails the test; a cancelled task returns
        // a null result.
        if (task.isFaulted()) throw task.getError();
        return task.getResult();
    }

    private static GGErrorCode errorOf(Result result) {
        return result.getErrorCode();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> dataOf(Result result) {
        // Asserts SUCCESS first, with the Result's text as the message, then casts the data to the
        // field map the pay flow returns.
        assertEquals(result.toString(), GGErrorCode.SUCCESS, result.getErrorCode());
        return (Map<String, Object>) result.unwrap();
    }

    private NewGoogleIabPayRequestHandler handler(Integer serverId, Integer roleId) {
        NewGoogleIabPayRequestHandler handler = new NewGoogleIabPayRequestHandler(activity, serverId, roleId);
        handlers.add(handler);
        return handler;
    }

    /**
     * Server 3 and role 7 are fixed to match handler(3, 7). The chosen item carries only the price
     * code, which the refusal test shows is checked against the catalog.
     */
    public static GGPayRequest request(String region, Integer topupLimit, String priceCode) {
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
        // Same derivation as CommitReq's account id: the md5 of the open id followed by the
        // package name.
        return Security.md5(GGLoginSession.getCurrentSession().getOpenId() + activity.getPackageName());
    }

    private static Exception error(Task<?> task) throws Exception {
        try {
            await(task);
        } catch (Exception e) {
            return e;
        }
        // Thrown after the try block, so it is not caught and returned; reached only when the task
        // succeeded.
        throw new AssertionError("the task did not fail");
    }
}
