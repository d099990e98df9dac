/*
 * Wraps one Android CountDownTimer behind a lazily created singleton, so every caller shares the
 * same countdown. The timer, listener, state and duration are static. startTimer cancels any
 * running countdown, then starts one of mCountDownTime seconds that ticks once a second and
 * reports each tick and the finish to the listener.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.os.CountDownTimer;

import com.tencent.gcloud.msdk.tools.MSDKLog;

public class MSDKCountDownTimer {
	public static int STOP = 0;
	public static int RUNNING = 1;

	private static int mTimerState = STOP;
	private int mTimerRemain;

	private static CountDownTimer innerTimer = null;
	private static MSDKCountDownTimerListener timerListener;
	private static int mCountDownTime = 60;

	public void setMSDKCountDownTimerListener(
			MSDKCountDownTimerListener countDownTimerListener) {
		// The listener is static, so the last caller to register receives all ticks.
		timerListener = countDownTimerListener;
	}

	public static void setCountDownTime(int countDownTime) {
		// In seconds; it applies only to countdowns started afterwards.
		mCountDownTime = countDownTime;
	}

	private static volatile MSDKCountDownTimer INSTANCE = null;

	private MSDKCountDownTimer() {

	}

	public static MSDKCountDownTimer getInstance() {
		if (INSTANCE == null) {
			synchronized (MSDKCountDownTimer.class) {
				if (INSTANCE == null) {
					INSTANCE = new MSDKCountDownTimer();
				}
			}
		}
		return INSTANCE;
	}

	public void startTimer() {
		// 先关闭定时器
		cancelTimer();

		// With the default of 60 this runs 60000 ms and ticks every 1000 ms.
		innerTimer = new CountDownTimer(mCountDownTime * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				MSDKLog.d("############ onTick, " + millisUntilFinished);
				// The state becomes RUNNING on the first tick, not on start, so getTimerState
				// reads STOP until that tick runs.
				mTimerState = RUNNING;
				mTimerRemain = (int) (millisUntilFinished / 1000);

				if (timerListener != null) {
					timerListener.onTimerTick(millisUntilFinished);
				}

			}

			@Override
			public void onFinish() {
				MSDKLog.d("############ onFinish, ");

				mTimerState = STOP;
				if (timerListener != null) {
					timerListener.onTimerFinish();
				}

				innerTimer = null;
			}

		}.start();
	}

	public interface MSDKCountDownTimerListener {
		public void onTimerTick(long millisUntilFinished);

		public void onTimerFinish();
	}

	public void cancelTimer() {
		if (innerTimer != null) {
			innerTimer.cancel();
		}

		mTimerState = STOP;
		innerTimer = null;
	}

	public int getTimerState() {
		return mTimerState;
	}

	public int getTimerRemain() {
		// Returns 0 whenever the timer is stopped, because mTimerRemain keeps its last tick value
		// after a cancel or finish.
		if (mTimerState == STOP) {
			return 0;
		} else {
			return mTimerRemain;
		}
	}

}
