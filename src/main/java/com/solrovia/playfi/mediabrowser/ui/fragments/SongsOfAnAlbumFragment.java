/*
 * Shows the songs of one album from the local media library as a list with a shuffle row on top,
 * and lets the user play, queue or add the songs to playlists. Songs come from fetchItems using
 * the album id read from the fragment arguments in onAttach, and createListItems turns them into
 * rows whose tag is the song URI. Clicks, popup menu choices and the options menu all index into
 * the same getItems list, with row 0 reserved for the shuffle header. The playlist dialogs share
 * the fields dialog, dialogType, trackPosition, playlistName and invalidNameFlag, which
 * onSaveState stores and onRestoreState uses to reopen the same dialog.
 */
package com.solrovia.playfi.mediabrowser.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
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
import com.solrovia.playfi.mediabrowser.ui.MediaBrowserFragment;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

public class SongsOfAnAlbumFragment extends MediaBrowserFragment implements PlaylistDialog.PlaylistActionListener, PlaylistDialog.PlaylistDialogListener {
    /**
     * Bundle keys for the open playlist dialog's state; onSaveState writes them only while a
     * dialog exists, and onRestoreState reads them back.
     */
    private final String playlistTrackPositionKey = "com.solrovia.playfi.mediabrowser.playlist_track_position", alertDialogShowingKey = "com.solrovia.playfi.mediabrowser.alert_dialog_showing", currentDialogKey = "com.solrovia.playfi.mediabrowser.current_dialog",
            invalidNameKey = "com.solrovia.playfi.mediabrowser.invalid_name_boolean", currentPlaylistNameKey = "com.solrovia.playfi.mediabrowser.current_playlist_name";
    /**
     * albumName and albumId come from the fragment arguments; playlistName holds the text typed
     * into a create-playlist dialog so it survives a state save.
     */
    private String albumName, albumId, playlistName;
    /**
     * trackPosition is the song index a playlist dialog refers to, or -5 for the whole album;
     * nowPlayingArtResId is resolved from the theme in onAttach.
     */
    private int nowPlayingArtResId,trackPosition;
    /**
     * Category passed in the arguments; getCategory returns it, and isSongPlaying compares it with
     * the library's playing category.
     */
    private MediaCategory category;
    /**
     * The playlist dialog shown last; each show method replaces it, and onSaveState writes dialog
     * state only when it is non-null.
     */
    private androidx.appcompat.app.AlertDialog dialog;
    /**
     * The kind of playlist dialog that is open, which onRestoreState uses to choose the dialog to
     * rebuild.
     */
    private PlaylistDialog.DialogType dialogType;
    /**
     * The firstEdit value of the last invalid-name dialog, kept so the restored dialog gets the
     * same value.
     */
    private boolean invalidNameFlag;
    /**
     * Calls refreshView after the parent unpacks the results so the screen reflects the new songs,
     * then passes the parent's count through unchanged.
     */
    @Override
    protected int loadResultsFromIntent(Intent intent) {
        int prevLoadedCount = super.loadResultsFromIntent(intent);
        notifyItemsChanged(true);
        return prevLoadedCount;
    }

    /**
     * Returns the cache key used to store/retrieve list items.
     *
     * @return The cache key used to store/retrieve list items.
     */
    @Override
    protected String getCacheKey() {
        return "com.solrovia.playfi.mediabrowser.SongsOfAnAlbumFragment";
    }

    /**
     * Adds the shuffle header above the songs.
     *
     * @param context  The context of this fragment.
     * @return The view created by the parent fragment.
     */
    @Override
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {
        // The parent builds the list first, and the shuffle row is then added as a header; this
        // shifts every song row down by one position, which onItemClick accounts for.
        View view = super.onCreateView(context, container, savedInstanceState);

        View shuffleAllView = View.inflate(context, R.layout.generic_list_item_shuffle, null);
        AppSession.applyDefaultPadding(shuffleAllView);

        getListView().addHeaderView(shuffleAllView);

        return view;
    }

    /**
     * Only the add-to-playlist action is handled here; any other item goes to the parent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_add_to_playlist) {
            showAddToPlaylistDialog();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void showAddToPlaylistDialog() {
        // -5 marks a dialog for the whole album rather than a single track.
        AppLog.debug(TAG, "addItemsToPlaylistDialog (album)");
        trackPosition = -5;
        dialogType = PlaylistDialog.DialogType.ADD_TO_PLAYLIST_DIALOG;
        // The whole song list goes to the dialog, so every track of the album is added at once.
        ArrayList<Song> songList = getItems();
        dialog = PlaylistDialog.createAddToPlaylistDialog(getActivity(),songList,this);
        dialog.show();
    }

    @Override
    protected List<ListItem> createListItems(Object loadResult) {
        // Makes one row per non-null song, titled with its name and using playlist_add_menu, whose
        // choices onPopupItemSelected handles. The song URI goes in the tag so isItemPlaying can
        // match the row without another lookup.
        List<ListItem> listItems = new ArrayList<>();
        final ArrayList<Song> songs = getItems();
        if (songs != null) {
            for (Song s : songs) {
                // Null entries are skipped rather than turned into an empty row.
                if (s == null) {
                    continue;
                }

                ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_COUNT_TEXT_PLAYICON_CONTEXT_MENU);
                listItem.setTitle((CharSequence) s.getSongName());
                listItem.setTag((Object) s.getSongURI());
                listItem.setMenuRes(R.menu.playlist_add_menu);
                listItems.add(listItem);
            }
        }

        return listItems;
    }

    protected CharSequence getScreenTitle() {
        return albumName;
    }

    protected int getNowPlayingArtResId() {
        return nowPlayingArtResId;
    }

    protected String getArtworkUri() {
        return getAlbumArtUri();
    }

    protected String getThumbnailUri() {
        return getAlbumArtUri();
    }

    /**
     * The first song's artist stands for the whole album; with a null or empty list the result is
     * null.
     */
    protected String getArtistName() {
        ArrayList<Song> songs = getItems();
        if (songs != null && songs.size() > 0) {
            Song song = songs.get(0);
            return song.getArtistName();
        } else {
            return null;
        }
    }

    /**
     * The album name is likewise taken from the first song, and is null when the list is null or
     * empty.
     */
    protected String getAlbumName() {
        ArrayList<Song> songs = getItems();
        if (songs != null && songs.size() > 0) {
            Song song = songs.get(0);
            return song.getAlbumName();
        } else {
            return null;
        }
    }

    /**
     * Returns the album art URI of the first song in the list, or null if there is none.
     *
     * @return The album art URI of the first song in the list, or null if there is none.
     */
    private String getAlbumArtUri() {
        String albumArt = null;
        ArrayList<Song> songs = getItems();
        if (songs != null && songs.size() > 0) {
            albumArt = songs.get(0).getAlbumArtURI();
            // An empty URI is treated like a missing one, so callers get null in both cases.
            if ((albumArt == null) || (albumArt.contentEquals(""))) {
                albumArt = null;
            } else {
                if (Build.VERSION.SDK_INT <= 28) {
                    albumArt="file://" + albumArt;
                }
            }
        }
        return albumArt;
    }

    /**
     * Starts shuffled playback of the album's songs.
     */
    private void playShuffled() {
        AppLog.debug(TAG, "startShuffledTrack called!");
        ArrayList<Song> songs = getItems();

        // Starts at index 0 with the third play argument true, whereas playTrack passes the chosen
        // index and false. The album name, the first song's art, the ALBUMS category value and
        // albumId go along as metadata, and with no songs it only logs.
        if (songs.size() > 0) {
            Song s = songs.get(0);

            String title = albumName;
            String albumArt = s.getAlbumArtURI();
            String category = MediaCategory.ALBUMS.getValue();
            String id = albumId;

            MediaController.getInstance().play(songs, 0, true, getCategory(), false, getBroadcaster(), appSettings.getCurrentZone(), true, title, albumArt, category, id);
        } else {
            AppLog.info(TAG, "Invalid metadata");
        }
    }

    /**
     * Requests the Now Playing screen.
     */
    private void openNowPlaying() {
        // Instead of navigating directly, the fragment broadcasts the now-playing action through
        // getBroadcaster and leaves the screen change to whatever receives it.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.mediabrowser.now_playing_fragment");
        getBroadcaster().sendBroadcast(intent);
    }

    /**
     * Updates Now Playing info to current tracks screen's album info.
     * @param trackNumber The position of the track that is about to play.
     */
    private void updateNowPlayingInfo(int trackNumber) {
        final ArrayList<Song> songs = getItems();

        // Out-of-range positions are ignored and leave the current Now Playing info unchanged. For
        // an index in range, the title becomes the album name, the category ALBUMS and the id
        // albumId, so Now Playing describes the album rather than the single song.
        if (trackNumber >= 0 && trackNumber < songs.size()) {
            Song s = songs.get(trackNumber);
            MediaController d = MediaController.getInstance();

            d.setNowPlayingTitle(albumName);

            String albumArt = s.getAlbumArtURI();
            // Applies the same file-scheme prefix on SDK 28 and below as getAlbumArtUri, here to
            // the selected song's art URI.
            if (Build.VERSION.SDK_INT <= 28) {
                albumArt = "file://" + albumArt;
            }

            d.setNowPlayingArtUri(albumArt);
            d.setNowPlayingCategory(MediaCategory.ALBUMS.getValue());
            d.setNowPlayingId(albumId);
        }
    }


    /**
     * Returns true when it started playback, which tells the popup handler not to queue the song
     * as well.
     */
    private boolean playTrackIfQueued(int trackNumber) {
        // With a queue present, play the album from this track instead of queueing it.
        if (MediaController.getInstance().getQueue() != null) {
            playTrack(trackNumber);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts playback for the selected track and its list.
     *
     * @param trackNumber The position in the list of the item whose play button was clicked.
     */
    private void playTrack(int trackNumber) {
        final ArrayList<Song> songs = getItems();

        // Passes the whole album list with the chosen index as the start, so playback goes on
        // through the rest of the album; an index outside the list only logs.
        if (trackNumber >= 0 && trackNumber < songs.size()) {
            Song s = songs.get(trackNumber);

            String title = albumName;
            String albumArt = s.getAlbumArtURI();
            String category = MediaCategory.ALBUMS.getValue();
            String id = albumId;

            MediaController.getInstance().play(songs, trackNumber, false, getCategory(), false, getBroadcaster(), appSettings.getCurrentZone(), true, title, albumArt, category, id);
        } else {
            AppLog.info(TAG, " Invalid item position " + trackNumber);
            return;
        }
    }

    /**
     * Determines whether the given song is currently playing in this zone.
     *
     * @param selectedSongUri The URI of the selected song.
     * @return True if this song is playing, false otherwise.
     */
    private boolean isSongPlaying(String selectedSongUri) {
        // A song counts as playing only when all of these hold: the current zone is playing or
        // paused, its source is local media, the current song's URI matches ignoring case, this
        // screen's category equals the library's playing category, and the song's genre differs
        // from the library's excluded genre name.
        MediaCategory playingCategory = libraryManager.getPlayingCategory();
        Zone playingZone = appSettings.getCurrentZone();

        if (playerManager.isPlaying(playingZone) || playerManager.isPaused(playingZone)) {
            if (playerManager.getSource(playingZone) == PlaybackSource.LOCAL_MEDIA) {
                Song playingSong = playerManager.getCurrentSong(playingZone);

                if (playingSong != null) {
                    String playingUri = playingSong.getSongURI();
                    if (playingUri.equalsIgnoreCase(selectedSongUri) && getCategory() == playingCategory && !playingSong.getGenreName().contentEquals(libraryManager.getAllSongsKey())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Gets the category of the current screen.
     *
     * @return The category of the current screen.
     */
    protected MediaCategory getCategory() {
        return category;
    }

    /**
     * After the parent's handling, enables the options menu so that onCreateOptionsMenu adds the
     * add-to-playlist action.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLog.info(TAG, "onCreateOptionsMenu [" + this + "]");
        inflater.inflate(R.menu.mediabrowser_add_to_playlist, menu);
    }

    @Override
    public void onAttach(Context context) {
        AppLog.info(TAG, "onAttach this [" + this + "]");
        super.onAttach(context);

        // Without arguments, albumName, albumId and category all stay null.
        Bundle args = getArguments();
        if(args != null) {
            albumName = args.getString("com.solrovia.playfi.mediabrowser.extra.name");
            albumId = args.getString("com.solrovia.playfi.mediabrowser.extra.id");
            category = (MediaCategory) args.getSerializable("com.solrovia.playfi.mediabrowser.extra.category");
        }
        AppLog.debug(TAG, "mAlbumId: " + albumId + ", mCategory: " + category);

        // Resolves the now_playing_art theme attribute to the resource id returned by
        // getNowPlayingArtResId.
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.now_playing_art, typedValue, true);
        nowPlayingArtResId = typedValue.resourceId;
    }

    protected boolean isItemUnplayable(ListItem listItem, int position) {
        boolean unplayable = false;

        // The position indexes getItems directly; a song is unplayable when the player reports any
        // error other than NO_ERROR for its URI in the session's current zone.
        Song song = getItems().get(position);
        String songURI = song.getSongURI();
        unplayable = (playerManager.getPlayError(songURI, AppSession.getInstance().getCurrentZone()) != PlayerError.NO_ERROR);

        return unplayable;
    }

    @Override
    protected boolean isItemPlaying(ListItem listItem, int position) {
        // Reads back the URI that createListItems stored as the row tag.
        String songURI = (String) listItem.getTag();
        return isSongPlaying(songURI);
    }

    /**
     * Retrieves the list of songs of the selected album.
     *
     * @return The songs of the selected album, or null without the local media permission.
     */
    @Override
    protected ArrayList<Song> fetchItems() {
        // Without the local media permission it returns null instead of querying the library.
        if (!getPermissionRequester().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            return null;
        }

        // When a refresh is due, the cached list under getCacheKey is invalidated before the
        // library is queried again.
        if (shouldRefreshData()) {
            MediaController.getInstance().invalidate(getCacheKey());
        }

        // Attempt to retrieve the items for this album.
        ArrayList<Song> items = libraryManager.getSongsOfAlbum(albumId);

        return items;
    }

    @Override
    protected boolean onPopupItemSelected(PopupMenu popup, MenuItem menuItem, ListItem listItem, int position) {
        AppLog.debug(TAG, "position clicked: " + position);

        // Stored so onSaveState can record which song a playlist dialog was opened for;
        // showAddSongToPlaylistDialog does not set it itself.
        trackPosition = position;
        final Activity hostingActivity = getActivity();
        final ArrayList<Song> songs = getItems();

        switch (menuItem.getItemId()){
            // Both queue actions check the range first. If a queue already exists, the album plays
            // from that track instead; otherwise the song is queued last or next and Now Playing
            // is relabelled with the album info. Both return false.
            case R.id.play_queue_add_last:
                if (position >= 0 && position < songs.size()) {
                    if (!playTrackIfQueued(position)) {
                        Song s = songs.get(position);
                        MediaController.getInstance().queueLast(hostingActivity.getApplicationContext(), s, appSettings.getCurrentZone());
                        updateNowPlayingInfo(position);
                    }
                }
                return false;
            case R.id.play_queue_add_next:
                if (position >= 0 && position < songs.size()) {
                    if (!playTrackIfQueued(position)) {
                        Song s = songs.get(position);
                        MediaController.getInstance().queueNext(hostingActivity.getApplicationContext(), s, appSettings.getCurrentZone());
                        updateNowPlayingInfo(position);
                    }
                }
                return false;
            // Opens the single-song playlist dialog and returns true to report the item as
            // handled.
            case R.id.playlist_add:
                Song song = songs.get(position);
                AppLog.verbose("temp3", "createAddToPlaylistMenu - playlist_add clicked for " + song);
                showAddSongToPlaylistDialog(requireContext(), song);
                return true;
        }

        return false;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View v, int position, long id, ListItem item) {
        // Permission and Wi-Fi are checked first; without Wi-Fi a short toast is shown and nothing
        // plays.
        if (!getPermissionRequester().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            return;
        }

        if (!controller.isWifiEnabled()) {
            Toast.makeText(getActivity(), R.string.WiFi_is_Off, Toast.LENGTH_SHORT).show();
            return;
        }

        // This local shadows the field, so clicks never change the trackPosition used to restore
        // dialogs. Position 0 is the shuffle header.
        int trackPosition = 0;

        if (position == trackPosition) {
            playShuffled();
        } else {
            // Subtracting one maps list rows to song indexes, so clicking row 3 plays
            // getItems().get(2). If that song is already playing, the Now Playing screen is
            // requested instead of restarting the song.
            trackPosition = position - 1;

            String selectedSongUri = (String) item.getTag();

            if (isSongPlaying(selectedSongUri)) {
                openNowPlaying();
            } else {
                playTrack(trackPosition);
            }
        }
    }

    protected boolean isShuffleEnabled() {
        return true;
    }

    /**
     * A helper method that creates and returns an empty view for the no content case.
     * @param inflater  The inflater used to inflate XML layouts.
     * @return The empty view that was created.
     */
    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The inflated layout is cast straight to TextView, so the layout's root must be a
        // TextView.
        View emptyView = inflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        TextView emptyText = (TextView) emptyView;
        emptyText.setText(R.string.No_songs_are_loaded_on_this_device);

        return emptyView;
    }

    /**
     * Returns an action used to filter incoming Intents for successful load calls. The action's load result
     * can be unpacked with {@link #loadResultsFromIntent(Intent)}.
     *
     * @return An action used to filter incoming Intents for successful load calls.
     */
    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.mediabrowser.songs_of_an_album_load_success";
    }

    /**
     * Returns an action used to filter incoming Intents for failed load calls. The action's failed load results
     * can be unpacked with {@link #loadResultsFromIntent(Intent)}.
     *
     * @return An action used to filter incoming Intents for failed load calls.
     */
    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.mediabrowser.songs_of_an_album_load_fail";
    }

    /**
     * The name of the screen.
     *
     * @return The name of the screen.
     */
    @Override
    protected String getScreenName() {
        return "MediaSongsOfAnAlbumFragment";
    }

    /**
     * Gets if the screen is sortable or not
     *
     * @return Boolean associated to if the screen is sortable
     */
    protected boolean isSortable() {
        return true;
    }

    @Override
    protected void onSaveState(Bundle outState, String screenName) {
        // Dialog fields are saved only while a dialog object exists. The showing flag records
        // whether the dialog is still visible, so a dismissed but retained dialog is not reopened.
        super.onSaveState(outState, screenName);
        if (dialog != null) {
            outState.putInt(playlistTrackPositionKey, trackPosition);
            outState.putBoolean(alertDialogShowingKey, dialog.isShowing());
            outState.putSerializable(currentDialogKey, dialogType);
            outState.putBoolean(invalidNameKey, invalidNameFlag);
            outState.putString(currentPlaylistNameKey, playlistName);
        }
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState, String screenName) {
        super.onRestoreState(savedInstanceState, screenName);

        // Missing keys fall back to 0 for the position and false for the flags. Reopening needs
        // the saved showing flag and a song list longer than trackPosition, and -5 passes the
        // length check for any list. For example, trackPosition 4 reopens the dialog for
        // songs.get(4) when there are five songs, but not when there are four.
        trackPosition = savedInstanceState.getInt(playlistTrackPositionKey);
        boolean dialogIsShowing = savedInstanceState.getBoolean(alertDialogShowingKey, false);
        dialogType = (PlaylistDialog.DialogType) savedInstanceState.getSerializable(currentDialogKey);
        invalidNameFlag = savedInstanceState.getBoolean(invalidNameKey,false);
        playlistName = savedInstanceState.getString(currentPlaylistNameKey);
        final ArrayList<Song> songs = getItems();

        if (dialogIsShowing && songs.size() > trackPosition) {
            switch (dialogType) {
                case ADD_TO_PLAYLIST_DIALOG:
                    // -5 selects the album-wide variant of each dialog; any other value selects
                    // the song at that index.
                    if (trackPosition == -5) {
                        showAddToPlaylistDialog();
                    } else {
                        showAddSongToPlaylistDialog(getActivity(), (songs.get(trackPosition)));
                    }
                    break;
                case CREATE_NEW_PLAYLIST_DIALOG:
                    // A missing saved name is replaced by an empty one before the create dialog is
                    // rebuilt.
                    if (playlistName == null)
                    {
                        playlistName = "";
                    }
                    if (trackPosition == -5) {
                        showCreateNewPlaylistDialog(getActivity(), songs, playlistName);
                    } else {
                        showCreateNewPlaylistDialogForSong(getActivity(), (songs.get(trackPosition)), playlistName);
                    }
                    break;
                case INVALID_NAME_DIALOG:
                    if (trackPosition == -5) {
                        showInvalidNameDialog(getActivity(),invalidNameFlag, songs);
                    } else {
                        showInvalidNameDialogForSong(getActivity(),invalidNameFlag, (songs.get(trackPosition)));
                    }
                    break;
                case ALREADY_ADDED_TRACK_DIALOG:
                    // Restores through the album variant, which also resets trackPosition to -5.
                    onAlreadyAddedTracksClicked(getActivity());
                    break;
            }
        }

    }

    @Override
    public void onResume() {
        AppLog.info(TAG, "onResume this [" + this + "]");
        super.onResume();

        // Reload data if necessary.
        if (shouldRefreshData() && hasAdapter()) {
            reloadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onAlbumPlaylistNameChanged(String albumName) {
        AppLog.debug(TAG,"onCreateNewAlbumPlaylistTextChanged - " + albumName);
        playlistName = albumName;
    }

    @Override
    public void onCreateNewPlaylistNameChanged(String albumName) {
        AppLog.debug(TAG,"onCreateNewPlaylistTextChanged - " + albumName);
        playlistName = albumName;
    }

    @Override
    public void showCreateNewPlaylistDialog(Context context, ArrayList<Song> songs, String currentPlaylistName) {
        AppLog.debug(TAG,"onCreateNewPlaylistClicked (album) - currentPlaylistName: " + currentPlaylistName);
        // The album variants set trackPosition to -5 so that a restore rebuilds the dialog for the
        // whole list.
        playlistName = currentPlaylistName;
        trackPosition = -5;
        dialogType = PlaylistDialog.DialogType.CREATE_NEW_PLAYLIST_DIALOG;
        dialog = PlaylistDialog.createNewPlaylistDialog(context,songs,this,currentPlaylistName);
        dialog.show();
    }

    @Override
    public void onAlreadyAddedTracksClicked(Context context) {
        AppLog.debug(TAG,"onAlreadyAddedTracksClicked (album)");
        trackPosition = -5;
        dialogType = PlaylistDialog.DialogType.ALREADY_ADDED_TRACK_DIALOG;
        dialog = PlaylistDialog.createAlreadyAddedDialog(context);
        dialog.show();
    }

    @Override
    public void showInvalidNameDialog(Context context, boolean firstEdit, ArrayList<Song> songs) {
        AppLog.debug(TAG,"onInvalidNameClicked (album)");
        trackPosition = -5;
        // The invalid-name dialogs, unlike the other show methods, dismiss the current dialog
        // before replacing it. firstEdit is kept in invalidNameFlag for the restore.
        if (dialog != null) {
            dialog.dismiss();
            dialog=null;
        }
        dialogType = PlaylistDialog.DialogType.INVALID_NAME_DIALOG;
        invalidNameFlag = firstEdit;
        dialog = PlaylistDialog.createInvalidNameDialog(context,firstEdit,songs,this);
        dialog.show();
    }

    /**
     * Relies on the trackPosition set by onPopupItemSelected, so a restore reopens this dialog for
     * the same song.
     */
    public void showAddSongToPlaylistDialog(Context context, Song song) {
        AppLog.debug(TAG,"onAddToPlaylistClicked");
        dialogType = PlaylistDialog.DialogType.ADD_TO_PLAYLIST_DIALOG;
        dialog = PlaylistDialog.createAddToPlaylistDialog(context,song,this);
        dialog.show();
    }

    @Override
    public void showCreateNewPlaylistDialogForSong(Context context, Song song, String currentPlaylistName) {
        AppLog.debug(TAG,"onCreateNewPlaylistClicked - currentPlaylistName: " + currentPlaylistName);
        playlistName = currentPlaylistName;
        dialogType = PlaylistDialog.DialogType.CREATE_NEW_PLAYLIST_DIALOG;
        dialog = PlaylistDialog.createNewPlaylistDialog(context,song,this,currentPlaylistName);
        dialog.show();
    }

    @Override
    public void showInvalidNameDialogForSong(Context context, boolean firstEdit, Song song) {
        AppLog.debug(TAG,"onInvalidNameClicked");
        if (dialog != null) {
            dialog.dismiss();
            dialog=null;
        }
        dialogType = PlaylistDialog.DialogType.INVALID_NAME_DIALOG;
        invalidNameFlag = firstEdit;
        dialog = PlaylistDialog.createInvalidNameDialog(context,firstEdit,song,this);
        dialog.show();
    }

    @Override
    public void showAlreadyAddedTrackDialog(Context context) {
        AppLog.debug(TAG,"onAlreadyAddedTrackClicked");
        dialogType = PlaylistDialog.DialogType.ALREADY_ADDED_TRACK_DIALOG;
        dialog = PlaylistDialog.createAlreadyAddedDialog(context);
        dialog.show();
    }
}
