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
 * List fragment backed by a {@link GenericListAdapter}; the adapter's callbacks are forwarded to
 * overridable hooks of this class.
 */
public abstract class AbstractListFragment extends LoadingListFragment {
    /**
     * These bridges are created once per fragment and handed to every adapter that createAdapter
     * builds.
     */
    private final GenericListAdapter.MenuListener menuCallbacks = new MenuCallbackBridge(this);
    private final GenericListAdapter.PlaybackListener selectionCallbacks = new SelectionCallbackAdapter(this);
    private final GenericListAdapter.AdapterListener itemCallbacks = new ItemActionBridge(this);
    private final SectionIndexer sectionIndexer = new SectionIndexerBridge(this);

    @Override
    public void onPause() {
        // The adapter is unregistered from the player only after super.onPause(). Nothing happens while
        // no adapter exists.
        super.onPause();
        GenericListAdapter adapter = (GenericListAdapter) super.getAdapter();
        if (adapter != null) {
            adapter.unregisterPlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty or missing adapter is left unregistered. Otherwise the highlight is refreshed
        // before registering with the player.
        GenericListAdapter adapter = (GenericListAdapter) super.getAdapter();
        if ((adapter != null) && (adapter.getCount() > 0)) {
            isSelectionVisible(adapter, true);
            adapter.registerPlayer();
        }
    }

    protected int getAlbumArtResource() {
        // Resolved from a theme attribute, so each theme can supply its own album art resource.
        return ApplicationSingleton.getThemeResourceId(requireContext(), R.attr.list_album_art);
    }

    public final int getItemCount() {
        GenericListAdapter adapter = (GenericListAdapter) super.getAdapter();
        // Returns 0 while no adapter has been created.
        return adapter != null ? adapter.getCount() : 0;
    }

    protected ApplicationSingleton.PaddingSide getArtworkMode() {
        return ApplicationSingleton.PaddingSide.ALL;
    }

    /**
     * Number of view types handed to the adapter; override if more item layouts are used.
     */
    protected int getViewTypeCount2() {
        return ListItemLayout.values().length;
    }

    protected Object[] getSections() {
        // Null means no sections. This is only reached when usesSectionIndexer() is true, since
        // only then is the indexer passed to the adapter.
        return null;
    }

    public final boolean hasAdapter() {
        return super.getAdapter() != null;
    }

    /**
     * Returning true makes createAdapter build a SectionedGenericListAdapter wired to the section
     * hooks.
     */
    protected boolean usesSectionIndexer() {
        return false;
    }

    /**
     * Any adapter attached to this fragment must be a GenericListAdapter, or this cast throws.
     */
    @Override
    protected final void onAdapterDetach(final ListAdapter adapter) {
        ((GenericListAdapter)adapter).release();
    }

    /**
     * Runs at the start of createAdapter, before getItems2 supplies the items.
     */
    protected void onAdapterCreated() {
    }

    protected boolean allowsMultiSelect() {
        return isMultiSelectEnabled();
    }

    protected boolean isMultiSelectEnabled() {
        return false;
    }

    /**
     * Called whenever a list item is clicked.
     *
     * @param listItem The clicked item, or null if the adapter position is -1.
     */
    protected void onListItemClick(final AdapterView<?> parent, final View view, final int position, final long id, final ListItem listItem) {
        onItemClick(parent, view, position, id, listItem);
    }

    /** The name that most screens give {@link #onListItemClick}. */
    protected void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id, final ListItem listItem) {
        onItemClicked(parent, view, position, id, listItem);
    }

    protected void onItemClicked(final AdapterView<?> parent, final View view, final int position, final long id, final ListItem listItem) {
        onListItemClicked(parent, view, position, id, listItem);
    }

    protected void onListItemClicked(final AdapterView<?> parent, final View view, final int position, final long id, final ListItem listItem) {
        onItemSelected(parent, view, position, id, listItem);
    }

    protected void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id, final ListItem listItem) {
        onListItemSelected(parent, view, position, id, listItem);
    }

    protected void onListItemSelected(final AdapterView<?> parent, final View view, final int position, final long id, final ListItem listItem) {
    }

    /** Whether the screen offers a filter of its rows. */
    protected boolean isFilterEnabled() {
        return false;
    }

    /** The screen's own back arrow for the action bar, or null for the theme's. */
    protected android.graphics.drawable.Drawable getBackIcon() {
        return null;
    }

    @Override
    protected android.graphics.drawable.Drawable getHomeIcon() {
        return getBackIcon();
    }

    /** A row was long-pressed; the screens name this hook onItemLongClick or onItemLongClicked. @return whether it was handled */
    protected boolean onItemLongClick(final ListItem listItem, final int position) {
        return onItemLongClicked(listItem, position);
    }

    protected boolean onItemLongClicked(final ListItem listItem, final int position) {
        return false;
    }

    @Override
    protected final boolean onItemLongClicked(AdapterView<?> parent, View view, int position, long id) {
        int itemIndex = position - getListView().getHeaderViewsCount();
        ListItem listItem = getItemAt(itemIndex);
        return listItem != null && onItemLongClick(listItem, itemIndex);
    }

    /** The audio cue button of a row was clicked (the speaker plays its sound). */
    protected boolean onAudioCueClicked(final ListItem listItem, final int position) {
        return false;
    }

    /** An entry of a row's spinner was picked. */
    protected void onSpinnerItemSelected(final ListItem listItem, final int position, final int spinnerPosition, final long id) {
    }

    /** The user let go of a row's seek bar. */
    protected boolean onListItemSeekBarReleased(final ListItem listItem, final int position, final int progress) {
        return false;
    }

    /**
     * The boolean hooks in this class return false by default, and their value goes back to the
     * adapter as is.
     */
    protected boolean onAddToQueue(final ListItem listItem, final int position) {
        return false;
    }

    protected boolean onItemMenuRequested(final ListItem listItem, final int position) {
        return false;
    }

    protected void onPrepareMenu(final PopupMenu menu, final ListItem listItem, final int position) {
    }

    protected boolean onMenuItemClick(final PopupMenu menu, final MenuItem item, final ListItem listItem, final int position) {
        return onPopupItemSelected(menu, item, listItem, position);
    }

    protected boolean onPopupItemSelected(final PopupMenu menu, final MenuItem item, final ListItem listItem, final int position) {
        return false;
    }

    protected void onMenuShown(final PopupMenu context, final ListItem listItem, final int position) {
    }

    protected boolean onReplaceQueue(final ListItem listItem, final int position) {
        return false;
    }

    protected void onItemDismissed(final ListItem listItem, final int position) {
    }

    protected boolean onPlayNow(final ListItem listItem, final int position) {
        return false;
    }

    protected boolean onEditSelected(final ListItem listItem, int position) {
        return false;
    }

    protected boolean onMoreSelected(final ListItem listItem, final int position) {
        return false;
    }

    protected boolean onFavorited(final ListItem listItem, final int position) {
        return false;
    }

    protected void onUnfavorited(final ListItem listItem, final int position) {
    }

    protected void onViewToggled(final ListItem listItem, final int position) {
    }

    protected void onPlaybackEvent(Zone zone, PlaybackSource source, PlayerEvent event) {
    }

    protected boolean onShareViewShown(final ListItem listItem, final int position, final TextView shareView) {
        return false;
    }

    protected void onShareViewBound(final ListItem listItem, final int position, final TextView shareView) {
    }

    protected boolean onShareViewClicked(final ListItem listItem, final int position, final TextView shareView) {
        return false;
    }

    protected boolean onItemReordered(final ListItem item, final int position, final int newOrder) {
        return false;
    }

    /**
     * @return true if the playing item at this position should be highlighted.
     */
    protected boolean shouldHighlightItem(final ListItem listItem, final int position) {
        return isItemPlaying(listItem, position);
    }

    protected boolean isItemPlaying(final ListItem listItem, final int position) {
        return isCurrentlyPlaying(listItem, position);
    }

    protected boolean isCurrentlyPlaying(final ListItem listItem, final int position) {
        return isNowPlaying(listItem, position);
    }

    // More names that the screens give this hook.

    protected boolean isNowPlaying(final ListItem listItem, final int position) {
        return isPlayingItem(listItem, position);
    }

    protected boolean isPlayingItem(final ListItem listItem, final int position) {
        return isItemActive(listItem, position);
    }

    protected boolean isItemActive(final ListItem listItem, final int position) {
        return false;
    }

    /** @return whether the row shows as selected */
    protected boolean isItemSelected(final ListItem listItem, final int position) {
        return false;
    }

    public void onItemViewClick(final View view, final ListItem listItem, final int position) {
        onItemContextMenu(view, listItem, position);
    }

    /** The menu button of a row was clicked; the screens name this hook onItemContextMenu or onContextMenuClick. */
    protected void onItemContextMenu(final View view, final ListItem listItem, final int position) {
        onContextMenuClick(view, listItem, position);
    }

    protected void onContextMenuClick(final View view, final ListItem listItem, final int position) {
    }

    protected void onItemCheckedChanged(final ListItem listItem, final int position, final CompoundButton checkView, final boolean newCheckState) {

    }

    protected boolean onItemSwiped(ListItem listItem, int position, int direction) {
        return false;
    }

    /**
     * -1 means no mapping between sections and positions.
     */
    protected int getPositionForSection(int position) {
        return -1;
    }

    protected int getSectionForPosition(int position) {
        return -1;
    }

    protected void onItemChildClick(ListItem listItem, int position, int childPosition, long id) {

    }

    private boolean restoreSelection(final GenericListAdapter adapter) {
        // Same check as the adapter-driven refresh, but called with false.
        return isSelectionVisible(adapter, false);
    }

    // Refreshes the list when a visible item asks to be highlighted or the selected position is visible.
    boolean isSelectionVisible(final GenericListAdapter adapter, boolean handleIncompletePlayerState) {
        boolean needsUpdating = false;

        // The ListView's adapter may wrap this adapter with header and footer rows, so view types
        // are read from the wrapper.
        ListView listView = getListView();
        ListAdapter wrapperAdapter = listView.getAdapter();

        int headers = listView.getHeaderViewsCount();
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        int highlightPosition = adapter.getSelectedPosition();
        for (int index = start; index <= end; index++) {
            int viewType = wrapperAdapter.getItemViewType(index);
            if (viewType == AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                continue;
            }
            // Visible positions include header rows. With 2 headers, visible position 5 is adapter
            // item 3.
            final int itemIndex = index - headers;
            ListItem listItem = adapter.getItem(itemIndex);

            boolean correctPlayback = listItem.isPlaying();
            if (correctPlayback && shouldHighlightItem(listItem, itemIndex)) {
                needsUpdating = true;
            }

            // The scan stops at the first visible row that is playing and asks to be highlighted,
            // or that sits at the selected position.
            if ((itemIndex == highlightPosition) && (handleIncompletePlayerState || !needsUpdating) || needsUpdating) {
                needsUpdating = true;
                break;
            }
        }
        if (needsUpdating) {
            // Any hit rebinds every row through notifyDataSetChanged, not just the row found.
            notifyItemsChanged(true);
        }
        return needsUpdating;
    }

    @SuppressWarnings("WeakerAccess")
    protected List<ListItem> getItems2(Object object) {
        return buildListItems(object);
    }

    /** The rows for the loaded data; the name that some screens give getItems2. */
    protected List<ListItem> buildListItems(Object object) {
        return createListItems(object);
    }

    protected List<ListItem> createListItems(Object object) {
        return getItems(object);
    }

    protected List<ListItem> getItems(Object object) {
        return new java.util.ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final BaseAdapter createAdapter(final Context context, final Object argument) {
        // onAdapterCreated runs before the items are fetched.
        onAdapterCreated();
        // Both adapter variants get the same callbacks, items and view-type count; only the
        // sectioned one also gets the section indexer.
        return usesSectionIndexer() ? new SectionedGenericListAdapter(context, getItems2(argument), getAlbumArtResource(), menuCallbacks, selectionCallbacks, itemCallbacks, sectionIndexer, getViewTypeCount2(), true)
                : new GenericListAdapter(context, getItems2(argument), getAlbumArtResource(), menuCallbacks, selectionCallbacks, itemCallbacks, getViewTypeCount2(), true);
    }

    @Override
    protected final void onAdapterAttach(final ListAdapter adapter) {
        ((GenericListAdapter)adapter).attach();
    }

    /**
     * New items go to addItems; setItems uses replaceItems instead.
     */
    @Override
    protected final void bindAdapter(final BaseAdapter adapter, final Object argument) {
        ((GenericListAdapter)adapter).addItems(getItems2(argument));
    }

    @Override
    protected final void onItemClicked(AdapterView<?> parent, View view, int position, int itemIndex, long id) {
            GenericListAdapter adapter = (GenericListAdapter) super.getAdapter();
            // The adapter lookup is skipped for itemIndex -1, so the hook then receives a null
            // item.
            onListItemClick(parent, view, position, id, itemIndex != -1 ? adapter.getItem(itemIndex) : null);
    }

    /** Shows these items instead of the current ones. */
    protected final void updateItems(final List<ListItem> items) {
        setItems(items);
    }

    /** Empties the list, for instance before the rows of a new query are loaded. */
    public final void resetList() {
        setItems(new java.util.ArrayList<>());
    }

    public final void setListItems(final List<ListItem> items) {
        setItems(items);
    }

    public final void setItems(final List<ListItem> items) {
        final GenericListAdapter adapter = (GenericListAdapter) super.getAdapter();
        if (adapter != null) {
            // Nothing is done, and the list isn't kept, while no adapter exists.
            adapter.replaceItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    public final ListItem getItemAt(final int position) {
        final GenericListAdapter adapter = (GenericListAdapter) super.getAdapter();
        // A missing adapter or an out-of-range position gives null instead of throwing.
        return adapter != null && position >= 0 && position < adapter.getCount() ? adapter.getItem(position) : null;
    }

    protected final void notifyItemsChanged(final boolean blowupData) {
        GenericListAdapter adapter = (GenericListAdapter) super.getAdapter();
        if (adapter != null) {
            // True rebinds every row. False refreshes only if a highlighted or selected row is
            // visible.
            if (blowupData) {
                adapter.notifyDataSetChanged();
            } else {
                restoreSelection(adapter);
            }
        }
    }
}
