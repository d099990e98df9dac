package com.tencent.gcloud.msdk;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import com.android.externalstorage.ExternalStorageProvider;
import com.tencent.gcloud.msdk.tools.IT;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The game's part for the MSDK tests and MsdkHostExample: receives the results and reports that
 * MSDK hands the game, writes guest files as the game's native side does, and mounts the
 * external-storage documents stand-in.
 */
public class GameSide implements IT.PluginRetReceiver {

    public final List<JSONObject> results = new ArrayList<>();
    public final List<String> reports = new ArrayList<>();

    public GameSide() {
        IT.setPluginRetReceiver(this);
    }

    @Override
    public void onPluginRetCallback(int observerID, String seqID, String retJson) {
        try {
            results.add(new JSONObject(retJson).put("observerID", observerID).put("seqID", seqID));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void onPluginReport(String reportJson) {
        reports.add(reportJson);
    }

    public JSONObject last() {
        return results.get(results.size() - 1);
    }

    public static void mountExternalStorage() {
        Robolectric.setupContentProvider(ExternalStorageProvider.class, ExternalStorageProvider.AUTHORITY);
    }

    /**
     * The tree uri that the folder picker gives for a folder of primary external storage.
     */
    public static Uri treeUri(String folder) {
        return DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, "primary:" + folder);
    }

    /**
     * Writes a guest id into folder/name of external storage, encrypted as IT.getDecryptData reads
     * it with the package name as key.
     */
    public static void writeGuestFile(Context context, String folder, String name, String guestId) throws Exception {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                .digest(context.getPackageName().getBytes(StandardCharsets.UTF_8)), 16);
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(iv);
            out.write(cipher.doFinal(guestId.getBytes(StandardCharsets.UTF_8)));
        }
    }
}
