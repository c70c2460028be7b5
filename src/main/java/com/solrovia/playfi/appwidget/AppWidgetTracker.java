/*
 * Records which screens of the widget set-up are shown. The analytics service that received
 * these is not part of this program; this stand-in writes them to the app log.
 */
package com.solrovia.playfi.appwidget;

import com.solrovia.playfi.AppLog;

public final class AppWidgetTracker {

    private static final AppWidgetTracker INSTANCE = new AppWidgetTracker();

    private AppWidgetTracker() {
    }

    public static AppWidgetTracker getInstance() {
        return INSTANCE;
    }

    public void track(final String screenName, final String detail) {
        AppLog.log("AppWidgetTracker", "screen " + screenName + " " + detail);
    }
}
