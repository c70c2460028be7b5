/*
 * Hooks one listener into the application's activity lifecycle and uses only the resume and pause
 * events to flip Pandora's UI-active setting. Calls after the first return at once, so
 * initializing from several places never adds a second listener.
 */
package com.solrovia.playfi.pandora;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.solrovia.playfi.pandora.ui.PandoraActivity;
import com.solrovia.playfi.services.pandora.UserSettings;

/**
 * Joins the Pandora client to the app once: the client's "UI active" state follows whether a
 * Pandora screen is in front, so that playback results are shown only there.
 */
public final class PandoraInitializer {

    /**
     * Read and written only inside the synchronized initialize, and set before registering, so no
     * later call registers again.
     */
    private static boolean initialized;

    private PandoraInitializer() {
    }

    public static synchronized void initialize(Application application) {
        if (initialized) {
            return;
        }
        initialized = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The instanceof test also matches subclasses of PandoraActivity; every other
                // activity leaves the setting alone.
                if (activity instanceof PandoraActivity) {
                    UserSettings.getInstance().setUiActive(true);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (activity instanceof PandoraActivity) {
                    // Pausing clears the flag, so it stays false after a Pandora screen leaves the
                    // front until one resumes again.
                    UserSettings.getInstance().setUiActive(false);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
