package com.zalsabex.sdk.widget

import android.webkit.ValueCallback
import android.webkit.WebView
import com.zalsabex.sdk.networking.HttpRequestTask
import bolts.Task

/**
 * Wraps calling JS function in [WebView]
 * Allow calling JS function with [onResult] with 2 arguments
 * message id first followed by the result object
 * Allow controlling which hosts can call [onResult] using [hostWhiteList]
 */
class JsCallback(private val webViewCore: WebView,
                 private val callbackFunctionName: String,
                 private val messageId: String) {

    /**
     * The default lets every host through. A non-empty call to hostWhiteList replaces it.
     */
    private var condition = "true"

    fun hostWhiteList(vararg whiteListUrl: String): JsCallback {
        if (whiteListUrl.isNotEmpty()) {
            // A call with no hosts keeps the previous condition. Hosts a and b give
            // "main_frame_url.host == 'a' || main_frame_url.host == 'b'".
            condition = whiteListUrl.joinToString(separator = " || ",
                                                  transform = { "main_frame_url.host == '$it'" })
        }
        return this
    }

    /**
     * Execute onResult with a second argument to capture evaluateJavascript's result
     */
    fun onResult(result: Any, resultCallback: ValueCallback<String>? = null) {
        // With no function name, nothing is evaluated and resultCallback is never called.
        if (callbackFunctionName.isEmpty()) return

        val convertedResult = resultPart(result)
        val convertedMessageId = messageIdPart()
        //language=JS
        val script = """
            if ($condition) {
                $callbackFunctionName($convertedMessageId, $convertedResult);
            }
        """.trimIndent()

        // evaluateJavascript must run on the UI thread, so the call is posted there from any
        // caller thread.
        Task.call({ webViewCore.evaluateJavascript(script, resultCallback) }, Task.UI_THREAD_EXECUTOR)
    }
    ////region Internal use

    private fun resultPart(result: Any): String {
        // Objects that are not strings, numbers or booleans are JSON-encoded twice, so the
        // callback receives a JSON string.
        return when (result) {
            is String -> "'${result.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")}'"
            is Number,
            is Boolean -> result.toString()
            else -> HttpRequestTask.GLOBAL_GSON.toJson(HttpRequestTask.GLOBAL_GSON.toJson(result)) // Generate JSON, then wrap in JSON string
        }
    }

    private fun messageIdPart() = "'${messageId.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")}'"

    ////endregion
}
