/*
 * Lists one artist's albums in pages of 20, grouped into up to four sections by album type id "0"
 * to "3", each headed by the type's name in upper case. LoadAlbumsTask fetches a page in the
 * background and reports success or failure by local broadcast. restoreAlbumsFromIntent appends a
 * broadcast page to the result set kept in the ArtistListState view model, and buildListItems
 * regroups the whole accumulated set. The four header flags record which sections already have a
 * header, so a rebuild without resetHeaderFlags would drop those headers. Album taps and
 * popup-menu actions go out as local broadcasts or through the shared RhapsodyMyMusicActions.
 */
package com.solrovia.playfi.rhapsody.ui.artist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.rhapsody.viewmodel.ArtistListState;
import com.solrovia.playfi.rhapsody.ui.ImageUrlHelper;
import com.solrovia.playfi.rhapsody.ui.RhapsodyMyMusicActions;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.rhapsody.ui.search.ListFragmentBase;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbum;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbumResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 *     A fragment that displays the list of the albums for an artist, grouped by album type.
 * </p>
 */
public class RhapsodyArtistAlbumsFragment extends ListFragmentBase {

    private RhapsodyApi rhapsodyService;
    /**
     * Read from the arguments in onCreate; it is the query key for LoadAlbumsTask and is passed
     * along when an album is toggled in the library.
     */
    private String artistId;
    /**
     * Also returned as the screen title by getTitle.
     */
    private String artistName;
    /**
     * Set in onAttach, so it is null before the fragment is attached; the menu and item-action
     * handlers all use it.
     */
    private RhapsodyMyMusicActions albumActions;

    /**
     * Flag for tracking # of header view for albums
     */
    private boolean hasHeaderType0, hasHeaderType1, hasHeaderType2, hasHeaderType3;

    @Override
    protected void resetHeaderFlags() {
        // Clearing the flags lets buildListItems add each section header again when it regroups
        // the full result set.
        hasHeaderType0 = false;
        hasHeaderType1 = false;
        hasHeaderType2 = false;
        hasHeaderType3 = false;
    }

    @Override
    protected Object getResultSetObject() {
        // The result set lives in the view model rather than in a fragment field, and
        // getAlbumResultSet and setAlbumResultSet use the same field.
        return ((ArtistListState) viewModel).albumResults;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return ArtistListState.class;
    }

    @Override
    protected CharSequence getTitle() {
        return artistName;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated without a parent, and the cast assumes the layout's root view is a TextView.
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)view).setText(R.string.No_Artists_Found);
        return view;
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int page, int pageSize) {
        // The page and pageSize arguments become LoadAlbumsTask's offset and size, which reach
        // getArtistAlbums unchanged.
        return new LoadAlbumsTask(page, pageSize);
    }

    @Override
    protected int restoreAlbumsFromIntent(Intent intent) {
        // Only an intent whose ResultSet extra is a RhapsodyAlbumResultSet is used; anything else
        // returns 0. When a set is already stored, the new page's albums are appended after the
        // old ones in a fresh set. For example, 20 stored albums plus a page of 7 give 27, and the
        // method returns 7, the size of the new page only.
        int numAlbumsLoaded = 0;

        if (intent.getSerializableExtra("ResultSet") instanceof RhapsodyAlbumResultSet) {
            RhapsodyAlbumResultSet tempResultSet = (RhapsodyAlbumResultSet)
                    intent.getSerializableExtra("ResultSet");
            if (getAlbumResultSet() != null) {
                // This is a new page. append
                RhapsodyAlbumResultSet combinedResults = new RhapsodyAlbumResultSet();
                // Only the offset, taken from the new page, and the combined albums are set on the
                // merged result set; its other fields keep the new object's defaults.
                combinedResults.setOffset(tempResultSet.getOffset());
                RhapsodyAlbum[] combinedAlbums = (RhapsodyAlbum[]) ArrayUtils.addAll(getAlbumResultSet().getAlbums(), tempResultSet.getAlbums());
                combinedResults.setAlbums(combinedAlbums);
                setAlbumResultSet(combinedResults);
            } else {
                setAlbumResultSet(tempResultSet);
            }

            if (tempResultSet.getAlbums() != null) {
                numAlbumsLoaded = tempResultSet.getAlbums().length;
            }
        }

        return numAlbumsLoaded;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rhapsodyService = RhapsodyApi.getInstance();

        // Without arguments, artistId and artistName both stay null.
        Bundle savedBundle = getArguments();

        if(savedBundle != null) {
            artistId = savedBundle.getString("com.solrovia.playfi.rhapsody.extra.artist_id");
            artistName = savedBundle.getString("com.solrovia.playfi.rhapsody.extra.artist_name");
        }
    }

    /**
     * Nothing extra is saved or restored, because artist id and name are read again from the
     * arguments in onCreate.
     */
    @Override
    protected void onRestoreExtras(Bundle savedInstanceState, String key) {

    }

    @Override
    protected void onSaveExtras(Bundle outState, String key) {

    }

    /**
     * These two action names are the ones LoadAlbumsTask.onPostExecute puts on its failure and
     * success intents.
     */
    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.rhapsody.all_album_fail";
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.rhapsody.all_album_success";
    }

    @Override
    protected void onLoadFailure(Intent intent) {
        // The incoming intent is re-sent under a new action, so receivers of on_load_failure get
        // its original extras, such as the error code.
        intent.setAction("com.solrovia.playfi.rhapsody.on_load_failure");
        getLocalBroadcaster().sendBroadcast(intent);
    }

    @Override
    protected String getFragmentName() {
        return "RhapsodyArtistAllAlbumContentsFragment";
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected int getPageSize() {
        // This must agree with the literal 20 in LoadAlbumsTask.onPostExecute, which compares page
        // sizes against it to decide when no more data remains.
        return 20;
    }

    @Override
    protected boolean onMenuItemSelected(PopupMenu menu, MenuItem menuItem, ListItem listItem, int positionInList) {
        // Only album rows are handled; other data, an unknown menu id, or a missing broadcaster
        // for add-to-playlist returns false.
        Object item = listItem.getData();
        if (item instanceof RhapsodyAlbum) {
            RhapsodyAlbum rhapsodyAlbum = (RhapsodyAlbum) item;
            // The add-to-library menu item is looked up before the switch so it can be handed to
            // toggleAlbumInLibrary together with the artist id.
            MenuItem addToLibraryMenuItem = menu.getMenu().findItem(R.id.addToLibrary);

            switch (menuItem.getItemId()) {
                case R.id.addToLibrary: {
                    albumActions.toggleAlbumInLibrary(rhapsodyAlbum.getId(),
                            rhapsodyAlbum.getName(),
                            addToLibraryMenuItem,
                            artistId,
                            getLocalBroadcaster());
                    return true;
                }
                case R.id.addToPlaylist: {
                    LocalBroadcastManager localBroadcaster = getLocalBroadcaster();
                    if (localBroadcaster != null) {
                        albumActions.showAddToPlaylistDialog(rhapsodyAlbum.getId(), rhapsodyAlbum.getName(), localBroadcaster);
                        return true;
                    }
                    break;
                }
                case R.id.addToQueue: {
                    // A queued album carries a medium-size art URL built from its album id.
                    String albumArtUrl = ImageUrlHelper.getImageUrl(rhapsodyAlbum.getId(),
                            ImageUrlHelper.ImageType.TYPE_ALBUM, ImageUrlHelper.ImageSize.SIZE_MEDIUM);
                    albumActions.addAlbumToQueue(rhapsodyAlbum.getId(), rhapsodyAlbum.getName(), albumArtUrl);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onPrepareMenu(PopupMenu popupMenu, ListItem item, int positionInList) {
        // Add-to-playlist is enabled for every album row each time the menu is prepared; other
        // menu items are not changed here.
        if (item.getData() instanceof RhapsodyAlbum) {
            MenuItem menuItem = popupMenu.getMenu().findItem(R.id.addToPlaylist);
            if (menuItem != null) {
                menuItem.setEnabled(true);
            }
        }
    }

    @Override
    protected int getEmptyViewId() {
        return -1;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The actions helper is fetched again with each new context the fragment is attached to.
        albumActions = RhapsodySingleton.getInstance().getMyMusicActions(context);
    }

    @Override
    protected void onItemAction(PopupMenu menu, ListItem item, int position) {
        Object listData = item.getData();

        if (listData instanceof RhapsodyAlbum) {
            RhapsodyAlbum album = (RhapsodyAlbum)listData;
            // The library status is looked up as the menu opens, as the library album list does,
            // so the add-to-library item can toggle the right way.
            albumActions.checkLibraryStatus(album.getId());
        }
    }

    @Override
    protected List<ListItem> buildListItems(Object resultSet) {
        // The argument is only type-checked; the rows are built from the view model's accumulated
        // set returned by getAlbumResultSet.
        if (!(resultSet instanceof RhapsodyAlbumResultSet)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than RhapsodyAlbumResultSet");
        }

        // Rows are collected per type so that each header sits directly above its own albums.
        List<ListItem> allItems = new ArrayList<>();
        List<ListItem> listDataSetListenToItems = new ArrayList<>();
        List<ListItem> listDataSetStudioItems = new ArrayList<>();
        List<ListItem> listDataSetLiveItems = new ArrayList<>();
        List<ListItem> listDataSetSingleItems = new ArrayList<>();

        if (getAlbumResultSet() != null && getAlbumResultSet().getAlbums() != null) {
            for (RhapsodyAlbum tempAlbum : getAlbumResultSet().getAlbums()) {
                // Albums without a type or type id are skipped, and a type id other than "0" to
                // "3" matches no branch, so that album is left out of the list.
                if (tempAlbum == null || tempAlbum.getType() == null || tempAlbum.getType().getId() == null) {
                    continue;
                }
                String artistAlbumTypeId = tempAlbum.getType().getId();
                String albumId = tempAlbum.getId();
                if (artistAlbumTypeId.equalsIgnoreCase("0")) {
                    // The first album of a type adds that type's header, titled with the type name
                    // upper-cased in the default locale; the flag keeps later albums, including
                    // those from later pages, from adding a second header.
                    if (!hasHeaderType0) {
                        hasHeaderType0 = true;
                        ListItem headerListItem = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
                        headerListItem.setTitle(tempAlbum.getType().getName().toUpperCase(Locale.getDefault()));
                        headerListItem.setSelectable(false);
                        listDataSetListenToItems.add(headerListItem);
                    }

                    String albumResultName = tempAlbum.getName();
                    String artistResult = tempAlbum.getArtist().getName();

                    // Each album row shows medium-size art for its album id and the album popup
                    // menu, and it holds the album itself as data for clicks and menu actions.
                    ListItem albumListItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
                    albumListItem.setTitle(albumResultName);
                    albumListItem.setSubtitle(artistResult);
                    albumListItem.setContextMenuId(getAlbumItemMenuId());
                    albumListItem.setImageUrl(ImageUrlHelper.getImageUrl(albumId, ImageUrlHelper.ImageType.TYPE_ALBUM,
                            ImageUrlHelper.ImageSize.SIZE_MEDIUM));
                    albumListItem.setData(tempAlbum);
                    listDataSetListenToItems.add(albumListItem);

                } else if (artistAlbumTypeId.equalsIgnoreCase("1")) {

                    // Type "1" albums follow the same header-then-row pattern into the second
                    // section.
                    if (!hasHeaderType1) {
                        hasHeaderType1 = true;
                        ListItem headerListItem = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
                        headerListItem.setTitle(tempAlbum.getType().getName().toUpperCase(Locale.getDefault()));
                        headerListItem.setSelectable(false);
                        listDataSetStudioItems.add(headerListItem);
                    }

                    String albumResultName = tempAlbum.getName();
                    String artistResult = tempAlbum.getArtist().getName();

                    ListItem albumListItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
                    albumListItem.setTitle(albumResultName);
                    albumListItem.setSubtitle(artistResult);
                    albumListItem.setContextMenuId(getAlbumItemMenuId());
                    albumListItem.setImageUrl(ImageUrlHelper.getImageUrl(albumId, ImageUrlHelper.ImageType.TYPE_ALBUM,
                            ImageUrlHelper.ImageSize.SIZE_MEDIUM));
                    albumListItem.setData(tempAlbum);
                    listDataSetStudioItems.add(albumListItem);

                } else if (artistAlbumTypeId.equalsIgnoreCase("2")) {

                    // Type "2" albums go into the third section in the same way.
                    if (!hasHeaderType2) {
                        hasHeaderType2 = true;
                        ListItem headerListItem = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
                        headerListItem.setTitle(tempAlbum.getType().getName().toUpperCase(Locale.getDefault()));
                        headerListItem.setSelectable(false);
                        listDataSetLiveItems.add(headerListItem);
                    }

                    String albumResultName = tempAlbum.getName();
                    String artistResult = tempAlbum.getArtist().getName();

                    ListItem albumListItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
                    albumListItem.setTitle(albumResultName);
                    albumListItem.setSubtitle(artistResult);
                    albumListItem.setContextMenuId(getAlbumItemMenuId());
                    albumListItem.setImageUrl(ImageUrlHelper.getImageUrl(albumId, ImageUrlHelper.ImageType.TYPE_ALBUM,
                            ImageUrlHelper.ImageSize.SIZE_MEDIUM));
                    albumListItem.setData(tempAlbum);
                    listDataSetLiveItems.add(albumListItem);

                } else if (artistAlbumTypeId.equalsIgnoreCase("3")) {

                    // Type "3" albums go into the last section in the same way.
                    if (!hasHeaderType3) {
                        hasHeaderType3 = true;
                        ListItem headerListItem = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
                        headerListItem.setTitle(tempAlbum.getType().getName().toUpperCase(Locale.getDefault()));
                        headerListItem.setSelectable(false);
                        listDataSetSingleItems.add(headerListItem);
                    }

                    String albumResultName = tempAlbum.getName();
                    String artistResult = tempAlbum.getArtist().getName();

                    ListItem albumListItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
                    albumListItem.setTitle(albumResultName);
                    albumListItem.setSubtitle(artistResult);
                    albumListItem.setContextMenuId(getAlbumItemMenuId());
                    albumListItem.setImageUrl(ImageUrlHelper.getImageUrl(albumId, ImageUrlHelper.ImageType.TYPE_ALBUM,
                            ImageUrlHelper.ImageSize.SIZE_MEDIUM));
                    albumListItem.setData(tempAlbum);
                    listDataSetSingleItems.add(albumListItem);
                }
            }
        }

        // The sections are joined in type-id order 0, 1, 2, 3, whatever order the albums arrived
        // in.
        allItems.addAll(listDataSetListenToItems);
        allItems.addAll(listDataSetStudioItems);
        allItems.addAll(listDataSetLiveItems);
        allItems.addAll(listDataSetSingleItems);

        return allItems;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // Tapping an album row broadcasts that album with search left enabled so its contents can
        // be shown; rows whose data is not an album do nothing.
        if (item != null && item.getData() != null) {
            if (item.getData() instanceof RhapsodyAlbum) {
                RhapsodyAlbum rhapsodyAlbum = (RhapsodyAlbum) item.getData();

                Intent i = new Intent();
                i.putExtra("com.solrovia.playfi.rhapsody.extra.rhapsody_album", rhapsodyAlbum);
                i.putExtra("com.solrovia.playfi.rhapsody.extra.search_disabled", false);
                i.setAction("com.solrovia.playfi.rhapsody.album_contents_fragment");
                getLocalBroadcaster().sendBroadcast(i);
            }
        }
    }

    /**
     * Reads the same view model field as getResultSetObject, so pages appended through
     * setAlbumResultSet are seen by both.
     */
    protected RhapsodyAlbumResultSet getAlbumResultSet() {
        return ((ArtistListState)viewModel).albumResults;
    }

    protected void setAlbumResultSet(RhapsodyAlbumResultSet resultSet) {
        ((ArtistListState)viewModel).albumResults = resultSet;
    }

    private int getAlbumItemMenuId() {
        return R.menu.rhapsody_album_list_item_menu;
    }

    /**
     * An inner class so it can use the fragment's rhapsodyService and artistId; resultSet is
     * written in doInBackground and read in onPostExecute.
     */
    private class LoadAlbumsTask extends BackgroundTask<Void, Void, RhapsodyErrorCode> {

        private RhapsodyAlbumResultSet resultSet;
        private final int offset;
        private final int size;


        LoadAlbumsTask(int offset, int size) {
            this.offset = offset;
            this.size = size;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... params) {
            // SUCCESS is the default; a RhapsodyException replaces it with the exception's error
            // enum and leaves resultSet null.
            RhapsodyErrorCode error = RhapsodyErrorCode.SUCCESS;
            try {
                resultSet = rhapsodyService.getArtistAlbums(artistId, offset, size);
            }catch(RhapsodyException e) {
                error = e.getErrorEnum();
            }
            return error;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode error) {
            if (error == RhapsodyErrorCode.SUCCESS) {
                Intent i = new Intent();
                i.setAction(getLoadSuccessAction());
                i.putExtra("ResultSet", resultSet);
                int size = 0;
                if ( resultSet.getAlbums() != null ) {
                    size = resultSet.getAlbums().length;
                }
                // A page of exactly 20 albums leaves NoMoreData false, and any other count, such
                // as 13 or 0, sets it true. A last page of exactly 20 therefore needs one more,
                // empty, fetch before NoMoreData becomes true.
                boolean noMoreResults = 20 != size;
                i.putExtra("NoMoreData", noMoreResults);
                getLocalBroadcaster().sendBroadcast(i);
            } else {
                Intent i = new Intent();
                i.setAction(getLoadFailAction());
                // The failure intent carries only the error code and no result set.
                i.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", error);
                getLocalBroadcaster().sendBroadcast(i);
            }
        }
    }
}
