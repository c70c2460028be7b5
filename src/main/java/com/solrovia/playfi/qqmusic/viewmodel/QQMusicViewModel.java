/*
 * Holds QQ Music state as plain public fields in an androidx ViewModel, so the values outlive
 * configuration changes of the owning screen; all start null.
 */
package com.solrovia.playfi.qqmusic.viewmodel;

import android.content.Intent;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.sdk.qqmusic.ArtistResultSet2;
import com.solrovia.playfi.sdk.qqmusic.QQMusicSongData;
import com.solrovia.playfi.sdk.qqmusic.TrackResultSet2;

import java.util.ArrayList;

public class QQMusicViewModel extends ViewModel {

    public TrackResultSet2 trackResultSet;
    public ArtistResultSet2 artistResultSet;
    public QQMusicSongData songData;
    public ArrayList<Intent> pendingIntents;
}
