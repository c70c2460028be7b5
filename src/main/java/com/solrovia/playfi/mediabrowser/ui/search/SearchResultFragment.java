/*
 * Shows the local media tracks that match a search query as a list, and lets the user play them,
 * queue them or add them to playlists. createLoader returns a SearchTracksTask, which checks the
 * storage permission, searches the MediaLibrary and broadcasts a success or failure action with
 * the songs under "ResultSet". onLoadSucceeded reads that extra back into the view model's data
 * list, and buildListItems turns the list into rows. Row positions are used as indexes into that
 * same list for playback, queueing, error checks and playlist dialogs. The open playlist dialog's
 * type, track position and typed name are kept in fields, saved to the Bundle and used to reopen
 * the same dialog after recreation.
 */
package com.solrovia.playfi.mediabrowser.ui.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.media.MediaController;
import com.solrovia.playfi.localmedia.PlaylistDialog;
import com.solrovia.playfi.localmedia.listener.AddToPlaylistListener;
import com.solrovia.playfi.viewmodel.ResultViewModel;
import com.solrovia.playfi.media.library.MediaLibrary;
import com.solrovia.playfi.library.model.MediaCategory;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.PermissionHelper;
import com.solrovia.playfi.widget.TitleCallback;


import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is also the AddToPlaylistListener handed to every PlaylistDialog, so each dialog
 * step calls back into the methods below, which record which dialog is current.
 */
public class SearchResultFragment extends AbstractListFragment implements TitleCallback, AddToPlaylistListener {

    /**
     * Comes from the arguments, from saved state or from submitQuery (trimmed). It is also used as
     * the now-playing title, id and search term.
     */
    private String searchQuery;

    private MediaLibrary mediaLibrary;

    private PlayerManager playerManager;

    private PlayFiController controllerManager;

    /**
     * Supplies the current zone for queueing, playback, play-state checks and error lookups.
     */
    private ApplicationSingleton sessionManager;

    // Constant Values
    private final String KEY_PLAYLIST_TRACK_POSITION = "com.solrovia.playfi.mediabrowser.playlist_track_position";

    /**
     * These Bundle keys hold the playlist dialog state. saveInstanceState writes them only while a
     * dialog exists, and restoreInstanceState reads them with defaults.
     */
    private final String KEY_ALERT_DIALOG_SHOWING = "com.solrovia.playfi.mediabrowser.alert_dialog_showing";

    private final String KEY_CURRENT_DIALOG = "com.solrovia.playfi.mediabrowser.current_dialog";

    private final String KEY_INVALID_NAME_BOOLEAN = "com.solrovia.playfi.mediabrowser.invalid_name_boolean";

    private final String KEY_CURRENT_PLAYLIST_NAME = "com.solrovia.playfi.mediabrowser.current_playlist_name";

    // Playlist dialog state
    private int playlistTrackPosition;

    /**
     * The most recently shown playlist dialog. onDestroy dismisses it, and onInvalidNameClicked
     * dismisses it before replacing it.
     */
    private AlertDialog currentDialog;

    /**
     * Chooses which dialog builder restoreInstanceState calls to rebuild the dialog.
     */
    private PlaylistDialog.DialogType currentDialogType;

    /**
     * The errorExists flag last passed to the invalid-name dialog, kept so the rebuilt dialog
     * shows the same state.
     */
    private boolean invalidName;

    /**
     * Text typed into the new-playlist field, updated on each change so a recreated dialog starts
     * with the same text.
     */
    private String currentPlaylistName;

    // Permission Helper
    private PermissionHelper permissionHelper;

    @Override
    public void onAttach(Context context) {
        AppLog.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);
    }

    // Sets up the managers, the permission helper and the search query from the arguments
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        sessionManager = ApplicationSingleton.getInstance();
        controllerManager = PlayFiController.getInstance();
        playerManager = PlayerManager.getInstance();
        mediaLibrary = MediaLibrary.getInstance();

        if (permissionHelper != null && savedInstanceState != null) {
            permissionHelper.restoreState(savedInstanceState);
        }

        PermissionCallbacks permissionCallbacks = new PermissionCallbacks(this);
        // Both the loader and item clicks check the storage permission through this helper, and
        // onRequestPermissionsResult forwards permission results to it.
        permissionHelper = new PermissionHelper(this, "android.permission.WRITE_EXTERNAL_STORAGE", permissionCallbacks, true, "com.solrovia.playfi.mediabrowser.SearchResultFragment");

        Bundle arguments = getArguments();
        if (arguments != null) {
            // If the argument is missing, the query stays null and needsReload never triggers a
            // load.
            searchQuery = arguments.getString("com.solrovia.playfi.mediabrowser_extra_search_query");
        }
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_MediaBrowser;
    }

    @Override
    protected String getLogTag() {
        return "MediaSearchResultFragment";
    }

    @Override
    protected int getHeaderResId() {
        return 0;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        // ResultViewModel's data field holds the songs that every position lookup in this class
        // reads.
        return ResultViewModel.class;
    }

    @Override
    public void setTitle(String title) {
        //no op
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading only when data is empty keeps results across pause and resume without
        // searching again.
        if (needsReload()) {
            // Fetch data
            reloadData();
        }
    }

    /** Whether the results were dropped (or never read) for a query: they are read again. */
    private boolean needsReload() {
        // True only when there is no data, a query is known and an adapter exists. A null query or
        // a missing adapter means no reload.
        return ((ResultViewModel<Song>) viewModel).data == null && searchQuery != null && hasAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing the dialog here keeps it from outliving the fragment's window. Clearing the
        // field drops the reference.
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    @Override
    protected List<ListItem> buildListItems(Object response) {
        // Convert the items within the response to BrowseListItems
        List<ListItem> browseListItems = new ArrayList<>();
        // Rows are built from the view model's data, not from the response argument. Null data
        // gives an empty list.
        if (((ResultViewModel<Song>) viewModel).data != null) {
            for (Song song : ((ResultViewModel<Song>) viewModel).data) {
                // A null song produces no row.
                if (song != null) {
                    ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                    item.setText((CharSequence) song.getSongName());

                    String artistName = song.getArtistName();
                    String albumName = song.getAlbumName();
                    // Subtext examples: artist "A" with album "B" gives "A / B"; artist "A" with
                    // an empty album gives "A"; an empty or null artist gives the album name as it
                    // is, which may itself be null or empty.
                    if (artistName != null && !artistName.contentEquals("")) {
                        if (albumName != null && !albumName.contentEquals("")) {
                            artistName = artistName + " / " + albumName;
                        }
                    } else {
                        artistName = albumName;
                    }
                    item.setSubText(artistName);

                    // The song URI becomes the row data. onListItemClick and isItemPlaying compare
                    // it with the URI of the song now playing.
                    item.setData((Object) song.getSongURI());
                    // The actions in this menu are handled in onContextMenuItemClick.
                    item.setMenuResId(R.menu.playlist_add_menu);
                    browseListItems.add(item);
                }
            }
        }
        return browseListItems;
    }

    @Override
    protected String getSuccessAction() {
        // SearchTracksTask broadcasts this action on success and getFailureAction's action on
        // failure.
        return "com.solrovia.playfi.mediabrowser.search_result_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.mediabrowser.search_result_failure";
    }

    @Override
    protected int onLoadSucceeded(Intent response) {
        // Parse Result Set
        final ArrayList<Song> results = new ArrayList<>();
        // A missing extra or anything other than an ArrayList gives an empty result, and elements
        // that are not Songs are dropped.
        Serializable data = response.getSerializableExtra("ResultSet");
        if (data instanceof ArrayList) {
            List<?> list = (List<?>) data;
            for (int i = 0; i < list.size(); i++) {
                Object item = list.get(i);
                if (item instanceof Song) {
                    Song track = (Song) item;
                    results.add(track);
                }
            }
        }
        ((ResultViewModel<Song>) viewModel).data = results;
        AppLog.debug(logTag, "onLoadSuccess Size [" + ((ResultViewModel<Song>) viewModel).data.size() + "]");
        // Returns the number of songs kept. For example, an extra with three Songs and one other
        // object gives 2.
        return results.size();
    }

    @Override
    protected void onLoadError(Intent failure) {
        // Toasts are shown on the application context, not on the activity.
        Context context = getActivity().getApplicationContext();
        Toast.makeText(context, R.string.Load_Failure, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoader(int numItemsLoaded, int itemsRemaining) {
        // The paging arguments are ignored, because each load runs one full search.
        return new SearchTracksTask();
    }

    /**
     * Runs the search off the UI thread and hands its result back through a local broadcast rather
     * than through a direct call.
     */
    private class SearchTracksTask extends BackgroundTask<Void, Void, Boolean> {

        private ArrayList<Song> results;

        @Override
        protected Boolean doInBackground(Void... voids) {
            String searchQuery = SearchResultFragment.this.searchQuery;

            // The helper's checkPermission is called only when hasPermissions is false. If the
            // permission is still missing, the task reports failure.
            if (getPermissionHelper().hasPermissions() || getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
                // With a null or empty query the task still reports success, but results stay
                // null, and onLoadSucceeded turns that into an empty list.
                if (org.apache.commons.lang3.StringUtils.isNotEmpty(searchQuery)) {
                    AppLog.verbose(logTag, "About to searchForTracks: \"" + searchQuery + "\"");
                    // The cast to ArrayList lets the result go into the Intent as a Serializable
                    // extra.
                    results = (ArrayList<Song>) SearchResultFragment.this.mediaLibrary.searchTracks(searchQuery);
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Comparing by identity works because an autoboxed true is always the Boolean.TRUE
            // instance.
            if (success == Boolean.TRUE) {
                Intent response = new Intent();
                response.setAction(getSuccessAction());
                response.putExtra("ResultSet", results);
                // Marks the result as complete, since a single search returns everything at once.
                response.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(response);
            } else {
                Intent failure = new Intent();
                failure.setAction(getFailureAction());
                getBroadcastManager().sendBroadcast(failure);
            }
        }
    }

    @Override
    protected void saveInstanceState(Bundle bundle, String tag) {
        // Stored under "SearchQuery" and read back with the same key in restoreInstanceState.
        bundle.putString("SearchQuery", searchQuery);
        if (getPermissionHelper() != null) {
            getPermissionHelper().saveState(bundle);
        }
        // Dialog state is written only once a dialog has been created. The showing flag records
        // whether that dialog was still on screen.
        if (currentDialog != null) {
            bundle.putInt(KEY_PLAYLIST_TRACK_POSITION, playlistTrackPosition);
            bundle.putBoolean(KEY_ALERT_DIALOG_SHOWING, currentDialog.isShowing());
            bundle.putSerializable(KEY_CURRENT_DIALOG, currentDialogType);
            bundle.putBoolean(KEY_INVALID_NAME_BOOLEAN, invalidName);
            bundle.putString(KEY_CURRENT_PLAYLIST_NAME, currentPlaylistName);
        }
    }

    @Override
    protected void restoreInstanceState(Bundle savedInstanceState, String tag) {
        searchQuery = savedInstanceState.getString("SearchQuery");

        playlistTrackPosition = savedInstanceState.getInt(KEY_PLAYLIST_TRACK_POSITION);
        // The false defaults mean that a Bundle without dialog keys reopens nothing.
        boolean showingAlertDialog = savedInstanceState.getBoolean(KEY_ALERT_DIALOG_SHOWING, false);
        currentDialogType = (PlaylistDialog.DialogType) savedInstanceState.getSerializable(KEY_CURRENT_DIALOG);
        invalidName = savedInstanceState.getBoolean(KEY_INVALID_NAME_BOOLEAN, false);
        currentPlaylistName = savedInstanceState.getString(KEY_CURRENT_PLAYLIST_NAME);

        // A dialog is reopened only if it was showing and the saved position is still inside the
        // data. For example, position 4 reopens with five songs and is skipped with four.
        if (showingAlertDialog && ((ResultViewModel<Song>) viewModel).data.size() > playlistTrackPosition) {
            switch (currentDialogType) {
                case ADD_TO_PLAYLIST_DIALOG:
                    onAddToPlaylistClicked(getActivity(), ((ResultViewModel<Song>) viewModel).data.get(playlistTrackPosition));
                    break;
                case CREATE_NEW_PLAYLIST_DIALOG:
                    // A null name becomes an empty string, so the new-playlist dialog always gets
                    // text to show.
                    if (currentPlaylistName == null) {
                        currentPlaylistName = "";
                    }
                    onCreateNewPlaylistClicked(getActivity(), ((ResultViewModel<Song>) viewModel).data.get(playlistTrackPosition), currentPlaylistName);
                    break;
                case INVALID_NAME_DIALOG:
                    onInvalidNameClicked(getActivity(), invalidName, ((ResultViewModel<Song>) viewModel).data.get(playlistTrackPosition));
                    break;
                case ALREADY_ADDED_TRACK_DIALOG:
                    // This dialog needs no track, so the position is not used.
                    onAlreadyAddedTrackClicked(getActivity());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The root of this layout is cast straight to TextView, so the layout must keep a TextView
        // as its root.
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);

        ((TextView) view).setText(R.string.No_Search_Results);
        return view;
    }

    @Override
    protected boolean onContextMenuItemClick(PopupMenu popupMenu, MenuItem item, ListItem browseListItem, int position) {
        AppLog.verbose(logTag, "position clicked: " + position);
        // The position is recorded before the switch so that dialog state saved later points at
        // this song.
        playlistTrackPosition = position;

        Activity activity = getActivity();
        int id = item.getItemId();
        switch (id) {
            case R.id.play_queue_add_last:
                // The song is not queued if the position is out of range or if a gapless track is
                // pending. In the second case playTrackIfReady has already started playback at
                // this position. A position of -1 stops at the range check without playing.
                if (position < 0 || position >= ((ResultViewModel<Song>) viewModel).data.size() || playTrackIfReady(position)) {
                    break;
                }
                Song songToAddLast = ((ResultViewModel<Song>) viewModel).data.get(position);
                MediaController.getInstance().queueLast(activity.getApplicationContext(), songToAddLast, sessionManager.getCurrentZone());
                // After queueing, the now-playing metadata is set from this search.
                prepareTrackMetadata(position);
                break;
            case R.id.play_queue_add_next:
                // Uses the same guard as add-last: an out-of-range position or a pending gapless
                // track skips queueing.
                if (position < 0 || position >= ((ResultViewModel<Song>) viewModel).data.size() || playTrackIfReady(position)) {
                    break;
                }
                Song songToAddNext = ((ResultViewModel<Song>) viewModel).data.get(position);
                MediaController.getInstance().queueNext(activity.getApplicationContext(), songToAddNext, sessionManager.getCurrentZone());
                prepareTrackMetadata(position);
                break;
            case R.id.playlist_add:
                Song songToAdd = ((ResultViewModel<Song>) viewModel).data.get(position);
                AppLog.info(logTag, "createAddToPlaylistMenu - playlist_add clicked for " + songToAdd);
                onAddToPlaylistClicked(getThemedContext(), songToAdd);
                // Only the playlist action reports the click as handled; both queue actions fall
                // through to false.
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // The checks run in this order: permission, then Wi-Fi, then either opening now playing or
        // starting playback.
        if (!getPermissionHelper().checkPermission(R.string.Runtime_Permission_Local_Media_Requirement)) {
            return;
        }

        if (!controllerManager.isWifiEnabled()) {
            Context context = getActivity();
            Toast.makeText(context, R.string.WiFi_is_Off, Toast.LENGTH_SHORT).show();
            return;
        }

        // Tapping the track that is already playing from search opens the now-playing screen
        // instead of restarting the track.
        if (isCurrentlyPlaying((String) item.getData())) {
            openNowPlaying();
        } else {
            playTrack(position);
        }
    }

    @Override
    protected Object getAdapterData() {
        // The adapter gets the same list that every position lookup in this class reads.
        return ((ResultViewModel<Song>) viewModel).data;
    }

    /**
     * SEARCH is compared with the library's current category in isCurrentlyPlaying and also
     * supplies the station-name caption.
     */
    protected MediaCategory getSourceType() {
        return MediaCategory.SEARCH;
    }

    /**
     * Sets the now-playing title and id to the query, the art URI to the track's album art and the
     * category to the search station name.
     */
    @SuppressLint("MissingPermission")
    private void prepareTrackMetadata(int position) {
        // configure the onGoingTrackMetadata
        Song track = ((ResultViewModel<Song>) viewModel).data.get(position);
        MediaController onGoingTrackMetadata = MediaController.getInstance();

        onGoingTrackMetadata.setNowPlayingTitle(searchQuery);

        String albumArt = mediaLibrary.getAlbumArtPath(track.getAlbumId());
        final String artUrl;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            artUrl = "file://" + albumArt;
        } else {
            artUrl = albumArt;
        }
        onGoingTrackMetadata.setNowPlayingArtUri(artUrl);
        onGoingTrackMetadata.setNowPlayingCategory(getSourceType().getStationName());
        onGoingTrackMetadata.setNowPlayingId(searchQuery);
    }

    /**
     * When MediaController holds a gapless track, this starts playback at the position and returns
     * true so the caller skips queueing. Otherwise it does nothing and returns false.
     */
    private boolean playTrackIfReady(int position) {
        MediaController onGoingTrackMetadata = MediaController.getInstance();
        Song gaplessTrack = onGoingTrackMetadata.getGaplessTrack();

        if (gaplessTrack != null) {
            playTrack(position);
            return true;
        }

        return false;
    }

    /**
     * Passes the whole result list and the start index, so playback continues through the rest of
     * the results. The query is passed both as the title string and as the search term.
     */
    private void playTrack(final int position) {
        final ArrayList<Song> results = ((ResultViewModel<Song>) viewModel).data;
        // An out-of-range position is only logged; nothing plays.
        if (position >= 0 && position < results.size()) {
            final Song track = results.get(position);
            String str = searchQuery;
            String albumArt = mediaLibrary.getAlbumArtPath(track.getAlbumId());
            String caption = getSourceType().getStationName();
            String searchTerm = searchQuery;
            MediaController.getInstance().play(results, position, false, getSourceType(), false, getBroadcastManager(), sessionManager.getCurrentZone(), true, str, albumArt, caption, searchTerm);
        } else {
            AppLog.debug(logTag, " Invalid item position " + position);
        }
    }

    /**
     * True only when the zone is playing or paused, the source is local media, the current song's
     * URI matches case-insensitively and the library's current category is SEARCH. The same URI
     * started from another category gives false.
     */
    private boolean isCurrentlyPlaying(String trackSrc) {
        MediaCategory srcType = this.mediaLibrary.getCurrentCategory();
        Zone ph = sessionManager.getCurrentZone();
        boolean nothingPlaying = !playerManager.isPlaying(ph) && !playerManager.isPaused(ph);
        if (!nothingPlaying && playerManager.getPlaybackSource(ph) == PlaybackSource.LOCAL_MEDIA) {
            // Check for source type beyond the track uri if the source is from local mediastore
            Song currentSong = playerManager.getCurrentSong(ph);
            if (currentSong != null && currentSong.getSongURI().equalsIgnoreCase(trackSrc)) {
                if (getSourceType() == srcType) {
                    return true;
                }
            }
        }
        return false;
    }

    private void openNowPlaying() {
        Intent openNowPlayingIntent = new Intent();
        openNowPlayingIntent.setAction("com.solrovia.playfi.mediabrowser.now_playing_fragment");
        getBroadcastManager().sendBroadcast(openNowPlayingIntent);
    }

    /**
     * An empty query or a detached fragment changes nothing, and the method always returns true. A
     * query of only spaces passes the length check, becomes empty after trimming, and then the
     * task skips the search, so the list ends up empty.
     */
    protected boolean submitQuery(String query) {
        if (query.length() > 0 && isAdded()) {
            resetList();

            searchQuery = query.trim();

            // clear the old set of search results
            ((ResultViewModel<Song>) viewModel).data = null;

            reload();
        }
        return true;
    }

    /**
     * Null until onCreate has run.
     */
    protected PermissionHelper getPermissionHelper() {
        return permissionHelper;
    }

    /**
     * Results are forwarded so the helper can finish any permission check it has pending.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to the permission helper
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected boolean isItemPlaying(ListItem item, int position) {
        // Row highlighting uses the same test as a click, so the highlighted row is the one whose
        // tap opens now playing.
        return isCurrentlyPlaying((String) item.getData());
    }

    @Override
    protected boolean hasPlaybackError(ListItem item, int position) {
        // Looks up the song by row position in the data and reports any error for its URI in the
        // current zone other than NO_ERROR.
        Song song = ((ResultViewModel<Song>) viewModel).data.get(position);
        String trackSrc = song.getSongURI();

        PlayerError error = playerManager.getPlayError(trackSrc, ApplicationSingleton.getInstance().getCurrentZone());

        return error != PlayerError.NO_ERROR;
    }

    @Override
    public void onCreateNewPlaylistTextChanged(String s) {
        AppLog.verbose(logTag, "onCreateNewPlaylistTextChanged - " + s);
        // Saved on each change so that saveInstanceState always holds the latest typed name.
        currentPlaylistName = s;
    }

    public void onAddToPlaylistClicked(Context context, Song trackItem) {
        AppLog.verbose(logTag, "onAddToPlaylistClicked");

        currentDialogType = PlaylistDialog.DialogType.ADD_TO_PLAYLIST_DIALOG;
        // Passing this as the listener routes the dialog's next steps (create, invalid name,
        // already added) back into this fragment.
        currentDialog = PlaylistDialog.createAddToPlaylistDialog(context, trackItem, this);
        currentDialog.show();
    }

    @Override
    public void onCreateNewPlaylistClicked(Context context, Song trackItem, String currentPlaylistName) {
        AppLog.verbose(logTag, "onCreateNewPlaylistClicked - currentPlaylistName: " + currentPlaylistName);

        // The field is set from the argument so that both the restored name and a freshly passed
        // name end up in saved state.
        this.currentPlaylistName = currentPlaylistName;
        currentDialogType = PlaylistDialog.DialogType.CREATE_NEW_PLAYLIST_DIALOG;
        currentDialog = PlaylistDialog.createNewPlaylistDialog(context, trackItem, this, currentPlaylistName);
        currentDialog.show();
    }

    @Override
    public void onInvalidNameClicked(Context context, boolean errorExists, Song trackItem) {
        AppLog.verbose(logTag, "onInvalidNameClicked");

        // This transition is the only one that dismisses the previous dialog before showing the
        // next.
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }

        currentDialogType = PlaylistDialog.DialogType.INVALID_NAME_DIALOG;
        // The flag is kept so that a restored invalid-name dialog gets the same errorExists value.
        invalidName = errorExists;
        currentDialog = PlaylistDialog.createInvalidNameDialog(context, errorExists, trackItem, this);
        currentDialog.show();
    }

    @Override
    public void onAlreadyAddedTrackClicked(Context context) {
        AppLog.verbose(logTag, "onAlreadyAddedTrackClicked");

        currentDialogType = PlaylistDialog.DialogType.ALREADY_ADDED_TRACK_DIALOG;
        // This dialog takes no track, so restoring it does not depend on the saved position.
        currentDialog = PlaylistDialog.createAlreadyAddedTrackDialog(context);
        currentDialog.show();
    }

    @Override
    protected int getEmptyResId() {
        // The string resource this fragment returns as its empty resource.
        return R.string.No_More_Data;
    }
}
