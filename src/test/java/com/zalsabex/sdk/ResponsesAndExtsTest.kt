/*
 * Tests response parsing and error mapping, the text helpers on okhttp requests and responses, and
 * the helpers that move work to the main thread. Inputs are literal JSON, okhttp builders or a
 * Robolectric activity, and each assert traces one input to its code, field or string. One test
 * touches shared state: it installs a login session whose token a refused response then clears.
 */
package com.zalsabex.sdk

import android.app.Activity
import android.content.res.Resources
import android.graphics.Point
import android.os.Looper
import android.view.WindowManager
import android.webkit.WebView
import com.android.billingclient.api.ProductDetails
import com.ixtefen.pay.android.GGErrorCode
import com.ixtefen.pay.android.Product
import com.ixtefen.pay.android.exception.GGException
import com.zalsabex.sdk.data.AuthToken
import com.zalsabex.sdk.exts.onUiThread
import com.zalsabex.sdk.exts.size
import com.zalsabex.sdk.networking.DataResponse
import com.zalsabex.sdk.networking.ResponseErrorMapping
import com.zalsabex.sdk.networking.ResultCode
import com.zalsabex.sdk.networking.bodyToString
import com.zalsabex.sdk.networking.parametersToSortedString
import com.zalsabex.sdk.networking.parametersToString
import com.zalsabex.sdk.networking.model.BoundMobileNumberResponse
import com.zalsabex.sdk.networking.model.CommitResp
import com.zalsabex.sdk.networking.model.PaymentEligibility
import com.zalsabex.sdk.widget.JsCallback
import okhttp3.FormBody
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import okio.GzipSink
import okio.buffer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ResponsesAndExtsTest {

    @Test
    fun errorStringsAndCodesMapToGGErrorCodes() {
        // A known error string maps to its code, an unknown one to UNKNOWN_ERROR, and null to the
        // default passed in.
        assertEquals(GGErrorCode.GOP_ERROR_TOKEN, ResponseErrorMapping.convertToGGErrorCode("error_token"))
        assertEquals(GGErrorCode.UNKNOWN_ERROR, ResponseErrorMapping.convertToGGErrorCode("error_param"))
        assertEquals(GGErrorCode.ERROR, ResponseErrorMapping.convertToGGErrorCode(null, GGErrorCode.ERROR))
        // envelope parses the JSON and maps the whole response. Code 1006 maps by its number, code
        // 1001 by its error string, code 0 is success and a missing code is unknown. Text that is
        // not JSON parses to null.
        fun envelope(json: String) = ResponseErrorMapping.convertToGGErrorCode(DataResponse.parse(json, Any::class.java)!!)
        assertEquals(GGErrorCode.REQUEST_EXCEEDS_LIMIT, envelope("""{"code":1006}"""))
        assertEquals(GGErrorCode.ERROR_USER_BANNED, envelope("""{"code":1001,"error":"error_user_ban"}"""))
        assertEquals(GGErrorCode.SUCCESS, envelope("""{"code":0,"data":{}}"""))
        assertEquals(GGErrorCode.UNKNOWN_ERROR, envelope("""{"data":{}}"""))
        assertNull(DataResponse.parse("not json", Any::class.java))
        // Legacy numeric codes map the same way, and an unlisted one such as 99 gives
        // UNKNOWN_ERROR. An unlisted code also gives the string unknown_error.
        assertEquals(GGErrorCode.INVALID_SIGNATURE, ResponseErrorMapping.convertLegacyCodeToGGErrorCode(ResultCode.INVALID_SIGNATURE.code))
        assertEquals(GGErrorCode.UNKNOWN_ERROR, ResponseErrorMapping.convertLegacyCodeToGGErrorCode(99))
        assertEquals(GGErrorCode.GOP_ERROR_TOKEN, GGErrorCode.getErrorFromCode(GGErrorCode.GOP_ERROR_TOKEN.code))
        assertEquals("unknown_error", GGErrorCode.getErrorStringFromCode(-5))
    }

    @Test
    fun baseRespReadsStatusAndDropsARefusedToken() {
        // result 0 makes the response successful. An error field alone sets both the mapped error
        // code and the parse-failure result code.
        val ok = BoundMobileNumberResponse(JSONObject("""{"mobile_no":"0912","result":0}"""))
        assertTrue(ok.isSuccessful)
        assertEquals("0912", ok.phoneNumber)
        assertEquals(ResultCode.SUCCESS.code, ok.resultCode)
        val server = BoundMobileNumberResponse(JSONObject("""{"error":"server_error"}"""))
        assertEquals(GGErrorCode.GOP_ERROR_SERVER.code, server.errorCode)
        assertEquals(ResultCode.ERR_PARSE.code, server.resultCode)
        // refusals without the word "error" in them fail too
        assertEquals(GGErrorCode.NETWORK_CONNECTION_EXCEPTION.code, BoundMobileNumberResponse(JSONObject("""{"error":"ssl_failure"}""")).errorCode)
        // invalid_token also counts as a failure.
        assertTrue(BoundMobileNumberResponse(JSONObject("""{"error":"invalid_token"}""")).isFailure)

        // A session is installed first, because building an error_token_expired response clears
        // its token as a side effect.
        val token = AuthToken.parseExchangeResponse(1, JSONObject("""{"access_token":"a","open_id":"o"}"""))
        GGLoginSession.setCurrentSession(GGLoginSession(GGLoginSession.SessionProvider.GARENA, "key", token))
        assertTrue(BoundMobileNumberResponse(JSONObject("""{"error":"error_token_expired"}""")).isFailure)
        assertNull(GGLoginSession.getCurrentSession().tokenValue)
    }

    @Test
    fun commitAndEligibilityResponsesAreParsed() {
        val commit = CommitResp.parse("""{"result":0,"item_name":"60 Gems","txn_id":"t1","app_point_amount":60,
            "rebate_card":{"rebate_card_id":9,"remaining_days":29}}""")
        assertFalse(commit.isError)
        // rebateCardId is a Long and remainingDays an Int. The lists compare boxed values, so 9L
        // has to be a Long to match.
        assertEquals(listOf("60 Gems", "t1", 60, 9L, 29), listOf(commit.itemName, commit.currentCommitTxnId, commit.appPointAmount, commit.rebateCardId, commit.remainingDays))
        // result 7 carries the pending message.
        assertEquals("The transaction is pending", CommitResp.parse("""{"result":7}""").message)
        // An error string in item_name makes the response an error even with result 0.
        val refused = CommitResp.parse("""{"result":0,"item_name":"error_scope"}""")
        assertEquals(GGErrorCode.GOP_ERROR_SCOPE.code, refused.errorCode)
        assertTrue(refused.isError)
        // A null body and broken JSON both end as errors; the null body gets the parse-failure
        // code.
        assertEquals(GGErrorCode.NETWORK_RESPONSE_PARSE_FAIL.code, CommitResp.parse(null).errorCode)
        assertTrue(CommitResp.parse("{broken").isError)

        // The product is built from billing JSON so that the eligibility parse can take its
        // currency code.
        val product = Product.create(ProductDetails("""{"productId":"gems_60","productType":"inapp",
            "oneTimePurchaseOfferDetails":{"priceAmountMicros":30000000,"formattedPrice":"NT$30","priceCurrencyCode":"TWD"}}"""))!!
        // The reason string maps to a constant, the limit keeps its fraction, and the currency TWD
        // comes from the product, since the response has none.
        val eligibility = PaymentEligibility.parse("""{"eligibility":false,"eligibility_reason":"topup_limit_exceeded",
            "total_limit_in_local_currency":1500.5}""", product)
        assertFalse(eligibility.eligible)
        assertEquals(PaymentEligibility.ERROR_REASON_TOPUP_EXCEEDED, eligibility.reason)
        assertEquals(1500.5, eligibility.totalLimitInLocalCurrency, 0.0)
        assertEquals("TWD", eligibility.localCurrencyCode)
        // Markup instead of JSON has to throw a GGException carrying the parse-failure code;
        // fail() catches a parse that returns normally.
        try {
            PaymentEligibility.parse("<html>", product)
            fail()
        } catch (e: GGException) {
            assertEquals(GGErrorCode.NETWORK_RESPONSE_PARSE_FAIL, e.errorCode)
        }
    }

    @Test
    fun requestsAndResponsesAreWrittenAsText() {
        val post = Request.Builder().url("http://127.0.0.1/p?q=1")
            .post(FormBody.Builder().add("b", "x y").add("a", "1&2").build()).build()
        // bodyToString gives the form as sent, encoded and in insertion order.
        // parametersToSortedString decodes the values and sorts by name, so a comes before b.
        assertEquals("b=x%20y&a=1%262", post.bodyToString())
        assertEquals("a=1&2&b=x y", post.parametersToSortedString())
        val get = Request.Builder().url("http://127.0.0.1/p?z=2&y=%C3%A9").build()
        // Query parameters are decoded and kept in their order, and a request with no body gives
        // an empty string.
        assertEquals("z=2&y=é", get.parametersToString())
        assertEquals("", get.bodyToString())

        // Gzips a small JSON object in memory to serve as a compressed body.
        val gzipped = Buffer().also { sink -> GzipSink(sink).buffer().use { it.writeUtf8("{\"ok\":true}") } }.readByteArray()
        val response = Response.Builder().request(get).protocol(Protocol.HTTP_1_1).code(200).message("OK")
            .header("Content-Encoding", "gzip").body(gzipped.toResponseBody()).build()
        // The Content-Encoding header makes bodyToString gunzip. The body is left unread, since
        // bytes() still returns every compressed byte afterwards, and a null response gives an
        // empty string.
        assertEquals("{\"ok\":true}", response.bodyToString())
        assertEquals(gzipped.size, response.body!!.bytes().size)
        assertEquals("", (null as Response?).bodyToString())
    }

    @Test
    fun callbacksRunOnTheMainThread() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val webView = WebView(activity)
        // The script guards on the main frame's host being one of the listed hosts, escapes the
        // quote in the id and passes the result as a JSON string. With an empty function name
        // nothing new is evaluated.
        JsCallback(webView, "onGG", "m'1").hostWhiteList("a.test", "b.test").onResult(mapOf("k" to 1))
        shadowOf(Looper.getMainLooper()).idle()
        val script = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(script, script.contains("if (main_frame_url.host == 'a.test' || main_frame_url.host == 'b.test')"))
        assertTrue(script, script.contains("onGG('m\\'1', \"{\\\"k\\\":1}\");"))
        JsCallback(webView, "", "m2").onResult("ignored")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(script, shadowOf(webView).lastEvaluatedJavascript)

        var delivered: Pair<String, Boolean>? = null
        // The callback records its value and whether it ran on the main looper. Called from
        // another thread, delivery waits until the main looper is idled.
        val callback = GGPlatform.Callback<String> { delivered = it to (Looper.myLooper() == Looper.getMainLooper()) }
        Thread { callback.onUiThread { "done" } }.apply { start() }.join()
        assertNull(delivered)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("done" to true, delivered)

        // A null WindowManager gives a zero Point; a real one gives the system display size.
        assertEquals(Point(), (null as WindowManager?).size)
        val metrics = Resources.getSystem().displayMetrics
        assertEquals(Point(metrics.widthPixels, metrics.heightPixels), activity.windowManager.size)
    }
}
