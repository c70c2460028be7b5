package com.solrovia.playfi.viewmodel.media;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.media.library.Playlist2;

import java.util.ArrayList;

/**
 * The playlists of this device that the media browser's Playlists tab shows; kept across a
 * restart of the screen.
 */
public class PlaylistsViewModel extends ViewModel {
    public ArrayList<Playlist2> items = new ArrayList<>();
}
