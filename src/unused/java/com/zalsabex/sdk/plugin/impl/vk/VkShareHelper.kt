/*
 * Helpers for VK sharing: highlighting text in a fixed color (the same value
 * getVkShareResourceColor returns), loading an image Uri into a Bitmap, and fetching the current
 * VK user. imageUriToBitmap picks the loader from the Uri: network URLs are streamed and decoded,
 * and anything else is read through the application's content resolver. Both image loaders log and
 * return null on failure rather than throwing.
 */
package com.zalsabex.sdk.plugin.impl.vk

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.webkit.URLUtil
import androidx.annotation.ColorInt
import com.zalsabex.sdk.GGPlatform
import com.zalsabex.sdk.helper.BBLogger
import com.zalsabex.sdk.plugin.GGPluginCallback
import com.zalsabex.sdk.plugin.impl.vk.share.VKUser
import com.zalsabex.sdk.plugin.impl.vk.share.api.VKUserGetCommand
import com.facebook.bolts.Task
import com.vk.api.sdk.VK
import java.net.URL

fun String.highlight(): SpannableString {
    return SpannableString(this).apply {
        // The span covers the whole string from 0 to length; INCLUSIVE_EXCLUSIVE means text later
        // inserted at the start takes the color and text appended at the end does not.
        setSpan(ForegroundColorSpan(Color.parseColor("#0077FF")), 0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    }
}

@ColorInt
fun getVkShareResourceColor(): Int {
    return Color.parseColor("#0077FF")
}

fun imageUriToBitmap(uri: Uri): Bitmap? {
    val uriString = uri.toString()
    return if (URLUtil.isNetworkUrl(uriString)) {
        runCatching {
            URL(uriString).openStream().use {
                // decodeStream returns null when the bytes are not a decodable image, and use
                // closes the stream whether or not decoding succeeds.
                BitmapFactory.decodeStream(it)
            }
        }.onFailure {
            BBLogger.i("failed to load $uri")
        }.getOrNull()
    } else {
        imageFileUriToBitmap(uri)
    }
}

fun imageFileUriToBitmap(uri: Uri): Bitmap? {
    val contentResolver = GGPlatform.getApplicationContext().contentResolver
    return runCatching {
        // ImageDecoder exists only from API 28 (P), so older devices fall back to
        // MediaStore.Images.Media.getBitmap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ImageDecoder.decodeBitmap(ImageDecoder.createSource(contentResolver, uri))
        } else {
            MediaStore.Images.Media.getBitmap(contentResolver, uri)
        }
    }.onFailure {
        BBLogger.i("decode uri to bitmap failed, $uri")
    }.getOrNull()
}

fun loadUserInfo(onSuccess: GGPluginCallback<VKUser>) {
    // executeSync blocks on the network, so it runs on a background thread and the result is
    // delivered on the UI thread executor.
    Task.callInBackground {
        VK.executeSync(VKUserGetCommand())
    }.continueWith({
        // Failures and empty results are ignored; only a loaded user is reported
        if (!it.isFaulted) {
            val result = it.result
            if (result != null) {
                onSuccess.onPluginResult(result)
            }
        }
    }, Task.UI_THREAD_EXECUTOR)
}
