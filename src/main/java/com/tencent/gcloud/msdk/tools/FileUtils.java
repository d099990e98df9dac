package com.tencent.gcloud.msdk.tools;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * Reads the whole content behind a uri (a document, for instance) through its file descriptor;
     * null when it cannot be opened or read.
     */
    public static byte[] readParcelFile(Context context, Uri uri) {
        try (ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r")) {
            if (descriptor == null) {
                return null;
            }
            try (InputStream in = new FileInputStream(descriptor.getFileDescriptor())) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } catch (IOException | SecurityException e) {
            MSDKLog.e("read " + uri + " failed : " + e.getMessage());
            return null;
        }
    }
}
