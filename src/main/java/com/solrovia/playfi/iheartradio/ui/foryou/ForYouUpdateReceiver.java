/*
 * Reacts to two broadcast actions for a ForYouFragment, reading and changing the fragment's
 * ForYouViewModel data and its pendingSimilarArtistIds queue. A for_you_update drops the
 * view-model data, the queue and the fragment's state-cache entry, then calls reloadData. A
 * similar_artist_update writes a featuring subtitle onto matching entries and rebuilds the list
 * when getView() is non-null. It then starts a SimilarArtistsTask for the next queued id, so queued ids
 * are started one per update received.
 */
package com.solrovia.playfi.iheartradio.ui.foryou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dish.playfi.R;
import com.solrovia.playfi.iheartradio.viewmodel.ForYouViewModel;
import com.solrovia.playfi.iheartradio.ui.FragmentStackManager;
import com.solrovia.playfi.iheartradio.ui.tasks.SimilarArtistsTask;
import com.solrovia.playfi.sdk.iheartradio.ForYou;

import org.apache.commons.lang3.StringUtils;

/**
 * Broadcast receiver that refreshes the For You list on for-you updates and similar artist updates.
 */

class ForYouUpdateReceiver extends BroadcastReceiver {
    final ForYouFragment fragment;

    ForYouUpdateReceiver(final ForYouFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        switch (action) {
            case "com.solrovia.playfi.iheart.for_you_update":
                ((ForYouViewModel)fragment.viewModel).dataSet = null;
                // Clearing the queue stops later similar_artist_update broadcasts from starting
                // tasks for data that is being replaced.
                if (fragment.pendingSimilarArtistIds != null) {
                    fragment.pendingSimilarArtistIds.clear();
                }
                // Both the view-model data and the ForYouFragment state-cache entry are nulled
                // before reloadData runs.
                FragmentStackManager.getInstance().getStateCache().put("ForYouFragment", null);
                fragment.reloadData();
                break;
            case "com.solrovia.playfi.iheart.similar_artist_update":
                if (intent.getExtras() != null) {
                    final String name = intent.getStringExtra("com.solrovia.playfi.iheartradio.list_item_subtitle");
                    // A missing content_id yields 0, which the check below treats as no id.
                    final long contentId = intent.getLongExtra("com.solrovia.playfi.iheartradio.content_id", 0);
                    // Entries change only when data is loaded, the name is not empty and the id is
                    // non-zero. Otherwise the data is left alone, but the queue below still
                    // advances.
                    if (((ForYouViewModel)fragment.viewModel).dataSet != null && ((ForYouViewModel)fragment.viewModel).dataSet.getForYous() != null && StringUtils.isNotEmpty(name) && contentId != 0) {
                        final ForYou[] forYous = ((ForYouViewModel)fragment.viewModel).dataSet.getForYous();
                        for (ForYou forYou: forYous) {
                            // An entry gets the subtitle only if it is not recently played, has
                            // subtype ARTIST or TRACK, and has the broadcast content id. Several
                            // entries can match the same id.
                            if (forYou != null && !forYou.isRecentlyPlayed() && (forYou.getSubType().contentEquals("ARTIST") || forYou.getSubType().contentEquals("TRACK")) && (forYou.getContentId() == contentId)) {
                                forYou.setSimilarArtistsName(String.format(fragment.getString(R.string.IHeartRadio_Featuring), name));
                            }
                        }
                        ((ForYouViewModel)fragment.viewModel).dataSet.setForYou(forYous);
                        // The array is written back in every case, but the list is rebuilt through
                        // getItems only while getView() is non-null.
                        if (fragment.getView() != null) {
                            fragment.setItems(fragment.getItems(((ForYouViewModel)fragment.viewModel).dataSet));
                        }
                    }
                }
                // fire off another similar artist's task if there's any
                if (!fragment.pendingSimilarArtistIds.isEmpty()) {
                    // remove(0) takes the oldest queued id, so pending ids run in the order they
                    // were added, one new task per update received.
                    new SimilarArtistsTask(fragment.getBroadcastManager(), fragment.pendingSimilarArtistIds.remove(0)).execute();
                }
                break;
            default:
                break;
        }
    }
}
