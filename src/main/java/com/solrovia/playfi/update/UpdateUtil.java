/*
 * Checks for the app's expansion file (the large media and firmware files that ship beside the
 * app, see ExpansionFileLoader).
 */
package com.solrovia.playfi.update;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class UpdateUtil {

    private UpdateUtil() {
    }

    /** The patch version of the expansion file that this build needs, 0 when none is named. */
    static int getPatchVersion(final Context context) {
        final int id = context.getResources().getIdentifier("patch_expansion_file_version", "integer",
                context.getPackageName());
        return id == 0 ? 0 : context.getResources().getInteger(id);
    }

    /** The expansion file of the given patch version, in the app's expansion folder. */
    static File getExpansionFile(final Context context, final int patchVersion) {
        final String packageName = context.getPackageName();
        final File folder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
        return new File(folder, "patch." + patchVersion + "." + packageName + ".obb");
    }

    /** @return true when this build's expansion file is not there yet and has to be downloaded. */
    public static boolean isUpdateRequired(final Context context) {
        return !getExpansionFile(context, getPatchVersion(context)).isFile();
    }
}
