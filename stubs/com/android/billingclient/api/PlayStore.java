// Stand-in for the Play Store app's billing service that BillingClient talks to (not to be had
// here): the products on sale and the purchases each account owns, kept in memory. Products and
// outcomes come only from what a test or an example gives it; a launched purchase ends unpaid
// (USER_CANCELED) unless a test's own call to setNextPurchaseState says otherwise.
package com.android.billingclient.api;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PlayStore {
    static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private static final List<BillingClient> clients = new ArrayList<>();
    private static int setupResponseCode = BillingClient.BillingResponseCode.OK;
    private static int nextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
    private static int nextLaunchResponseCode = BillingClient.BillingResponseCode.OK;
    static boolean subscriptionsSupported = true;

    private PlayStore() {
    }

    public static void addProduct(ProductDetails details) {
        products.put(details.getProductId(), details);
    }

    /** The outcome of the next launched purchase only: PURCHASED or PENDING. */
    public static void setNextPurchaseState(int purchaseState) {
        nextPurchaseState = purchaseState;
    }

    /** What the next launch of a purchase screen answers, such as ITEM_UNAVAILABLE. */
    public static void setNextLaunchResponseCode(int responseCode) {
        nextLaunchResponseCode = responseCode;
    }

    /** Whether this device's Play Store sells subscriptions. */
    public static void setSubscriptionsSupported(boolean supported) {
        subscriptionsSupported = supported;
    }

    /** What the next connections answer, such as BILLING_UNAVAILABLE. */
    public static void setSetupResponseCode(int responseCode) {
        setupResponseCode = responseCode;
    }

    /** The billing service goes away: every connected client hears it and must connect again. */
    public static void disconnect() {
        for (BillingClient client : new ArrayList<>(clients)) {
            client.connected = false;
            client.stateListener.onBillingServiceDisconnected();
        }
        clients.clear();
    }

    public static void reset() {
        products.clear();
        owned.clear();
        setupResponseCode = BillingClient.BillingResponseCode.OK;
        nextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
        nextLaunchResponseCode = BillingClient.BillingResponseCode.OK;
        subscriptionsSupported = true;
    }

    static int launch() {
        int code = nextLaunchResponseCode;
        nextLaunchResponseCode = BillingClient.BillingResponseCode.OK;
        return code;
    }

    /** Records a purchase of the product as Google would after paying, and returns it. */
    public static Purchase addPurchase(String productId, String accountId, String profileId, int purchaseState) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("productIds", new JSONArray(Collections.singletonList(productId)))
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", purchaseState)
                    .put("quantity", 1)
                    .put("acknowledged", false)
                    .put("obfuscatedAccountId", accountId)
                    .put("obfuscatedProfileId", profileId);
            owned.put(json.getString("purchaseToken"), json);
            return toPurchase(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 of the SHA-256 of the purchase data: what the server stand-in checks. */
    public static String sign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static BillingResult connect(BillingClient client) {
        client.connected = setupResponseCode == BillingClient.BillingResponseCode.OK;
        if (client.connected && !clients.contains(client)) clients.add(client);
        return BillingClient.result(setupResponseCode);
    }

    static void purchase(BillingFlowParams.ProductDetailsParams product, BillingFlowParams params, PurchasesUpdatedListener listener) {
        int state = nextPurchaseState;
        nextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
        String productId = product.productDetails.getProductId();
        for (JSONObject json : owned.values()) {
            if (json.optJSONArray("productIds").optString(0).equals(productId)) {
                listener.onPurchasesUpdated(BillingClient.result(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED), null);
                return;
            }
        }
        if (state == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            listener.onPurchasesUpdated(BillingClient.result(BillingClient.BillingResponseCode.USER_CANCELED), null);
            return;
        }
        Purchase purchase = addPurchase(productId, params.obfuscatedAccountId, params.obfuscatedProfileId, state);
        listener.onPurchasesUpdated(BillingClient.result(BillingClient.BillingResponseCode.OK), Collections.singletonList(purchase));
    }

    static List<Purchase> owned(String productType) {
        List<Purchase> result = new ArrayList<>();
        for (JSONObject json : owned.values()) {
            ProductDetails details = products.get(json.optJSONArray("productIds").optString(0));
            if (details != null && details.getProductType().equals(productType)) result.add(toPurchase(json));
        }
        return result;
    }

    static int consume(String purchaseToken) {
        JSONObject json = owned.get(purchaseToken);
        if (json == null || json.optInt("purchaseState") != Purchase.PurchaseState.PURCHASED) {
            return BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
        }
        owned.remove(purchaseToken);
        return BillingClient.BillingResponseCode.OK;
    }

    static int acknowledge(String purchaseToken) {
        JSONObject json = owned.get(purchaseToken);
        if (json == null || json.optInt("purchaseState") != Purchase.PurchaseState.PURCHASED) {
            return BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
        }
        try {
            json.put("acknowledged", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return BillingClient.BillingResponseCode.OK;
    }

    private static Purchase toPurchase(JSONObject json) {
        String data = json.toString();
        try {
            return new Purchase(data, sign(data));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
