/*
 * Shows the device's local media grouped by folder as one tab of the media browser. It loads rows
 * from libraryManager, turns each into a list item that carries the folder URI, and opens a
 * songs-of-folder screen when a tapped row has songs. The menuVisible flag, set through
 * setMenuVisibility, decides whether the tab reloads on resume, whether it may prompt for the
 * local media permission, and what the base class sees as visible. Loading starts only once
 * isReadyToLoad is true, and until the library load is complete the tab shows a loading state.
 */
package com.solrovia.playfi.mediabrowser.ui.tabs;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.media.MediaController;
import com.solrovia.playfi.library.model.MediaCategory;
import com.solrovia.playfi.mediabrowser.ui.MediaBrowserListFragment;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements the Folders Fragment for the local media
 * browser.
 */
public class FoldersTab extends MediaBrowserListFragment {

    /**
     * Last value passed to setMenuVisibility, true while this tab is the one the user sees; hidden
     * tabs use it to skip reloads and permission prompts.
     */
    private boolean menuVisible;

    @Override
    public void onResume() {
        super.onResume();

        // A hidden tab, or one whose library load has not finished, is left as it is on resume, so
        // returning to the screen refreshes only the tab in view.
        if (menuVisible && isLoadComplete() && isReadyToLoad()) {
            reloadItems();
        }
    }

    @Override
    protected boolean isTabVisible() {
        // Lets the base class treat only the tab in view as visible.
        return menuVisible;
    }

    /**
     * loadItems(): Loads the list of folders.
     *
     * @return the list of folders, or null when the permission check fails.
     */
    @Override
    protected ArrayList<Song> loadItems() {

        // Without the permission, a visible tab asks for it and keeps loading only if
        // requestPermissions returns true. A hidden tab never prompts, because the &&
        // short-circuits, and returns null.
        if (!getRuntimePermissionHelper().hasPermissions()) {
            if (menuVisible && getRuntimePermissionHelper().requestPermissions(R.string.Runtime_Permission_Local_Media_Requirement)) {
                // Permission check passed; continue
            }
            else {
                return null;
            }
        }

        // Read once so the loaded notification and the getFolders argument agree, even if the load
        // finishes between the two calls.
        boolean complete = isLoadComplete();

        if (complete) {
            MediaController.getInstance().notifyLoaded(getFragmentName());
        }

        // Each Song returned here becomes one folder row in buildListItems.
        return libraryManager.getFolders(complete);
    }

    /**
     * Creates the "empty" view shown when there are no items to display
     * inside the list.
     *
     * @param layoutInflater A LayoutInflater that can be used to inflate
     *                       layouts.
     *
     * @return The view to be inserted into the parent view hierarchy.
     */
    @Override
    protected View createEmptyView(LayoutInflater layoutInflater) {
        // Inflated without a parent (root null, attach false) so the caller can insert it; the
        // cast on the next line requires the layout's root to be a TextView.
        View view = layoutInflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        ((TextView) view).setText(R.string.No_songs_are_loaded_on_this_device);
        return view;
    }

    protected MediaCategory getCategory() {
        return MediaCategory.FOLDERS;
    }

    /**
     * Builds the list items for the loaded folders.
     * @param items Not used; the loaded items are read from getItems().
     * @return An <code>List<ListItem></code> of the built items.
     */
    @Override
    protected List<ListItem> buildListItems(Object items) {
        // Rows are built from getItems(), not from the items argument, and null entries are
        // skipped, so the result can be shorter than the loaded list.
        List<ListItem> listItems = new ArrayList<ListItem>();

        for (Song song : getItems()) {
            if (song != null) {
                ListItem mediaBrowserFilterItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_PLAYICON);
                // The row's title comes from the song's genre name field, and its data is the
                // folder URI, which isItemSelected later compares with the playing song's folder
                // URI.
                mediaBrowserFilterItem.setTitle((CharSequence) song.getGenreName());
                mediaBrowserFilterItem.setData((Object) song.getFolderURI());

                // Up to API 28 the art URI gets a file:// prefix.
                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P) {
                    mediaBrowserFilterItem.setImageUrl("file://" + song.getAlbumArtURI());
                } else {
                    mediaBrowserFilterItem.setImageUrl(song.getAlbumArtURI());
                }

                listItems.add(mediaBrowserFilterItem);
            }
        }

        return listItems;
    }

    @Override
    protected String getFragmentName() {
        return "com.solrovia.playfi.mediabrowser.FoldersFragment";
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.mediabrowser.folders_load_fail";
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.mediabrowser.folders_load_success";
    }

    @Override
    protected String getLogTag() {
        return "MediaFoldersFragment";
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        AppLog.debug(logTag, "setMenuVisibility this [" + this + "], visible: " + menuVisible);
        super.setMenuVisibility(menuVisible);

        // Stored before any loading so that isTabVisible and the permission gate in loadItems
        // already see this tab as visible.
        this.menuVisible = menuVisible;

        // When the tab becomes visible, a finished load is refreshed at once; otherwise the
        // loading indicator shows. When the tab is hidden, only the flag changes.
        if (menuVisible && isReadyToLoad()) {
            if (isLoadComplete()) {
                reloadItems();
            }
            else {
                setLoading(true);
            }
        }
    }

    @Override
    protected boolean isSortable() {
        return true;
    }

    @Override
    protected void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3, ListItem item) {
        // Same permission gate as in loadItems: a tap on a hidden tab, or after a refused request,
        // does nothing.
        if (!getRuntimePermissionHelper().hasPermissions()) {
            if (menuVisible && getRuntimePermissionHelper().requestPermissions(R.string.Runtime_Permission_Local_Media_Requirement)) {
                // Permission check passed; continue
            }
            else {
                return;
            }
        }

        ArrayList<Song> items = getItems();

        // Catches taps whose position no longer fits the loaded list, for example after a reload
        // shrank it; such taps are only logged.
        if ((position >= 0) && (position < items.size())) {

            // The song count is looked up by the row's genre name field; a count of zero or below
            // shows a toast instead of navigating.
            int numberOfItems = libraryManager.getFolderSongCount(items.get(position).getGenreName());

            AppLog.verbose(logTag, "numberOfItems - " + numberOfItems);

            if (numberOfItems < 1) {
                Toast.makeText(getActivity().getApplicationContext(),
                        (R.string.No_songs_folder), Toast.LENGTH_LONG).show();
            } else {
                // Navigation goes through the base class navigator, with the row's name, id and
                // the FOLDERS category as extras for the songs screen.
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.mediabrowser.songs_of_a_folder_fragment");
                intent.putExtra("com.solrovia.playfi.mediabrowser.extra.name", items.get(position).getGenreName());
                intent.putExtra("com.solrovia.playfi.mediabrowser.extra.id", items.get(position).getGenreId());
                intent.putExtra("com.solrovia.playfi.mediabrowser.extra.category", MediaCategory.FOLDERS);
                getNavigator().navigate(intent);
            }
        } else {
            AppLog.debug(logTag, " Invalid item position " + position);
        }

    }

    @Override
    protected boolean isItemSelected(ListItem item, int position) {
        String path2show, temp;
        MediaCategory category;
        // A row counts as selected only when the current zone is playing or paused from local
        // media, its current song is known, that song's folder URI equals the row's data ignoring
        // case, and the library is browsing folders. Example: playing from /Music/Rock marks a row
        // that holds /music/rock.
        MediaCategory currentBrowsingCategory = libraryManager.getCurrentBrowsingCategory();

        Zone zone = appSettings.getCurrentZone();
        if ((playerManager.isPlaying(zone) || playerManager.isPaused(zone)) && playerManager.getPlaybackSource(zone) == PlaybackSource.LOCAL_MEDIA) {
            Song song = playerManager.getCurrentSong(zone);
            if (song == null) return false;
            else path2show = song.getFolderURI();
        } else {
            return false;
        }

        temp = (String) item.getData();
        category = getCategory();

        // A null path on either side leaves the row unselected rather than throwing.
        return ((path2show != null) && (temp != null) && (path2show.equalsIgnoreCase(temp)) && category == currentBrowsingCategory);
    }
}
