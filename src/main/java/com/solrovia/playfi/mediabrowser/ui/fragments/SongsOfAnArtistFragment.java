/*
 * Lists the songs of one artist from the device's local media library and lets the user play them,
 * shuffle them, queue them on the selected zone or add them to playlists. Arguments read in
 * onAttach supply the artist name, id and category; fetchItems loads the songs by artist id and
 * createListItems turns them into rows tagged with each song's URI, which isCurrentlyPlaying later
 * matches against playback. A shuffle header sits above the songs, so list click positions are one
 * ahead of song indexes. Every playlist dialog is opened through a show method that records its
 * type, target position and typed name, which onSaveState writes out and onRestoreState uses to
 * reopen the same dialog.
 */
package com.solrovia.playfi.mediabrowser.ui.fragments;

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
import com.solrovia.playfi.localmedia.PlaylistDialog.PlaylistActionListener;
import com.solrovia.playfi.localmedia.PlaylistDialog.PlaylistDialogListener;
import com.solrovia.playfi.mediabrowser.ui.MediaBrowserFragment;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for rendering the songs of an artist  and enabling the list's items to be acted upon.
 */
public class SongsOfAnArtistFragment extends MediaBrowserFragment implements PlaylistActionListener, PlaylistDialogListener {

    /**
     * Category read from the arguments in onAttach; isCurrentlyPlaying compares it by identity
     * with the library's current category, and playback passes it on to the controller.
     */
    private MediaCategory category;
    private String artistName;
    private String artistId;

    /**
     * Only one playlist dialog is tracked at a time: each show method overwrites this reference,
     * and onSaveState saves dialog state only while it is non-null.
     */
    private androidx.appcompat.app.AlertDialog dialog;

    /**
     * This is to save the current dialog. At some point, when the app comes back to the foreground and
     * this dialog is open, we will need to re-init the dialog with same data.
     */
    private DialogType dialogType;

    private final String playlistTrackPositionKey = "com.solrovia.playfi.mediabrowser.playlist_track_position";
    /**
     * Index into getItems() of the song a dialog acts on, or -5 when the dialog acts on the whole
     * artist list (add all or shuffle); onRestoreState uses it to pick the single-song or
     * whole-list variant.
     */
    private int dialogPosition;

    private final String alertDialogShowingKey = "com.solrovia.playfi.mediabrowser.alert_dialog_showing";
    private final String currentDialogKey = "com.solrovia.playfi.mediabrowser.current_dialog";

    private final String invalidNameBooleanKey = "com.solrovia.playfi.mediabrowser.invalid_name_boolean";
    /**
     * Flag passed to the invalid-name dialog, kept so the dialog can be rebuilt with the same flag
     * after a restore.
     */
    private boolean invalidName;

    private final String currentPlaylistNameKey = "com.solrovia.playfi.mediabrowser.current_playlist_name";
    /**
     * Text typed so far into the create-playlist dialog, updated by the name-changed callbacks so
     * a restored dialog shows the same text.
     */
    private String currentPlaylistName;

    @Override
    protected CharSequence getTitle() {
        return artistName;
    }

    @Override
    protected boolean isShuffleEnabled() {
        return true;
    }

    @Override
    protected List<ListItem> createListItems(Object data) {
        // Null songs are skipped, so row count can be lower than the item count when the fetched
        // list holds nulls.
        List<ListItem> songItems = new ArrayList<ListItem>();
        for (Song song : getItems()) {
            if (song != null) {
                ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                item.setTitle((CharSequence) song.getSongName());
                item.setLabel(song.getAlbumName());
                // The URI tag is what isCurrentSongItem and onItemClick read back to decide
                // whether a row is the song now playing.
                item.setTag((Object) song.getSongURI());
                // Each row gets a context menu whose choices are handled in
                // onContextMenuItemClicked.
                item.setContextMenuRes(R.menu.playlist_add_menu);
                songItems.add(item);
            }
        }
        return songItems;
    }

    @Override
    protected String getCacheKey() {
        // Also the key invalidated in fetchItems when a refresh is requested.
        return "com.solrovia.playfi.mediabrowser.SongsOfAnArtistFragment";
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.mediabrowser.songs_of_an_artist_load_success";
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.mediabrowser.songs_of_an_artist_load_fail";
    }

    @Override
    protected String getTagName() {
        return "MediaSongsOfAnArtistFragment";
    }

    /**
     * Checks whether the song with the URI passed in is the song currently being played. This is used to control the
     * display of the now playing overlay icon.
     *
     * @param songURI The URI of a song returned by the server
     * @return true if the song with the URI passed in is currently playing; false if not
     */
    private boolean isCurrentlyPlaying(String songURI) {
        // A row counts as playing only when every check matches: the zone is playing or paused,
        // the source is local media, the URI matches ignoring case, the category matches this
        // screen's, and the song's genre matches the library's current genre name.
        MediaCategory currentCategory = libraryManager.getCurrentCategory();
        Zone currentZone = appSettings.getSelectedZone();

        if((playerManager.isPlaying(currentZone) || playerManager.isPaused(currentZone))
                && playerManager.getPlaybackSource(currentZone) == PlaybackSource.LOCAL_MEDIA) {
            Song currentSong = playerManager.getCurrentSong(currentZone);
            // The category test uses ==, so it holds only for the same enum constant reference as
            // the library's current category.
            if(currentSong != null && currentSong.getSongURI().equalsIgnoreCase(songURI) &&
                    getCategory() == currentCategory && currentSong.getGenreName().contentEquals(libraryManager.getCurrentGenreName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean isCurrentSongItem(ListItem item, int position) {
        return isCurrentlyPlaying((String) item.getTag());
    }

    @Override
    protected boolean isItemUnplayable(ListItem item, int position) {
        // Here position is used directly as an index into getItems(); any result other than
        // NO_ERROR from checkPlayable marks the row unplayable.
        Song song = getItems().get(position);
        String songUri = song.getSongURI();
        PlayerError songPlayerError = playerManager.getPlayError(songUri, AppSession.getInstance().getCurrentZone());
        return !(songPlayerError == PlayerError.NO_ERROR);
    }

    @Override
    protected ArrayList<Song> fetchItems() {
        // Returning null when the local media permission is not held skips the load entirely.
        if (!getPermissionRequester().ensurePermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            return null;
        }

        // Dropping the cached entry first forces getSongsByArtist to produce a fresh result rather
        // than a cached list.
        if (shouldRefreshData()) {
            MediaController.getInstance().invalidate(getCacheKey());
        }
        return libraryManager.getSongsByArtist(artistId);
    }

    @Override
    protected View onCreateContentView(Context context, final ViewGroup parent, Bundle savedInstanceState) {
        // The header is added after the base view is built, so it becomes list position 0 and
        // shifts every song row down by one.
        View contentView = super.onCreateContentView(context, parent, savedInstanceState);

        // Get the 'shuffle' layout for the header
        View shuffleHeader = View.inflate(context, R.layout.generic_list_item_shuffle, null);
        AppSession.setUpView(shuffleHeader);
        getListView().addHeaderView(shuffleHeader);

        return contentView;
    }

    @Override
    public void onAttach(Context context) {
        AppLog.log(logTag, "onAttach this [" + this + "]");

        super.onAttach(context);

        // Get the arguments passed to the parent activity.
        Bundle savedArguments = getArguments();
        // Without arguments the artist fields stay null, so the title, the load and playback
        // metadata would all use null values.
        if ((savedArguments != null)) {
            artistName = savedArguments.getString("com.solrovia.playfi.mediabrowser.extra.name");
            artistId = savedArguments.getString("com.solrovia.playfi.mediabrowser.extra.id");
            category = (MediaCategory) savedArguments.getSerializable("com.solrovia.playfi.mediabrowser.extra.category");
        }
        AppLog.d(logTag, "mArtistName: " + artistName + ", mArtistId: " + artistId + ", mCategory: " + category);
    }

    @Override
    public void onActivityCreated(
            Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        AppLog.log(logTag, "onResume this [" + this + "]");

        super.onResume();

        // Reload runs only when an adapter already exists; on the first resume the initial load
        // fills the list instead.
        if (shouldRefreshData() && hasAdapter()) {
            reload();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dismissing here stops the dialog outliving the view it belongs to; the reference is
        // cleared so onSaveState does not save state for a gone dialog.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected boolean onContextMenuItemClicked(PopupMenu popup, MenuItem item, ListItem listItem, int position) {
        AppLog.d(logTag, "position clicked: " + position);
        // Stored before acting so that a playlist dialog opened below can be restored for the same
        // song.
        dialogPosition = position;

        Activity activity = getActivity();
        ArrayList<Song> mMediaArray = getItems();

        switch (item.getItemId()) {
            case R.id.playlist_add:
                final Song clickedSong = mMediaArray.get(position);
                AppLog.trace("temp3", "createAddToPlaylistMenu - playlist_add clicked for " + clickedSong);
                // The clicked song is passed directly, so the single-song add dialog is created
                // rather than the whole-list one.
                showAddToPlaylistDialogFor(requireContext(), clickedSong);
                return true;
            case R.id.play_queue_add_last:
                // Both queue actions first bound-check the position against the current items.
                if (position >= 0 && position < mMediaArray.size()) {
                    // When the controller has a pending request the song is played right away and
                    // not queued; otherwise it is added at the queue end and this artist's
                    // collection info is set.
                    if (!tryPlayTrack(position)) {
                        Song song = mMediaArray.get(position);
                        MediaController.getInstance().addToQueueEnd(activity.getApplicationContext(), song, appSettings.getSelectedZone());
                        setPlaylistInfo(position);
                    }
                }
                break;
            case R.id.play_queue_add_next:
                if (position >= 0 && position < mMediaArray.size()) {
                    // Same flow as add last, but the song is inserted right after the current one.
                    if (!tryPlayTrack(position)) {
                        Song song = mMediaArray.get(position);
                        MediaController.getInstance().addToQueueNext(activity.getApplicationContext(), song, appSettings.getSelectedZone());
                        setPlaylistInfo(position);
                    }
                }
                break;
        }

        // Only the add-to-playlist choice reports the click as consumed; the queue choices fall
        // through to false.
        return false;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.No_songs_are_loaded_on_this_device);
        return emptyView;
    }

    @Override
    protected void onItemClick(AdapterView<?> l, View v, int position, long id, ListItem item) {
        // Tapping does nothing without the local media permission, and shows a short toast when
        // Wi-Fi is off.
        if (!getPermissionRequester().ensurePermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            return;
        }

        if (!controller.isWifiEnabled()) {
            Toast.makeText(getActivity(), R.string.WiFi_is_Off, Toast.LENGTH_SHORT).show();
            return;
        }

        // Handles shuffle.
        if (position == 0) {
            // Position 0 is the shuffle header, so it starts shuffled playback of all songs.
            playShuffled();
            return;
        }

        // Adjust for shuffle option
        int adjustedPosition = position - 1;

        // Song rows start at position 1, so one is subtracted before indexing; for example a tap
        // on position 3 plays getItems() index 2, while a tap on the song already playing opens
        // Now Playing instead.
        if (isCurrentlyPlaying((String) item.getTag())) {
            openNowPlaying();
        } else {
            playTrackAt(adjustedPosition);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLog.log(logTag, "onCreateOptionsMenu [" + this + "]");

        inflater.inflate(R.menu.mediabrowser_add_to_playlist, menu);
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_to_playlist) {
            // Create and show the dialog
            showAddToPlaylistDialog();
            // Handled here so the whole-list add dialog opens; other items go to the parent.
            return true;
        }
        return super.onMenuItemSelected(item);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState, String stateTag) {
        super.onRestoreState(savedInstanceState, stateTag);

        // Keys only exist when a dialog was tracked at save time; otherwise the reads return
        // defaults (0, false, null) and alertShowing being false keeps anything from reopening.
        dialogPosition = savedInstanceState.getInt(playlistTrackPositionKey);
        final boolean alertShowing = savedInstanceState.getBoolean(alertDialogShowingKey, false);
        dialogType = (DialogType) savedInstanceState.getSerializable(currentDialogKey);
        invalidName = savedInstanceState.getBoolean(invalidNameBooleanKey, false);
        currentPlaylistName = savedInstanceState.getString(currentPlaylistNameKey);
        final ArrayList<Song> items = getItems();
        // The size check guards items.get(dialogPosition); with the -5 whole-list marker it passes
        // for any list size, even an empty one.
        if (alertShowing && items.size() > dialogPosition) {
            switch (dialogType) {
                case CREATE_NEW_PLAYLIST_DIALOG:
                    // A null name is replaced by an empty string before the create dialog is
                    // rebuilt.
                    if (currentPlaylistName == null) {
                        currentPlaylistName = "";
                    }
                    if (dialogPosition == -5) { //Add all/shuffle
                        showCreateNewPlaylistDialog(getActivity(), items, currentPlaylistName);
                    } else { // Add single song
                        showCreateNewPlaylistDialogForSong(getActivity(), items.get(dialogPosition), currentPlaylistName);
                    }
                    break;
                case ADD_TO_PLAYLIST_DIALOG:
                    if (dialogPosition == -5) { //Add all/shuffle
                        showAddToPlaylistDialog();
                    } else { // Add single song
                        showAddToPlaylistDialogFor(getActivity(), items.get(dialogPosition));
                    }
                    break;
                case INVALID_NAME_DIALOG:
                    if (dialogPosition == -5) { //Add all/shuffle
                        showInvalidNameDialog(getActivity(), invalidName, items);
                    } else { // Add single song
                        showInvalidNameDialogForSong(getActivity(), invalidName, items.get(dialogPosition));
                    }
                    break;
                case ALREADY_ADDED_TRACK_DIALOG:
                    // The already-added dialog takes no song, so both single and whole-list cases
                    // reopen it the same way.
                    onAlreadyAddedTracksClicked(getActivity());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onSaveState(Bundle outState, String stateTag) {
        super.onSaveState(outState, stateTag);

        // All dialog keys are written together, so a restore either sees a full set or none of
        // them.
        if (dialog != null) {
            outState.putInt(playlistTrackPositionKey, dialogPosition);
            // Saving isShowing() rather than true means a dismissed but still referenced dialog is
            // not reopened on restore.
            outState.putBoolean(alertDialogShowingKey, dialog.isShowing());
            outState.putSerializable(currentDialogKey, dialogType);
            outState.putBoolean(invalidNameBooleanKey, invalidName);
            outState.putString(currentPlaylistNameKey, currentPlaylistName);
        }
    }

    //region Playlist dialogs

    private void showAddToPlaylistDialog() {
        AppLog.d(logTag, "addItemsToPlaylistDialog (artist)");
        // Marks the dialog as acting on the whole list, so a restore calls this method again
        // rather than the single-song variant.
        dialogPosition = -5;
        dialogType = DialogType.ADD_TO_PLAYLIST_DIALOG;
        final ArrayList<Song> items = getItems();
        dialog = PlaylistDialog.createAddToPlaylistDialog(getActivity(), items, this);
        dialog.show();
    }

    public void showAddToPlaylistDialogFor(Context context, Song track) {
        AppLog.d(logTag, "onAddToPlaylistClicked");
        dialogType = DialogType.ADD_TO_PLAYLIST_DIALOG;
        // Unlike the whole-list variants, dialogPosition is not set here; it keeps the value
        // stored by the context menu click.
        dialog = PlaylistDialog.createAddToPlaylistDialog(context, track, this);
        dialog.show();
    }

    @Override
    public void showAlreadyAddedTrackDialog(Context context) {
        AppLog.d(logTag, "onAlreadyAddedTrackClicked");
        dialogType = DialogType.ALREADY_ADDED_TRACK_DIALOG;
        dialog = PlaylistDialog.createAlreadyAddedDialog(context);
        dialog.show();
    }

    @Override
    public void onAlreadyAddedTracksClicked(Context context) {
        AppLog.d(logTag, "onAlreadyAddedTracksClicked (artist)");
        // Sets the whole-list marker; showAlreadyAddedTrackDialog above does not change
        // dialogPosition.
        dialogPosition = -5;
        dialogType = DialogType.ALREADY_ADDED_TRACK_DIALOG;
        dialog = PlaylistDialog.createAlreadyAddedDialog(context);
        dialog.show();
    }

    @Override
    public void showCreateNewPlaylistDialogForSong(Context context, Song track, String currentPlaylistName) {
        AppLog.d(logTag, "onCreateNewPlaylistClicked - currentPlaylistName: " + currentPlaylistName);
        // The name is kept both on this fragment and passed to the dialog, so saving mid-edit
        // restores the same text.
        this.currentPlaylistName = currentPlaylistName;
        dialogType = DialogType.CREATE_NEW_PLAYLIST_DIALOG;
        dialog = PlaylistDialog.createNewPlaylistDialog(context, track, this, currentPlaylistName);
        dialog.show();
    }

    @Override
    public void showCreateNewPlaylistDialog(Context context, ArrayList<Song> allTracks, String currentPlaylistName) {
        AppLog.d(logTag, "onCreateNewPlaylistClicked (artist) - currentPlaylistName: " + currentPlaylistName);
        this.currentPlaylistName = currentPlaylistName;
        dialogPosition = -5;
        dialogType = DialogType.CREATE_NEW_PLAYLIST_DIALOG;
        dialog = PlaylistDialog.createNewPlaylistDialog(context, allTracks, this, currentPlaylistName);
        dialog.show();
    }

    @Override
    public void showInvalidNameDialogForSong(Context context, boolean tooLong, Song track) {
        AppLog.d(logTag, "onInvalidNameClicked");
        // The previous dialog is dismissed before replacing the reference, since it would
        // otherwise stay on screen untracked.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialogType = DialogType.INVALID_NAME_DIALOG;
        // Recorded so that a restore rebuilds the invalid-name dialog with the same flag.
        invalidName = tooLong;
        dialog = PlaylistDialog.createInvalidNameDialog(context, tooLong, track, this);
        dialog.show();
    }

    @Override
    public void showInvalidNameDialog(Context context, boolean tooLong, ArrayList<Song> allTracks) {
        AppLog.d(logTag, "onInvalidNameClicked (artist)");
        dialogPosition = -5;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialogType = DialogType.INVALID_NAME_DIALOG;
        invalidName = tooLong;
        dialog = PlaylistDialog.createInvalidNameDialog(context, tooLong, allTracks, this);
        dialog.show();
    }

    @Override
    public void onCreateNewPlaylistNameChanged(String newName) {
        AppLog.d(logTag, "onCreateNewPlaylistTextChanged - " + newName);
        // Both name callbacks write the same field, which onSaveState persists.
        currentPlaylistName = newName;
    }

    @Override
    public void onAlbumPlaylistNameChanged(String newName) {
        AppLog.d(logTag, "onCreateNewAlbumPlaylistTextChanged - " + newName);
        currentPlaylistName = newName;
    }

    protected MediaCategory getCategory() {
        return category;
    }

    /**
     * Plays the track at the position given right away when the controller reports a pending request.
     *
     * @param position The position of the song to play
     * @return {@code true} if the track was played, {@code false} if there was no pending request
     */
    private boolean tryPlayTrack(int position) {
        // The pending request itself is not inspected here; any non-null value leads to direct
        // playback.
        if (MediaController.getInstance().getGaplessTrack() != null) {
            playTrackAt(position);
            return true;
        }
        return false;
    }

    /**
     * Gets a zone and tries to play the track as the index
     *
     * @param position The position of the song to play
     */
    private void playTrackAt(int position) {
        ArrayList<Song> mMediaArray = getItems();
        // An out-of-range index is only logged, so a click on a row past the end of the data
        // starts nothing.
        if (position >= 0 && position < mMediaArray.size()) {
            final Song song = mMediaArray.get(position);
            String albumName = libraryManager.getAlbumName(song.getAlbumId());
            // The collection category id is always the artists category, whatever category field
            // this fragment holds.
            String mediaCollectionCategoryId = MediaCategory.ARTISTS.getValue();

            // The whole list is passed with the start index, so playback continues through the
            // artist's remaining songs; the album name is looked up from the clicked song's album
            // id.
            MediaController.getInstance().play(mMediaArray, position, false, getCategory(), false, getBroadcaster(), appSettings.getSelectedZone(),
                    true, artistName, albumName, mediaCollectionCategoryId, artistId);
        } else {
            AppLog.log(logTag, " Invalid item position " + position);
        }
    }

    /**
     * Gets a zone and play the shuffled items list
     */
    private void playShuffled() {
        AppLog.d(logTag, "startShuffledTrack called!");
        ArrayList<Song> songs = getItems();
        // An empty list only logs, because the album name for the collection is taken from the
        // first song.
        if (songs.size() > 0) {
            final Song song = songs.get(0);
            String mediaCollectionName = artistName;
            String albumName = libraryManager.getAlbumName(song.getAlbumId());
            String mediaCollectionCategoryId = MediaCategory.ARTISTS.getValue();

            // The third argument true requests shuffled playback, starting from index 0 of the
            // list.
            MediaController.getInstance().play(songs, 0, true, getCategory(), false, getBroadcaster(), appSettings.getSelectedZone(),
                    true, mediaCollectionName, albumName, mediaCollectionCategoryId, artistId);
        } else {
            AppLog.log(logTag, "Invalid metadata");
        }
    }

    /**
     * Sends the request to open the 'Now Playing' screen.
     */
    private void openNowPlaying() {
        Intent openNowPlayingIntent = new Intent();
        openNowPlayingIntent.setAction("com.solrovia.playfi.mediabrowser.now_playing_fragment");
        // Sent through the fragment's broadcaster; whatever receives this action opens the Now
        // Playing screen.
        getBroadcaster().sendBroadcast(openNowPlayingIntent);
    }

    /**
     * Sets the playlist info of this artist on the controller, using the song at the given position for the album art.
     *
     * @param position the position of the item in the collection
     */
    private void setPlaylistInfo(int position) {
        ArrayList<Song> items = getItems();
        // Out-of-range positions leave the controller's collection info unchanged.
        if (position < 0 || position >= items.size()) {
            return;
        }

        final Song song = items.get(position);

        MediaController controller = MediaController.getInstance();
        controller.setNowPlayingTitle(artistName);
        String albumArtUri;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            albumArtUri = "file://" + song.getAlbumArtURI();
        } else {
            albumArtUri = song.getAlbumArtURI();
        }
        controller.setAlbumArtUri(albumArtUri);
        controller.setNowPlayingCategory(MediaCategory.ARTISTS.getValue());
        // Collection name, art, category id and artist id together describe this artist as the
        // source of the queued songs.
        controller.setNowPlayingId(artistId);
    }
    //endregion
}
