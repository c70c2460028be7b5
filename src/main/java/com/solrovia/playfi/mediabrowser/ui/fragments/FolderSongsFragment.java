/*
 * Shows the songs of one local media folder as a list with a shuffle row on top, plays them
 * through the MediaController singleton and runs the chain of add-to-playlist dialogs. onAttach
 * reads name, id and category from the arguments before fetchItems, getTitle or any playback call
 * uses them. Taps and context menu actions turn list positions into indexes into getItems() and
 * pass the whole list plus a start index to the controller. The fields trackPosition, dialogType,
 * playlistName and invalidNameFlag record which dialog is open, so onRestoreState can rebuild it
 * after recreation. A trackPosition of -5 marks a dialog for all songs; any other value is the
 * index of one song.
 */
package com.solrovia.playfi.mediabrowser.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.library.model.MediaCategory;
import com.solrovia.playfi.media.MediaController;
import com.solrovia.playfi.localmedia.PlaylistDialog;
import com.solrovia.playfi.localmedia.PlaylistDialog.DialogType;
import com.solrovia.playfi.mediabrowser.ui.IndexedAsyncMediaBrowserFragment;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that represents the songs of a parent folder screen.
 */
public class FolderSongsFragment extends IndexedAsyncMediaBrowserFragment
        implements PlaylistDialog.PlaylistActionListener, PlaylistDialog.PlaylistDialogListener {

    /**
     * The folder name serves as the library lookup key, the screen title, the playback source name
     * and, here, the playback source key.
     */
    protected String name;
    protected String id;
    /**
     * Either -5 for a dialog covering the whole list or the song index set by
     * onContextMenuItemSelected; onRestoreState reads it to pick which dialog to reopen.
     */
    private int trackPosition;
    private DialogType dialogType;
    private boolean invalidNameFlag;
    /**
     * The one playlist dialog on screen, replaced by each show method and dismissed and cleared in
     * onPause.
     */
    private androidx.appcompat.app.AlertDialog dialog;

    /**
     * Text typed so far for a new playlist, kept current by the name-changed callbacks so a
     * recreated create dialog shows the same text.
     */
    private String playlistName;
    private MediaCategory category;

    /**
     * Bundle keys for the dialog state; they are written together only while a dialog reference
     * exists.
     */
    private final String playlistTrackPositionKey = "com.solrovia.playfi.mediabrowser.playlist_track_position";
    private final String alertDialogShowingKey = "com.solrovia.playfi.mediabrowser.alert_dialog_showing";
    private final String currentDialogKey = "com.solrovia.playfi.mediabrowser.current_dialog";
    private final String invalidNameBooleanKey = "com.solrovia.playfi.mediabrowser.invalid_name_boolean";
    private final String currentPlaylistNameKey = "com.solrovia.playfi.mediabrowser.current_playlist_name";

    @Override
    public void onAttach(Context context) {
        AppLog.info(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);

        // With no arguments, name, id and category stay null, and every lookup, title and source
        // value built from them is null too.
        Bundle args = getArguments();

        if (args != null) {
            name = args.getString("com.solrovia.playfi.mediabrowser.extra.name");
            id = args.getString("com.solrovia.playfi.mediabrowser.extra.id");
            category = (MediaCategory) args.getSerializable("com.solrovia.playfi.mediabrowser.extra.category");
        }

        AppLog.debug(logTag, "mName: " + name + ", mId: " + id + ", mCategory: " + category);
    }

    /**
     * Checks whether the given song is the one currently playing from local media in the
     * category of this screen.
     *
     * @param songUri   The song URI.
     *
     * @return  True if the song is currently playing, false otherwise.
     */
    private boolean isCurrentlyPlayingSong(String songUri) {

        // This local shadows the field: it is the library's current category, compared below with
        // this screen's getCategory(), so a URI playing from another category does not count as
        // playing here.
        MediaCategory category = libraryManager.getCurrentCategory();
        Zone activeZone = appSettings.getActiveZone();
        // Only a local media source that is playing or paused can match; any other source or a
        // stopped zone gives false.
        if ((playerManager.isPlaying(activeZone) ||
                playerManager.isPaused(activeZone))
                && playerManager.getPlaybackSource(activeZone)
                == PlaybackSource.LOCAL_MEDIA) {
            Song currentSong = playerManager.getCurrentSong(activeZone);
            if (currentSong != null) {
                // URIs are compared ignoring case, so "Song.MP3" and "song.mp3" count as the same
                // track.
                boolean songMatch = currentSong.getSongURI()
                        .equalsIgnoreCase(songUri);
                if (songMatch && (getCategory() == category)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Shows the Add to Playlist dialog for all songs of this folder.
     */
    private void showAddToPlaylistDialog() {
        AppLog.debug(logTag, "addItemsToPlaylistDialog (folder)");
        // -5 tells onRestoreState to call this method again rather than a per-song variant.
        trackPosition = -5;
        dialogType = DialogType.ADD_TO_PLAYLIST_DIALOG;

        ArrayList<Song> songs = getItems();
        dialog = PlaylistDialog.createAddToPlaylistDialog(getActivity(), songs, this);
        dialog.show();
    }

    /**
     * Plays the songs of the list in shuffled order.
     */
    private void playShuffledTracks() {
        AppLog.debug(logTag, "startShuffledTrack called!");

        ArrayList<Song> songs = getItems();

        // Requires at least one song, since the first song's album supplies the source art.
        Song song = songs.get(0);

        String currentSourceName = name;
        String currentSourceArt = libraryManager.getAlbumArtPath(song.getAlbumId());
        String currentSourceType = getCategory().getValue();
        String currentSourceKey = getSourceKey();

        // Differs from playTrackAt only by starting at index 0 with the third argument true.
        MediaController.getInstance().play(songs, 0, true, getCategory(), false, getBroadcastManager(), appSettings.getActiveZone(), true, currentSourceName, currentSourceArt, currentSourceType, currentSourceKey);
    }

    /**
     * Opens the device's Now Playing screen.
     */
    private void openNowPlayingScreen() {
        Intent i = new Intent();
        // The switch to Now Playing is requested by a local broadcast; whatever receives this
        // action performs it.
        i.setAction("com.solrovia.playfi.mediabrowser.now_playing_fragment");
        getBroadcastManager().sendBroadcast(i);
    }

    /**
     * A method to get the current song and set the play back information once added in the play
     * queue.
     *
     * @param position  the song position of the song being currently added to the play queue.
     */
    @SuppressLint("MissingPermission")
    private void setPlaybackInfo(int position) {
        ArrayList<Song> songs = getItems();

        // Positions outside the list leave the controller's source details unchanged.
        if (position >= 0 && position < songs.size()) {
            Song song = songs.get(position);
            MediaController mediaController = MediaController.getInstance();
            mediaController.setNowPlayingTitle(name);
            String artUri = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P ?
                    "file://" + libraryManager.getAlbumArtPath(song.getAlbumId()) :
                    libraryManager.getAlbumArtPath(song.getAlbumId());
            mediaController.setNowPlayingArtUri(artUri);
            mediaController.setNowPlayingCategory(getCategory().getValue());
            mediaController.setNowPlayingId(getSourceKey());
        }
    }

    /**
     * Plays the track at the desired position when the media controller has a current source.
     * @param position  The desired position to be played.
     * @return  True if the track was played, false otherwise.
     */
    private boolean playIfPlayerReady(int position) {
        // With a current source the track is played at once and true is returned; callers queue
        // the song only on false.
        if (MediaController.getInstance().getQueue() != null) {
            playTrackAt(position);
            return true;
        }
        return false;
    }

    /**
     * A method to play a track within the play back
     * @param position  The position of the song to be played.
     */
    private void playTrackAt(int position) {
        ArrayList<Song> songs = getItems();
        // Out-of-range positions are only logged and nothing plays.
        if (position >= 0 && position < songs.size()) {
            Song song = songs.get(position);
            String currentSourceName = name;
            String currentSourceArt = libraryManager.getAlbumArtPath(song.getAlbumId());
            String currentSourceType = getCategory().getValue();
            String currentSourceKey = getSourceKey();


            // The whole list goes with the start index, so playback can continue through the rest
            // of the folder.
            MediaController.getInstance().play(songs, position, false, getCategory(), false, getBroadcastManager(), appSettings.getActiveZone(), true, currentSourceName, currentSourceArt, currentSourceType, currentSourceKey);
        } else {
            AppLog.info(logTag, " Invalid item position " + position);
        }
    }

    /**
     * Callback method from {@link PlaylistDialog.PlaylistActionListener}, called as the user
     * types the name of the new playlist.
     *
     * @param name The name of the playlist to create.
     */
    @Override
    public void onAlbumPlaylistNameChanged(String name) {
        AppLog.debug(logTag, "onCreateNewAlbumPlaylistTextChanged - " + name);

        playlistName = name;
    }

    @Override
    public void onResume() {
        AppLog.info(logTag, "onResume this [" + this + "]");

        super.onResume();

        // Reloads only when a refresh is due and the list already has an adapter.
        if (shouldRefreshData() && hasAdapter()) {
            reloadData();
        }
    }

    @Override
    protected ArrayList<Song> fetchItems() {

        // Without the local media permission, null is returned and no library query runs.
        if (!getPermissionRequester().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            return null;
        }

        if (shouldRefreshData()) {
            // Dropping the cached entry under getCacheKey() makes the next lookup come from the
            // library.
            MediaController.getInstance().invalidate(getCacheKey());
        }

        // The folder is looked up by its name, not by id.
        return libraryManager.getSongsOfFolder(name);
    }

    @Override
    protected View createSongListView(Context context, ViewGroup container, Bundle savedInstanceState) {

        View view = super.createSongListView(context, container, savedInstanceState);

        // The shuffle row becomes the list's first header, so list position 0 is the shuffle row
        // and song positions are shifted by one in onItemClick.
        View shuffleButton = View.inflate(context, R.layout.generic_list_item_shuffle, null);

        AppSession.applyTheme(shuffleButton);

        getListView().addHeaderView(shuffleButton);

        return view;
    }

    /**
     * The folder name doubles as the source key; GenreSongsFragment returns the id instead.
     */
    protected String getSourceKey() {
        return name;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_add_to_playlist:
                showAddToPlaylistDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected MediaCategory getCategory() {
        return category;
    }

    /**
     * Callback method from {@link PlaylistDialog.PlaylistDialogListener}, called as the user
     * types the name of the new playlist.
     *
     * @param name The name of the playlist to create
     */
    @Override
    public void onCreateNewPlaylistNameChanged(String name) {
        AppLog.debug(logTag, "onCreateNewPlaylistTextChanged - " + name);
        playlistName = name;
    }

    @Override
    protected boolean isShuffleEnabled() {
        return true;
    }

    @Override
    protected boolean isFilterEnabled() {
        return true;
    }

    @Override
    protected boolean isItemPlaying(ListItem listItem, int position) {
        // The tag holds the song URI that createListItems stored.
        return isCurrentlyPlayingSong((String) listItem.getTag());
    }

    @Override
    protected CharSequence getTitle() {
        return name;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clearing the reference also means state saved after a pause finds no dialog and stores
        // no dialog keys.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void onSaveViewState(Bundle savedInstanceState, String tag) {
        super.onSaveViewState(savedInstanceState, tag);

        // Nothing is stored without a dialog; isShowing() is saved so restore reopens only a
        // dialog that was visible.
        if (dialog != null) {
            savedInstanceState.putInt(playlistTrackPositionKey, trackPosition);
            savedInstanceState.putBoolean(alertDialogShowingKey, dialog.isShowing());
            savedInstanceState.putSerializable(currentDialogKey, dialogType);
            savedInstanceState.putBoolean(invalidNameBooleanKey, invalidNameFlag);
            savedInstanceState.putString(currentPlaylistNameKey, playlistName);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLog.info(logTag, "onCreateOptionsMenu [" + this + "]");

        inflater.inflate(R.menu.mediabrowser_add_to_playlist, menu);
    }

    @Override
    protected void onItemClick(AdapterView<?> l, View v, int position, long id, ListItem item) {

        if (!getPermissionRequester().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            return;
        }

        // The Wi-Fi check comes after the permission check; with Wi-Fi off a short toast is shown
        // and nothing plays.
        if (!controller.isWifiEnabled()) {
            Toast.makeText(getActivity(),
                    R.string.WiFi_is_Off,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Position 0 is the shuffle header added in createSongListView.
        if (position == 0) {
            playShuffledTracks();
        } else {
            // The shuffle header takes the first position of the list
            int songPosition = position - 1;

            // Tapping the song already playing opens Now Playing instead of starting it again.
            if (isCurrentlyPlayingSong((String) item.getTag())) {
                openNowPlayingScreen();
            } else {
                playTrackAt(songPosition);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu to be called and add the playlist action.
        setHasOptionsMenu(true);
    }

    @Override
    protected List<ListItem> createListItems(Object items) {
        List<ListItem> listItems = new ArrayList<>();
        ArrayList<Song> songs = getItems();
        // A null list gives an empty result, and null songs are skipped, so there can be fewer
        // rows than entries in getItems().
        if (songs != null) {
            for (Song song : songs) {
                if (song != null) {

                    ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);

                    listItem.setTitle((CharSequence) song.getSongName());
                    listItem.setLabel(song.getArtistName());
                    // isItemPlaying reads this URI tag back to mark the playing row.
                    listItem.setTag((Object) song.getSongURI());
                    listItem.setPadding(R.menu.playlist_add_menu);
                    listItems.add(listItem);
                }
            }
        }

        return listItems;
    }

    @Override
    public boolean isItemDisabled(ListItem listItem, int position) {
        Song song = getItems().get(position);
        String songUri = song.getSongURI();
        // A row is disabled when checkPlayable for the current zone returns anything other than
        // NO_ERROR.
        PlayerError error = playerManager.getPlayError(songUri, AppSession.getInstance().getCurrentZone());

        return !(error == PlayerError.NO_ERROR);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View mEmptyView = inflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        ((TextView)mEmptyView).setText(R.string.No_songs_are_loaded_on_this_device);
        return mEmptyView;
    }

    /**
     * Callback method from {@link PlaylistDialog.PlaylistActionListener}. Shows a dialog
     * window to inform the user that the tracks are already in the playlist.
     *
     * @param applicationContext    The application context.
     */
    @Override
    public void onAlreadyAddedTracksClicked(Context applicationContext) {
        AppLog.debug(logTag, "onAlreadyAddedTracksClicked (album)");

        // -5 makes onRestoreState route this dialog back here rather than to
        // showAlreadyAddedTrackDialog.
        trackPosition = -5;
        dialogType = DialogType.ALREADY_ADDED_TRACK_DIALOG;
        dialog = PlaylistDialog.createAlreadyAddedDialog(applicationContext);
        dialog.show();
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState, String tag) {
        super.onRestoreState(savedInstanceState, tag);

        // getInt gives 0 when the key is missing, which is taken as the first song's index.
        trackPosition = savedInstanceState.getInt(playlistTrackPositionKey);
        boolean alertDialogShowing = savedInstanceState.getBoolean(alertDialogShowingKey, false);
        dialogType = (DialogType) savedInstanceState.getSerializable(currentDialogKey);
        invalidNameFlag = savedInstanceState.getBoolean(invalidNameBooleanKey, false);
        playlistName = savedInstanceState.getString(currentPlaylistNameKey);
        ArrayList<Song> songs = getItems();

        // -5 always passes the size check; a saved song index passes only while it is still within
        // the list, so index 7 with 5 songs reopens nothing.
        if (alertDialogShowing && songs.size() > trackPosition) {
            switch (dialogType) {
                case ADD_TO_PLAYLIST_DIALOG:
                    if (trackPosition == -5) {
                        showAddToPlaylistDialog();
                    } else {
                        showAddToPlaylistDialogForSong(getActivity(), songs.get(trackPosition));
                    }
                    break;
                case CREATE_NEW_PLAYLIST_DIALOG:
                    // A null saved name becomes an empty string before it reaches the create
                    // dialog.
                    if (playlistName == null) {
                        playlistName = "";
                    }

                    if (trackPosition == -5) {
                        showCreateNewPlaylistDialog(getActivity(), songs, playlistName);
                    } else {
                        showCreateNewPlaylistDialogForSong(getActivity(), songs.get(trackPosition), playlistName);
                    }
                    break;
                case INVALID_NAME_DIALOG:
                    if (trackPosition == -5) {
                        showInvalidNameDialog(getActivity(), invalidNameFlag, songs);
                    } else {
                        showInvalidNameDialogForSong(getActivity(), invalidNameFlag, songs.get(trackPosition));
                    }
                    break;
                case ALREADY_ADDED_TRACK_DIALOG:
                    // This call sets trackPosition to -5 and the dialog type again before showing.
                    onAlreadyAddedTracksClicked(getActivity());
                    break;
                default:
                    break;

            }
        }
    }

    @Override
    protected boolean onContextMenuItemSelected(PopupMenu popupMenu, MenuItem item, ListItem listItem, int position) {
        // Stored first so a per-song dialog opened below can be rebuilt for the same index.
        trackPosition = position;
        Activity activity = getActivity();
        ArrayList<Song> songs = getItems();

        Song song;
        MediaController mediaController;
        switch (item.getItemId()) {
            case R.id.play_queue_add_next:
                if (position >= 0 && position < songs.size()) {
                    // If the player already has a source the tapped track plays at once; otherwise
                    // the song is queued next and the source details are set from it. Either way
                    // the result is false.
                    if (!playIfPlayerReady(position)) {
                        song = songs.get(position);
                        mediaController = MediaController.getInstance();
                        mediaController.queueNext(activity.getApplicationContext(), song, appSettings.getActiveZone());
                        setPlaybackInfo(position);
                        return false;
                    }
                }
                return false;
            case R.id.playlist_add:
                // The trackPosition set above lets onRestoreState reopen this per-song dialog for
                // the same song.
                song = songs.get(position);
                AppLog.verbose("temp3", "createAddToPlaylistMenu - playlist_add clicked for " + song);
                showAddToPlaylistDialogForSong(requireContext(), song);
                return true;
            case R.id.play_queue_add_last:
                if (position >= 0 && position < songs.size()) {
                    // Same flow as add-next, but queueing at the end of the queue.
                    if (!playIfPlayerReady(position)) {
                        song = songs.get(position);
                        mediaController = MediaController.getInstance();
                        mediaController.queueLast(activity.getApplicationContext(), song, appSettings.getActiveZone());
                        setPlaybackInfo(position);
                        return false;
                    }
                }
                return false;
            default:
                break;
        }

        return false;
    }

    @Override
    public void showCreateNewPlaylistDialog(Context applicationContext, ArrayList<Song> songs, String currentPlaylistName) {
        AppLog.debug(logTag, "onCreateNewPlaylistClicked (album) - currentPlaylistName: " + currentPlaylistName);


        // Saves the name and -5 so recreation reopens the all-songs create dialog with the text
        // typed so far.
        playlistName = currentPlaylistName;
        trackPosition = -5;
        dialogType = DialogType.CREATE_NEW_PLAYLIST_DIALOG;
        dialog = PlaylistDialog.createNewPlaylistDialog(applicationContext, songs, this, currentPlaylistName);
        dialog.show();
    }

    @Override
    public void showInvalidNameDialog(Context applicationContext, boolean isDuplicate, ArrayList<Song> songs) {
        AppLog.debug(logTag, "onInvalidNameClicked (album)");

        trackPosition = -5;

        // The previous dialog is dismissed before the invalid-name dialog replaces it; the other
        // show methods overwrite the reference without dismissing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        dialogType = DialogType.INVALID_NAME_DIALOG;
        // Kept so a restored dialog shows the same duplicate or invalid variant.
        invalidNameFlag = isDuplicate;
        dialog = PlaylistDialog.createInvalidNameDialog(applicationContext, isDuplicate, songs, this);
        dialog.show();
    }

    /**
     * Show the Add to Playlist dialog interface for this song.<br>
     * <br>
     * This method is called when the user clicks <i>Add to Playlist</i> on the menu for a song.
     *
     * @param applicationContext    The application context
     * @param song                  The song that the user wants to add to the playlist
     */
    public void showAddToPlaylistDialogForSong(Context applicationContext, Song song) {
        AppLog.debug(logTag, "onAddToPlaylistClicked");

        // trackPosition is left as is, so restore uses whatever index the caller last stored.
        dialogType = DialogType.ADD_TO_PLAYLIST_DIALOG;
        dialog = PlaylistDialog.createAddToPlaylistDialog(applicationContext, song, this);
        dialog.show();
    }

    /**
     * Shows the Create Playlist dialog interface for this song.
     *
     * @param applicationContext    The application context
     * @param song                  The song to add to the new playlist
     * @param currentPlaylistName   The previously entered playlist name
     */
    @Override
    public void showCreateNewPlaylistDialogForSong(Context applicationContext, Song song, String currentPlaylistName) {
        AppLog.debug(logTag, "onCreateNewPlaylistClicked - currentPlaylistName: " + currentPlaylistName);

        playlistName = currentPlaylistName;
        // Like the add dialog, this keeps the current trackPosition for restore.
        dialogType = DialogType.CREATE_NEW_PLAYLIST_DIALOG;
        dialog = PlaylistDialog.createNewPlaylistDialog(applicationContext, song, this, currentPlaylistName);
        dialog.show();
    }

    @Override
    public void showInvalidNameDialogForSong(Context applicationContext, boolean isDuplicate, Song song) {
        AppLog.debug(logTag, "onInvalidNameClicked");

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        dialogType = DialogType.INVALID_NAME_DIALOG;
        invalidNameFlag = isDuplicate;
        dialog = PlaylistDialog.createInvalidNameDialog(applicationContext, isDuplicate, song, this);
        dialog.show();
    }

    /**
     * Shows a dialog window to inform the user that the track exists in the playlist.
     *
     * @param applicationContext    The application context
     */
    @Override
    public void showAlreadyAddedTrackDialog(Context applicationContext) {
        AppLog.debug(logTag, "onAlreadyAddedTrackClicked");

        dialogType = DialogType.ALREADY_ADDED_TRACK_DIALOG;
        dialog = PlaylistDialog.createAlreadyAddedDialog(applicationContext);
        dialog.show();
    }

    @Override
    protected String getCacheKey() {
        // The cache key and load event names tie this screen's data to the base class's loading
        // and caching; subclasses supply their own.
        return "com.solrovia.playfi.mediabrowser.SongsOfAFolderFragment";
    }

    @Override
    protected String getLoadFailEvent() {
        return "com.solrovia.playfi.mediabrowser.songs_of_a_folder_load_fail";
    }

    @Override
    protected String getLoadSuccessEvent() {
        return "com.solrovia.playfi.mediabrowser.songs_of_a_folder_load_success";
    }

    @Override
    protected String getLogTag() {
        return "MediaSongsOfAFolderFragment";
    }
}
