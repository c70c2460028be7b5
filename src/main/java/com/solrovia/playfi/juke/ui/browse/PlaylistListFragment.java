/*
 * Shows pages of playlists as list rows, fetching each page off the main thread through the
 * subclass's loadPlaylists and reporting the outcome as a local broadcast. On success the
 * broadcast carries the page under "ResultSet" plus a "NoMoreData" flag; on failure it carries the
 * error code and the errors. handleResult appends a received page to playlistDataSet, and
 * buildListItems turns that data set into rows. Row clicks and context-menu taps also broadcast
 * intents carrying the playlist and the playlist type read in onCreate, so the hosting screen acts
 * on them.
 */
package com.solrovia.playfi.juke.ui.browse;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.juke.ui.ContextMenuFragment;
import com.solrovia.playfi.juke.ui.PlaylistType;
import com.solrovia.playfi.sdk.juke.JukeConstants;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.Playlist;
import com.solrovia.playfi.sdk.juke.PlaylistDataSet;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class PlaylistListFragment extends JukeListFragment {

    /**
     * Read from the fragment arguments in onCreate and passed along in every click and
     * context-menu broadcast; it is null until onCreate runs.
     */
    private PlaylistType playlistType;

    /**
     * All playlists received so far, merged page by page in handleResult and kept across
     * recreation through saveState and restoreState; it is null before the first page arrives.
     */
    public PlaylistDataSet playlistDataSet;

    @Override
    protected Object getDataSet() {
        return playlistDataSet;
    }

    @Override
    protected Drawable getNavigationIcon() {
        TypedValue typedValue = new TypedValue();
        // Resolving with true follows references, so resourceId is the icon's resource id, or 0
        // when the attribute is not a resource.
        getThemedContext().getTheme().resolveAttribute(R.attr.ab_main_icon, typedValue, true);
        int resourceId = typedValue.resourceId;
        int iconResId = ApplicationSingleton.getAttributeResourceId(getThemedContext(), R.attr.ic_arrow_back_small);
        // The back arrow and the theme's main icon are combined into one drawable for the
        // navigation button.
        return ApplicationSingleton.combineArtDrawables(getResources(), iconResId, resourceId);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String key) {
        // The value stored by saveState under the same key must be a PlaylistDataSet or null, or
        // the cast fails.
        playlistDataSet = (PlaylistDataSet) savedInstanceState.getSerializable(key);
    }

    @Override
    protected void saveState(Bundle outState, String key) {
        outState.putSerializable(key, playlistDataSet);
    }

    @Override
    protected int handleResult(Intent intent) {
        PlaylistDataSet dataSetResult = (PlaylistDataSet) intent.getSerializableExtra("ResultSet");
        int numItemsReturned = 0;
        if (dataSetResult == null) {
            return 0;
        }

        // A new page is appended rather than replacing the list: the new data set takes the latest
        // page's count and offset but holds the old playlists followed by the new ones. Example:
        // 20 held plus a page of 20 at offset 20 gives 40 playlists with offset 20.
        if (playlistDataSet != null) {
            PlaylistDataSet newDataSet = new PlaylistDataSet();
            newDataSet.setCount(dataSetResult.getCount());
            newDataSet.setOffset(dataSetResult.getOffset());
            Playlist[] currentPlaylists = playlistDataSet.getPlaylists();
            newDataSet.setPlaylists((Playlist[]) org.apache.commons.lang3.ArrayUtils.addAll(currentPlaylists, dataSetResult.getPlaylists()));
            playlistDataSet = newDataSet;
        } else {
            playlistDataSet = dataSetResult;
        }

        // Only the playlists of the new page are counted, not the merged total; a page with no
        // array counts as zero.
        Playlist[] playlists = dataSetResult.getPlaylists();
        if (playlists != null) {
            numItemsReturned = playlists.length;
        }

        return numItemsReturned;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; a missing type extra just leaves playlistType
        // null.
        playlistType = (PlaylistType) getArguments().getSerializable("com.solrovia.playfi.juke.extra.playlist_type");
    }

    @Override
    protected void onItemContextMenu(View view, ListItem item, int position) {
        // Rows whose data is not a Playlist are ignored.
        if (item.getData() instanceof Playlist) {
            Playlist playlist = (Playlist) item.getData();
            // Asks the hosting screen to open a playlist context menu titled with the playlist
            // name.
            Intent intent = new Intent("com.solrovia.playfi.juke.launch_context_menu_dialog_intent_action");
            intent.putExtra("com.solrovia.playfi.juke.extra.context_menu_title", playlist.getName());
            intent.putExtra("com.solrovia.playfi.juke.extra.context_menu_type", ContextMenuFragment.ContextMenuType.PLAYLIST);
            intent.putExtra("com.solrovia.playfi.juke.extra.playlist_type", playlistType);
            intent.putExtra("com.solrovia.playfi.juke.extra.item_info", playlist);
            getIntentHandler().sendBroadcast(intent);
        }
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int offset, int pageSize) {
        return new PlaylistLoadTask(offset, pageSize);
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        if (item.getData() instanceof Playlist) {
            Playlist playlist = (Playlist) item.getData();
            // Asks the hosting screen to open the contents of the clicked playlist.
            Intent intent = new Intent("com.solrovia.playfi.juke.playlist_contents_fragment");
            intent.putExtra("com.solrovia.playfi.juke.extra.playlist_object", playlist);
            intent.putExtra("com.solrovia.playfi.juke.extra.playlist_type", playlistType);
            getIntentHandler().sendBroadcast(intent);
        }

    }

    @Override
    protected List<ListItem> buildListItems(Object dataSet) {
        // One row per playlist; a null data set or a null playlist array gives an empty list.
        List<ListItem> items = new ArrayList<ListItem>();
        PlaylistDataSet resultDataSet = (PlaylistDataSet) dataSet;
        if (resultDataSet != null) {
            Playlist[] playlists = resultDataSet.getPlaylists();
            if (playlists != null) {
                for (Playlist playlist : playlists) {
                    ListItem item;
                    String name = playlist.getName();
                    String imageUrl = playlist.getImageUrl(JukeConstants.ImageSize.LARGE_IMAGE_256X256);

                    // With subtext, the context-menu slot depends on isContextMenuEnabled; without
                    // subtext the context-menu layout is used whatever isContextMenuEnabled
                    // returns.
                    if (isSubtextShown()) {
                        if (isContextMenuEnabled()) {
                            item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
                        } else {
                            item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT);
                        }

                        // The plural form is picked by the number of entries, and the text is
                        // filled with the formatted creation date and that same count.
                        item.setSubtext(getResources()
                                .getQuantityString(R.plurals.Playlist_CreatedAt_Tracks, playlist.getNumberOfEntries(),
                                        jukeManager.formatDate(playlist.getCreationTime()), playlist.getNumberOfEntries()));
                    } else {
                        item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_CONTEXT_MENU);
                    }

                    item.setText((CharSequence) name);
                    item.setImageUrl(imageUrl);
                    item.setActionIconResId(getDefaultSelection());
                    // The click and context-menu handlers read the playlist back from here.
                    item.setData(playlist);

                    items.add(item);
                }
            }
        }
        return items;
    }

    @Override
    protected int getEmptyText() {
        return R.string.Tidal_No_Playlist;
    }

    /**
     * Defaults to hasContextMenu, which returns true here, so a subclass may override either one.
     */
    protected boolean isContextMenuEnabled() {
        return hasContextMenu();
    }

    protected boolean hasContextMenu() {
        return true;
    }

    /** Bookmarked playlists (other users') show their creation date and track count. */
    protected boolean isSubtextShown() {
        return isBookmarkList();
    }

    /**
     * False here, so by default rows show no subtext and use the context-menu layout.
     */
    protected boolean isBookmarkList() {
        return false;
    }

    @Override
    protected int getThemeRes() {
        return R.style.Theme_Juke_Playlist;
    }

    /**
     * Fetches one page synchronously on PlaylistLoadTask's background thread; a thrown
     * JukeException becomes a failure broadcast.
     */
    protected abstract PlaylistDataSet loadPlaylists(int offset, int pageSize) throws JukeException;

    /**
     * Stores the fetched page or the errors in its fields during runInBackground, and
     * onTaskFinished reads those fields to build the broadcast.
     */
    private class PlaylistLoadTask extends BackgroundTask<Void, Void, JukeErrorCode> {
        private final int offset;
        private final int pageSize;
        private PlaylistDataSet loadedDataSet;
        private com.solrovia.playfi.sdk.juke.Error[] errors;

        public PlaylistLoadTask(int offset, int pageSize) {
            super();
            this.offset = offset;
            this.pageSize = pageSize;
        }

        @Override
        protected JukeErrorCode runInBackground(Void... params) {
            // Only a JukeException changes the result from SUCCESS; any other exception is not
            // caught here.
            JukeErrorCode result = JukeErrorCode.SUCCESS;
            try {
                loadedDataSet = loadPlaylists(offset, pageSize);
            } catch (JukeException e) {
                result = e.getErrorEnum();
                errors = e.getErrors();
            }

            return result;
        }

        @Override
        protected void onTaskFinished(JukeErrorCode result) {
            if (result == JukeErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", loadedDataSet);

                // A null data set counts as zero. Example: count 20, offset 40 and size 60 give 60
                // == 60, so no more data; count 20, offset 20 and size 60 give 40, so more pages
                // follow.
                int numPlaylistsReturned = (loadedDataSet != null) ? loadedDataSet.getCount() : 0;
                // Nothing returned, or the last page has been reached
                boolean noMoreData = (loadedDataSet == null) || (numPlaylistsReturned == 0) ||
                        (numPlaylistsReturned + loadedDataSet.getOffset() == loadedDataSet.getSize());
                intent.putExtra("NoMoreData", noMoreData);

                getIntentHandler().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFailureAction());
                // The errors array stays null when the failure came from no JukeException errors.
                intent.putExtra("com.solrovia.playfi.juke.extra.error_code_enum", result);
                intent.putExtra("com.solrovia.playfi.juke.extra.error_object", errors);
                getIntentHandler().sendBroadcast(intent);
            }
        }
    }

}
