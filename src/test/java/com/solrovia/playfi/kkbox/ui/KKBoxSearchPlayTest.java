/*
 * Drives the KKBOX search results screen and an album's track list inside Robolectric, with the
 * music-service server and a connected zone behind them. Setup starts the server, binds the
 * screens' loader service, initializes the app session and the KKBOX manager, signs in with a
 * token fetched with test credentials and runs one search whose result feeds the album test. Each
 * test shows a fragment with one argument and polls until its list fills, then either checks its
 * texts or taps a row and polls the player until zone 0 plays. Teardown works in the reverse order
 * of setup: playback first, the server last.
 */
package com.solrovia.playfi.kkbox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.kkbox.ui.search.SearchResultsFragment;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.kkbox.KKBoxManager;
import com.solrovia.playfi.sdk.kkbox.KKBoxPlayRequest;
import com.solrovia.playfi.sdk.kkbox.models.SearchDataSet;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The KKBOX search results and a track of an album played on a stand-in speaker, through the
 * screens, against the music-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KKBoxSearchPlayTest {

    private final KKBoxManager kkbox = KKBoxManager.getInstance();

    /**
     * Result of the setup's search for "kaito"; the album test takes the first album from its
     * album set.
     */
    private SearchDataSet kaito;

    @Before
    public void signIn() throws Exception {
        MusicServiceServer.start();
        // the album's play runs on the executor service that the screens bind
        Screens.bindLoaderService();
        AppSession.getInstance().initialize(RuntimeEnvironment.getApplication());
        kkbox.initialize(RuntimeEnvironment.getApplication(), "{\"client_id\":\"app\",\"client_secret\":\"s\"}");
        // The token is fetched and used at once to sign in, so the search below runs signed in.
        kkbox.loginWithToken(kkbox.fetchAuthToken("listener@example.com", "kkbox-secret"));
        // Searches every type in one call by passing the ALL type's ordinal as the only entry,
        // with 0 and 10 as the paging arguments.
        kaito = kkbox.searchAll("kaito", new int[]{KKBoxPlayRequest.SearchType.ALL.ordinal()}, 0, 10);
    }

    @After
    public void stopEverything() {
        Speakers.stopPlayback();
        kkbox.clearSession();
        Speakers.release();
        MusicServiceServer.stop();
    }

    /**
     * Attaches one serializable argument under the given key, shows the fragment with the KKBOX
     * theme and returns what Screens.show returns, typed as the fragment's own class so callers
     * can poll it.
     */
    private static <F extends Fragment> F show(F fragment, String key, java.io.Serializable value) {
        return Screens.show(Screens.withArgument(fragment, key, value), R.style.Theme_KKBox);
    }

    @Test
    public void theSearchShowsTheTracksAndAlbumsFound() throws Exception {
        SearchResultsFragment results = show(new SearchResultsFragment(), "com.solrovia.playfi.kkbox.extra.search_query", "kaito");
        // The results load asynchronously, so the item count is polled before any text is read.
        Wait.until(() -> results.getItemCount() > 0);

        List<String> texts = Screens.texts(results);
        // Each failure message is the whole text list, so a missing entry shows what was displayed
        // instead.
        assertTrue(texts.toString(), texts.contains("Rain on Tin"));
        assertTrue(texts.toString(), texts.contains("Midnight Tram"));
        assertTrue(texts.toString(), texts.contains("Kyoto Rain"));
        assertTrue(texts.toString(), texts.contains("Kaito Mori"));
    }

    @Test
    public void aTrackTappedInAnAlbumPlaysOnTheSpeaker() throws Exception {
        Speakers.connectZone("Kitchen");

        // Passes the first album of the setup's search, so this test needs that search to have
        // found at least one album.
        AlbumTracksFragment album = show(new AlbumTracksFragment(), "com.solrovia.playfi.kkbox.extra.album", kaito.getAlbumDataSet().getAlbums()[0]);
        Wait.until(() -> album.getItemCount() >= 2);
        // The second text is checked first so the row tapped below is known to be that track.
        assertEquals("Midnight Tram", Screens.texts(album).get(1));

        ListView list = album.getListView();
        // Adapter positions count header views first, so the second track is at the header count
        // plus 1; with no headers that is position 1.
        int position = list.getHeaderViewsCount() + 1;
        // A row view is built from the adapter because performItemClick takes a view; the id
        // passed is 0.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, 0);
        // Playback starts on the bound executor service, so zone 0 is polled until it plays before
        // source and song are checked.
        Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));

        assertEquals(PlaybackSource.KKBOX_TRACK, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        assertEquals("Midnight Tram", PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getSongName());
    }
}
