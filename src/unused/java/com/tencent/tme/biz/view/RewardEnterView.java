/*
 * Shows a small entry button for a timed reward box. It counts viewing seconds per day and
 * switches from a countdown label to a "receive" state. init inflates the views, loads today's
 * stored count (reset on a new day) and requests reward info. The bindReward callback then stores
 * the info, refreshes the UI, shows or dismisses the button and starts the timer. CountTask runs
 * on a Timer thread: each second it increments countTime, saves it every third tick, updates
 * rewardInfo and posts a UI refresh to the main thread. It stops once totalTime is reached. After
 * dismiss, show never makes the button visible again.
 */
package com.tencent.tme.biz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.tme.biz.common.SdkStorage;
import com.tencent.tme.biz.view.base.TMEImageView;
import com.tencent.tme.biz.view.base.TMESwitchView;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.display.DisplayUtils;
import com.tencent.tme.live.log.SdkLogger;
import com.tencent.tme.live.model.RewardInfo;
import com.tencent.tme.live.report.Reporter;
import com.tencent.tme.live.request.LiveApi;
import com.tencent.tme.live.utils.DateUtils;
import com.tencent.tme.live.utils.SkinUtils;

import java.util.Timer;
import java.util.TimerTask;

public class RewardEnterView extends FrameLayout {
    private Context context;
    private TMESwitchView enterSwitch;
    private TextView contentText;
    private RewardInfo rewardInfo;

    private RewardDialog rewardDialog;
    private Timer timer;
    private CountTask countTask;
    /**
     * Once set by dismiss it is never cleared, so later show calls return early.
     */
    private boolean dismissed = false;
    private int totalTime;
    /**
     * Written on the Timer thread and read on the UI thread, hence volatile.
     */
    private volatile int countTime;
    private TMEImageView hotIcon;


    public RewardEnterView(Context context) {
        super(context);
        init(context);
    }

    public RewardEnterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * A null reply dismisses the entry. Otherwise the stored count is applied to the info before
     * totalTime is read, so the countdown resumes from today's saved value. The timer starts only
     * while time remains.
     */
    private void bindReward(RewardInfo info) {
        if (info == null) {
            dismiss();
            return;
        }
        rewardInfo = info;
        rewardInfo.updateCountTime(countTime);
        totalTime = rewardInfo.getTotalTime();
        refreshUi(false);
        if (rewardInfo.isFinished()) {
            dismiss();
        } else {
            show();
            Reporter.getInstance().report("BoxEntryShow");
        }

        if (rewardInfo.getRemainTime(countTime) > 0) {
            startTimer();
        }

    }

    /**
     * Posting runs the view and dialog updates on the UI thread, even when called from the Timer
     * thread. reStart additionally asks the dialog to refresh its whole content.
     */
    private void refreshUi(boolean reStart) {
        post(new Runnable() {
            @Override
            public void run() {
                updateView();
                updateDialog();
                if (reStart) {
                    refreshDialog();
                }
            }
        });
    }

    /**
     * Per-day reset: if the stored date is not today, the count is zeroed and today is stored.
     * E.g. a count of 120 saved on an earlier day loads as 0.
     */
    private void loadCountTime() {
        if (!SdkStorage.getCountDate().equals(DateUtils.getToday())) {
            SdkStorage.saveCountTime(0);
            SdkStorage.saveCountDate();
        }
        countTime = SdkStorage.getCountTime();
        SdkLogger.log("RewardEnterView", "initCountTime:" + countTime);
    }

    private void initViews() {
        // The entry is fixed at 46 x 40 dp.
        int width = DisplayUtils.dp2px(context, 46);
        int height = DisplayUtils.dp2px(context, 40);
        setLayoutParams(new FrameLayout.LayoutParams(width, height));
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rewardView = inflater.inflate(R.layout.tme_reward_view, this);
        contentText = (TextView) rewardView.findViewById(R.id.text_content);
        SkinUtils.loadBackground(R.string.reward_bg_reward_enter_text, contentText);
        enterSwitch = (TMESwitchView) rewardView.findViewById(R.id.img_enter);
        enterSwitch.setTouchable(false);
        enterSwitch.setCheck(false);
        enterSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Reporter.getInstance().report("BoxEntryClick");
                showDialog();
            }
        });
        hotIcon = (TMEImageView) rewardView.findViewById(R.id.img_hot_icon);
    }

    /**
     * The dialog is created once with the first rewardInfo and reused. Progress is updated before
     * each show.
     */
    private void showDialog() {
        if (rewardInfo == null) return;
        if (rewardDialog == null) {
            rewardDialog = new RewardDialog(this, rewardInfo);
        }
        rewardDialog.updateProgress(rewardInfo.getProgress(countTime));
        rewardDialog.show();
        Reporter.getInstance().report("BoxDisplay");
    }

    /**
     * The old Timer and task are torn down and fresh ones created, because a cancelled Timer or
     * TimerTask cannot be scheduled again. The first tick comes 1 s after scheduling and every 1 s
     * after that.
     */
    private synchronized void startTimer() {
        stopTimer();
        if (timer == null) {
            timer = new Timer();
        }
        if (countTask == null) {
            countTask = new CountTask();
        }
        timer.schedule(countTask, 1000, 1000);
    }

    /**
     * Also called from inside CountTask.run; cancelling from the running task stops later ticks.
     */
    private synchronized void stopTimer() {
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
        if (countTask != null) {
            countTask.cancel();
            countTask = null;
        }
    }

    /**
     * update ui according business information
     */
    private void updateView() {
        // Three states: receivable (receive text, hot icon, switch checked), finished (dismiss),
        // or counting (countdown text for the current count).
        if (rewardInfo.canReceive()) {
            contentText.setText(R.string.tme_receive);
            contentText.setTextColor(getResources().getColor(R.color.tme_reward_enter_text_get_color));
            hotIcon.setVisibility(VISIBLE);
            enterSwitch.setCheck(true);
        } else {
            if (rewardInfo.isFinished()) {
                dismiss();
                return;
            }
            contentText.setTextColor(getResources().getColor(R.color.tme_reward_enter_text_def_color));
            //check time，then show countdown layout
            contentText.setText(rewardInfo.getCountdownText(countTime));
            hotIcon.setVisibility(GONE);
            enterSwitch.setCheck(false);
        }
    }

    private void updateDialog() {
        if (rewardDialog != null) {
            rewardDialog.updateProgress(rewardInfo.getProgress(countTime));
        }
    }

    private void refreshDialog() {
        if (rewardDialog != null) {
            rewardDialog.refresh();
        }
    }

    /**
     * Hides the entry, blocks any later show and stops counting.
     */
    public void dismiss() {
        dismissed = true;
        hide();
        stopTimer();
    }

    public void init(Context context) {
        this.context = context;
        initViews();
        loadCountTime();
        requestReward();
    }

    public void hide() {
        this.setVisibility(GONE);
    }

    public void requestReward() {
        //请求礼物的信息
        LiveApi.requestRewardInfo(info -> bindReward(info));
    }

    /**
     * While paused the task keeps ticking but neither counts nor refreshes, so the timer keeps
     * running. Both calls do nothing before the timer has started.
     */
    public void pauseCount() {
        if (countTask != null) {
            countTask.setPaused(true);
        }
    }

    public void resumeCount() {
        if (countTask != null) {
            countTask.setPaused(false);
        }
    }

    public void cancelCount() {
        stopTimer();
    }

    /**
     * restore
     */
    public void show() {
        if (dismissed) {
            return;
        }
        if (rewardInfo == null) {
            return;
        }
        this.setVisibility(VISIBLE);
    }

    /**
     * One tick per second. E.g. counts 1 and 2 are not saved and 3 is, so at most two seconds are
     * lost between saves. With totalTime 600, the tick that reaches 600 saves the final count and
     * stops the timer.
     */
    private class CountTask extends TimerTask {
        private boolean paused = false;

        public void setPaused(boolean paused) {
            this.paused = paused;
        }

        @Override
        public void run() {
            if (paused) {
                SdkLogger.log("RewardEnterView", "count is pause!!!");
                return;
            }
            countTime++;
            //控制存储时间间隔x秒
            if (countTime % 3 == 0) {
                SdkStorage.saveCountTime(countTime);
            }

            // A true result from updateCountTime makes refreshUi also refresh the dialog's
            // content.
            boolean reload = rewardInfo.updateCountTime(countTime);
            refreshUi(reload);
            if (countTime >= totalTime) {
                SdkLogger.log("RewardEnterView", "count is stop!!!");
                SdkStorage.saveCountTime(countTime);
                stopTimer();
            }
        }
    }

}
