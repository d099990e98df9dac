/*
 * Runs OkHttpClientManager.autoSwitchHost on a background thread, then on the UI thread loads the
 * URL it returned and reports true, or reports false when the result is not a success.
 */
package com.zalsabex.sdk.networking

import android.webkit.WebView
import bolts.Task

/**
 * Switch host before loading WebView.
 */
fun WebView.loadUrlWithAutoSwitch(
    url: String,
    callback: (Boolean) -> Void?
) {
    val task = Task.callInBackground {
        OkHttpClientManager.autoSwitchHost(url)
    }
    task.continueWith({
        val result = it.result
        if (result.isSuccess) {
            this@loadUrlWithAutoSwitch.loadUrl(result.getOrThrow())
            callback(true)
        } else {
            callback(false)
        }
    }, Task.UI_THREAD_EXECUTOR)
}
