/*
 * Fills the whole view with a linear gradient whose start and end points are fractions of its
 * width and height. Colours and fractions come from XML attributes in the constructor or later
 * from setGradientParams. The shader is built in onSizeChanged, once the real size is known, and
 * onDraw paints the full-size rectangle with it. A gradient passed to setLinearGradient replaces
 * the computed one at the next size change.
 */
package com.tencent.tme.biz.view.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.tme.live.biz.R;

/*
*  渐变透明View
* */
public class LinearGradientView extends View {
    /**
     * Defaults apply only when an attribute is missing: opaque red fading to fully transparent
     * red. With the one-argument constructor attrs is null, so startColor and endColor stay 0
     * until setGradientParams is called.
     */
    private static final int defaultStartColor = Color.parseColor("#FFFF0000");
    private static final int defaultEndColor = Color.parseColor("#00FF0000");
    // 填充色
    private int startColor;
    private int endColor;
    // 开始比例
    private float startX = 0f;
    private float startY = 0f;
    // 结束比例
    private float endX = 1f;
    private float endY = 0f;

    private Paint paint;
    private RectF bounds;
    /**
     * Set only through setLinearGradient; when non-null, onSizeChanged uses it instead of building
     * one from the fields.
     */
    private LinearGradient gradient;

    public LinearGradientView(Context context) {
        this(context,null);
    }

    public LinearGradientView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearGradientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LinearGradientView);
            startColor = typedArray.getColor(R.styleable.LinearGradientView_startColor, defaultStartColor);
            endColor = typedArray.getColor(R.styleable.LinearGradientView_endColor, defaultEndColor);
            startX = typedArray.getFloat(R.styleable.LinearGradientView_startX, 0f);
            startY = typedArray.getFloat(R.styleable.LinearGradientView_startY, 0f);
            endX = typedArray.getFloat(R.styleable.LinearGradientView_endX, 1f);
            endY = typedArray.getFloat(R.styleable.LinearGradientView_endY, 0f);
            // The TypedArray must be recycled once its values have been read.
            typedArray.recycle();
        }
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * 设置View的参数
     * @param startColor 开始颜色
     * @param endColor 结束颜色
     * @param startX 开始的X比例
     * @param startY 开始的Y比例
     * @param endX 结束X比例
     * @param endY 结束Y比例
     */
    public void setGradientParams(int startColor,int endColor,float startX,float startY,float endX,float endY){
        this.startColor = startColor;
        this.endColor = endColor;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;

        // A view that is already laid out gets its shader rebuilt for the new parameters.
        if (bounds != null) {
            // Passing the current size as both new and old size only re-runs the shader setup. If
            // a gradient was given to setLinearGradient, that gradient is applied again and the
            // new parameters are not used.
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // bounds is the rectangle from onSizeChanged, so the whole view area is filled.
        canvas.drawRect(bounds,paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds = new RectF(0,0, w,h);
        if (gradient != null) {
            paint.setShader(gradient);
        }else {
            // Fractions are scaled to pixels here. For example, width 200 and height 50 with the
            // 0.2, 0, 0.65, 0 parameters used by the settings panel give x from 40 to 130 at y 0.
            // CLAMP keeps the start colour left of 40 and the end colour right of 130.
            paint.setShader(new LinearGradient(w * startX, h * startY, w * endX, h * endY, startColor, endColor, Shader.TileMode.CLAMP));
        }
    }

    public void setLinearGradient(LinearGradient gradient) {
        this.gradient = gradient;
    }
}
