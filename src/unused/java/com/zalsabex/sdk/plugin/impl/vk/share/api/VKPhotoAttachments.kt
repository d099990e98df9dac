/*
 * Uploads a set of image Uris to VK wall photo storage and returns one attachment string per
 * image. getAttachmentIds asks photos.getWallUploadServer for a single upload URL, then for each
 * image POSTs the file there, passes the returned server, photo and hash to photos.saveWallPhoto,
 * and formats the saved owner and id as the attachment. Three private parsers turn each JSON reply
 * into a small holder and rethrow any JSONException as VKApiIllegalResponseException, so a
 * malformed reply surfaces as a VK API error.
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
class VKPhotoAttachments(private val images: Array<Uri>) : VKMediaAttachments() {

    private class FileUploadInfoParser : VKApiJSONResponseParser<VKFileUploadInfo> {

        override fun parse(responseJson: JSONObject): VKFileUploadInfo {
            try {
                // The upload result may arrive wrapped as a JSON string in "root_response"
                val root = responseJson.optString("root_response")
                // optString yields an empty string when the key is absent, so a reply without
                // root_response is read from its top level.
                val response = if (root.isNotEmpty()) JSONObject(root) else responseJson
                return VKFileUploadInfo(response.getInt("server"), response.getString("photo"), response.getString("hash"))
            } catch (e: JSONException) {
                throw VKApiIllegalResponseException(e)
            }
        }
    }

    private class ServerUploadInfoParser : VKApiJSONResponseParser<VKServerUploadInfo> {

        override fun parse(responseJson: JSONObject): VKServerUploadInfo {
            try {
                // The upload URL sits inside the "response" object, not at the top level of the
                // reply.
                val uploadUrl = responseJson.getJSONObject("response").getString("upload_url")
                return VKServerUploadInfo(uploadUrl)
            } catch (e: JSONException) {
                throw VKApiIllegalResponseException(e)
            }
        }
    }

    private class SaveInfoParser : VKApiJSONResponseParser<VKSaveInfo> {

        override fun parse(responseJson: JSONObject): VKSaveInfo {
            try {
                // Only the first element of the response array is read; a missing or empty array
                // throws and becomes a VKApiIllegalResponseException.
                val response = responseJson.getJSONArray("response").getJSONObject(0)
                return VKSaveInfo(response.getInt("id"), response.getInt("owner_id"))
            } catch (e: JSONException) {
                throw VKApiIllegalResponseException(e)
            }
        }
    }

    override fun getAttachmentIds(manager: VKApiManager): List<String> {
        val serverUploadInfo = getServerUploadInfo(manager)
        // One upload URL is reused for every image, and the results keep the input order; an
        // exception from any step propagates, so either all ids come back or none.
        return images.mapTo(ArrayList(images.size)) { image ->
            uploadPhoto(image, serverUploadInfo, manager)
        }
    }

    private fun getServerUploadInfo(manager: VKApiManager): VKServerUploadInfo {
        val call = VKMethodCall.Builder()
                .method(METHOD_GET_SERVER)
                .version(manager.config.version)
                .build()
        return manager.execute(call, ServerUploadInfoParser())
    }

    private fun uploadPhoto(image: Uri, serverUploadInfo: VKServerUploadInfo, manager: VKApiManager): String {
        // The file goes up under the form field "photo" with the file name image.jpg, allowing up
        // to five minutes and three retries.
        val uploadCall = VKHttpPostCall.Builder()
                .url(serverUploadInfo.uploadUrl)
                .args("photo", image, "image.jpg")
                .timeout(TimeUnit.MINUTES.toMillis(5))
                .retryCount(3)
                .build()
        val uploadInfo = manager.execute(uploadCall, null, FileUploadInfoParser())
        // The values from the upload reply must be passed back unchanged for the save call to
        // register the uploaded photo.
        val saveCall = VKMethodCall.Builder()
                .method(METHOD_SAVE)
                .args("server", uploadInfo.server)
                .args("photo", uploadInfo.photo)
                .args("hash", uploadInfo.hash)
                .version(manager.config.version)
                .build()
        val saveInfo = manager.execute(saveCall, SaveInfoParser())
        return saveInfo.attachment
    }

    private class VKFileUploadInfo(val server: Int, val photo: String, val hash: String)

    private class VKServerUploadInfo(val uploadUrl: String)

    private class VKSaveInfo(val id: Int, val ownerId: Int) {

        val attachment: String

        init {
            // For example ownerId 123 and id 456 give "photo123_456".
            attachment = "photo${ownerId}_$id"
        }
    }

    companion object {

        private const val METHOD_GET_SERVER = "photos.getWallUploadServer"
        private const val METHOD_SAVE = "photos.saveWallPhoto"
    }
}
