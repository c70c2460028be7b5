/*
 * Goes the menu way. The main menu fragment handles the search item as if it had been picked, and
 * the search fragment that appears receives the query through onMessage. The predictive results
 * fragment, found by tag among the search fragment's children, is then polled until its albums
 * page has items. Every UI step is followed by idling the main looper, so the posted fragment work
 * finishes before the next lookup.
 */
package com.solrovia.playfi.rhapsody.ui.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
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
import org.robolectric.fakes.RoboMenuItem;

import java.util.Collections;

/**
 * Searching Rhapsody from the search item of its main menu against the music-service stand-in:
 * the albums tab of the results lists the albums that match the query.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RhapsodySearchScreenTest {

    @Rule
    public final RhapsodyScreens.SignedIn screen = new RhapsodyScreens.SignedIn();

    @Test
    public void theAlbumsMatchingTheQueryAreListed() throws Exception {
        RhapsodyActivity activity = screen.open();
        Fragment mainMenu = RhapsodyScreens.shown(activity);

        // RoboMenuItem carries only the id, which is all that onOptionsItemSelected needs to pick
        // the search action.
        mainMenu.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        shadowOf(Looper.getMainLooper()).idle();
        SearchFragment2 search = RhapsodyScreens.shown(activity);
        search.onMessage("neon");
        shadowOf(Looper.getMainLooper()).idle();

        // Looked up once, outside the wait, so this fragment must already exist after the idle;
        // only its albums page is waited for.
        Fragment results = search.getChildFragmentManager().findFragmentByTag("PredictiveSearchResultFragment");
        Wait.until(() -> {
            Fragment albums = results.getChildFragmentManager().findFragmentByTag("android:switcher:2131362777:1");
            return albums instanceof AbstractListFragment && ((AbstractListFragment) albums).getItemCount() > 0;
        });
        AbstractListFragment albums = (AbstractListFragment) results.getChildFragmentManager().findFragmentByTag("android:switcher:2131362777:1");
        // An exact single-item list proves that the other albums are filtered out, not just that
        // the match is present.
        assertEquals(Collections.singletonList("Neon Bloom"), Screens.titles(albums.getListView()));
    }
}
