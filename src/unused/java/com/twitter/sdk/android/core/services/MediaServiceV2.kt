/*
 * Declares the Retrofit endpoints for a chunked media upload (initialize, append segments,
 * finalize, poll status) and for posting a tweet. Companion extensions run each call synchronously
 * through one private helper, so HTTP errors, empty bodies and missing data all come back as a
 * failed Result holding a TwitterApiException instead of a thrown error.
 */
package com.twitter.sdk.android.core.services

import com.twitter.sdk.android.core.TwitterApiException
import com.twitter.sdk.android.core.models.PostTweetResponse
import com.twitter.sdk.android.core.models.TweetContent
import com.twitter.sdk.android.tweetcomposer.api.MediaInitializeRequest
import com.twitter.sdk.android.tweetcomposer.api.MediaUploadData
import com.twitter.sdk.android.tweetcomposer.api.TwitterApiResponse
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface MediaServiceV2 {

    @POST(MEDIA_UPLOAD + "/initialize")
    fun initMedia(@Body request: MediaInitializeRequest): Call<TwitterApiResponse<MediaUploadData>>

    @Multipart
    @POST("$MEDIA_UPLOAD/{id}/append")
    fun appendMedia(
        @Path("id") mediaId: String,
        @Part("media") media: RequestBody,
        @Part("segment_index") segmentIndex: RequestBody,
    ): Call<Unit>

    @POST("$MEDIA_UPLOAD/{id}/finalize")
    fun finalizeMedia(
        @Path("id") mediaId: String,
    ): Call<TwitterApiResponse<MediaUploadData>>

    /**
     * command comes first and has a default, so callers must pass mediaId by name, as
     * checkMediaUploadStatus does.
     */
    @GET(MEDIA_UPLOAD)
    fun checkMediaStatus(
        @Query("command") command: String = COMMAND_STATUS,
        @Query("media_id") mediaId: String,
    ): Call<TwitterApiResponse<MediaUploadData>>

    @POST("/2/tweets")
    fun postTweet(
        @Body tweet: TweetContent
    ): Call<TwitterApiResponse<PostTweetResponse>>

    companion object {
        private const val MEDIA_UPLOAD = "/2/media/upload"
        private const val COMMAND_STATUS = "STATUS"

        // The no-argument execute() inside resolves to the member Call.execute(), not to this
        // extension. A non-2xx response, a null body or a null transform result each throw
        // TwitterApiException, and runCatching turns that into a failed Result.
        private fun <T, R> Call<T>.execute(transform: (T) -> R): Result<R> {
            return runCatching {
                with(execute()) {
                    if (isSuccessful) {
                        val body = body() ?: throw TwitterApiException(this)
                        transform(body) ?: throw TwitterApiException(this)
                    } else {
                        throw TwitterApiException(this)
                    }
                }
            }
        }

        fun MediaServiceV2.initMediaUpload(
            mediaType: String,
            totalBytes: Long,
            mediaCategory: String,
        ): Result<MediaUploadData> {
            val call = initMedia(MediaInitializeRequest(mediaCategory, mediaType, totalBytes))
            return call.execute() { it.data }
        }

        fun MediaServiceV2.appendMediaUpload(
            mediaId: String,
            mediaBody: RequestBody,
            segmentIndex: Int,
        ): Result<Unit> {
            // The index is sent as a plain text part, so segment 2 becomes the body "2".
            val call = appendMedia(mediaId, mediaBody, segmentIndex.toString().toRequestBody())
            // The empty lambda yields Unit, so success depends only on the response status and a
            // non-null body.
            return call.execute() { }
        }

        fun MediaServiceV2.finalizeMediaUpload(mediaId: String): Result<MediaUploadData> {
            return finalizeMedia(mediaId).execute() { it.data }
        }

        fun MediaServiceV2.checkMediaUploadStatus(mediaId: String): Result<MediaUploadData> {
            return checkMediaStatus(mediaId = mediaId).execute() { it.data }
        }

        fun MediaServiceV2.postTweet(text: String, mediaId: String?): Result<PostTweetResponse> {
            return postTweet(TweetContent(text, mediaId)).execute() { it.data }
        }
    }
}
