/*
 * Forwards SDK status logging to Firebase Crashlytics. Plain messages and recorded exceptions go
 * straight to Crashlytics, while logException is routed through the app's own AppLog.
 */
package com.solrovia.playfi;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solrovia.playfi.sdk.controller.StatusLogger;

/**
 * StatusLogger implementation to log information and exceptions to Firebase Crashlytics
 */
class CrashReportingCallback implements StatusLogger {

    /**
     * AppSession this callback belongs to
     */
    final AppSession playerHub;

    /**
     * Construct an instance of the CrashReportingCallback.
     * @param playerHub AppSession this callback belongs to
     */
    CrashReportingCallback(AppSession playerHub) {
        this.playerHub = playerHub;
    }

    @Override
    public void logMessage(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    @Override
    public void logException(Throwable e) {
        // Unlike reportError below, this goes through AppLog.logException and not directly to
        // Crashlytics.
        AppLog.logException(e);
    }

    @Override
    public void reportError(Throwable e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

}
