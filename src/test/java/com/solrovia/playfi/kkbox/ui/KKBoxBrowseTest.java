package com.solrovia.playfi.kkbox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.kkbox.KKBoxManager;
import com.solrovia.playfi.sdk.kkbox.KKBoxPlayRequest;
import com.solrovia.playfi.sdk.kkbox.models.SearchDataSet;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Browsing the KKBOX screens against the music-service stand-in: an artist's albums, under a
 * header that names the artist.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KKBoxBrowseTest {

    private final KKBoxManager kkbox = KKBoxManager.getInstance();

    private SearchDataSet kaito;

    @Before
    public void signIn() throws Exception {
        MusicServiceServer.start();
        AppSession.getInstance().initialize(RuntimeEnvironment.getApplication());
        kkbox.initialize(RuntimeEnvironment.getApplication(), "{\"client_id\":\"app\",\"client_secret\":\"s\"}");
        kkbox.loginWithToken(kkbox.fetchAuthToken("listener@example.com", "kkbox-secret"));
        kaito = kkbox.searchAll("kaito", new int[]{KKBoxPlayRequest.SearchType.ALL.ordinal()}, 0, 10);
    }

    @After
    public void signOut() {
        kkbox.clearSession();
        MusicServiceServer.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static <F extends Fragment> F show(F fragment, String key, java.io.Serializable value) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.Theme_KKBox);
        Bundle args = new Bundle();
        args.putSerializable(key, value);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static List<String> rows(AbstractListFragment screen) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < screen.getItemCount(); i++) {
            ListItem row = screen.getItemAt(i);
            texts.add(String.valueOf(row.getText()));
        }
        return texts;
    }

    @Test
    public void anArtistsAlbumsAreListedUnderTheArtist() throws Exception {
        ArtistAlbumsFragment albums = show(new ArtistAlbumsFragment(), "com.solrovia.playfi.kkbox.extras.artist", kaito.getArtistDataSet().getArtists()[0]);
        waitFor(() -> albums.getItemCount() > 0);

        assertEquals(1, albums.getItemCount());
        assertEquals("Kyoto Rain", rows(albums).get(0));
        ListView list = albums.getListView();
        TextView header = list.findViewById(R.id.text);
        assertTrue(String.valueOf(header.getText()).startsWith("Kaito Mori"));
    }
}
