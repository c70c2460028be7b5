/*
 * One receiver handles two broadcasts and reads and writes MyStationsFragment's fields directly:
 * the view model's recentPlayList, the seedArtistIds queue and its pendingIndex cursor. A
 * favourite update drops the cached stations and the queue, then reloads. Any other intent counts
 * as a similar-artists result, and each result starts the next queued lookup, so lookups run one
 * after another.
 */
package com.solrovia.playfi.iheartradio.ui.mystations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dish.playfi.R;
import com.solrovia.playfi.iheartradio.ui.tasks.SimilarArtistsTask;
import com.solrovia.playfi.iheartradio.viewmodel.ForYouViewModel;
import com.solrovia.playfi.sdk.iheartradio.CustomRadioInfo;
import com.solrovia.playfi.sdk.iheartradio.RecentPlayListInfo;
import com.solrovia.playfi.sdk.iheartradio.StationType;

import org.apache.commons.lang3.StringUtils;

/**
 * Keeps the My Stations list current: a favourite update reloads the stations, and a similar
 * artist update writes the similar artists under the matching artist stations, then starts the
 * lookup for the next queued artist.
 */
class FavoriteUpdateReceiver extends BroadcastReceiver {
    private final MyStationsFragment fragment;

    FavoriteUpdateReceiver(MyStationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ForYouViewModel model = (ForYouViewModel) fragment.viewModel;
        if (fragment.favoriteUpdateAction.equals(intent.getAction())) {
            model.recentPlayList = null;
            fragment.resetPendingArtists();
            fragment.resetList();
            fragment.reloadData();
            return;
        }
        String names = intent.getStringExtra("com.solrovia.playfi.iheartradio.list_item_subtitle");
        long artistId = intent.getLongExtra("com.solrovia.playfi.iheartradio.content_id", 0);
        RecentPlayListInfo stations = model.recentPlayList;
        // A result with no names, or with artist id 0 (the default when the extra is absent),
        // updates no rows but still advances the queue below.
        if (stations != null && stations.getHits() != null && StringUtils.isNotEmpty(names) && artistId != 0) {
            for (CustomRadioInfo station : stations.getHits()) {
                if (StationType.ARTIST.name().equals(station.getStationType()) && station.getSeedArtistId() == artistId) {
                    station.setSimilarArtistsName(String.format(fragment.getString(R.string.IHeartRadio_Featuring), names));
                }
            }
            // Rows are rebuilt only while the view exists; the station objects keep the new text
            // either way.
            if (fragment.getView() != null) {
                fragment.setItems(fragment.getItems2(stations));
            }
        }
        // the next queued artist, one lookup at a time
        if (fragment.seedArtistIds != null && fragment.pendingIndex < fragment.seedArtistIds.size()) {
            // The post-increment moves the cursor past the id being sent, so each queued id is
            // looked up once; with three ids and pendingIndex 1, the id at index 1 is sent and the
            // cursor becomes 2.
            new SimilarArtistsTask(fragment.getBroadcastManager(), fragment.seedArtistIds.get(fragment.pendingIndex++)).execute();
        }
    }
}
