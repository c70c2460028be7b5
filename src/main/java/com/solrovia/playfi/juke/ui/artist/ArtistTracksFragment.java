/*
 * Lists one artist's tracks as the second tab of ArtistTabsFragment. onCreate reads the favorite
 * flag, artist id and name, and getTracksRequest wraps the id and name in an Artist for the ARTIST
 * provider. When loading finishes with no tracks, the parent tabs fragment is told, pairing with
 * the albums tab's report. A TracksFavoriteReceiver follows the view's lifetime, and refresh
 * clears the tracks and reloads.
 */
package com.solrovia.playfi.juke.ui.artist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.solrovia.playfi.juke.ui.JukeSingleton;
import com.solrovia.playfi.juke.ui.browse.TrackListFragment;
import com.solrovia.playfi.juke.ui.browse.TracksProviderType;
import com.solrovia.playfi.juke.ui.browse.TracksRequest;
import com.solrovia.playfi.juke.ui.common.Refreshable;
import com.solrovia.playfi.sdk.juke.Artist;

public class ArtistTracksFragment extends TrackListFragment implements Refreshable {

    private String artistId;
    private String artistName;
    /**
     * Package-private so TracksFavoriteReceiver can read it; Bundle.getBoolean yields false when
     * the key is absent.
     */
    boolean isFavorite;

    private BroadcastReceiver favoriteReceiver;

    @Override
    protected TracksRequest getTracksRequest() {
        TracksRequest request = (TracksRequest) super.getTracksRequest();
        // A new Artist is built on every call, carrying only the id and name.
        Artist parameter = new Artist();
        parameter.setID(artistId);
        parameter.setName(artistName);
        request.setParameter(parameter);
        return request;
    }

    @Override
    protected TracksProviderType getTracksProvider() {
        return TracksProviderType.ARTIST;
    }

    private boolean isTracksEmpty() {
        // A null data set counts as empty, but a data set whose track array is null does not; for
        // example, getTracks() returning null gives false while a zero-length array gives true,
        // and an active load always gives false.
        return !isLoading() && (trackDataSet == null || (trackDataSet.getTracks() != null && trackDataSet.getTracks().length == 0));
    }

    @Override
    protected void onLoadFinished(Object data) {
        // If artist has no track data, notify the parent tabs fragment
        if (isTracksEmpty()) {
            // Only a parent ArtistTabsFragment is notified; hosted anywhere else, an empty result
            // is just passed on.
            Fragment topLevelFragment = getParentFragment();
            if (topLevelFragment instanceof ArtistTabsFragment)
                ((ArtistTabsFragment) topLevelFragment).onTracksEmpty();
        }

        super.onLoadFinished(data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            isFavorite = getArguments().getBoolean("com.solrovia.playfi.juke.extra.is_artist_favorite");
            artistId = getArguments().getString("com.solrovia.playfi.juke.extra.artist_id");
            artistName = getArguments().getString("com.solrovia.playfi.juke.extra.artist_name");
        }
    }

    @Override
    public void onDestroyView() {
        getBroadcastManager().unregisterReceiver(favoriteReceiver);
        super.onDestroyView();
    }

    @Override
    protected int getMenuResId() {
        return -1;
    }


    @Override
    protected boolean shouldShowShuffle() {
        return true;
    }

    @Override
    public void refresh() {
        // Acts only when the helper returns true and tracks were already loaded; unlike the albums
        // tab it does not refresh opened fragments.
        if (JukeSingleton.getInstance().getPlayerHelper().onIncrementalLoadCanceled("ArtistTracksFragment")) {
            if (trackDataSet != null) {
                trackDataSet = null;
                reload();
            }
        }
    }

    @Override
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(context, container, savedInstanceState);

        IntentFilter filter = new IntentFilter();
        // Both track and album favorite updates are delivered to the same receiver.
        filter.addAction("com.solrovia.playfi.update_favorite_tracks");
        filter.addAction("com.solrovia.playfi.update_favorite_albums");
        favoriteReceiver = new TracksFavoriteReceiver(this);
        getBroadcastManager().registerReceiver(favoriteReceiver, filter);

        return v;
    }


    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.juke.artist_tracks_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.juke.artist_tracks_success";
    }

    @Override
    protected String getLogTag() {
        return "JukeArtistTracksFragment";
    }
}
