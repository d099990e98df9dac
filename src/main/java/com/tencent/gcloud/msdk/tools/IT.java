package com.tencent.gcloud.msdk.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.core.MSDKInnerCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * MSDK's internal tools: the configuration, the way results and reports leave for the game, JSON
 * and data helpers.
 */
public class IT {

    /**
     * The MSDK configuration: a key=value file in the app's assets.
     */
    public static final String CONFIG_FILE = "MSDKConfig.ini";

    /**
     * The game's side that receives plugin results and reports (native code in the game).
     */
    public interface PluginRetReceiver {

        void onPluginRetCallback(int observerID, String seqID, String retJson);

        void onPluginReport(String reportJson);
    }

    private static volatile PluginRetReceiver sReceiver;
    private static Properties sConfig;

    public static void setPluginRetReceiver(PluginRetReceiver receiver) {
        sReceiver = receiver;
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNonEmpty(String value) {
        return !isEmpty(value);
    }

    public static String getConfig(String key, String defValue) {
        String value = loadConfig().getProperty(key);
        return value == null ? defValue : value.trim();
    }

    /**
     * "true" or "false" in any case; any other value gives defValue.
     */
    public static boolean getConfig(String key, boolean defValue) {
        String value = getConfig(key, "");
        if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
            return Boolean.parseBoolean(value);
        }
        return defValue;
    }

    public static int getConfig(String key, int defValue) {
        try {
            return Integer.parseInt(getConfig(key, ""));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static long getConfig(String key, long defValue) {
        try {
            return Long.parseLong(getConfig(key, ""));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * A debug switch, such as a channel's test environment, kept in the same configuration.
     */
    public static boolean getDebugConfig(String key, boolean defValue) {
        return getConfig(key, defValue);
    }

    /**
     * Read once from the game activity's assets; empty, and read again later, before MSDK has an
     * activity.
     */
    private static synchronized Properties loadConfig() {
        if (sConfig == null) {
            Context context = MSDKPlatform.getActivity();
            if (context == null) {
                return new Properties();
            }
            sConfig = new Properties();
            try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
                sConfig.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException e) {
                MSDKLog.e("read " + CONFIG_FILE + " failed : " + e.getMessage());
            }
        }
        return sConfig;
    }

    /**
     * Hands the game a plugin result: the observer id, the seqID and the result's public fields as
     * JSON.
     */
    public static void onPluginRetCallback(int observerID, MSDKRet ret, String seqID) {
        JSONObject json = new JSONObject();
        try {
            for (Field field : ret.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    json.put(field.getName(), field.get(ret));
                }
            }
        } catch (JSONException | IllegalAccessException e) {
            MSDKLog.e("[ " + seqID + " ] result to json failed : " + e.getMessage());
        }
        MSDKLog.d("[ " + seqID + " ] observer " + observerID + " : method " + ret.methodNameID + ", retCode " + ret.retCode);
        PluginRetReceiver receiver = sReceiver;
        if (receiver != null) {
            receiver.onPluginRetCallback(observerID, seqID, json.toString());
        }
    }

    /**
     * Fire-and-forget report of a plugin and its version to the game.
     */
    public static void reportPlugin(String msdkVersion, String pluginName, String pluginVersion, String seqID, String extraJson) {
        JSONObject json = new JSONObject();
        try {
            json.put("msdkVersion", msdkVersion);
            json.put("pluginName", pluginName);
            json.put("pluginVersion", pluginVersion);
            json.put("seqID", seqID);
            json.put("extraJson", extraJson);
        } catch (JSONException e) {
            MSDKLog.e("report to json failed : " + e.getMessage());
        }
        MSDKLog.d("report plugin : " + json);
        PluginRetReceiver receiver = sReceiver;
        if (receiver != null) {
            receiver.onPluginReport(json.toString());
        }
    }

    /**
     * The key's string in a JSON object text; "" when absent or not JSON.
     */
    public static String getJsonString(String json, String key) {
        try {
            return new JSONObject(json).optString(key);
        } catch (JSONException | NullPointerException e) {
            return "";
        }
    }

    /**
     * The key's int in a JSON object text; -1 when absent or not JSON.
     */
    public static int getJsonInt(String json, String key) {
        try {
            return new JSONObject(json).optInt(key, -1);
        } catch (JSONException | NullPointerException e) {
            return -1;
        }
    }

    /**
     * Decodes the image files and hands them on keyed by path (null for a file that does not
     * decode).
     */
    public static void queryBitmap(MSDKInnerCallback<HashMap<String, Bitmap>> callback, String... imagePaths) {
        HashMap<String, Bitmap> bitmaps = new HashMap<>();
        for (String imagePath : imagePaths) {
            bitmaps.put(imagePath, BitmapFactory.decodeFile(imagePath));
        }
        callback.onNotify(bitmaps);
    }

    /**
     * Decrypts data that the game's native side wrote: AES/CBC/PKCS5Padding, the 16-byte IV first,
     * then the cipher text; the key is the first 16 bytes of the SHA-256 of the given key, or of
     * the package name when it is null. Null when the data does not decrypt.
     */
    public static byte[] getDecryptData(String key, byte[] data) {
        try {
            String keySeed = key != null ? key : MSDKDeviceInfo.getPackageName(MSDKPlatform.getActivity());
            byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                    .digest(keySeed.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(data, 0, 16));
            return cipher.doFinal(data, 16, data.length - 16);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            MSDKLog.e("decrypt failed : " + e.getMessage());
            return null;
        }
    }
}
