package com.solrovia.playfi.rhapsody;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.stub.server.MusicServiceServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The Rhapsody screen in a test: signed in to the music-service stand-in and opened on its main menu. */
public final class RhapsodyScreens {

    private RhapsodyScreens() {
    }

    /** Starts the music-service stand-in and signs the listener in. */
    public static void signIn() throws Exception {
        MusicServiceServer.start();
        RhapsodyApi.getInstance().login("listener@example.com", "rhapsody-secret");
    }

    /** Opens the Rhapsody screen, which shows its main menu. */
    public static ActivityController<RhapsodyActivity> open() {
        ActivityController<RhapsodyActivity> controller = Robolectric.buildActivity(RhapsodyActivity.class);
        controller.get().setTheme(R.style.Theme_Rhapsody);
        controller.setup();
        return controller;
    }

    /** @return the fragment that the screen shows in its container */
    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F shown(RhapsodyActivity activity) {
        return (F) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Closes the screen (it lets go of its broadcast receivers), signs out and stops the stand-in. */
    public static void signOut(ActivityController<RhapsodyActivity> controller) {
        controller.pause().stop().destroy();
        RhapsodyApi.getInstance().logout();
        MusicServiceServer.stop();
    }
}
