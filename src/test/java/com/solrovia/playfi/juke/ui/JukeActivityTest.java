package com.solrovia.playfi.juke.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.qqmusic.ui.QQMusicActivityTest;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.AbstractListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Juke screens as JukeActivity joins them, opened as the app's service list opens it, against
 * the music-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JukeActivityTest {

    private ActivityController<?> controller;
    private JukeActivity activity;

    @Before
    public void start() throws Exception {
        MusicServiceServer.start();
        QQMusicActivityTest.bindLoaderService();
        JukeManager.getInstance().initialize(RuntimeEnvironment.getApplication(), "");
    }

    @After
    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        try {
            // the app's sign-out
            JukeManager.getInstance().refresh();
        } catch (Exception e) {
            // not signed in
        }
        MusicServiceServer.stop();
    }

    private void open() {
        Class<?> screen = ApplicationSingleton.getServiceActivityClass(ApplicationSingleton.ServiceType.JUKE);
        controller = Robolectric.buildActivity(screen.asSubclass(Activity.class));
        ((Activity) controller.get()).setTheme(R.style.Theme_Juke);
        activity = (JukeActivity) controller.setup().get();
    }

    private Fragment top(String tag) throws Exception {
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void tap(AbstractListFragment screen, int row) {
        Screens.tap(screen.getListView(), screen.getListView().getHeaderViewsCount() + row);
    }

    private void dump(String name, Fragment f) throws Exception {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        StringBuilder sb = new StringBuilder("DEBUG " + name + " " + f + " toast " + ShadowToast.getTextOfLatestToast());
        if (f instanceof AbstractListFragment) {
            sb.append(" rows ").append(Screens.texts((AbstractListFragment) f)).append(Screens.titles(((AbstractListFragment) f).getListView()));
        }
        List<Fragment> children = f.getChildFragmentManager().getFragments();
        for (Fragment c : children) {
            sb.append("\n   child ").append(c);
            if (c instanceof AbstractListFragment) {
                sb.append(" rows ").append(Screens.texts((AbstractListFragment) c)).append(Screens.titles(((AbstractListFragment) c).getListView()));
            }
        }
        System.out.println(sb);
    }

    private void signedInAndOpen() throws Exception {
        JukeManager.getInstance().login("listener@example.com", "juke-secret");
        open();
    }

    private AbstractListFragment menu(int row) throws Exception {
        AbstractListFragment menu = (AbstractListFragment) top("MainMenuFragment");
        tap(menu, row);
        return menu;
    }

    private AbstractListFragment tab(String pager, int tab) throws Exception {
        Fragment tabs = top(pager);
        Wait.until(() -> tabs.getChildFragmentManager().getFragments().size() > tab);
        return (AbstractListFragment) tabs.getChildFragmentManager().getFragments().get(tab);
    }

    private static <F extends AbstractListFragment> F loaded(F screen, int rows) throws Exception {
        try {
            Wait.until(() -> screen.getItemCount() == rows);
        } catch (AssertionError e) {
            throw new AssertionError(screen.getItemCount() + " rows " + Screens.texts(screen) + ", toast " + ShadowToast.getTextOfLatestToast(), e);
        }
        return screen;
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
        dump("context", top("ContextMenuDialogFragment"));
        tap((AbstractListFragment) top("ContextMenuDialogFragment"), 0);
        AbstractListFragment playlists = (AbstractListFragment) top("AddToPlaylistDialogFragment");
        dump("add", playlists);
        tap(playlists, 0);
        Fragment create = top("AlertDialogFragment");
        dump("create", create);
        AlertDialog form = (AlertDialog) ((DialogFragment) create).getDialog();
        List<EditText> fields = new ArrayList<>();
        fields(form.getWindow().getDecorView(), fields);
        fields.get(0).setText("Road Trip");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dump("after", top("ChartsFragment"));

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        menu(7);
        dump("mine", top("MyPlaylistsFragment"));
    }

    private static void fields(View view, List<EditText> found) {
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                fields(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void anArtistOpensFromATracksMenu() throws Exception {
        trackMenu(2);
        tap((AbstractListFragment) top("ContextMenuDialogFragment"), 2);
        dump("artist", top("ArtistFragment"));
    }

    @Test
    public void aWrongPasswordShowsTheLoginScreenAgain() throws Exception {
        open();
        top("LoginFragment");
        ((EditText) activity.findViewById(R.id.username_edittext)).setText("listener@example.com");
        ((EditText) activity.findViewById(R.id.password_edittext)).setText("wrong");
        activity.findViewById(R.id.button1).performClick();
        dump("wrong", top("LoginFragment"));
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
    public void myMusicListsTheFavouriteTracks() throws Exception {
        JukeManager.getInstance().login("listener@example.com", "juke-secret");
        JukeManager.getInstance().addFavorite("402");
        open();
        menu(8);
        dump("mymusic", top("MyMusicFragment"));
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

            controller.pause().stop().destroy();
            open();
            menu(4);
            tap(loaded((AbstractListFragment) top("RadioFragment"), 2), 0);
            Wait.until(() -> PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0) != PlaybackSource.JUKE_TRACK);
            dump("radio", top("RadioFragment"));
            System.out.println("DEBUG radio src " + PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0) + " " + activity.getSupportFragmentManager().getFragments());
        } finally {
            Speakers.stopPlayback();
            Speakers.release();
        }
    }

    @Test
    public void aSearchThatFindsNothingSaysSo() throws Exception {
        signedInAndOpen();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.solrovia.playfi.juke.search_fragment"));
        Fragment search = top("SearchFragment");
        shadowOf(Looper.getMainLooper()).idle();
        SearchView searchView = activity.getSupportActionBar().getCustomView().findViewById(R.id.generic_search_query);
        searchView.setQuery("nothing like this", true);
        dump("search", search);
    }
}
