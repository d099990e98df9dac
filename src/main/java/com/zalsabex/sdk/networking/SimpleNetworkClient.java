/*
 * Sends GET and POST requests through one shared OkHttp client and answers each with its body as
 * text. Every overload narrows down to get or the full makePostRequest, which build a request and
 * pass it to execute. execute adds the signature header when it gets a key, logs if asked, runs
 * the call on the calling thread, and turns every outcome into a string or null.
 */
package com.zalsabex.sdk.networking;

import android.text.TextUtils;

import com.zalsabex.sdk.GGPlatform;
import com.zalsabex.sdk.helper.BBLogger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The GG SDK's HTTP client (OkHttp). A signed request carries the header
 * {@code Authorization: Signature <hex HMAC-SHA256>} over its sorted parameters, or over the body
 * of a JSON request. Every call answers the response body, or null when the request failed; an SSL
 * failure answers {@code {"error":"ssl_failure"}} so that callers map it like a server error.
 */
public final class SimpleNetworkClient {

    public enum RequestBodyFormat {
        FORM, JSON
    }

    private static final String SIGNATURE_HEADER = "Authorization";
    private static final String SIGNATURE_PREFIX = "Signature ";
    private static final String SSL_FAILURE_BODY = "{\"error\":\"ssl_failure\"}";
    private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");
    /**
     * One client for the process, so that OkHttp's connection pool and threads are shared by all
     * requests.
     */
    private static final SimpleNetworkClient INSTANCE = new SimpleNetworkClient();

    /**
     * A connection has 15 s to open and each read 30 s; a timeout is an IOException and so gives
     * null.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private SimpleNetworkClient() {
    }

    public static SimpleNetworkClient getInstance() {
        return INSTANCE;
    }

    public String makeGetRequest(String url, Map<String, ?> params) {
        return makeGetRequest(url, params, false);
    }

    /** With signWithAppKey, the request is signed with the platform's app key. */
    public String makeGetRequest(String url, Map<String, ?> params, boolean signWithAppKey) {
        // A false flag passes a null key, which execute treats as unsigned.
        return get(url, params, signWithAppKey ? GGPlatform.getAppKey() : null);
    }

    /**
     * Package-private so that HttpRequestTask can sign with any key. Each query value goes through
     * String.valueOf, so a null value is sent as "null"; a malformed url makes HttpUrl.get throw
     * IllegalArgumentException.
     */
    String get(String url, Map<String, ?> params, String signatureKey) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        addQuery(builder, params);
        return execute(new Request.Builder().url(builder.build()).get().build(), signatureKey, RequestBodyFormat.FORM, false);
    }

    public String makePostRequest(String url, Map<String, ?> params) {
        return makePostRequest(url, null, params);
    }

    public String makePostRequest(String url, Map<String, String> headers, Map<String, ?> params) {
        return makePostRequest(url, headers, params, false, null);
    }

    public String makePostRequest(String url, Map<String, String> headers, Map<String, ?> params,
                                  boolean needSignature, String signatureKey) {
        // Passing needSignature with a null or empty key still sends the request unsigned.
        return makePostRequest(url, headers, params, needSignature, signatureKey, null, false);
    }

    public String makePostRequest(String url, Map<String, String> headers, Map<String, ?> params,
                                  boolean needSignature, String signatureKey, Map<String, String> queryParams,
                                  boolean logTraffic) {
        return makePostRequest(url, headers, params, needSignature, signatureKey, queryParams, logTraffic,
                RequestBodyFormat.FORM);
    }

    /**
     * Posts params as a form or as a Gson-serialised JSON object, after the given headers and
     * query parameters are added. It is signed when needSignature is set and the key is not empty;
     * logTraffic logs the parameters and the response.
     */
    public String makePostRequest(String url, Map<String, String> headers, Map<String, ?> params,
                                  boolean needSignature, String signatureKey, Map<String, String> queryParams,
                                  boolean logTraffic, RequestBodyFormat format) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        addQuery(urlBuilder, queryParams);
        RequestBody body;
        if (format == RequestBodyFormat.JSON) {
            // Gson writes a null params as the JSON text null.
            body = RequestBody.create(HttpRequestTask.GLOBAL_GSON.toJson(params), JSON_TYPE);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            // A null params gives an empty form; a null value is sent as the text "null".
            if (params != null) {
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    form.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            body = form.build();
        }
        Request.Builder request = new Request.Builder().url(urlBuilder.build()).post(body);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header replaces any earlier value of the same name instead of adding a second
                // one.
                request.header(header.getKey(), header.getValue());
            }
        }
        // The signature header is set inside execute, after these headers, so signing replaces any
        // Authorization header the caller passed.
        return execute(request.build(), needSignature ? signatureKey : null, format, logTraffic);
    }

    private static void addQuery(HttpUrl.Builder builder, Map<String, ?> params) {
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }

    /** The hex HMAC-SHA256 of payload under key. */
    private static String sign(String key, String payload) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // The key's UTF-8 bytes form the HMAC key; any failure, such as an empty key, becomes
            // IllegalStateException.
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(payload.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String execute(Request request, String signatureKey, RequestBodyFormat format, boolean logTraffic) {
        // A JSON body is signed over its exact text, and a form or GET request over the text
        // parametersToSortedString builds from it.
        if (!TextUtils.isEmpty(signatureKey)) {
            String payload = format == RequestBodyFormat.JSON
                    ? OkHttpExtsKt.bodyToString(request)
                    : OkHttpExtsKt.parametersToSortedString(request, true);
            // newBuilder gives a copy of the request with the header added, so the signature
            // covers exactly the parameters or body that are sent.
            request = request.newBuilder().header(SIGNATURE_HEADER, SIGNATURE_PREFIX + sign(signatureKey, payload)).build();
        }
        if (logTraffic) {
            BBLogger.d("%s %s %s", request.method(), request.url(), OkHttpExtsKt.parametersToString(request));
        }
        // The call blocks the calling thread, and try-with-resources closes the response on every
        // path.
        try (Response response = client.newCall(request).execute()) {
            String body = OkHttpExtsKt.bodyToString(response);
            if (logTraffic) {
                BBLogger.d("%d %s", response.code(), body);
            }
            // Any status outside 200–299 gives null, dropping whatever body the server sent.
            return response.isSuccessful() ? body : null;
        } catch (SSLException e) {
            BBLogger.e(e);
            return SSL_FAILURE_BODY;
        } catch (IOException e) {
            // Any other I/O failure, such as a timeout or no network, gives null.
            BBLogger.e(e);
            return null;
        }
    }
}
