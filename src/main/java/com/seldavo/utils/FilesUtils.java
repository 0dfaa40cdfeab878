package com.seldavo.utils;

import android.content.Context;

import java.io.File;

public class FilesUtils {

    /**
     * The app's video folder, created if missing. The path ends with a separator so a file name
     * can be appended.
     */
    public static String getVideoFilePath(Context context) {
        File dir = new File(context.getFilesDir(), "videos");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
