/*
 * Horizontal row holding an inflated SeekBar and a percent label. The bar runs from 0 to 255 and
 * the label shows that value scaled to 0–100. The start value comes from DanmuSettingStore, with
 * 179 as the default. Dragging updates only the label; releasing saves the raw value, passes it to
 * the callback and reports the scaled percent. The thumb icon loads asynchronously and is redrawn
 * at the size from a dimension resource.
 */
package com.tencent.tme.biz.view.danmu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.tme.biz.common.DanmuSettingStore;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.image.ImageDisplayHelper;
import com.tencent.tme.live.image.SdkEnvChecker;
import com.tencent.tme.live.imagecallback.ImageLoadCallback;
import com.tencent.tme.live.log.SdkLogger;
import com.tencent.tme.live.report.ReportManager;

import java.util.Locale;

public class DanmuSeekBar extends LinearLayout {
    SeekBar seekBar;
    TextView percentText;
    Context context;
    /**
     * Created as a field initializer, so it exists before init() attaches it. It reads callback at
     * call time, so a callback set later is still used.
     */
    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            setPercent(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            SdkLogger.log("DanmuSeekBar", "onStartTrackingTouch");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int percent = 0;
            if (seekBar != null) {
                percent = seekBar.getProgress();
                seekBar.setProgress(percent);
            }
            // The store and the callback get the raw 0–255 value; only the report below uses the
            // 0–100 percent.
            DanmuSettingStore.saveOpacity(percent);

            if (callback != null) {
                callback.onProgress(percent);
            }

            // For example, a raw 179 gives 179*100/255 = 70 after integer division.
            int percentToValue = toPercent(percent);
            ReportManager.getInstance().report("TVWordBarrageSetting", "2", String.valueOf(percentToValue));
        }
    };
    private OnProgressChangeListener callback;

    public DanmuSeekBar(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public DanmuSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Integer division truncates: 255→100, 254→99, 1→0.
     */
    private int toPercent(int percent) {
        return percent * 100 / 255;
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.tme_danmu_seekbar, this, true);
        seekBar = findViewById(R.id.video_bar_seek_bar);
        // The max is set before resetProgress. The default SeekBar max of 100 would otherwise
        // clamp stored values such as 179.
        seekBar.setMax(255);
        seekBar.setOnSeekBarChangeListener(seekListener);
        String iconUri = SdkEnvChecker.resolveUri(context.getResources().getString(R.string.chat_icon_bulletoption));
        int size = (int) getResources().getDimension(R.dimen.tme_danmu_size_bar_size);
        // The icon is requested at size × size. The thumb change is posted to the view so it runs
        // on the UI thread.
        ImageDisplayHelper.load(iconUri, size, size, new ImageLoadCallback() {
            @Override
            public void onLoadComplete(String uri, final View view, final Bitmap bitmap) {
                super.onLoadComplete(uri, view, bitmap);
                if (bitmap != null) {
                    DanmuSeekBar.this.post(new Runnable() {
                        @Override
                        public void run() {
                            // Scales the whole decoded bitmap into a new size × size bitmap, so
                            // the thumb has that exact size whatever the decoded dimensions are.
                            Bitmap tempBmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(tempBmp);
                            Rect originRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            Rect targetRect = new Rect(0, 0, tempBmp.getWidth(), tempBmp.getHeight());
                            canvas.drawBitmap(bitmap, originRect, targetRect, null);
                            Drawable drawable = new BitmapDrawable(DanmuSeekBar.this.getResources(), tempBmp);
                            seekBar.setThumb(drawable);
                        }
                    });
                }

            }
        });
        percentText = findViewById(R.id.percent);

        // The seek listener is already attached, so setProgress inside may also update the label
        // through onProgressChanged. percentText is assigned above by then.
        resetProgress();
    }

    private void setPercent(int percent) {
        int pv = toPercent(percent);
        if (percentText != null) {
            // Formats like "70%"; the doubled percent sign prints a literal %.
            percentText.setText(String.format(Locale.getDefault(), "%d%%", pv));
        }
    }

    public void resetProgress() {
        // Falls back to 179, which the label shows as 70%.
        int percent = DanmuSettingStore.getOpacity(179);
        // onProgressChanged fires only if the value actually changes, so setPercent is called
        // explicitly as well.
        seekBar.setProgress(percent);
        setPercent(percent);
    }

    public void setCallback(OnProgressChangeListener callback) {
        this.callback = callback;
    }

    public void setTypeface(Typeface face) {
        percentText.setTypeface(face);
    }

    public interface OnProgressChangeListener {
        void onProgress(int percent);
    }
}
