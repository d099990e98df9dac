/*
 * Tab image that touch can only select: releasing on an unselected tab checks it and notifies the
 * listener, and releasing on a selected tab does nothing. Unchecking happens only through
 * setCheck(false) from code, as the settings panel does for the sibling tabs.
 */
package com.tencent.tme.biz.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TMETabView extends TMEBaseImageView {
    protected OnCheckChangeListener checkListener;

    public TMETabView(Context context) {
        super(context);
    }

    public TMETabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TMETabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean handleTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (state == 1) { // 如果已经选中了
                return true;
            }
            setCheck(true);
        }
        return true;
    }

    /**
     * The listener is notified for changes both to checked and to unchecked. An unchanged state
     * returns before any image reload.
     */
    public void setCheck(boolean status) {
        if (checked == status) {
            return;
        }
        updateUris(defaultUri, activeUri, status);
        checked = status;
        if (checkListener != null) {
            checkListener.onCheckChanged(getId(), status);
        }
    }

    public void setOnCheckChangeListener(OnCheckChangeListener checkChangeListener) {
        this.checkListener = checkChangeListener;
    }

    public interface OnCheckChangeListener {
        void onCheckChanged(int tabId, boolean checked);
    }
}
