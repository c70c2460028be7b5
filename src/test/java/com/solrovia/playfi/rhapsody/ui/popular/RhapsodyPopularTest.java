/*
 * Opens the signed-in activity through the rule and shows the popular screen by broadcast. It then
 * polls the popular fragment's child fragment manager until the albums page exists and has items,
 * and only then reads its titles.
 */
package com.solrovia.playfi.rhapsody.ui.popular;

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

import java.util.Arrays;
import java.util.List;

/**
 * The Popular item of the Rhapsody main menu, against the music-service stand-in: its Top Albums
 * tab lists the service's albums.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RhapsodyPopularTest {

    @Rule
    public final RhapsodyScreens.SignedIn screen = new RhapsodyScreens.SignedIn();

    @Test
    public void theTopAlbumsTabListsTheAlbums() throws Exception {
        RhapsodyActivity activity = screen.open();
        Fragment popular = RhapsodyScreens.openByBroadcast(activity, "popular_fragment");
        assertTrue(popular instanceof PopularFragment);

        Wait.until(() -> {
            // The tag follows the androidx FragmentPagerAdapter pattern, whose last part is the
            // page's item id, so ":1" names the page at item 1. The page may not exist yet on a
            // given poll, so the lookup sits inside the wait and the type is checked before the
            // cast.
            Fragment albums = popular.getChildFragmentManager().findFragmentByTag("android:switcher:2131362777:1");
            return albums instanceof AbstractListFragment && ((AbstractListFragment) albums).getItemCount() > 0;
        });
        AbstractListFragment albums = (AbstractListFragment) popular.getChildFragmentManager().findFragmentByTag("android:switcher:2131362777:1");
        List<String> titles = Screens.titles(albums.getListView());
        // containsAll ignores order and extra albums, and the message prints the titles actually
        // shown when one is missing.
        assertTrue(String.valueOf(titles), titles.containsAll(Arrays.asList("Winter Standards", "Neon Bloom", "Field Notes")));
    }
}
