/*
 * Offers static helpers for config lookup, for choosing a directory through the system
 * document-tree picker, and for recovering a guest ID stored in such a directory, plus native
 * entry points. requestDirectoryPermission checks preconditions, registers a one-shot lifecycle
 * monitor, starts the picker and reports through the observer it is given. requestRecoverGuest
 * builds on it by reading and decrypting candidate files from the granted tree. It then forwards
 * the outcome to the plugin callback. A retCode of 0 means success.
 */
package com.tencent.gcloud.msdk.api.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.core.MSDKErrorCode;
import com.tencent.gcloud.msdk.core.lifecycle.EmptyLifeCycle;
import com.tencent.gcloud.msdk.core.lifecycle.LifeCycleManager;
import com.tencent.gcloud.msdk.tools.FileUtils;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKDeviceInfo;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.gcloud.msdk.tools.Singleton;

import org.json.JSONObject;

/**
* @defgroup msdkapitools Tools
* @ingroup msdkapi
* @{
*/
/**
 * @brief 工具类
 */
public class MSDKTools {

    //MSDK TOOLS callback id
    public static final int TOOLS_OBSERVER_ID = 901;
    //method name id of tools
    public static final int TOOLS_GUEST_METHOID_ID = 914;

    public static final String KEY_AUTHORIZED_URI = "authorizedUri";
    public static final String KEY_GUEST_ID = "guestId";
    /**
     * The requested directory name is appended directly to this prefix to form the picker's
     * starting URI; for directory x the URI ends in primary:x.
     */
    public static final String EXTERNAL_PROVIDER_PATH = "content://com.android.externalstorage.documents/document/primary:";

    /**
     * A decrypted guest file is accepted only when it is exactly this many bytes long.
     */
    public static final int GUEST_ID_LENGTH = 36;

    /**
     * Each overload passes straight through to IT.getConfig with the matching default type.
     */
    public static String GetConfig(String key, String defValue) {
        return IT.getConfig(key, defValue);
    }

    public static boolean GetConfig(String key, boolean defValue) {
        return IT.getConfig(key, defValue);
    }

    public static int GetConfig(String key, int defValue) {
        return IT.getConfig(key, defValue);
    }

    public static long GetConfig(String key, long defValue) {
        return IT.getConfig(key, defValue);
    }

    /**
     * @brief 请求恢复游客登录
     */
    public static void requestRecoverGuest(){
        // The directory asked for is named after the app's package, so the picker opens on that
        // folder of primary storage.
        MSDKTools.requestDirectoryPermission(MSDKDeviceInfo.getPackageName(MSDKPlatform.getActivity()), new MSDKToolsObserver() {
            @Override
            public void onToolsRetNotify(MSDKToolsRet toolsRet) {
                // A failed or cancelled permission request skips all reading and is forwarded
                // below unchanged except for the method ID.
                if (toolsRet.retCode==0 && toolsRet.link!=null){
                    MSDKLog.d("on find guset request call back:"+toolsRet.link);
                    try {
                        DocumentFile parentDir = DocumentFile.fromTreeUri(MSDKPlatform.getActivity(), Uri.parse(toolsRet.link));
                        DocumentFile[] files = parentDir.listFiles();
                        String guestInfoString = null;
                        // Every file whose name contains guest is tried. When several decrypt to
                        // the right length, the last one in listing order wins, because the loop
                        // does not stop at the first match.
                        for (DocumentFile file : files) {
                            if (file.getName()!=null && file.isFile() && file.getName().contains("guest")){
                                MSDKLog.d("found guest file:"+file.getUri().toString());
                                byte[] content = FileUtils.readParcelFile(MSDKPlatform.getActivity(), file.getUri());
                                if (content!=null && content.length>0) {
                                    byte[] decryptData = IT.getDecryptData(null, content);
                                    // Content that fails to decrypt or has the wrong length is
                                    // passed over without a log, so only the final null check
                                    // reports the failure.
                                    if (decryptData!=null && decryptData.length==GUEST_ID_LENGTH){
                                        guestInfoString = new String(decryptData);
                                        MSDKLog.d("decrypt success:"+guestInfoString);
                                    }
                                }else {
                                    MSDKLog.e("read guest file failed:"+guestInfoString);
                                }

                            }
                        }
                        if (guestInfoString!=null){
                            JSONObject retData = new JSONObject();
                            retData.put(KEY_GUEST_ID,guestInfoString);
                            retData.put(KEY_AUTHORIZED_URI,toolsRet.link);
                            toolsRet.extraJson = retData.toString();
                        }else {
                            // Code 8 covers both a tree with no matching file and matching files
                            // that could not be read or decrypted.
                            toolsRet.retCode = 8;
                            toolsRet.retMsg = "failed read or decrypt info";
                        }
                    }catch (Exception e){
                        // Any exception while listing, reading or building the JSON becomes
                        // retCode -1 carrying its message.
                        toolsRet.retMsg = e.getMessage();
                        toolsRet.retCode = -1;
                        MSDKLog.e(e.getMessage());
                    }
                }
                // Runs on every path, so each reply sent to the plugin callback carries method ID
                // 914 and observer ID 901.
                toolsRet.methodNameID = TOOLS_GUEST_METHOID_ID;
                IT.onPluginRetCallback(TOOLS_OBSERVER_ID, toolsRet, "");
            }
        });
    }

    /**
     * @brief 请求文件夹访问权限
     */
    public static void requestDirectoryPermission(String permissionDir, MSDKToolsObserver toolsObserver) {
        // Each early exit reports through the observer with its own code: 11 with no current
        // activity, 7 below Android 8.0, 17 without a lifecycle manager, and 3 when the picker
        // cannot start.
        if (MSDKPlatform.getActivityCur() == null) {
            MSDKLog.e("Need active activity");
            toolsObserver.onToolsRetNotify(new MSDKToolsRet(11));
            return;
        }

        /** Android 8.0 以下不支持 */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            MSDKLog.e("os not support");
            toolsObserver.onToolsRetNotify(new MSDKToolsRet(7));
            return;
        }

        LifeCycleManager lifeCycleManager = Singleton.getSingleton(LifeCycleManager.class);
        if (lifeCycleManager == null) {
            MSDKLog.e("error with lifecycle instance");
            toolsObserver.onToolsRetNotify(new MSDKToolsRet(17));
        }else {
            // The monitor is registered before the picker starts, so the result cannot arrive
            // before anyone listens. It removes itself on the first result it receives, and is
            // removed when the picker cannot start.
            EmptyLifeCycle monitor = new EmptyLifeCycle() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    super.onActivityResult(requestCode, resultCode, data);
                    lifeCycleManager.removeActivityLifeMonitor(this);

                    MSDKLog.d("request finish:"+requestCode+ " " +
                            "resultCode:"+resultCode+" " +
                            data);

                    // Results for other request codes are ignored, but the monitor has already
                    // removed itself. If such a result arrives first, this observer is never
                    // called.
                    if (requestCode == 2021) {
                        MSDKToolsRet toolsRet = new MSDKToolsRet(0);
                        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                            int takeFlags = data.getFlags();
                            // Keeps only the read bit of the returned flags and always adds write.
                            // For example, returned flags READ|WRITE|PERSISTABLE become
                            // READ|WRITE, so no other bits reach the persistable grant.
                            takeFlags = (takeFlags & Intent.FLAG_GRANT_READ_URI_PERMISSION) | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

                            Uri treeUri = data.getData();
                            MSDKPlatform.getActivity().getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

                            toolsRet.link = treeUri.toString();
                        } else {
                            // Cancellation, a non-OK result or a missing URI all map to code 2,
                            // with its text taken from MSDKErrorCode.
                            toolsRet.retCode = 2;
                            toolsRet.retMsg = MSDKErrorCode.get(toolsRet.retCode);
                        }

                        toolsObserver.onToolsRetNotify(toolsRet);
                    }
                }
            };
            lifeCycleManager.addActivityLifeMonitor(monitor);
            try {
                // EXTRA_INITIAL_URI needs Android 8.0, which is why older versions are rejected
                // earlier.
                Uri initUri = Uri.parse(EXTERNAL_PROVIDER_PATH+permissionDir);
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initUri);
                // Request code 2021 must match the check in the monitor above.
                MSDKPlatform.getActivityCur().startActivityForResult(intent, 2021);
            } catch (Exception e) {
                MSDKLog.e(e.getMessage());
                lifeCycleManager.removeActivityLifeMonitor(monitor);
                toolsObserver.onToolsRetNotify(new MSDKToolsRet(3));
            }
        }
    }

    /**
     * Native declarations: their bodies come from a native library through JNI, and calling one
     * before that library is loaded throws UnsatisfiedLinkError.
     */
    public static native boolean openPrajnaWebView(String json_params);
    public static native boolean reportPrajna(String json_params);
    public static native boolean convertShortUrl(String longUrl, String shortUrlTag);
    // 是否存在相应的应用
    public static native boolean isAppInstalled(String pkgName);
    public static native void setToolsObserver(MSDKToolsObserver toolsObserver);
    public static native String getLoginChannelOpenID(String loginChannel);
    public static native void setGuestId(String guestId);
    public static native String getGuestId();
    public static native void openDeepLink(String deeplink
    );
}
/** @}*/
