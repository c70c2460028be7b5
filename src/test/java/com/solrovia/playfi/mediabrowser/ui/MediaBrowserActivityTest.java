package com.solrovia.playfi.mediabrowser.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dish.playfi.R;
import com.solrovia.playfi.mediabrowser.ui.fragments.SongsOfAnAlbumFragment;
import com.solrovia.playfi.mediabrowser.ui.tabs.AlbumsFragment;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.testing.DeviceMusic;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The phone's music screen, opened as the app opens it: its albums tab lists the device's albums,
 * a tapped album opens its songs, and a tapped song plays on the current zone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaBrowserActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<MediaBrowserActivity> controller;

    @Before
    public void speakerAndMusic() throws Exception {
        Speakers.connectZone("Kitchen");
        DeviceMusic.install();
        // the lists load through the app's executor service, bound as the app binds it
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, AsyncTaskExecutorService.class),
                Robolectric.setupService(AsyncTaskExecutorService.class).onBind(new Intent()));
    }

    @After
    public void stopEverything() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Speakers.stopPlayback();
        Speakers.release();
    }

    private Fragment shown() {
        controller.get().getSupportFragmentManager().executePendingTransactions();
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static View find(View view, Class<? extends View> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void anAlbumOfTheAlbumsTabOpensItsSongsAndATappedOnePlaysOnTheZone() throws Exception {
        DeviceMusic.song(folder, "Blue Train", "John Coltrane", "Blue Train", "7", 300000L, 256 * 1024);
        DeviceMusic.song(folder, "So What", "Miles Davis", "Kind of Blue", "8", 300000L, 256 * 1024);
        DeviceMusic.song(folder, "Blue in Green", "Miles Davis", "Kind of Blue", "8", 300000L, 256 * 1024);
        controller = Robolectric.buildActivity(MediaBrowserActivity.class).setup();
        Wait.until(() -> shown() != null && shown().getView() != null && find(shown().getView(), ViewPager.class) != null);
        ((ViewPager) find(shown().getView(), ViewPager.class)).setCurrentItem(2);
        AlbumsFragment albums = (AlbumsFragment) shown().getChildFragmentManager().getFragments().stream()
                .filter(AlbumsFragment.class::isInstance).findFirst().get();

        Wait.until(() -> albums.getListView() != null && Screens.titles(albums.getListView()).contains("Kind of Blue"));
        ListView list = albums.getListView();
        int row = Screens.titles(list).indexOf("Kind of Blue");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();

        // the album's songs: the shuffle row, then its two songs
        Wait.until(() -> shown() instanceof SongsOfAnAlbumFragment && ((SongsOfAnAlbumFragment) shown()).getListView() != null
                && ((SongsOfAnAlbumFragment) shown()).getListView().getAdapter() != null
                && ((SongsOfAnAlbumFragment) shown()).getListView().getAdapter().getCount() == 3);
        ListView songs = ((SongsOfAnAlbumFragment) shown()).getListView();
        songs.performItemClick(songs.getAdapter().getView(2, null, songs), 2, songs.getItemIdAtPosition(2));
        shadowOf(Looper.getMainLooper()).idle();

        Wait.until(() -> PlayerManager.getInstance().isPlaying(Zone.ZONE_0));
        assertEquals(PlaybackSource.LOCAL_MEDIA, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0));
        assertEquals("Blue in Green", PlayerManager.getInstance().getCurrentSong(Zone.ZONE_0).getSongName());
    }
}
