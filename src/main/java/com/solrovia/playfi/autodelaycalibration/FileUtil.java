package com.solrovia.playfi.autodelaycalibration;

import android.content.Context;

import java.io.File;

/**
 * Where the calibration keeps its working audio files: the app's cache folder.
 */
final class FileUtil {

    private FileUtil() {
    }

    static File getFile(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }
}
