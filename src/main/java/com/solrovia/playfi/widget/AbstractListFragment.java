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
        if (shouldReloadOnResume()) {
            reloadData();
        }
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
        return getViewTypeCount();
    }

    protected int getViewTypeCount() {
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
        return prepareAdapter();
    }

    protected boolean prepareAdapter() {
        return isSectionIndexerEnabled();
    }

    protected boolean isSectionIndexerEnabled() {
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
        return isSelectionEnabled();
    }

    protected boolean isSelectionEnabled() {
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
        onItemClickInternal(parent, view, position, id, listItem);
    }

    protected void onItemClickInternal(final AdapterView<?> parent, final View view, final int position, final long id, final ListItem listItem) {
        onSpeakerItemSelected(parent, view, position, id, listItem);
    }

    protected void onSpeakerItemSelected(final AdapterView<?> parent, final View view, final int position, final long id, final ListItem listItem) {
        onMenuItemClick(parent, view, position, id, listItem);
    }

    /** The click under the name that the service main menus give it. */
    protected void onMenuItemClick(final AdapterView<?> parent, final View view, final int position, final long id, final ListItem listItem) {
        onItemClick(listItem, position);
    }

    /** The click under the names that the static lists give it: the row and its position. */
    protected void onItemClick(final ListItem listItem, final int position) {
        onItemClicked(listItem, position);
    }

    protected void onItemClicked(final ListItem listItem, final int position) {
    }

    /** Whether the screen offers a filter of its rows. */
    protected boolean isFilterEnabled() {
        return isFilterable();
    }

    protected boolean isFilterable() {
        return false;
    }

    /** The screen's own back arrow for the action bar, or null for the theme's. */
    protected android.graphics.drawable.Drawable getBackIcon() {
        return getActionBarIcon();
    }

    protected android.graphics.drawable.Drawable getActionBarIcon() {
        return createNavigationIcon();
    }

    protected android.graphics.drawable.Drawable createNavigationIcon() {
        return null;
    }

    @Override
    protected android.graphics.drawable.Drawable getHomeIcon() {
        return getHeaderIcon();
    }

    /** The icon of the screen's header (its up button); the back icon unless the screen names another. */
    protected android.graphics.drawable.Drawable getHeaderIcon() {
        return getBackIcon();
    }

    /** The header's text, art and thumbnail; by default those of what plays now. */
    protected String getHeaderText() {
        return getTrackTitle();
    }

    protected String getArtUrl() {
        return getImageUrl();
    }

    /** The name that some screens give {@link #getArtUrl()}. */
    protected String getImageUrl() {
        return getPlaybackControls2();
    }

    protected String getThumbUrl() {
        return getArtUrl();
    }

    /** Whether the list shows the tracks of one album. */
    protected boolean isAlbumView() {
        return false;
    }

    /** Whether the row's track cannot be played. */
    protected boolean hasPlaybackError(final ListItem listItem, final int position) {
        return false;
    }

    /** The context that the screen's resources (themed icons) are read from. */
    protected final Context getResourceContext() {
        return getFragmentContext();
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

    /** An entry of a row's spinner was picked; the screens name this hook onItemClicked(item, position, id, type). */
    protected void onSpinnerItemSelected(final ListItem listItem, final int position, final int spinnerPosition, final long id) {
        onItemClicked(listItem, position, spinnerPosition, id);
    }

    protected void onItemClicked(final ListItem listItem, final int position, final int spinnerPosition, final long id) {
    }

    /** @return the row view of the item at the position, null when it isn't on screen */
    protected final View getListItemView(final int position) {
        ListView list = getListView();
        int index = position + list.getHeaderViewsCount() - list.getFirstVisiblePosition();
        return index >= 0 && index < list.getChildCount() ? list.getChildAt(index) : null;
    }

    /** The user let go of a row's seek bar. */
    protected boolean onListItemSeekBarReleased(final ListItem listItem, final int position, final int progress) {
        return onItemLongClick(listItem, position, progress);
    }

    /** The seek bar release under the name that the surround screens give it; the value is the bar's progress. */
    protected boolean onItemLongClick(final ListItem listItem, final int position, final int value) {
        return false;
    }

    /**
     * The minus (plus) button of a counter row was released. A screen answers under one of two
     * names: onDecrementPressed, or onLeftArrow followed by onLeftClick with the row's counter text.
     */
    protected boolean onDecrementPressed(final ListItem listItem, final int position) {
        boolean handled = onLeftArrow(listItem, position);
        TextView counter = getCounterView(position);
        return counter != null ? onLeftClick(listItem, position, counter) || handled : handled;
    }

    protected boolean onIncrementPressed(final ListItem listItem, final int position) {
        boolean handled = onRightArrow(listItem, position);
        TextView counter = getCounterView(position);
        return counter != null ? onRightClick(listItem, position, counter) || handled : handled;
    }

    protected boolean onLeftArrow(final ListItem listItem, final int position) {
        return false;
    }

    protected boolean onRightArrow(final ListItem listItem, final int position) {
        return false;
    }

    protected boolean onLeftClick(final ListItem listItem, final int position, final TextView counter) {
        return false;
    }

    protected boolean onRightClick(final ListItem listItem, final int position, final TextView counter) {
        return false;
    }

    /** The counter text of a counter row was clicked. */
    protected void onCounterValueClicked(final ListItem listItem, final int position, final TextView counter) {
        onItemClick(listItem, position, counter);
    }

    protected void onItemClick(final ListItem listItem, final int position, final TextView counter) {
    }

    /** A text of a row was clicked (long-clicked). */
    protected boolean onItemValueClicked(final ListItem listItem, final int position, final TextView value) {
        return false;
    }

    protected boolean onItemLongClicked(final ListItem listItem, final int position, final TextView value) {
        return false;
    }

    /** The button of a row was clicked. */
    protected boolean onItemSelected(final ListItem listItem, final int position) {
        return false;
    }

    private TextView getCounterView(final int position) {
        View row = getListItemView(position);
        return row != null ? (TextView) row.findViewById(com.dish.playfi.R.id.counter_text) : null;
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
        onPrepareContextMenu(menu, listItem, position);
    }

    protected void onPrepareContextMenu(final PopupMenu menu, final ListItem listItem, final int position) {
        onMenuPrepared(menu, listItem, position);
    }

    protected void onMenuPrepared(final PopupMenu menu, final ListItem listItem, final int position) {
        onPrepareItemMenu(menu, listItem, position);
    }

    protected void onPrepareItemMenu(final PopupMenu menu, final ListItem listItem, final int position) {
        onContextMenuCreated(menu, listItem, position);
    }

    protected void onContextMenuCreated(final PopupMenu menu, final ListItem listItem, final int position) {
        prepareItemMenu(menu, listItem, position);
    }

    protected void prepareItemMenu(final PopupMenu menu, final ListItem listItem, final int position) {
    }

    protected boolean onMenuItemClick(final PopupMenu menu, final MenuItem item, final ListItem listItem, final int position) {
        return onPopupItemSelected(menu, item, listItem, position);
    }

    protected boolean onPopupItemSelected(final PopupMenu menu, final MenuItem item, final ListItem listItem, final int position) {
        return onMenuItemSelected(menu, item, listItem, position);
    }

    protected boolean onMenuItemSelected(final PopupMenu menu, final MenuItem item, final ListItem listItem, final int position) {
        return onContextMenuItemClick(menu, item, listItem, position);
    }

    protected boolean onContextMenuItemClick(final PopupMenu menu, final MenuItem item, final ListItem listItem, final int position) {
        return onContextItemSelected(menu, item, listItem, position);
    }

    protected boolean onContextItemSelected(final PopupMenu menu, final MenuItem item, final ListItem listItem, final int position) {
        return onContextMenuClicked(menu, item, listItem, position);
    }

    protected boolean onContextMenuClicked(final PopupMenu menu, final MenuItem item, final ListItem listItem, final int position) {
        return onMenuItemClicked(menu, item, listItem, position);
    }

    protected boolean onMenuItemClicked(final PopupMenu menu, final MenuItem item, final ListItem listItem, final int position) {
        return onItemMenuSelected(menu, item, listItem, position);
    }

    protected boolean onItemMenuSelected(final PopupMenu menu, final MenuItem item, final ListItem listItem, final int position) {
        return onContextMenuItemSelected(menu, item, listItem, position);
    }

    protected boolean onContextMenuItemSelected(final PopupMenu menu, final MenuItem item, final ListItem listItem, final int position) {
        return false;
    }

    /** Runs after {@link #onPrepareMenu}: the screen's last changes to a row's popup menu. */
    protected void preparePopupMenu(final PopupMenu menu, final ListItem listItem, final int position) {
        updateMenuVisibility(menu, listItem, position);
    }

    protected void updateMenuVisibility(final PopupMenu menu, final ListItem listItem, final int position) {
    }

    /** A row's popup menu closed; the screens name this hook onBindMenu (they cancel what onPrepareMenu started). */
    protected void onMenuDismissed(final PopupMenu menu, final ListItem listItem, final int position) {
        onBindMenu(menu, listItem, position);
    }

    protected void onBindMenu(final PopupMenu menu, final ListItem listItem, final int position) {
        onMenuCreated(menu, listItem, position);
    }

    protected void onMenuCreated(final PopupMenu menu, final ListItem listItem, final int position) {
        onContextMenuClosed(menu, listItem, position);
    }

    protected void onContextMenuClosed(final PopupMenu menu, final ListItem listItem, final int position) {
    }

    protected void onMenuShown(final PopupMenu context, final ListItem listItem, final int position) {
        onContextMenuOpened(context, listItem, position);
    }

    protected void onContextMenuOpened(final PopupMenu menu, final ListItem listItem, final int position) {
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
        onPlayerEvent(zone, source, event);
    }

    public void onPlayerEvent(Zone zone, PlaybackSource source, PlayerEvent event) {
    }

    /** The player's event, for the screens that listen to the player (PlayerListener). */
    public void onEvent(Zone zone, PlaybackSource source, PlayerEvent event) {
        onPlayerStateChanged(zone, source, event);
    }

    public void onPlayerStateChanged(Zone zone, PlaybackSource source, PlayerEvent event) {
        onPlaybackEvent(zone, source, event);
    }

    /** Whether the rows of a drag-sort list can be dragged to another place. */
    protected boolean isDragEnabled() {
        return false;
    }

    /** Whether the rows of a drag-sort list can be flung away. */
    protected boolean isRemoveEnabled() {
        return false;
    }

    /** The divider between the rows, null for none; the list's own by default. */
    protected android.graphics.drawable.Drawable getDividerDrawable() {
        return getListView() == null ? null : getListView().getDivider();
    }

    @Override
    protected android.view.View onCreateListView(Context context, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        View root = super.onCreateListView(context, container, savedInstanceState);
        android.graphics.drawable.Drawable divider = getDividerDrawable();
        if (getListView() != null && divider != getListView().getDivider()) {
            getListView().setDivider(divider);
        }
        if (getListView() instanceof com.mobeta.android.dslv.DragSortListView) {
            com.mobeta.android.dslv.DragSortListView list = (com.mobeta.android.dslv.DragSortListView) getListView();
            com.mobeta.android.dslv.DragSortController controller = new com.mobeta.android.dslv.DragSortController(list);
            controller.setSortEnabled(isDragEnabled());
            controller.setRemoveEnabled(isRemoveEnabled());
            controller.setRemoveMode(com.mobeta.android.dslv.DragSortController.FLING_REMOVE);
            controller.setDragInitMode(com.mobeta.android.dslv.DragSortController.ON_LONG_PRESS);
            list.setFloatViewManager(controller);
            list.setOnTouchListener(controller);
            list.setDragEnabled(isDragEnabled() || isRemoveEnabled());
        }
        return root;
    }

    /** The up button goes back where the activity leaves it to the screen. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackAction();
        }
        return onMenuItemSelected(item);
    }

    /** An item of the options menu was picked; the screens name this hook onMenuItemSelected. */
    public boolean onMenuItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(android.view.Menu menu) {
        super.onPrepareOptionsMenu(menu);
        onPrepareMenu(menu);
    }

    /** The options menu is about to show; the screens name this hook onPrepareMenu. */
    public void onPrepareMenu(android.view.Menu menu) {
    }

    protected void onBackAction() {
    }

    /** A queue screen's header shows what plays now: these hooks give its title, artist, album and art. */
    @Override
    protected View createView(android.view.LayoutInflater inflater) {
        View header = super.createView(inflater);
        if (header != null && hasNowPlaying()) {
            TextView title = header.findViewById(android.R.id.text1);
            TextView subtitle = header.findViewById(android.R.id.text2);
            android.widget.ImageView art = header.findViewById(android.R.id.icon);
            if (title != null) {
                title.setText(getTrackTitle());
            }
            if (subtitle != null) {
                subtitle.setText(getArtistName() != null ? getArtistName() + (getAlbumName() != null ? " / " + getAlbumName() : "") : getAlbumName());
            }
            if (art != null) {
                String url = getPlaybackControls2() != null ? getPlaybackControls2() : getDefaultStatusBarColorRes();
                ImageLoader.getInstance().load(url, art, getAlbumArtResource());
            }
        }
        return header;
    }

    protected boolean hasNowPlaying() {
        return false;
    }

    protected String getTrackTitle() {
        return null;
    }

    protected String getArtistName() {
        return null;
    }

    protected String getAlbumName() {
        return null;
    }

    /** The art of what plays now. */
    protected String getPlaybackControls2() {
        return null;
    }

    /** The small art of what plays now, if there is no large one. */
    protected String getDefaultStatusBarColorRes() {
        return null;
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
        return isNowPlayingIndicatorEnabled() && isItemPlaying(listItem, position);
    }

    protected boolean isNowPlayingIndicatorEnabled() {
        return true;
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
        return isCurrentTrackItem(listItem, position);
    }

    protected boolean isCurrentTrackItem(final ListItem listItem, final int position) {
        return isCurrentItem(listItem, position);
    }

    protected boolean isCurrentItem(final ListItem listItem, final int position) {
        return isEpisodePlaying(listItem, position);
    }

    protected boolean isEpisodePlaying(final ListItem listItem, final int position) {
        return canSelectItem(listItem, position);
    }

    protected boolean canSelectItem(final ListItem listItem, final int position) {
        return isSelectedTrackPlaying(listItem, position);
    }

    protected boolean isSelectedTrackPlaying(final ListItem listItem, final int position) {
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
        showItemOptions(view, listItem, position);
    }

    protected void showItemOptions(final View view, final ListItem listItem, final int position) {
        showContextMenu(view, listItem, position);
    }

    protected void showContextMenu(final View view, final ListItem listItem, final int position) {
    }

    /** Whether the rows' menu buttons open their popup menu. */
    protected boolean hasContextMenu() {
        return isContextMenuEnabled();
    }

    protected boolean isContextMenuEnabled() {
        return true;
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
        return getListDataSet(object);
    }

    protected List<ListItem> getListDataSet(Object object) {
        return getListItems(object);
    }

    protected List<ListItem> getListItems(Object object) {
        return createItems(object);
    }

    protected List<ListItem> createItems(final Object object) {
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
        // A reload binds the first page again: the rows of the earlier pages go first.
        ((GenericListAdapter)adapter).replaceItems(new java.util.ArrayList<ListItem>());
        onListReset();
    }

    /** Called when the list starts again from its first page (a reload), before the new rows are bound. */
    protected void onListReset() {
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
            ListItem listItem = itemIndex != -1 ? adapter.getItem(itemIndex) : null;
            // A row that the screen calls unselectable ignores the click.
            if (isSelectable(listItem, itemIndex)) {
                onListItemClick(parent, view, position, id, listItem);
            }
    }

    /** Whether this row reacts to a click. */
    protected boolean isSelectable(final ListItem listItem, final int position) {
        return isItemClickable(listItem, position, listItem != null ? listItem.getType() : -1);
    }

    protected boolean isItemClickable(final ListItem listItem, final int position, final int viewType) {
        return isListEnabled();
    }

    protected boolean isListEnabled() {
        return true;
    }

    /** Whether the screen shows a footer button under the list. */
    protected boolean isFooterEnabled() {
        return false;
    }

    /** Shows these items instead of the current ones. */
    public final void updateItems(final List<ListItem> items) {
        setItems(items);
    }

    /** Empties the list, for instance before the rows of a new query are loaded. */
    public final void resetList() {


        setItems(new java.util.ArrayList<>());
    }

    /** Stops a running load, starts the paging again from the first page and empties the list (a new search). */
    protected final void resetLoadState() {
        getLoader().reset();
        resetList();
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

    // The names that the Qobuz screens give some hooks of the bases.

    /** The row shown first, -1 for the top. */
    @Override
    protected int getDefaultSelection() {
        return getDefaultItemId();
    }

    protected int getDefaultItemId() {
        return getMaxSelection();
    }

    protected int getMaxSelection() {
        return -1;
    }

    /** Whether scrolling to the last row loads the next page. */
    @Override
    protected boolean isSinglePageLoad() {
        return !usesLoadMore();
    }

    protected boolean usesLoadMore() {
        return !super.isSinglePageLoad();
    }

    /** Stores a loaded page. @return the number of items it brought, -1 if unknown */
    @Override
    protected int applyLoadedItems(android.content.Intent intent) {
        return onLoadSucceeded(intent);
    }

    protected int onLoadSucceeded(android.content.Intent intent) {
        return countLoadedItems(intent);
    }

    protected int countLoadedItems(android.content.Intent intent) {
        return onResultIntent(intent);
    }

    protected int onResultIntent(android.content.Intent intent) {
        return super.applyLoadedItems(intent);
    }

    /** The data the rows are built from; the screens name this hook getCurrentExtra. */
    @Override
    protected Object getLoaderData() {
        return getCurrentExtra();
    }

    protected Object getCurrentExtra() {
        return super.getLoaderData();
    }

    @Override
    protected CharSequence getSubtitle() {
        return getActionBarSubtitle();
    }

    protected CharSequence getActionBarSubtitle() {
        return super.getSubtitle();
    }

    /** Loading failed: the screen may tell its activity ({@link #prepareLoadFailure}) instead of the base's message. */
    @Override
    protected void onLoadError(android.content.Intent intent) {
        prepareLoadFailure(intent);
    }

    protected void prepareLoadFailure(android.content.Intent intent) {
        super.onLoadError(intent);
    }

    @Override
    protected boolean showsHeader() {
        return showsSearchHeader();
    }

    protected boolean showsSearchHeader() {
        return super.showsHeader();
    }

    /** Whether this is the first screen of a music service (its main menu). */
    protected boolean isTopLevel() {
        return false;
    }

    /** Whether this screen belongs to a music service. */
    protected boolean isServiceScreen() {
        return false;
    }

    /** Whether rows can be swiped away, and whether pulling the list down loads it again. */
    protected boolean isSwipeEnabled() {
        return false;
    }

    protected boolean isPullToRefreshEnabled() {
        return false;
    }

    /** Whether the screen loads its data again each time it comes back. */
    protected boolean shouldReloadOnResume() {
        return false;
    }

    /** The title of the list's header row, for the screens that show one. */
    protected CharSequence getHeaderTitle() {
        return null;
    }

    /** Keeps and restores the loaded data; the screens name these hooks saveResultSet and restoreResultSet. */
    @Override
    protected void writeResultSet(android.os.Bundle bundle, String key) {
        saveResultSet(bundle, key);
    }

    protected void saveResultSet(android.os.Bundle bundle, String key) {
        super.writeResultSet(bundle, key);
    }

    @Override
    protected void readResultSet(android.os.Bundle bundle, String key) {
        restoreResultSet(bundle, key);
    }

    protected void restoreResultSet(android.os.Bundle bundle, String key) {
        super.readResultSet(bundle, key);
    }

    /** The most pages that the list loads, -1 for no limit. */
    protected int getMaxPages() {
        return -1;
    }

    /** The number of columns of a grid of rows. */
    protected int getColumnCount() {
        return 1;
    }

    /** The names that some screens give {@link #getItemCount()}, {@link #getItemAt(int)} and {@link #notifyItemsChanged(boolean)}. */
    public final int getListItemCount() {
        return getItemCount();
    }

    public final ListItem getListItem(final int position) {
        return getItemAt(position);
    }

    protected final void refreshList(final boolean blowupData) {
        notifyItemsChanged(blowupData);
    }

    /** Loads the list again from its first page. */
    public void reloadItems() {
        reloadPage();
    }

    /** @return whether the screen has its list and can load */
    public boolean isReadyToLoad() {
        return isAdded() && getListView() != null;
    }

    /** @return whether a search can run now; the search screens' name for isReadyToLoad */
    protected boolean isReadyToSearch() {
        return isReadyToLoad();
    }

    /** Empties the list before a new search; the search screens' name for resetList. */
    protected void clearResults() {
        resetList();
    }

    /** Whether the rows are shown in the order of their titles. */
    protected boolean isSortable() {
        return false;
    }
}
