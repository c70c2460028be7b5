/*
 * Shows the device's playlists as an alphabetically indexed list and lets the user open, rename or
 * delete them. onAttach gathers the player, library and permission singletons and the index
 * letters before onCreate registers a content-changed receiver. createLoadTask starts a
 * PlaylistLoadTask, which reads all playlists once storage permission is held and broadcasts them
 * under getLoadSuccessAction; loadItemsFromIntent then moves that list into the PlaylistsViewModel
 * that every other method indexes by row position. Context-menu choices open one AlertDialog at a
 * time, and its kind, row, typed text and invalid-name reason go into the saved bundle so
 * onRestoreDataSet can show it again.
 */
package com.solrovia.playfi.mediabrowser.ui.tabs;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.library.model.MediaCategory;
import com.solrovia.playfi.media.library.MediaLibrary;
import com.solrovia.playfi.media.library.Playlist2;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.viewmodel.media.PlaylistsViewModel;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment implementation holds the data for the Playlists tab of the media browser.
 */
public class PlaylistsFragment extends AbstractListFragment {

    /**
     * Why a typed playlist name was refused; showInvalidNameDialog picks its message from this,
     * with INVALID falling back to the generic text.
     */
    enum InvalidNameReason {
        BLANK,
        DUPLICATE,
        INVALID
    }

    /**
     * Which dialog alertDialog currently holds, saved so onRestoreDataSet can rebuild the same
     * kind.
     */
    enum DialogType {
        RENAME_DIALOG,
        REMOVE_DIALOG,
        INVALID_DIALOG
    }

    /**
     * Bundle keys for the dialog state written in onSaveDataSet and read back in onRestoreDataSet;
     * both methods must use the same key for each value.
     */
    private final String playlistTrackPositionKey = "com.solrovia.playfi.mediabrowser.playlist_track_position";
    private final String alertDialogShowingKey = "com.solrovia.playfi.mediabrowser.alert_dialog_showing";
    private final String currentDialogKey = "com.solrovia.playfi.mediabrowser.current_dialog";
    private final String playlistRenameKey = "com.solrovia.playfi.mediabrowser.playlist_rename";
    private final String invalidNameEnumKey = "com.solrovia.playfi.mediabrowser.invalid_name_enum";


    protected PlayFiController playerController;
    protected PlayerManager player;
    protected MediaLibrary playlistManager;
    protected ApplicationSingleton deviceManager;

    /**
     * Row the context menu was last opened on, set in onPrepareContextMenu and saved with the
     * dialog state.
     */
    private int currentPosition;
    /**
     * The only dialog reference kept, so opening a new dialog or leaving the screen dismisses this
     * one.
     */
    private AlertDialog alertDialog;
    private DialogType currentDialog;
    private InvalidNameReason invalidNameReason;
    /**
     * Text typed into the rename box, saved and passed back to showRenameDialog to refill the
     * field after a restart.
     */
    String renameText;

    /**
     * Characters of the Index_Sections resource, loaded in onAttach; getSections and
     * getPositionForSection read it, so they need onAttach to have run first.
     */
    private String indexSections;
    /**
     * Mirrors setMenuVisibility so the background load asks for permission only while this tab is
     * the one on screen.
     */
    boolean menuVisible;

    private BroadcastReceiver refreshReceiver;

    private RuntimePermissionsHelper permissionHelper;

    /**
     * Default constructor.
     */
    public PlaylistsFragment() {
    }

    /**
     * Loads every playlist in one pass, ignoring the start and count that createLoadTask receives,
     * and reports the result as a local broadcast.
     */
    private class PlaylistLoadTask extends BackgroundTask<Void, Void, Boolean> {

        private ArrayList<Playlist2> playlists;

        /**
         * Without permission the library is not read, playlists stays null and the success
         * broadcast carries a null ResultSet, which loadItemsFromIntent turns into an empty list.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean permissionGranted = getPermissionHelper().hasPermissions();
            if (!permissionGranted && menuVisible) { // only check for permissions if the current fragment is actually being viewed
                permissionGranted = getPermissionHelper().checkPermissions(R.string.Runtime_Permission_Local_Media_Requirement);
            }

            if (permissionGranted) {
                // The cast assumes getPlaylists returns an ArrayList, because the list is later
                // put into an Intent as a Serializable extra.
                playlists = (ArrayList<Playlist2>) playlistManager.getPlaylists();
            }

            return true;
        }

        /**
         * Runs on the main thread after doInBackground and sends either the success or the fail
         * action that the list machinery listens for.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (result == Boolean.TRUE) {
                Intent intent = new Intent();
                intent.setAction(getLoadSuccessAction());
                intent.putExtra("ResultSet", playlists);
                // All playlists arrive in a single batch, so the list is told no further pages
                // follow.
                intent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getLoadFailAction());
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    /**
     * The dialog is dropped on pause rather than left attached to a window that may go away.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Dismiss the dialog if it was showing when the fragment was paused instead of restoring it in onRestoreDataSet when resuming
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Refreshes only once an adapter exists, so the first resume before any load does nothing
     * here.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (hasAdapter()) {
            refreshItems();
        }
    }

    /**
     * Splits indexSections into one-character strings, so a string of n characters yields n
     * sections for the fast-scroll indexer.
     */
    @Override
    protected Object[] getSections() {
        String[] sections = new String[indexSections.length()];
        for (int i = 0; i < indexSections.length(); i++) {
            sections[i] = String.valueOf(indexSections.charAt(i));
        }
        return sections;
    }

    /**
     * Every row maps to section 0.
     */
    @Override
    protected int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    protected boolean isSearchEnabled() {
        return false;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected final boolean usesSectionIndexer() {
        return true;
    }

    /**
     * Null until onAttach creates the helper.
     */
    protected RuntimePermissionsHelper getPermissionHelper() {
        return this.permissionHelper;
    }

    protected void onHandleIntent(Intent intent) {

    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.mediabrowser.playlists_load_fail";
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.mediabrowser.playlists_load_success";
    }

    protected MediaCategory getCategory() {
        return MediaCategory.PLAYLISTS;
    }

    /**
     * The list of Playlist2 objects the rows are built from.
     */
    @Override
    protected Object getItemsSource() {
        return ((PlaylistsViewModel) viewModel).items;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return PlaylistsViewModel.class;
    }

    @Override
    protected String getLogTag() {
        return "MediaPlaylistsFragment";
    }

    /**
     * Unregistering here pairs with the registration in onCreate so the local broadcast manager
     * does not keep this fragment alive.
     */
    @Override
    public void onDestroy() {
        AppLog.verbose(logTag, "onDestroy this [" + this + "]");

        super.onDestroy();

        // Dismiss the dialog if it was showing when the fragment was destroyed instead of restoring it in onRestoreDataSet when resuming
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        getBroadcastManager().unregisterReceiver(refreshReceiver);
    }

    /**
     * Returns the row title, or a single space when the row or title is missing or empty, so
     * callers can always read charAt(0).
     */
    private String getItemName(int i) {
        ListItem item = getItemAt(i);
        String name = null;
        if (item != null && item.getTitle() != null) {
            name = item.getTitle().toString();
        }
        if (org.apache.commons.lang3.StringUtils.isEmpty(name)) {
            name = " ";
       }
        return name;
    }

    /**
     * Finds the first row whose name starts with the section's character, ignoring case, and if
     * none does, tries each lower section in turn; section 0 matches names beginning with a digit
     * 0 to 9. For example, if nothing starts with the letter of section 3, sections 2, 1 and then
     * 0 are searched, and 0 is returned when nothing matches at all.
     */
    @Override
    public int getPositionForSection(int section) {

        for (int section2 = section; section2 >= 0; --section2) {
            for (int j = 0; j < getItemCount(); j++) {
                if (section2 == 0) {
                    // For numeric section
                    for (int i = 0; i <= 9; i++) {

                        if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(String.valueOf(getItemName(j).charAt(0)), String.valueOf(i))) {
                            return j;
                        }
                    }
                } else {
                    if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(String.valueOf(getItemName(j).charAt(0)), String.valueOf(indexSections.charAt(section2)))) {
                        return j;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Dialog state is written only while a dialog reference is held; otherwise the bundle gets no
     * dialog keys and onRestoreDataSet reads its defaults.
     */
    @Override
    protected void onSaveDataSet(Bundle savedInstanceState, String tag) {
        if (getPermissionHelper() != null) {
            getPermissionHelper().saveState(savedInstanceState);
        }

        if (alertDialog != null) {
            AppLog.debug(logTag, "onSaveDataSet - mCurrentAlertPosition: " + currentPosition + ", mAlertDialog.isShowing(): " + alertDialog.isShowing()
                    + ", mCurrentDialog: " + currentDialog + ", mInvalidNameEnum: " + invalidNameReason);

            // The showing flag is what later decides whether a dialog is rebuilt; the other values
            // are needed to rebuild the right one.
            savedInstanceState.putInt(playlistTrackPositionKey, currentPosition);
            savedInstanceState.putBoolean(alertDialogShowingKey, alertDialog.isShowing());
            savedInstanceState.putSerializable(currentDialogKey, currentDialog);
            savedInstanceState.putString(playlistRenameKey, renameText);
            savedInstanceState.putSerializable(invalidNameEnumKey, invalidNameReason);
        }
    }

    /**
     * Asks for confirmation before deleting the playlist at a row; positions past the end of the
     * loaded items are ignored.
     */
    private void showRemoveDialog(int position) {
        if (position >= ((PlaylistsViewModel) viewModel).items.size()) {
            return;
        }

        currentDialog = DialogType.REMOVE_DIALOG;
        final Playlist2 removePlaylist = ((PlaylistsViewModel) viewModel).items.get(position);
        FragmentActivity activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setOnDismissListener(new PlaylistRemoveDismissListener(this));
        // The message is the localized Delete word, a space, the playlist name and a question
        // mark.
        builder.setMessage(getResources().getString(R.string.Delete) + " " + removePlaylist.getName() + "?");
        // The OK button passes the chosen playlist to PlaylistAddClickListener; Cancel simply
        // closes the dialog.
        builder.setPositiveButton(android.R.string.ok, new PlaylistAddClickListener(this, removePlaylist));
        builder.setNegativeButton(android.R.string.cancel, null);
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int start, int itemsToLoad) {
        return new PlaylistLoadTask();
    }

    /**
     * Opens a single-line text dialog for a new playlist name; the string argument refills the
     * field after a restart and is null when opened from the context menu.
     */
    void showRenameDialog(final int position, String string) {

        // Unlike showRemoveDialog there is no bounds check here, so callers pass a position
        // already checked or taken from a visible row.
        Playlist2 renamePlaylist = ((PlaylistsViewModel) viewModel).items.get(position);
        if (renamePlaylist == null) {
            AppLog.error("temp3", "renamePlaylistDialog WHY IS THE PLAYLIST NULL???");
            return;
        }

        final FragmentActivity activity = getActivity();

        currentDialog = DialogType.RENAME_DIALOG;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setCancelable(true);
        builder.setOnDismissListener(new PlaylistRenameDismissListener(this));
        builder.setTitle(R.string.Playlist_Name);

        EditText input = new EditText(activity);
        input.setPadding(20, 20, 20, 20);
        input.setSingleLine();
        // The current name is shown only as a hint, so the field starts empty unless restored text
        // is given.
        input.setHint(renamePlaylist.getName());
        // The application's shared name filters limit what characters can be typed.
        input.setFilters(ApplicationSingleton.getInstance().getNameInputFilters());
        input.addTextChangedListener(new SearchTextWatcher(this));

        if (string != null) {
            input.setText(string);
        }

        input.setOnFocusChangeListener(new PlaylistRenameFocusListener(this, input, activity));
        input.requestFocus();

        builder.setView(input);
        // The OK listener receives the input field, the row and the playlist so it can read the
        // typed name when pressed.
        builder.setPositiveButton(android.R.string.ok, new PlaylistRenameClickListener(this, input, position, renamePlaylist));
        builder.setNegativeButton(android.R.string.cancel, null);

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Replaces any open dialog with a message explaining why the name was refused, and records the
     * reason so the dialog can be rebuilt after a restart.
     */
    void showInvalidNameDialog(InvalidNameReason invalid, int position) {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        FragmentActivity activity = getActivity();

        currentDialog = DialogType.INVALID_DIALOG;
        invalidNameReason = invalid;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setOnDismissListener(new InvalidNameDismissListener(this, position));
        builder.setTitle(R.string.Playlist_Name);

        // Starts with the generic invalid-name text; BLANK and DUPLICATE swap in their own
        // messages, and INVALID keeps this one.
        int id = R.string.Playlist_name_invalid;
        switch (invalid) {
        case BLANK:
            id = R.string.Playlist_name_blank;
            break;

        case DUPLICATE:
            id = R.string.Playlist_name_inuse;
            break;

        default:
            // nothing
        }

        builder.setMessage(id);

        // The OK button and the dismiss listener both receive the row so handling can return to
        // that playlist.
        builder.setNeutralButton(android.R.string.ok, new InvalidNameOkListener(this, position));
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * When local media in the active zone is playing or paused and the current song's genre id
     * equals oldId as text, both the player and the library are moved to newId. For example, oldId
     * 12 and newId 40 turn a song's genre id "12" into "40", which keeps isItemSelected matching
     * the playlist.
     */
    void updateLocalMediaGenre(long oldId, long newId) {
        Zone optZone = ApplicationSingleton.getInstance().getActiveZone();
        PlayerManager playerManager = PlayerManager.getInstance();
        if ((playerManager.isPaused(optZone) || playerManager.isPlaying(optZone))
                && playerManager.getPlaybackSource(optZone) == PlaybackSource.LOCAL_MEDIA) {
            Song playingSong = playerManager.getCurrentSong(optZone);
            boolean foundGenre = false;
            if (playingSong != null) {
                String genre = playingSong.getGenreId();

                if (genre != null) {
                    if (genre.contentEquals("" + oldId)) {
                        foundGenre = true;
                    }
                }
            }
            if (foundGenre) {
                playerManager.updateCurrentGenreId("" + newId, optZone);
                playlistManager.replaceGenreId("" + oldId, "" + newId);
            }
        }
    }

    /**
     * Delete and rename each open their dialog for the clicked row and report the click as
     * handled; other items return false.
     */
    @Override
    public boolean onContextMenuClicked(PopupMenu popup, MenuItem item, ListItem listItem, int position) {
        switch (item.getItemId()) {
        case R.id.playlist_delete:
            AppLog.info(logTag, "onContextMenuClicked - playlist_delete clicked at position " + position);
            showRemoveDialog(position);
            return true;
        case R.id.playlist_rename:
            AppLog.info(logTag, "onContextMenuClicked - playlist_rename clicked at position " + position);
            showRenameDialog(position, null);
            return true;
        default:
            break;
        }
        return false;
    }

    /**
     * Remembers the row before the menu opens so the dialog state saved later refers to it.
     */
    @Override
    protected void onPrepareContextMenu(PopupMenu popupMenu, ListItem item, int position) {
        currentPosition = position;
    }

    /** Shows the loaded playlists again (e.g. to mark the one that plays). */
    private void refreshItems() {
        refreshList(false);
    }

    /** The open dialog went away: none is restored after a restart. */
    void onDialogDismissed() {
        alertDialog = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // permissionHelper already exists here because onAttach runs before onCreate.
        super.onCreate(savedInstanceState);

        if (permissionHelper != null && savedInstanceState != null) {
            permissionHelper.restoreState(savedInstanceState);
        }

        // Register BroadcastReceiver to handle data refresh event.
        IntentFilter listIntentFilter = new IntentFilter();
        listIntentFilter.addAction("com.solrovia.playfi.mediabrowser.action.media_browser_content_changed");
        refreshReceiver = new MediaContentReceiver(this);
        // Registered once per fragment instance; onDestroy unregisters the same receiver.
        getBroadcastManager().registerReceiver(refreshReceiver, listIntentFilter);
    }

    /**
     * Fetches the shared singletons and the index letters and creates the permission helper, all
     * of which later callbacks read.
     */
    @Override
    public void onAttach(Context context) {
        AppLog.verbose(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);

        playerController = PlayFiController.getInstance();
        player = PlayerManager.getInstance();
        playlistManager = MediaLibrary.getInstance();
        deviceManager = ApplicationSingleton.getInstance();
        indexSections = getResources().getString(R.string.Index_Sections);

        RuntimePermissionHandler runtimePermissionHandler = new RuntimePermissionHandler(this);
        // The helper asks for external storage write permission and reports back through
        // RuntimePermissionHandler.
        permissionHelper = new RuntimePermissionsHelper(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                runtimePermissionHandler, true, "com.solrovia.playfi.mediabrowser.PlaylistsFragment");
    }

    /**
     * Besides tracking visibility for permission prompts, a tab becoming visible reloads its rows
     * so the playing mark is current.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        AppLog.verbose(logTag, "setMenuVisibility this [" + this + "], visible: " + menuVisible);
        super.setMenuVisibility(menuVisible);

        this.menuVisible = menuVisible;

        // if the menu becomes visible, refresh the list items to ensure that it displays up-to-date information
        if (this.menuVisible && hasAdapter()) {
            refreshItems();
        }
    }

    /**
     * Builds one text row with a play icon and the rename menu for each non-null playlist, in
     * view-model order.
     */
    @Override
    protected List<ListItem> getItems2(Object item) {
        List<ListItem> items = new ArrayList<>();

        for (Playlist2 playlist : ((PlaylistsViewModel) viewModel).items) {
            if (playlist != null) {
                ListItem obj = new ListItem(ListItemLayout.LIST_ITEM_TEXT_PLAYICON_CONTEXT_MENU);
                obj.setTitle((CharSequence) playlist.getName());
                obj.setContextMenuResId(R.menu.playlist_rename_menu);

                items.add(obj);
            }
        }

        return items;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the helper can finish the permission request it started.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A playlist with no tracks only shows a toast; otherwise a broadcast asks for that playlist's
     * songs to be shown.
     */
    @Override
    protected void onItemClick(AdapterView<?> adapterView, View view, int position, long id, ListItem details) {
        // ensure that the clicked item is actually in the current data set
        if ((position < ((PlaylistsViewModel) viewModel).items.size())) {
            final Playlist2 playListSelected = ((PlaylistsViewModel) viewModel).items.get(position);

            if (playlistManager.getTrackCount(playListSelected) < 1) {
                Toast.makeText(getActivity().getApplicationContext(), R.string.No_songs_playlist, Toast.LENGTH_LONG).show();
            } else {
                // notify the activity that a playlist was clicked, which should launch the SongsOfaPlaylistFragment
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.mediabrowser.songs_of_a_playlist_fragment");
                intent.putExtra("com.solrovia.playfi.mediabrowser.extra.playlist", playListSelected);
                intent.putExtra("com.solrovia.playfi.mediabrowser.extra.category", MediaCategory.PLAYLISTS);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    /**
     * A row is highlighted only when the active zone is playing or paused from local media, the
     * current song's genre id equals the row's playlist id ignoring case, the library's current
     * category is PLAYLISTS and the playlist has at least one track. For example, playlist id 7
     * matches genre id "7", but not while the library's current category is another one.
     */
    @Override
    protected boolean isItemSelected(ListItem item, int position) {
        MediaCategory categorySelected = playlistManager.getCurrentCategory();
        Zone optZone = deviceManager.getActiveZone();
        boolean selected = false;
        if (player.isPlaying(optZone) || player.isPaused(optZone)) {
            PlaybackSource source = player.getPlaybackSource(optZone);
            if (source == PlaybackSource.LOCAL_MEDIA) {
                // the playing song's genre id holds the id of the playlist it is played from
                if (((PlaylistsViewModel) viewModel).items.size() > position) {
                    Song playingItem = player.getCurrentSong(optZone);
                    if (playingItem != null) {
                        String genreId = playingItem.getGenreId();
                        Playlist2 playlist = ((PlaylistsViewModel) viewModel).items.get(position);
                        String playlistId = "" + playlist.getId();
                        int totalTracks = playlistManager.getTrackCount(playlist);
                        if (genreId != null && genreId.equalsIgnoreCase(playlistId) && getCategory() == categorySelected
                                && (totalTracks > 0)) {
                            selected = true;
                        }
                    }
                }
            }
        }

        return selected;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.mediabrowser_emptyview_playlist, null, false);
    }

    /**
     * Keeps only Playlist2 elements of the ResultSet extra and replaces the view model's list with
     * them; a missing or non-list extra gives an empty list and a count of 0.
     */
    @Override
    protected int loadItemsFromIntent(Intent intent) {
        ArrayList<Playlist2> items = new ArrayList<>();

        Object l = intent.getSerializableExtra("ResultSet");
        if (l instanceof ArrayList) {
            for (int i = 0; i < ((List) l).size(); i++) {
                Object o = (((List) l).get(i));
                if ((o instanceof Playlist2)) {
                    items.add((Playlist2) o);
                }
            }
        }

        // Replace the current items with the new ones
        ((PlaylistsViewModel) viewModel).items = items;
        return items.size();
    }

    /**
     * Reads back the dialog state; missing keys give position 0, a false showing flag and null
     * values.
     */
    @Override
    protected void onRestoreDataSet(Bundle savedInstanceState, String tag) {
        currentPosition = savedInstanceState.getInt(playlistTrackPositionKey);
        boolean bAlertDialogShowing = savedInstanceState.getBoolean(alertDialogShowingKey, false);
        currentDialog = (DialogType) savedInstanceState.getSerializable(currentDialogKey);
        renameText = savedInstanceState.getString(playlistRenameKey);
        invalidNameReason = (InvalidNameReason) savedInstanceState.getSerializable(invalidNameEnumKey);

        AppLog.debug(logTag, "onRestoreDataSet - mCurrentAlertPosition: " + currentPosition + ", bAlertDialogShowing: " + bAlertDialogShowing
                + ", mCurrentDialog: " + currentDialog + ", mInvalidNameEnum: " + invalidNameReason);

        // check if the dialog was open when the screen was rotated and that the position reference that we had is still valid
        if (bAlertDialogShowing && ((PlaylistsViewModel) viewModel).items.size() > currentPosition) {
            switch (currentDialog) {
            case RENAME_DIALOG:
                showRenameDialog(currentPosition, renameText);
                break;

            case REMOVE_DIALOG:
                showRemoveDialog(currentPosition);
                break;

            case INVALID_DIALOG:
                showInvalidNameDialog(invalidNameReason, currentPosition);
                break;

            default:
                // nothing
            }
        }
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.No_More_Data;
    }

    /**
     * Allows the base list to sort rows, which getPositionForSection relies on when it returns the
     * first matching row.
     */
    @Override
    protected boolean isSortable() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_MediaBrowser;
    }
}
