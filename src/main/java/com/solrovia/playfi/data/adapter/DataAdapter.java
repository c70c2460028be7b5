package com.solrovia.playfi.data.adapter;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.sdk.deezer.models.AlbumDataSet;
import com.solrovia.playfi.sdk.deezer.models.ArtistDataSet;
import com.solrovia.playfi.sdk.deezer.models.RadioDataSet;
import com.solrovia.playfi.sdk.deezer.models.TrackDataSet;

/**
 * Keeps the pages of a Deezer list that a screen has loaded so far across configuration changes;
 * the screens add each new page to the set they show.
 */
public class DataAdapter extends ViewModel {

	public TrackDataSet trackDataSet;

	public ArtistDataSet artistDataSet;

	public AlbumDataSet albumDataSet;

	public RadioDataSet radioDataSet;
}
