/*
 * Builds and runs a paged, playable song list. Each loaded page arrives as a serialized Song list
 * under "ResultSet". It is appended to or replaces the held tracks, then turned into list items
 * whose art, play icon and disabled state depend on the current zone's playback. Tapping an item
 * plays it, or starts a shuffled run from the optional header, while each item's menu queues songs
 * or opens a chain of playlist dialogs whose type, track and typed name are saved and restored
 * with the fragment. Both setMenuVisibility and onResume start a load or refresh once the fragment
 * is visible and ready, and startLoading registers for incremental pages that feed songs into the
 * track controller until noMoreData.
 */
package com.solrovia.playfi.mediabrowser.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.media.MediaController;
import com.solrovia.playfi.localmedia.PlaylistDialog;
import com.solrovia.playfi.localmedia.listener.AddToPlaylistListener;
import com.solrovia.playfi.media.library.IncrementalLoadCallback;
import com.solrovia.playfi.library.model.MediaCategory;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract fragment that can load, show, and play a list of songs.
 */
public abstract class AbstractTrackListFragment extends BaseListFragment
        implements PlaylistDialog.PlaylistDialogListener,
                AddToPlaylistListener,
                IncrementalLoadCallback,
                AsyncTaskExecutorService.IncrementalLoadListener {
    private PopupMenu actionPopup;
    /**
     * Position in getTracks of the track whose menu was last used; saved with the dialog state so
     * a reopened dialog targets the same song.
     */
    private int selectedTrackPosition;
    /**
     * The playlist dialog last created, if any; whether it is non-null decides if saveState writes
     * any dialog keys at all.
     */
    private androidx.appcompat.app.AlertDialog dialog;
    /**
     * Text typed into the create-playlist dialog, kept so a recreated dialog comes back with the
     * same name.
     */
    private String currentPlaylistName;
    /**
     * Whether the invalid-name dialog was raised for an empty name; passed back into that dialog
     * when it is restored.
     */
    private boolean invalidName;
    /**
     * Which playlist dialog was shown last; restoreState switches on it to rebuild the right one.
     */
    private PlaylistDialog.DialogType currentDialogType;
    /**
     * When true, becoming visible only refreshes the list instead of loading; both visibility
     * paths reset it to false.
     */
    private boolean pendingLoad;
    /**
     * Last value given to setMenuVisibility; gates loading in onResume and is reported through
     * getListConfig and isMenuVisibleForLoad.
     */
    protected boolean menuVisible;

    /**
     * Bundle keys for the dialog state; they are written only when a dialog exists, so
     * restoreState otherwise reads the defaults 0, false and null.
     */
    private final String playlistTrackPositionKey = "com.solrovia.playfi.mediabrowser.playlist_track_position";
    private final String alertDialogShowingKey = "com.solrovia.playfi.mediabrowser.alert_dialog_showing";
    private final String currentDialogKey = "com.solrovia.playfi.mediabrowser.current_dialog";
    private final String invalidNameBooleanKey = "com.solrovia.playfi.mediabrowser.invalid_name_boolean";
    private final String currentPlaylistNameKey = "com.solrovia.playfi.mediabrowser.current_playlist_name";

    /**
     * Loads arrive in pages of getPageSize() songs (50) rather than all at once.
     */
    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    /**
     * Holds the state needed to rebuild the list.
     */
    public class ListConfig {
        public final RuntimePermissionsHelper adapter;
        public final boolean shuffleEnabled;
        public final boolean visible;
        public final String title;

        ListConfig(RuntimePermissionsHelper adapter, boolean shuffleEnabled, boolean visible, String title) {
            this.adapter = adapter;
            this.shuffleEnabled = shuffleEnabled;
            this.visible = visible;
            this.title = title;
        }
    }

    /**
     * Subclasses return true to show album art; createListItems uses it to pick the item layout
     * and to decide whether an art URL is set.
     */
    protected boolean usesAlbumArtLayout() {
        return false;
    }

    /**
     * When true, list position 0 is a shuffle row: createView adds it and onItemClicked shifts
     * every other position down by one.
     */
    protected boolean hasShuffleHeader() {
        return isShuffleSupported();
    }

    @Override
    protected Object getTrackController() {
        return trackController;
    }

    @Override
    protected Object getListConfig() {
        return new ListConfig(getPermissionsHelper(), isDataLoaded(), menuVisible, getTitle());
    }

    /**
     * Returns whether the track with the given URI is currently playing locally on this device or not.
     * @return <b>true</b> if the track is playing, <b>false</b> otherwise.
     */
    private boolean isSongPlayingLocally(final String songUri) {
        // A song counts as playing only when the current zone is playing or paused, the source is
        // local media, the now-playing URI matches case-insensitively, and the controller's
        // current category equals this fragment's category; the same URI playing under another
        // category returns false.
        MediaCategory category = trackController.getCurrentCategory();

        Zone currentZone = zoneProvider.getCurrentZone();
        if ((playbackController.isPlaying(currentZone) || playbackController.isPaused(currentZone)) /* Check if there is a playback on the Zone*/
                && playbackController.getAudioSource(currentZone) == PlaybackSource.LOCAL_MEDIA ) /* Source is Local Media*/ {
            Song nowPlayingSong = playbackController.getCurrentSong(currentZone);
            if (nowPlayingSong != null && nowPlayingSong.getSongURI().equalsIgnoreCase(songUri)) {
                // Check that the category matches
                if (getCategory() == category) {
                    return true;
                } else {
                    // Playing in a different category
                    return false;
                }
            }
        }

        return false;
    }

    @Override
    public boolean onIncrementalLoadFailure(String label, Intent resultIntent) {
        AppLog.warn(getLogTag(), "onIncrementalLoadFailure");
        // Stops receiving further pages after a failure.
        trackController.setIncrementalLoadCallback((IncrementalLoadCallback) null);
        return false;
    }

    @Override
    protected void saveState(Bundle outState, String key) {
        super.saveState(outState, key);

        // isShowing() is stored alongside, so a dialog that was created but already dismissed is
        // saved without being reopened on restore.
        if (dialog != null) {
            outState.putInt(playlistTrackPositionKey, selectedTrackPosition);
            outState.putBoolean(alertDialogShowingKey, dialog.isShowing());
            outState.putSerializable(currentDialogKey, currentDialogType);
            outState.putBoolean(invalidNameBooleanKey, invalidName);
            outState.putString(currentPlaylistNameKey, currentPlaylistName);
        }
    }

    @Override
    protected int processLoadResult(Intent resultIntent) {
        // An incremental load appends the page while a full load replaces the held tracks. The
        // return value is the page size, not the total: a second page of 50 on top of 50 returns
        // 50 while the log shows 100.
        ArrayList<Song> list = (ArrayList<Song>) resultIntent.getSerializableExtra("ResultSet");
        if (isIncrementalLoad()) {
            addTracks(list);
        } else {
            replaceTracks(list);
        }

        ArrayList<Song> items = getTracks();

        AppLog.debug(TAG, "onLoadSuccess Size ["+items.size()+"]");

        return list.size();
    }

    @Override
    public void startLoading() {
        // Skipped once loaderStarted is set; registering as the incremental callback lets later
        // pages reach onIncrementalLoadSuccess.
        if (!loaderStarted) {
            startLoader(loaderId, getPageSize());
            trackController.setIncrementalLoadCallback(this);
        }
    }

    @Override
    protected boolean isMenuVisibleForLoad() {
        return menuVisible;
    }

    @Override
    public void onCreateNewPlaylistTextChanged(String text) {
        AppLog.verbose(TAG, "onCreateNewPlaylistTextChanged - " + text);
        // Kept so the create-playlist dialog can be rebuilt with the same text after recreation.
        currentPlaylistName = text;
    }

    @Override
    public void onRefresh() {
        reloadTracks();
    }

    @Override
    protected String getDefaultQuery() {
        return null; // Always retrieve all objects.
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        AppLog.debug(TAG, "setMenuVisibility this [" + this + "], visible: " + menuVisible);
        super.setMenuVisibility(menuVisible);
        // Stored before the null check so onResume sees the latest visibility even when the
        // controllers are not set yet.
        this.menuVisible = menuVisible;

        // Without the controllers nothing can load, so the call only records visibility.
        if (playbackController == null || zoneProvider == null) {
            return;
        }

        if (menuVisible && isReadyToLoad()) { // The fragment is now visible.
            // Data already loaded, or a pending load, only needs the views redrawn; otherwise a
            // full load starts. onResume repeats this same branch.
            if (isDataLoaded() || pendingLoad) {
                pendingLoad = false;
                // Simply refresh the ListView if it has already been created.
                refreshList();
            } else {
                loadTracks(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing the popup and dialog here keeps their windows from outliving the fragment's
        // activity.
        if (actionPopup != null) {
            actionPopup.dismiss();
            actionPopup = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

    }

    @Override
    public int onIncrementalLoadSuccess(String pageLabel, Object results, Intent resultIntent, boolean noMoreData) {
        AppLog.info(getLogTag(), "onIncrementalLoadSuccess - noMoreData: " + noMoreData);

        if (noMoreData) {
            // deregister ourselves from receiving any more callbacks
            trackController.setIncrementalLoadCallback((IncrementalLoadCallback) null);
        }

        // Each song of the page is added to the track controller for the current zone with the
        // false flag, and one refresh runs only after the last page and only if the controller
        // reports it needs one. A non-list result counts as zero songs.
        if (results instanceof ArrayList) {
            ArrayList<Song> list = (ArrayList) results;
            for (Song s : list) {
                trackController.addTrack(s, zoneProvider.getCurrentZone(), false);
            }

            if (noMoreData && trackController.needsRefresh()) {
                trackController.refresh(true, false);
            }

            return list.size();
        }

        return 0;
    }

    @Override
    protected boolean isItemDisabled(ListItem listItem, int position) {
        // The item is disabled whenever the player reports any error other than NO_ERROR for the
        // song's URI in the current zone.
        String songUri = getTracks().get(position).getSongURI();

        return !(playbackController.getPlayError(songUri, ApplicationSingleton.getInstance().getCurrentZone()) == PlayerError.NO_ERROR);
    }

    @Override
    protected List<ListItem> createListItems(Object rawData) {
        // Null input gives an empty list and null songs are skipped. Each item's tag holds the
        // song URI, which isItemPlaying and onItemClicked use to match the now-playing song.
        List<ListItem> listItemList = new ArrayList<>();

        if (rawData != null) {
            List<Song> data = (ArrayList<Song>) rawData;
            for (Song song : data) {
                if (song != null) {
                    ListItem item;
                    if (usesAlbumArtLayout()) {
                        item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                    } else {
                        item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                    }
                    item.setTitle(song.getSongName());
                    item.setSubtitle(song.getArtistName());
                    item.setTag(song.getSongURI());

                    if (usesAlbumArtLayout()) {
                        String url = song.getAlbumArtURI();
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                            url = "file://" + url;
                        }
                        item.setArtUrl(url);
                        AppLog.debug(TAG, "Image Url : " + song.getAlbumArtURI());
                    }

                    // Every song item carries the playlist-add menu handled in onMenuItemClicked.
                    item.setContextMenu(R.menu.playlist_add_menu);
                    listItemList.add(item);
                }
            }
        }

        return listItemList;
    }

    @Override
    protected boolean isItemPlaying(ListItem item, int position) {
        // The tag set in createListItems is the song URI.
        return isSongPlayingLocally((String) item.getTag());
    }

    @Override
    public void onIncrementalLoadCanceled(String pageLabel) {
        AppLog.warn(getLogTag(), "onIncrementalLoadCanceled");
        // deregister ourselves from receiving any more callbacks
        trackController.setIncrementalLoadCallback((IncrementalLoadCallback) null);
    }

    @Override
    public void onAttach(Context context) {
        AppLog.debug(TAG, "onAttach this [" + this + "]");
        super.onAttach(context);
    }

    @Override
    protected AsyncTaskExecutorService.IncrementalLoadListener getIncrementalLoadListener() {
        // The fragment itself handles incremental page events.
        return this;
    }

    /**
     * Set up the songs list.
     */
    @Override
    protected View createView(Context context, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The header is added after super builds the list view, so it sits at position 0, which
        // onItemClicked treats as shuffle.
        View result = super.createView(context, viewGroup, savedInstanceState);

        if (hasShuffleHeader()) {
            // Set up the shuffle header.
            View shuffle = View.inflate(context, R.layout.generic_list_item_shuffle, null);
            ApplicationSingleton.applyDefaultPadding(shuffle);
            getListView().addHeaderView(shuffle);
        }

        return result;
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String key) {
        super.restoreState(savedInstanceState, key);

        // A dialog is rebuilt only if it was showing and the saved position still indexes the
        // restored tracks; e.g. position 12 with 10 tracks reopens nothing.
        selectedTrackPosition = savedInstanceState.getInt(playlistTrackPositionKey);
        boolean showAlertDialog = savedInstanceState.getBoolean(alertDialogShowingKey, false);
        currentDialogType = (PlaylistDialog.DialogType) savedInstanceState.getSerializable(currentDialogKey);
        invalidName = savedInstanceState.getBoolean(invalidNameBooleanKey, false);
        currentPlaylistName = savedInstanceState.getString(currentPlaylistNameKey);
        ArrayList<Song> tracks = getTracks();
        if (showAlertDialog && tracks.size() > selectedTrackPosition) {
            switch (currentDialogType) {
                case ADD_TO_PLAYLIST_DIALOG:
                    showAddToPlaylistDialog(getActivity(), tracks.get(selectedTrackPosition));
                    break;
                case CREATE_NEW_PLAYLIST_DIALOG:
                    // A missing name becomes empty before the create dialog is reopened with it.
                    if (currentPlaylistName == null) {
                        currentPlaylistName = "";
                    }
                    onCreateNewPlaylistClicked(getActivity(), tracks.get(selectedTrackPosition), currentPlaylistName);
                    break;
                case INVALID_NAME_DIALOG:
                    // The saved empty-name flag picks the same invalid-name dialog variant as
                    // before.
                    onInvalidNameClicked(getActivity(), invalidName, tracks.get(selectedTrackPosition));
                    break;
                case ALREADY_ADDED_TRACK_DIALOG:
                    onAlreadyAddedTrackClicked(getActivity());
                    break;
            }
        }
    }

    @Override
    protected boolean onMenuItemClicked(PopupMenu popupMenu, MenuItem item, ListItem listItem, int position) {
        AppLog.verbose(TAG, "position clicked: " + position);

        // Stored first so any dialog opened from this menu can be restored for the same track.
        selectedTrackPosition = position;
        Activity activity = getActivity();
        ArrayList<Song> tracks = getTracks();
        switch (item.getItemId()) {
            // Both queue actions play the tapped track instead when a media session is active, and
            // only add it to the queue and set queue metadata when there is none.
            case R.id.play_queue_add_last:
                if (position >= 0 && position < tracks.size()) {
                    if (!playTrackIfReady(position)) {
                        Song songToBeAdded = tracks.get(position);
                        MediaController.getInstance().addToQueueEnd(activity.getApplicationContext(), songToBeAdded, zoneProvider.getCurrentZone());
                        updateQueueMetadata(position);
                    }
                }
                break;

            case R.id.play_queue_add_next:
                if (position >= 0 && position < tracks.size()) {
                    if (!playTrackIfReady(position)) {
                        Song songToBeAdded = tracks.get(position);
                        MediaController.getInstance().addToQueueNext(activity.getApplicationContext(), songToBeAdded, zoneProvider.getCurrentZone());
                        updateQueueMetadata(position);
                    }
                }
                break;

            // Opens the add-to-playlist dialog and reports the click as handled; the queue cases
            // fall through to return false.
            case R.id.playlist_add:
                final Song current = tracks.get(position);
                AppLog.info("temp3", "createAddToPlaylistMenu - playlist_add clicked for " + current);
                showAddToPlaylistDialog(getDialogContext(), current);
                return true;
        }
        return false;
    }

    private void updateQueueMetadata(int position) {
        Song song = getTracks().get(position);
        MediaController mediaController = MediaController.getInstance();
        mediaController.setPlaylistName(getString(getCategory() == MediaCategory.PODCASTS ? R.string.Podcasts : R.string.Songs));
        mediaController.setAlbumArtUri(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P ? "file://" + song.getAlbumArtURI() : song.getAlbumArtURI());
        mediaController.setStationName(getCategory().getStationName());
        mediaController.setStationId("0");
    }

    private boolean playTrackIfReady(int position) {
        // Returns true only when a session exists and playback was requested; callers fall back to
        // queueing on false.
        if (MediaController.getInstance().getActiveSession() != null) {
            playTrackAt(position);
            return true;
        }
        return false;
    }

    private void playTrackAt(int position) {
        ArrayList<Song> tracks = getTracks();
        // Out-of-range positions are only logged. Otherwise the whole list goes to the controller
        // with the start index, unshuffled, plus the category-based name, the song's unprefixed
        // art URI and the station name.
        if (position >= 0 && position < tracks.size()) {
            Song selectedSong = tracks.get(position);
            String playlistName = getString(getCategory() == MediaCategory.PODCASTS ? R.string.Podcasts : R.string.Songs);
            String albumArtUri = selectedSong.getAlbumArtURI();
            String stationName = getCategory().getStationName();
            MediaController.getInstance().play(tracks, position, false, getCategory(), false, getNavigator(), zoneProvider.getCurrentZone(), this, true, playlistName, albumArtUri, stationName, "0");
        } else {
            AppLog.debug(TAG, " Invalid item position " + position);
        }
    }

    public void showAddToPlaylistDialog(Context context, Song song) {
        AppLog.verbose(TAG, "onAddToPlaylistClicked");
        // The type is recorded before showing so saveState and restoreState can reopen this
        // dialog.
        currentDialogType = PlaylistDialog.DialogType.ADD_TO_PLAYLIST_DIALOG;
        dialog = PlaylistDialog.createAddToPlaylistDialog(context, song, this);
        dialog.show();
    }

    @Override
    public void onCreateNewPlaylistClicked(Context context, Song song, String name) {
        AppLog.verbose(TAG, "onCreateNewPlaylistClicked - currentPlaylistName: " + name);
        // Name and type are recorded so a rotation reopens this dialog with the typed text.
        currentPlaylistName = name;
        currentDialogType = PlaylistDialog.DialogType.CREATE_NEW_PLAYLIST_DIALOG;
        dialog = PlaylistDialog.createNewPlaylistDialog(context, song, this, name);
        dialog.show();
    }

    @Override
    public void onInvalidNameClicked(Context context, boolean nameEmpty, Song song) {
        AppLog.verbose(TAG, "onInvalidNameClicked");
        // Here the previous dialog is dismissed first, before the invalid-name dialog replaces the
        // reference.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        currentDialogType = PlaylistDialog.DialogType.INVALID_NAME_DIALOG;
        invalidName = nameEmpty;
        dialog = PlaylistDialog.createInvalidNameDialog(context, nameEmpty, song, this);
        dialog.show();
    }

    @Override
    public void onAlreadyAddedTrackClicked(Context context) {
        AppLog.verbose(TAG, "onAlreadyAddedTrackClicked");
        currentDialogType = PlaylistDialog.DialogType.ALREADY_ADDED_TRACK_DIALOG;
        dialog = PlaylistDialog.createAlreadyAddedTrackDialog(context);
        dialog.show();
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // Clicks are ignored until the local-media permission is granted and Wi-Fi is connected;
        // without Wi-Fi a short toast explains why.
        if (!getPermissionsHelper().ensurePermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            return;
        }

        if (!networkMonitor.isWifiConnected()) {
            Toast.makeText(getActivity(), R.string.WiFi_is_Off, Toast.LENGTH_SHORT).show();
            return;
        }

        int trackPosition = position;

        // With the header, position 0 starts shuffle and the rest shift down one; e.g. list
        // position 3 plays track 2.
        if (hasShuffleHeader()) {
            if (trackPosition == 0) {
                playShuffledTrack();
                return;
            } else {
                trackPosition--; // Adjust for the header view.
            }
        }

        // Tapping the track already playing here opens now playing instead of restarting it.
        if (isSongPlayingLocally((String) item.getTag())) {
            showNowPlayingFragment();
        } else {
            playTrackAt(trackPosition);
        }
    }

    @Override
    protected int getPageSize() {
        // Also the page size passed to startLoader in startLoading.
        return 50;
    }

    private void playShuffledTrack() {
        AppLog.verbose(TAG, "startShuffledTrack called!");
        ArrayList<Song> tracks = getTracks();
        // Plays the whole list from index 0 with the shuffle flag set, using the first song's art;
        // a null or empty list is only logged.
        if (tracks != null && !tracks.isEmpty()) {
            Song song = tracks.get(0);

            String playlistName = getString(getCategory() == MediaCategory.PODCASTS ? R.string.Podcasts : R.string.Songs);
            String albumArtUri = song.getAlbumArtURI();
            String stationName = getCategory().getStationName();
            MediaController.getInstance().play(tracks, 0, true,
                    getCategory(), false,
                    getNavigator(), zoneProvider.getCurrentZone(), this, true,
                    playlistName, albumArtUri, stationName, "0");
        } else {
            AppLog.debug(TAG, "Invalid metadata");
        }
    }

    private void showNowPlayingFragment() {
        Intent launchIntent = new Intent();
        // The action matches the now-playing case in MediaBrowserReceiver, which shows now playing
        // whenever no zone extra is present, as here.
        launchIntent.setAction("com.solrovia.playfi.mediabrowser.now_playing_fragment");
        getNavigator().handleIntent(launchIntent);
    }

    @Override
    public void onResume() {
        // Runs the same visible-and-ready check as setMenuVisibility, so a fragment resumed while
        // shown loads or refreshes.
        super.onResume();

        // The fragment isn't hidden.
        if (menuVisible && isReadyToLoad()) {
            if (isDataLoaded() || pendingLoad) {
                pendingLoad = false;
                // Simply refresh the ListView if it has already been created.
                refreshList();
            } else {
                loadTracks(true);
            }
        }
    }
}
