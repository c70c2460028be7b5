/*
 * Drives JukeActivity through ServiceScreen, which starts and stops the test environment, opens
 * the activity as the service list would, finds fragments by tag, taps rows and switches pager
 * tabs. Most tests sign in through JukeManager, open the activity and tap a main-menu row by
 * index. They then act on a list or a row's context menu, with Wait.until covering the background
 * loads and server calls. Some tests first create account state through the SDK so the screen
 * loads it when it opens. Each open() replaces the activity field, which the tests use to find
 * views, press back and read strings.
 */
package com.solrovia.playfi.juke.ui;

import static com.solrovia.playfi.testing.ServiceScreen.loaded;
import static com.solrovia.playfi.testing.ServiceScreen.tap;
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
import com.solrovia.playfi.sdk.juke.Playlist;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.ServiceScreen;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BaseStatefulFragment;
import com.solrovia.playfi.widget.ListItem;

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
 * track's menu, a track added to a new playlist, a track put in and a track and an album taken out
 * of My Music from their menus, a playlist bookmarked from its menu and its bookmark removed from the
 * Bookmarked playlists, a chart track and a radio station playing on the stand-in speaker, and a
 * search that finds nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JukeActivityTest {

    /**
     * A new ServiceScreen for each test instance, bound to the Juke service type and theme; start,
     * open, close, stop and all row and tab lookups go through it.
     */
    private final ServiceScreen<JukeActivity> screen = new ServiceScreen<>(ApplicationSingleton.ServiceType.JUKE, R.style.Theme_Juke);
    /**
     * Null until open() runs, and replaced on each later open().
     */
    private JukeActivity activity;

    @Before
    public void start() throws Exception {
        screen.start();
        JukeManager.getInstance().initialize(RuntimeEnvironment.getApplication(), "");
    }

    @After
    public void stop() throws Exception {
        // a played track's report goes out on a thread of its own: it is sent before the server stops
        // (sent later, it fails and leaves a Juke error that opens the Juke screen with a later test's screens)
        Wait.forThreadsOf("com.solrovia.playfi.sdk.juke.PendingSubmitTask");
        // The sign-out is handed to stop, and an exception from it is swallowed because several
        // tests end without a session.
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

    /**
     * Logging in first lets the activity open past the login screen;
     * aWrongPasswordIsToldOnTheLoginScreen calls open() without it and gets LoginFragment.
     */
    private void signedInAndOpen() throws Exception {
        JukeManager.getInstance().login("listener@example.com", "juke-secret");
        open();
    }

    /**
     * Indices are positions in MainMenuFragment's list, as the tests use them: 0 discover, 2
     * playlists, 3 charts, 4 radio, 5 genres, 7 my playlists, 8 my music.
     */
    private AbstractListFragment menu(int row) throws Exception {
        return screen.tapRow("MainMenuFragment", row);
    }

    private AbstractListFragment tab(String pager, int tab) throws Exception {
        return screen.tab(pager, tab);
    }

    /** Opens the context menu of the list's row (0: the first below the headers). */
    private BaseStatefulFragment rowMenu(AbstractListFragment list, int row) throws Exception {
        ListView rows = list.getListView();
        // The view is built from the adapter at the position after the headers and its
        // context_menu button clicked without scrolling the list; idling lets the dialog fragment
        // be added so top() can find it by tag.
        rows.getAdapter().getView(rows.getHeaderViewsCount() + row, null, rows).findViewById(R.id.context_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (BaseStatefulFragment) top("ContextMenuDialogFragment");
    }

    /** Opens the chart tracks and the context menu of the track in the row. */
    private void trackMenu(int row) throws Exception {
        signedInAndOpen();
        menu(3);
        // Tab 1 of ChartsFragment holds the chart tracks; the tests open the menus of rows 0, 1
        // and 2.
        rowMenu(loaded(tab("ChartsFragment", 1), 6), row);
    }

    @Test
    public void aTrackIsAddedToANewPlaylist() throws Exception {
        trackMenu(0);
        // Entry 0 of the track menu starts the add to a playlist.
        tap((BaseStatefulFragment) top("ContextMenuDialogFragment"), 0);
        // without playlists of the user's the add-to-playlist list goes on to a new one
        AlertDialog form = (AlertDialog) ((DialogFragment) top("AlertDialogFragment")).getDialog();
        // Field 0 of the form is filled with the new playlist's name before the positive button is
        // clicked.
        List<EditText> fields = ServiceScreen.fields(form.getWindow().getDecorView());
        fields.get(0).setText("Road Trip");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Back leaves the chart screens for the main menu, so menu(7) can tap its row.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        menu(7);
        AbstractListFragment mine = tab("MyPlaylistsFragment", 0);
        // The new playlist appears only after the server answers, so the test waits for its name
        // and then taps it at its index in the texts.
        Wait.until(() -> Screens.texts(mine).contains("Road Trip"));
        tap(mine, Screens.texts(mine).indexOf("Road Trip"));
        AbstractListFragment contents = (AbstractListFragment) top("PlaylistTracksFragment");
        // The playlist has to hold the row-0 chart track that was added to it.
        Wait.until(() -> Screens.texts(contents).contains("Blue Hour"));
    }

    @Test
    public void anArtistOpensFromATracksMenu() throws Exception {
        trackMenu(2);
        // Entry 2 of the menu for the row-2 track opens its artist; ArtistFragment's tab 0 lists
        // albums and tab 1 lists tracks, each led by a count line.
        tap((BaseStatefulFragment) top("ContextMenuDialogFragment"), 2);

        assertEquals(Arrays.asList("1 album", "Paper Moons"), Screens.texts(loaded(tab("ArtistFragment", 0), 2)));
        assertEquals(Arrays.asList("2 tracks", "Paper Moon", "Glass Rivers"), Screens.texts(loaded(tab("ArtistFragment", 1), 3)));
    }

    @Test
    public void aWrongPasswordIsToldOnTheLoginScreen() throws Exception {
        open();
        // Looks up LoginFragment first, so the fields filled below belong to the login screen.
        top("LoginFragment");
        ((EditText) activity.findViewById(R.id.username_edittext)).setText("listener@example.com");
        ((EditText) activity.findViewById(R.id.password_edittext)).setText("wrong");
        activity.findViewById(R.id.button1).performClick();
        TextView status = activity.findViewById(R.id.status_text);
        // The status text is waited for because the failed login answer comes back asynchronously.
        Wait.until(() -> status.isShown());

        assertEquals(activity.getString(R.string.Incorrect_Credentials), status.getText().toString());
        // The wrong password must also leave the SDK signed out.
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
        // The menu shows add or remove depending on whether the track is already in My Music, so
        // the test waits for the add entry before tapping index 1.
        Wait.until(() -> Screens.titles(trackMenu.getListView()).contains(activity.getString(R.string.Add_To_My_Music)));
        tap(trackMenu, 1);
        // The test holds here until validateToken("402") is true, the same check the removal test
        // below waits to turn false.
        Wait.until(() -> JukeManager.getInstance().validateToken("402"));

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        menu(8);
        // Tab 2 of MyMusicFragment lists tracks after a count line, and the only track must be the
        // one added from chart row 1.
        assertEquals(Arrays.asList("1 track", "Harbour Lights"), Screens.texts(loaded(tab("MyMusicFragment", 2), 2)));
    }

    @Test
    public void aTrackInMyMusicIsTakenOutFromItsMenu() throws Exception {
        // Track 402 is seeded before trackMenu, which logs in again and opens the screen, so entry
        // 1 of the menu is the removal instead of the add.
        JukeManager.getInstance().login("listener@example.com", "juke-secret");
        // the SDK's add of a track to the user's music
        JukeManager.getInstance().getTrackById("402");
        trackMenu(1);
        BaseStatefulFragment trackMenu = (BaseStatefulFragment) top("ContextMenuDialogFragment");
        Wait.until(() -> Screens.titles(trackMenu.getListView()).contains(activity.getString(R.string.Remove_From_My_Music)));
        tap(trackMenu, 1);

        Wait.until(() -> !JukeManager.getInstance().validateToken("402"));
    }

    @Test
    public void anAlbumInMyMusicIsTakenOutFromItsMenu() throws Exception {
        JukeManager.getInstance().login("listener@example.com", "juke-secret");
        // the SDK's add of an album to the user's music
        JukeManager.getInstance().getTracksByIds("301");
        // The album is seeded before open(), so tab 1 of MyMusicFragment loads it on its first
        // load.
        open();
        menu(8);
        AbstractListFragment albums = loaded(tab("MyMusicFragment", 1), 2);
        BaseStatefulFragment albumMenu = rowMenu(albums, 1);
        Wait.until(() -> Screens.titles(albumMenu.getListView()).contains(activity.getString(R.string.Remove_From_My_Music)));
        tap(albumMenu, 1);

        Wait.until(() -> !JukeManager.getInstance().isFavorite("301"));
        // Both the server state and the shown list are checked, so the list must refresh by itself
        // after the removal.
        Wait.until(() -> albums.getItemCount() == 0);
    }

    @Test
    public void aPlaylistIsBookmarkedFromItsMenu() throws Exception {
        signedInAndOpen();
        menu(2);
        AbstractListFragment playlists = loaded(tab("PlaylistsFragment", 0), 2);
        ListView rows = playlists.getListView();
        // The first data row's playlist id is read before its menu opens, so the bookmark can be
        // checked on the server by that id.
        String id = ((Playlist) ((ListItem) rows.getAdapter().getItem(rows.getHeaderViewsCount())).getData()).getID();
        BaseStatefulFragment playlistMenu = rowMenu(playlists, 0);
        Wait.until(() -> Screens.titles(playlistMenu.getListView()).contains(activity.getString(R.string.Bookmark_Playlist)));
        tap(playlistMenu, 0);

        Wait.until(() -> JukeManager.getInstance().isFollowing(id));
    }

    @Test
    public void aBookmarkIsRemovedFromTheBookmarkedPlaylists() throws Exception {
        JukeManager.getInstance().login("listener@example.com", "juke-secret");
        // the SDK's bookmark of a playlist
        JukeManager.getInstance().enqueue("501");
        open();
        menu(7);
        AbstractListFragment bookmarked = loaded(tab("MyPlaylistsFragment", 1), 1);
        BaseStatefulFragment playlistMenu = rowMenu(bookmarked, 0);
        // In the Bookmarked tab the first menu entry is the removal, which is why index 0 is
        // tapped.
        assertEquals(activity.getString(R.string.Remove_Bookmark), Screens.titles(playlistMenu.getListView()).get(0));
        tap(playlistMenu, 0);

        Wait.until(() -> !JukeManager.getInstance().isFollowing("501"));
        Wait.until(() -> bookmarked.getItemCount() == 0);
    }

    @Test
    public void aChartTrackAndARadioStationPlayOnTheZone() throws Exception {
        // The zone is connected before signing in and opening, so the tapped track has a zone to
        // play on.
        screen.connectZone();
        signedInAndOpen();
        menu(3);
        tap(loaded(tab("ChartsFragment", 1), 6), 1);
        Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
        assertEquals(PlaybackSource.JUKE_TRACK, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        assertEquals("Harbour Lights", PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getSongName());

        // Closing and reopening returns to the main menu before the radio row is tapped.
        screen.close();
        open();
        menu(4);
        tap(loaded((AbstractListFragment) top("RadioFragment"), 2), 0);
        // The source is waited on before isPlaying because the zone may still report the chart
        // track as playing.
        Wait.until(() -> PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0) == PlaybackSource.JUKE_RADIO);
        Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
    }

    @Test
    public void aSearchThatFindsNothingSaysSo() throws Exception {
        signedInAndOpen();
        Fragment results = screen.search("com.solrovia.playfi.juke.search_fragment", "SearchFragment", "nothing like this");
        // Tab 2 of the search results holds the tracks, whose empty view carries the message
        // checked below.
        AbstractListFragment tracks = ServiceScreen.tab(results, 2);
        Wait.until(() -> tracks.getListView().getEmptyView() instanceof TextView && tracks.getListView().getEmptyView().isShown());

        assertEquals(0, tracks.getItemCount());
        assertEquals(activity.getString(R.string.No_Tracks_Available_For_Your_Search), ((TextView) tracks.getListView().getEmptyView()).getText().toString());
    }
}
