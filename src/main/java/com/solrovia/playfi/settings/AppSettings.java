/*
 * Static access to the app's stored settings for screens that hold no settings object: removing
 * a stored flag, and applying the "keep the screen on" player setting to a screen's window.
 */
package com.solrovia.playfi.settings;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.solrovia.playfi.ApplicationSingleton;

public final class AppSettings {

    /** The player's preference file and its "keep the screen on" key (see PlayFiPlayer). */
    private static final String PLAYER_PREFERENCES = "com.solrovia.playfi.sdk.preferences";
    private static final String KEEP_SCREEN_ON_KEY = "keepTheScreenOn";

    private AppSettings() {
    }

    /** Removes the stored value of the key from the app's preferences. */
    public static void remove(final String key) {
        ApplicationSingleton.getSettings().edit().remove(key).apply();
    }

    /** Removes the stored value of the key, as {@link #remove(String)}. */
    public static void clearKey(final String key) {
        remove(key);
    }

    /** @return whether the player's "keep the screen on" setting is stored, to be applied to the screen */
    public static boolean isPendingRequest() {
        final Context context = ApplicationSingleton.getInstance().getContext();
        return context != null && context.getSharedPreferences(PLAYER_PREFERENCES, Context.MODE_PRIVATE).contains(KEEP_SCREEN_ON_KEY);
    }

    /** Applies the stored player setting to the screen, as {@link #applyToActivity(Activity)}. */
    public static void handlePending(final Activity activity) {
        applyToActivity(activity);
    }

    /** Keeps the activity's screen on while the player's "keep the screen on" setting is set. */
    public static void applyToActivity(final Activity activity) {
        if (activity == null) {
            return;
        }
        final boolean keepScreenOn = activity.getSharedPreferences(PLAYER_PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(KEEP_SCREEN_ON_KEY, false);
        if (keepScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
