/*
 * File helpers built on the app context from CommonsCoreKt. They cover existence checks and
 * listing an asset folder as folder-prefixed paths. They also build FileProvider content URIs
 * under the package name plus ".provider", copy a content URI's stream into a file, and derive an
 * extension from a URI's MIME type.
 */
package com.allatra.commons.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.allatra.commons.CommonsCoreKt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import rx.exceptions.Exceptions;

public class FileUtils {

    public static boolean isFileExist(String fileUrl) {
        return new File(fileUrl).exists();
    }

    public static List<String> getFilesList(String folderName) {
        String[] files = new String[0];
        try {
            files = CommonsCoreKt.getAppContext().getAssets().list(folderName);
        } catch (IOException e) {
            // Exceptions.propagate rethrows the IOException as an unchecked exception.
            Exceptions.propagate(e);
        }
        for (int i = 0; i < files.length; i++) {
            // Entries are prefixed so they become asset paths: folder "fonts" and entry "a.ttf"
            // give "fonts/a.ttf".
            files[i] = folderName + "/" + files[i];
        }
        return Arrays.asList(files);
    }

    public static String getUriForFile(String filePath) {
        return getUriForFile(CommonsCoreKt.getAppContext(), new File(filePath)).toString();
    }

    public static Uri getUriForFile(File file) {
        return getUriForFile(CommonsCoreKt.getAppContext(), file);
    }

    public static Uri getUriForFile(Context context, File file) {
        // The authority must match a FileProvider declared in the app manifest, otherwise
        // FileProvider rejects the file.
        return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
    }

    public static void saveToFile(Uri uri, File file) throws IOException {
        // try-with-resources closes both streams, even when reading or writing fails.
        try (InputStream inputStream = CommonsCoreKt.getAppContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read reports end of stream.
            while ((len = inputStream.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    @NonNull
    public static String getExtension(Uri uri) {
        ContentResolver contentResolver = CommonsCoreKt.getAppContext().getContentResolver();
        String extension = "";
        String mimeType = contentResolver.getType(uri);
        // For example, "image/png" gives ".png"; a null MIME type or one without a slash gives "".
        if (mimeType != null && mimeType.indexOf('/') >= 0) {
            extension = "." + mimeType.split("/")[1];
        }
        return extension;
    }
}
