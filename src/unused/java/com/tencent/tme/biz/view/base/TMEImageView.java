package com.tencent.tme.biz.view.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TMEImageView extends TMEBaseImageView {

    private LongClickListener longClickListener;
    private boolean longPressed = false;

    public TMEImageView(Context context) {
        super(context);
    }

    public TMEImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TMEImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the active image while pressed and the default one on release or cancel. Always
     * returns false so super.onTouchEvent still runs, which the long-click listener depends on.
     */
    @Override
    protected boolean handleTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!TextUtils.isEmpty(activeUri)) {
                loadUri(activeUri);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (!TextUtils.isEmpty(defaultUri)) {
                loadUri(defaultUri);
            }
            // onTouchRelease fires only for a release or cancel that follows a long click, and once
            // per long click, since the flag is cleared here.
            if (longClickListener != null && longPressed) {
                longPressed = false;
                longClickListener.onTouchRelease(v);
            }
        }
        return false;
    }

    /**
     * Replaces any existing OnLongClickListener and turns off haptic feedback. The value
     * onLongClick2 returns tells Android whether the long click was consumed.
     */
    public void setOnTMELongClickListener(LongClickListener listener) {
        longClickListener = listener;
        longPressed = false;
        setHapticFeedbackEnabled(false);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longPressed = true;
                    return longClickListener.onLongClick2(v);
                }
                return false;
            }
        });
    }

    public interface LongClickListener {
        boolean onLongClick2(View v);

        void onTouchRelease(View v);
    }
}
