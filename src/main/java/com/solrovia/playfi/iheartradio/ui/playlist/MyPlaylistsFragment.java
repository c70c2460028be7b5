/*
 * Lists the signed-in user's own iHeartRadio playlists. The base list asks createLoadTask for a
 * task, and PlaylistsLoadTask fetches the collection in the background and broadcasts it. The base
 * hands the result intent to countResults, which keeps the collection in a field, and later passes
 * that field, through getResultSet, to buildListItems. Only one page is ever loaded. A tap
 * broadcasts an intent that opens the tapped playlist's details.
 */
package com.solrovia.playfi.iheartradio.ui.playlist;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.iheartradio.CuratedPlaylists;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioErrorCode;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.sdk.iheartradio.UserCollectionInfo;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BaseBackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's own playlists (IHeartRadioActivity.showMyPlaylists, tag "MyPlaylistsFragment").
 * A tap opens the playlist's tracks (my_playlist_details_fragment) with the playlist, owned by the user.
 */
public class MyPlaylistsFragment extends AbstractListFragment {

    /** The playlists last loaded. */
    private UserCollectionInfo collection;

    /**
     * The page number and size are ignored, so every load is the same single request.
     */
    @Override
    protected BaseBackgroundTask<Void, Void, ?> createLoadTask(int pageNumber, int pageSize) {
        return new PlaylistsLoadTask();
    }

    /** Loads all of the user's playlists in one request. */
    private class PlaylistsLoadTask extends BackgroundTask<Void, Void, IHeartRadioErrorCode> {

        private UserCollectionInfo result;

        @Override
        protected IHeartRadioErrorCode doInBackground(Void... voids) {
            try {
                // Offset 0 and count 100 match getPageSize, so at most 100 playlists are fetched;
                // the other arguments are passed as empty or false.
                result = IHeartRadioManager2.getInstance().getUserCollection(0, 100, "", false, "");
                return IHeartRadioErrorCode.SUCCESS;
            } catch (IHeartRadioException e) {
                // A failure becomes the error code that the exception carries, so onResult always
                // has a code to broadcast.
                return e.getIHeartRadioErrorEnum();
            }
        }

        @Override
        protected void onResult(IHeartRadioErrorCode errorCode) {
            Intent intent = new Intent();
            if (errorCode == IHeartRadioErrorCode.SUCCESS) {
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", result);
                // NoMoreData set to true, together with hasMorePages returning false, stops any
                // request for a further page.
                intent.putExtra("NoMoreData", true);
            } else {
                intent.setAction(getErrorAction());
                // The failure intent carries only the error code, with no result set.
                intent.putExtra("com.solrovia.playfi.iheartradio.error_code", errorCode);
            }
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    protected int countResults(Intent resultIntent) {
        // The type check makes an intent without a collection count as zero results, and it leaves
        // the kept collection unchanged.
        if (resultIntent.getSerializableExtra("ResultSet") instanceof UserCollectionInfo) {
            collection = (UserCollectionInfo) resultIntent.getSerializableExtra("ResultSet");
            // The row count is the number of curated playlists in the collection; for example, 7
            // playlists give 7.
            return collection.getCuratedPlaylistsCount();
        }
        return 0;
    }

    @Override
    protected Object getResultSet() {
        return collection;
    }

    @Override
    protected List<ListItem> buildListItems(Object resultSet) {
        List<ListItem> items = new ArrayList<>();
        // Anything but a collection, null included, builds an empty list.
        if (resultSet instanceof UserCollectionInfo) {
            for (CuratedPlaylists playlist : ((UserCollectionInfo) resultSet).getCuratedPlaylists()) {
                ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                item.setText((CharSequence) playlist.getName());
                // The playlist object is kept as the row's data, which onItemClick reads back.
                item.setData(playlist);
                items.add(item);
            }
        }
        return items;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // Rows whose data is not a playlist are ignored.
        if (item != null && item.getData() instanceof CuratedPlaylists) {
            CuratedPlaylists playlist = (CuratedPlaylists) item.getData();
            // The details screen gets both the image URL and the whole playlist object as extras.
            Intent intent = new Intent("com.solrovia.playfi.iheartradio.my_playlist_details_fragment");
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_image_url", playlist.getImageUrl());
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.curated_playlist_object", playlist);
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    protected void sendLoadFailure(Intent errorIntent) {
        // The error intent is sent again under the generic load_failure action, which replaces
        // whatever action it had.
        errorIntent.setAction("com.solrovia.playfi.iheartradio.load_failure");
        getBroadcastManager().sendBroadcast(errorIntent);
    }

    @Override
    protected CharSequence getTitle() {
        return getFragmentContext().getResources().getString(R.string.My_Playlists);
    }

    @Override
    protected Drawable getNavigationIcon() {
        return ApplicationSingleton.getThemedDrawable(getResources(), ApplicationSingleton.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), R.drawable.iheartradio_ab_main_icon);
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.Rdio_No_More_Data;
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.iheartradio.my_playlists_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.iheartradio.my_playlists_failure";
    }

    @Override
    protected void onSaveExtras(Bundle savedInstanceState, String key) {
    }

    @Override
    protected void onRestoreExtras(Bundle savedInstanceState, String key) {
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_IHeartRadio;
    }

    @Override
    protected int getPageSize() {
        return 100;
    }

    @Override
    protected boolean hasMorePages() {
        return false;
    }

    @Override
    protected String getLogTag() {
        return "IHeartRadioMyPlaylistsFragment";
    }
}
