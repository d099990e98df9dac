/*
 * LinearLayout that tells one registered listener when its height grows, for example after a soft
 * keyboard closes.
 */
package com.tencent.tme.biz.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ResizeLinearLayout extends LinearLayout {

    public interface OnResizeListener {
        /**
         * 当控件 尺寸大小改变， 如弹出键盘
         */
        void onResize(int w, int h, int oldw, int oldh);
    }

    private OnResizeListener resizeListener;

    public ResizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only growth from a non-zero height is reported. 800→1200 is reported; the first layout
        // (0→1200) and any shrink are not.
        if (resizeListener != null && h > oldh && oldh != 0) {
            resizeListener.onResize(w, h, oldw, oldh);
        }
    }

    public void setOnResizeRelativeListener(OnResizeListener resizeListener) {
        this.resizeListener = resizeListener;
    }
}
