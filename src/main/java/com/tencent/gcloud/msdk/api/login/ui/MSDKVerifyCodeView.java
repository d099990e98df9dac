/*
 * Paints the verification code as a row of boxed characters in place of the EditText's own text,
 * and reports each edit to an optional listener. The box count is read from config once in the
 * constructor. It drives both the length filter and the layout in onDraw, so the text never holds
 * more characters than there are boxes.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.tencent.gcloud.msdk.core.R;
import com.tencent.gcloud.msdk.tools.IT;

/**
 * The verification code field: one box a digit, as many boxes as MSDK_BIND_UI_VERIFY_CODE_LENGTH
 * (6 by default); the box that takes the next digit is outlined in the link colour.
 */
public class MSDKVerifyCodeView extends EditText {

    private final int mBoxCount;
    private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private InputCompleteListener mInputCompleteListener;

    public MSDKVerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBoxCount = IT.getConfig(MSDKBindUI.MSDK_BIND_UI_VERIFY_CODE_LENGTH, 6);
        // Caps the text at mBoxCount characters, which keeps the per-character indexes in onDraw
        // inside the row of boxes.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(mBoxCount)});
        mBoxPaint.setStyle(Paint.Style.STROKE);
        // 2 dp in pixels, e.g. 6 px at density 3.
        mBoxPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mInputCompleteListener == null) {
                    return;
                }
                // Any shorter text, including text cut back after deleting from a full code,
                // triggers invalidContent.
                if (s.length() == mBoxCount) {
                    mInputCompleteListener.inputComplete();
                } else {
                    mInputCompleteListener.invalidContent();
                }
            }
        });
    }

    public String getEditContent() {
        return getText().toString();
    }

    /**
     * Passing null turns the watcher's reports off.
     */
    public void setInputCompleteListener(InputCompleteListener listener) {
        mInputCompleteListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String code = getEditContent();
        float stroke = mBoxPaint.getStrokeWidth();
        // Gaps are four stroke widths. E.g. width 600 px, 6 boxes and a 6 px stroke give gap 24
        // and boxWidth (600 - 120) / 6 = 80.
        float gap = stroke * 4;
        float boxWidth = (getWidth() - gap * (mBoxCount - 1)) / mBoxCount;
        TextPaint digitPaint = new TextPaint(getPaint());
        digitPaint.setColor(getCurrentTextColor());
        digitPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = digitPaint.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // until the glyphs sit centred vertically.
        float baseline = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2;
        for (int i = 0; i < mBoxCount; i++) {
            float left = i * (boxWidth + gap);
            // Once every box is filled, code.length() equals mBoxCount, no index matches, and
            // every outline takes the hint colour.
            mBoxPaint.setColor(i == code.length()
                    ? getResources().getColor(R.color.msdk_clickable_text_color_2d98d3)
                    : getCurrentHintTextColor());
            // Insets each side by half the stroke so the outline's outer edge stays inside its box
            // and inside the view.
            canvas.drawRect(left + stroke / 2, stroke / 2, left + boxWidth - stroke / 2, getHeight() - stroke / 2, mBoxPaint);
            if (i < code.length()) {
                // Draws only character i, centred in its box by the CENTER alignment.
                canvas.drawText(code, i, i + 1, left + boxWidth / 2, baseline, digitPaint);
            }
        }
    }

    /**
     * Told after each edit: inputComplete when every box holds a digit, invalidContent otherwise.
     */
    public interface InputCompleteListener {
        void inputComplete();

        void invalidContent();
    }
}
