/*
 * Draws a 10 by 10 LinearGradientView into a bitmap and checks the colors at both ends of its
 * middle row. The NATIVE graphics mode makes Robolectric really rasterize, so the pixels can be
 * read.
 */
package com.tencent.tme.biz.view.base;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinearGradientViewTest {

    @Test
    public void aLaidOutViewDrawsTheGradientItIsGivenLater() {
        LinearGradientView view = new LinearGradientView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 10, 10);
        // The gradient is set after layout, so the view has to apply it without a new layout pass.
        // Columns 0 and 9 must come out as the pure start and end colors.
        view.setGradientParams(Color.RED, Color.BLUE, 0.2f, 0f, 0.8f, 0f);

        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(0, 5));
        assertEquals(Color.BLUE, bitmap.getPixel(9, 5));
    }
}
