/*
 * Settings panel that draws a gradient background beneath an inflated layout. The layout holds
 * three display-mode tabs used as a single-choice group, a size bar, an opacity seek bar and a
 * version label. Choices from the child views are forwarded to the SettingCallback. Mode changes
 * are also saved and reported here, while size and opacity are saved by their own views. A click
 * on the panel hides it, and show and hide toggle visibility and notify the callback.
 */
package com.tencent.tme.biz.view.danmu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.tme.biz.common.Constants;
import com.tencent.tme.biz.common.DanmuSettingStore;
import com.tencent.tme.biz.view.base.LinearGradientView;
import com.tencent.tme.biz.view.base.TMETabView;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.display.DisplayUtil;
import com.tencent.tme.live.report.ReportManager;

public class DanmuSettingView extends FrameLayout implements TMETabView.OnCheckChangeListener {
    private SettingCallback settingCallback;
    private TMETabView fullScreenTab;
    private TMETabView upScreenTab;
    private TMETabView downScreenTab;

    public DanmuSettingView(Context context) {
        super(context);
        setupViews(context);
    }

    public DanmuSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    private void setupViews(Context context) {
        // Added before inflation, so it sits first among the children and is drawn beneath the
        // inflated layout. The gradient runs horizontally from 20% to 65% of the width.
        LinearGradientView view = new LinearGradientView(context);
        view.setGradientParams(context.getResources().getColor(R.color.tme_setting_start_color), context.getResources().getColor(R.color.tme_setting_end_color), 0.2f, 0f, 0.65f, 0f);
        addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // With attachToRoot true, inflate returns this view itself, so the click listener covers
        // the whole panel.
        View v = LayoutInflater.from(context).inflate(R.layout.tme_danmu_setting_view, this, true);
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        fullScreenTab = v.findViewById(R.id.img_full_screen);
        upScreenTab = v.findViewById(R.id.img_up_screen);
        downScreenTab = v.findViewById(R.id.img_down_screen);
        // The stored mode defaults to 0 (full screen). The tabs' listeners are set only after it,
        // so showing the stored mode neither saves nor reports it again.
        int mode = DanmuSettingStore.getDisplayMode(0);
        selectMode(mode, false);
        fullScreenTab.setOnCheckChangeListener(this);
        upScreenTab.setOnCheckChangeListener(this);
        downScreenTab.setOnCheckChangeListener(this);

        DanmuSizeBar danmuSizeBar = v.findViewById(R.id.danmu_size_bar);
        danmuSizeBar.setSizeTypeCallback(new DanmuSizeBar.OnSizeTypeListener() {
            @Override
            public void onSizeSelected(int type) {
                if (settingCallback != null) {
                    // The callback gets the size after DisplayUtil.toPx, not the raw 11/13/15 that
                    // the size bar stores.
                    int sizeType = DisplayUtil.toPx(getContext(), type);
                    settingCallback.onSizeChanged(sizeType);
                }
            }
        });

        DanmuSeekBar danmuSeekBar = v.findViewById(R.id.danmu_seek_bar);
        danmuSeekBar.setCallback(new DanmuSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgress(int percent) {
                if (settingCallback != null) {
                    // percent is the raw 0–255 seek bar value.
                    settingCallback.onPercentChanged(percent);
                }
            }
        });

        TextView pluginVersion = v.findViewById(R.id.plugin_version);
        pluginVersion.setText(String.valueOf(Constants.Biz.LIVE_VERSION));
    }

    /**
     * Checks the tab that matches mode and unchecks the other two; a mode outside 0–2 leaves all
     * three unchecked. Only when isSet is true is the mode passed to the callback, saved and
     * reported.
     */
    private void selectMode(int mode, boolean isSet) {
        boolean fullScreen = mode == 0;
        boolean upScreen = mode == 1;
        boolean downScreen = mode == 2;
        // When a tab is touched it is already checked, so its setCheck(true) here returns early.
        // Unchecking the previous tab fires onCheckChanged with false, which is ignored, so this
        // does not recurse.
        fullScreenTab.setCheck(fullScreen);
        upScreenTab.setCheck(upScreen);
        downScreenTab.setCheck(downScreen);
        if (isSet == true) {
            if (settingCallback != null) {
                settingCallback.onModeChanged(mode);
            }
            DanmuSettingStore.saveDisplayMode(mode);

            // The report code differs from the mode number: full screen 2, up 0, down 1. For
            // example, mode 1 reports 0.
            int value = 2;
            if (upScreen) {
                value = 0;
            } else if (downScreen) {
                value = 1;
            }
            ReportManager.getInstance().report("TVWordBarrageSetting", "1", String.valueOf(value));
        }
    }

    public void hide() {
        setVisibility(GONE);
        if (settingCallback != null) {
            settingCallback.onHide();
        }
    }

    @Override
    public void onCheckChanged(int tabId, boolean checked) {
        // Only a tab becoming checked selects a mode; notifications for unchecking are ignored.
        if (checked) {
            int mode = 0;
            if (tabId == R.id.img_full_screen) {
                mode = 0;
            } else if (tabId == R.id.img_up_screen) {
                mode = 1;
            } else if (tabId == R.id.img_down_screen) {
                mode = 2;
            } else {
                // An unknown id leaves the mode unchanged.
                return;
            }
            selectMode(mode, true);
        }
    }

    public void setSettingCallback(SettingCallback settingCallback) {
        this.settingCallback = settingCallback;
    }

    public void show() {
        setVisibility(VISIBLE);
        if (settingCallback != null) {
            settingCallback.onShow();
        }
    }

    public interface SettingCallback {
        void onHide();

        void onShow();

        void onSizeChanged(int size);

        void onModeChanged(int mode);

        void onPercentChanged(int percent);
    }
}
