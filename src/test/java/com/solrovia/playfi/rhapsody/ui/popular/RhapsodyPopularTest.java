package com.solrovia.playfi.rhapsody.ui.popular;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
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

import java.util.Arrays;
import java.util.List;

/**
 * The Popular item of the Rhapsody main menu, against the music-service stand-in: its Top Albums
 * tab lists the service's albums.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RhapsodyPopularTest {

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
    public void theTopAlbumsTabListsTheAlbums() throws Exception {
        controller = RhapsodyScreens.open();
        RhapsodyActivity activity = controller.get();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.solrovia.playfi.rhapsody.popular_fragment"));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment popular = RhapsodyScreens.shown(activity);
        assertTrue(popular instanceof PopularFragment);

        Wait.until(() -> {
            Fragment albums = popular.getChildFragmentManager().findFragmentByTag("android:switcher:2131362777:1");
            return albums instanceof AbstractListFragment && ((AbstractListFragment) albums).getItemCount() > 0;
        });
        AbstractListFragment albums = (AbstractListFragment) popular.getChildFragmentManager().findFragmentByTag("android:switcher:2131362777:1");
        List<String> titles = Screens.titles(albums.getListView());
        assertTrue(String.valueOf(titles), titles.containsAll(Arrays.asList("Winter Standards", "Neon Bloom", "Field Notes")));
    }
}
