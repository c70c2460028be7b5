/*
 * Shows a paged list of albums for a Deezer browse screen, while subclasses supply the page fetch
 * through loadAlbums and the row menu through getMenuResId. createLoadTask builds an AlbumLoadTask
 * that calls loadAlbums in doInBackground, then reports the outcome by navigating with a success
 * or fail intent; on success the page travels in the "ResultSet" extra. mergeResults takes such an
 * intent and folds the page into the albumDataSet held by the DataAdapter view model, and
 * getItems2 turns the accumulated set into list rows. Tapping a row navigates to the album
 * contents screen, passing the album's fields as extras.
 */
package com.solrovia.playfi.deezer.ui.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.data.adapter.DataAdapter;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.DeezerErrorCode;
import com.solrovia.playfi.sdk.deezer.models.Album;
import com.solrovia.playfi.sdk.deezer.models.AlbumDataSet;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * An abstract fragment that is responsible to display albums.
 */
public abstract class DeezerAlbumListFragment extends DeezerContextMenu {

    /**
     * Read from the fragment arguments in onCreate, and used as row subtext only for albums that
     * carry no artist of their own.
     */
    protected String artistName;
    /**
     * Assigned in onAttach, so it is null until the fragment has been attached.
     */
    protected DeezerManager deezerManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When getArguments() returns null, artistName stays null and is used only as a fallback subtext.
        if (getArguments() != null) {
            artistName = getArguments().getString("com.solrovia.playfi.deezer.extra.artist_name");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        deezerManager = DeezerManager.getInstance();
    }

    @Override
    protected void onSaveState(Bundle outState, String prefix) {
        // Nothing to do.
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState, String prefix) {
        // Nothing to do.
    }

    @Override
    protected Class<? extends ViewModel> getDataClass() {
        return DataAdapter.class;
    }

    @Override
    protected Object getData() {
        // Returns the set built up by mergeResults; it is null until the first page has been
        // merged.
        return ((DataAdapter) viewModel).albumDataSet;
    }

    @Override
    protected ArrayList<ListItem> getItems2(Object data) {
        // Any other type, including null, falls through to the IllegalStateException below.
        if (data instanceof AlbumDataSet) {
            ArrayList<ListItem> listItems = new ArrayList<ListItem>();
            AlbumDataSet albums = (AlbumDataSet) data;

            // resultsCount stays 0 when the set or its album list is null, which skips the loop
            // and returns an empty list.
            int resultsCount = 0;
            if (albums != null && albums.getAlbums() != null) {
                resultsCount = albums.getAlbums().size();
            }

            List<Album> albumsList = albums.getAlbums();
            if (resultsCount > 0) {
                for (Album album : albumsList) {
                    // Null entries in the page are skipped, so the number of rows can be smaller
                    // than the number of albums.
                    if (album != null) {
                        String albumTitle = album.getAlbumTitle();
                        String subtext;

                        String imageUrl = album.getThumbnailUrl();

                        // Falls back to the artistName argument when the album carries no artist
                        // object.
                        if (album.getAlbumsArtist() == null) {
                            subtext = artistName;
                        } else {
                            subtext = album.getAlbumsArtist().getArtistName();
                        }

                        ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
                        listItem.setTitle((CharSequence) albumTitle);
                        listItem.setSubtext(subtext);
                        listItem.setImageUrl(imageUrl);
                        listItem.setContextMenuResId(getMenuResId());
                        // The Album is stored on the row so onListItemClick can read it back from
                        // the ListItem.
                        listItem.setData(album);

                        listItems.add(listItem);
                    }
                }
            }

            return listItems;
        } else {
            throw new IllegalStateException("getListDataSet invoked with a type other than AlbumDataSet");
        }
    }

    /**
     * Subclasses may override this to change the text shown when the list is empty.
     */
    protected int getEmptyTextResId() {
        return R.string.No_Albums_Found;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The view is inflated without a parent and its root is cast to TextView, so the layout's
        // root must be a TextView.
        final View v = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView text = (TextView) v;
        text.setText(getEmptyTextResId());

        return v;
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int offset, int pageSize) {
        // Only the offset reaches the task; pageSize is not passed on, and loadAlbums alone
        // decides how many albums a page holds.
        return new AlbumLoadTask(offset);
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        if (listItem != null && listItem.getData() != null) {
            Object listData = listItem.getData();
            if (listData instanceof Album) {
                Album album = (Album) listData;

                Bundle b = new Bundle();
                // The favorited flag takes the value of canDeleteAlbum() for this fragment.
                b.putBoolean("com.solrovia.playfi.extra.is_favorited_album", canDeleteAlbum());
                b.putLong("com.solrovia.playfi.deezer.extra.album_id", album.getAlbumId());
                b.putString("com.solrovia.playfi.deezer.extra.album_name", album.getAlbumTitle());
                b.putString("com.solrovia.playfi.deezer.extra.album_image_url", album.getAlbumCover());
                b.putString("com.solrovia.playfi.deezer.extra.album_background_image_url", album.getCoverBig());
                // An album without an artist sends an empty string here, whereas the list subtext
                // falls back to artistName instead.
                b.putString("com.solrovia.playfi.deezer.extra.artist_name", album.getAlbumsArtist() != null ? album.getAlbumsArtist().getArtistName() : "");

                Intent intent = new Intent();
                intent.putExtras(b);
                intent.setAction("com.solrovia.playfi.deezer.album_contents_fragment");

                getNavigator().navigate(intent);
            }
        }
    }

    /**
     * @return the menu layout resource id for this fragment.
     */
    protected abstract int getMenuResId();

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Deezer;
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    protected int getDefaultPosition() {
        return -1;
    }

    @Override
    protected int mergeResults(Intent intent) {
        // The instanceof test also fails when the extra is missing, and in that case the method
        // returns 0 and leaves the view model unchanged.
        if (intent.getSerializableExtra("ResultSet") instanceof AlbumDataSet) {
            AlbumDataSet albumData = (AlbumDataSet) intent.getSerializableExtra("ResultSet");

            // If there is already data, append to it in a new object, otherwise use the loaded one.
            if (((DataAdapter) viewModel).albumDataSet != null) {
                // The replacement set takes its checksum, limit, offset and total from the latest
                // page, so its offset is that of the most recent page, not 0.
                AlbumDataSet newData = new AlbumDataSet();
                newData.setChecksum(albumData.getChecksum());
                newData.setLimit(albumData.getLimit());
                newData.setOffset(albumData.getOffset());
                newData.setTotal(albumData.getTotal());

                // Combine existing and new.
                ((DataAdapter) viewModel).albumDataSet.getAlbums().addAll(albumData.getAlbums());
                // The new set shares the list that was just appended to. For example, 20 stored
                // albums plus a page of 15 at offset 20 gives one list of 35 with offset 20.
                newData.setAlbums(((DataAdapter) viewModel).albumDataSet.getAlbums());

                ((DataAdapter) viewModel).albumDataSet = newData;
            } else {
                ((DataAdapter) viewModel).albumDataSet = albumData;
            }

            // Returns the size of the new page only, not the combined size: 15 in the example
            // above.
            return albumData.getAlbums() != null ? albumData.getAlbums().size() : 0;
        }

        return 0;
    }

    @Override
    protected void onLoadFailure(Intent intent) {
        // The action of the received intent is replaced, and its extras are passed on unchanged.
        intent.setAction("com.solrovia.playfi.deezer.on_load_failure");
        getNavigator().navigate(intent);
    }

    /**
     * Loads a page of albums.
     *
     * @param offset The offset of the first item to load.
     * @return The {@link AlbumDataSet} of the requested albums.
     * @throws DeezerException if loading fails.
     */
    protected abstract AlbumDataSet loadAlbums(int offset) throws DeezerException;

    /**
     * The background task that loads a page of albums.
     */
    private class AlbumLoadTask extends BackgroundTask<Void, Void, DeezerErrorCode> {

        private int albumOffset;
        /**
         * Assigned in doInBackground and read in onPostExecute; it stays null when loadAlbums
         * throws.
         */
        private AlbumDataSet result;

        public AlbumLoadTask(int offset) {
            albumOffset = offset;
        }

        @Override
        protected DeezerErrorCode doInBackground(Void... params) {
            // Starts as success and is replaced by the exception's error enum only if loadAlbums
            // throws.
            DeezerErrorCode errorCode = DeezerErrorCode.PLAYFI_DEEZER_SUCCESS;
            try {
                result = loadAlbums(albumOffset);
            } catch (DeezerException e) {
                e.printStackTrace();
                errorCode = e.getErrorEnum();
            }

            return errorCode;
        }

        @Override
        protected void onPostExecute(DeezerErrorCode errorCode) {
            if (errorCode == DeezerErrorCode.PLAYFI_DEEZER_SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", result);

                int resultCount = (result.getAlbums() != null) ? result.getAlbums().size() : 0;
                // NoMoreData is true for an empty page, a zero total, or a page that ends exactly
                // at the total. For example, offset 40 with 20 albums and a total of 60 gives
                // true, while offset 20 with 20 albums and a total of 60 gives false.
                intent.putExtra("NoMoreData", resultCount == 0 || result.getTotal() == 0 || resultCount + result.getOffset() == result.getTotal());

                getNavigator().navigate(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFailAction());
                // Failures carry the DeezerErrorCode enum itself under this key.
                intent.putExtra("com.solrovia.playfi.deezer.extra.error_code_enum", errorCode);
                getNavigator().navigate(intent);
            }
        }
    }

}
