/*
 * Toggle image: each ACTION_UP flips checked, shows the matching image and reports the change with
 * the view's id. handleTouch returns true for every event, so the base class never reaches
 * super.onTouchEvent for this view.
 */
package com.tencent.tme.biz.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TMESwitchView extends TMEBaseImageView {
    protected OnCheckChangeListener checkListener;

    public TMESwitchView(Context context) {
        super(context);
    }

    public TMESwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TMESwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean handleTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setCheck(!checked);
        }
        return true;
    }

    public void setCheck(boolean check) {
        updateCheck(check, true);
    }

    /**
     * Returns early when the state is unchanged, so the listener hears only real changes.
     * isCallback false lets code change the state without notifying the listener.
     */
    public void updateCheck(boolean check, boolean isCallback) {
        if (checked == check) {
            return;
        }

        updateUris(defaultUri, activeUri, check);
        checked = check;
        if (checkListener != null && isCallback == true) {
            checkListener.onCheckChanged(getId(), check);
        }
    }

    public void setOnCheckChangeListener(OnCheckChangeListener checkChangeListener) {
        this.checkListener = checkChangeListener;
    }

    public interface OnCheckChangeListener {
        void onCheckChanged(int tabId, boolean checked);
    }
}
