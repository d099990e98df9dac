// Stand-in for Google Play Billing's BillingClient (the Play Store's billing service cannot be had
// here): only the members this project calls. It talks to the PlayStore stand-in beside it and,
// like the real client, answers every listener on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    BillingClientStateListener stateListener;
    boolean connected;

    private BillingClient(Builder builder) {
        this.purchasesUpdatedListener = builder.listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        stateListener = listener;
        main.post(() -> {
            BillingResult result = PlayStore.connect(this);
            listener.onBillingSetupFinished(result);
        });
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!connected) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        return result(FeatureType.SUBSCRIPTIONS.equals(feature) && PlayStore.subscriptionsSupported
                ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        main.post(() -> {
            if (!connected) {
                listener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), new QueryProductDetailsResult(new ArrayList<>()));
                return;
            }
            if (!params.productList.isEmpty() && ProductType.SUBS.equals(params.productList.get(0).productType)
                    && !PlayStore.subscriptionsSupported) {
                listener.onProductDetailsResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED), new QueryProductDetailsResult(new ArrayList<>()));
                return;
            }
            List<ProductDetails> found = new ArrayList<>();
            for (QueryProductDetailsParams.Product product : params.productList) {
                ProductDetails details = PlayStore.products.get(product.productId);
                if (details != null && details.getProductType().equals(product.productType)) found.add(details);
            }
            listener.onProductDetailsResponse(result(BillingResponseCode.OK), new QueryProductDetailsResult(found));
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        main.post(() -> listener.onQueryPurchasesResponse(result(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED),
                connected ? PlayStore.owned(params.productType) : new ArrayList<>()));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        main.post(() -> listener.onConsumeResponse(result(connected ? PlayStore.consume(params.purchaseToken)
                : BillingResponseCode.SERVICE_DISCONNECTED), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        main.post(() -> listener.onAcknowledgePurchaseResponse(result(connected ? PlayStore.acknowledge(params.purchaseToken)
                : BillingResponseCode.SERVICE_DISCONNECTED)));
    }

    /** Opens the purchase screen: the outcome reaches the PurchasesUpdatedListener afterwards. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        if (params.productDetailsParamsList.size() != 1) return result(BillingResponseCode.DEVELOPER_ERROR);
        BillingFlowParams.ProductDetailsParams product = params.productDetailsParamsList.get(0);
        if (PlayStore.products.get(product.productDetails.getProductId()) == null) {
            return result(BillingResponseCode.ITEM_UNAVAILABLE);
        }
        int code = PlayStore.launch();
        if (code != BillingResponseCode.OK) return result(code);
        main.post(() -> PlayStore.purchase(product, params, purchasesUpdatedListener));
        return result(BillingResponseCode.OK);
    }

    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("Play Store stand-in: " + code).build();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(this);
        }
    }
}
