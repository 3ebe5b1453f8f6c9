// Stand-in for the outside SDK's download file helper.
package com.ihs.commons.utils;

import com.ihs.app.framework.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Save paths and file writes for downloads.
 */
public class DownloadFileUtils {

    /**
     * Default save path for a URL: a file in the app's cache folder named after the URL.
     */
    public static String getDefaultSavePath(String url) {
        File dir = new File(AppContext.getContext().getCacheDir(), "downloads");
        return new File(dir, Integer.toHexString(String.valueOf(url).hashCode())).getAbsolutePath();
    }

    /**
     * Writes the bytes to the path, creating its folders; false when nothing could be written.
     */
    public static boolean saveFile(String path, byte[] data) {
        if (path == null || data == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
