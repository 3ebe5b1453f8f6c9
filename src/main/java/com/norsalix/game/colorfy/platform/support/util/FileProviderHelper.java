package com.norsalix.game.colorfy.platform.support.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Content URIs for sharing files through the FileProvider declared in the manifest.
 */
public class FileProviderHelper {
    private static final String AUTHORITY = "com.norsalix.art.coloring.color.by.number.fileprovider";

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, AUTHORITY, file);
    }
}
