/*
 * Extension functions that turn OkHttp requests and responses into text: whole response bodies
 * (unzipped when marked gzip), request bodies, and request parameters as a raw string or a
 * key-value map. The parameter helpers read the body for methods that allow one and the URL query
 * otherwise. parametersToSortedString sends parameters() through toParametersString to build a
 * key-ordered string such as a=1&b=2. Every function accepts a null receiver and returns an empty
 * result for it.
 */
package com.zalsabex.sdk.networking

import android.net.Uri
import java.io.IOException
import java.nio.charset.Charset
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http.HttpMethod
import okhttp3.internal.http.promisesBody
import okio.Buffer
import okio.GzipSource

internal fun Response?.bodyToString(): String {
    if (this != null && promisesBody()) {
        val body = body ?: return ""
        val source = body.source()
        source.request(Long.MAX_VALUE) // Buffer the entire body.
        var buffer = source.buffer

        if ("gzip".equals(headers.get("Content-Encoding"), ignoreCase = true)) {
            // Unzips a clone, so the source buffer keeps the compressed bytes; buffer then points
            // at a new Buffer holding the unzipped text.
            GzipSource(buffer.clone()).use { gzippedResponseBody ->
                buffer = Buffer()
                buffer.writeAll(gzippedResponseBody)
            }
        }

        val contentType = body.contentType()
        val charset: Charset = contentType?.charset(Charsets.UTF_8) ?: Charsets.UTF_8

        // Read from a copy so the response source keeps its buffered bytes.
        val readBuffer = if (buffer == source.buffer) {
            buffer.clone()
        } else {
            buffer
        }
        return readBuffer.use { it.readString(charset) }
    } else
        return ""
}

internal fun Request?.bodyToString(): String {
    // Methods such as GET cannot carry a body, so they give an empty string.
    if (this == null || !HttpMethod.permitsRequestBody(method))
        return ""
    val body = body ?: return ""
    return try {
        Buffer().use { buffer ->
            body.writeTo(buffer)
            buffer.readUtf8()
        }
    } catch (e: IOException) {
        ""
    }
}

internal fun Request?.parametersToString(): String {
    return if (this == null) {
        ""
    } else if (HttpMethod.permitsRequestBody(method)) {
        bodyToString()
    } else {
        url.queryParameterNames
            .toParametersString { name -> name to url.queryParameter(name) }
    }
}

internal inline fun <T> Iterable<T>.toParametersString(transform: (T) -> Pair<String, String?>): String {
    return buildString {
        this@toParametersString.forEachIndexed { idx, entry ->
            val (key, value) = transform.invoke(entry)
            if (idx > 0) {
                append('&')
            }
            append(key)
            append('=')
            append(value ?: "")
        }
    }
}

internal fun Request?.parameters(decode: Boolean = true): Map<String, String> {
    return if (this == null) {
        mapOf()
    } else if (HttpMethod.permitsRequestBody(method)) {
        val str = bodyToString()
        if (str.isEmpty()) return mapOf()
        mutableMapOf<String, String>().also { out ->
            val params = str.split("&")
            for (param in params) {
                // A param with no '=' is dropped, and for "a=b=c" only "b" is kept as the value.
                val pair = param.split("=")
                if (pair.size > 1)
                    out[pair[0]] = if (decode) Uri.decode(pair[1]) else pair[1]
            }
        }
    } else {
        mutableMapOf<String, String>().also { out ->
            url.queryParameterNames.forEach {
                val value = url.queryParameter(it) ?: ""
                out[it] = value
            }
        }
    }
}

internal fun Request?.parametersToSortedString(decode: Boolean = true): String {
    // toSortedMap orders keys by natural string order, so b=2 and a=1 come out as a=1&b=2.
    return parameters(decode).toSortedMap().entries
        .toParametersString { it.key to it.value }
}
