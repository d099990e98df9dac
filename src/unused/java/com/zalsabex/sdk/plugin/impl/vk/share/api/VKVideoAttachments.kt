/*
 * Uploads video Uris to VK and returns one attachment string per video. For each video it calls
 * video.save to get an upload URL, POSTs the file there, and builds the attachment from the
 * video_id and owner_id in the upload reply itself, so no separate save call follows the upload.
 * Both parsers rethrow JSONException as VKApiIllegalResponseException, and any failure aborts the
 * whole list.
 */
package com.zalsabex.sdk.plugin.impl.vk.share.api

import android.annotation.SuppressLint
import android.net.Uri
import com.vk.api.sdk.VKApiJSONResponseParser
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.VKHttpPostCall
import com.vk.api.sdk.VKMethodCall
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException
import java.util.concurrent.TimeUnit
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject

@SuppressLint("ParcelCreator")
@Parcelize
class VKVideoAttachments(private vararg val videoUris: Uri) : VKMediaAttachments() {

    private class FileUploadInfoParser : VKApiJSONResponseParser<VKVideoUploadResultInfo> {

        /**
         * The ids are read from the top level of the upload reply; getLong throws if either key is
         * missing.
         */
        override fun parse(responseJson: JSONObject): VKVideoUploadResultInfo {
            try {
                val videoId = responseJson.getLong("video_id")
                val ownerId = responseJson.getLong("owner_id")
                return VKVideoUploadResultInfo(videoId, ownerId)
            } catch (e: JSONException) {
                throw VKApiIllegalResponseException(e)
            }
        }
    }

    private class ServerUploadInfoParser : VKApiJSONResponseParser<VKServerVideoUploadInfo> {

        override fun parse(responseJson: JSONObject): VKServerVideoUploadInfo {
            try {
                val uploadUrl = responseJson.getJSONObject("response").getString("upload_url")
                return VKServerVideoUploadInfo(uploadUrl)
            } catch (e: JSONException) {
                throw VKApiIllegalResponseException(e)
            }
        }
    }

    override fun getAttachmentIds(manager: VKApiManager): List<String> {
        // A fresh upload URL is requested for every video, so N videos take 2N requests; results
        // keep the order of videoUris.
        return videoUris.mapTo(ArrayList(videoUris.size)) { videoUri ->
            val serverUploadInfo = getServerUploadInfo(manager)
            uploadVideo(videoUri, serverUploadInfo, manager)
        }
    }

    private fun getServerUploadInfo(manager: VKApiManager): VKServerVideoUploadInfo {
        val call = VKMethodCall.Builder()
                .method(METHOD_GET_SERVER)
                .version(manager.config.version)
                .build()
        return manager.execute(call, ServerUploadInfoParser())
    }

    private fun uploadVideo(videoUri: Uri, serverUploadInfo: VKServerVideoUploadInfo, manager: VKApiManager): String {
        // The file goes up under the form field "video_file" with the file name video.mp4, with a
        // five-minute timeout and three retries.
        val uploadCall = VKHttpPostCall.Builder()
                .url(serverUploadInfo.uploadUrl)
                .args("video_file", videoUri, "video.mp4")
                .timeout(TimeUnit.MINUTES.toMillis(5))
                .retryCount(3)
                .build()
        val uploadResultInfo = manager.execute(uploadCall, null, FileUploadInfoParser())
        return uploadResultInfo.attachment
    }

    private class VKServerVideoUploadInfo(val uploadUrl: String)

    private class VKVideoUploadResultInfo(val videoId: Long, val ownerId: Long) {

        val attachment: String

        init {
            // For example ownerId 42 and videoId 789 give "video42_789".
            attachment = "video${ownerId}_$videoId"
        }
    }

    companion object {

        /**
         * Here video.save is called with no arguments and only its upload_url is used.
         */
        private const val METHOD_GET_SERVER = "video.save"
    }
}
