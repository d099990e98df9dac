package com.tencent.tme.biz.view.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.image.ImageDisplayHelper;
import com.tencent.tme.live.image.SdkEnvChecker;

public abstract class TMEBaseImageView extends ImageView {
    protected String defaultUri;
    protected String activeUri;
    /**
     * Kept in step with checked by updateUris: 1 when checked, 0 when not.
     */
    protected int state = 0;
    protected boolean checked = false;
    private boolean touchable = true;

    /**
     * Reads no attributes, so both URIs stay null and nothing loads until a setter is called.
     */
    public TMEBaseImageView(Context context) {
        super(context);
    }

    public TMEBaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public TMEBaseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.TMEBaseImageView);
        String defaultName = t.getString(R.styleable.TMEBaseImageView_tme_def_res_name);
        String activeName = t.getString(R.styleable.TMEBaseImageView_tme_act_res_name);
        boolean checked = t.getBoolean(R.styleable.TMEBaseImageView_tme_is_act, false);
        t.recycle();
        setLocalUris(defaultName, activeName, checked);
    }

    /**
     * resid is a string resource that holds the image name, not a drawable id.
     */
    public void setLocalUri(int resid) {
        setLocalUri(getResources().getString(resid));
    }

    public void setLocalUri(String localDefaultName) {
        setLocalUris(localDefaultName, null, false);
    }

    /**
     * 注意：这里 default 为默认的名字，active 为选中后图片放置名字
     */
    public void setLocalUriRes(int localDefaultRes, int localActiveRes, boolean check) {
        setLocalUris(getResources().getString(localDefaultRes), getResources().getString(localActiveRes), check);
    }

    protected void loadUri(String uri) {
        if (isLocalFile(uri)) {
            ImageDisplayHelper.displayLocal(uri, this);
        } else {
            ImageDisplayHelper.display(uri, this);
        }
    }

    public void setLocalUris(String localDefaultName, String localActiveName, boolean check) {
        updateUris(SdkEnvChecker.resolveUri(localDefaultName), SdkEnvChecker.resolveUri(localActiveName), check);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    protected abstract boolean handleTouch(View v, MotionEvent event);

    public void updateUris(String defaultUri, String activeUri, boolean check) {
        this.defaultUri = defaultUri;
        this.activeUri = activeUri;
        checked = check;
        // If the URI for the chosen state is empty, nothing is loaded and the previously shown
        // image remains.
        if (check) {
            state = 1;
            if (!TextUtils.isEmpty(activeUri)) {
                loadUri(activeUri);
            }
        } else {
            state = 0;
            if (!TextUtils.isEmpty(defaultUri)) {
                loadUri(defaultUri);
            }
        }
    }

    protected boolean isLocalFile(String url) {
        if (url != null && url.contains("file://")) {
            return true;
        }
        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When touchable is false, handleTouch is skipped and only the standard View handling
        // runs.
        if (touchable) {
            if (handleTouch(this, event)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * The url is used as it is, without resolveUri, with no active image and the unchecked state.
     */
    public void setUrl(String url) {
        updateUris(url, null, false);
    }
}
