/*
 * Runs in-app and subscription purchases through the Play Billing client reached via the shared
 * GGBillingDataSource, and exposes each purchase as a Bolts Task<Result>. startPay allows one
 * purchase at a time. It waits up to ten seconds for billing setup, looks up the product details,
 * checks the currency and the server-side payment eligibility, then launches the billing flow on
 * the UI thread. The outcome comes later: processPurchased receives purchases paired with commit
 * responses, and it or complain completes payTcs and unregisters the purchase listener. Setup
 * results reach connectTcs through a LiveData observer registered in the constructor, and
 * onDestroy cancels pending tasks and removes that observer.
 */
package com.ixtefen.pay.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import bolts.CancellationTokenSource;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.zalsabex.sdk.GGLoginSession;
import com.zalsabex.sdk.SDKConstants;
import com.zalsabex.sdk.cache.PayCachePreference;
import com.zalsabex.sdk.data.AuthToken;
import com.zalsabex.sdk.data.Result;
import com.zalsabex.sdk.helper.BBLogger;
import com.zalsabex.sdk.helper.Security;
import com.zalsabex.sdk.networking.ResultCode;
import com.zalsabex.sdk.networking.model.BaseResp;
import com.zalsabex.sdk.networking.model.CommitResp;
import com.zalsabex.sdk.networking.model.PaymentEligibility;
import com.zalsabex.sdk.networking.service.BillingService;
import com.ixtefen.msdk.R;
import com.ixtefen.pay.android.data.GGPayment;
import com.ixtefen.pay.android.exception.GGException;
import com.ixtefen.pay.android.helper.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

public class NewGoogleIabPayRequestHandler extends GGPayRequestHandler implements LifecycleObserver {

    private static final String TAG = "google-iab";
    /**
     * Seconds connectWithTimeout lets billing setup run before the timeout task can win the race.
     */
    private static final int TIMEOUT = 10;
    /**
     * Instance returned by GGBillingDataSource.getInstance for the application; every billing
     * query, launch and listener registration in this handler goes through it.
     */
    private final GGBillingDataSource billingDataSource;
    /**
     * Compared with the first sku of each purchase in processPurchased; the value "9999" also
     * matches the sku "android.test.purchased".
     */
    public String productId;
    /**
     * Read from the current login session only when serverId and roleId are both non-null, and
     * reused as the key when unregistering the purchase listener.
     */
    public String openId;
    /**
     * When serverId or roleId is null, no user info is sent and no purchase listener is registered
     * or unregistered; both also make up the profile id passed to the billing flow.
     */
    public final Integer serverId;
    public final Integer roleId;
    /**
     * One source per accepted startPay call; it is completed by complain, onPurchaseFinished, a
     * failed launch, or cancelled by onDestroy, and the try-setters make any later completion a
     * no-op.
     */
    private transient TaskCompletionSource<Result> payTcs;
    /**
     * Completed with the billing setup outcome; a completed source is replaced so that the next
     * connect attempt or setup result gets a fresh one.
     */
    private transient TaskCompletionSource<Boolean> connectTcs;
    /**
     * Only set when the context is a FragmentActivity, and cleared once that activity's onDestroy
     * has run.
     */
    private transient LifecycleObserver lifecycleObserver;
    /**
     * Kept in a field because observeForever needs the same instance passed to removeObserver in
     * onDestroy.
     */
    private final Observer<BillingResult> billingSetupObserver;

    private final transient Context context;

    private static final long serialVersionUID = 6154860243536974973L;

    /**
     * With no server or role id, this handler never updates user info or registers a purchase
     * listener.
     */
    NewGoogleIabPayRequestHandler(Context context) {
        this(context, null, null);
    }

    NewGoogleIabPayRequestHandler(Context context, Integer serverId, Integer roleId) {
        this.context = context;
        this.serverId = serverId;
        this.roleId = roleId;
        // The data source is obtained from the application context, so it can outlive the activity
        // passed in.
        this.billingDataSource = GGBillingDataSource.getInstance((Application)context.getApplicationContext());
        // A null result is ignored; SERVICE_DISCONNECTED only logs, and every other code goes to
        // onBillingSetupFinished to complete connectTcs.
        this.billingSetupObserver = (billingResult) -> {
            if (billingResult == null) return;

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                onBillingServiceDisconnected();
            } else {
                onBillingSetupFinished(billingResult);
            }
        };
        // observeForever is not tied to any lifecycle, so the observer stays until onDestroy
        // removes it; if setup already has a value, LiveData delivers it on registration.
        this.billingDataSource.getBillingSetupComplete().observeForever(billingSetupObserver);
        // Without a FragmentActivity no release hook is installed, and onDestroy must be called
        // some other way.
        addReleaseObserver(context);

        // Both ids are needed to tell the data source which user, server and role the purchases
        // belong to.
        if (serverId != null && roleId != null) {
            this.openId = GGLoginSession.getCurrentSession().getOpenId();
            this.billingDataSource.updateUserInfo(openId, serverId, roleId);
        }
    }

    /**
     * Activity lifecycle hook for activity destroyed.
     */
    private void addReleaseObserver(Context context) {
        // Only a FragmentActivity exposes the lifecycle this hook relies on.
        if (!(context instanceof FragmentActivity)) return;

        final FragmentActivity activity = (FragmentActivity) context;
        this.lifecycleObserver = new DefaultLifecycleObserver(){
            @Override
            public void onDestroy(LifecycleOwner owner) {
                Log.d(TAG, "Activity is destroyed, start to release resource.");
                // The observer removes itself first, so the release runs once per activity.
                activity.getLifecycle().removeObserver(lifecycleObserver);
                lifecycleObserver = null;
                NewGoogleIabPayRequestHandler.this.onDestroy();
            }
        };
        activity.getLifecycle().addObserver(lifecycleObserver);
    }

    // called when the billing setup state reports a result
    public void onBillingSetupFinished(BillingResult res) {
        // OK completes the connection with true; BILLING_UNAVAILABLE completes it with false and
        // no error, which connectWithTimeout turns into a "Disconnected" failure; any other code
        // fails it with the debug message, which connectWithTimeout rethrows.
        int responseCode = res.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "onBillingSetupFinished successfully");
            setConnectionResult(true, null);
        } else if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            Log.d(TAG, res.getDebugMessage());
            setConnectionResult(false, null);
        } else {
            Log.d(TAG, res.getDebugMessage());
            setConnectionResult(false, new Exception(res.getDebugMessage()));
        }
    }

    // called when the billing service reports a disconnection
    public void onBillingServiceDisconnected() {
        // Only logs: connectTcs is left as it is, so a pending connect waits for another setup
        // result or for the timeout.
        Log.d(TAG, "onBillingServiceDisconnected, reconnecting");
    }

    /**
     * Connect to the billing service asynchronously.
     */
    private Task<Boolean> connectToPlayBillingService() {
        Log.d(TAG, "connectToPlayBillingService");
        // Make sure only one request at a time.
        if (this.connectTcs != null && !this.connectTcs.getTask().isCompleted()) {
            // A caller arriving while a connect is pending shares that task instead of starting
            // another.
            return this.connectTcs.getTask();
        }
        this.connectTcs = new TaskCompletionSource<>();

        // The value is null until the data source has reported any setup result, and then the
        // source stays pending until the observer calls setConnectionResult.
        BillingResult res = this.billingDataSource.getBillingSetupComplete().getValue();
        if (res != null && res.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            this.connectTcs.setResult(true);
        }

        return this.connectTcs.getTask();
    }

    private void setConnectionResult(boolean result, Exception error) {
        // Without this replacement a late setup result would be dropped on an already completed
        // source, since the try-setters below would refuse it.
        if (this.connectTcs == null || this.connectTcs.getTask().isCompleted()) {
            // once last connectTcs is completed, this will set a new task and wait to be complete.
            this.connectTcs = new TaskCompletionSource<>();
        }
        // The error path returns before trySetResult, so each source receives exactly one outcome
        // from this method.
        if (error != null) {
            if (!this.connectTcs.trySetError(error)) {
                BBLogger.w("setConnectionResult: trySetError failed: %s", error.getMessage());
            }
            return;
        }
        if (!this.connectTcs.trySetResult(result)) {
            BBLogger.w("setConnectionResult: trySetResult failed: %b", result);
        }
    }

    /**
     *
     * @param activity activity context
     * @param request payment request data
     * @param productId id of the product to purchase
     * @return {@link Task task}
     */
    @Override
    Task<Result> startPay(Activity activity, final GGPayRequest request, String productId) {
        // Make sure only one request at a time.
        if (this.payTcs != null && !this.payTcs.getTask().isCompleted()) {
            // Concurrent callers receive the same pending purchase task rather than starting a
            // second flow.
            return this.payTcs.getTask();
        }

        // A new source is created even when the check below fails, so the rejection is reported on
        // a task of its own.
        this.payTcs = new TaskCompletionSource<>();
        // productId is non-empty while a purchase is in flight and is cleared when the payment
        // ends (processPurchased finds the matching item, complain, or a failed launch).
        if (!TextUtils.isEmpty(this.productId)) {
            // A completed payTcs with productId still set means an earlier purchase never reached
            // processPurchased, complain or a failed launch.
            this.payTcs.setError(new Exception("Processing another product."));
            return this.payTcs.getTask();
        }

        if (this.serverId != null && this.roleId != null) {
            GGLoginSession session = GGLoginSession.getCurrentSession();
            this.openId = session.getOpenId();
            // Registers this handler with the data source so that purchase updates for this open
            // id, package, server and role reach it.
            this.billingDataSource.registerOnPurchaseUpdatedListener(openId, context.getPackageName(), serverId, roleId, this);
        }

        // Set before connecting, so any startPay that arrives during the connection or launch is
        // turned away by the check above.
        this.productId = productId;
        // Connect (within ten seconds), then launch on the UI thread, then map any failure; after
        // a successful launch the returned payTcs task stays pending until processPurchased or
        // complain completes it.
        return connectWithTimeout()
                .onSuccessTask(
                        task -> launchBillingFlow(activity, productId, request),
                        Task.UI_THREAD_EXECUTOR
                )
                .continueWithTask(task -> {
                    // Failure covers a timeout or disconnect, a cancelled connection, a bad
                    // product, an eligibility rejection and a launch result of false.
                    if (task.isFaulted() || task.isCancelled() || !task.getResult()) {
                        // handle error: a launch that was refused or cancelled has no error of its own
                        this.productId = null;
                        // If onDestroy has already cancelled payTcs this call does nothing, and
                        // the task stays cancelled.
                        this.payTcs.trySetError(task.isFaulted() ? task.getError() : new Exception("Failed to launch the billing flow."));

                        if (this.serverId != null && this.roleId != null) {
                            this.billingDataSource.unregisterOnPurchaseUpdatedListener(openId, context.getPackageName(), serverId, roleId);
                        }
                    }
                    return this.payTcs.getTask();
                }, Task.UI_THREAD_EXECUTOR);
    }

    private Task<Boolean> launchBillingFlow(final Activity activity, final String productId, GGPayRequest request) {
        Log.d(TAG, "launchBillingFlow, productId = " + productId);
        // An empty id fails fast with a faulted task, which startPay reports as the purchase
        // error.
        if (TextUtils.isEmpty(productId)) {
            TaskCompletionSource<Boolean> tcs = new TaskCompletionSource<>();
            tcs.setError(new IllegalArgumentException("invalid productId"));
            return tcs.getTask();
        }

        final String skuId = productId.equals("9999")
                ? "android.test.purchased"  // test user test product id
                : productId;

        // Region, top-up limit and price code are read up front so the asynchronous steps below
        // capture fixed values.
        final String region = request.getClientPaymentRequest().getRegion();

        final Integer topupLimit = request.getClientPaymentRequest().getTopupLimit();

        final String priceCode = request.getChosenDenomination().priceCode;


        return getSkuDetailsById(skuId).onSuccessTask(
                skuDetailsTask -> {
                    Product product = skuDetailsTask.getResult();
                    // An empty price code skips the check; otherwise the product's currency must
                    // equal it exactly, and the thrown exception faults the rest of the chain.
                    if (!TextUtils.isEmpty(priceCode) && !TextUtils.equals(product.getPriceCurrencyCode(), priceCode)) {
                        throw new IllegalArgumentException("Invalid purchase, detect incorrect currency ");
                    }
                    // A missing session, token, or a token without all fields ends in
                    // GOP_ERROR_TOKEN.
                    final GGLoginSession currentSession = GGLoginSession.getCurrentSession();
                    if (currentSession != null) {
                        final AuthToken token = currentSession.getTokenValue();
                        if (token != null && token.hasAllFields()) {
                            return BillingService.checkPaymentEligibility(token, region, product, request, topupLimit).onSuccess(
                                    eligibilityTask -> {
                                        final PaymentEligibility result = eligibilityTask.getResult();
                                        // A failed eligibility call is mapped to a GG error code
                                        // from the server's error code.
                                        if (result.isFailure()) {
                                            throw new GGException(BaseResp.toGGErrorCode(result.getErrorCode()));
                                        }
                                        BBLogger.i("payment eligibility result {eligible: " + result.eligible
                                                + ", code:" + result.getResultCode() + ", reason:" + result.reason + "}"
                                        );
                                        // An ineligible result maps to GOP_RESTRICTED_CURRENCY
                                        // only for the currency-ban reason; every other reason
                                        // becomes GOP_TOPUP_EXCEEDED.
                                        if (!result.eligible) {
                                            if (PaymentEligibility.ERROR_REASON_CURRENCY_BAN.equals(result.reason)) {
                                                throw new GGException(GGErrorCode.GOP_RESTRICTED_CURRENCY);
                                            }
                                            throw new GGException(GGErrorCode.GOP_TOPUP_EXCEEDED);
                                        }
                                        // The product is passed on so the next step can build the
                                        // billing parameters from it.
                                        return product;
                                    }
                            );
                        }
                    }
                    throw new GGException(GGErrorCode.GOP_ERROR_TOKEN);
                }).onSuccess(skuDetailsTask -> {
            Product product = skuDetailsTask.getResult();

            // The account id is the MD5 of open id plus package name, saved with region and
            // product through PayCachePreference before the flow starts.
            String key = GGLoginSession.getCurrentSession().getOpenId() + context.getPackageName();
            String accountId = Security.md5(key); // md5 value
            PayCachePreference.saveTransactionInfo(accountId, region, product);

            // For example, serverId 3 and roleId 7 give "3" + DELIMITER + "7".
            String profileId = serverId + GGBillingDataSource.DELIMITER + roleId;
            // The raw key is logged only in the TEST environment.
            if (SDKConstants.getEnvironment() == SDKConstants.GGEnvironment.TEST) {
                Log.d(TAG, "Original key: " + key + ", Account ID: " + accountId);
            }

            BillingFlowParams.ProductDetailsParams.Builder paramsBuilder =
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(product.getProductDetails());
            // Subscriptions need an offer token, taken here from the standard offer; in-app
            // products are launched without one.
            if (product instanceof SubscriptionProduct) {
                paramsBuilder.setOfferToken(((SubscriptionProduct)product).getStandardOffer().getToken());
            }
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                    List.of(paramsBuilder.build());

            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setObfuscatedAccountId(accountId)
                    .setObfuscatedProfileId(profileId)
                    .setIsOfferPersonalized(request.getClientPaymentRequest().isOfferPersonalized());

            // Launch the billing flow
            BillingResult res = this.billingDataSource.launchBillingFlow(activity, builder.build());

            // OK only means the purchase screen was launched; the purchase itself arrives later
            // through processPurchased. Any other code, or a null result, gives false, which
            // startPay reports as "Failed to launch the billing flow."
            if (res != null && res.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                return true;
            } else {
                if (res != null) {
                    Log.w(TAG, "onSkuDetailsResponse, res.getResponseCode() = " + res.getResponseCode());
                }
                return false;
            }
        });
    }

    private Task<Product> getSkuDetailsById(String productId) {
        // The product type comes from isSubscription: SUBS when it resolves to true, INAPP
        // otherwise.
        return isSubscription(productId).onSuccessTask(
                isSubTask -> {
                    TaskCompletionSource<Product> tcs = new TaskCompletionSource<>();
                    String skuType = BillingClient.ProductType.INAPP;
                    if (!isSubTask.isFaulted() && !isSubTask.isCancelled() && isSubTask.getResult()) {
                        skuType = BillingClient.ProductType.SUBS;
                    }

                    if (!this.billingDataSource.queryProductDetailsAsync(
                            List.of(productId),
                            skuType,
                            (billingResult, productDetailsResult) -> {
                                int responseCode = billingResult.getResponseCode();
                                List<ProductDetails> skuDetailsList = productDetailsResult.getProductDetailsList();
                                Log.w(TAG, "querySkuDetailsAsync, responseCode = " +
                                        responseCode + ", skuDetailsList = " + skuDetailsList);
                                if (responseCode == BillingClient.BillingResponseCode.OK) {
                                    // Exactly one product detail is expected for the single id;
                                    // zero or several results fail with "SkuDetails is not found".
                                    if (skuDetailsList.size() != 1) {
                                        Log.e(TAG, billingResult.getDebugMessage());
                                        tcs.setError(new IllegalArgumentException("SkuDetails is not found, with Id: " + productId));
                                    } else {
                                        // Product.create returns null for details it cannot turn
                                        // into a product, which fails the lookup.
                                        Product result = Product.create(skuDetailsList.get(0));
                                        if (result != null) {
                                            tcs.setResult(result);
                                        } else {
                                            tcs.trySetError(new IllegalStateException("invalid product details type"));
                                        }
                                    }
                                } else {
                                    tcs.setError(new IllegalStateException("query skuDetails by id failed1"));
                                }
                            })) {
                        // A false return from queryProductDetailsAsync means the query was not
                        // issued, so the task is failed here.
                        tcs.setError(new IllegalStateException("query skuDetails by id failed2"));
                    }
                    return tcs.getTask();
                });
    }

    /**
     * Handle a callback that purchases were updated from the Billing library.
     */
    public void processPurchased(List<Pair<Purchase, CommitResp>> ownedItems) {
        // Only the first purchase whose first sku matches the pending product is handled, and the
        // method returns after it.
        for (Pair<Purchase, CommitResp> pair : ownedItems) {
            Purchase purchase = pair.first;
            CommitResp resp = pair.second;
            List<String> skus = purchase.getSkus();
            // A purchase with sku "android.test.purchased" is accepted for the pending product id
            // "9999".
            boolean match = skus.get(0).equals(productId);
            boolean testEq = "android.test.purchased".equals(skus.get(0)) && "9999".equals(productId);
            if (match || testEq) {
                // Cleared before completing the result, so a new startPay is accepted from this
                // point on.
                productId = null;

                // The checks run in a fixed order: subscription binding, pending transaction, a
                // failed commit, then a successful commit judged by purchase state; a null
                // response ends in "Failed to commit".
                if (resp != null && ResultCode.ERR_SUBS_BINDING.getCode() == resp.getResultCode()) {
                    complain(resp.getMessage(), GGErrorCode.PAYMENT_ERROR_SUBSCRIPTION_BINDING);
                } else if (resp != null && ResultCode.PENDING_TRANSACTION.getCode() == resp.getResultCode()) {
                    complain(resp.getMessage(), GGErrorCode.PAYMENT_ERROR_PENDING_TRANSACTION);
                } else if (resp != null && resp.isFailure()){
                    // The error message is preferred, and the plain message is used when it is
                    // empty.
                    complain(TextUtils.isEmpty(resp.getErrorMessage()) ? resp.getMessage() : resp.getErrorMessage(), GGErrorCode.getErrorFromCode(resp.getErrorCode()));
                } else if (resp != null && !resp.isError()) {
                    // Even a successful commit completes the payment only for a PURCHASED state;
                    // PENDING and any other state are reported as errors.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        complain("Pending transaction", GGErrorCode.PAYMENT_ERROR_PENDING_TRANSACTION);
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                        onPurchaseFinished(purchase, resp);
                    } else {
                        complain("Purchase state is incorrect.", GGErrorCode.PAYMENT_GENERAL_ERROR);
                    }
                } else {
                    complain(resp != null ? resp.getMessage() : "Failed to commit", GGErrorCode.PAYMENT_GENERAL_ERROR);
                }
                return;
            }
        }

        // Reached when no purchase matches, including an empty list, and reported as a general
        // error with an empty message.
        complain("", GGErrorCode.PAYMENT_GENERAL_ERROR);
    }

    private void onPurchaseFinished(Purchase purchase, CommitResp resp) {
        // The Intent only serves as a bundle to collect the extras, which are converted into the
        // result map.
        Intent intent = new Intent();
        intent.putExtra("app_point_amount", resp.getAppPointAmount());
        String txnId = resp.getCurrentCommitTxnId();
        // The commit transaction id is used when present; otherwise the Play order id is used.
        if (TextUtils.isEmpty(txnId)) {
            intent.putExtra("txn_id", purchase.getOrderId());
        } else {
            intent.putExtra("txn_id", txnId);
        }
        intent.putExtra("item_name", resp.getItemName());
        intent.putExtra("rebate_card_id", resp.getRebateCardId());
        intent.putExtra("remaining_days", resp.getRemainingDays());
        intent.putExtra("quantity", purchase.getQuantity());

        // With no pending purchase task there is nothing to complete, and the listener is left
        // registered.
        if (this.payTcs != null) {
            this.payTcs.trySetResult(Result.createSuccessResult(null, Utils.convertBundleToMap(intent.getExtras())));

            if (this.serverId != null && this.roleId != null) {
                this.billingDataSource.unregisterOnPurchaseUpdatedListener(openId, context.getPackageName(), serverId, roleId);
            }
        }
    }

    private Task<Boolean> isSubscription(final String productId) {
        GGPayment.PaymentChannel channel = getPaymentChannel();
        // Test ids are always treated as in-app products.
        if ("9999".equals(productId) || "android.test.purchased".equals(productId)) { // test user test product id
            return Task.forResult(false);
        } else if (channel != null) {
            // A denomination known to the payment channel answers without a network query.
            GGPayment.Denomination denomination = channel.getDenomination(productId);
            if (denomination != null) {
                return Task.forResult(denomination.isSubscription());
            }
        }
        // need request
        return querySkuDetails(BillingClient.ProductType.SUBS, Collections.singletonList(productId)).continueWith(task -> {
            if (!task.isFaulted() && !task.isCancelled() && task.getResult() != null) {
                for (int i = 0; i < task.getResult().size(); i++) {
                    ProductDetails details = task.getResult().get(i);
                    if (productId.equals(details.getProductId())) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    public void complain(String message, GGErrorCode errorCode) {
        // Unlike launch failures, which fault the task, complain completes it successfully with an
        // error Result, so callers must check the Result.
        this.productId = null;
        if (this.payTcs != null) {
            // An already completed task is only logged; trySetResult then leaves its first outcome
            // in place.
            if (this.payTcs.getTask().isCompleted()) {
                Log.w(TAG, "Wrong state.");
            }
            this.payTcs.trySetResult(Result.createErrorResult(null, errorCode, message));

            if (this.serverId != null && this.roleId != null) {
                this.billingDataSource.unregisterOnPurchaseUpdatedListener(openId, context.getPackageName(), serverId, roleId);
            }
        }
    }

    Task<List<Pair<Purchase, CommitResp>>> consumeAll() {
        // A failed or timed-out connection faults the returned task before any query is made.
        return connectWithTimeout().onSuccessTask(task -> {
            return this.billingDataSource.queryPurchasesAsync();
        });
    }

    Task<List<ProductDetails>> querySkuDetails(final List<String> products, final List<String> subs) {
        // INAPP and SUBS are queried in parallel. The merged list holds INAPP entries first, and
        // the result is null when either query fails.
        return connectWithTimeout().onSuccessTask(task ->
            Task.whenAllResult(
                    Arrays.asList(querySkuDetails(BillingClient.ProductType.INAPP, products), querySkuDetails(BillingClient.ProductType.SUBS, subs)))
                    .continueWith(task2 -> {
                        if (!task2.isFaulted() && !task2.isCancelled() && task2.getResult() != null) {
                            List<List<ProductDetails>> result = task2.getResult();
                            List<ProductDetails> resultList = new ArrayList<>();
                            for (int i = 0; i < result.size(); i++) {
                                // a failed sub-query (null) makes the whole result null
                                if (result.get(i) == null) return null;
                                resultList.addAll(result.get(i));
                            }
                            return resultList;
                        }
                        return null;
                    }));
    }

    private Task<List<ProductDetails>> querySkuDetails(String skuType, List<String> skuIds) {
        // The task never faults: a non-OK response or a query that could not be issued completes
        // it with null.
        TaskCompletionSource<List<ProductDetails>> tcs = new TaskCompletionSource<>();
        if (!this.billingDataSource.queryProductDetailsAsync(
                skuIds,
                skuType,
                (billingResult, productDetailsResult) -> {
                    List<ProductDetails> skuDetailsList = null;
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        skuDetailsList = productDetailsResult.getProductDetailsList();
                        if (!tcs.trySetResult(skuDetailsList)) {
                            BBLogger.w("onSkuDetailsResponse: trySetResult failed upon OK resp");
                        }
                    } else {
                        Log.e(TAG, responseCode + ": " + billingResult.getDebugMessage());
                        if (!tcs.trySetResult(skuDetailsList)) {
                            BBLogger.w("onSkuDetailsResponse: trySetResult failed up resp: %d, %s", responseCode, billingResult.getDebugMessage());
                        }
                    }
                })) {
            // The completion check guards against the callback having already set a result before
            // the false return.
            if (!tcs.getTask().isCompleted()) {
                tcs.setResult(null);
            }
        }
        return tcs.getTask();
    }

    private Task<Boolean> connectWithTimeout() {
        final CancellationTokenSource cts = new CancellationTokenSource();
        // Whichever of the timeout task and the connection task finishes first decides the
        // outcome.
        return Task.whenAnyResult(Arrays.asList(
                Utils.newTimeoutTask(TIMEOUT, TimeUnit.SECONDS, cts), connectToPlayBillingService()))
                .continueWith(task -> {
                    // Cancelling the token stops the timer once the race is decided, whichever
                    // task won.
                    cts.cancel();
                    Task<Boolean> t = task.getResult();
                    // A fault is rethrown, a cancellation becomes CancellationException and false
                    // becomes "Disconnected", so callers chained with onSuccessTask run only when
                    // the connection succeeded.
                    if (t.isFaulted()) {
                        Log.d(TAG, "Failed to build connection: " + t.getError());
                        throw t.getError();
                    } else if (t.isCancelled()) {
                        Log.d(TAG, "Cancelled");
                        throw new CancellationException();
                    } else {
                        final boolean connected = t.getResult();
                        if (!connected) {
                            throw new Exception("Disconnected");
                        }
                    }
                    return true;
                }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Pending connect and purchase tasks are cancelled; the try-setters leave already
        // completed tasks unchanged.
        if (this.connectTcs != null) {
            this.connectTcs.trySetCancelled();
        }

        if (this.payTcs != null) {
            this.payTcs.trySetCancelled();

            // The listener is unregistered only when a purchase was started and both ids are set.
            if (this.serverId != null && this.roleId != null) {
                this.billingDataSource.unregisterOnPurchaseUpdatedListener(openId, context.getPackageName(), serverId, roleId);
            }
        }

        // Removing the observer stops setup results from reaching this handler after release.
        this.billingDataSource.getBillingSetupComplete().removeObserver(this.billingSetupObserver);
    }

    @Override
    public int getImageResId() {
        return R.drawable.msdk_googleplay_icon;
    }

    @Override
    public String getDisplayName(Context context) {
        // The label is read from the context passed in, not from the one stored in the handler.
        return context.getResources().getString(R.string.text_google_in_app_purchases);
    }
}
