package com.solrovia.playfi.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.widget.adapter.GridDragCallback;
import com.solrovia.playfi.widget.adapter.ItemDiffCallback;
import com.solrovia.playfi.widget.adapter.ItemListAdapter;
import com.solrovia.playfi.widget.adapter.ListSwipeCallback;
import com.solrovia.playfi.widget.adapter.SpacingItemDecoration;

import java.util.List;

/**
 * Basic fragment that renders items inside of a {@link RecyclerView}. Subclasses may implement RecyclerView-dependent
 * callbacks to provide custom functionality to the generic list data adapter. {@link #getLayoutId3()} supplies the
 * fragment layout and {@link #getLayoutType} defines how the items are laid out.
 */
@SuppressWarnings({"EmptyMethod"})
public abstract class RecyclerListFragment extends BaseFragment {

    /**
     * Defines all available layouts for this fragment. Implementers can choose their preferred layout by
     * returning a specific enum from {@link #getLayoutType}.
     */
    public enum LayoutType {
        GRID,
        LIST_VERTICAL,
        LIST_HORIZONTAL
    }

    /**
     * Controls whether or not the item decoration of the chosen layout is added.
     */
    public enum AddMode {
        ADD,
        NO_ADD
    }

    // Package-private so GridSpanSizeLookup can read it. It is null until setupRecyclerView runs
    // and is replaced by initializeLayout, so read it through this field rather than keeping
    // another reference.
    ItemListAdapter adapter;

    protected Unbinder unbinder;

    // One instance for the fragment's lifetime, so it can be unregistered from the same adapter it
    // was registered with.
    private RecyclerView.AdapterDataObserver adapterObserver = new ListDataObserver(this);

    public ViewModel viewModel;

    private View customEmptyView;

    private ViewGroup emptyView;

    private SpacingItemDecoration spacingDecoration;

    private DividerItemDecoration dividerDecoration;

    private ItemTouchHelper itemTouchHelper;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Lifecycle Methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // adapter is null if setupRecyclerView never ran.
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with the registration in Ea. A RecyclerView adapter throws
        // IllegalStateException if the same observer is registered twice.
        if (adapter != null) {
            adapter.unregisterPlayerListener();
            adapter.unregisterAdapterDataObserver(adapterObserver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens here rather than in createView, which is why createView passes
        // false to setupRecyclerView.
        if (adapter != null) {
            adapter.registerPlayerListener();
            adapter.registerAdapterDataObserver(adapterObserver);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both decorations are created once and reused, because removeItemDecoration only removes
        // the exact instance that was added.
        int spacing = getResources().getDimensionPixelOffset(R.dimen.generic_grid_item_margin);
        spacingDecoration = new SpacingItemDecoration(spacing);
        Context context = getContext();
        dividerDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        Class<? extends ViewModel> cls = getViewModelClass();
        // A null class leaves viewModel null.
        if (cls != null) {
            viewModel = ViewModelProviders.of(this).get(cls);
        }
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressWarnings("ConstantConditions")
        View view = inflater.inflate(getLayoutId3(), container, false);
        // Binding comes before setup, and the unbinder is released in Ba.
        unbinder = ButterKnife.bind(this, view);
        // Passes false because the observer is registered later in Ea; registering it here as well
        // would register it twice.
        setupRecyclerView(context, view, inflater, false);
        return view;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Public API
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Called when the data has been loaded. The default implementation does nothing.
     */
    protected void onDataLoaded() {
        // Default Implementation
    }

    /**
     * Restores the state of the view as it was previously.
     *
     * @param savedInstanceState the bundle containing the state
     */
    protected void restoreState(Bundle savedInstanceState) {
        // Default Implementation
    }

    /**
     * Sets the items to be displayed in the list.
     *
     * @param itemList the list of items
     */
    public void setItems(List<ListItem2> itemList) {
        adapter.updateItems(itemList, emptyStateListener);
        // Refreshes the empty view after each change made through this fragment.
        updateEmptyView();
    }

    /**
     * Removes all items currently in the list.
     */
    public void clearItems() {
        adapter.clearItems();
        updateEmptyView();
    }

    /**
     * Returns the resource id of the placeholder art used when displaying album art items. The default
     * implementation returns placeholder art for regular items.
     *
     * @return the placeholder art resource id
     */
    protected int getAlbumArtAttr() {
        return ApplicationSingleton.getThemeResourceId(requireActivity(), R.attr.list_album_art);
    }

    /**
     * Returns the item at the specified position.
     *
     * @param pos the position of the item
     * @return the item at the specified position
     */
    public ListItem2 getItem(int pos) {
        return adapter.removeItem(pos);
    }

    /**
     * Returns the list of items currently being displayed in the view.
     *
     * @return the list of items to be displayed
     */
    protected abstract List<ListItem2> getItems();

    /**
     * Specifies the layout that the list should use. The returned value must be one of the enums defined in
     * {@link LayoutType}.
     *
     * @return the layout type
     */
    protected abstract LayoutType getLayoutType();

    /**
     * Returns the current mode as defined in {@link AddMode}. The default implementation returns {@link AddMode#ADD}.
     *
     * @return the current mode
     */
    protected AddMode getAddMode() {
        return AddMode.ADD;
    }

    /**
     * Returns the layout resource of the fragment. The layout must contain a RecyclerView with the id
     * recyclerView and a ViewGroup with the id empty_view.
     *
     * @return the layout resource id
     */
    protected int getLayoutId3() {
        return R.layout.generic_fragment_recyclerview;
    }

    /**
     * Initializes the layout with the appropriate resources.
     */
    protected void initializeLayout() {
        // Rebuilds the adapter from getItems(). Passing true moves the data observer from the old
        // adapter to the new one.
        setupRecyclerView(requireActivity(), getView(), LayoutInflater.from(requireActivity()), true);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Item Display Callbacks
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Binds the item's data to the view's components. This is called before the view is rendered to the screen and
     * the item should replace any existing data in its children components. This is equivalent to
     * {@link android.widget.ListAdapter#getView(int, View, ViewGroup)}.
     *
     * @param view the view subscribing to the item
     * @param pos  the position of the item
     * @param item the item to be drawn
     */
    protected abstract void onBindItemView(View view, int pos, ListItem2 item);

    /**
     * Called whenever an item is clicked. The item argument corresponds to the item that was clicked and the
     * view corresponds to the root view of the recycler view.
     *
     * @param view the item's root view
     * @param item the item that was clicked
     * @param pos  the position of the item
     */
    protected void onItemClicked(View view, ListItem2 item, int pos) {
        onBindItemView(view, pos, item);
    }

    /**
     * Called whenever a switch is toggled.
     *
     * @param view      the switch that was toggled
     * @param item      the item that was toggled
     * @param isChecked the new checked state
     */
    protected void onSwitchChanged(CompoundButton view, ListItem2 item, boolean isChecked) {
        // Default Implementation
    }

    /**
     * Invoked when the context menu for an item is about to be displayed. This can be useful to enable and
     * disable actions as well as add new fields into the menu.
     *
     * @param menu the menu to be shown
     * @param item the item associated with the menu
     * @param pos  the position of the item
     */
    protected void onPrepareItemMenu(PopupMenu menu, ListItem2 item, int pos) {
        // Default Implementation
    }

    /**
     * Invoked when an item is selected.
     *
     * @param item the item selected
     * @param pos  the position of the item in the list
     */
    protected void onItemSelected(ListItem2 item, int pos) {
        // Default Implementation
    }

    /**
     * Checks whether an item is selectable. Used by {@link #isDuplicateItem} for the second item. Defaults to
     * {@code false}.
     *
     * @param item the item to check
     * @return true if the item is selectable, false otherwise
     */
    protected boolean isItemSelectable(ListItem2 item) {
        return false;
    }

    /**
     * Called when whenever the context menu for an item is clicked.
     *
     * @param menu     the menu wrapper class
     * @param menuItem the menu item associated with the menu
     * @param item     the item associated with the menu
     * @param pos      the position of the item
     * @return true if the click event was consumed by this callback, false otherwise.
     */
    protected boolean onItemMenuClicked(PopupMenu menu, MenuItem menuItem, ListItem2 item, int pos) {
        return false;
    }

    /**
     * Called whenever the context menu for an item is dismissed. The default implementation does nothing.
     *
     * @param menu the menu wrapper class
     * @param item the item associated with the menu
     * @param pos  the position of the item
     */
    protected void onItemMenuDismissed(PopupMenu menu, ListItem2 item, int pos) {
        // Default Implementation
    }

    /**
     * Called for controller events. The default implementation does nothing.
     *
     * @param zone the zone of the controller
     * @param source the source that originated the event
     * @param playerEvent the player event
     */
    protected void onControllerEvent(Zone zone, PlaybackSource source, PlayerEvent playerEvent) {
        // Default Implementation
    }

    protected void onItemRangeMoved(int from, int to) {
        // Default Implementation
    }

    protected void onScrolled(int newState) {
        // Default Implementation
    }

    /** Called when an item has been swiped out of the list, with the position it had. */
    protected void onItemRemoved(int pos) {
        // Default Implementation
    }

    /** Called when a drag of an item has ended: the list's data, as moved, is handed on as loaded. */
    protected void onListChanged() {
        onDataLoaded();
    }

    /** Called when the context menu button of an item has been tapped, before its menu shows. */
    protected void onItemViewClick(View view, ListItem2 item, int pos) {
        // Default Implementation
    }

    /** @return whether the item is shown as playing; the default shows none */
    protected boolean shouldHighlightItem(ListItem2 item) {
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Internal Methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Sets up the recycler view and its helpers. After this method returns, the following members will be
     * set up: {@link #adapter}, {@link #emptyView}.
     *
     * @param context       the context
     * @param parent        the root view of the fragment layout
     * @param inflater      the LayoutInflater used to inflate any views
     * @param dataUpdated   true when an existing adapter is replaced and the observer must be re-registered
     */
    private void setupRecyclerView(Context context, View parent, LayoutInflater inflater, boolean dataUpdated) {
        // Lookup required components
        RecyclerView recyclerView = parent.findViewById(R.id.recyclerView);
        // The layout from getLayoutId3 must contain R.id.recyclerView and R.id.empty_view; if
        // either is missing, setup fails here.
        if (recyclerView == null) {
            throw new UnsupportedOperationException("Layout returned by getLayoutId() should have a "
                    + "RecyclerView");
        }
        emptyView = parent.findViewById(R.id.empty_view);
        if (emptyView == null) {
            throw new UnsupportedOperationException("Layout returned by getLayoutId() should have a "
                    + "ViewGroup called empty_view");
        }

        // Inflate optional empty view
        customEmptyView = createEmptyView(inflater);
        if (customEmptyView != null) {
            // addView would throw for a view that already has a parent; this check gives a clearer
            // message.
            if (customEmptyView.getParent() != null) {
                throw new IllegalStateException("View returned by getEmptyView() should not have a parent. "
                        + "LayoutInflater.inflate(layoutId, null, false) should be used.");
            }
            emptyView.addView(customEmptyView);
        }

        // Disable change animations
        SimpleItemAnimator itemAnimator =
                (SimpleItemAnimator) recyclerView.getItemAnimator();
        // The cast assumes the default item animator, which is a SimpleItemAnimator. With change
        // animations off, notifyItemChanged rebinds in place instead of cross-fading.
        itemAnimator.setSupportsChangeAnimations(false);

        // Initialize adapter
        if (adapter != null && dataUpdated) {
            adapter.unregisterPlayerListener();
            adapter.unregisterAdapterDataObserver(adapterObserver);
        }
        // Items come from getItems() at this moment. Later changes go through setItems or
        // clearItems.
        adapter = new ItemListAdapter(context, getItems(), actionListener, dragListener,
                menuListener, switchListener, expandListener, selectionListener, getAlbumArtAttr(),
                true);

        // Set RecyclerView properties
        if (dataUpdated) {
            // On the createView path, registration is left to Ea.
            adapter.registerAdapterDataObserver(adapterObserver);
        }
        LayoutType layoutType = getLayoutType();
        AddMode addMode = getAddMode();
        LinearLayoutManager layoutManager;
        // Grid uses spacing and no divider, vertical list uses the divider and no spacing, and
        // horizontal list adds neither. AddMode.NO_ADD skips the add step.
        if (layoutType == LayoutType.GRID) {
            if (addMode == AddMode.ADD) {
                recyclerView.addItemDecoration(spacingDecoration);
            }
            recyclerView.removeItemDecoration(dividerDecoration);
            // The column count comes from resources, so it can differ by configuration. The same
            // value drives the span lookup.
            int numColumns = getResources().getInteger(R.integer.preset_card_view_column_count);
            layoutManager = new GridLayoutManager(context, numColumns);
            // Caches one row's worth of item views.
            recyclerView.setItemViewCacheSize(numColumns);
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridSpanSizeLookup(this, numColumns));
        } else if (layoutType == LayoutType.LIST_HORIZONTAL) {
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.removeItemDecoration(spacingDecoration);
        } else {
            layoutManager = new LinearLayoutManager(context);
            recyclerView.removeItemDecoration(spacingDecoration);
            if (addMode == AddMode.ADD) {
                recyclerView.addItemDecoration(dividerDecoration);
            }
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        // Enable drag callback if supported by subclass
        if (isDragEnabled()) {
            // The old helper is detached first so two helpers never handle touches on the same
            // RecyclerView.
            if (itemTouchHelper != null) {
                itemTouchHelper.attachToRecyclerView(null);
            }
            // Grids get drag-to-reorder. Lists get the swipe callback, with swiping decided by
            // isSwipeEnabled.
            ItemTouchHelper.Callback callback = (layoutType == LayoutType.GRID)
                    ? new GridDragCallback(adapter) : new ListSwipeCallback(adapter, isSwipeEnabled());
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }
    }

    /**
     * Checks whether or not the view should have support for dragging items. The default implementation returns
     * {@code false}. This can be overriden to enable dragging capabilities.
     *
     * @return true if dragging is enabled, false otherwise
     */
    protected boolean isDragEnabled() {
        return false;
    }

    /**
     * Checks whether or not the view should have support for swiping items. The default implementation returns
     * {@code false}. This can be overriden to enable swipe capabilities.
     *
     * @return true if swiping is enabled, false otherwise
     */
    protected boolean isSwipeEnabled() {
        return false;
    }

    /**
     * Creates a view displayed when the {@link #adapter} is empty. If null is returned, no view will be displayed.
     * The default implementation returns null.
     *
     * @param inflater the inflater used to inflate the view
     * @return the view
     */
    protected View createEmptyView(LayoutInflater inflater) {
        return null;
    }

    /**
     * Returns the class of the ViewModel to create for this fragment. Returning null creates none.
     *
     * @return the ViewModel class or null
     */
    protected Class<? extends ViewModel> getViewModelClass() {
        return null;
    }

    // The names that part of the screens give the hooks of BaseFragment.

    /** The theme of the screen: {@link #getThemeResId()}. */
    @Override
    protected int getLayoutId2() {
        return getThemeResId();
    }

    protected int getThemeResId() {
        return 0;
    }

    /** The action bar's title: {@link #getTitle()}. */
    @Override
    protected CharSequence getSubtitle() {
        return getTitle();
    }

    protected CharSequence getTitle() {
        return null;
    }

    /** A settings screen shows its title. */
    @Override
    protected boolean shouldShowTitle() {
        return isSettingsScreen();
    }

    protected boolean isSettingsScreen() {
        return false;
    }

    /** The name under which the screen is counted in the app's usage statistics. */
    protected String getScreenName() {
        return getLogTag();
    }

    /**
     * Checks whether two items are duplicates: their titles match, the first item's key is not the adapter's
     * current key and the second item is not selectable.
     *
     * @param firstItem the first item to compare
     * @param secondItem the second item to compare
     * @return true if the two items represent the same item in our collection, false otherwise.
     */
    protected boolean isDuplicateItem(ListItem2 firstItem, ListItem2 secondItem) {
        // firstItem needs a non-null title and key; items built with ListItem2(type) have a null
        // key.
        final boolean matchName = firstItem.getTitle().equals(secondItem.getTitle());
        final String nowPlayingItemKey = adapter.getPlayingItemId();
        final boolean isNowPlaying = firstItem.getKey().equals(nowPlayingItemKey);
        // Reduces to !isNowPlaying && !isItemSelectable(secondItem), so a now-playing first item
        // is never a duplicate.
        final boolean matchKeyOrIsNowPlaying = !isNowPlaying && (isNowPlaying || !isItemSelectable(secondItem));
        return matchName && matchKeyOrIsNowPlaying;
    }

    /**
     * Shows the empty view when the adapter has no items and hides it otherwise.
     */
    protected void updateEmptyView() {
        final int adapterCount = adapter.getItemCount();
        int customVisibility = View.GONE;
        // The empty view is visible only at exactly zero items.
        if (adapterCount == 0) {
            customVisibility = View.VISIBLE;
        }
        emptyView.setVisibility(customVisibility);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Listeners
    ///////////////////////////////////////////////////////////////////////////////////////////////

    // Adapter listeners that forward their callbacks to this fragment
    private final ItemListAdapter.OnItemClickListener actionListener = new ItemClickForwarder(this);

    // Listener fields are created at construction, before d or createView, so they exist when
    // setupRecyclerView hands them to the adapter.
    private final ItemListAdapter.OnListChangeListener dragListener = new ItemRangeBridge(this);

    private final ItemListAdapter.ContextMenuListener menuListener = new ListMenuCallbackBridge(this);

    private final ItemListAdapter.OnItemCheckedListener switchListener = new CheckedChangeBridge(this);

    private final ItemListAdapter.PlaybackListener expandListener = new SelectionBridge(this);

    private final ItemListAdapter.OnItemSelectListener selectionListener = new ItemPositionBridge(this);

    // Passed to the adapter together with new items
    private final ItemDiffCallback.ContentComparator emptyStateListener = new ItemComparatorBridge(this);
}
