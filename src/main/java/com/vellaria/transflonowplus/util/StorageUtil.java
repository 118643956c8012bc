/*
 * Static helpers for app storage. They find or create directories on shared external storage and
 * in internal files storage, name new photo files, copy files, and write or read bitmaps, byte
 * arrays and text. Each directory getter creates its directory when it is absent and returns null
 * if creation fails, so callers must handle null. Image write failures are reported as
 * JustThrowable with the external-storage error code, while copyFile reports failure by returning
 * false.
 */
package com.vellaria.transflonowplus.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.errors.ErrorsFabric;
import com.vellaria.transflonowplus.errors.JustThrowable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StorageUtil {
    /**
     * Resolves Android/data/<authority> under the external storage root, with the authority taken
     * from Chest.
     */
    public static File getExternalStorageDir() {
        File path = new File(Environment.getExternalStorageDirectory(), "Android" + File.separator + "data" + File.separator + Chest.getAuthority());

        if (!path.exists()) {
            if (!path.mkdirs()) path = null;
        }

        return path;
    }

    /**
     * Depends on getExternalStorageDir. If that returns null, File treats the null parent as
     * absent and builds a relative "databases" path, which is then created or turned into null
     * like the others.
     */
    public static File getDatabaseDir() {
        File path = new File(getExternalStorageDir(), "databases");

        if (!path.exists()) {
            if (!path.mkdirs()) path = null;
        }

        return path;
    }

    /**
     * Uses the app's private files directory, so external storage state plays no part here.
     */
    public static File getInternalCacheDir(Context context) {
        File path = new File(context.getFilesDir(), "fcache");

        if (!path.exists()) {
            if (!path.mkdirs()) path = null;
        }

        return path;
    }

    /**
     * Only builds a Uri; no file is created. The name is the local time to the second, with dots
     * instead of colons, plus .jpg, so two calls in the same second give the same Uri. A null
     * context returns null.
     */
    public static Uri createPhotoFile(Context context) {
        if (context == null) return null;

        String dataString = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.getDefault()).format(new Date());
        String fileName = dataString + ".jpg";
        File directory = getExternalPhotoDir(context);
        File destFile = new File(directory, fileName);
        Uri resultFileUri = Uri.fromFile(destFile);

        return resultFileUri;
    }

    /**
     * The folder is named after the app title string resource and sits directly under the external
     * storage root.
     */
    public static File getExternalPhotoDir(Context context) {
        File directory = new File(Environment.getExternalStorageDirectory() + File.separator + context.getString(R.string.config_app_title));

        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                directory = null;
            }
        }

        return directory;
    }

    /**
     * Copy source file to destination file.
     *
     * @param source      Source file.
     * @param destination Destination file.
     */
    public static boolean copyFile(File source, File destination) {

        // Copies in 1 KB chunks until read reports the end of the stream. Returns true only when
        // the whole copy and both closes succeed; any exception is printed and gives false.
        boolean result = false;
        try {
            InputStream src = new FileInputStream(source);
            OutputStream dest = null;

            try {
                dest = new FileOutputStream(destination);
                byte[] buff = new byte[1024];
                int len;
                while ((len = src.read(buff)) > 0) {
                    dest.write(buff, 0, len);
                }
            } finally {
                src.close();
                if (dest != null) dest.close();
            }

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Copy source file to destination file.
     *
     * @param sourcePath      Source file path.
     * @param destinationPath Destination file path.
     */
    public static boolean copyFile(String sourcePath, String destinationPath) {
        return copyFile(new File(sourcePath), new File(destinationPath));
    }

    /**
     * True only when external storage is mounted read-write; a read-only mount gives false.
     */
    public static boolean isSDCardWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Writes the bitmap as JPEG at quality 100. Only a failure to open the file becomes
     * JustThrowable, and close errors are ignored.
     */
    public static void persistBitmapToFile(Bitmap bitmap, File fileToPersistTo) throws JustThrowable {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileToPersistTo);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new JustThrowable(ErrorsFabric.EXTERNAL_STORAGE_ISSUE_ERROR_CODE);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
    }

    /**
     * Writes the bytes unchanged; open and write failures both become JustThrowable.
     */
    public static void persistImageToFile(byte[] bytes, File fileToPersistTo) throws JustThrowable {
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(fileToPersistTo);
            fos.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            throw new JustThrowable(ErrorsFabric.EXTERNAL_STORAGE_ISSUE_ERROR_CODE);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
    }

    /**
     * PrintWriter does not throw on write errors, so only opening the file can raise an
     * IOException here. Text is written in the platform default charset.
     */
    public static void writeTextFile(File destFile, String data) throws IOException {
        PrintWriter out = new PrintWriter(new FileOutputStream(destFile));

        out.write(data);
        out.close();
    }

    /**
     * The stream is closed in finally, so it is closed even if reading fails.
     */
    public static String readTextFile(File fileToRead) throws Exception {
        FileInputStream fin = new FileInputStream(fileToRead);
        String text;
        try {
            text = convertStreamToString(fin);
        } finally {
            fin.close();
        }

        return text;
    }

    /**
     * readLine drops line terminators and the lines are joined with nothing between them, so
     * "a\nb" reads back as "ab".
     */
    private static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;

        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }

        reader.close();

        return sb.toString();
    }
}
