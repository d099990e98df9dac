/*
 * Three tappable images with labels for text sizes 11, 13 and 15. The selected size shows the icon
 * and the normal text colour; the others show a transparent image and grey text. The start size
 * comes from DanmuSettingStore, with 13 as the default, and is applied without notifying, saving
 * or reporting. A click applies the chosen size, notifies the listener, saves it and reports its
 * index.
 */
package com.tencent.tme.biz.view.danmu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.tme.biz.common.DanmuSettingStore;
import com.tencent.tme.biz.view.base.TMEImageView;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.report.ReportManager;

public class DanmuSizeBar extends FrameLayout implements View.OnClickListener {
    private TMEImageView smallImage, middleImage, bigImage;
    private TextView smallText, middleText, bigText;
    private OnSizeTypeListener sizeListener;

    public DanmuSizeBar(Context context) {
        super(context);
        setupViews(context);
    }

    public DanmuSizeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    /**
     * Each image and label is set on its own. A size other than 11, 13 or 15 leaves all three
     * unselected and reports index 0. For example, 13 selects the middle item and gives sizeIndex
     * 1.
     */
    private void applySize(int size, boolean callback) {
        boolean small = size == 11;
        boolean middle = size == 13;
        boolean big = size == 15;
        int sizeIndex = 0;
        if (small == true) {
            // The int overload reads the image name from a string resource and loads it through
            // the base class.
            smallImage.setLocalUri(R.string.chat_icon_bulletoption);
            smallText.setTextColor(getResources().getColor(R.color.tme_setting_txt_color));
        } else {
            // Shows the transparent colour in place of the icon on unselected items.
            smallImage.setImageResource(R.color.tme_transparent);
            smallText.setTextColor(getResources().getColor(R.color.tme_setting_txt_gray_color));
        }

        if (middle == true) {
            sizeIndex = 1;
            middleImage.setLocalUri(R.string.chat_icon_bulletoption);
            middleText.setTextColor(getResources().getColor(R.color.tme_setting_txt_color));
        } else {
            middleImage.setImageResource(R.color.tme_transparent);
            middleText.setTextColor(getResources().getColor(R.color.tme_setting_txt_gray_color));
        }

        if (big == true) {
            sizeIndex = 2;
            bigImage.setLocalUri(R.string.chat_icon_bulletoption);
            bigText.setTextColor(getResources().getColor(R.color.tme_setting_txt_color));
        } else {
            bigImage.setImageResource(R.color.tme_transparent);
            bigText.setTextColor(getResources().getColor(R.color.tme_setting_txt_gray_color));
        }


        // false at startup, so the stored size is neither saved again nor reported.
        if (callback) {
            if (sizeListener != null) {
                sizeListener.onSizeSelected(size);
            }
            DanmuSettingStore.saveTextSize(size);
            ReportManager.getInstance().report("TVWordBarrageSetting", "0", String.valueOf(sizeIndex));
        }
    }

    private void setupViews(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.tme_danmu_size_view, this, true);
        smallImage = v.findViewById(R.id.img_small);
        middleImage = v.findViewById(R.id.img_middle);
        bigImage = v.findViewById(R.id.img_big);

        smallText = v.findViewById(R.id.txt_small);
        middleText = v.findViewById(R.id.txt_middle);
        bigText = v.findViewById(R.id.txt_big);

        smallImage.setOnClickListener(this);
        middleImage.setOnClickListener(this);
        bigImage.setOnClickListener(this);

        // Falls back to 13, the middle size.
        int size = DanmuSettingStore.getTextSize(13);
        applySize(size, false);
    }

    @Override
    public void onClick(View v) {
        // An id other than the three images returns before applySize runs.
        int size = 13;
        if (v.getId() == R.id.img_small) {
            size = 11;
        } else if (v.getId() == R.id.img_middle) {
            size = 13;
        } else if (v.getId() == R.id.img_big) {
            size = 15;
        } else {
            return;
        }
        applySize(size, true);
    }

    /**
     * Set after construction, so the startup applySize call never reaches this listener.
     */
    public void setSizeTypeCallback(OnSizeTypeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    public interface OnSizeTypeListener {
        void onSizeSelected(int size);
    }
}
