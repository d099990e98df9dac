/*
 * Draws a skinned progress bar. The drawable is always painted across a fixed 235 x 6 dp area,
 * while setProgress shrinks the view's own width to that fraction, so the view's bounds limit how
 * much of the bar shows. setProgress needs the view to sit in a FrameLayout with layout params
 * already set.
 */
package com.tencent.tme.biz.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.display.DisplayUtils;
import com.tencent.tme.live.utils.SkinUtils;

public class RewardProgress extends View {
    private Context context;
    private Drawable progressDrawable;
    private int fullWidth = 235;
    private int height = 6;

    public RewardProgress(Context context) {
        super(context);
        init(context);
    }

    public RewardProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        progressDrawable = SkinUtils.loadDrawable(context, R.string.reward_fg_reward_progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progressDrawable != null) {
            // Bounds are the full bar size, not the view's current width.
            progressDrawable.setBounds(0, 0, DisplayUtils.dp2px(context, fullWidth), DisplayUtils.dp2px(context, height));
            progressDrawable.draw(canvas);
        }
    }

    /**
     * Width is the fraction of the full width, e.g. progress 0.5 gives dp2px(117.5) while the
     * height stays 6 dp.
     */
    public void setProgress(float progress) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.width = DisplayUtils.dp2px(context, fullWidth * progress);
        lp.height = DisplayUtils.dp2px(context, height);
        requestLayout();
    }
}
