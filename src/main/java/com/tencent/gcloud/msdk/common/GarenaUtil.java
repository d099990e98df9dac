/*
 * Static helpers that connect MSDK to the Garena SDK. initialize reads settings through IT and
 * sets up GGPlatform with the MSDKPlatform activity, so MSDKPlatform must be initialized first; it
 * runs once, guarded by isInited. Mapping methods convert between MSDK sub-channel names, Garena
 * session providers, Garena platform type numbers, MSDK channel ids and return codes. The image
 * helpers turn a picked Uri into a file path, or query a bitmap through IT and PNG-encode it on a
 * new thread; bytes come back through onNotify and errors through onResult. Recall flags live in a
 * private SharedPreferences file and need the activity: without it they read as false and writes
 * are dropped.
 */
package com.tencent.gcloud.msdk.common;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.zalsabex.sdk.GGLoginSession;
import com.zalsabex.sdk.GGPlatform;
import com.zalsabex.sdk.SDKConstants;
import com.zalsabex.sdk.helper.Helper;
import com.ixtefen.pay.android.GGErrorCode;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.core.MSDKInnerCallback;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * msdk_desc 功能说明:
 * 1.初始化GarevnaSDK
 * 2.获取AppID、AppKey、Channel等信息
 * 3.获取Garena.LoginPlatform
 */
public class GarenaUtil {
    /**
     * Filled in as a side effect of the getters, and only read by the summary log in initialize.
     */
    private static String mGarenaAppId, mGarenaAppKey;

    /**
     * Set only at the end of the activity path, so a call made before the activity exists changes
     * nothing and can be repeated later.
     */
    private static boolean isInited = false;

    public static String getGarenaAppID() {
        // Also caches the value in mGarenaAppId. The summary log in initialize reads that field,
        // so this getter must run before the log line.
        return mGarenaAppId = IT.getConfig(GarenaConst.Config.MSDK_GARENA_APP_SDK_ASSIGN_ID, "");
    }

    /**
     * Like getGarenaAppID, this caches the value in mGarenaAppKey for the final log in initialize.
     */
    public static String getGarenaAppKey() {
        return mGarenaAppKey = IT.getConfig(GarenaConst.Config.MSDK_GARENA_APP_SDK_KEY, "");
    }

    /**
     * 使用MSDK配置,初始化Garena的Activity
     *
     * @param logTag  所在方法
     */
    public static void initialize(final String logTag) {
        // Later calls do not re-read the config, so settings changed after the first successful
        // run are not applied.
        if (isInited) {
            return;
        }
        if (MSDKPlatform.getActivity() != null) {
            // 获取GarenaSDK的版本号,上报
            IT.reportPlugin("5.36.007",
                    GarenaConst.Channel.MSDK_GARENA_CHANNEL,
                    GGPlatform.GGGetSDKVersion(), logTag, null);
            // 使用MSDKPlatform的Activity初始化GarenaSDK
            GGPlatform.initialize(MSDKPlatform.getActivity());
            // 获取可用的Garena的AppId
            if (IT.isEmpty(getGarenaAppID())) {
                MSDKLog.e("[ " + logTag + "] config "
                        + GarenaConst.Config.MSDK_GARENA_APP_SDK_ASSIGN_ID + " is empty !");
            } else {
                // Calls the getter again, reading the config a second time rather than reusing the
                // cached field.
                GGPlatform.setAppId(getGarenaAppID());
            }
            // 获取Garena的登陆名称
            String loginTitle = IT.getConfig(GarenaConst.Config.MSDK_GARENA_LOGIN_TITLE, GarenaConst.Config.MSDK_GARENA_DEFAULT_LOGIN_TITLE);
            if (!IT.isEmpty(loginTitle)) {
                GGPlatform.setGarenaLoginTitle(loginTitle);
            }
            // 是否是测试环境
            boolean isDebug = IT.getDebugConfig(GarenaConst.Config.MSDK_GARENA_DEBUG, false);
            // 判断环境
            GGPlatform.GGSetEnvironment(isDebug ? SDKConstants.GGEnvironment.TEST : SDKConstants.GGEnvironment.PRODUCTION);
            // 是否开启Garena日志
            boolean isGarenaDebugLog = IT.getConfig(GarenaConst.Config.MSDK_GARENA_DEBUG_LOG_ENABLE,false);
            // Example: with the debug config false and GARENA_DEBUG_LOG_ENABLE true, Garena debug
            // logging stays off.
            if (isDebug && isGarenaDebugLog) {
                MSDKLog.d("[ " + logTag + "] " + GarenaConst.Config.MSDK_GARENA_DEBUG_LOG_ENABLE + " : " + isGarenaDebugLog);
                GGPlatform.GGEnableDebugLog();
            }
            // 获取可用的AppKey
            if (IT.isEmpty(getGarenaAppKey())) {
                MSDKLog.e("[ " + logTag + "]config " + GarenaConst.Config.MSDK_GARENA_APP_SDK_KEY + " is empty !");
            } else {
                GGPlatform.setAppKey(getGarenaAppKey());
            }
            // Logs the app key in plain text, together with the id and title.
            MSDKLog.d("[ "+ logTag +"] Garena app id " + mGarenaAppId + "isDebug : " + isDebug +
                    ", " + "app key : "+ mGarenaAppKey+ ", login title : " + loginTitle);
            isInited = true;
            return;
        }
        MSDKLog.e("[ " + logTag + "] must execute MSDKPlatform.initialize() first !!!");
    }

    /**
     * @param subChannel 入参,平台
     * @return 返回GarenaSDK中对应的sub-channel
     * 将subChannel类型转化为GarenaSDK中的类型
     */
    public static GGLoginSession.SessionProvider getLoginPlatformByChannel(String subChannel) {
        GGLoginSession.SessionProvider provider ;
        // Switching on a null String throws NullPointerException, so callers must pass a non-null
        // name.
        switch (subChannel) {
            case GarenaConst.Channel.MSDK_GARENA_SUB_CHANNEL_GARENA:
                provider = GGLoginSession.SessionProvider.GARENA;
                break;
            case GarenaConst.Channel.MSDK_GARENA_SUB_CHANNEL_FACEBOOK:
                provider = GGLoginSession.SessionProvider.FACEBOOK;
                break;
            case GarenaConst.Channel.MSDK_GARENA_SUB_CHANNEL_GUEST:
                provider = GGLoginSession.SessionProvider.GUEST;
                break;
            case GarenaConst.Channel.MSDK_GARENA_SUB_CHANNEL_LINE:
                provider = GGLoginSession.SessionProvider.LINE;
                break;
            case GarenaConst.Channel.MSDK_GARENA_SUB_CHANNEL_GOOGLE:
                provider = GGLoginSession.SessionProvider.GOOGLE;
                break;
            case GarenaConst.Channel.MSDK_GARENA_SUB_CHANNEL_EMAIL:
                provider = GGLoginSession.SessionProvider.EMAIL;
                break;
            case GarenaConst.Channel.MSDK_GARENA_SUB_CHANNEL_TWITTER:
                provider = GGLoginSession.SessionProvider.TWITTER;
                break;
            default:
                // Names without a case here, such as GameFriends and ZalsaBex, are resolved through
                // obtainFromPlatformType(-1).
                provider = GGLoginSession.SessionProvider.obtainFromPlatformType(-1);
                break;
        }
        return provider;
    }

    /**
     * 查询压缩文件路径并且压缩
     *
     * @param imagePath 图片路径
     * @param methodId  方法ID
     * @param seqId     seqID
     * @param callback  结果回调
     */
    public static void queryAndCompressBitmap(final String imagePath, final int methodId, final String seqId, final MSDKInnerCallback<byte[]> callback) {
        // 1.图片路径为空,返回错误信息
        if (IT.isEmpty(imagePath)) {
            MSDKLog.e("[ " + seqId + " ] imagePath is empty");
            callback.onResult(new MSDKRet(methodId, 11, 11, "imagePath is empty"));
            return;
        }
        // 2.获取imagePath的bitmap,压缩图像,返回执行结果
        IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>() {
            @Override
            public void onNotify(HashMap<String, Bitmap> hashMap) {
                // A null map, a missing key and a null bitmap all lead to the same "can't find"
                // error.
                if (hashMap != null && hashMap.containsKey(imagePath) && hashMap.get(imagePath) != null) {
                    compressBitmap(hashMap.get(imagePath), new MSDKInnerCallback<byte[]>() {
                        @Override
                        public void onNotify(byte[] bytes) {
                            callback.onNotify(bytes);
                        }

                        @Override
                        public void onResult(MSDKRet msdkRet) {
                            MSDKLog.e("[ " + seqId + " ] bitmap compress onResult, imagePath: " + imagePath + " ,message: " + msdkRet.thirdMsg);
                            // compressBitmap builds its error result without a method id, so the
                            // caller's id is written in here before passing it on.
                            msdkRet.methodNameID = methodId;
                            callback.onResult(msdkRet);
                        }
                    }, seqId);
                } else {
                    MSDKLog.e("[ " + seqId + " ] query bitmap onNotify: can't find imagePath: " + imagePath);
                    callback.onResult(new MSDKRet(methodId, 3, -1, "query bitmap onNotify: can't find imagePath: " + imagePath));
                }
            }

            @Override
            public void onResult(MSDKRet msdkRet) {
                MSDKLog.e("[ " + seqId + " ] query bitmap onResult, imagePath: " + imagePath + " ,message: " + msdkRet.thirdMsg);
                // Stamps the caller's method id on errors reported by the bitmap query.
                msdkRet.methodNameID = methodId;
                callback.onResult(msdkRet);
            }
        }, imagePath);
    }

    /**
     * 将Bitmap对象压缩,并回调
     *
     * @param bitmap   源位图对象
     * @param callback 结果回调
     * @param seqId    seqID
     */
    private static void compressBitmap(final Bitmap bitmap, final MSDKInnerCallback<byte[]> callback, final String seqId) {
        // The try only covers creating and starting the thread; anything thrown inside run happens
        // on the new thread and never reaches this catch.
        try {
            // 在子线程中执行压缩，并回调压缩后的图像数组
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    // 压缩图像为PNG,质量参数100
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    final byte[] bytes = outputStream.toByteArray();
                    // onNotify runs on the worker thread, not on the thread that called
                    // queryAndCompressBitmap.
                    callback.onNotify(bytes);
                }
            }).start();
        } catch (Exception e) {
            MSDKLog.e("[ " + seqId + "] unknown error " + e.getMessage());
            callback.onResult(new MSDKRet(3, -1, e.getMessage()));
        }
    }

    /**
     * 检查facebook messenger 是否安装
     */
    public static boolean checkFBMessengerInstalled(){
        // 获取FB_messenger
        return Helper.isPackageInstalled(GarenaConst.Channel.MSDK_GARENA_SUB_CHANNEL_FACEBOOK_PACKAGE, MSDKPlatform.getActivity());
    }

    /**
     * 图片适配版本>=4.4后的图片路径
     *传入的Android 4.4及更高版本需要先判断它是不是Document类型的Uri,
     * 如果是的话再通过Document的id（document id）进行处理,
     * 具体来说就是解析封装了图片路径的Uri对象，调用getImagePath（）方法获取真实路径
     
     * @param uri 已包含的uri的路径
     * @return: java.lang.String 真实路径
     */
    public static String handleImageOnKitKat(Uri uri) {
        String imagePath = null;
        // Document Uris are resolved by provider authority; a document from any other authority
        // returns null.
        if(DocumentsContract.isDocumentUri(MSDKPlatform.getActivity(), uri)){
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())){
                // Takes the part after the first colon, e.g. "image:42" gives "42" and the
                // selection "_id=42". An id with no colon throws ArrayIndexOutOfBoundsException.
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())){
                // A document id that is not a number (e.g. "raw:/storage/..." or "msf:12") leaves
                // the path null.
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));

                    imagePath = getImagePath(contentUri, null);
                } catch (NumberFormatException e) {
                    MSDKLog.e("handleImageOnKitKat, not a download id: " + docId);
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())){
            // 非Document类型,如果是Content类型的Uri则使用 普通方式处理
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())){
            // 如果是File类型的Uri，直接获取图片路径
            imagePath = uri.getPath();
        }
        // Null when no branch matched, the query found no row, or the provider has no data column.
        return imagePath;
    }

    /**
     * 将传入的Uri转化为图片的路径
     * @param uri uri路径
     * @param selection 图像位置
     * @return: java.lang.String 真实路径
     */
    private static String getImagePath(Uri uri, String selection){
        String path = null;
        // A null projection asks for all columns. This needs the activity to be set, or the call
        // throws NullPointerException.
        Cursor cursor = MSDKPlatform.getActivity().getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null){
            if (cursor.moveToFirst()){
                // getColumnIndex returns -1 when the data column is absent, which leaves path
                // null; only the first row is read.
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column >= 0){
                    path = cursor.getString(column);
                }
            }
            cursor.close();
        }
        return path;
    }

    public static boolean isLinkFormCorrect(String link) {
        return !IT.isEmpty(link) && (link.startsWith("https") || link.startsWith("http"));
    }

    private static SharedPreferences getRecallSp() {
        // Null until the activity exists; each recall getter below then returns false and each
        // setter skips the write.
        if (MSDKPlatform.getActivity() == null) {
            return null;
        }
        return MSDKPlatform.getActivity().getSharedPreferences(GarenaConst.Recall.SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * recall是否打开
     *
     * @return true：打开了
     */
    public static boolean isRecallEnabled() {
        SharedPreferences sp = getRecallSp();
        boolean isEnabled = false;
        if (sp != null) {
            isEnabled = sp.getBoolean(GarenaConst.Recall.SP_KEY_RECALL_ENABLE, false);
        }
        return isEnabled;
    }

    /**
     * 设置recall是否打开
     */
    public static void setRecallEnable(boolean flag) {
        SharedPreferences sp = getRecallSp();
        if (sp != null) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            sp.edit().putBoolean(GarenaConst.Recall.SP_KEY_RECALL_ENABLE, flag).apply();
        }
    }

    public static boolean isSaveTokenEnabled() {
        SharedPreferences sp = getRecallSp();
        boolean isEnabled = false;
        if (sp != null) {
            isEnabled = sp.getBoolean(GarenaConst.Recall.SP_KEY_SAVE_TOKEN_ENABLE, false);
        }
        return isEnabled;
    }

    public static void setSaveTokenEnable(boolean flag) {
        SharedPreferences sp = getRecallSp();
        if (sp != null) {
            sp.edit().putBoolean(GarenaConst.Recall.SP_KEY_SAVE_TOKEN_ENABLE, flag).apply();
        }
    }

    public static boolean hasRecallSuccessFlag() {
        SharedPreferences sp = getRecallSp();
        boolean isEnabled = false;
        if (sp != null) {
            isEnabled = sp.getBoolean(GarenaConst.Recall.SP_KEY_RECALL_SUCCESS_FLAG, false);
        }
        return isEnabled;
    }

    public static void setRecallSuccessFlag(boolean flag) {
        SharedPreferences sp = getRecallSp();
        if (sp != null) {
            sp.edit().putBoolean(GarenaConst.Recall.SP_KEY_RECALL_SUCCESS_FLAG, flag).apply();
        }
    }

    /**
     * Example: NETWORK_REQUEST_TIME_OUT gives 4, ACCESS_TOKEN_EXPIRED gives 10, USER_CANCELLED
     * gives 2; null and unlisted codes give 9999.
     */
    public static int mapRecallErrorCodeToRetCode(GGErrorCode errorCode) {
        if (errorCode == null) {
            return 9999;
        }
        switch (errorCode) {
            case USER_CANCELLED:
                return 2;
            case NETWORK_EXCEPTION:
            case NETWORK_CONNECTION_EXCEPTION:
            case NETWORK_RESPONSE_PARSE_FAIL:
            case NETWORK_REQUEST_TIME_OUT:
                return 4;
            case GOP_ERROR_TOKEN:
            case ERROR_TOKEN_SESSION:
            case ACCESS_TOKEN_INVALID_GRANT:
            case ACCESS_TOKEN_EXPIRED:
                return 10;
            default:
                return 9999;
        }
    }

    public static String getSubChannelByPlatform(int platformType) {
        String subChannel = "";
        // If no provider matches the type, null comes back and the method returns the empty
        // string.
        GGLoginSession.SessionProvider sessionProvider = GGLoginSession.SessionProvider.obtainFromPlatformType(platformType);
        if (sessionProvider == null) {
            return subChannel;
        }

        switch (sessionProvider) {
            case GARENA:
                subChannel = GarenaConst.Channel.MSDK_GARENA_SUB_CHANNEL_GARENA;
                break;
            case FACEBOOK:
                subChannel = GarenaConst.Channel.MSDK_GARENA_SUB_CHANNEL_FACEBOOK;
                break;
            case GUEST:
                subChannel = GarenaConst.Channel.MSDK_GARENA_SUB_CHANNEL_GUEST;
                break;
            case LINE:
                subChannel = GarenaConst.Channel.MSDK_GARENA_SUB_CHANNEL_LINE;
                break;
            case GOOGLE:
                subChannel = GarenaConst.Channel.MSDK_GARENA_SUB_CHANNEL_GOOGLE;
                break;
            case EMAIL:
                subChannel = GarenaConst.Channel.MSDK_GARENA_SUB_CHANNEL_EMAIL;
                break;
            // TWITTER and any other provider without a case give an empty string, even though
            // getLoginPlatformByChannel accepts "Twitter".
            default:
                break;
        }
        return subChannel;
    }

    // 将GarenaSDK的平台类型转换为MSDK的渠道ID
    public static int GetChannelFromGGPlatform(int platformType) {
        int channel;
        switch (platformType){
            case 1:
                channel = GarenaConst.Channel.MSDK_GARENA_CHANNEL_ID;
                break;
            case 6:
                channel = 14;
                break;
            case 8:
                channel = 6;
                break;
            case 3:
                channel = GarenaConst.Channel.MSDK_GARENA_SUB_CHANNEL_FACEBOOK_ID;
                break;
            case 4:
                channel = 3;
                break;
            case 10:
                channel = 15;
                break;
            case 11:
                channel = 9;
                break;
            case 13:
                channel = 11;
                break;
            case 14:
                channel = 5;
                break;
            default:
                channel = -1;
                break;
        }
        return channel;

    }
}
