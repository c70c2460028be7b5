/*
 * Lists the genres of the device's local media as one tab of the media browser, following the same
 * flow as the folders tab. loadItems passes the local media permission gate and asks
 * libraryManager for genres, and buildListItems turns each entry into a text row whose data is the
 * genre name. A tap opens a songs-of-genre screen when that genre has songs. The menuVisible flag
 * set by setMenuVisibility controls reloads on resume, permission prompts and the visibility the
 * base class sees.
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
 * This class implements the Genre Fragment for the media browser.
 */
public class GenresTab extends MediaBrowserListFragment {

    /**
     * True while this tab is the one shown; only setMenuVisibility updates it.
     */
    private boolean menuVisible;

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes on resume only if the tab is visible and the library load has finished.
        if (menuVisible && isLoadComplete() && isReadyToLoad()) {
            reloadItems();
        }
    }

    @Override
    protected boolean isTabVisible() {
        return menuVisible;
    }

    @Override
    protected ArrayList<Song> loadItems() {

        // A hidden tab never prompts for the permission and returns null; a visible one continues
        // only if requestPermissions returns true.
        if (!getRuntimePermissionHelper().hasPermissions()) {
            if (menuVisible && getRuntimePermissionHelper().requestPermissions(R.string.Runtime_Permission_Local_Media_Requirement)) {
                // Permission check passed; continue
            }
            else {
                return null;
            }
        }

        // Read once so the loaded notification and the getGenres argument match.
        boolean complete = isLoadComplete();

        if (complete) {
            MediaController.getInstance().notifyLoaded(getFragmentName());
        }

        return libraryManager.getGenres(complete);
    }

    @Override
    protected void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3, ListItem item) {

        if (!getRuntimePermissionHelper().hasPermissions()) {
            if (menuVisible && getRuntimePermissionHelper().requestPermissions(R.string.Runtime_Permission_Local_Media_Requirement)) {
                // Permission check passed; continue
            }
            else {
                return;
            }
        }

        ArrayList<Song> items = getItems();

        // Stale or out-of-range taps are logged and ignored.
        if ((position >= 0) && (position < items.size())) {

            // The song count is looked up by genre id, while the extras below also carry the name;
            // a count below one shows a toast and the tab stays open.
            int numberOfItems = libraryManager.getGenreSongCount(items.get(position).getGenreId());

            AppLog.verbose(logTag, "numberOfItems - " + numberOfItems);

            if (numberOfItems < 1) {
                Toast.makeText(getActivity().getApplicationContext(),
                        ("There are no songs for this genre. Select a different genre."), Toast.LENGTH_LONG).show();
            } else {
                // The extras carry the genre name, the id and the GENRES category to the songs
                // screen reached through the navigator.
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.mediabrowser.songs_of_a_genre_fragment");
                intent.putExtra("com.solrovia.playfi.mediabrowser.extra.name", items.get(position).getGenreName());
                intent.putExtra("com.solrovia.playfi.mediabrowser.extra.id", items.get(position).getGenreId());
                intent.putExtra("com.solrovia.playfi.mediabrowser.extra.category", MediaCategory.GENRES);
                getNavigator().navigate(intent);
            }
        } else {
            AppLog.debug(logTag, " Invalid item position " + position);
        }
    }

    protected MediaCategory getCategory() {
        return MediaCategory.GENRES;
    }

    @Override
    protected List<ListItem> buildListItems(Object items) {
        List<ListItem> listItems = new ArrayList<ListItem>();

        // Built from getItems() rather than from the argument, and null entries are skipped.
        for (Song song : getItems()) {
            if (song != null) {
                ListItem mediaBrowserFilterItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT_PLAYICON);
                mediaBrowserFilterItem.setTitle((CharSequence) song.getGenreName());
                // The genre name is kept as the row's data so isItemSelected can match it against
                // the playing song's genre.
                mediaBrowserFilterItem.setData((Object) song.getGenreName());
                listItems.add(mediaBrowserFilterItem);
            }
        }

        return listItems;
    }

    @Override
    protected String getFragmentName() {
        return "com.solrovia.playfi.mediabrowser.GenresFragment";
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.mediabrowser.genres_load_fail";
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.mediabrowser.genres_load_success";
    }

    @Override
    protected String getLogTag() {
        return "MediaGenresFragment";
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        AppLog.debug(logTag, "setMenuVisibility this [" + this + "], visible: " + menuVisible);
        super.setMenuVisibility(menuVisible);

        this.menuVisible = menuVisible;

        // When the tab is visible and ready, a completed load is reloaded; otherwise the loading
        // state shows. Hiding the tab only records the flag.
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
    protected boolean isItemSelected(ListItem item, int position) {
        String genre2Show, temp;
        MediaCategory category;
        // A row is selected only while the current zone is playing or paused on local media with a
        // known current song, and the library is browsing genres.
        MediaCategory currentBrowsingCategory = libraryManager.getCurrentBrowsingCategory();

        Zone zone = appSettings.getCurrentZone();
        if ((playerManager.isPlaying(zone) || playerManager.isPaused(zone)) && playerManager.getPlaybackSource(zone) == PlaybackSource.LOCAL_MEDIA) {
            Song song = playerManager.getCurrentSong(zone);
            if (song == null) return false;
            else genre2Show = song.getGenreName();
        } else {
            return false;
        }

        temp = (String) item.getData();
        category = getCategory();

        // contentEquals is case-sensitive, so Rock and rock do not match, whereas the folders tab
        // compares ignoring case.
        return ((genre2Show != null) && (temp != null) && (genre2Show.contentEquals(temp)) && category == currentBrowsingCategory);
    }

    @Override
    protected View createEmptyView(LayoutInflater layoutInflater) {
        // Inflated without a parent; the layout root must be a TextView for the cast below.
        View view = layoutInflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        ((TextView) view).setText(R.string.No_songs_are_loaded_on_this_device);
        return view;
    }
}
