package com.solrovia.playfi.rhapsody;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.widget.AbstractListFragment;

import org.junit.rules.ExternalResource;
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

    /**
     * Taps a row (0: the first below the headers) of the list that the screen shows.
     *
     * @return the fragment that the row opens
     */
    public static <F extends Fragment> F tapRow(RhapsodyActivity activity, int row) {
        AbstractListFragment list = shown(activity);
        Screens.tap(list.getListView(), list.getListView().getHeaderViewsCount() + row);
        activity.getSupportFragmentManager().executePendingTransactions();
        return shown(activity);
    }

    /**
     * Sends the screen the broadcast that opens one of its fragments, e.g. "radio_fragment", with
     * its extras given as name, value pairs (e.g. "artist_id", "201").
     *
     * @return the fragment that the broadcast opens
     */
    public static <F extends Fragment> F openByBroadcast(RhapsodyActivity activity, String fragment, String... extras) {
        Intent open = new Intent("com.solrovia.playfi.rhapsody." + fragment);
        for (int i = 0; i < extras.length; i += 2) {
            open.putExtra("com.solrovia.playfi.rhapsody.extra." + extras[i], extras[i + 1]);
        }
        LocalBroadcastManager.getInstance(activity).sendBroadcast(open);
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().executePendingTransactions();
        return shown(activity);
    }

    /** A test's Rhapsody screen: signed in before the test; closed and signed out after it. */
    public static final class SignedIn extends ExternalResource {

        private ActivityController<RhapsodyActivity> controller;

        @Override
        protected void before() throws Exception {
            signIn();
        }

        /** Opens the Rhapsody screen on its main menu. */
        public RhapsodyActivity open() {
            controller = RhapsodyScreens.open();
            return controller.get();
        }

        @Override
        protected void after() {
            signOut(controller);
        }
    }
}
