/*
 * Builds a LinearGradientView from an attribute set in Robolectric and lays it out at 400 × 200
 * px. It then draws the view into a bitmap, saves it as target/screens/linear_gradient.png and
 * prints the top-left and bottom-right pixels. measure and layout come before draw so that the
 * view has a size to paint.
 */
package com.tencent.tme.biz.view.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.tme.live.biz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Inflates a LinearGradientView from its XML attributes, draws it and saves target/screens/linear_gradient.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinearGradientExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The colors are ARGB hex: the start color has alpha FF (opaque) and the end color has
        // alpha 00 (fully transparent); endX and endY are given as 1.0.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.startColor, "#FF1E88E5")
                .addAttribute(R.attr.endColor, "#00FFFFFF")
                .addAttribute(R.attr.endX, "1.0")
                .addAttribute(R.attr.endY, "1.0")
                .build();
        LinearGradientView view = new LinearGradientView(activity, attrs);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 200);
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File out = new File("target/screens/linear_gradient.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        // (0,0) and (399,199) are opposite corners of the 400 × 200 bitmap. toHexString drops
        // leading zeros, so a pixel with alpha 00 prints fewer than 8 digits.
        System.out.println("LinearGradientView: top-left #" + Integer.toHexString(bitmap.getPixel(0, 0))
                + ", bottom-right #" + Integer.toHexString(bitmap.getPixel(399, 199)) + " -> " + out);
    }
}
