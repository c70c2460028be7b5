/*
 * Signs in to KKBoxManager against MusicServiceServer in setup and runs one search for "kaito",
 * whose result supplies the artist argument of ArtistAlbumsFragment. show() attaches the argument
 * through Screens.withArgument and shows the fragment under the service theme through
 * Screens.show. The test waits for items, then checks the single album row and the header text.
 */
package com.solrovia.playfi.kkbox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.kkbox.KKBoxManager;
import com.solrovia.playfi.sdk.kkbox.KKBoxPlayRequest;
import com.solrovia.playfi.sdk.kkbox.models.SearchDataSet;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Browsing the KKBOX screens against the music-service stand-in: an artist's albums, under a
 * header that names the artist.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KKBoxBrowseTest {

    private final KKBoxManager kkbox = KKBoxManager.getInstance();

    /**
     * The search result from setup; the test passes the first artist of its artist data set.
     */
    private SearchDataSet kaito;

    @Before
    public void signIn() throws Exception {
        MusicServiceServer.start();
        AppSession.getInstance().initialize(RuntimeEnvironment.getApplication());
        kkbox.initialize(RuntimeEnvironment.getApplication(), "{\"client_id\":\"app\",\"client_secret\":\"s\"}");
        kkbox.loginWithToken(kkbox.fetchAuthToken("listener@example.com", "kkbox-secret"));
        // The search runs before any screen is shown, so the test starts from an artist object the
        // server returned.
        kaito = kkbox.searchAll("kaito", new int[]{KKBoxPlayRequest.SearchType.ALL.ordinal()}, 0, 10);
    }

    @After
    public void signOut() {
        kkbox.clearSession();
        MusicServiceServer.stop();
    }

    private static <F extends Fragment> F show(F fragment, String key, java.io.Serializable value) {
        return Screens.show(Screens.withArgument(fragment, key, value), R.style.Theme_KKBox);
    }

    @Test
    public void anArtistsAlbumsAreListedUnderTheArtist() throws Exception {
        ArtistAlbumsFragment albums = show(new ArtistAlbumsFragment(), "com.solrovia.playfi.kkbox.extras.artist", kaito.getArtistDataSet().getArtists()[0]);
        // Waiting for a first item keeps the count check below from running while the albums are
        // still loading.
        Wait.until(() -> albums.getItemCount() > 0);

        assertEquals(1, albums.getItemCount());
        assertEquals("Kyoto Rain", Screens.texts(albums).get(0));
        ListView list = albums.getListView();
        TextView header = list.findViewById(R.id.text);
        // startsWith, not equals, so the header may hold more text after the artist's name.
        assertTrue(String.valueOf(header.getText()).startsWith("Kaito Mori"));
    }
}
