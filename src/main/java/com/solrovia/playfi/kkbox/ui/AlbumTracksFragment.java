/*
 * Shows an album's tracks in the shared KKBox track list, with a header that can start, pause,
 * resume or shuffle the album. The album comes from the argument bundle in d and fills the id,
 * name, artist and image fields that the other overrides read. Those fields stay null until then.
 * The list controller is tagged with the album id. Once data arrives the header is rebuilt, so its
 * play or pause icon follows the player state of the current zone.
 */
package com.solrovia.playfi.kkbox.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dish.playfi.R;
import com.solrovia.playfi.kkbox.ui.widgets.KKBoxTrackListFragment;
import com.solrovia.playfi.kkbox.ui.widgets.TrackListController;
import com.solrovia.playfi.kkbox.ui.widgets.TrackListDataSource;
import com.solrovia.playfi.sdk.kkbox.ImageSize;
import com.solrovia.playfi.sdk.kkbox.models.Album;
import com.solrovia.playfi.sdk.kkbox.models.ImageUtility;
import com.solrovia.playfi.sdk.kkbox.models.Track;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlbumTracksFragment extends KKBoxTrackListFragment {

    private String albumName;
    private String albumId;
    private String albumImageUrl;
    private String artistName;
    /**
     * Source of the other fields; their values are copied from it once, at creation.
     */
    private Album album;

    @Override
    protected TrackListDataSource createTrackListDataSource() {
        return TrackListDataSource.ALBUM;
    }

    @Override
    protected Object getTrackListController() {
        // Reuses the superclass controller and binds it to this album, so d must already have set
        // albumId.
        TrackListController controller = (TrackListController)super.getTrackListController();
        controller.setSourceId((Object) albumId);
        controller.setTitle(albumName);
        controller.setImageUrl(albumImageUrl);
        return controller;
    }

    @Override
    protected ListType getListType() {
        return ListType.TYPE_ALBUM;
    }

    @Override
    protected Object getDataSet() {
       return super.getDataSet();
    }

    @Override
    protected void onHeaderButtonClick(View view, int resourceId) {
        // A null view is ignored, so no icon changes and nothing plays.
        if (view != null) {
            // Play and pause share one branch because the same button shows either icon, as chosen
            // in getHeaderButtonIcons.
            if (resourceId == R.drawable.kkbox_list_header_button_play || resourceId == R.drawable.kkbox_list_header_button_pause) {
                ImageView buttonView = (ImageView) view;
                // Toggles playback when this album is already playing, otherwise starts it.
                if (isCurrentTrackListed()) {
                    // The icon shows what the next tap will do, so pausing shows play and resuming
                    // shows pause. If the zone is neither playing nor paused, nothing happens.
                    if (playerManager.isPlaying(zoneManager.getCurrentZone())) {
                        buttonView.setImageResource(R.drawable.kkbox_list_header_button_play);
                        playerManager.pause(zoneManager.getCurrentZone());
                    } else if (playerManager.isPaused(zoneManager.getCurrentZone())) {
                        buttonView.setImageResource(R.drawable.kkbox_list_header_button_pause);
                        playerManager.play(zoneManager.getCurrentZone());
                    }
                } else {
                    // Arrays.asList gives a fixed-size view, so the tracks are copied into an
                    // ArrayList before being handed on; playback starts at the first track without
                    // shuffle.
                    ArrayList<Track> tracks = new ArrayList<>(Arrays.asList(getTrackDataSet().getTracks()));
                    playTracks(tracks, 0, false);
                }
            } else if (resourceId == R.drawable.kkbox_list_header_button_shuffle) {
                ArrayList<Track> tracks = new ArrayList<>(Arrays.asList(getTrackDataSet().getTracks()));
                // Shuffle always starts a new shuffled playback, even when this album is already
                // playing.
                playTracks(tracks, 0, true);
            }
        }
    }

    @Override
    protected void onDataLoaded(Object data) {
        super.onDataLoaded(data);
        // Rebuilds the header once data has arrived, so getHeaderButtonIcons and the title are
        // asked again with the loaded list in place.
        updateHeader();
    }

    @Override
    public int getEmptyTextResId() {
        return R.string.No_Content_Found;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.kkbox.ui.album_tracks_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.kkbox.ui.album_tracks_success";
    }

    @Override
    protected String getLogTag() {
        return "AlbumTracksFragment";
    }

    @Override
    protected boolean showHeader() {
        return true;
    }

    @Override
    protected boolean showShuffle() {
        return true;
    }

    @Override
    protected String getHeaderImageUrl() {
        return albumImageUrl;
    }

    @Override
    protected String getBackgroundImageUrl() {
        return albumImageUrl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            album = (Album) getArguments().getSerializable("com.solrovia.playfi.kkbox.extra.album");
            if (album != null) {
                albumName = album.getName();
                albumId = album.getId();
                // The album must carry an artist, because its name is read without a check.
                artistName = album.getArtist().getName();
                // The medium-size image serves as both the header and the background image.
                albumImageUrl = ImageUtility.getImageUrl(album.getImages(), ImageSize.MEDIUM);
            }
        }
    }

    @Override
    protected CharSequence getTitle() {
        return albumName;
    }

    @Override
    protected List<Integer> getHeaderButtonIcons() {
        ArrayList<Integer> resources = new ArrayList<>();
        // Pause is shown only while a track from this list is current and the zone is playing; a
        // paused album or a track from elsewhere shows play. Shuffle is always the second icon.
        if (isCurrentTrackListed() && playerManager.isPlaying(zoneManager.getCurrentZone())) {
            resources.add(R.drawable.kkbox_list_header_button_pause);
        } else {
            resources.add(R.drawable.kkbox_list_header_button_play);
        }
        resources.add(R.drawable.kkbox_list_header_button_shuffle);
        return resources;
    }

    @Override
    protected String getSubtitle() {
        return artistName;
    }
}
