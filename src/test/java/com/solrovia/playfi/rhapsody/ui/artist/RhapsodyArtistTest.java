/*
 * Opens an artist's menu in the Rhapsody screen by broadcasting the artist-contents action with an
 * artist id and name. It then taps the Top Tracks row and checks the titles that list loads. The
 * SignedIn rule signs in before the test and closes the screen and signs out after it.
 */
package com.solrovia.playfi.rhapsody.ui.artist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.fragment.app.Fragment;

import com.solrovia.playfi.rhapsody.RhapsodyScreens;
import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.AbstractListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * An artist's screen in Rhapsody, against the music-service stand-in: opened for an artist, its
 * Top Tracks item lists that artist's tracks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RhapsodyArtistTest {

    @Rule
    public final RhapsodyScreens.SignedIn screen = new RhapsodyScreens.SignedIn();

    @Test
    public void anArtistsTopTracksAreTheArtistsTracks() throws Exception {
        RhapsodyActivity activity = screen.open();
        // The extras go in as name, value pairs; openByBroadcast prefixes each name and returns
        // whatever fragment is then in the container.
        Fragment artist = RhapsodyScreens.openByBroadcast(activity, "artist_contents_fragment", "artist_id", "201", "artist_name", "Oskar Lind Trio");
        assertEquals(ArtistMenuFragment.class, artist.getClass());

        // The artist menu's second row is Top Tracks.
        AbstractListFragment topTracks = RhapsodyScreens.tapRow(activity, 1);
        // The track list fills in the background, so the test waits for its first row.
        Wait.until(() -> topTracks.getItemCount() > 0);

        List<String> titles = Screens.titles(topTracks.getListView());
        // Passing the titles as the message shows the whole list when the check fails; containsAll
        // accepts other tracks and any order.
        assertTrue(String.valueOf(titles), titles.containsAll(java.util.Arrays.asList("Autumn Standard", "Cold Coffee")));
        // A title that belongs to another artist must not appear, so the list has to be limited to
        // this artist id.
        assertTrue(String.valueOf(titles), !titles.contains("Neon Boulevard"));
    }
}
