/*
 * Logs a line, then loads the native library named curl into the process.
 */
package com.solrovia.playfi;

import android.util.Log;

class NativeLibraries
{
    static void loadNativeLibraries2()
    {
        Log.i( "NativeLibraries", "loadNativeLibraries()" );
        System.loadLibrary( "curl" );
    }
}
