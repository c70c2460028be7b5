/*
 * Base for list screens whose rows are ListItems held in a GenericListAdapter, or in a
 * SectionedGenericListAdapter when useSectionIndexer returns true. It fills the hooks of
 * AdapterListFragment: createAdapter builds the adapter with callback objects made from this
 * fragment, bindAdapter adds the items that getItemsFor derives from the loaded data, and the
 * detach hooks clear and release the adapter. Clicks arrive with the item already looked up by its
 * offset. The many row hooks below are defaults that do nothing or return a neutral value. The
 * adapter's player link is dropped on pause and made again on resume.
 */
package com.solrovia.playfi.widget;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.widget.adapter.GenericListAdapter;
import com.solrovia.playfi.widget.adapter.SectionedGenericListAdapter;

import java.util.List;

/**
 * A list fragment whose {@link ListItem}s are shown through a {@link GenericListAdapter}.
 */
public abstract class SectionListBase extends AdapterListFragment {
    /**
     * Built once per fragment and passed into the adapter by createAdapter; sectionIndexer goes
     * only to the sectioned adapter.
     */
    private final GenericListAdapter.MenuListener adapterCallbacks = new GbMenuCallbackBridge(this);
    private final GenericListAdapter.PlaybackListener selectionCallbacks = new GbSelectionCallbackBridge(this);
    private final GenericListAdapter.AdapterListener itemCallbacks = new ItemEventForwarder(this);
    private final SectionIndexer sectionIndexer = new SectionIndexerAdapter(this);

    /**
     * Runs in createAdapter just before the adapter is built; it is empty by default.
     */
    protected void prepareAdapter() {
        // dummy
    }

    /** The kind of loader that the screen uses, -1 for the default. */
    protected int getLoaderType() {
        return -1;
    }

    protected boolean useSectionIndexer() {
        return false;
    }

    protected final void logMessage(String message) {
        ImageLoader.getInstance().log(message);
    }

    /**
     * Passed to the adapter; it defaults to the number of ListItemLayout constants.
     */
    protected int getSectionCount() {
        return ListItemLayout.values().length;
    }

    protected int getAlbumArtAttr() {
        return ApplicationSingleton.getThemeResourceId(getContext(), R.attr.list_album_art);
    }

    protected boolean isMultiSelect() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter is null before the first load and after onDestroyView nulls it; in that case
        // nothing is unregistered.
        final GenericListAdapter adapter = (GenericListAdapter) super.getAdapter();
        if (adapter != null) {
            adapter.unregisterPlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final GenericListAdapter adapter = (GenericListAdapter) super.getAdapter();
        if (adapter != null) {
            // The visible rows are checked with scroll true before the player is registered again.
            updateVisibleSelection(adapter, true);
            adapter.registerPlayer();
        }
    }

    /**
     * AdapterListFragment.onDestroyView calls this before onAdapterDetach, so release comes first
     * and clearItems second.
     */
    @Override
    protected final void detachAdapter(ListAdapter adapter) {
        ((GenericListAdapter) adapter).release();
    }

    @Override
    protected final BaseAdapter createAdapter(Context context, Object data) {
        prepareAdapter();
        // prepareAdapter runs first. Both adapters get the same items, album-art value, callbacks
        // and section count; only the sectioned one also gets sectionIndexer.
        return useSectionIndexer() ? new SectionedGenericListAdapter(context, getItemsFor(data), getAlbumArtAttr(), adapterCallbacks, selectionCallbacks, itemCallbacks, sectionIndexer, getSectionCount(), true) : new GenericListAdapter(context, getItemsFor(data), getAlbumArtAttr(), adapterCallbacks, selectionCallbacks, itemCallbacks, getSectionCount(), true);
    }

    /**
     * Runs on destroy and before each reload rebinds. A reload therefore clears the old rows and
     * bindAdapter then adds the new ones, while other updates add to the rows already there.
     */
    @Override
    protected final void onAdapterDetach(ListAdapter adapter) {
        ((GenericListAdapter) adapter).clearItems();
    }

    /**
     * Unlike bindAdapter, this replaces the rows and redraws the list. It does nothing while no
     * adapter exists.
     */
    protected final void updateItems(List<ListItem> items) {
        final GenericListAdapter adapter = (GenericListAdapter) super.getAdapter();
        if (adapter != null) {
            adapter.replaceItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    /** The same, under the name that the static lists call it by. */
    protected final void setItems(List<ListItem> items) {
        updateItems(items);
    }

    /**
     * true redraws every row. false goes through clearSelection, which redraws only if a visible
     * row is the selected one or a selectable one.
     */
    protected final void refreshSelection(boolean scroll) {
        final GenericListAdapter adapter = (GenericListAdapter) super.getAdapter();
        if (adapter != null) {
            if (scroll) {
                adapter.notifyDataSetChanged();
            } else {
                clearSelection(adapter);
            }
        }
    }

    /**
     * Appends the new items to the rows already held.
     */
    @Override
    protected final void bindAdapter(BaseAdapter adapter, Object data) {
        ((GenericListAdapter) adapter).addItems(getItemsFor(data));
    }

    @Override
    protected final void onItemClicked(AdapterView<?> adapterView, View view, int headerOffset, int adjustWith, long l) {
        // adjustWith is the item offset, or -1 for a header or footer row, in which case item is
        // null. With one header row, a click at raw position 3 looks up getItem(2).
        onListItemClicked(adapterView, view, headerOffset, l, (adjustWith != -1) ? ((GenericListAdapter) super.getAdapter()).getItem(adjustWith) : null);
    }

    /**
     * The calls chain from onListItemClicked to onItemClick to onListItemClick. Overriding any
     * link stops the calls after it unless the override calls super.
     */
    protected void onListItemClicked(AdapterView<?> adapterView, View view, int position, long l, ListItem item) {
        onItemClick(adapterView, view, position, l, item);
    }

    /** The names that the screens give {@link #onListItemClicked}. */
    protected void onItemClick(AdapterView<?> adapterView, View view, int position, long l, ListItem item) {
        onListItemClick(adapterView, view, position, l, item);
    }

    protected void onListItemClick(AdapterView<?> adapterView, View view, int position, long l, ListItem item) {
    }

    protected abstract List<ListItem> getItemsFor(Object data);

    protected ApplicationSingleton.PaddingSide getDisplayFilter() {
        return ApplicationSingleton.PaddingSide.ALL;
    }

    /** Shown as a dialog, this list takes the screen's dialog style, if it names one. */
    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A value of 0 or less, the default, keeps the current style.
        if (getDialogStyle() > 0) {
            setStyle(STYLE_NORMAL, getDialogStyle());
        }
    }

    protected int getDialogStyle() {
        return 0;
    }

    /**
     * Row hooks from here down: each default returns false, -1 or null, or does nothing. Only
     * onItemToggle forwards, to onListItemCheckedChanged.
     */
    protected boolean onItemClick(ListItem current, int status) {
        // dummy
        return false;
    }

    protected void onItemLongPress(ListItem current, int status) {
        // dummy
    }

    protected boolean onItemTextUpdate(ListItem current, int status, TextView view) {
        // dummy
        return false;
    }

    protected void onItemTextClick(ListItem current, int status, TextView view) {
        // dummy
    }

    protected boolean onItemTextLongClick(ListItem current, int status, TextView view) {
        // dummy
        return false;
    }

    protected boolean onItemSelect(ListItem current, int status) {
        // dummy
        return false;
    }

    protected boolean onItemDeselect(ListItem current, int status) {
        // dummy
        return false;
    }

    protected boolean onItemDismiss(ListItem current, int status) {
        // dummy
        return false;
    }

    protected boolean onItemRangeChanged(ListItem item, int status, int newCount) {
        // dummy
        return false;
    }

    /** A row's seek bar was let go at the progress. */
    protected boolean onListItemSeekBarReleased(ListItem item, int position, int progress) {
        return false;
    }

    protected void onItemAction(ListItem item, int position, int actionId, long when) {
        // dummy
    }

    protected boolean onItemBound(ListItem item, int position) {
        // dummy
        return false;
    }

    protected boolean onItemChecked(ListItem item, int position) {
        return false;
    }

    protected void onItemToggle(ListItem item, int position, CompoundButton button, boolean checked) {
        onListItemCheckedChanged(item, position, button, checked);
    }

    protected void onListItemCheckedChanged(ListItem item, int position, CompoundButton button, boolean checked) {
    }

    protected void onMenuPrepared(PopupMenu menu, ListItem item, int position) {
        // dummy
    }

    protected boolean onMenuItemClicked(PopupMenu menu, MenuItem menuItem, ListItem item, int position) {
        // dummy
        return false;
    }

    protected void onMenuDismissed(PopupMenu menu, ListItem item, int position) {
        // dummy
    }

    protected boolean onItemRemoved(ListItem item, int position) {
        // dummy
        return false;
    }

    protected void onItemExpand(ListItem item, int index) {
        // dummy
    }

    protected void onItemCollapse(ListItem item, int index) {
        // dummy
    }

    protected boolean onItemMove(ListItem lastItemAtDropPosition, int mDraggedItemPos, int sectionPosition) {
        return false;
    }

    protected int getItemViewType(int position) {
        return -1;
    }

    protected int getItemPosition(int id) {
        return -1;
    }

    /**
     * updateVisibleSelection consults this only for rows whose ListItem.isSelectable() is true; a
     * true result there counts the row as found.
     */
    protected boolean isItemSelectable(ListItem item, int status) {
        return false;
    }

    protected Object[] getExtraItems() {
        return null;
    }

    protected void onItemDragged(ListItem lastItemAtDropPosition, int sectionPosition) {
        // dummy
    }

    protected void onPlaybackEvent(Zone zone, PlaybackSource playbackSource, PlayerEvent miniEvent) {
        // dummy
    }

    /**
     * Same check as onResume but with scroll false; a true result means the list has already been
     * redrawn.
     */
    private boolean clearSelection(GenericListAdapter adapter) {
        return updateVisibleSelection(adapter, false);
    }

    /**
     * Walks the visible raw positions, skips rows of view type -2, and maps each position to an
     * item offset by subtracting the header count. It stops at the first row that is the adapter's
     * selected position or that isItemSelectable accepts, then redraws through
     * refreshSelection(true). Example: with one header, rows 0 to 5 visible and selected position
     * 2, index 3 gives offset 2, the row is found, the list is redrawn and true is returned.
     */
    boolean updateVisibleSelection(GenericListAdapter adapter, boolean scroll) {
        final ListView listView = getListView();
        final ListAdapter mainAdapter = listView.getAdapter();
        final int headers = listView.getHeaderViewsCount();
        final int visibleFirst = listView.getFirstVisiblePosition();
        final int visibleLast = listView.getLastVisiblePosition();
        final int selectedId = adapter.getSelectedPosition();

        boolean itemFound = false;
        for (int index = visibleFirst; index <= visibleLast; index++) {
            final int type = mainAdapter.getItemViewType(index);
            if (type != -2) {
                final int active = index - headers;
                boolean selectable = false;
                final ListItem current = adapter.getItem(active);
                if (current.isSelectable()) {
                    selectable = isItemSelectable(current, active);
                }
                if ((active == selectedId && (scroll || !itemFound)) || selectable) {
                    itemFound = true;
                    break;
                }
            }
        }

        // refreshSelection(true) only calls notifyDataSetChanged, so this does not loop back here.
        if (itemFound) {
            refreshSelection(true);
        }

        return itemFound;
    }
}
