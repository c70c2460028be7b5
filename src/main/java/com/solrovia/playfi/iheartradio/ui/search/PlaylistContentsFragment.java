/*
 * Shows the tracks of a curated playlist. onCreate takes the CuratedPlaylists from the arguments
 * into the ForYouViewModel and copies its id, name, reporting key, image and owner into fields.
 * createLoadTask passes those fields to PlaylistLoadTask, which fetches track ids if they are
 * missing, requests streaming info in chunks of 3000 ids, pairs each returned stream item with its
 * playlist entry and broadcasts the result. handleResult then stores the re-paired tracks and ids,
 * merges the streaming info into the view model and refreshes the header, while getItems2 renders
 * the StreamItems as rows. Between onResume and onPause, playlist player events for the selected
 * zone refresh the play state.
 */
package com.solrovia.playfi.iheartradio.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.iheartradio.CuratedPlaylists;
import com.solrovia.playfi.sdk.iheartradio.CuratedTracks;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioErrorCode;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.ImageUtils;
import com.solrovia.playfi.sdk.iheartradio.ItemContent;
import com.solrovia.playfi.sdk.iheartradio.PlayedFrom;
import com.solrovia.playfi.sdk.iheartradio.StationType;
import com.solrovia.playfi.sdk.iheartradio.StreamItems;
import com.solrovia.playfi.sdk.iheartradio.StreamingUrlInfo;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerListener;
import com.solrovia.playfi.iheartradio.viewmodel.ForYouViewModel;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Generic fragment containing functionality for fragments with a list of song items.
 */
public abstract class PlaylistContentsFragment extends com.solrovia.playfi.iheartradio.ui.common.HeaderListFragment implements PlayerListener {

    /**
     * Set in onCreate from the curated playlist and handed to each new PlaylistLoadTask.
     */
    public String playlistId;
    public String playlistName;
    protected String reportingKey;
    protected String imageUrl;
    protected long ownerId;

    /**
     * Replaced by handleResult with the re-paired lists from the load broadcast, kept across
     * recreation by saveState, and passed to the next load task.
     */
    public CuratedTracks[] curatedTracks;
    public int[] trackIds;


    /**
     * Enum representing which content type should be displayed within the Playlist Contents view.
     */
    public enum PlaylistContentType {
        TYPE_PLAYLIST_CONTENTS,
        TYPE_PLAYLIST_EDIT_CONTENTS
    }

    /**
     * A negative value makes onCreateOptionsMenu skip inflation.
     */
    protected abstract int getMenuResId2();

    @Override
    protected int getPageSize() {
        // PlaylistLoadTask ignores the page values and loads the whole playlist in one task.
        return 10;
    }

    @Override
    protected Object getData() {
        return getStreamingInfo();
    }

    /**
     * A subclass that returns TYPE_PLAYLIST_EDIT_CONTENTS makes getItems2 build drag rows without
     * artwork or a context menu.
     */
    protected PlaylistContentType getContentType() {
        return PlaylistContentType.TYPE_PLAYLIST_CONTENTS;
    }

    public CuratedPlaylists getCuratedPlaylist() {
        return ((ForYouViewModel) viewModel).curatedPlaylist;
    }

    @Override
    protected Class<? extends ViewModel> getStateClass() {
        return ForYouViewModel.class;
    }

    @Override
    protected int getEmptyTextResId() {
        return R.string.No_songs_playlist;
    }

    @Override
    protected int getNoMoreDataTextResId() {
        return R.string.Rdio_No_More_Data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu would not be invoked.
        setHasOptionsMenu(true);

        //restore curated playlist from the arguments if there are any
        Bundle args = getArguments();
        // When arguments exist, the view model's playlist is replaced by the argument object,
        // which may be null if the key is absent.
        if (args != null) {
            ((ForYouViewModel) viewModel).curatedPlaylist =
                    (CuratedPlaylists) args.getSerializable("com.solrovia.playfi.iheartradio.extra.curated_playlist_object");
            if (getCuratedPlaylist() != null) {
                CuratedPlaylists curatedPlaylist = getCuratedPlaylist();
                playlistId = curatedPlaylist.getId();
                playlistName = curatedPlaylist.getName();
                reportingKey = curatedPlaylist.getReportingKey();
                // The image URL passed in the arguments is used only when the playlist's own image
                // URL is empty.
                imageUrl = org.apache.commons.lang3.StringUtils.isEmpty(getCuratedPlaylist().getImageUrl())
                        ? args.getString("com.solrovia.playfi.iheartradio.extra.playlist_image_url") :
                        getCuratedPlaylist().getImageUrl();
                // Long.parseLong throws NumberFormatException for a null or non-numeric user id.
                ownerId = Long.parseLong(getCuratedPlaylist().getUserId());
                // Track data is taken from the playlist only on a fresh create. After recreation
                // the values come from restoreState instead.
                if (savedInstanceState == null) {
                    trackIds = getCuratedPlaylist().getTrackIds();
                    curatedTracks = getCuratedPlaylist().getCuratedTracks();
                }
            }
        }
    }


    public StreamingUrlInfo getStreamingInfo() {
        return ((ForYouViewModel) viewModel).streamingUrlInfo;
    }

    /**
     * Does nothing unless the host is an AppCompatActivity, shouldUpdateActionBar allows it and a
     * support action bar exists.
     */
    public void refreshActionBar() {
        final FragmentActivity activity = getActivity();
        AppCompatActivity appCompat;
        if (activity instanceof AppCompatActivity && shouldUpdateActionBar()) {
            appCompat = (AppCompatActivity) activity;
            ActionBar bar = appCompat.getSupportActionBar();
            if (bar != null) {
                bar.setTitle(getTitle());
                bar.setDisplayHomeAsUpEnabled(isHomeAsUpEnabled());
                bar.setHomeAsUpIndicator(getActionBarIcon());
            }
        }
    }

    @Override
    protected CharSequence getTitle() {
        // A null name shows as an empty title rather than failing.
        return (playlistName == null ? "" : playlistName);
    }

    @Override
    protected String getImageUrl2() {
        return (imageUrl == null ? "" : imageUrl);
    }

    @Override
    public void onPause() {
        AppLog.i(logTag, "onPause this [" + this + "]");
        super.onPause();
        // Removing the listener here pairs it with the registration in onResume, so events arrive
        // only while the fragment is resumed.
        playerManager.removePlayerListener(this, zoneSelection.getSelectedZone());
    }

    @Override
    public void onResume() {
        AppLog.i(logTag, "onResume this [" + this + "]");
        super.onResume();
        playerManager.addPlayerListener(this, zoneSelection.getSelectedZone());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        int id = getMenuResId2();
        if (id >= 0) {
            inflater.inflate(id, menu);
        }
    }

    @Override
    protected void sendLoadFailure(Intent intent) {
        // Every load failure is sent under this one fixed action.
        intent.setAction("com.solrovia.playfi.iheartradio.load_failure");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected int handleResult(Intent intent) {
        // Expects the success broadcast from PlaylistLoadTask. The playlist_tracks extra and the
        // curated playlist must be non-null, because their length and setters are used without a
        // check.
        final StreamingUrlInfo resultSet = (StreamingUrlInfo) intent.getSerializableExtra("ResultSet");
        int listSize = 0;

        curatedTracks =
                (CuratedTracks[]) intent.getSerializableExtra("com.solrovia.playfi.iheartradio.extra.playlist_tracks");
        getCuratedPlaylist().setCuratedTracks(curatedTracks);
        getCuratedPlaylist().setCuratedTracksCount(curatedTracks.length);
        trackIds = intent.getIntArrayExtra("com.solrovia.playfi.iheartradio.extra.playlist_track_ids");

        // When info is already held, a new StreamingUrlInfo is built with the old stream items
        // followed by the new ones, while name, id, reporting key, owner and image come from the
        // new result.
        if (resultSet != null) {  // we have new data
            if (getStreamingInfo() != null) {
                final StreamItems[] addedTracks =
                        (StreamItems[]) org.apache.commons.lang3.ArrayUtils.addAll(getStreamingInfo()
                                .getStreamItems(), resultSet.getStreamItems());
                StreamingUrlInfo urlInfo = new StreamingUrlInfo();
                urlInfo.setStreamItems(addedTracks);
                urlInfo.setPlaylistName(resultSet.getPlaylistName());
                urlInfo.setPlaylistId(resultSet.getPlaylistId());
                urlInfo.setReportingKey(resultSet.getReportingKey());
                urlInfo.setOwnerId(resultSet.getOwnerId());
                urlInfo.setImageUrl(resultSet.getImageUrl());
                ((ForYouViewModel) viewModel).streamingUrlInfo = urlInfo;
            } else {
                ((ForYouViewModel) viewModel).streamingUrlInfo = resultSet;
            }
            // Returns the item count reported by this result, not the merged total.
            listSize = resultSet.getItemsCount();
            // The header and menu are refreshed only while the fragment is attached to an
            // activity.
            if (getActivity() != null && getStreamingInfo() != null) {
                refreshHeader();
                getActivity().supportInvalidateOptionsMenu();
            }
        }
        return listSize;
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String tag) {
        // A key that is absent in the bundle leaves the field null, which makes the next load task
        // fetch the playlist again.
        curatedTracks =
                (CuratedTracks[]) savedInstanceState.getSerializable("com.solrovia.playfi.iheartradio.extra.curated_tracks");
        trackIds = savedInstanceState.getIntArray("com.solrovia.playfi.iheartradio.extra.playlist_track_ids");
    }

    @Override
    protected void saveState(Bundle outState, String tag) {
        // Null values are skipped, so restoreState reads them back as null.
        if (curatedTracks != null) {
            outState.putSerializable("com.solrovia.playfi.iheartradio.extra.curated_tracks", curatedTracks);
        }
        if (trackIds != null) {
            outState.putIntArray("com.solrovia.playfi.iheartradio.extra.playlist_track_ids", trackIds);
        }
    }

    @Override
    public void onEvent(Zone zone, PlaybackSource audioSource, PlayerEvent event) {
        AppLog.d(logTag, "onSystemStateChanged - status: " + event + ", zoneEnum: " + zone
                + ", audioSourceEnum: " + audioSource);
        // Only IHEARTRADIO_PLAYLIST events for the selected zone count. Five events trigger
        // refreshPlayState, and all others are ignored.
        if (zone == zoneSelection.getSelectedZone() && audioSource == PlaybackSource.IHEARTRADIO_PLAYLIST) {
            switch (event) {
                case PAUSED:
                case PLAY_STARTED:
                case EXTERNAL_PAUSE:
                case RESUMED:
                case END_OF_TRACK:
                    refreshPlayState();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Updates the stored playlist name after the playlist with the given id was renamed.
     */
    public void updatePlaylistName(String id, String name) {
        // playlistId must be non-null here. The streaming info's name is updated whether or not
        // the id matches, while the curated playlist is renamed only when its id matches.
        if (playlistId.equals(id)) {
            playlistName = name;
        }
        if (getStreamingInfo() != null) {
            getStreamingInfo().setPlaylistName(name);
        }
        if (getCuratedPlaylist() != null && getCuratedPlaylist().getId().equals(id)) {
            getCuratedPlaylist().setName(name);
        }
    }

    /**
     * Captures the fragment's playlist values when it is created. It still reads the fragment's
     * playlistId and reportingKey directly during the load.
     */
    private class PlaylistLoadTask extends BackgroundTask<Void, Void, IHeartRadioErrorCode> {

        private StreamingUrlInfo result;
        private final String playlistId;
        private final String playlistName;
        private com.solrovia.playfi.sdk.iheartradio.Error[] errors;
        /**
         * Not final because loadInBackground replaces them with fetched or re-paired arrays.
         */
        private int[] trackIds;
        private final long ownerId;
        private final String imageUrl;
        /**
         * This is the same array the fragment passed in, so entries changed while re-pairing are
         * the fragment's own objects.
         */
        private CuratedTracks[] tracks;

        public PlaylistLoadTask(String playlistId, String playlistName, long ownerId, int[] trackIds,
                                CuratedTracks[] curatedTracks, String imageUrl) {
            this.playlistId = playlistId;
            this.trackIds = trackIds;
            this.ownerId = ownerId;
            this.playlistName = playlistName;
            this.tracks = curatedTracks;
            this.imageUrl = imageUrl;
        }

        @Override
        protected IHeartRadioErrorCode loadInBackground(Void... param) {
            IHeartRadioErrorCode resultCode = IHeartRadioErrorCode.SUCCESS;
            try {
                //Fetch the playlist's tracks and track ids if none were passed in.
                if (tracks == null || tracks.length < 1 || trackIds == null || trackIds.length < 1) {
                    CuratedPlaylists playlist =
                            iHeartRadio.getCuratedPlaylist(ownerId, PlaylistContentsFragment.this.playlistId);
                    if (playlist != null && playlist.getTrackIds() != null) {
                        tracks = playlist.getCuratedTracks();
                        trackIds = playlist.getTrackIds();
                    }
                }
                //Get the streaming url info per set of 3000 trackIds
                int partitionFrom = 0;
                while (true) {
                    int partitionEnd = (partitionFrom + 3000);
                    if (partitionEnd > trackIds.length) {
                        partitionEnd = trackIds.length;
                    }
                    final int[] curatedTrackIds = Arrays.copyOfRange(trackIds, partitionFrom, partitionEnd);
                    StreamingUrlInfo urlInfo = iHeartRadio.getStreamingUrlInfo(PlaylistContentsFragment.this.playlistId,
                            StationType.STATION_COLLECTION.ordinal(),
                            PlayedFrom.PLAYED_FROM_TYPE_PLAYLIST_COLLECTION.ordinal(),
                            3000,
                            curatedTrackIds,
                            curatedTrackIds.length, -1);
                    if (urlInfo != null) {
                        // The first chunk's response becomes the result. Later responses add their
                        // item count and stream items to it and overwrite its duration and errors.
                        if (partitionFrom == 0) {
                            result = urlInfo;
                        } else {
                            result.setDuration(urlInfo.getDuration());
                            result.appendItemCount(urlInfo.getItemsCount());
                            result.appendStreamItems(urlInfo.getStreamItems());
                            result.setErrors(urlInfo.getErrors());
                        }
                    }
                    if (partitionEnd >= trackIds.length) {
                        break;
                    }
                    partitionFrom = partitionEnd;
                }
                //Set proper track ids corresponding to streamUrls
                if (result != null && result.getStreamItems() != null
                        && tracks != null) {
                    List<CuratedTracks> trackList = new ArrayList<>();
                    List<Integer> trackIdsList = new ArrayList<>();
                    List<CuratedTracks> curatedTracks = Arrays.asList(tracks);
                    List<Integer> trackIdsAsList = com.google.common.primitives.Ints.asList(trackIds);

                    for (int streamItemsIndex = 0; streamItemsIndex < result
                            .getStreamItems().length; streamItemsIndex++) {
                        final StreamItems streamItems =
                                result.getStreamItems()[streamItemsIndex];
                        final int itemContentId = streamItems.getItemContentId();
                        for (int curatedTracksIndex = 0; curatedTracksIndex < curatedTracks
                                .size(); curatedTracksIndex++) {
                            // The first entry with the same track id wins. trackIdsAsList is read
                            // at the same index, which assumes trackIds and tracks are aligned
                            // index by index.
                            if (itemContentId == curatedTracks.get(curatedTracksIndex).getTrackId()) {

                                trackList.add(new CuratedTracks(curatedTracks.get
                                        (curatedTracksIndex).getTrackId(),
                                        curatedTracks.get
                                                (curatedTracksIndex).getId()));
                                trackIdsList.add(trackIdsAsList.get(curatedTracksIndex));
                                // The item content's unique id is set to the playlist entry's own
                                // id, so each row can be told apart from another copy of the same
                                // song.
                                result.getStreamItems()[streamItemsIndex].getItemContent()
                                        .setUniqueId
                                                (curatedTracks.get(curatedTracksIndex)
                                                        .getId());
                                // Marking the entry with -1 stops it from matching again. With
                                // track 42 listed twice as entries A and B, the first stream item
                                // 42 takes A and the second takes B.
                                curatedTracks.get(curatedTracksIndex).setTrackId
                                        (-1);
                                break;
                            }
                        }
                    }
                    tracks = trackList.toArray(new CuratedTracks[trackList.size()]);
                    trackIds = com.google.common.primitives.Ints.toArray(trackIdsList);
                    // The image chosen in onCreate replaces whatever image the service returned.
                    result.setImageUrl(imageUrl);
                }

            } catch (IHeartRadioException e) {
                // The service errors are kept so that the failure broadcast can include them.
                errors = e.getErrors();
                resultCode = e.getIHeartRadioErrorEnum();
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(IHeartRadioErrorCode resultCode) {
            Intent intent = new Intent();
            // A failure is reported only when the playlist has track ids. With no ids, the task
            // falls through to the success path and reports an empty playlist.
            if (trackIds.length != 0 && resultCode != IHeartRadioErrorCode.SUCCESS) {
                intent.setAction(getLoadFailureAction());
                intent.putExtra("com.solrovia.playfi.iheartradio.error_object", errors);
                intent.putExtra("com.solrovia.playfi.iheartradio.error_code", resultCode);
            } else {
                // When there is no result, a StreamingUrlInfo with only the playlist details is
                // sent, so the header can still show the name and image.
                if (result == null) {
                    result = new StreamingUrlInfo(playlistId,
                            playlistName,
                            imageUrl, ownerId, reportingKey);
                } else {
                    result.setPlaylistName(playlistName);
                    result.setPlaylistId(playlistId);
                    result.setReportingKey(reportingKey);
                    result.setOwnerId(ownerId);
                }
                intent.setAction(getLoadSuccessAction());
                intent.putExtra("ResultSet", result);
                // there is no more data to load, so set NoMoreData in bundle.
                intent.putExtra("NoMoreData", true);
                intent.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_tracks", tracks);
                intent.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_track_ids", trackIds);
            }
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int pageNum, int pageSize) {
        // pageNum and pageSize are not used; the task works from the fragment's current fields.
        return new PlaylistLoadTask(playlistId, playlistName, ownerId,
                trackIds, curatedTracks, imageUrl);
    }

    @Override
    public List<ListItem> getItems2(Object data) {

        // Builds one row per non-null stream item. The three text variables are declared outside
        // the loop, so a non-TRACK item or an empty field reuses the previous row's value.
        List<ListItem> items = new ArrayList<>();
        if (data instanceof StreamingUrlInfo) {
            final StreamItems[] streamItems = ((StreamingUrlInfo) data).getStreamItems();
            final boolean flg = iHeartRadio.isPlaybackDisabled();
            if (streamItems != null) {
                String trackName, trackArtistAlbum, trackImageUrl;
                trackName = trackArtistAlbum = trackImageUrl = "";
                ListItem item;
                for (StreamItems streamItem : streamItems) {
                    if (streamItem != null) {
                        if (streamItem.getContentType().contentEquals("TRACK") &&
                                streamItem.getItemContent() != null) {
                            ItemContent itemContent = streamItem.getItemContent();
                            if (itemContent != null) {
                                trackName = org.apache.commons.lang3.StringUtils.isNotEmpty(itemContent.getTitle()) ?
                                        itemContent.getTitle() : trackName;

                                // The subtext is "artist / album" when both are present, the
                                // artist alone when there is no album, and otherwise the album as
                                // returned.
                                trackArtistAlbum = org.apache.commons.lang3.StringUtils.isNotEmpty(
                                        itemContent.getArtistName()) &&
                                        org.apache.commons.lang3.StringUtils.isNotEmpty(itemContent.getAlbumName()) ?
                                        itemContent.getArtistName() + " / " +
                                                itemContent.getAlbumName() :
                                        org.apache.commons.lang3.StringUtils.isNotEmpty(itemContent.getArtistName()) ?
                                                itemContent.getArtistName() :
                                                itemContent.getAlbumName();

                                trackImageUrl = ImageUtils.getScaledImageUrl(
                                        String.valueOf(itemContent.getId()),
                                        ImageUtils.ImageType.TYPE_TRACK,
                                        ImageUtils.ImageSize.SIZE_SMALL);
                            }
                        }

                        if (getContentType() == PlaylistContentType.TYPE_PLAYLIST_EDIT_CONTENTS) {
                            item = new ListItem(ListItemLayout.LIST_ITEM_DRAG_TEXT_SUBTEXT_PLAYICON);
                        } else {
                            item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                            item.setContextMenuResId(getMenuResId());
                            item.setImageUrl(trackImageUrl);
                        }

                        item.setText((CharSequence) trackName);
                        item.setSubtext(trackArtistAlbum);
                        // When playback is disabled, rows are shown but can be neither played nor
                        // selected.
                        item.setPlayable(!flg);
                        item.setEnabled(!flg);
                        item.setData(streamItem);
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }


}
