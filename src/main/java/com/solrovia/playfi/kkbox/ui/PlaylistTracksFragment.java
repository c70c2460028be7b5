/*
 * Shows the tracks of one KKBox playlist passed in through the fragment arguments, with play/pause
 * and shuffle header buttons. onCreate reads the Playlist and a sort-type ordinal from the
 * arguments and copies the title, id and cover URL into fields. getTrackListController later hands
 * these to the track list controller, and getListType and getSubtitle change the layout by sort
 * type. When data arrives, onDataLoaded fills a missing cover from the album art and redraws;
 * playback goes through the inherited playerManager and zoneManager on the current zone.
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
import com.solrovia.playfi.sdk.kkbox.KKBoxPlayRequest;
import com.solrovia.playfi.sdk.kkbox.models.ImageUtility;
import com.solrovia.playfi.sdk.kkbox.models.Playlist;
import com.solrovia.playfi.sdk.kkbox.models.TrackDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fragment class for displaying the tracks associated to a playlist.
 */

public class PlaylistTracksFragment extends KKBoxTrackListFragment {
    private Playlist playlist;
    private String playlistId;
    private String title;
    private String imageUrl;
    private String updatedDate;
    /**
     * Chosen in onCreate from the argument ordinal; it drives both getListType and whether
     * getSubtitle returns text.
     */
    private KKBoxPlayRequest.PlaylistSortType tracksType;

    @Override
    protected Object getTrackListController() {
        // Reuses the base controller and configures it with this playlist's fields, so onCreate
        // must already have filled them; without a playlist argument they stay null.
        final TrackListController result = (TrackListController) super.getTrackListController();
        result.setId(playlistId);
        result.setTitle(title);
        result.setImageUrl(imageUrl);
        result.setTracksType(tracksType);
        return result;
    }

    @Override
    protected KKBoxTrackListFragment.ListType getListType() {
        // Mapping: MY_PLAYLIST gives TYPE_MY_PLAYLIST, COLLECTED_PLAYLISTS or SEARCHED_PLAYLISTS
        // give TYPE_PLAYLIST_ARTISTS, and every other sort type gives TYPE_PLAYLIST.
        if (tracksType == KKBoxPlayRequest.PlaylistSortType.MY_PLAYLIST) {
            return KKBoxTrackListFragment.ListType.TYPE_MY_PLAYLIST;
        } else if (tracksType == KKBoxPlayRequest.PlaylistSortType.COLLECTED_PLAYLISTS ||
                tracksType == KKBoxPlayRequest.PlaylistSortType.SEARCHED_PLAYLISTS) {
            return KKBoxTrackListFragment.ListType.TYPE_PLAYLIST_ARTISTS;
        } else {
            return KKBoxTrackListFragment.ListType.TYPE_PLAYLIST;
        }
    }

    @Override
    protected TrackListDataSource createTrackListDataSource() {
        return TrackListDataSource.PLAYLIST;
    }

    @Override
    protected void onHeaderButtonClick(View view, int buttonId) {
        if (view != null) {
            // buttonId is the drawable resource id that getHeaderButtons put in the list, so the
            // play and pause drawables are the same slot.
            if (buttonId == R.drawable.kkbox_list_header_button_play || buttonId == R.drawable.kkbox_list_header_button_pause) {
                ImageView buttonView = (ImageView) view;
                // When the current track comes from this list, the button toggles, and the icon is
                // swapped before the player call so it shows the next action. If the zone is
                // neither playing nor paused, nothing happens.
                if (isCurrentTrackListed()) {
                    if (playerManager.isPlaying(zoneManager.getCurrentZone())) {
                        buttonView.setImageResource(R.drawable.kkbox_list_header_button_play);
                        playerManager.pause(zoneManager.getCurrentZone());
                    } else if (playerManager.isPaused(zoneManager.getCurrentZone())) {
                        buttonView.setImageResource(R.drawable.kkbox_list_header_button_pause);
                        playerManager.resume(zoneManager.getCurrentZone());
                    }
                } else {
                    // Otherwise plays the whole list from index 0 without shuffle, copied into a
                    // mutable ArrayList.
                    playTracks(new ArrayList<>(Arrays.asList(getTrackDataSet().getTracks())), 0, false);
                }
            } else if (buttonId == R.drawable.kkbox_list_header_button_shuffle) {
                // Shuffle always starts the whole list again from index 0, whatever is playing
                // now.
                playTracks(new ArrayList<>(Arrays.asList(getTrackDataSet().getTracks())), 0, true);
            }
        }
    }

    @Override
    protected void onDataLoaded(Object data) {
        super.onDataLoaded(data);

        // Fills the cover only when the playlist argument gave none, so a playlist image takes
        // priority over album art; isEmpty treats null and an empty string alike.
        if (org.apache.commons.lang3.StringUtils.isEmpty(imageUrl) && data instanceof TrackDataSet) {
            imageUrl = ImageUtility.getImageUrl(((TrackDataSet) data).getAlbumArtImages(), ImageSize.MEDIUM);
        }

        // Redraws so the header picks up a cover found in the loaded data.
        refreshViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            playlist = (Playlist) args.getSerializable("com.solrovia.playfi.kkbox.extra.playlist");
            // The int is read as an index into PlaylistSortType.values(), so the sender must store
            // ordinal(). A missing key reads as 0 and selects the first constant.
            int tracksTypeNumber = args.getInt("com.solrovia.playfi.kkbox.extras.playlist_tracks_type");
            tracksType = KKBoxPlayRequest.PlaylistSortType.values()[tracksTypeNumber];

            // Without a playlist, the title, id and image stay null.
            if (playlist != null) {
                title = playlist.getTitle();
                playlistId = playlist.getId();
                imageUrl = ImageUtility.getImageUrl(playlist.getImages(), ImageSize.MEDIUM);
            }
        }
    }

    @Override
    protected CharSequence getTitle() {
        return title;
    }

    @Override
    protected List<Integer> getHeaderButtons() {
        final ArrayList<Integer> buttons = new ArrayList<Integer>();
        // Shows pause only when this list's track is current and playing, and play otherwise; the
        // order of the adds fixes the button positions.
        int playButton = isCurrentTrackListed() &&
                playerManager.isPlaying(zoneManager.getCurrentZone()) ? R.drawable.kkbox_list_header_button_pause : R.drawable.kkbox_list_header_button_play;
        buttons.add(playButton);
        buttons.add(R.drawable.kkbox_list_header_button_shuffle);
        return buttons;
    }

    @Override
    protected String getImageUrl() {
        return imageUrl;
    }

    /**
     * The banner and the header image use the same URL.
     */
    @Override
    protected String getBannerUrl() {
        return imageUrl;
    }

    @Override
    protected String getSubtitle() {
        if (tracksType == KKBoxPlayRequest.PlaylistSortType.COLLECTED_PLAYLISTS || tracksType == KKBoxPlayRequest.PlaylistSortType.SEARCHED_PLAYLISTS) {
            // Only collected and searched playlists get a subtitle: the first ten characters of
            // getUpdatedAt() are put into the Updated_date format string. Every other sort type
            // returns null.
            updatedDate = playlist.getUpdatedAt().substring(0,10);
            String date = String.format(getString(R.string.Updated_date), updatedDate);
            return date;
        }
        return null;
    }

    @Override
    protected boolean isShuffleEnabled() {
        return true;
    }

    @Override
    protected boolean isPlayEnabled() {
        return true;
    }

    @Override
    public int getEmptyTextResId() {
        return R.string.No_Content_Found;
    }

    @Override
    protected String getFailAction() {
        // Returned to the base class as this fragment's own failure and success action names.
        return "com.solrovia.playfi.kkbox.ui.playlist_tracks_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.kkbox.ui.playlist_tracks_success";
    }

    @Override
    protected String getFragmentName() {
        return "PlaylistTracksFragment";
    }
}
