/*
 * Shows the songs of one playlist as a list headed by a shuffle row, and lets the user play,
 * rename, edit or delete the playlist and remove single tracks. The playlist and media category
 * come from a bundle when the fragment attaches. fetchItems loads the songs through the library
 * manager, and buildListItems turns them into rows tagged with each song URI. That tag is later
 * matched against the player's current song to decide whether a click starts playback or opens now
 * playing. All confirmation dialogs share the one dialog field, and dialogType, trackPosition and
 * invalidNameFlag record which dialog is up so onSaveState and onRestoreState can rebuild it.
 */
package com.solrovia.playfi.mediabrowser.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.library.model.MediaCategory;
import com.solrovia.playfi.media.library.Playlist2;
import com.solrovia.playfi.media.MediaController;
import com.solrovia.playfi.mediabrowser.ui.MediaBrowserFragment;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment is used for displaying the items of a specific playlist.
 */
public class PlaylistSongsFragment extends MediaBrowserFragment {
    /**
     * Bundle keys under which onSaveState stores the open dialog's state and onRestoreState reads
     * it back; the four keys must stay paired between those two methods.
     */
    private final String PLAYLIST_TRACK_POSITION_KEY = "com.solrovia.playfi.mediabrowser.playlist_track_position";
    private final String ALERT_DIALOG_SHOWING_KEY = "com.solrovia.playfi.mediabrowser.alert_dialog_showing";
    private final String CURRENT_DIALOG_KEY = "com.solrovia.playfi.mediabrowser.current_dialog";
    private final String INVALID_NAME_KEY = "com.solrovia.playfi.mediabrowser.invalid_name_boolean";

    /**
     * Playlist read from the bundle on attach; its id, name and songs feed the title, the loading,
     * the playback queue name and id, and the dialog texts.
     */
    Playlist2 playlist;
    /**
     * Category read on attach; it is compared by identity with the library manager's current
     * category when deciding whether a row is already playing.
     */
    private MediaCategory category;
    /**
     * Row index of the last context-menu click, carried into the remove-track dialog and saved so
     * that dialog can be reopened for the same row.
     */
    private int trackPosition;
    /**
     * The one dialog currently shown by this fragment, or null; each show method replaces it, and
     * the Ba and za overrides dismiss and clear it.
     */
    private AlertDialog dialog;
    /**
     * Which dialog was last shown, saved with the state so onRestoreState knows which show method
     * to call.
     */
    private DialogType dialogType;
    /**
     * True selects the name-in-use message in the invalid-name dialog, false the generic
     * invalid-name message.
     */
    private boolean invalidNameFlag;

    /**
     * Kinds of dialog this fragment can show; the chosen value is serialized into the saved state
     * bundle and switched on when restoring.
     */
    enum DialogType {
        RENAME_DIALOG,
        REMOVE_PLAYLIST_DIALOG,
        REMOVE_TRACK_DIALOG,
        INVALID_DIALOG
    }

    /**
     * This method is used for populating the ListItem objects using the relevant information.
     *
     * @param data a data object to be used for populating the info for the ListItem objects.
     *
     * @return List of ListItem objects once they are populated.
     */
    @Override
    protected List<ListItem> buildListItems(Object data) {
        // Each non-null song becomes one row with a title, an album label and a delete context
        // menu; null entries are skipped, and an absent list yields an empty result.
        List<ListItem> listItems = new ArrayList<>();
        final ArrayList<Song> items = getItems();
        if (items != null) {
            for (Song song : items) {
                if (song != null) {
                    ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                    listItem.setTitle((CharSequence) song.getSongName());
                    listItem.setLabel(song.getAlbumName());
                    // The song URI is stored as the row tag; isItemPlaying and onListItemClick
                    // cast it back to String to match it against the player's current song.
                    listItem.setTag((Object) song.getSongURI());
                    listItem.setMenuRes(R.menu.playlist_delete_menu);
                    listItems.add(listItem);
                }
            }
        }
        return listItems;
    }

    /**
     * Default constructor
     */
    public PlaylistSongsFragment() {
        super();
    }

    /**
     * Reads the playlist and the category from the fragment arguments.
     *
     * @param context    The context of of the parent activity
     */
    @Override
    public void onAttach(Context context) {
        AppLog.debug(logTag, "onAttach this [" + this + "]");

        super.onAttach(context);

        Bundle bundle = getArguments();
        // Without a bundle both fields keep their current values; the playlist key read here is
        // the same key put into the edit intent in b.
        if (bundle != null) {
            playlist = (Playlist2)bundle.getSerializable("com.solrovia.playfi.mediabrowser.extra.playlist");
            category = (MediaCategory) bundle.getSerializable("com.solrovia.playfi.mediabrowser.extra.category");
        }

        AppLog.verbose(logTag, "mPlaylist: " + playlist + ", mCategory: " + category);
    }

    /**
     * Creates the view and adds the shuffle header to the list.
     *
     * @param context        The context of of the parent activity
     * @param container      the view into which the UI should be inserted
     * @param savedInstance  the bundle holding the restore information from before
     * @return  the view that was created
     */
    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstance) {
        View returnValue = super.createContentView(context, container, savedInstance);

        // The shuffle row is added as a list header, so it takes list position 0 and every song
        // row is shifted down by one; onListItemClick subtracts that offset.
        View shuffleListItem = View.inflate(context, R.layout.generic_list_item_shuffle, null);
        AppSession.styleView(shuffleListItem);
        getListView().addHeaderView(shuffleListItem);

        return returnValue;
    }

    /**
     * @param savedInstanceState  the bundle holding the restore information from before
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * @param menu      the menu for this fragment to inflate
     * @param menuInflater   Menu inflater used to set the xml file for this fragment
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        AppLog.debug(logTag, "onCreateOptionsMenu [" + this + "]");

        menuInflater.inflate(R.menu.mediabrowser_edit_playlist, menu);
    }

    /**
     * Handles the rename, edit and delete playlist menu items.
     *
     * @param item   the menu item that was clicked
     *
     * @return true if the menu item click has been handled, false otherwise
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Rename and delete only open confirmation dialogs, while edit hands the playlist to
        // another screen through the navigation handler; unknown ids fall through to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.playlist_rename:
                AppLog.info(logTag, "onOptionsItemSelected - playlist_rename clicked");
                showRenameDialog();
                return true;
            case R.id.playlist_edit:
                AppLog.info(logTag, "onOptionsItemSelected - playlist_edit clicked");
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.mediabrowser.playlist_edit_fragment");
                intent.putExtra("com.solrovia.playfi.mediabrowser.extra.playlist", playlist);
                // The edit screen always receives the PLAYLISTS category, not the category this
                // fragment was opened with.
                intent.putExtra("com.solrovia.playfi.mediabrowser.extra.category", MediaCategory.PLAYLISTS);
                getNavigationHandler().handleIntent(intent);
                return true;
            case R.id.playlist_delete:
                AppLog.info(logTag, "onOptionsItemSelected - playlist_delete clicked");
                showRemovePlaylistDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the songs of the playlist.
     *
     * @return The songs of the playlist.
     */
    @Override
    protected ArrayList<Song> fetchItems() {
        // When a refresh is requested, anything cached under getCacheKey is dropped before the
        // songs are loaded.
        if (shouldRefreshData()) {
            MediaController.getInstance().invalidate(getCacheKey());
        }

        // The library manager is asked to load this playlist's songs, and the playlist's own song
        // list is then returned as the items.
        libraryManager.loadSongs(playlist);
        return playlist.getTracks();
    }

    /**
     * Get the logger tag for this fragment.
     *
     * @return The log tag.
     */
    @Override
    protected String getLogTag() {
        return "MediaSongsOfAPlaylistFragment";
    }

    /**
     * @return The tag used for identifying the category of music items that this fragment supports.
     */
    @Override
    protected String getCacheKey() {
        // The key does not include the playlist id, so every instance of this fragment uses the
        // same cache key.
        return "com.solrovia.playfi.mediabrowser.SongsOfAPlaylistFragment";
    }

    /**
     * Getter for the {@link #category} private member.
     *
     * @return The media category.
     */
    protected MediaCategory getCategory() {
        return category;
    }

    /**
     * @return True if item is playing.  False otherwise.
     */
    @Override
    protected boolean isItemPlaying(ListItem listItem, int position) {
        // Check if is this song is currently playing from this playlist.
        return isPlayingSongFromPlaylist((String)listItem.getTag());
    }

    /**
     * @param listItem the item data object
     * @param position the position of the item
     *
     * @return True if item is unavailable.  False otherwise.
     */
    @Override
    protected boolean isItemUnavailable(ListItem listItem, int position) {
        // A position at or past the end of the song list counts as unavailable; otherwise a song
        // is unavailable whenever the player reports any result other than NO_ERROR for its URI in
        // the current zone.
        ArrayList<Song> songList = getItems();
        if (position < songList.size()) {
            String songURI = songList.get(position).getSongURI();
            return playerManager.getPlayError(songURI, AppSession.getInstance()
                    .getZone()) != PlayerError.NO_ERROR;
        }
        return true;
    }

    /**
     * @return The fragment title.
     */
    @Override
    protected CharSequence getTitle() {
        return playlist.getName();
    }

    /**
     * @param inflater the inflater for the empty view
     *
     * @return empty View
     */
    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        ((TextView)emptyView).setText(R.string.No_songs_playlist);
        return emptyView;
    }

    /**
     * Action to take when an item is clicked.
     *
     * @param listView the ListView where the click happened
     * @param view     the view that was clicked inside the ListView
     * @param position the position of the view in the list
     * @param id       the row id of the item that was clicked
     * @param listItem the item data object
     */
    @Override
    protected void onListItemClick(AdapterView<?> listView, View view, int position, long id, final ListItem listItem) {
        // Clicks do nothing until the local-media permission is granted; while Wi-Fi is off, a
        // short toast is shown instead of starting playback.
        if (!getPermissionRequester().ensurePermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            return;
        }

        if (!controller.isWifiEnabled()) {
            Toast.makeText(getActivity(), R.string.WiFi_is_Off, Toast.LENGTH_SHORT).show();
            return;
        }

        // Position 0 is the shuffle header added in createContentView. For example, a click at
        // position 3 becomes index 2, the third song.
        if (position == 0) {
            // The header row plays the playlist shuffled.
            playShuffled();
            return;
        } else {
            position -= 1; // Adjust for header.
        }

        // If this row is already the current song of this playlist, the now playing screen opens
        // instead of playback restarting.
        if (isPlayingSongFromPlaylist((String)listItem.getTag())) {
            openNowPlaying();
        } else {
            playTrackAt(position);
        }
    }

    /**
     * Check if the playing song is the given one, played from this playlist and category.
     *
     * @return true if the song is playing from this playlist or false otherwise.
     */
    private boolean isPlayingSongFromPlaylist(String uri) {
        // All three must match: the player's song URI ignoring case, the playlist id as text
        // against the song's genre id, and this fragment's category against the library's current
        // one.
        MediaCategory currentCategory = libraryManager.getCurrentCategory();
        Zone zone = appSettings.getZone();
        boolean returnValue = false;

        // Only a zone that is playing or paused from local media can be playing this playlist; any
        // other source, or a stopped zone, gives false.
        if ((playerManager.isPaused(zone) || playerManager.isPlaying(zone))
                && playerManager.getPlaybackSource(zone) ==
                PlaybackSource.LOCAL_MEDIA) {
            Song playerSong = playerManager.getCurrentSong(zone);
            if (playerSong != null) {
                // The numeric id is turned into text for the comparison; for example, playlist id
                // 42 matches a current song whose genre id is "42".
                String selectedPlaylistId = "" + playlist.getId();
                String currentQueueId = playerSong.getGenreId();
                if ((playerSong.getSongURI().equalsIgnoreCase(uri)) &&
                        (selectedPlaylistId.contentEquals(currentQueueId)) && (getCategory() == currentCategory)) {
                    returnValue = true;
                }
            }
        }

        return returnValue;
    }

    /**
     * Dismisses the dialog, if any.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dismissing the dialog and clearing the field means later calls see no dialog, so
        // onSaveState records a dialog only while the field is still set.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Dismisses the dialog, if any.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Same cleanup as in Ba, so either path leaves the dialog field null.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Data is reloaded only once an adapter exists, so nothing is reloaded here before the list
     * has first been set up.
     */
    @Override
    public void onResume() {
        AppLog.debug(logTag, "onResume this [" + this + "]");

        super.onResume();

        if (hasAdapter()) {
            reloadData();
        }
    }

    /**
     * Leaves this fragment when the playlist has no songs left.
     *
     * @param data the loaded data
     */
    @Override
    protected void onDataChanged(Object data) {
        // An empty playlist, for example after its last track is removed, sends the
        // pop-current-fragment action through the navigation handler.
        if (getItems().size() <= 0) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.mediabrowser.pop_current_fragment");
            getNavigationHandler().handleIntent(intent);
        }
    }

    /**
     * Shows dialog for renaming a playlist.
     *
     */
    final void showRenameDialog() {
        // dialogType is set before the dialog is built, so a state save while it shows records
        // RENAME_DIALOG.
        dialogType = DialogType.RENAME_DIALOG;
        final FragmentActivity context = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setOnDismissListener(new RenamePlaylistDismissListener(this));
        builder.setTitle(R.string.Playlist_Name);
        final EditText text = new EditText(context);
        text.setPadding(20,20,20,20);
        text.setSingleLine();
        // The current name is only a hint, so the field starts empty and the user types the whole
        // new name; input filters from the app session limit what can be entered.
        text.setHint(playlist.getName());
        text.setFilters(AppSession.getInstance().getInputFilters());

        text.setOnFocusChangeListener(new RenameFocusChangeListener(this, text,  context));

        text.requestFocus();

        builder.setView(text);
        // The OK handler receives the text field and the context; the cancel button has no
        // listener and only closes the dialog.
        builder.setPositiveButton(android.R.string.ok, new RenamePlaylistClickListener(this, text, context));
        builder.setNegativeButton(android.R.string.cancel, null);

        // Keeping the built dialog lets onSaveState check whether it is showing, and lets the
        // dismiss overrides close it.
        dialog = builder.create();
        dialog.show();
    }

    /** The dialog went away: when it is the one shown, nothing is restored after a restart. */
    void onDialogDismissed(android.content.DialogInterface dismissed) {
        if (dialog == dismissed) {
            dialog = null;
        }
    }

    void showInvalidNameDialog(boolean flag) {
        // dismiss playlist name dialog if it is showing so invalid name dialog can be shown
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        dialogType = DialogType.INVALID_DIALOG;
        // The flag is stored so that a restored state reopens this dialog with the same message.
        invalidNameFlag = flag;
        final FragmentActivity context = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setOnKeyListener(new DialogKeyListener(this));

        builder.setTitle(R.string.Playlist_Name);
        // A name already in use and an otherwise invalid name get different messages; nothing else
        // about the dialog differs.
        if (flag) {
            builder.setMessage(R.string.Playlist_name_inuse);
        }
        else {
            builder.setMessage(R.string.Playlist_name_invalid);
        }
        builder.setNeutralButton(android.R.string.ok, new DialogCancelListener(this));

        dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows dialog for removing an existing playlist.
     */
    private void showRemovePlaylistDialog() {
        dialogType = DialogType.REMOVE_PLAYLIST_DIALOG;
        final FragmentActivity context = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setOnDismissListener(new DeletePlaylistDismissListener(this));
        // The message is the localized Delete text, the playlist name and a question mark, for
        // example "Delete Road Trip?".
        builder.setMessage(getResources().getString(R.string.Delete) + " " + playlist.getName() + "?");
        // Deletion itself happens in the click listener, which gets this fragment and the context;
        // cancel just closes the dialog.
        builder.setPositiveButton(android.R.string.ok, new DeletePlaylistClickListener(this, context));
        builder.setNegativeButton(android.R.string.cancel, null);

        dialog = builder.create();
        dialog.show();
    }

    private void openNowPlaying() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.mediabrowser.now_playing_fragment");
        getNavigationHandler().handleIntent(intent);
    }

    private void playShuffled() {
        AppLog.verbose(logTag, "startShuffledTrack called!");

        // The whole list is handed over starting at index 0 with the shuffle argument true; album
        // art is looked up from the first song, and the queue name and id come from the playlist.
        ArrayList<Song> songList = getItems();
        if (songList != null) {
            Song song = songList.get(0);
            String category = getCategory().getValue();
            String albumArt = libraryManager.getAlbumArtPath(song.getAlbumId());
            String queueName = playlist.getName();
            // The queue id is the playlist id as text, the same form that
            // isPlayingSongFromPlaylist builds for its comparison.
            String queueID = Long.toString(playlist.getId());
            MediaController.getInstance().play(songList, 0, true, getCategory(), false, getNavigationHandler(),
                    appSettings.getZone(), true, queueName, albumArt, category, queueID);
        } else {
            AppLog.debug(logTag, "Invalid metadqat");
        }
    }

    private void playTrackAt(int position) {
        ArrayList<Song> songList = getItems();

        // An index outside the song list is logged and ignored; with 5 songs, only positions 0 to
        // 4 pass.
        if ((position < 0) || ((position >= songList.size()))) {
            AppLog.debug(logTag, " Invalid item position " + position);
            return;
        }

        Song song = songList.get(0);
        String category = getCategory().getValue();
        String albumArt = libraryManager.getAlbumArtPath(song.getAlbumId());
        String queueName = playlist.getName();
        String queueID = Long.toString(playlist.getId());
        // Unlike playShuffled, playback starts at the chosen index with shuffle off; the queue
        // name, id and category are built the same way.
        MediaController.getInstance().play(songList, position, false, getCategory(), false, getNavigationHandler(),
                appSettings.getZone(), true, queueName, albumArt, category, queueID);
    }

    void removeFromPlaylist(int position) {
        // Removal needs the same local-media permission as playback and returns early without it.
        if (!getPermissionRequester().ensurePermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            return;
        }

        final ArrayList<Song> songs = getItems();
        Song song = songs.get(position);
        AppLog.warn(logTag, "removeFromPlaylist( " + position + " ): " + song.getSongName());

        // Remove song from database
        libraryManager.removeSong(playlist, song);
        // The list is reloaded after the database change so the removed row is no longer shown.
        reloadData();
    }

    private void showRemoveTrackDialog(int position) {
        dialogType = DialogType.REMOVE_TRACK_DIALOG;
        final FragmentActivity context = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setOnDismissListener(new RemoveTrackDismissListener(this));
        // The position goes to the click listener, which acts on that row after confirmation; when
        // opened from the context menu, trackPosition already holds the same value.
        builder.setMessage(getResources().getText(R.string.Delete_Track) + "?");
        builder.setPositiveButton(android.R.string.ok, new RemoveTrackClickListener(this, position));
        builder.setNegativeButton(android.R.string.cancel, null);

        dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onSaveState(Bundle stateBundle, String savedInstanceTitle) {
        super.onSaveState(stateBundle, savedInstanceTitle);

        // Save current state of the dialog, if one exists
        if (dialog != null) {
            // Nothing is saved when no dialog exists, so a later restore reads the defaults:
            // position 0, not showing, a null type and false.
            stateBundle.putInt(PLAYLIST_TRACK_POSITION_KEY, trackPosition);
            stateBundle.putBoolean(ALERT_DIALOG_SHOWING_KEY, dialog.isShowing());
            stateBundle.putSerializable(CURRENT_DIALOG_KEY, dialogType);
            stateBundle.putBoolean(INVALID_NAME_KEY, invalidNameFlag);
        }
    }

    @Override
    protected void onRestoreState(Bundle state, String savedInstanceTitle) {
        super.onRestoreState(state, savedInstanceTitle);

        // Restore dialog, if applicable
        trackPosition = state.getInt(PLAYLIST_TRACK_POSITION_KEY);
        boolean dialogShowing = state.getBoolean(ALERT_DIALOG_SHOWING_KEY, false);
        dialogType = (DialogType) state.getSerializable(CURRENT_DIALOG_KEY);
        invalidNameFlag = state.getBoolean(INVALID_NAME_KEY, false);

        ArrayList<Song> songs = getItems();
        // A dialog is rebuilt only if one was showing and the saved row still exists; with 3
        // songs, a saved position of 3 or more shows nothing. The size check applies to every
        // dialog type, and a false showing flag also keeps a null type out of the switch.
        if ((dialogShowing) && (songs.size() > trackPosition)) {
            switch (dialogType) {
                case RENAME_DIALOG:
                    showRenameDialog();
                    break;
                case REMOVE_PLAYLIST_DIALOG:
                    showRemovePlaylistDialog();
                    break;
                case REMOVE_TRACK_DIALOG:
                    showRemoveTrackDialog(trackPosition);
                    break;
                case INVALID_DIALOG:
                    showInvalidNameDialog(invalidNameFlag);
                    break;
            }
        }
    }

    @Override
    protected boolean isRefreshable() {
        return true;
    }

    @Override
    protected boolean isSearchEnabled() {
        return false;
    }

    @Override
    protected boolean isFilterEnabled() {
        return false;
    }

    @Override
    protected boolean onContextItemSelected(PopupMenu contextMenu, MenuItem item, ListItem listItem, int position) {

        AppLog.verbose(logTag, "position clicked: " + position);
        // The clicked row is stored before handling so it survives a state save while the
        // remove-track dialog is open.
        trackPosition = position;

        switch (item.getItemId()) {
            case R.id.playlist_delete:
                AppLog.info(logTag, "onContextMenuClicked - playlist_remove clicked at position " + trackPosition);
                showRemoveTrackDialog(trackPosition);
                return true;
            default:
                break;
        }

        // Menu items other than delete return false and are not handled here.
        return false;
    }

    void onPlaylistRenamed(long playlistId, long position) {
        Zone zone = AppSession.getInstance().getZone();
        PlayerManager playerManager = PlayerManager.getInstance();
        if ((playerManager.isPlaying(zone) || playerManager.isPaused(zone))
                && playerManager.getPlaybackSource(zone) == PlaybackSource.LOCAL_MEDIA) {
            boolean sync = false;
            Song song = playerManager.getCurrentSong(zone);
            if (song != null) {
                String queueId = song.getGenreId();
                String playlist = "" + playlistId;
                if ((queueId != null) && (queueId.contentEquals(playlist))) {
                    sync = true;
                }
            }

            // Only update the queue when it plays from this playlist.
            if (sync) {
                playerManager.updateCurrentGenreId("" + position, zone);
                libraryManager.replaceGenreId("" + playlistId, "" + position);
            }
        }
    }

    /**
     * @return  the name of the event sent when loading the songs fails
     */
    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.mediabrowser.songs_of_a_playlist_load_fail";
    }

    /**
     * @return  the name of the event sent when loading the songs succeeds
     */
    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.mediabrowser.songs_of_a_playlist_load_success";
    }
}
