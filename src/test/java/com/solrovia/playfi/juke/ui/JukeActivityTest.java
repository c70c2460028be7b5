package com.solrovia.playfi.juke.ui;

import static com.solrovia.playfi.testing.ServiceScreen.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.ServiceScreen;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BaseStatefulFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * The Juke screens as JukeActivity joins them, opened as the app's service list opens it, against
 * the music-service stand-in: a wrong password, discover, genres, my music, an artist from a
 * track's menu, a track added to a new playlist, a chart track and a radio station playing on the
 * stand-in speaker, and a search that finds nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JukeActivityTest {

    private final ServiceScreen<JukeActivity> screen = new ServiceScreen<>(ApplicationSingleton.ServiceType.JUKE, R.style.Theme_Juke);
    private JukeActivity activity;

    @Before
    public void start() throws Exception {
        screen.start();
        JukeManager.getInstance().initialize(RuntimeEnvironment.getApplication(), "");
    }

    @After
    public void stop() {
        screen.stop(() -> {
            try {
                // the app's sign-out
                JukeManager.getInstance().refresh();
            } catch (Exception e) {
                // not signed in
            }
        });
    }

    private void open() {
        activity = screen.open();
    }

    private Fragment top(String tag) throws Exception {
        return screen.top(tag);
    }

    private static void tap(BaseStatefulFragment screen, int row) {
        Screens.tap(screen.getListView(), screen.getListView().getHeaderViewsCount() + row);
    }

    private void signedInAndOpen() throws Exception {
        JukeManager.getInstance().login("listener@example.com", "juke-secret");
        open();
    }

    private AbstractListFragment menu(int row) throws Exception {
        return screen.tapRow("MainMenuFragment", row);
    }

    private AbstractListFragment tab(String pager, int tab) throws Exception {
        return screen.tab(pager, tab);
    }

    /** Opens the chart tracks and the context menu of the track in the row. */
    private void trackMenu(int row) throws Exception {
        signedInAndOpen();
        menu(3);
        ListView tracks = loaded(tab("ChartsFragment", 1), 6).getListView();
        int position = tracks.getHeaderViewsCount() + row;
        tracks.getAdapter().getView(position, null, tracks).findViewById(R.id.context_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTrackIsAddedToANewPlaylist() throws Exception {
        trackMenu(0);
        tap((BaseStatefulFragment) top("ContextMenuDialogFragment"), 0);
        // without playlists of the user's the add-to-playlist list goes on to a new one
        AlertDialog form = (AlertDialog) ((DialogFragment) top("AlertDialogFragment")).getDialog();
        List<EditText> fields = ServiceScreen.fields(form.getWindow().getDecorView());
        fields.get(0).setText("Road Trip");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        menu(7);
        AbstractListFragment mine = tab("MyPlaylistsFragment", 0);
        Wait.until(() -> Screens.texts(mine).contains("Road Trip"));
        tap(mine, Screens.texts(mine).indexOf("Road Trip"));
        AbstractListFragment contents = (AbstractListFragment) top("PlaylistTracksFragment");
        Wait.until(() -> Screens.texts(contents).contains("Blue Hour"));
    }

    @Test
    public void anArtistOpensFromATracksMenu() throws Exception {
        trackMenu(2);
        tap((BaseStatefulFragment) top("ContextMenuDialogFragment"), 2);

        assertEquals(Arrays.asList("1 album", "Paper Moons"), Screens.texts(loaded(tab("ArtistFragment", 0), 2)));
        assertEquals(Arrays.asList("2 tracks", "Paper Moon", "Glass Rivers"), Screens.texts(loaded(tab("ArtistFragment", 1), 3)));
    }

    @Test
    public void aWrongPasswordIsToldOnTheLoginScreen() throws Exception {
        open();
        top("LoginFragment");
        ((EditText) activity.findViewById(R.id.username_edittext)).setText("listener@example.com");
        ((EditText) activity.findViewById(R.id.password_edittext)).setText("wrong");
        activity.findViewById(R.id.button1).performClick();
        TextView status = activity.findViewById(R.id.status_text);
        Wait.until(() -> status.isShown());

        assertEquals(activity.getString(R.string.Incorrect_Credentials), status.getText().toString());
        assertFalse(JukeManager.getInstance().isLoggedIn());
    }

    @Test
    public void discoverListsPlaylistsChartsAndRadio() throws Exception {
        signedInAndOpen();
        menu(0);
        AbstractListFragment discover = (AbstractListFragment) top("DiscoverFragment");
        Wait.until(() -> Screens.texts(discover).containsAll(Arrays.asList("Blues Essentials", "Paper Moons", "Blues Radio")));
    }

    @Test
    public void genresListTheCatalogueGenres() throws Exception {
        signedInAndOpen();
        menu(5);
        assertEquals(Arrays.asList("Blues", "Folk"), Screens.texts(loaded((AbstractListFragment) top("GenresFragment"), 2)));
    }

    @Test
    public void aTrackAddedToMyMusicIsListedThere() throws Exception {
        trackMenu(1);
        BaseStatefulFragment trackMenu = (BaseStatefulFragment) top("ContextMenuDialogFragment");
        Wait.until(() -> Screens.titles(trackMenu.getListView()).contains(activity.getString(R.string.Add_To_My_Music)));
        tap(trackMenu, 1);
        Wait.until(() -> JukeManager.getInstance().validateToken("402"));

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        menu(8);
        assertEquals(Arrays.asList("1 track", "Harbour Lights"), Screens.texts(loaded(tab("MyMusicFragment", 2), 2)));
    }

    @Test
    public void aChartTrackAndARadioStationPlayOnTheZone() throws Exception {
        Speakers.connectZone("Kitchen");
        try {
            signedInAndOpen();
            menu(3);
            tap(loaded(tab("ChartsFragment", 1), 6), 1);
            Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
            assertEquals(PlaybackSource.JUKE_TRACK, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
            assertEquals("Harbour Lights", PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getSongName());

            screen.close();
            open();
            menu(4);
            tap(loaded((AbstractListFragment) top("RadioFragment"), 2), 0);
            Wait.until(() -> PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0) == PlaybackSource.JUKE_RADIO);
            Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
        } finally {
            Speakers.stopPlayback();
            Speakers.release();
        }
    }

    @Test
    public void aSearchThatFindsNothingSaysSo() throws Exception {
        signedInAndOpen();
        Fragment results = screen.search("com.solrovia.playfi.juke.search_fragment", "SearchFragment", "nothing like this");
        AbstractListFragment tracks = ServiceScreen.tab(results, 2);
        Wait.until(() -> tracks.getListView().getEmptyView() instanceof TextView && tracks.getListView().getEmptyView().isShown());

        assertEquals(0, tracks.getItemCount());
        assertEquals(activity.getString(R.string.No_Tracks_Available_For_Your_Search), ((TextView) tracks.getListView().getEmptyView()).getText().toString());
    }
}
