package com.solrovia.playfi.rhapsody.ui.search;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.rhapsody.RhapsodyScreens;
import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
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

/**
 * Rhapsody's search history, against the music-service stand-in: a submitted search is listed
 * among the previous searches the next time the search screen opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RhapsodySearchHistoryTest {

    private ActivityController<RhapsodyActivity> controller;

    @Before
    public void signIn() throws Exception {
        RhapsodyScreens.signIn();
    }

    @After
    public void signOut() {
        RhapsodyScreens.signOut(controller);
    }

    private SearchFragment2 openSearch(RhapsodyActivity activity) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.solrovia.playfi.rhapsody.search_fragment"));
        shadowOf(Looper.getMainLooper()).idle();
        return RhapsodyScreens.shown(activity);
    }

    @Test
    public void aSubmittedSearchIsAmongThePreviousSearches() throws Exception {
        controller = RhapsodyScreens.open();
        RhapsodyActivity activity = controller.get();
        openSearch(activity);
        SearchView searchView = activity.getSupportActionBar().getCustomView().findViewById(R.id.generic_search_query);
        searchView.setQuery("neon", true);
        shadowOf(Looper.getMainLooper()).idle();

        activity.onBackPressed();
        SearchFragment2 search = openSearch(activity);
        String page = "android:switcher:2131362777:" + RhapsodySingleton.getInstance().getSearchTabIndex();
        Wait.until(() -> {
            Fragment history = search.getChildFragmentManager().findFragmentByTag("SearchHistoryFragment");
            Fragment searches = history == null ? null : history.getChildFragmentManager().findFragmentByTag(page);
            return searches instanceof AbstractListFragment && Screens.titles(((AbstractListFragment) searches).getListView()).contains("neon");
        });
        AbstractListFragment searches = (AbstractListFragment) search.getChildFragmentManager().findFragmentByTag("SearchHistoryFragment")
                .getChildFragmentManager().findFragmentByTag(page);
        assertTrue(Screens.titles(searches.getListView()).contains("neon"));
    }
}
