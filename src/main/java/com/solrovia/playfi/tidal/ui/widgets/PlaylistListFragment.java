/*
 * Lists Tidal playlists page by page and opens a playlist's contents when its row is tapped.
 * createLoadTask starts a PlaylistLoadTask that calls the subclass's fetchPlaylists on a worker
 * thread and broadcasts the success or fail action. handleLoadResult merges each page into
 * playlistResults in the shared ArtistViewModel, and getItems2 builds rows with a track-count and
 * duration subtitle and a context menu. Subclasses can override the menu, the empty-list text and
 * whether the playlists count as the user's own, and tidalService is set in onAttach before loads
 * run.
 */
package com.solrovia.playfi.tidal.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.tidal.Playlist;
import com.solrovia.playfi.sdk.tidal.PlaylistResultSet;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalImageUrls;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TidalResultCode;
import com.solrovia.playfi.tidal.results.ArtistViewModel;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Contains the common code for fragments that display playlists.
 */

public abstract class PlaylistListFragment extends TidalItemMenuFragment {

    /**
     * Set in onAttach and visible to subclasses.
     */
    protected TidalManager tidalService;

    @Override
    protected Object getListData() {
        return ((ArtistViewModel) viewModel).playlistResults;
    }

    public PlaylistResultSet getPlaylistResultSet() {
        return ((ArtistViewModel) viewModel).playlistResults;
    }

    @Override
    protected Class<? extends ViewModel> getDataClass() {
        return ArtistViewModel.class;
    }

    @Override
    protected int getErrorLayoutId() {
        return -1;
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState, String extrasTag) {
    }

    @Override
    protected void onSaveState(Bundle outState, String extrasTag) {

    }

    @Override
    protected Drawable getNavigationIcon() {

        // Get app icon to use for toolbar navigation icon.
        TypedValue a = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.ab_main_icon, a, true);
        int appIcon = a.resourceId;  // Get resource ID from theme.

        return ApplicationSingleton.combineArtDrawables(this.getResources(), ApplicationSingleton.getThemeResourceId(getActivity(), R.attr.ic_arrow_back_small), appIcon);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The empty text comes from getEmptyTextResId, so a subclass can change the message
        // without replacing this view.
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)view).setText(getEmptyTextResId());
        return view;
    }

    @Override
    protected void onLoadFailure(Intent intent) {
        intent.setAction("com.solrovia.playfi.tidal.launch_load_failure_intent_action");
        getBroadcaster().sendBroadcast(intent);
    }
    @Override
    public void onAttach(Context context) {
        AppLog.debug(TAG, "onAttach this [" + this + "]");
        super.onAttach(context);

        tidalService = TidalManager.getInstance();
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem clickedItem) {

        // Only rows whose data is a PlaylistMenuItem open the contents screen, and any other row
        // is ignored.
        if (clickedItem.getData() instanceof PlaylistMenuItem) {
            PlaylistMenuItem playlist = (PlaylistMenuItem) clickedItem.getData();

            // The contents broadcast carries the playlist's name, image URL and isUserPlaylist(),
            // and its action is fixed rather than chosen by the subclass.
            Intent intent = new Intent();
            intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_uuid", playlist.getOwnerName());
            intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_name", playlist.getTitle());
            intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_image_url", playlist.getImageUrl());
            intent.putExtra("com.solrovia.playfi.tidal.extra.IS_USER_PLAYLIST", isUserPlaylist());
            intent.setAction("com.solrovia.playfi.tidal.playlist_contents_fragment");
            getBroadcaster().sendBroadcast(intent);
        }
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int offset, int limit) {
        return new PlaylistLoadTask(offset, limit);
    }

    /**
     * Passes the fetched page or the error from doInBackground to onPostExecute through its result
     * and error fields.
     */
    private class PlaylistLoadTask extends BackgroundTask<Void, Void, TidalResultCode> {

        private final int offset;
        private final int limit;
        private PlaylistResultSet result;
        private String error;

        PlaylistLoadTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected TidalResultCode doInBackground(Void... params) {
            TidalResultCode returncode = TidalResultCode.SUCCESS;

            try {
                // The request itself is left to the subclass, which decides what set of playlists
                // the offset and limit page through.
                result = fetchPlaylists(offset, limit);
            } catch (TidalException e) {
                returncode = e.getErrorEnum();
                error = e.getError();
            }

            return returncode;
        }

        @Override
        protected void onPostExecute(TidalResultCode returncode) {
            if (returncode == TidalResultCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", result);
                // The end is reached when this page's size plus its offset equals the total:
                // offset 40 with 20 playlists and a total of 60 gives true, while offset 20 with
                // 20 playlists gives false. A null playlists array counts as 0.
                intent.putExtra("NoMoreData", ((result.getPlaylists() != null) ? result.getPlaylists().length : 0) + result.getOffset() == result.getTotalNumberOfItems());
                getBroadcaster().sendBroadcast(intent);

            } else {
                Intent intent = new Intent();

                intent.setAction(getFailAction());
                intent.putExtra("com.solrovia.playfi.tidal.error_code", error);
                intent.putExtra("com.solrovia.playfi.tidal.error_code_enum", returncode);
                getBroadcaster().sendBroadcast(intent);
            }
        }
    }

    protected abstract PlaylistResultSet fetchPlaylists(int offset, int limit) throws TidalException;

    @Override
    protected int handleLoadResult(Intent intent) {
        // On a later page the merged set takes the newest page's offset and total and appends its
        // playlists: 20 held plus a page of 20 at offset 20 with total 45 stores 40 playlists,
        // offset 20, total 45.
        PlaylistResultSet resultSet = ((PlaylistResultSet)intent.getSerializableExtra("ResultSet"));

        if (getPlaylistResultSet() != null) {
            PlaylistResultSet albumresultset = new PlaylistResultSet();

            albumresultset.setTotalNumberOfItems(resultSet.getTotalNumberOfItems());
            albumresultset.setOffset(resultSet.getOffset());
            albumresultset.setPlaylists(ArrayUtils.addAll(getPlaylistResultSet().getPlaylists(), resultSet.getPlaylists()));

            setPlaylistResultSet(albumresultset);

        } else {

            setPlaylistResultSet(resultSet);
        }

        // Only this page's playlist count is returned, and a null array counts as 0.
        return (resultSet.getPlaylists() != null) ? resultSet.getPlaylists().length : 0;

    }

    public void setPlaylistResultSet(PlaylistResultSet playlistResultSet) {
        ((ArtistViewModel) viewModel).playlistResults = playlistResultSet;
    }

    @Override
    public List<ListItem> getItems2(Object listData) {

        ArrayList<ListItem> listItems = new ArrayList<ListItem>();

        // Null list data gives an empty list, and any type other than PlaylistResultSet makes the
        // cast below throw ClassCastException.
        if (listData != null) {
            PlaylistResultSet resultset = (PlaylistResultSet) listData;

            int numofitems = (resultset.getPlaylists() != null) ? resultset.getPlaylists().length : 0;

            for (int i = 0; i < numofitems; i++) {
                // Null entries in the array are skipped, so the row count can be lower than
                // numofitems.
                if (resultset.getPlaylists()[i] != null) {
                    Playlist item = resultset.getPlaylists()[i];
                    String title = item.getTitle();
                    long duration = item.getDuration();
                    int numOfTracks = item.getNumberOfTracks();
                    int id = item.getId();
                    String uuid = item.getUuid();
                    String eTag = item.getETag();

                    // Stays blank when the playlist has no image. Otherwise it is the large
                    // playlist image URL.
                    String artImageUrl = "";

                    //Checks if art image can be retrieved/is available, otherwise use a blank string.
                    if (item.getImage() != null) {
                        artImageUrl = TidalImageUrls.getImageUrl(item.getImage(), TidalImageUrls.ImageType.TYPE_PLAYLIST, TidalImageUrls.ImageSize.SIZE_LARGE);
                    }


                    //Formats the playlist duration for display.
                    String elapsedTrackTime = com.solrovia.playfi.tidal.ui.TidalManager.formatDuration(duration);

                    ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
                    listItem.setTitle(title);
                    // numOfTracks selects the plural form and also fills the first placeholder,
                    // and the formatted duration fills the second.
                    listItem.setSubtitle(getResources().getQuantityString(R.plurals.Tidal_Playlist_Tracks, numOfTracks, numOfTracks, elapsedTrackTime));
                    // isPlaybackActive() gives the menu resource id for each row's context menu,
                    // and subclasses can override it to show a different menu.
                    listItem.setMenuResource(isPlaybackActive());
                    listItem.setImageUrl(artImageUrl);
                    // The title, the id as a string, the art URL, the uuid and the eTag are packed
                    // into a PlaylistMenuItem, which onItemClick reads back when the row is
                    // tapped.
                    listItem.setData(new PlaylistMenuItem(title, String.valueOf(id), artImageUrl, uuid, eTag));

                    listItems.add(listItem);
                }
            }
        }

        return listItems;
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    protected int isPlaybackActive() {
        return R.menu.tidal_playlist_list_item_menu;
    }

    protected int getEmptyTextResId() {
        return R.string.Tidal_No_Playlist;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal_Playlist;
    }

    /**
     * false by default and sent with the contents broadcast, so subclasses that show the user's
     * own playlists override it.
     */
    protected boolean isUserPlaylist() {
        return false;
    }
}
