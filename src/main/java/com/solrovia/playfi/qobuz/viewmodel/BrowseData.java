/*
 * Holds Qobuz browse results of each kind, plus a list of intents, as plain public fields in an
 * androidx ViewModel, so the values outlive configuration changes of the owning screen; every
 * field starts null.
 */
package com.solrovia.playfi.qobuz.viewmodel;

import android.content.Intent;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.sdk.qobuz.models.AlbumDataSet;
import com.solrovia.playfi.sdk.qobuz.models.ArtistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.MultiSectionDataSet;
import com.solrovia.playfi.sdk.qobuz.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;
import com.solrovia.playfi.sdk.qobuz.models.UserPlaylists;

import java.util.ArrayList;

public class BrowseData extends ViewModel {

    public TrackDataSet trackData;
    public ArtistDataSet artistData;
    public AlbumDataSet albumData;
    public PlaylistDataSet playlistData;
    public UserPlaylists userPlaylists;
    public MultiSectionDataSet multiSectionData;
    public ArrayList<Intent> intents;
}
