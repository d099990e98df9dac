/*
 * Computes the usable window size in pixels, and returns an empty Point for a null WindowManager.
 */
package com.zalsabex.sdk.exts

import android.graphics.Point
import android.os.Build
import android.view.WindowInsets
import android.view.WindowManager
import androidx.core.graphics.Insets

val WindowManager?.size: Point get() =
    if (this == null) {
        Point()
    } else {
        // On API 30 and above, the window bounds are reduced by insets; older versions use the
        // default display size directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = currentWindowMetrics
            // Each side takes the larger of the navigation bar inset and the cutout safe inset; a
            // bottom nav bar of 48 and a top cutout of 80 give top 80 and bottom 48.
            val insets = Insets.toCompatInsets(windowMetrics.windowInsets.getInsets(WindowInsets.Type.navigationBars())).let {
                windowMetrics.windowInsets.displayCutout?.let { cutout ->
                    Insets.max(it, Insets.of(cutout.safeInsetLeft, cutout.safeInsetTop, cutout.safeInsetRight, cutout.safeInsetBottom))
                } ?: it
            }
            val insetsWidth = insets.right + insets.left
            val insetsHeight = insets.top + insets.bottom
            // With those insets, a 1080x2400 window yields 1080x2272.
            Point(currentWindowMetrics.bounds.width() - insetsWidth, currentWindowMetrics.bounds.height() - insetsHeight)
        } else {
            val size = Point()
            defaultDisplay.getSize(size)
            size
        }
    }
