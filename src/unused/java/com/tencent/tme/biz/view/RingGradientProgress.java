/*
 * A countdown view that shows the remaining seconds in a text field and plays an APNG ring
 * animation while it counts. start() takes a partial wake lock and schedules countdownTask at a
 * fixed rate on a single-thread executor. Each tick lowers remainingSeconds off the main thread,
 * then posts updateTask back to the view's thread, where the callback and text are updated; at
 * zero it also posts finishTask. The running flag, shared by both threads, lets stop() or the zero
 * case silence late ticks. Call setCountdown before start(), because it sets the duration and
 * interval the schedule uses.
 */
package com.tencent.tme.biz.view;

import android.content.Context;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.tme.live.apng.ApngAnimation;
import com.tencent.tme.live.apng.ApngLoader;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.util.SdkEnvChecker;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RingGradientProgress extends FrameLayout {

    private PowerManager.WakeLock wakeLock;

    private ImageView progressImage;
    private TextView timerText;

    private TimerStateCallback callback;

    private ScheduledExecutorService executor;
    private ScheduledFuture<?> countdownFuture;
    private int remainingSeconds;
    /**
     * Period between ticks in milliseconds. Each tick removes exactly one from remainingSeconds
     * whatever this value is, so an interval of 500 makes a 10-second countdown reach zero after
     * about 5 seconds.
     */
    private int intervalMillis = 1000;
    /**
     * Set by start() and cleared by stop() or at zero. countdownTask checks it first, so a tick
     * that is already queued does nothing once counting has ended.
     */
    private boolean running = false;

    public RingGradientProgress(Context context) {
        super(context);
        initView(context);
    }

    public RingGradientProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RingGradientProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public interface TimerStateCallback {
        void onTick(int timeLeft);
        void onFinish();
    }

    /**
     * Runs on the executor thread, so it only changes the counter and hands UI work to the view's
     * queue through post(). At zero it stops the animation and posts finishTask once, and only
     * when a callback is set. It then releases the wake lock and cancels its own future. Example:
     * a duration of 3 gives ticks showing 2, 1 and 0, then onFinish.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }

            remainingSeconds--;
            post(updateTask);

            if (remainingSeconds <= 0) {
                stopApngAnim();

                if (callback != null && running) {
                    running = false;
                    post(finishTask);
                }
                running = false;
                releaseWakeLock();
                // the countdown is over: no more ticks
                cancelCountdownFuture();
            }
        }
    };

    /**
     * Reads remainingSeconds when it runs on the view's thread, not when it was posted, and clamps
     * the text through getDisplayExpire.
     */
    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.onTick(remainingSeconds);
            }
            if (timerText != null) {
                timerText.setText(String.valueOf(getDisplayExpire()));
            }
        }
    };

    private Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.onFinish();
            }
        }
    };

    /**
     * cancel(false) lets a tick that is already running finish rather than interrupting it. The
     * field is nulled in every case, so start() always schedules a fresh future.
     */
    private void cancelCountdownFuture() {
        if (countdownFuture != null && !countdownFuture.isCancelled()) {
            countdownFuture.cancel(false);
        }
        countdownFuture = null;
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.tme_ring_progress_bar, this);
        timerText = (TextView) view.findViewById(R.id.tv_progress);
        progressImage = (ImageView) view.findViewById(R.id.iv_progress);
    }

    /**
     * Does nothing when the image view is missing or when getApngAnimUrl finds no local file.
     */
    private void loadApngAnim(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        String url = getApngAnimUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ApngLoader.DisplayImageOptions options = new ApngLoader.DisplayImageOptions(Integer.MAX_VALUE, true, false);
        ApngLoader.getInstance().load(url, imageView, options);
    }

    /**
     * Releasing first means repeated start() calls never leave an older lock held. The partial
     * lock keeps the CPU awake so ticks continue with the screen off, and it is acquired without a
     * timeout.
     */
    private void acquireWakeLock() {
        releaseWakeLock();
        PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TME::QuestionVote");
        wakeLock.acquire();
    }

    /**
     * Synchronized because it is reached both from the executor thread at zero and from start() or
     * stop(). Nulling the field makes a second call a no-op.
     */
    private synchronized void releaseWakeLock() {
        if (wakeLock == null) {
            return;
        }
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }

    private void stopApngAnim() {
        ApngAnimation stream = ApngAnimation.fromImageView(progressImage);
        if (stream == null) {
            return;
        }

        if (stream.isRunning()) {
            stream.stop();
        }
    }

    /**
     * Resolves the resource string to a local path and returns that file's URI as a string. It
     * returns an empty string when the path is empty or is not an existing regular file.
     */
    private String getApngAnimUrl() {
        String animPath = getResources().getString(R.string.tme_quesiton_progress_timer);

        String localAssetsPath = SdkEnvChecker.getLocalPath(animPath);
        if (TextUtils.isEmpty(localAssetsPath)) {
            return "";
        }

        File localAssetsFile = new File(localAssetsPath);
        if (!localAssetsFile.isFile() || !localAssetsFile.exists()) {
            return "";
        }

        Uri expireImageUri = Uri.fromFile(localAssetsFile);
        if (expireImageUri == null) {
            return "";
        }
        return expireImageUri.toString();
    }

    /**
     * Clamps the value to the range 0 to 999 so the text never goes past three digits: for
     * example, -1 shows 0 and 1200 shows 999.
     */
    private int getDisplayExpire(){
        int num = remainingSeconds;
        if(num < 0){
            num = 0;
        }
        if(num > 999){
            num = 999;
        }
        return num;
    }

    /**
     * Only sets the interval and shows the starting value; counting begins with start().
     */
    public void setCountdown(int durationInSeconds, int intervalMs) {
        remainingSeconds = durationInSeconds;
        intervalMillis = intervalMs;
        timerText.setText(String.valueOf(getDisplayExpire()));
    }

    /**
     * Can be called again without stop(): the existing executor is reused and the wake lock is
     * re-acquired.
     */
    public void start() {
        running = true;

        acquireWakeLock();

        if (executor == null) {
            executor = Executors.newScheduledThreadPool(1);
        }
        // Cancels any earlier future so only one countdown task ticks at a time. The first tick
        // fires one full interval (set by setCountdown, 1000 ms by default) after start.
        cancelCountdownFuture();

        countdownFuture = executor.scheduleAtFixedRate(countdownTask, intervalMillis, intervalMillis, TimeUnit.MILLISECONDS);
        loadApngAnim(progressImage);
    }

    /**
     * Removing the pending updateTask and finishTask posts ensures no onTick or onFinish arrives
     * after stop. shutdownNow discards the executor, and the next start() creates a new one.
     */
    public void stop() {
        running = false;
        removeCallbacks(finishTask);
        removeCallbacks(updateTask);

        releaseWakeLock();

        cancelCountdownFuture();

        if (executor != null) {
            executor.shutdownNow();
        }
        executor = null;

        stopApngAnim();
    }

    public void setITimerStateCallback(TimerStateCallback callback) {
        this.callback = callback;
    }

}
