package com.talvetro.lib.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** File and stream helpers. */
public final class FileUtils {
    private FileUtils() {
    }

    /** Whether the external storage is mounted and writable. */
    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Writes the bitmap as PNG to the path, creating its folder. */
    public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /** Copies the stream to the end and closes both. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /** The file's text, read as UTF-8. */
    public static String readString(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(new FileInputStream(file), out);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Writes the stream to the path, creating its folder. */
    public static void writeToFile(InputStream in, String path) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        copy(in, new FileOutputStream(file));
    }
}
