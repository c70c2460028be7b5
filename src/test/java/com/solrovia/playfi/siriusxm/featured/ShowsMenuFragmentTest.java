/*
 * Checks that ShowsMenuFragment, added to a plain AppCompatActivity styled with Theme_SiriusXM,
 * lists four data rows. Clicking each row in order must send a local broadcast whose action names
 * the screen to open. A receiver registered for the four actions records each action's suffix, and
 * the recorded list is compared with the expected order.
 */
package com.solrovia.playfi.siriusxm.featured;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * SiriusXM's Shows and On Demand menu: its four ways to browse the shows, each opening its screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShowsMenuFragmentTest {

    @Test
    public void eachRowOpensItsWayToBrowseTheShows() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The theme is set before the fragment is added below, so the menu's views are inflated
        // with it.
        activity.setTheme(R.style.Theme_SiriusXM);
        List<String> opened = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"recommended_shows_channels_fragment", "shows_by_channel_fragment",
                "shows_by_category_fragment", "shows_by_genre_fragment"}) {
            filter.addAction("com.solrovia.playfi.siriusxm." + action);
        }
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Strips the shared prefix, keeping only the screen name for comparison.
                opened.add(intent.getAction().substring("com.solrovia.playfi.siriusxm.".length()));
            }
        }, filter);
        ShowsMenuFragment menu = new ShowsMenuFragment();
        // commitNow attaches the fragment synchronously, so its view exists when the list is
        // looked up. Idling the looper then runs any posted work.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();
        ShadowLooper.idleMainLooper();

        ListView list = menu.getView().findViewById(android.R.id.list);
        // Header and footer views are subtracted so that only data rows are counted.
        assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        for (int row = 0; row < 4; row++) {
            int position = row + list.getHeaderViewsCount();
            // Each row view comes from the adapter, and performItemClick calls the list's
            // item-click listener with the row's position and id.
            list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        }
        // LocalBroadcastManager delivers sendBroadcast on the main looper, so the looper must be
        // idled before opened holds anything.
        ShadowLooper.idleMainLooper();

        assertEquals("[recommended_shows_channels_fragment, shows_by_channel_fragment, shows_by_category_fragment, shows_by_genre_fragment]",
                opened.toString());
    }
}
