/*
 * Runs block on the UI thread executor and passes its result to this callback's onPluginResult on
 * that thread.
 */
package com.zalsabex.sdk.exts

import com.zalsabex.sdk.GGPlatform
import bolts.Task

fun <T> GGPlatform.Callback<T>.onUiThread(block: () -> T) {
    Task.UI_THREAD_EXECUTOR.execute {
        this@onUiThread.onPluginResult(block.invoke())
    }
}
