/*
 * Shows a pageable list of tracks from the music service, turns each page into list rows and
 * starts playback when a row is tapped. Pages are fetched by a loader task built in
 * createLoaderTask; mergeResultSet folds each result into the view model's trackDataSet, and
 * getItems2 maps that set to ListItem rows carrying PlaylistEntry2 data. Subclasses supply the
 * container id, name, type, content type and menus, and may override hooks such as list type,
 * shuffle header, playlist mode and autoplay. While resumed, the screen listens to player events
 * for the current zone so it can re-mark the playing row or reload. The player, session and
 * manager fields are set in onAttach, and the other methods assume it has run.
 */
package com.solrovia.playfi.deezer.ui.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.data.adapter.DataAdapter;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.deezer.ui.DeezerDialogTask;
import com.solrovia.playfi.deezer.ui.DeezerContainerType;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.models.Artist;
import com.solrovia.playfi.sdk.deezer.models.ContainerInfo;
import com.solrovia.playfi.sdk.deezer.models.Track;
import com.solrovia.playfi.sdk.deezer.models.TrackDataSet;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.WidgetCallback;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.BackgroundTask2;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract list screen that also acts as a PlayerListener, so onEvent is called only between the
 * registration in onResume and the removal in onPause.
 */
public abstract class AbstractTrackListFragment extends DeezerContextMenu implements PlayerListener {

    /**
     * Set in onAttach, so it is null until the fragment is attached.
     */
    public DeezerManager deezerManager;

    /**
     * Used with playerStateManager to ask about the zone that is current at the moment of each
     * call.
     */
    private ApplicationSingleton playerSession;
    private PlayerManager playerStateManager;

    /**
     * Chooses the row layout in getItems2: ALBUM and RECOMMENDED rows get no subtitle, the other
     * four get the artist and album subtitle, and SEARCH_TRACK uses a third layout.
     */
    public enum ListType {
        TYPE_NORMAL,
        TYPE_ALBUM,
        TYPE_RECOMMENDED,
        TYPE_PLAYLIST,
        TYPE_CHARTS,
        TYPE_SEARCH_TRACK
    }

    /** The screen whose list is played, handed to playback with the options. */
    private final Object listOwner = this;

    /** Whether the list starts with the shuffle row; the screens that have one say so. */
    protected boolean shouldShowHeader() {
        return false;
    }

    /**
     * Both startPlayback and onCreateView read this, so the added header view and the one-row
     * index shift stay in step.
     */
    private boolean hasShuffleHeader() {
        return shouldShowHeader();
    }

    /**
     * Its getValue() becomes the last argument of the ContainerInfo built in
     * startPlaybackFromList.
     */
    protected abstract ContentType getPlaybackInfo();

    /**
     * Stored as the container type of every TrackListOptions made by createTrackOptions.
     */
    protected abstract DeezerContainerType getDataLoader();

    /**
     * A negative value makes onCreateOptionsMenu inflate nothing.
     */
    protected abstract int getMenuResId();

    /**
     * This and the next two getters give the id, type and name passed to ContainerInfo when
     * playback starts.
     */
    protected abstract String getContainerId();

    protected abstract String getContainerType();

    protected abstract String getContainerName();

    /**
     * Removes the listener from the zone that is current at pause time, pairing with the
     * registration in onResume.
     */
    @Override
    public void onPause() {
        AppLog.log(logTag, "onPause this [" + this + "]");
        super.onPause();
        playerStateManager.removeListener(this, playerSession.getCurrentZone());
    }

    @Override
    public void onResume() {
        AppLog.log(logTag, "onResume this [" + this + "]");
        super.onResume();
        playerStateManager.addListener(this, playerSession.getCurrentZone());
    }

    /**
     * Requests the alert by local broadcast instead of showing a dialog here; title, message,
     * button text and task type travel as extras.
     */
    private void showTrackUnavailableAlert() {
        Intent alertIntent = new Intent();
        alertIntent.putExtra("alert_dialog_title", getResources().getString(R.string.Track_Unavailable));
        alertIntent.putExtra("alert_dialog_message", getResources().getString(R.string.Track_Unavailable_Message));
        alertIntent.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.OK));
        alertIntent.putExtra("alert_dialog_task_enum", DeezerDialogTask.AlertTaskType.TRACK_UNAVAILABLE);
        alertIntent.setAction("com.solrovia.playfi.deezer.launch_alert_dialog");
        getBroadcastManager().sendBroadcast(alertIntent);
    }

    protected String getSourceTitle() {
        return "";
    }

    /**
     * Copied into every PlaylistEntry2 built in getItems2; -1 is the default.
     */
    protected long getPlaylistId() {
        return -1;
    }

    /**
     * When true, onEvent reloads the list on play start and handles the end of the list, and the
     * flag is also passed in the playback options.
     */
    protected boolean isPlaylistMode() {
        return false;
    }

    protected boolean shouldAutoPlay() {
        return false;
    }

    protected int getTrackMenuResId() {
        return R.menu.deezer_track_menu;
    }

    /**
     * Twenty tracks are requested per page.
     */
    @Override
    protected int getPageSize() {
        return 20;
    }

    protected int getEmptyTextResId() {
        return R.string.No_Tracks_Found;
    }

    @Override
    protected int getEmptyViewId() {
        return -1;
    }

    protected Object getDeezerManager() {
        return DeezerManager.getInstance();
    }

    /**
     * Reads the view model as DataAdapter, which getDataSetClass names as the view model class, so
     * the cast holds.
     */
    @Override
    protected Object getDataSet() {
        return ((DataAdapter)viewModel).trackDataSet;
    }

    @Override
    protected Class<? extends ViewModel> getDataSetClass() {
        return DataAdapter.class;
    }

    /**
     * Builds a fresh options object each call; createLoaderTask passes it as is, while
     * startPlaybackFromList adds owner, index and flags.
     */
    protected Object createTrackOptions() {
        TrackListOptions options = new TrackListOptions();
        options.setContainerType(getDataLoader());
        return options;
    }

    protected ListType getListType() {
        return ListType.TYPE_NORMAL;
    }

    /**
     * True only when the current zone is playing or paused, the source is a track or artist
     * source, and the current track id equals this row's id. Example: an entry with track 5 and
     * alternative 9 matches current track 9 but not 5.
     */
    @Override
    protected boolean isCurrentlyPlaying(ListItem item, int position) {
        if (((playerStateManager.isPlaying(playerSession.getCurrentZone())) || (playerStateManager.isPaused(playerSession.getCurrentZone()))) &&
                ((playerStateManager.getPlaybackSource(playerSession.getCurrentZone()) == PlaybackSource.DEEZER_TRACK) || playerStateManager.getPlaybackSource(playerSession.getCurrentZone()) == PlaybackSource.DEEZER_ARTIST)) {

            if ((deezerManager.getCurrentTrack() != null) && (item.getData() != null)) {
                PlaylistEntry2 currentDeezerPlaylistEntry = (PlaylistEntry2) item.getData();
                // entries with an alternative track are matched by the alternative's id
                long currentDeezerPlaylistEntryId = currentDeezerPlaylistEntry.hasAlternative() ? currentDeezerPlaylistEntry.getAlternativeTrackId() : currentDeezerPlaylistEntry.getTrackId();
                return deezerManager.getCurrentTrack().getId() == currentDeezerPlaylistEntryId;
            }
        }
        return false;
    }

    /**
     * Reuses the incoming intent with its extras and only replaces its action before
     * rebroadcasting it.
     */
    @Override
    protected void onLoadFailure(Intent intent) {
        intent.setAction("com.solrovia.playfi.deezer.on_load_failure");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onAttach(Context context) {
        AppLog.log(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);
        this.playerStateManager = PlayerManager.getInstance();
        this.playerSession = ApplicationSingleton.getInstance();
        this.deezerManager = DeezerManager.getInstance();

    }
    
    /**
     * Creates the class from DeezerSingleton through its no-argument constructor, so that class
     * must have one and must be both a WidgetCallback and a BackgroundTask2. Reflection failures
     * are rethrown unchecked. The setters then hand over item id, count, manager, broadcaster,
     * success and fail actions, and options.
     */
    @Override
    protected BackgroundTask2<Void, Void, ?> createLoaderTask(int count, int itemId) {
        WidgetCallback task;
        Class backgroundTask = DeezerSingleton.getLoaderTaskClass();
        try {
            task = (WidgetCallback) backgroundTask.newInstance();
        } catch (java.lang.InstantiationException e) {
            throw new RuntimeException("InstantiationException while creating instance of [" + backgroundTask +
                    "]", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("IllegalAccessException while creating instance of [" + backgroundTask + "]", e);
        }
        task.onItemIdChanged(itemId);
        task.onCountChanged(count);
        task.onItemSelected(getDeezerManager());
        task.onEventReceived(getBroadcastManager());
        task.onMessageChanged(getSuccessAction());
        task.onTitleChanged(getFailAction());
        task.onDataChanged(createTrackOptions());
        return (BackgroundTask2) task;
    }
    
    /**
     * Unavailable rows show the alert and never start playback; a null item still reaches
     * startPlayback, which reads a null item at position 0 as the shuffle row when a header is
     * shown.
     */
    @Override
    protected void onItemClick(AdapterView<?> adapterView, View view, int pos, long id, ListItem item) {        
        if (item != null && item.isUnavailable()) {
            showTrackUnavailableAlert();
            return;
        }

        startPlayback(pos, item);
    }

    /**
     * Builds one row per non-null track; a non-TrackDataSet argument, a null track list or an
     * empty one gives an empty list.
     */
    @Override
    public List<ListItem> getItems2(Object dataSet) {
        final List<ListItem> queue = new ArrayList<ListItem>();

        if (dataSet instanceof TrackDataSet) {

            List<Track> tracks = ((TrackDataSet)dataSet).getTracks();
            int tracksSize = (tracks != null) ? tracks.size() : 0;

            if (tracksSize > 0) {

                Artist artist;
                String artistName, albumTitle, searchDisplayText, artistThumbUrl, albumCoverUrl;
                int noOfAlbums;
                boolean isTrackNotReadable;

                for (Track track : tracks) {
                    // get the artist, album, number of albums from the track
                    if (track != null) {
                        String trackTitle = track.getTitle();
                        // Being unreadable alone does not dim a row; see the check below that also
                        // requires no alternative.
                        isTrackNotReadable = !track.isReadable();

                        artist = track.getArtist();
                        artistName = "";
                        if (artist != null) {
                            artistName = track.getArtist().getArtistName();
                        }

                        albumTitle = "";
                        if (track.getAlbum() != null) {
                            albumTitle = track.getAlbum().getAlbumTitle();
                        }
                        noOfAlbums = 0;
                        if (track.getArtist() != null) {
                            noOfAlbums = track.getArtist().getArtistNoOfAlbums();
                        }
                        artistThumbUrl = "";
                        if (track.getArtist() != null) {
                            artistThumbUrl = track.getArtist().getThumbnailUrl();
                        }
                        // Stays empty and is only the cover fallback when the track has no album.
                        albumCoverUrl = "";

                        // Subtitle joins the non-blank parts: artist "A" and album "B" give "A -
                        // B", album only gives "B", both blank give "".
                        searchDisplayText = "";
                        if (org.apache.commons.lang3.StringUtils.isNotBlank(artistName)) {
                            searchDisplayText = artistName;
                        }

                        if (org.apache.commons.lang3.StringUtils.isNotBlank(albumTitle)) {
                            if (org.apache.commons.lang3.StringUtils.isNotBlank(searchDisplayText)) {
                                searchDisplayText += " - ";
                            }
                            searchDisplayText += albumTitle;
                        }

                        ListItem item = null;

                        // Each of the six constants has a case, so item is never null after the
                        // switch.
                        switch(getListType()) {
                            case TYPE_NORMAL:
                            case TYPE_PLAYLIST:
                            case TYPE_CHARTS:
                                item = new ListItem(ListItemLayout.LIST_ITEM_COUNT_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                                item.setSubtitle(searchDisplayText);
                                break;
                            case TYPE_ALBUM:
                            case TYPE_RECOMMENDED:
                                item = new ListItem(ListItemLayout.LIST_ITEM_COUNT_TEXT_PLAYICON_CONTEXT_MENU);
                                break;
                            case TYPE_SEARCH_TRACK:
                                item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                                item.setSubtitle(searchDisplayText);
                                break;
                        }

                        item.setTitle(trackTitle);
                        item.setMenuResId(getTrackMenuResId());

                        // -1 marks "no alternative" for PlaylistEntry2.
                        long deezerAlternativeTrackId = (track.getAlternative() == null ? -1 : track.getAlternative().getId());

                        // Missing album or artist ids become -1, and the album cover falls back to
                        // an empty string.
                        PlaylistEntry2 playlistEntry = new PlaylistEntry2(track.getTitle(), track.getId(), deezerAlternativeTrackId, artistName,
                                albumTitle, track.isReadable(), (track.getAlbum() != null ? track.getAlbum().getAlbumId() : -1),
                                (track.getArtist() != null ? track.getArtist().getArtistId() : -1),
                                getPlaylistId(), noOfAlbums, (track.getAlbum() != null ? track.getAlbum().getAlbumCover() : ""), artistThumbUrl,
                                getSourceTitle(), (track.getAlbum() != null ? track.getAlbum().getCoverBig() : albumCoverUrl));

                        // Example: an unreadable track with an alternative stays enabled and is
                        // matched by the alternative's id when checking what plays.
                        if (isTrackNotReadable && (track.getAlternative() == null)) {
                            item.setUnavailable(true);
                            item.setDimmed(true);
                        } else {
                            item.setUnavailable(false);
                            item.setDimmed(false);
                        }

                        // isCurrentlyPlaying and startPlayback both read this entry back from the
                        // row.
                        item.setData(playlistEntry);
                        queue.add(item);
                    }
                }
            }
        }
        return queue;
    }

    /**
     * Maps the tapped row to a track index. With a header, a null item at position 0 enables
     * shuffle and keeps index 0; other positions drop by one, so tapping position 3 plays track 2.
     */
    private void startPlayback(int pos, ListItem listItem) {
        boolean selectingAlreadyPlayingTrack = false;
        boolean shuffleAlbum = false;

        int listIdx = pos;

        if (hasShuffleHeader()) {
            if (listItem == null && pos == 0) {
                // shuffle!
                shuffleAlbum = true;
                deezerManager.setShuffleEnabled(true);
            } else {
                listIdx -= 1;
            }
        }

        if (listItem != null) {
            if (listItem.getData() instanceof PlaylistEntry2) {
                PlaylistEntry2 currentDeezerPlaylistEntry = (PlaylistEntry2) listItem.getData();

                // Same play-state test as isCurrentlyPlaying; tapping the track already playing
                // opens the now-playing screen instead of restarting it.
                if (((playerStateManager.isPaused(playerSession.getCurrentZone())) || (playerStateManager.isPlaying(playerSession.getCurrentZone()))) &&
                        ((playerStateManager.getPlaybackSource(playerSession.getCurrentZone()) == PlaybackSource.DEEZER_TRACK) || playerStateManager.getPlaybackSource(playerSession.getCurrentZone()) == PlaybackSource.DEEZER_ARTIST)) {
                    if (deezerManager.getCurrentTrack() != null) {
                        long currentDeezerPlaylistEntryId = currentDeezerPlaylistEntry.hasAlternative() ? currentDeezerPlaylistEntry.getAlternativeTrackId() : currentDeezerPlaylistEntry.getTrackId();
                        if (deezerManager.getCurrentTrack().getId() == currentDeezerPlaylistEntryId) {
                            selectingAlreadyPlayingTrack = true;
                        }
                    }
                }
            }
        }

        AppLog.log(logTag, "startTrack - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack);

        if (!selectingAlreadyPlayingTrack) {
            // If no data has loaded yet, the tap does nothing.
            if ((((DataAdapter)viewModel).trackDataSet != null) && (((DataAdapter)viewModel).trackDataSet.getTracks() != null)) {
                startPlaybackFromList(((DataAdapter)viewModel).trackDataSet.getTracks(), listIdx, shuffleAlbum);
            }
        } else {
            // show the now playing screen
            showNowPlayingTracks();
        }

    }

    /**
     * Asks, by broadcast, for the now-playing screen to be shown.
     */
    private void showNowPlayingTracks() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.deezer.now_playing_tracks_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Hands the whole loaded list with the start index to the playback helper, always replacing
     * the queue since appendToQueue is false.
     */
    private void startPlaybackFromList(List<Track> list, int pos, boolean shuffleAlbum) {
        ContainerInfo containerInfo = new ContainerInfo(getContainerId(), getContainerName(), getContainerType(),
                getPlaybackInfo().getValue());
        TrackListOptions options = (TrackListOptions) createTrackOptions();
        // listOwner is this fragment, so playback can tell which screen's list was played.
        options.setOwner(listOwner);
        options.setStartIndex(pos);
        options.setShuffle(shuffleAlbum);
        options.setPlaylistMode(isPlaylistMode());
        options.setAppendToQueue(false);
        options.setAutoPlay(shouldAutoPlay());
        DeezerSingleton.getPlaybackHelper().playTracks(list, containerInfo, getBroadcastManager(), DeezerSingleton.getLoaderTaskClass(), options);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(getEmptyTextResId());
        return emptyView;
    }

    /**
     * Reacts only to events for the zone current now. A play start from a track or artist source
     * reloads the list in playlist mode, else it only re-marks rows. In playlist mode, an
     * END_OF_TRACK on the last track with the player stopped shows a toast and asks to close the
     * now-playing queue. Example: with 12 tracks, this fires at index 11.
     */
    @Override
    public void onEvent(Zone zone, PlaybackSource playbackSource, PlayerEvent playerEvent) {
        // Compares zone references, not values.
        if (zone == playerSession.getCurrentZone()) {
            if (((playbackSource == PlaybackSource.DEEZER_TRACK) || (playbackSource == PlaybackSource.DEEZER_ARTIST))
                    && (playerEvent == PlayerEvent.PLAY_STARTED)) {

                if (isPlaylistMode()) {
                    ((DataAdapter)viewModel).trackDataSet = null;
                    reloadData();
                } else {
                    notifyItemsChanged(false);
                }

            } else if (isPlaylistMode() && ((DataAdapter)viewModel).trackDataSet != null
                    && ((DataAdapter)viewModel).trackDataSet.getTracks() != null && ((DataAdapter)viewModel).trackDataSet.getTracks().size() > 0) {

                // Indexes are zero-based, so the last track is at size minus one.
                if (deezerManager.getCurrentIndex() == ((DataAdapter)viewModel).trackDataSet.getTracks().size() - 1) {
                    if ((playbackSource == PlaybackSource.DEEZER_TRACK) || (playbackSource == PlaybackSource.DEEZER_ARTIST)) {
                        if (playerEvent == PlayerEvent.END_OF_TRACK) {
                            if (!(playerStateManager.isPlaying(zone)) &&
                                    !(playerStateManager.isPaused(zone)) &&
                                    isPlaylistMode()) {
                                Toast.makeText(getActivity().getApplicationContext(), R.string.Reached_the_end_of_the_playlist, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                intent.setAction("com.solrovia.playfi.deezer.pop_now_playing_queue_fragment");
                                getBroadcastManager().sendBroadcast(intent);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the number of tracks in the new page, not the running total. With data present, new
     * tracks are appended to the existing list, and a new set takes the page's checksum, limit,
     * offset and total with that list. Example: 20 held plus a page of 20 gives 40 tracks and
     * returns 20.
     */
    @Override
    protected int mergeResultSet(Intent i) {
        int size = 0;
        // An extra that is not a TrackDataSet leaves the data untouched and returns 0.
        if (i.getSerializableExtra("ResultSet") instanceof TrackDataSet) {
            TrackDataSet resultSet = (TrackDataSet) i.getSerializableExtra("ResultSet");
            if (((DataAdapter)viewModel).trackDataSet != null) {
                TrackDataSet dataSet = new TrackDataSet();
                dataSet.setChecksum(resultSet.getChecksum());
                dataSet.setLimit(resultSet.getLimit());
                dataSet.setOffset(resultSet.getOffset());
                dataSet.setTotal(resultSet.getTotal());
                ((DataAdapter)viewModel).trackDataSet.getTracks().addAll(resultSet.getTracks());
                dataSet.setTracks(((DataAdapter)viewModel).trackDataSet.getTracks());
                ((DataAdapter)viewModel).trackDataSet = dataSet;
            } else {
                ((DataAdapter)viewModel).trackDataSet = resultSet;
            }
            if (resultSet.getTracks() != null) {
                size = resultSet.getTracks().size();
            }
        }
        return size;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        int resId = getMenuResId();
        if (resId >= 0) {
            inflater.inflate(resId, menu);
        }
    }

    /**
     * The header is added after super creates the list, which is why row positions are shifted by
     * one in startPlayback.
     */
    @Override
    protected View onCreateView(Context context, ViewGroup parent, Bundle savedInstanceState) {
        View contentView = super.onCreateView(context, parent, savedInstanceState);

        if (hasShuffleHeader()) {
            View shuffleView = View.inflate(context, R.layout.generic_list_item_shuffle, null);
            ApplicationSingleton.applyDefaultPadding(shuffleView);
            getListView().addHeaderView(shuffleView);
        }

        return contentView;
    }

    @Override
    protected int getThemeResId() {
        // Applies the service-specific theme to the screen.
        return R.style.Theme_Deezer;
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState, String keyPostFix) {
        // intentionally empty
    }

    @Override
    protected void onSaveState(Bundle outState, String keyPostFix) {
        // intentionally empty
    }

}
