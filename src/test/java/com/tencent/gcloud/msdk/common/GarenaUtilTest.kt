/*
 * Robolectric tests for the static helpers in GarenaUtil. They cover mapping between channel ids,
 * platform numbers and sub-channel names, the recall flags and the mapping of recall errors to
 * return codes, bitmap compression, resolving image URIs to file paths, and the link and Messenger
 * checks. setUp builds an activity and passes it to MSDKPlatform.initialize before each test.
 * Compression reports through a callback, so the compress helper turns it into a blocking call
 * whose value is either the bytes or the MSDKRet.
 */
package com.tencent.gcloud.msdk.common

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.provider.DocumentsContract
import com.ixtefen.pay.android.GGErrorCode
import com.tencent.gcloud.msdk.api.MSDKPlatform
import com.tencent.gcloud.msdk.api.MSDKRet
import com.tencent.gcloud.msdk.core.MSDKInnerCallback
import com.zalsabex.sdk.GGLoginSession.SessionProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/**
 * NATIVE graphics mode makes Robolectric really encode bitmaps, which the PNG byte check in
 * imagesAreCompressedAndTheirPathsFound needs.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GarenaUtilTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        MSDKPlatform.initialize(activity)
    }

    @Test
    fun channelsPlatformsAndSubChannelsMapOntoEachOther() {
        assertEquals(10, GarenaUtil.GetChannelFromGGPlatform(1))
        assertEquals(6, GarenaUtil.GetChannelFromGGPlatform(8))
        // A platform outside the mapping gives -1, not an exception, so callers have to check for
        // it.
        assertEquals(-1, GarenaUtil.GetChannelFromGGPlatform(5))
        assertEquals(SessionProvider.EMAIL, GarenaUtil.getLoginPlatformByChannel("Email"))
        // An unknown channel name gives null rather than a default provider.
        assertNull(GarenaUtil.getLoginPlatformByChannel("ZalsaBex"))
        assertEquals("Line", GarenaUtil.getSubChannelByPlatform(6))
        assertEquals("Email", GarenaUtil.getSubChannelByPlatform(SessionProvider.EMAIL.value))
        // Both 11 and 99 give an empty string rather than null.
        assertEquals("", GarenaUtil.getSubChannelByPlatform(11))
        assertEquals("", GarenaUtil.getSubChannelByPlatform(99))
    }

    @Test
    fun recallFlagsAreKeptAndErrorsMapped() {
        assertFalse(GarenaUtil.isRecallEnabled())
        GarenaUtil.setRecallEnable(true)
        GarenaUtil.setRecallSuccessFlag(true)
        assertTrue(GarenaUtil.isRecallEnabled())
        assertTrue(GarenaUtil.hasRecallSuccessFlag())
        // Turning recall and its success flag on leaves token saving off, so the three flags are
        // set independently.
        assertFalse(GarenaUtil.isSaveTokenEnabled())
        assertEquals(2, GarenaUtil.mapRecallErrorCodeToRetCode(GGErrorCode.USER_CANCELLED))
        assertEquals(4, GarenaUtil.mapRecallErrorCodeToRetCode(GGErrorCode.NETWORK_REQUEST_TIME_OUT))
        assertEquals(10, GarenaUtil.mapRecallErrorCodeToRetCode(GGErrorCode.ACCESS_TOKEN_EXPIRED))
        // A code with no mapping of its own, and null, both fall back to 9999.
        assertEquals(9999, GarenaUtil.mapRecallErrorCodeToRetCode(GGErrorCode.ERROR))
        assertEquals(9999, GarenaUtil.mapRecallErrorCodeToRetCode(null))
    }

    /**
     * Whichever callback fires first completes the future: onNotify with the bytes or onResult
     * with a failure. CompletableFuture.complete ignores any later call. The 42 is echoed back as
     * methodNameID on failure. get waits 10 seconds at most and then throws TimeoutException.
     */
    private fun compress(path: String): Any {
        val answer = CompletableFuture<Any>()
        GarenaUtil.queryAndCompressBitmap(path, 42, "q", object : MSDKInnerCallback<ByteArray> {
            override fun onNotify(data: ByteArray) {
                answer.complete(data)
            }

            override fun onResult(ret: MSDKRet) {
                answer.complete(ret)
            }
        })
        return answer.get(10, TimeUnit.SECONDS)
    }

    @Test
    fun imagesAreCompressedAndTheirPathsFound() {
        val file = File(activity.cacheDir, "shot.png")
        // Writes a real 4x4 PNG into the cache dir, so the first call has a readable image file to
        // compress.
        file.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val png = compress(file.path) as ByteArray
        // Only two bytes are compared. They are the start of the PNG signature, which shows the
        // output is PNG data.
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte()), png.copyOf(2))
        // The cast to MSDKRet only holds if an empty path answers through onResult. The ret
        // carries back the 42 given as method id.
        with(compress("") as MSDKRet) {
            assertEquals(42, methodNameID)
            assertEquals(11, retCode)
        }
        // A missing file gives a different code than an empty path, 3 instead of 11.
        assertEquals(3, (compress(File(activity.cacheDir, "missing.png").path) as MSDKRet).retCode)

        // A file URI resolves straight to its path. An http URI gives null.
        assertEquals(file.path, GarenaUtil.handleImageOnKitKat(Uri.fromFile(file)))
        assertNull(GarenaUtil.handleImageOnKitKat(Uri.parse("https://example.com/a.png")))
        // a downloads document whose id is no number has no path
        val downloads = "com.android.providers.downloads.documents"
        // Registers a documents provider for the downloads authority in the package manager, which
        // DocumentsContract consults when deciding whether a URI is a document URI.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(DocumentsContract.PROVIDER_INTERFACE),
            ResolveInfo().apply { providerInfo = ProviderInfo().apply { authority = downloads; packageName = activity.packageName } })
        assertNull(GarenaUtil.handleImageOnKitKat(DocumentsContract.buildDocumentUri(downloads, "msf:12")))
    }

    @Test
    fun linksAndTheMessengerAreChecked() {
        // Only the https link passes. The ftp scheme and the empty string both fail.
        assertTrue(GarenaUtil.isLinkFormCorrect("https://www.garena.sg/"))
        assertFalse(GarenaUtil.isLinkFormCorrect("ftp://host/file"))
        assertFalse(GarenaUtil.isLinkFormCorrect(""))
        // Messenger counts as installed as soon as the package manager knows the com.facebook.orca
        // package.
        assertFalse(GarenaUtil.checkFBMessengerInstalled())
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.facebook.orca" })
        assertTrue(GarenaUtil.checkFBMessengerInstalled())
    }
}
