/*
 * Posts a tweet, optionally with an image or video read from a local file path. The media path
 * runs MediaServiceV2 through initialize, segmented append, finalize, status polling and the final
 * post, in that order. Each step returns a Result that flatMap unwraps: a failure is rethrown at
 * once and ends the chain, and a success feeds the next step. All work is synchronous, since the
 * network calls and the sleep between status polls block the calling thread. Public methods return
 * the new tweet's id.
 */
package com.twitter.sdk.android.tweetcomposer

import android.content.Context
import android.net.Uri
import com.twitter.sdk.android.core.TwitterApiClient
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.services.MediaServiceV2
import com.twitter.sdk.android.core.services.MediaServiceV2.Companion.appendMediaUpload
import com.twitter.sdk.android.core.services.MediaServiceV2.Companion.checkMediaUploadStatus
import com.twitter.sdk.android.core.services.MediaServiceV2.Companion.finalizeMediaUpload
import com.twitter.sdk.android.core.services.MediaServiceV2.Companion.initMediaUpload
import com.twitter.sdk.android.core.services.MediaServiceV2.Companion.postTweet
import com.twitter.sdk.android.tweetcomposer.api.MediaUploadData
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.BufferedInputStream
import java.io.File

internal class PostTweetManager(
    private val context: Context,
    client: TwitterApiClient
) {

    private val retrofit: MediaServiceV2 = client.mediaServiceV2

    /**
     * On success returns transform's value; on failure throws the stored exception, so callers of
     * this class see errors as exceptions, not Results.
     */
    private fun <T, R> Result<T>.flatMap(transform: (T) -> R): R {
        return if (isSuccess) {
            transform(getOrThrow())
        } else {
            throw exceptionOrNull() ?: TwitterException("unknown error")
        }
    }

    fun postTweet(text: String): String {
        return postTweet(text, null)
    }

    private fun postTweet(text: String, mediaId: String?): String {
        return retrofit.postTweet(text, mediaId)
            .map { it.id.orEmpty() }
            .flatMap { it }
    }

    fun postTweetWithImage(text: String, imageUri: String): String {
        val mediaFile = File(imageUri)
        // If FileUtils.getMimeType returns null, !! throws NullPointerException before any request
        // is made.
        val mimeType = FileUtils.getMimeType(mediaFile)!!
        val totalBytes = mediaFile.length()
        // The category string is the only difference from the video path, which sends
        // "tweet_video".
        return postTweetWithMedia(text, mediaFile, mimeType, "tweet_image", totalBytes)
    }

    fun postTweetWithVideo(text: String, videoUri: String): String {
        val mediaFile = File(videoUri)
        val mimeType = FileUtils.getMimeType(mediaFile)!!
        val totalBytes = mediaFile.length()
        return postTweetWithMedia(text, mediaFile, mimeType, "tweet_video", totalBytes)
    }

    private fun postTweetWithMedia(
        text: String,
        mediaFile: File,
        mimeType: String,
        mediaCategory: String,
        totalBytes: Long,
    ): String {
        // The media id returned by initialization keys every later append, finalize, status and
        // post request.
        return retrofit.initMediaUpload(mimeType, totalBytes, mediaCategory).flatMap {
            appendTweetMediaUpload(text, mediaFile, it.mediaId, mimeType)
        }
    }

    private fun appendTweetMediaUpload(
        text: String,
        mediaFile: File,
        mediaId: String,
        mimeType: String
    ): String {
        var segmentIndex = 0
        // Segments hold at most 5,242,880 bytes, so a 12 MB file goes up as segments 0, 1 and 2 of
        // 5 MB, 5 MB and 2 MB.
        val size = 5 * 1024 * 1024 // 5MB
        var buffer = ByteArray(size)
        var status: Result<Unit> = Result.success(Unit)
        // The throw is reached only when openInputStream returns null; use closes both streams
        // when the loop ends.
        context.contentResolver.openInputStream(Uri.fromFile(mediaFile))?.use { stream ->
            BufferedInputStream(stream).use { bis ->
                while (bis.read(buffer).also { length ->
                        if (length != -1) {
                            // A short read shrinks the buffer used for the following segments
                            if (length < buffer.size) {
                                buffer = buffer.copyOf(length)
                            }
                            status = retrofit.appendMediaUpload(
                                mediaId = mediaId,
                                mediaBody = buffer.toRequestBody(mimeType.toMediaTypeOrNull()),
                                segmentIndex = segmentIndex,
                            )
                            segmentIndex += 1
                        }
                    } != -1 && status.isSuccess) {
                    continue
                }
            }
        } ?: throw TwitterException("Unable to open media file input stream")
        // Finalize runs only if every append succeeded; otherwise flatMap rethrows the stored
        // failure.
        return status.flatMap { finalizeTweetMediaUpload(text, mediaId) }
    }

    private fun finalizeTweetMediaUpload(
        text: String,
        mediaId: String
    ): String {
        return retrofit.finalizeMediaUpload(mediaId)
            .flatMap { checkTweetMediaUploadState(text, it) }
    }

    private fun checkTweetMediaUploadState(
        text: String,
        mediaData: MediaUploadData
    ): String {
        val processingInfo = mediaData.processingInfo
        // No processing info, or the state "succeeded", means the media is ready and the tweet is
        // posted. Any other state except "failed" is polled again.
        if (processingInfo != null && processingInfo.state != "succeeded") {
            when (processingInfo.state) {
                "failed" -> {
                    throw TwitterException("upload media failed")
                }

                else -> {
                    // Waits the delay the server gave, for example 5 seconds becomes 5000 ms. It
                    // then re-checks by recursion until the state is success or "failed", or a
                    // request fails.
                    Thread.sleep(processingInfo.checkAfterSecs * 1000L)
                    return retrofit.checkMediaUploadStatus(mediaData.mediaId)
                        .flatMap {
                            checkTweetMediaUploadState(text, it)
                        }
                }
            }
        } else {
            return postTweet(text, mediaData.mediaId)
        }
    }
}
