package com.solrovia.playfi.deezer.ui;

import static com.solrovia.playfi.testing.ServiceScreen.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.data.PresetRepository;
import com.solrovia.playfi.preset.data.PresetRoomDatabase;
import com.solrovia.playfi.presets.PresetHelper;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.deezer.DeezerItemType;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.ServiceScreen;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.AbstractListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * The Deezer screens as DeezerActivity joins them, opened as the app's service list opens it,
 * against the music-service stand-in: signing in (a wrong password asks again), the main menu's
 * explore, charts, playlists, albums, MP3s and favourites, an artist, a search (one that finds
 * nothing says so), and a tapped track playing on the stand-in speaker and saved as a preset from
 * the now-playing menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeezerActivityTest {

    private final ServiceScreen<DeezerActivity> screen = new ServiceScreen<>(ApplicationSingleton.ServiceType.DEEZER, R.style.Theme_Deezer);
    private DeezerActivity activity;

    @Before
    public void start() throws Exception {
        screen.start();
        DeezerManager.getInstance().reset();
    }

    @After
    public void stop() {
        screen.stop(DeezerManager.getInstance()::reset);
    }

    private void open() {
        activity = screen.open();
    }

    private void signedInAndOpen() throws Exception {
        DeezerManager.getInstance().login("listener@example.com", "deezer-secret");
        open();
    }

    private Fragment top(String tag) throws Exception {
        return screen.top(tag);
    }

    private void menu(int row) throws Exception {
        screen.tapRow("DeezerMainMenuFragment", row);
    }

    /** Fills in the sign-in form that the screen shows (user name, then password) and sends it. */
    private void signIn(String password) throws Exception {
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = ServiceScreen.fields(form.getWindow().getDecorView());
        fields.get(0).setText("listener@example.com");
        fields.get(1).setText(password);
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signingInShowsTheMainMenu() throws Exception {
        open();
        signIn("deezer-secret");
        Wait.until(() -> DeezerManager.getInstance().isLoggedIn());
        shadowOf(Looper.getMainLooper()).idle();

        AbstractListFragment menu = loaded((AbstractListFragment) top("DeezerMainMenuFragment"), 8);
        assertEquals("Flow", Screens.titles(menu.getListView()).get(0));
    }

    @Test
    public void aWrongPasswordAsksAgain() throws Exception {
        open();
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        signIn("wrong");
        Wait.until(() -> ShadowDialog.getLatestDialog() != first);

        assertFalse(DeezerManager.getInstance().isLoggedIn());
        assertEquals(activity.getString(R.string.Login_Failure), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theChartsListTheTopTracks() throws Exception {
        signedInAndOpen();
        menu(2);

        Fragment charts = top("ChartsPagerFragment");
        AbstractListFragment tracks = loaded(ServiceScreen.tab(charts, 0), 6);
        assertEquals("Slow Burn", Screens.texts(tracks).get(0));
    }

    @Test
    public void exploreListsTheRadioCategories() throws Exception {
        signedInAndOpen();
        menu(1);

        AbstractListFragment categories = loaded((AbstractListFragment) top("RadioCategoriesFragment"), 4);
        assertEquals(Arrays.asList("Classical", "Electronic"), Screens.texts(categories).subList(2, 4));
    }

    @Test
    public void aChartArtistOpensTheArtistsTracks() throws Exception {
        signedInAndOpen();
        menu(2);
        AbstractListFragment artists = loaded(screen.tab("ChartsPagerFragment", 2), 3);
        Screens.tap(artists.getListView(), artists.getListView().getHeaderViewsCount());

        AbstractListFragment artist = loaded((AbstractListFragment) top("ArtistTracksFragment"), 7);
        assertEquals(Arrays.asList("Slow Burn", "Lantern Dance"), Screens.texts(artist).subList(1, 3));
    }

    @Test
    public void myPlaylistsListTheFollowedPlaylists() throws Exception {
        DeezerManager.getInstance().login("listener@example.com", "deezer-secret");
        DeezerManager.getInstance().addFavorite(501, DeezerItemType.PLAYLIST);
        open();
        menu(4);

        AbstractListFragment playlists = (AbstractListFragment) top("FavoritePlaylistsFragment");
        Wait.until(() -> Screens.texts(playlists).contains("Classical Essentials"));
    }

    @Test
    public void myAlbumsAndMyMp3sListTheFavourites() throws Exception {
        DeezerManager.getInstance().login("listener@example.com", "deezer-secret");
        DeezerManager.getInstance().addFavorite(301, DeezerItemType.ALBUM);
        DeezerManager.getInstance().addFavorite(403, DeezerItemType.TRACK);
        open();
        menu(5);
        assertEquals(Arrays.asList("Slow Burn"), Screens.texts(loaded((AbstractListFragment) top("FavoriteAlbumsFragment"), 1)));

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        menu(6);
        assertEquals(Arrays.asList("Sun Terrace"), Screens.texts(loaded((AbstractListFragment) top("MyMp3Fragment"), 1)));
    }

    @Test
    public void theFavouriteArtistsAreListedUnderFavourites() throws Exception {
        DeezerManager.getInstance().login("listener@example.com", "deezer-secret");
        DeezerManager.getInstance().addFavorite(202, DeezerItemType.ARTIST);
        open();
        menu(1);
        AbstractListFragment categories = loaded((AbstractListFragment) top("RadioCategoriesFragment"), 4);
        Screens.tap(categories.getListView(), categories.getListView().getHeaderViewsCount());

        assertEquals(Arrays.asList("Ada Riviera"), Screens.texts(loaded(screen.tab("FavoritesTabsFragment", 0), 1)));
    }

    /** Searches from the main menu's search and returns the results' tracks tab. */
    private AbstractListFragment searchTracks(String query) throws Exception {
        signedInAndOpen();
        return ServiceScreen.tab(screen.search("com.solrovia.playfi.deezer.search_fragment", "DeezerSearchFragment", query), 0);
    }

    @Test
    public void aSearchListsTheTracksFound() throws Exception {
        AbstractListFragment tracks = loaded(searchTracks("lantern"), 2);
        assertEquals(Arrays.asList("Slow Burn", "Lantern Dance"), Screens.texts(tracks));
    }

    @Test
    public void aSearchThatFindsNothingSaysSo() throws Exception {
        AbstractListFragment tracks = searchTracks("nothing like this");
        Wait.until(() -> tracks.getListView().getEmptyView() instanceof TextView && tracks.getListView().getEmptyView().isShown());

        assertEquals(0, tracks.getItemCount());
        assertEquals(activity.getString(R.string.No_Matching_Tracks), ((TextView) tracks.getListView().getEmptyView()).getText().toString());
    }

    /** Signs in, opens the chart tracks and taps the second, which plays on the connected zone. */
    private void playChartTrack() throws Exception {
        signedInAndOpen();
        menu(2);
        AbstractListFragment tracks = loaded(screen.tab("ChartsPagerFragment", 0), 6);
        Screens.tap(tracks.getListView(), tracks.getListView().getHeaderViewsCount() + 1);
        Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
    }

    @Test
    public void aTappedChartTrackPlaysOnTheZone() throws Exception {
        Speakers.connectZone("Kitchen");
        try {
            playChartTrack();
            assertEquals(PlaybackSource.DEEZER_TRACK, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
            assertEquals("Lantern Dance", PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getSongName());
            top("DeezerNowPlayingFragment");
        } finally {
            Speakers.stopPlayback();
            Speakers.release();
        }
    }

    @Test
    public void theNowPlayingMenuSavesWhatPlaysAsAPreset() throws Exception {
        Speakers.connectZone("Kitchen");
        try {
            playChartTrack();
            Fragment nowPlaying = top("DeezerNowPlayingFragment");

            assertTrue(nowPlaying.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_to_preset)));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            top("Deezer.SavedPresetsAlertDialogFragmentTag");
            // the preset is named after the list that plays, as the saved-preset dialog names it
            PresetRepository presets = new PresetRepository(activity.getApplication());
            Wait.until(() -> CompletableFuture.supplyAsync(presets::getAllPresets).get().stream()
                    .anyMatch(preset -> preset.getSource() == PlaybackSource.DEEZER_TRACK && "Chart Tracks".equals(preset.getName())));

            // played again as the preset playback service does: the zone stopped, then the source's startPreset
            Preset saved = CompletableFuture.supplyAsync(presets::getAllPresets).get().stream().filter(preset -> "Chart Tracks".equals(preset.getName())).findFirst().get();
            PresetHelper.getPlaybackController(saved.getSource()).stopZone(Zone.ZONE_0);
            assertEquals(PlayerError.NO_ERROR, PresetHelper.getPlaybackController(saved.getSource()).startPreset(saved, Zone.ZONE_0));
            Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
            assertEquals("Slow Burn", PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getSongName());
        } finally {
            CompletableFuture.runAsync(() -> PresetRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables()).get();
            Speakers.stopPlayback();
            Speakers.release();
        }
    }
}
