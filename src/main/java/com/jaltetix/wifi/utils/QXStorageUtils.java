/*
 * Picks one base directory for app files, external storage when it is mounted and otherwise the
 * app's cache directory, and caches it in rootPath. getPictureCachePath builds an images folder
 * under that base, creates it on demand and returns its absolute path.
 */
package com.jaltetix.wifi.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.jaltetix.wifi.QXApplication;

import java.io.File;

public class QXStorageUtils {
    private static final String BASE_DIR = "quxian";
    private static final String PATH_IMAGE = "/images/";

    private static String rootPath;

    private static boolean externalStorageWriteable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    private static String getBasePath() {
        if (!TextUtils.isEmpty(rootPath)) {
            return rootPath;
        }
        String path;
        if (!externalStorageWriteable()) {
            path = QXApplication.getInstance().getCacheDir().getAbsolutePath() + File.separator + BASE_DIR;
        } else {
            path = Environment.getExternalStorageDirectory() + File.separator + BASE_DIR;
        }
        // Kept for the process lifetime, so a later change in mount state does not move files to
        // the other location.
        rootPath = path;
        return path;
    }

    public static String getPictureCachePath(Context context) {
        File file = new File(getBasePath() + File.separator + PATH_IMAGE);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }
}
