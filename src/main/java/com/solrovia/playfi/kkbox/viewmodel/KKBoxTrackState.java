package com.solrovia.playfi.kkbox.viewmodel;

import android.content.Intent;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.sdk.kkbox.StationResultSet;
import com.solrovia.playfi.sdk.kkbox.models.AlbumDataSet;
import com.solrovia.playfi.sdk.kkbox.models.ArtistDataSet;
import com.solrovia.playfi.sdk.kkbox.models.CategoryDataSet;
import com.solrovia.playfi.sdk.kkbox.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.kkbox.models.SearchDataSet;
import com.solrovia.playfi.sdk.kkbox.models.StationDataSet;
import com.solrovia.playfi.sdk.kkbox.models.TrackDataSet;

import java.util.ArrayList;

/**
 * What a KKBox screen has loaded, kept across configuration changes: each list screen keeps its
 * pages in the field of its kind, and the activity keeps the broadcasts that came while it was
 * not in the foreground.
 */
public class KKBoxTrackState extends ViewModel {

    public AlbumDataSet albumDataSet;
    public ArtistDataSet artistDataSet;
    public CategoryDataSet categoryDataSet;
    public PlaylistDataSet playlistDataSet;
    public SearchDataSet searchDataSet;
    public StationDataSet stationDataSet;
    public TrackDataSet trackDataSet;
    public StationResultSet resultSet;

    /** Broadcasts for the activity that arrived while it was not in the foreground. */
    public final ArrayList<Intent> pendingIntents = new ArrayList<>();
}
