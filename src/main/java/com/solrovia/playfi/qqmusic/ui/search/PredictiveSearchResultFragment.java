/*
 * Shows suggestions while the user types, fetched in one predictiveSearch call for the current
 * partial query and drawn as plain text rows. SearchFragment2 creates it with the query in its
 * arguments and, as typing continues, swaps the query through updateArtistQuery, which cancels,
 * clears and reloads. Tapping a row sends that row's title back to the parent SearchFragment2 as a
 * final search.
 */
package com.solrovia.playfi.qqmusic.ui.search;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.qqmusic.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.sdk.qqmusic.QQMusicManager;
import com.solrovia.playfi.sdk.qqmusic.QQMusicException;
import com.solrovia.playfi.sdk.qqmusic.Track2;
import com.solrovia.playfi.sdk.qqmusic.TrackResultSet2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

public class PredictiveSearchResultFragment extends AbsTracksFragment {
    /**
     * Current partial query; set from the arguments in onCreate, replaced by updateArtistQuery and
     * read by loadTracks.
     */
    private String artistName;

    /** {@inheritDoc} */
    @Override
    protected void onItemClick(AdapterView<?> l, View v, int position, long id, ListItem listItem) {
        // Clicks are ignored unless the parent is SearchFragment2; the local artistName here holds
        // the row's track title, not the query field.
        if (getParentFragment() instanceof SearchFragment2) {
            TrackItem trackObject = (TrackItem) listItem.getData();
            String artistName = trackObject.getTitle();
            ((SearchFragment2) getParentFragment()).showFinalResults(artistName);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected List<ListItem> getItems2(Object resultSet) {
        List<ListItem> items = new ArrayList<>();

        if (resultSet != null) {
            TrackResultSet2 tracks = (TrackResultSet2) resultSet;
            Track2[] trackArray = tracks.getTracks();
            // A null result set or a null track array yields an empty list rather than an
            // exception.
            int trackCount = trackArray != null ? trackArray.length : 0;

            for (int i = 0; i < trackCount; i++) {
                String trackTitle = trackArray[i].getTitle();
                String trackArtId = trackArray[i].getTrackArtId();
                // Null artist, album and art values become empty strings before they are stored in
                // the TrackItem that onItemClick reads back.
                String artistName = trackArray[i].getArtistName() != null ? trackArray[i].getArtistName() : "";
                String albumName = trackArray[i].getAlbumName() != null ? trackArray[i].getAlbumName() : "";
                String albumArtUrl = trackArray[i].getAlbumArtUrl() != null ? trackArray[i].getAlbumArtUrl() : "";
                String artistArtUrl = trackArray[i].getArtistArtUrl() != null ? trackArray[i].getArtistArtUrl() : "";

                // Build list item...
                ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                item.setText((CharSequence) trackTitle);
                item.setData(new TrackItem(trackTitle, trackArtId, artistName, albumName, albumArtUrl, artistArtUrl, trackArray[i].getDetails()));
                items.add(item);
            }
        }
        return items;
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log(TAG, "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            artistName = getArguments().getString("com.solrovia.playfi.qqmusic.extra.artist_name");
        }
    }

    /** {@inheritDoc} */
    @Override
    protected int getEmptyTextResId() {
        return R.string.No_Results_Found;
    }

    /**
     * Updates artist query to a new name. Causes previous results to be removed and resets the adapter to re-load.
     *
     * @param newArtistName {@link String} new artist name to load.
     */
    public void updateArtistQuery(String newArtistName) {
        // An empty name is ignored so the current suggestions stay; a null argument throws
        // NullPointerException here. Any load in progress is cancelled first, then the query is
        // swapped and old rows cleared before reloading.
        if (newArtistName.length() > 0) {
            cancelLoading();
            artistName = newArtistName; // Update artist name...
            setResultSet((TrackResultSet2) null); // Clear old results...
            reload();
        }
    }

    @Override
    public TrackResultSet2 loadTracks(QQMusicManager manager, int startPos, int offset) throws QQMusicException {
        // Ignores startPos and offset and fetches every suggestion for artistName at once, in line
        // with isNoOffsetAndLimit returning true.
        return manager.predictiveSearch(artistName);
    }

    @Override
    protected String getScreenName() {
        return "QQMusicPredictiveSearchResultFragment";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.qqmusic.predictive_search_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.qqmusic.predictive_search_fail";
    }

    @Override
    protected boolean isNoOffsetAndLimit() {
        return true;
    }
}
