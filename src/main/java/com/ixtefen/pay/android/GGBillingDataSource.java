/*
 * Wraps one Google Play BillingClient for the whole app. It connects on construction and
 * reconnects after a failure or disconnect, waiting twice as long each time. The latest setup
 * result is published through LiveData, and every billing call checks that result before running.
 * Purchases reported by onPurchasesUpdated, or gathered by queryPurchasesAsync, go to
 * processPurchases, which skips cached purchases and pending ones not yet due. Each remaining
 * purchase goes to processPurchase, which checks it against the current login session, commits it
 * to the backend with a server and role id, then consumes or acknowledges it and caches it once
 * that succeeds. Results and errors are sent to every handler registered in userToHandlerMap.
 */
package com.ixtefen.pay.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zalsabex.sdk.GGLoginSession;
import com.zalsabex.sdk.cache.PayCachePreference;
import com.zalsabex.sdk.cache.PendingPayCachePreference;
import com.zalsabex.sdk.helper.BBLogger;
import com.zalsabex.sdk.helper.Security;
import com.zalsabex.sdk.networking.ResultCode;
import com.zalsabex.sdk.networking.model.CommitResp;
import com.zalsabex.sdk.networking.service.BillingService;
import com.ixtefen.pay.android.data.UserInfoRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves as its own connection listener and purchase listener, so the client built in the
 * constructor reports setup results, disconnects and new purchases back into this object.
 */
public class GGBillingDataSource implements LifecycleObserver, BillingClientStateListener, PurchasesUpdatedListener, Serializable {
    private static final String TAG = "Garena MSDK:GGBillingDataSource";

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a reference to a partly built instance.
     */
    private static volatile GGBillingDataSource sInstance = null;

    public static final String DELIMITER = "#";

    private final BillingClient billingClient;

    /**
     * Starts as null and then holds the most recent setup or disconnect result. The billing
     * methods below call the client only when this holds OK, so null or any other code means "not
     * connected".
     */
    private final MutableLiveData<BillingResult> billingSetupComplete = new MutableLiveData<>(null);

    private final Application app;

    private final UserInfoRecord lastUserInfoRecord = new UserInfoRecord();

    private GGBillingDataSource(final Application application) {
        this.app = application;

        // Pending purchases are enabled for one-time products, so purchases still awaiting payment
        // are reported with state PENDING instead of being dropped.
        this.billingClient = BillingClient.newBuilder(application).setListener(this).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();

        // Start the setup. This is asynchronous and the specified listener will be called once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        billingClient.startConnection(this);
    }

    /**
     * Only the application passed on the first call is used; later calls return the existing
     * instance and ignore their argument.
     */
    public static GGBillingDataSource getInstance(final Application application) {
        if (sInstance == null) {
            synchronized (GGBillingDataSource.class) {
                if (sInstance == null) {
                    sInstance = new GGBillingDataSource(application);
                }
            }
        }
        return sInstance;
    }

    // This is what external clients of this data source can check to see if setup is complete,
    // and if so, proceed.
    public LiveData<BillingResult> getBillingSetupComplete() {
        return billingSetupComplete;
    }

    @Override
    public void onBillingSetupFinished(@NonNull final BillingResult billingResult) {
        final int rc = billingResult.getResponseCode();
        final String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onBillingSetupFinished: " + rc + " " + debugMessage);

        // postValue delivers on the main thread later, so a getValue made right after this may
        // still return the previous result.
        billingSetupComplete.postValue(billingResult);

        if (BillingClient.BillingResponseCode.OK == rc) {
            // Resets the backoff after a successful connection, so the next failure starts again
            // from one second.
            reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
        } else {
            retryBillingServiceConnectionWithExponentialBackoff();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected, retrying");
        // Marks the client as disconnected, so the gated billing calls return false or null until
        // a reconnect reports OK.
        billingSetupComplete.postValue(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).build());
        retryBillingServiceConnectionWithExponentialBackoff();
    }

    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1000L;
    /**
     * Caps the retry delay at 15 minutes (900000 ms).
     */
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15 * 60 * 1000L;
    /**
     * The retry delay doubles after each scheduled retry: 1000, 2000, 4000 ms and so on. The
     * eleventh value would be 1024000 ms, which is above the cap, so from then on the delay stays
     * at 900000 ms.
     */
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
    /**
     * Posts retries to the main looper; the handler is static, so it is shared by every instance.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Schedules startConnection after the current delay and then doubles the delay for the next
     * failure. The outcome comes back through onBillingSetupFinished or
     * onBillingServiceDisconnected, which either reset the delay or call this method again.
     */
    private void retryBillingServiceConnectionWithExponentialBackoff() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                billingClient.startConnection(GGBillingDataSource.this);
            }
        }, reconnectMilliseconds);
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    /**
     * In order to make purchases, you need the {@link ProductDetails} for the item or subscription.
     * This is an asynchronous call that will receive a result in {@link ProductDetailsResponseListener}.
     *
     * @param skuList list of skus
     * @param skuType sku type
     */
    public boolean queryProductDetailsAsync(List<String> skuList,
                                            @BillingClient.ProductType String skuType,
                                            ProductDetailsResponseListener listener) {
        // Builds one Product entry per sku; all of them share the single product type passed in.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>(skuList.size());
        for (String sku : skuList) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku)
                            .setProductType(skuType)
                            .build());
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        // Reads the cached setup result instead of asking the client, so a query made while
        // disconnected fails at once with false and the listener is never called.
        BillingResult billingResult = billingSetupComplete.getValue();
        if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            billingClient.queryProductDetailsAsync(params, listener);
        } else {
            Log.e(TAG, "querySkuDetailsAsync: billingSetupIncomplete");
            return false;
        }
        return true;
    }

    /**
     * Returns null, not a BillingResult, when setup is incomplete, so callers such as
     * isSubscriptionSupported must check for null before reading a response code.
     */
    public BillingResult isFeatureSupported(@BillingClient.FeatureType String feature) {
        BillingResult billingResult = billingSetupComplete.getValue();
        if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            return billingClient.isFeatureSupported(feature);
        } else {
            Log.e(TAG, "isFeatureSupported: billingSetupIncomplete");
            return null;
        }
    }

    public boolean queryPurchasesAsync(@BillingClient.ProductType String productType,
                                       PurchasesResponseListener listener) {
        BillingResult billingResult = billingSetupComplete.getValue();
        if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(productType).build();
            billingClient.queryPurchasesAsync(params, listener);
        } else {
            Log.e(TAG, "queryPurchasesAsync: billingSetupIncomplete");
            return false;
        }
        return true;
    }

    public boolean consumeAsync(ConsumeParams consumeParams, final ConsumeResponseListener listener) {
        BillingResult billingResult = billingSetupComplete.getValue();
        if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            billingClient.consumeAsync(consumeParams, listener);
        } else {
            Log.e(TAG, "consumeAsync: billingSetupIncomplete");
            return false;
        }
        return true;
    }

    public boolean acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult billingResult = billingSetupComplete.getValue();
        if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            billingClient.acknowledgePurchase(params, listener);
        } else {
            Log.e(TAG, "acknowledgePurchase: billingSetupIncomplete");
            return false;
        }
        return true;
    }

    /**
     * Kick off the billing flow.
     *
     * @param activity A valid activity
     * @param params   Billing flow params
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Returns null when not connected; otherwise returns the client's own result for launching
        // the flow.
        final BillingResult billingResult = billingSetupComplete.getValue();
        if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            return billingClient.launchBillingFlow(activity, params);
        } else {
            Log.e(TAG, "launchBillingFlow: billingSetupIncomplete");
        }
        return null;
    }

    /**
     * Turns a faulted or cancelled backend commit into a successful task whose result is null, so
     * later steps only need to test the CommitResp for null.
     */
    private Task<CommitResp> doCommit(final Purchase purchase, final int serverId, final int roleId, final String md5) {
        return BillingService.commitGooglePayment(app.getApplicationContext(), purchase, serverId, roleId, md5).continueWith(new Continuation<CommitResp, CommitResp>() {
            @Override
            public CommitResp then(Task<CommitResp> task) {
                if (task.isFaulted() || task.isCancelled()) return null;
                return task.getResult();
            }
        });
    }

    /**
     * Returns null, instead of a task, when there is no session with an open id or the purchase
     * fails an identity check; processPurchases drops these nulls.
     */
    private Task<Pair<Purchase, CommitResp>> processPurchase(final Purchase purchase) {
        final GGLoginSession loginSession = GGLoginSession.getCurrentSession();
        if (loginSession == null || TextUtils.isEmpty(loginSession.getOpenId())) {
            return null;
        }

        final ArrayList<String> skus = purchase.getSkus();
        // Only the first sku of the purchase is checked, both here and in isSubscription.
        final String sku = skus.get(0);

        int serverId = 0;
        int roleId = 0;

        final Context context = app.getApplicationContext();
        final String md5 = Security.md5(loginSession.getOpenId() + context.getPackageName());

        // Purchases with either of these two skus skip every identity check and are committed with
        // serverId and roleId of 0.
        final boolean local = "android.test.purchased".equals(sku) || "9999".equals(sku);
        if (!local) {
            final AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            if (md5 == null || accountIdentifiers == null) {
                return null;
            } else {
                final String md5Purchased = accountIdentifiers.getObfuscatedAccountId();
                final String serverIdAndRoleId = accountIdentifiers.getObfuscatedProfileId();

                // A null id rejects the purchase outright, while an empty id leads to the fallback
                // below; the two cases are handled differently.
                if (md5Purchased == null || serverIdAndRoleId == null) return null;

                Log.i(TAG, md5Purchased + " " + serverIdAndRoleId);

                // When the purchase carries no account ids, the last recorded user info is used,
                // but only if it belongs to the same open id as the current session.
                if (TextUtils.isEmpty(md5Purchased) || TextUtils.isEmpty(serverIdAndRoleId)) {
                    // fall back to the last recorded user info
                    final UserInfoRecord.UserInfo userInfo = lastUserInfoRecord.getRecord();
                    if (userInfo == null) {
                        BBLogger.i("User info cannot be found. Skip " + purchase.getOrderId());
                        return null;
                    } else if (!TextUtils.equals(loginSession.getOpenId(), userInfo.openId)) {
                        BBLogger.i("User openId doesn't match. Skip " + purchase.getOrderId());
                        return null;
                    }

                    serverId = userInfo.serverId;
                    roleId = userInfo.roleId;
                } else {
                    // A mismatched hash means the purchase belongs to a different account or
                    // package, so it is skipped without being committed.
                    if (!md5.equals(md5Purchased)) {
                        BBLogger.i("User accountId doesn't match with the purchased item. Skip " + purchase.getOrderId());
                        return null;
                    } else {
                        // The profile id holds serverId and roleId joined by "#". For example,
                        // "12#34" gives serverId 12 and roleId 34. Without a "#", or with ids that
                        // are not numbers (such as "null#null"), both stay 0.
                        final String[] pair = serverIdAndRoleId.split(DELIMITER, 2);
                        if (pair.length == 2 && pair[0].matches("\\d+") && pair[1].matches("\\d+")) {
                            serverId = Integer.parseInt(pair[0]);
                            roleId = Integer.parseInt(pair[1]);
                        }
                    }
                }
            }
        }

        // A null hash is sent as an empty string, which can only happen for the local skus,
        // because the other path has already returned on a null hash.
        return doCommit(purchase, serverId, roleId, md5 == null ? "" : md5).continueWithTask(
                new Continuation<CommitResp, Task<Pair<Purchase, CommitResp>>>() {
                    @Override
                    public Task<Pair<Purchase, CommitResp>> then(Task<CommitResp> task) {
                        // doCommit never produces a faulted task, so getResult here is either the
                        // backend response or null.
                        final CommitResp commitResp = task.getResult();

                        // The default result is the purchase paired with the response, possibly
                        // null. It is returned as is when the purchase is not in state PURCHASED
                        // or the commit failed, and in that case nothing is consumed, acknowledged
                        // or cached.
                        Task<Pair<Purchase, CommitResp>> result = Task.forResult(new Pair<>(purchase, commitResp));

                        final boolean isPurchased = (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED);
                        final boolean isNormal = commitResp != null && !commitResp.isError();
                        final boolean isPending = (commitResp != null && ResultCode.PENDING_TRANSACTION.getCode() == commitResp.getResultCode());

                        Log.d(TAG, "after doCommit, isPurchased = " + isPurchased + ", isNormal = " + isNormal + ", isPending = " + isPending + ", rstCode = " + (commitResp != null ? commitResp.getResultCode() : "null"));
                        // A subscription is acknowledged and everything else is consumed. If the
                        // subscription check faults or is cancelled, the purchase is treated as
                        // consumable.
                        if (isPurchased && isNormal) {
                            result = isSubscription(purchase).continueWithTask(
                                    new Continuation<Boolean, Task<Boolean>>() {
                                        @Override
                                        public Task<Boolean> then(Task<Boolean> task) {
                                            return (task.isFaulted() || task.isCancelled() || !task.getResult()) ? doConsume(purchase) : doAcknowledge(purchase);
                                        }
                                    }).continueWithTask(
                                    new Continuation<Boolean, Task<Pair<Purchase, CommitResp>>>() {

                                        @Override
                                        public Task<Pair<Purchase, CommitResp>> then(Task<Boolean> task) {
                                            // The purchase is cached only after consume or
                                            // acknowledge reports OK; processPurchases then skips
                                            // it through PayCachePreference.hit, so a failed
                                            // consume is retried on a later query.
                                            if (!task.isFaulted() && !task.isCancelled() && task.isCompleted() && task.getResult()) {
                                                if (!commitResp.isError()) {
                                                    Log.d(TAG, "no commitResp.isError(), before cache, result code = " + commitResp.getResultCode());
                                                    PayCachePreference.cache(context, purchase);
                                                }
                                            }
                                            return Task.forResult(new Pair<>(purchase, commitResp));
                                        }
                                    });
                        } else if (isPending) {
                            // Records when the pending commit was made, so that needCommitPending
                            // in processPurchases decides when the next retry of this token is
                            // due.
                            PendingPayCachePreference.getInstance(context).updatePendingCommitTime(context, purchase.getPurchaseToken());
                        }

                        return result;
                    }
                });
    }

    /**
     * Wraps consumeAsync in a task. If consumeAsync returns false because setup is incomplete, the
     * listener never fires, so the task is completed with false here; the isCompleted check keeps
     * setResult from being called twice.
     */
    private Task<Boolean> doConsume(final Purchase purchase) {
        final TaskCompletionSource<Boolean> tcs = new TaskCompletionSource<>();
        if (!consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(@NonNull BillingResult billingResult,
                                                  @NonNull String s) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            tcs.setResult(true);
                        } else {
                            Log.w(TAG, "Consume response is: " + billingResult.getDebugMessage());
                            tcs.setResult(false);
                        }
                    }
                }) && !tcs.getTask().isCompleted()) {
            tcs.setResult(false);
        }
        return tcs.getTask();
    }

    private Task<Boolean> doAcknowledge(final Purchase purchase) {
        final TaskCompletionSource<Boolean> tcs = new TaskCompletionSource<>();

        // A purchase that is already acknowledged resolves to true with no billing call.
        if (purchase.isAcknowledged()) {
            tcs.setResult(true);
        } else if (!acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            tcs.setResult(true);
                        } else {
                            Log.w(TAG, "Acknowledge response is: " + billingResult.getDebugMessage());
                            tcs.setResult(false);
                        }
                    }
                }) && !tcs.getTask().isCompleted()) {
            tcs.setResult(false);
        }
        return tcs.getTask();
    }

    /**
     * A null purchase counts as not a subscription, which leads processPurchase to consume it.
     */
    private Task<Boolean> isSubscription(final Purchase purchase) {
        if (purchase == null) {
            return Task.forResult(false);
        } else {
            final String sku = purchase.getSkus().get(0);
            return isSubscription(sku);
        }
    }

    private Task<Boolean> isSubscription(final String sku) {
        // The local skus are never subscriptions, so no product query is made for them.
        if ("9999".equals(sku) || "android.test.purchased".equals(sku)) {
            return Task.forResult(false);
        } else {
            // A sku counts as a subscription only if a SUBS product query returns a product with
            // the same id. A failed query, a null list or no match all give false.
            return querySkuDetails(BillingClient.ProductType.SUBS, Collections.singletonList(sku)).continueWith(
                    new Continuation<List<ProductDetails>, Boolean>() {
                        @Override
                        public Boolean then(Task<List<ProductDetails>> task) {
                            if (task.isFaulted() || task.isCancelled() || task.getResult() == null)
                                return false;
                            for (final ProductDetails p : task.getResult()) {
                                if (sku.equals(p.getProductId())) return true;
                            }
                            return false;
                        }
                    }
            );
        }
    }

    /**
     * Resolves with null when setup is incomplete or the query returns a non-OK code, so callers
     * get a finished task either way.
     */
    private Task<List<ProductDetails>> querySkuDetails(@BillingClient.ProductType String skuType, List<String> skuList) {
        final TaskCompletionSource<List<ProductDetails>> tcs = new TaskCompletionSource<>();

        if (!queryProductDetailsAsync(skuList, skuType, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                 @NonNull QueryProductDetailsResult queryProductDetailsResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    tcs.setResult(queryProductDetailsResult.getProductDetailsList());
                } else {
                    Log.e(TAG, billingResult.getDebugMessage());
                    tcs.setResult(null);
                }
            }
        }) && !tcs.getTask().isCompleted()) {
            tcs.setResult(null);
        }
        return tcs.getTask();
    }

    /**
     * Commits every purchase that is not cached yet and collects the results. With nothing to
     * commit, whenAll of an empty list finishes at once with an empty list.
     */
    private Task<List<Pair<Purchase, CommitResp>>> processPurchases(final Collection<Purchase> purchases) {
        final ArrayList<Task<Pair<Purchase, CommitResp>>> tasks = new ArrayList<>();
        final Context context = app.getApplicationContext();
        for (final Purchase purchase : purchases) {
            // Purchases already recorded in PayCachePreference are skipped entirely.
            if (!PayCachePreference.hit(context, purchase)) {
                // a pending purchase is only committed again when the pending cache asks for it
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING && !PendingPayCachePreference.getInstance(context).needCommitPending(context, purchase.getPurchaseToken()))
                    continue;

                final Task<Pair<Purchase, CommitResp>> task = processPurchase(purchase);
                if (task != null) tasks.add(task);
            }
        }
        // Waits for all commits to finish and then collects their pairs in the same order the
        // tasks were created.
        return Task.whenAll(tasks).continueWith(
                new Continuation<Void, List<Pair<Purchase, CommitResp>>>() {
                    @Override
                    public List<Pair<Purchase, CommitResp>> then(Task<Void> task) {
                        final List<Pair<Purchase, CommitResp>> rst = new ArrayList<>();
                        for (final Task<Pair<Purchase, CommitResp>> t : tasks) {
                            rst.add(t.getResult());
                        }
                        return rst;
                    }
                });
    }

    /**
     * Builds a continuation that passes the collected results to every registered handler and
     * returns null. Callers run it on the UI thread executor.
     */
    private Continuation<List<Pair<Purchase, CommitResp>>, List<Pair<Purchase, CommitResp>>> processPurchased() {
        return new Continuation<List<Pair<Purchase, CommitResp>>, List<Pair<Purchase, CommitResp>>>() {
            @Override
            public List<Pair<Purchase, CommitResp>> then(Task<List<Pair<Purchase, CommitResp>>> task) {
                if (!task.isFaulted() && !task.isCancelled() && task.getResult() != null) {
                    List<Pair<Purchase, CommitResp>> purchases = task.getResult();
                    for (Map.Entry<String, NewGoogleIabPayRequestHandler> entry : userToHandlerMap.entrySet()) {
                        final NewGoogleIabPayRequestHandler handler = entry.getValue();
                        // Entries with a null key or handler are skipped.
                        if (entry != null && entry.getKey() != null && handler != null)
                            handler.processPurchased(purchases);
                    }
                }
                return null;
            }
        };
    }

    /**
     * Resolves with the returned list whatever the billing response code is, and with null only
     * when setup is incomplete.
     */
    private Task<List<Purchase>> googleQueryPurchases(@BillingClient.ProductType String productType) {
        TaskCompletionSource<List<Purchase>> tcs = new TaskCompletionSource<>();

        if (!queryPurchasesAsync(productType, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                tcs.setResult(purchases);
            }
        }) && !tcs.getTask().isCompleted()) {
            tcs.setResult(null);
        }

        return tcs.getTask();
    }

    /**
     * Returns false when setup is incomplete (isFeatureSupported returns null) or when the device
     * reports subscriptions as unsupported.
     */
    private boolean isSubscriptionSupported() {
        BillingResult billingResult = isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult != null) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                return true;
            } else {
                Log.w(TAG, "isSubscriptionSupported() error: " + billingResult.getDebugMessage());
            }
        }
        return false;
    }

    /**
     * Collects all owned purchases and runs them through processPurchases. In-app purchases are
     * always queried; subscriptions are queried only when supported.
     */
    public Task<List<Pair<Purchase, CommitResp>>> queryPurchasesAsync() {
        Log.d(TAG, "queryPurchasesAsync called");

        final ArrayList<Task<List<Purchase>>> tasks = new ArrayList<>();
        tasks.add(googleQueryPurchases(BillingClient.ProductType.INAPP));
        if (isSubscriptionSupported()) {
            tasks.add(googleQueryPurchases(BillingClient.ProductType.SUBS));
        }

        return Task.whenAll(tasks).continueWith(
                new Continuation<Void, Set<Purchase>>() {
                    @Override
                    public Set<Purchase> then(Task<Void> task) {
                        // A HashSet merges the in-app and subscription lists and drops duplicates;
                        // a null list from an unconnected query is skipped.
                        Set<Purchase> purchases = new HashSet<>();
                        for (Task<List<Purchase>> t : tasks) {
                            List<Purchase> r = t.getResult();
                            if (r != null) purchases.addAll(r);
                        }
                        return purchases;
                    }
                }
        ).onSuccessTask(
                new Continuation<Set<Purchase>, Task<List<Pair<Purchase, CommitResp>>>>() {
                    @Override
                    public Task<List<Pair<Purchase, CommitResp>>> then(Task<Set<Purchase>> task) {
                        final Set<Purchase> purchases = task.getResult();
                        return processPurchases(purchases);
                    }
                });
    }

    /**
     * Receives purchase results from the billing client after the purchase flow.
     */
    @Override
    public void onPurchasesUpdated(@NonNull final BillingResult billingResult, @Nullable final List<Purchase> purchases) {
        final int responseCode = billingResult.getResponseCode();
        Log.i(TAG, "Billing Result: " + responseCode);

        // On OK, the reported purchases are committed and the results are delivered on the UI
        // thread; a null list means there is nothing to do.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases == null) {
                return;
            }

            final Set<Purchase> all = new HashSet<>(purchases);
            processPurchases(all).continueWith(processPurchased(), Task.UI_THREAD_EXECUTOR);
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Log.d(TAG, billingResult.getDebugMessage());
            // process already owned items
            queryPurchasesAsync().continueWith(processPurchased(), Task.UI_THREAD_EXECUTOR);
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, billingResult.getDebugMessage());
            // A cancel gets its own error code; any other response code is reported as a generic
            // error.
            complain("User cancelled payment", GGErrorCode.PAYMENT_USER_CANCELLED);
        } else {
            Log.i(TAG, billingResult.getDebugMessage());
            complain("Error Recd.", GGErrorCode.ERROR);
        }
    }

    /**
     * Registered handlers, keyed by openId#accountAlias#serverId#roleId. It is a plain HashMap
     * read by the callbacks above and changed by the register methods.
     */
    Map<String, NewGoogleIabPayRequestHandler> userToHandlerMap = new HashMap<>();

    /**
     * Sends the same message and error code to every registered handler.
     */
    private void complain(String message, GGErrorCode errorCode) {
        for (Map.Entry<String, NewGoogleIabPayRequestHandler> entry : userToHandlerMap.entrySet()) {
            final NewGoogleIabPayRequestHandler handler = entry.getValue();
            if (entry != null && entry.getKey() != null && handler != null)
                handler.complain(message, errorCode);
        }
    }

    /**
     * Stores the identity that processPurchase falls back to when a purchase carries empty account
     * ids.
     */
    public void updateUserInfo(
            final String openId,
            final int serverId,
            final int roleId
    ) {
        lastUserInfoRecord.update(openId, serverId, roleId);
    }

    public void registerOnPurchaseUpdatedListener(
            final String openId,
            final String accountAlias,
            final Integer serverId,
            final Integer roleId,
            final NewGoogleIabPayRequestHandler onGoogleIabPurchaseUpdatedListener
    ) {
        // Builds the key from the four parts. For example, openId "u1", alias "a", serverId 12 and
        // roleId 34 give "u1#a#12#34"; a null part appears as "null".
        final String key = openId + DELIMITER + accountAlias + DELIMITER + serverId + DELIMITER + roleId;
        userToHandlerMap.remove(key);
        // Registering again with the same four values replaces the earlier handler, so there is at
        // most one handler per key.
        userToHandlerMap.put(key, onGoogleIabPurchaseUpdatedListener);
        Log.i(TAG, "Google Handler added: " + key);
    }

    public void unregisterOnPurchaseUpdatedListener(
            final String openId,
            final String accountAlias,
            final Integer serverId,
            final Integer roleId
    ) {
        // The key is built the same way as in registration, so the same four values must be passed
        // to remove that handler.
        final String key = openId + DELIMITER + accountAlias + DELIMITER + serverId + DELIMITER + roleId;
        userToHandlerMap.remove(key);
        Log.i(TAG, "Google Handler removed: " + key);
    }
}
