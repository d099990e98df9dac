/*
 * One Handler on the main Looper is shared by every caller, so posted work runs on the main thread
 * in the order it was queued.
 */
package com.tencent.tme.live.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread, now or after a delay.
 */
public class MainThreadScheduler {

    private static final MainThreadScheduler sInstance = new MainThreadScheduler();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static MainThreadScheduler getInstance() {
        return sInstance;
    }

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Drops the pending posts of this exact Runnable instance; a new lambda that does the same
     * work does not match.
     */
    public void remove(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }
}
