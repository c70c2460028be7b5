/*
 * Logs a message, requests a garbage collection, then loads the four native libraries one after
 * another in a fixed order.
 */
package com.solrovia.playfi.sdk.controller;

/**
 * Loads the JNI libraries used by SSLSocketJNI
 */
class NativeLibraryLoader {

    static void loadLibraries() {

        Logger.log("temp3", "SSLSocketJNI Libraries Loaded, should only ever see this once!");

        System.gc();

        System.loadLibrary("phcrypto");
        System.loadLibrary("phssl");
        System.loadLibrary("phxml2");
        System.loadLibrary("phsslsocket");
    }
}
