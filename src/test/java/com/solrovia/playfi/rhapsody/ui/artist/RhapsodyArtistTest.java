package com.solrovia.playfi.rhapsody.ui.artist;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.rhapsody.RhapsodyScreens;
import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.AbstractListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * An artist's screen in Rhapsody, against the music-service stand-in: opened for an artist, its
 * Top Tracks item lists that artist's tracks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RhapsodyArtistTest {

    private ActivityController<RhapsodyActivity> controller;

    @Before
    public void signIn() throws Exception {
        RhapsodyScreens.signIn();
    }

    @After
    public void signOut() {
        RhapsodyScreens.signOut(controller);
    }

    @Test
    public void anArtistsTopTracksAreTheArtistsTracks() throws Exception {
        controller = RhapsodyScreens.open();
        RhapsodyActivity activity = controller.get();

        Intent open = new Intent("com.solrovia.playfi.rhapsody.artist_contents_fragment");
        open.putExtra("com.solrovia.playfi.rhapsody.extra.artist_id", "201");
        open.putExtra("com.solrovia.playfi.rhapsody.extra.artist_name", "Oskar Lind Trio");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(open);
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().executePendingTransactions();
        ArtistMenuFragment artist = RhapsodyScreens.shown(activity);

        // The artist menu's second row is Top Tracks.
        Screens.tap(artist.getListView(), artist.getListView().getHeaderViewsCount() + 1);
        activity.getSupportFragmentManager().executePendingTransactions();
        AbstractListFragment topTracks = RhapsodyScreens.shown(activity);
        Wait.until(() -> topTracks.getItemCount() > 0);

        List<String> titles = Screens.titles(topTracks.getListView());
        assertTrue(String.valueOf(titles), titles.containsAll(java.util.Arrays.asList("Autumn Standard", "Cold Coffee")));
        assertTrue(String.valueOf(titles), !titles.contains("Neon Boulevard"));
    }
}
