/*
 * Loads Tidal albums a page at a time and shows them as a tappable list. A subclass supplies
 * fetchAlbums, and createLoadTask wraps it in an AlbumLoaderTask. That task runs it off the main
 * thread and broadcasts either the page or the error, under the subclass's success or fail action.
 * handleLoadResult appends each delivered page to the AlbumResultSet kept in the ArtistViewModel,
 * and getItems2 turns that set into rows carrying ExtendedMenuItem data. onItemClick then
 * broadcasts a request to open the album contents screen with the tapped row's data.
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
import com.solrovia.playfi.sdk.tidal.Album;
import com.solrovia.playfi.sdk.tidal.AlbumResultSet;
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

/**
 * An abstract fragment that serves as the base class for fragments that load and display
 * lists of albums.
 */
public abstract class AbsAlbumsFragment extends TidalItemMenuFragment {

    /**
     * Handles Tidal api call on background thread
     */
    private class AlbumLoaderTask extends BackgroundTask<Void, Void, TidalResultCode> {

        /**
         * Fixed at construction; both are passed unchanged to fetchAlbums.
         */
        private final int offset;
        private final int limit;
        /**
         * result is written by doInBackground on the worker thread and read by onPostExecute. It
         * stays null when fetchAlbums throws, and error stays null on success.
         */
        private AlbumResultSet result;
        private String error;

        AlbumLoaderTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected TidalResultCode doInBackground(Void... voids) {
            // Starts as SUCCESS so a normal return needs no extra step. Only a TidalException
            // changes it, to the code the exception carries; any other exception is not caught
            // here.
            TidalResultCode resultCode = TidalResultCode.SUCCESS;
            try {
                result = fetchAlbums(offset, limit);
            } catch (TidalException e) {
                resultCode = e.getErrorEnum();
                error = e.getError();
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(TidalResultCode resultCode) {
            // The SUCCESS branch dereferences result, so fetchAlbums must not return null.
            // NoMoreData is true when this page reaches the total: offset 20 with 20 albums and a
            // total of 40 gives true, while a total of 45 gives false. A null album array counts
            // as 0 albums.
            if (resultCode == TidalResultCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", result);
                Album[] albumsArray = result.getAlbums();
                int numberOfAlbums = albumsArray != null ? albumsArray.length : 0;
                intent.putExtra("NoMoreData",
                        (result.getOffset() + numberOfAlbums) == result.getTotalNumberOfItems());
                getBroadcaster().sendBroadcast(intent);
            } else {
                // The failure broadcast carries both the message string and the TidalResultCode,
                // under the two error extras.
                Intent intent = new Intent();
                intent.setAction(getFailAction());
                intent.putExtra("com.solrovia.playfi.tidal.error_code", error);
                intent.putExtra("com.solrovia.playfi.tidal.error_code_enum", resultCode);
                getBroadcaster().sendBroadcast(intent);
            }
        }
    }

    protected TidalManager tidalManager;

    @Override
    protected Object getListData() {
        // The cast relies on viewModel being an ArtistViewModel, the class getDataClass reports;
        // getAlbumResultSet reads the same field.
        return ((ArtistViewModel) viewModel).albumResults;
    }

    protected AlbumResultSet getAlbumResultSet() {
        return ((ArtistViewModel) viewModel).albumResults;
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
    protected Drawable getNavigationIcon() {
        TypedValue typedValue = new TypedValue();
        // Resolves the theme attribute to a drawable resource id, which is then combined with the
        // themed back arrow into one navigation icon.
        getThemedContext().getTheme().resolveAttribute(R.attr.ab_main_icon, typedValue, true);
        int iconID = typedValue.resourceId;
        return ApplicationSingleton.combineArtDrawables(getHostContext(),
                ApplicationSingleton.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small),
                iconID);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated without a parent, so the layout root is returned as is; the cast on the next
        // line requires that root to be a TextView.
        View rootView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView view = (TextView) rootView;
        view.setText(R.string.No_Albums_Found);
        return rootView;
    }

    @Override
    protected void onLoadFailure(Intent intent) {
        // Reuses the incoming failure intent, so its extras travel on under the shared
        // load-failure action.
        intent.setAction("com.solrovia.playfi.tidal.launch_load_failure_intent_action");
        getBroadcaster().sendBroadcast(intent);
    }

    @Override
    public void onAttach(Context context) {
        AppLog.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);
        // tidalManager is null until the fragment is attached; subclasses can rely on it only from
        // here on.
        tidalManager = TidalManager.getInstance();
    }

    /**
     * Open the Album contents screen
     */
    @Override
    protected void onItemClick(AdapterView<?> adapterView, View view, int i, long l, ListItem listItem) {
        // Only rows whose data is an ExtendedMenuItem, as built in getItems2, open a screen; other
        // taps are ignored.
        if (listItem != null && listItem.getData() != null) {
            Object data = listItem.getData();
            if (data instanceof ExtendedMenuItem) {
                ExtendedMenuItem mainExtendedMenuItem = ((ExtendedMenuItem) data);

                Intent intent = new Intent();
                intent.putExtra("com.solrovia.playfi.tidal.extra.album_id",
                        Long.valueOf(mainExtendedMenuItem.itemId));
                intent.putExtra("com.solrovia.playfi.tidal.extra.album_image_url",
                        mainExtendedMenuItem.imageUrl);
                intent.putExtra("com.solrovia.playfi.tidal.extra.album_name",
                        mainExtendedMenuItem.title);
                // Pass the album id and the artist id and name
                intent.putExtra("com.solrovia.playfi.tidal.extra.artist_id", mainExtendedMenuItem.primaryId);
                intent.putExtra("com.solrovia.playfi.tidal.extra.artist_name", mainExtendedMenuItem.extraInfo);
                intent.setAction("com.solrovia.playfi.tidal.album_contents_fragment");
                getBroadcaster().sendBroadcast(intent);
            }
        }
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int offset, int limit) {
        return new AlbumLoaderTask(offset, limit);
    }

    @Override
    protected int handleLoadResult(Intent result) {
        // The intent must carry a non-null ResultSet, since both branches and the count below
        // dereference it.
        AlbumResultSet albumResultSet = (AlbumResultSet) result
                .getSerializableExtra("ResultSet");
        // When a set is already stored, the new set takes total and offset from the latest page
        // and the albums of both, old ones first. With 20 stored albums and a new page of 20, the
        // stored set then holds 40 and the method returns 20, the size of the new page only.
        if (getAlbumResultSet() != null) {
            AlbumResultSet set = new AlbumResultSet();
            set.setTotalNumberOfItems(albumResultSet.getTotalNumberOfItems());
            set.setOffset(albumResultSet.getOffset());
            Album[] albums = (Album[]) org.apache.commons.lang3.ArrayUtils.addAll(
                    getAlbumResultSet().getAlbums(), albumResultSet.getAlbums());
            set.setAlbums(albums);
            setAlbumResultSet(set);
        } else {
            setAlbumResultSet(albumResultSet);
        }

        Album[] albumsArray = albumResultSet.getAlbums();
        return albumsArray != null ? albumsArray.length : 0;
    }

    public void setAlbumResultSet(AlbumResultSet albumResultSet) {
        ((ArtistViewModel) viewModel).albumResults = albumResultSet;
    }

    @Override
    protected List<ListItem> getItems2(Object listResult) {
        // A null argument also fails this check and throws.
        if (!(listResult instanceof AlbumResultSet)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than AlbumResultSet");
        }

        ArrayList<ListItem> itemArrayList = new ArrayList<>();
        AlbumResultSet tidalAlbumResultSet = (AlbumResultSet) listResult;
        Album[] tidalAlbums = tidalAlbumResultSet.getAlbums();

        int numberOfAlbums = tidalAlbums != null ? tidalAlbums.length : 0;
        for (int i = 0; i < numberOfAlbums; i++) {
            Album album = tidalAlbums[i];
            // Each album must have a non-null artist. Ids are turned into strings for the menu
            // item, which later carries them to onItemClick.
            String artistId = String.valueOf(album.getArtist().getId());
            String albumId = String.valueOf(album.getId());
            String albumName = album.getName();
            String albumCoverImageUrl = TidalImageUrls.getImageUrl(album.getCover(), TidalImageUrls.ImageType.TYPE_ALBUM, TidalImageUrls.ImageSize.SIZE_SMALL);

            AppLog.debug(logTag, " Album id = " + albumId
                    + " \t AlbumImageURl = " + albumCoverImageUrl);

            ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
            listItem.setTitle(albumName);
            listItem.setMenuResId(R.menu.tidal_album_list_item_menu);
            listItem.setSubtitle(album.getArtistsName());
            listItem.setImageUrl(albumCoverImageUrl);

            // The row keeps this ExtendedMenuItem as its data, which is what onItemClick reads
            // back when the row is tapped.
            ExtendedMenuItem menuItem = new ExtendedMenuItem(albumId, albumName, artistId, album.getArtistName(), album.getArtistsName(), albumCoverImageUrl);
            listItem.setData(menuItem);

            itemArrayList.add(listItem);
        }

        return itemArrayList;
    }

    /**
     * Called on the worker thread by AlbumLoaderTask with the page's offset and limit; throwing
     * TidalException turns the load into a fail broadcast.
     */
    protected abstract AlbumResultSet fetchAlbums(int offset, int limit) throws TidalException;

    @Override
    protected int getPageSize() {
        // Number of albums requested per page.
        return 20;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal;
    }

    @Override
    protected void onRestoreState(Bundle savedState, String className) {
        // Do Nothing in this class. (Subclasses can do something if they wish)
    }

    @Override
    protected void onSaveState(Bundle outState, String className) {
        // Do Nothing in this class.  (Subclasses can do something if they wish)
    }
}
