/*
 * Shows a playlist's tracks in a drag-sort list for reordering, on top of
 * PlaylistContentsFragment. Drops go through PlaylistDropListener, which rewrites the streaming
 * info and sets isAltered. Save starts an EditPlaylistTask with the current item ids when
 * something changed, and otherwise only broadcasts a request to pop this fragment. While the task
 * runs, isUpdating keeps the spinner shown, blocks home navigation and swaps the navigation icon.
 * The outcome is reported by broadcast: success clears cached playlist data, and failure brings
 * the list back.
 */
package com.solrovia.playfi.iheartradio.ui.playlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dish.playfi.R;
import com.mobeta.android.dslv.DragSortListView;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.iheartradio.ui.FragmentStackManager;
import com.solrovia.playfi.iheartradio.ui.search.PlaylistContentsFragment;
import com.solrovia.playfi.sdk.iheartradio.Error;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioErrorCode;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;

/**
 * A Fragment class responsible for presenting the tracks of a playlist. Allows the user to edit
 * the playlist.
 */

public class MyPlaylistDetailsEditFragment extends PlaylistContentsFragment {

    /**
     * Attached only in onCreateView, and only when the list view is a DragSortListView.
     */
    private DragSortListView.DropListener dropListener = new PlaylistDropListener(this);

    /**
     * Package-private so PlaylistDropListener can set it; it is saved and restored with the
     * fragment state.
     */
    boolean isAltered;

    /**
     * True from saveChanges until EditPlaylistTask.onPostExecute; it is persisted so that a
     * recreated fragment shows progress again in onDataLoaded.
     */
    private boolean isUpdating;

    /**
     * Save the state of this fragment.
     *
     * @param state The state to record and store.
     * @param tag   The tag used when saving this fragment.
     */
    @Override
    protected void saveState(Bundle state, String tag) {
        super.saveState(state, tag);
        state.putBoolean("is_updating", isUpdating);
        state.putBoolean("is_altered", isAltered);
    }

    /**
     * Restore the state of this fragment.
     *
     * @param savedInstanceState The state to restore.
     * @param tag                The tag used when saving this fragment.
     */
    @Override
    protected void restoreState(Bundle savedInstanceState, String tag) {
        super.restoreState(savedInstanceState, tag);
        isUpdating = savedInstanceState.getBoolean("is_updating");
        isAltered = savedInstanceState.getBoolean("is_altered");
    }

    /**
     * Returns the type of {@link PlaylistContentsFragment.PlaylistContentType} of this child class.
     */
    @Override
    protected PlaylistContentType getContentType() {
        return PlaylistContentType.TYPE_PLAYLIST_EDIT_CONTENTS;
    }

    /**
     * Returns the {@link CharSequence} to use when creating the title for the action bar.
     *
     * @return The title.
     */
    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Edit_Playlist, playlistName);
    }

    @Override
    protected Drawable getNavigationIcon() {
        // The clear icon is shown only when idle; during a save the icon comes from the
        // superclass.
        if (!isUpdating) {
            return getResources().getDrawable(R.drawable.ic_action_clear_dark);
        }
        return super.getNavigationIcon();
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.qobuz.playlist_contents_failure";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.qobuz.playlist_contents_success";
    }

    /**
     * Returns the layout id to inflate.
     *
     * @return The layout id.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.generic_loading_dragsort_list;
    }

    /** The rows are reordered by dragging; drops reach the PlaylistDropListener. */
    @Override
    protected boolean isDragEnabled() {
        return true;
    }

    @Override
    protected int getHeaderLayoutId() {
        return -1;
    }

    @Override
    protected int getMenuResId2() {
        return R.menu.qobuz_playlist_edit_options_menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Home while idle broadcasts the edit-failed action, the same one used when a save
                // fails.
                if (!isUpdating) {
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.iheartradio.my_playlist_details_edit_failed");
                    getBroadcastManager().sendBroadcast(intent);
                } else {
                    // While a save is running, home is not consumed here.
                    return false;
                }
                break;
            case R.id.save:
                // Without changes there is nothing to send, so Save just asks for this fragment to
                // be popped.
                if (isAltered) {
                    saveChanges();
                } else {
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.iheartradio.pop_playlist_details_edit_fragment");
                    getBroadcastManager().sendBroadcast(intent);
                }
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem saveItem = menu.findItem(R.id.save);

        if (saveItem != null) {
            // Save is hidden when there are no stream items. With no streaming info at all, its
            // visibility is left as it was.
            if (getStreamingInfo() != null) {
                saveItem.setVisible(getStreamingInfo().getStreamItems() != null &&
                        getStreamingInfo().getStreamItems().length > 0);
            }
        }

    }

    @Override
    protected View onCreateView(Context inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The drop listener is wired only to a DragSortListView. With any other view, drops are
        // never reported and isAltered stays false.
        if(getListView() instanceof DragSortListView) {
            DragSortListView listView = (DragSortListView) getListView();
            listView.setDropListener(dropListener);
        }

        return view;
    }

    /**
     * Clicks are ignored while editing.
     *
     * @param parent The parent AdapterView in which a click has occurred.
     * @param view   The view that was clicked.
     * @param pos    The position of the view, analogous to a list item.
     * @param id     The id of the view.
     * @param item   The {@link ListItem} clicked.
     */
    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int pos, long id, ListItem item) {

    }

    /**
     * Returns true if the item passed in is selectable
     *
     * @param item     The ListItem to check for selectability.
     * @param position The position in the list the item resides at.
     */
    @Override
    protected boolean isSelectable(ListItem item, int position) {
        // No row is ever selectable in edit mode.
        return false;
    }

    /**
     * Hides the list data, and shows a spinner to indicate to the user that content is being saved.
     */

    private void showProgress() {
        View fragmentView = getView();
        // Without a fragment view there are no containers to toggle, so only a log line is
        // written.
        if (fragmentView == null) {
            AppLog.log(logTag, "Ignore reloadListView as Fragment [" + this + "] isn't visible");
        } else {
            View listContainer = fragmentView.findViewById(R.id.list_view_container);
            View progressContainer = fragmentView.findViewById(R.id.loading_progress_bar);

            listContainer.setVisibility(View.GONE);
            progressContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Displays the list previously hidden for progress bar.
     */

    private void showList() {
        View fragmentView = getView();
        if (fragmentView == null) {
            AppLog.log(logTag, "Ignore reloadListView as Fragment [" + this + "] isn't visible");
        } else {
            View listContainer = fragmentView.findViewById(R.id.list_view_container);
            View progressContainer = fragmentView.findViewById(R.id.loading_progress_bar);

            listContainer.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Saves changes made to the playlist.
     */

    private void saveChanges() {
        // Nothing happens unless track data has loaded.
        if (curatedTracks != null) {
            setHasOptionsMenu(false);
            getActivity().supportInvalidateOptionsMenu();

            // isUpdating is set before refreshActionBar so that the bar picks up the updating
            // state.
            isUpdating = true;
            refreshActionBar();
            // The ids are taken from the streaming info in its current, possibly reordered, order;
            // that order is what gets sent.
            if (getStreamingInfo() != null) {
                new EditPlaylistTask(playlistName, getStreamingInfo().getStreamItemIds(),
                        getStreamingInfo().getStreamItemUniqueIds(), playlistId).execute();
            }
        }
    }

    @Override
    protected void onDataLoaded(Object data) {
        super.onDataLoaded(data);

        // A reload during a save, for example after state restore, would otherwise show the list
        // instead of the spinner.
        if (isUpdating) {
            showProgress();
        }
    }

    @Override
    protected String getFragmentName() {
        return "PlaylistContentsEditFragment";
    }

    /**
     * Extended {@link BackgroundTask} used to edit a playlist.
     */

    private class EditPlaylistTask extends BackgroundTask<Void, Void, IHeartRadioErrorCode> {
        private Error[] errors;
        private final String playlistId,playlistName;
        /**
         * Parallel arrays captured when the task is built; later edits to the streaming info do
         * not change what this task sends.
         */
        private final int[] itemIds;
        private final String[] itemUniqueIds;

        public EditPlaylistTask(String playlistName, int[] itemIds, String[] itemUniqueIds, String playlistId) {
            this.playlistName = playlistName;
            this.itemIds = itemIds;
            this.itemUniqueIds = itemUniqueIds;
            this.playlistId = playlistId;
        }


        /**
         * Before executing the service call, show the progress spinner.
         */
        @Override
        protected void onPreExecute() {
            showProgress();
        }

        /**
         * Executes the service call , returns an error based on the results
         *
         * @return errorCode
         */
        @Override
        protected IHeartRadioErrorCode doInBackground(Void... voids) {

            IHeartRadioErrorCode errorCode = IHeartRadioErrorCode.SUCCESS;

            try{

                // A thrown IHeartRadioException sets the returned code and error array instead of
                // SUCCESS.
                iHeartRadioManager.editPlaylist(playlistName, itemIds,itemUniqueIds,playlistId);

            }catch (IHeartRadioException e)
            {
                e.printStackTrace();
                errors = e.getErrors();
                errorCode = e.getIHeartRadioErrorEnum();
            }
            return errorCode;
        }

        /**
         * Clears the cached playlist data on success, otherwise brings back the list
         * and the options menu, then broadcasts the result.
         *
         * @param result The result of a call to doInBackground.
         */
        @Override
        protected void onPostExecute(IHeartRadioErrorCode result) {
            // Cleared first so that the refreshed action bar and later onDataLoaded calls see the
            // idle state whatever the result.
            isUpdating = false;
            refreshActionBar();

            Intent intent = new Intent();
            if (result == IHeartRadioErrorCode.SUCCESS) {
                // Clears the cached data for both playlist screens so they do not show the old
                // track order.
                FragmentStackManager.getInstance().getStateCache().put("MyPlaylistsFragment", null);
                FragmentStackManager.getInstance().getStateCache().put("MyPlaylistDetailsFragment", null);
                intent.setAction("cpm.solrovia.playfi.iheartradio.my_playlist_details_edit_success");
            } else {
                // On failure the list returns, and i(true) and q() run only while getActivity() is non-null
                // and not finishing.
                showList();
                if (getActivity() != null && !getActivity().isFinishing()) {
                        setHasOptionsMenu(true);
                        getActivity().supportInvalidateOptionsMenu();
                }
                intent.setAction("com.solrovia.playfi.iheartradio.my_playlist_details_edit_failed");
                intent.putExtra("com.solrovia.playfi.iheartradio.error_object", errors);
            }

            // A single broadcast carries either outcome; the error array is attached only on
            // failure.
            getBroadcastManager().sendBroadcast(intent);
        }
    }
}
