/*
 * Records, per purchase token, the wall-clock time a pending purchase was last committed, in a
 * private preferences file of its own, and answers whether enough time has passed to commit it
 * again. A caller checks needCommitPending before a commit and calls updatePendingCommitTime after
 * it; the instance holds no state, so all of it lives in the file.
 */
package com.zalsabex.sdk.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * When each pending purchase was last committed: a purchase that Google still reports as pending
 * is committed again only once PENDING_RETRY_MILLISECONDS have passed since.
 */
public class PendingPayCachePreference {
    /**
     * Ten minutes: 10 × 60 × 1000 = 600000 ms.
     */
    static final long PENDING_RETRY_MILLISECONDS = 10 * 60 * 1000L;
    private static final String PREFS_NAME = "gg_pending_pay_cache";
    private static volatile PendingPayCachePreference instance;

    public static PendingPayCachePreference getInstance(Context context) {
        // Double-checked locking; the volatile field makes the built instance visible to other
        // threads, and the context is not kept.
        if (instance == null) {
            synchronized (PendingPayCachePreference.class) {
                if (instance == null) instance = new PendingPayCachePreference();
            }
        }
        return instance;
    }

    public boolean needCommitPending(Context context, String purchaseToken) {
        long last = prefs(context).getLong(purchaseToken, 0L);
        // A token never stored reads as 0 and always commits; one last committed at 1000000 may
        // commit again at 1600000 or later.
        return last == 0L || System.currentTimeMillis() - last >= PENDING_RETRY_MILLISECONDS;
    }

    public void updatePendingCommitTime(Context context, String purchaseToken) {
        prefs(context).edit().putLong(purchaseToken, System.currentTimeMillis()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
