/*
 * Shows the signed-in user's Qobuz playlists as a paged list and keeps it in step with playlist
 * edits made elsewhere. PlaylistsLoadTask fetches each page in doInBackground and hands a success
 * or failure intent to the broadcast manager. onLoadSucceeded merges each page into the
 * UserPlaylists cached in the BrowseData view model, and getListDataSet turns that cache into list
 * rows. Clearing the cache with setUserPlaylists(null) and then calling reload is how both
 * refresh and PlaylistActionReceiver force a fresh load.
 */
package com.solrovia.playfi.qobuz.ui.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.qobuz.ui.QobuzFactory;
import com.solrovia.playfi.qobuz.ui.common.Refreshable;
import com.solrovia.playfi.qobuz.ui.widgets.QobuzListFragment;
import com.solrovia.playfi.qobuz.viewmodel.BrowseData;
import com.solrovia.playfi.sdk.qobuz.FeaturedCategory;
import com.solrovia.playfi.sdk.qobuz.QobuzErrorCode;
import com.solrovia.playfi.sdk.qobuz.QobuzSession;
import com.solrovia.playfi.sdk.qobuz.models.Image;
import com.solrovia.playfi.sdk.qobuz.models.Playlist;
import com.solrovia.playfi.sdk.qobuz.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.UserPlaylists;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserPlaylistsFragment extends QobuzListFragment implements Refreshable {
    /**
     * Session singleton fetched in onAttach; the load task reads the user id and token from it and
     * makes its playlist request through it.
     */
    protected QobuzSession qobuzService;

    /**
     * Assigned in createContentView, so it is still null if Ba runs before a content view was
     * built.
     */
    private BroadcastReceiver playlistReceiver;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passes the same receiver instance that createContentView gave to getBroadcastManager().a
        // along with the action filter.
        getBroadcastManager().unregisterReceiver(playlistReceiver);
    }

    @Override
    protected Object getCachedData() {
        // Reads the same view-model field as getUserPlaylists and setUserPlaylists, so clearing it
        // through setUserPlaylists also empties what this returns.
        return ((BrowseData) viewModel).userPlaylists;
    }

    protected UserPlaylists getUserPlaylists() {
        return ((BrowseData) viewModel).userPlaylists;
    }

    @Override
    public void refresh() {
        // Reloads only when the navigator flags PlaylistsFragment and a cache already exists; a
        // list that was never loaded is left alone.
        if (QobuzFactory.getInstance().getNavigator().needsRefresh("PlaylistsFragment")) {
            if (getUserPlaylists() != null) {
                setUserPlaylists(null);
                reload();
            }
        }
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return BrowseData.class;
    }

    @Override
    protected CharSequence getTitleText() {
        return getString(R.string.Playlists);
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int offset, int limit) {
        return new PlaylistsLoadTask(offset, limit);
    }

    @Override
    protected int onLoadSucceeded(Intent intent) {
        // Returns the number of playlists in the returned page, not in the merged cache; for
        // example, with 20 cached and a page of 15, 15 is returned. A page with no data set or no
        // items returns 0 and leaves the cache untouched.
        int result = 0;

        UserPlaylists returnedResultSet = (UserPlaylists) intent.getSerializableExtra("ResultSet");
        if (returnedResultSet != null) {
            if (returnedResultSet.getPlaylistDataSet() != null) {
                if (returnedResultSet.getPlaylistDataSet().getItems() != null) {
                    if (getUserPlaylists() != null) {
                        // Builds a new data set instead of editing the cached one. Its items come
                        // from a_2.a applied to the cached array and the returned array, and
                        // total, limit and offset are copied from the newest page.
                        PlaylistDataSet mergedPlaylistDataSet = new PlaylistDataSet();

                        PlaylistDataSet returnedPlaylistDataSet = returnedResultSet.getPlaylistDataSet();
                        Playlist[] mergeResultItems = (Playlist[]) ArrayUtils.addAll(getUserPlaylists().getPlaylistDataSet().getItems(),
                                returnedPlaylistDataSet.getItems());
                        mergedPlaylistDataSet.setItems(mergeResultItems);
                        mergedPlaylistDataSet.setTotal(returnedPlaylistDataSet.getTotal());
                        mergedPlaylistDataSet.setLimit(returnedPlaylistDataSet.getLimit());
                        mergedPlaylistDataSet.setOffset(returnedPlaylistDataSet.getOffset());
                        getUserPlaylists().setPlaylistDataSet(mergedPlaylistDataSet);
                    } else {
                        // With no cache yet, the returned result set becomes the cache unchanged.
                        setUserPlaylists(returnedResultSet);
                    }

                    Playlist[] returnedItems = returnedResultSet.getPlaylistDataSet().getItems();
                    result = returnedItems != null ? returnedItems.length : 0;

                    //do this only after the first page of playlists is retrieved
                    if (getActivity() != null && returnedResultSet.getPlaylistDataSet().getOffset() == 0) {
                        getActivity().supportInvalidateOptionsMenu();
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        qobuzService = QobuzSession.getInstance();
        setHasOptionsMenu(true);
    }

    @Override
    protected View createContentView(Context inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver is created and handed over each time a content view is built, and it
        // listens for the five playlist-change actions that PlaylistActionReceiver maps.
        View returnView = super.createContentView(inflater, container, savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.qobuz.rename_playlist_success");
        intentFilter.addAction("com.solrovia.playfi.qobuz.delete_playlist_success");
        intentFilter.addAction("com.solrovia.playfi.qobuz.unsubscribe_playlist_success");
        intentFilter.addAction("com.solrovia.playfi.qobuz.add_to_playlist_success");
        intentFilter.addAction("com.solrovia.playfi.qobuz.update_playlist_tracks_success_intent_action");
        playlistReceiver = new PlaylistActionReceiver(this);
        getBroadcastManager().registerReceiver(playlistReceiver, intentFilter);
        return returnView;
    }

    @Override
    protected void onLoadFailed(Intent intent) {
        // Shows one fixed toast for any load failure; the error code carried in the failure intent
        // is not read here.
        Toast.makeText(getAppContext(), "Load failure...", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Qobuz;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View returnedView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) returnedView).setText(getEmptyTextResId());
        return returnedView;
    }

    @Override
    protected List<ListItem> getListDataSet(Object result) {
        // Anything other than UserPlaylists is rejected. The data set is then dereferenced without
        // a check, so any UserPlaylists passed in must carry one.
        if (!(result instanceof UserPlaylists)) throw new IllegalStateException("getListDataSet invoked with a type other than UserPlaylists");
        UserPlaylists results = (UserPlaylists) result;
        List<ListItem> listItems = new ArrayList<>();

        PlaylistDataSet playlistDataSet = (results).getPlaylistDataSet();

        // A null items array yields an empty list of rows.
        if (playlistDataSet.getItems() != null) {
            for (Playlist item : playlistDataSet.getItems()) {
                ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
                String playlistTitle = item.getName();
                // The subtitle stays empty when the playlist has no owner.
                String playlistOwnerName = "";
                if(item.getOwner()!=null){
                    playlistOwnerName = item.getOwner().getName();
                }
                String playlistArturl = item.getAlbumArtURI(Image.ImageSizeEnum.MEDIUM);
                // The owner name is wrapped in the Playlist_Owner_Name format only when it passes
                // f_2.d; otherwise it is used as it is.
                if (StringUtils.isNotEmpty(playlistOwnerName)) {
                    playlistOwnerName = String.format(Locale.getDefault(), getString(R.string.Playlist_Owner_Name), playlistOwnerName);
                }
                listItem.setTitle((CharSequence) playlistTitle);
                listItem.setSubtitle(playlistOwnerName);
                listItem.setImageUrl(playlistArturl);
                listItem.setDefaultImageResId(R.drawable.qobuz_playlist_art_default);
                // The Playlist is stored on the row so onListItemClick can cast it back.
                listItem.setData(item);
                listItem.setMenuResId(R.menu.qobuz_playlist_menu);
                listItems.add(listItem);
            }
        }
        return listItems;
    }

    protected int getEmptyTextResId() {
        return R.string.No_Content_Message;
    }

    @Override
    protected void onListItemClick(AdapterView<?> adapterView, View view, int i, long l, ListItem listItem) {
        // Opens a playlist's contents by handing the broadcast manager an intent that carries the
        // row's Playlist; the cast relies on getListDataSet having stored a Playlist on every row.
        Playlist item = (Playlist) listItem.getData();

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.qobuz.playlist_contents_fragment");
        intent.putExtra("com.solrovia.playfi.qobuz.extra.playlist", item);
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected void writeState(Bundle args, String arg) {

    }

    @Override
    protected void readState(Bundle args, String arg) {

    }

    @Override
    protected String getFragmentTag() {
        return "PlaylistFragment";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.qobuz.ui.playlists.user_playlist_fail";
    }

    @Override
    protected String getSuccessAction() {
        // These success and failure actions are the ones PlaylistsLoadTask stamps on its result
        // intents.
        return "com.solrovia.playfi.qobuz.ui.playlists.user_playlist_success";
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    protected int getHeaderLayoutResId() {
        return -1;
    }

    @Override
    protected boolean usesLoadMore() {
        return true;
    }

    /**
     * Passing null drops the cache, so the next successful load takes the else branch of
     * onLoadSucceeded and replaces the cache instead of merging into it.
     */
    protected void setUserPlaylists(UserPlaylists userPlaylists) {
        ((BrowseData) viewModel).userPlaylists = userPlaylists;
    }

    /**
     * Fetches one page of the user's playlists for the given offset and limit and reports the
     * outcome as an intent; playlistsResult carries the page from doInBackground to onPostExecute.
     */
    private class PlaylistsLoadTask extends BackgroundTask<Void, Void, QobuzErrorCode> {
        private UserPlaylists playlistsResult;
        private int offset;
        private final int limit;

        public PlaylistsLoadTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected QobuzErrorCode doInBackground(Void... params) {
            QobuzErrorCode returnValue = QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS;
            String userID = qobuzService.getUserId();
            String userToken = qobuzService.getUserToken();
            // The request is made only when both id and token pass f_2.d; otherwise the task
            // reports PLAYFI_QOBUZ_REQ_ERROR_UNAUTH without calling the service.
            if (StringUtils.isNotEmpty(userID) && StringUtils.isNotEmpty(userToken)) {
                try {
                    // Playlists are requested in ascending order, so later pages continue the
                    // order of the earlier ones.
                    playlistsResult = qobuzService.getUserPlaylists(userID, userToken,
                            FeaturedCategory.SortOrder.ORDER_ASCENDING, offset, limit);
                } catch (QobuzException e) {
                    e.printStackTrace();
                    // A service error becomes the task's result, which makes onPostExecute send
                    // the failure intent carrying that code.
                    returnValue = e.getErrorEnum();
                }
            } else
                returnValue = QobuzErrorCode.PLAYFI_QOBUZ_REQ_ERROR_UNAUTH;
            return returnValue;
        }

        @Override
        protected void onPostExecute(QobuzErrorCode qobuzErrorCode) {
            if (qobuzErrorCode == QobuzErrorCode.PLAYFI_QOBUZ_SUCCESS) {
                Intent returnIntent = new Intent();
                returnIntent.setAction(getSuccessAction());
                returnIntent.putExtra("ResultSet", playlistsResult);

                PlaylistDataSet featuredDataSet = playlistsResult.getPlaylistDataSet();
                // The last page is reached when the page's item count plus its offset equals the
                // total; for example, offset 20 with 15 items and a total of 35 gives true, while
                // a total of 40 gives false. A missing data set or items array counts as more data
                // to come.
                boolean noMoreData = featuredDataSet != null && featuredDataSet.getItems() != null && featuredDataSet.getItems().length + featuredDataSet.getOffset() == featuredDataSet.getTotal();
                returnIntent.putExtra("NoMoreData", noMoreData);
                getBroadcastManager().sendBroadcast(returnIntent);
            } else {
                Intent returnIntent = new Intent();
                returnIntent.setAction(getFailureAction());
                // The failure intent carries the error code enum, but onLoadFailed does not read
                // it.
                returnIntent.putExtra("com.solrovia.playfi.qobuz.extra.error_code_enum", qobuzErrorCode);
                getBroadcastManager().sendBroadcast(returnIntent);
            }
        }
    }
}
