package com.solrovia.playfi.mediabrowser.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.mobeta.android.dslv.DragSortListView;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.library.model.MediaCategory;
import com.solrovia.playfi.media.library.Playlist2;
import com.solrovia.playfi.media.MediaController;
import com.solrovia.playfi.mediabrowser.ui.MediaBrowserFragment;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.widget.Expandable;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the playlist passed in the fragment arguments. A long press asks for confirmation before
 * removing a track, and dragging reorders tracks through PlaylistDropListener.
 */
public class PlaylistEditFragment extends MediaBrowserFragment implements Expandable {


    /**
     * The playlist currently being edited in this fragment.
     */
    Playlist2 playlist;

    /**
     * The media category of this playlist.
     */
    private MediaCategory category;

    /**
     * A reference to the {@link AlertDialog} being displayed or {@code null} if no dialog is currently being displayed.
     */
    private @Nullable AlertDialog alertDialog;


    /**
     * A constant {@code String} containing the log prefix used to help identify
     * log messages that come from this class.
     */
    private final String logPrefix = "PlaylistEditFragment - ";
    
    
    /**
     * Key value used to store the currently selected track position in {@link #onSaveState(Bundle, String)}.  This is
     * the track position for the currently displayed dialog when the fragment is paused.  When the fragment resumes,
     * the value stored with this key is used to re-display the dialog.
     */
    private final String trackPositionKey = "com.solrovia.playfi.mediabrowser.playlist_track_position";
    
    /**
     * The track position of the currently selected item.
     */
    private int trackPosition;
    
    /**
     * Key value used to store the dialog showing state in {@link #onSaveState(Bundle, String)}.  This is
     * the showing state of the currently displayed dialog when the fragment is paused.  When the fragment resumes,
     * the value stored with this key is used to re-display the dialog if it should be showing.
     */
    private final String alertDialogShowingKey = "com.solrovia.playfi.mediabrowser.alert_dialog_showing";

    /**
     * The drop listener used to reorder tracks in DragSortView.
     */
    private DragSortListView.DropListener dropListener = new PlaylistDropListener(this);


    /**
     * <P>Constructor: Default constructor for objects of class PlaylistEditFragment.
     */
    public PlaylistEditFragment() {
    }

    /**
     * Helper method to construct a list of {@code ListItem} instances given the items passed in.
     */
    private List<ListItem> buildItems() {

        // One row per non-null song, showing the song name with the album name as subtext.
        List<ListItem> listItems = new ArrayList<>();
        ListItem item;

        for (Song song : getItems()) {
            if(song != null) {
                item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT_DELETE_DRAG);
                item.setTitle((CharSequence) song.getSongName());
                item.setSubtext(song.getAlbumName());
                listItems.add(item);
            }
        }
        return listItems;

    }

	/**
	* Reload the playlist in the list view without reloading it from the database
	* mainly to restore the sort order after the drop action.
	*/
	final void reloadPlaylist() {

        // Uses the tracks already held by playlist; the database is not queried. If they are null,
        // the previous items stay, but the adapter is still rebuilt.
        ArrayList<Song> items = playlist.getTracks();
        if (items != null) {
            setItems(items);
            AppLog.info(TAG, "reloadResultSet Size [" + items.size() + "]");
        }

        // Reset the adapter items to refresh views
        setListItems(buildItems());
	}


    /**
     * Remove the track at the specified position from the playlist and refresh the list.
     */
    /** The dialog went away: when it is the one shown, nothing is restored after a restart. */
    void onDialogDismissed(android.content.DialogInterface dismissed) {
        if (alertDialog == dismissed) {
            alertDialog = null;
        }
    }

    void removeTrack(int position) {

        // Check local media permissions before removing the track
        if ( !getPermissionChecker().check(R.string.Runtime_Permission_Local_Media_Requirement) ) {
            // Permissions not granted.  Return now and allow user to choose to request permissions.
            return;
        }

        // position indexes getItems() directly because this list has no header row.
        Song song = getItems().get(position);

        AppLog.error(TAG, logPrefix + "removeFromPlaylist( " + position + " ): " + song.getSongName());
        libraryManager.removeSong(playlist, song);

        // The list is then reloaded through the normal load path.
        refreshItems();
    }


    /**
     * Reload the items if the fragment is ready and its data is stale.
     */
    @Override
    public void reloadIfReady() {

        super.reloadIfReady();

        if ( isFragmentReady() && isDataStale() ) {
            refreshItems();
        }
    }


    @Override
    protected @Nullable ArrayList<Song> loadItems() {

        // The fragment is recorded only when ready; the playlist load runs either way.
        if (isFragmentReady()) {
            // Record this fragment as the current one in the MediaController
            MediaController.getInstance().setCurrentFragment(getFragmentName());
        }

        // The playlist is filled in place, and its tracks become the loaded items. Those tracks
        // may be null.
        libraryManager.loadSongs(playlist);

        return playlist.getTracks();
    }


    @Override
    protected CharSequence getTitle() {
        return playlist.getName();
    }


    /**
     * If the playlist has tracks return {@code true}, otherwise pop back to {@code MusicTabsFragment} and return
     * {@code false}.
     */
    @Override
    public boolean isExpanded() {

        // Null or empty items count as not expanded.
        ArrayList<Song> items = getItems();

        if (items != null && items.size() != 0) {
            return true;
        }

        // An empty playlist also pops navigation back to MusicTabsFragment, so calling this check
        // has a side effect.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.mediabrowser.pop_to_specified_tag");
        intent.putExtra("com.solrovia.playfi.mediabrowser.pop_tag_arg",
                "MusicTabsFragment");
        getNavigator().navigate(intent);

        return false;
    }


    /**
     * Perform any clean up in response to the fragment being stopped.  Currently this only dismisses the
     * {@link #alertDialog} if it is still displayed.
     */
    @Override
    public void onStop() {

        super.onStop();

        // Clean up fragment instance scope variables if necessary
        if ( alertDialog != null ) {
            // Dismiss currently displayed dialog and clear the reference, retaining the trackPosition
            alertDialog.dismiss();
            // trackPosition is kept. With the reference cleared, a later onSaveState writes no
            // dialog keys.
            alertDialog = null;
        }
    }


    @Override
    protected void onSaveState(Bundle outState, String category) {

        super.onSaveState(outState, category);

        // Keys are written only while a dialog reference exists. The showing flag can be false if
        // the dialog was already closed.
        if ( alertDialog != null ) {
            // Alert dialog has been displayed in this fragment instance at some point.  Store state properties to re-
            // show the dialog on resume if necessary.
            outState.putInt(trackPositionKey, trackPosition);
            outState.putBoolean(alertDialogShowingKey, alertDialog.isShowing());
        }
    }


    /**
     * Called when a fragment is first attached to its context.
     *
     * @param context A reference to the attached context
     */
    @Override
    public void onAttach(Context context) {
        
        AppLog.info(TAG, "onAttach this [" + this + "]" );
        super.onAttach(context);

        // Retrieve the playlist we are editing and its category
        Bundle bundle = getArguments();
        if (bundle != null) {
            // loadItems and getTitle use playlist, so the arguments must carry it.
            playlist = (Playlist2) bundle.getSerializable("com.solrovia.playfi.mediabrowser.extra.playlist");
            category = (MediaCategory)bundle.getSerializable("com.solrovia.playfi.mediabrowser.extra.category");
        }

        AppLog.verbose(TAG, logPrefix + "mPlaylist: " + playlist + ", mCategory: " + category);
    }


    /**
     * Calls the super to create the view then sets the drop listener on the list view.
     */
    @Override
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(context, container, savedInstanceState);

        // The cast requires the layout from getLayoutResId to provide a DragSortListView.
        DragSortListView list = (DragSortListView) getListView();
        list.setDropListener(dropListener);

        return view;
    }


    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = (View) inflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        ((TextView)emptyView).setText(R.string.No_songs_playlist);
        return emptyView;
    }


    /**
     * Display a dialog confirming that the user wants to delete the item from the playlist. When the Ok button is
     * pressed then the track is removed from this playlist.
     */
    private void confirmRemove(final int position) {

        // Remember the position so the dialog can be re-shown after a state restore
        trackPosition = position;

        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The dialog can be closed with back or an outside touch, and no track is removed then.
        builder.setCancelable(true);

        builder.setOnDismissListener(new DialogDismissListener(this));

        builder.setMessage(getResources().getText(R.string.Delete_Track) + "?");
        builder.setPositiveButton(android.R.string.ok, new ConfirmRemoveListener(this, position));
        builder.setNegativeButton(android.R.string.cancel, null);

        // The reference is kept so onStop can dismiss the dialog and onSaveState can record
        // whether it is showing.
        alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Restore the fragment state as necessary.  Restore the dialog state if the fragment was paused before the
     * dialog was dismissed.
     *
     * @param savedState  The {@link Bundle} instance containing the persisted state to restore.
     * @param category    The media category associated with this fragment.
     */
    @Override
    protected void onRestoreState(Bundle savedState, String category) {

        super.onRestoreState(savedState, category);

        // Restore state if the fragment was paused.
        trackPosition = savedState.getInt(trackPositionKey);
        // The dialog is reshown only if the flag was saved as true. A missing position key reads
        // as 0.
        boolean showing = savedState.getBoolean(alertDialogShowingKey, false);

        ArrayList<Song> items = getItems();
        // The size check skips the dialog if the list no longer has a track at the saved position.
        // getItems() must not be null here.
        if ( showing && items.size() > trackPosition) {
            confirmRemove(trackPosition);
        }
    }

    @Override
    protected List<ListItem> createItems(@Nullable Object data) {
        return buildItems();
    }

    @Override
    protected boolean isReorderable() { return false; }

    @Override
    protected boolean isDeletable() { return false; }

    /**
     * Plain clicks do nothing; tracks are removed only through a long press.
     */
    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {}

    @Override
    public boolean onItemLongClick(ListItem item, int position) {
        // A long press is always consumed and opens the removal dialog for that row.
        confirmRemove(position);
        return true;
    }

    @Override
    protected String getFragmentName() {
        return "com.solrovia.playfi.mediabrowser.PlaylistEditFragment";
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.mediabrowser.playlist_edit_load_fail";
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.mediabrowser.playlist_edit_load_success";
    }

    @Override
    protected String getLogTag() {
        return "MediaPlaylistEditFragment";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.generic_loading_dragsort_list;
    }

    @Override
    protected boolean isFilterable() { return true; }
}
