package com.solrovia.playfi.widget.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.ImageLoader;
import com.solrovia.playfi.widget.ItemViewType;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.PlaybackIndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Binds ListItem2 rows into one of several fixed layouts, chosen by each item's ItemViewType. It
 * also implements GroupSettings for drag-and-drop moves and dismissals, and PlayerListener to
 * refresh the playing row. Any view a layout lacks is null in its holder, and binding skips it.
 */
public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemViewHolder> implements ImageLoader.ImageLoadListener, GroupSettings, PlayerListener {

    /**
     * Cached once because values() returns a new array on every call. Indexed by ordinal in
     * onCreateViewHolder.
     */
    private static final ItemViewType[] layoutTypes = ItemViewType.values();
    @NonNull
    final List<ListItem2> items;
    @Nullable
    final OnItemClickListener clickListener;
    @Nullable
    private final OnListChangeListener listChangeListener;
    @Nullable
    final ContextMenuListener contextMenuListener;
    @Nullable
    final OnItemCheckedListener checkedListener;
    @Nullable
    private final PlaybackListener playerListener;
    @Nullable
    final OnItemSelectListener selectListener;

    /**
     * URLs whose remote load has started but not yet finished or failed. release() cancels
     * whatever is still here. Being a List, a URL started twice appears twice, and each remove
     * drops one copy.
     */
    private final List<String> imageUrls = new ArrayList<>();
    private final ImageLoader imageLoader;
    private final LayoutInflater inflater;
    private final int placeholderRes;
    private final boolean playbackEnabled;
    /**
     * Key of the row last bound as playing. Null when no playing row has been bound, or after
     * clearItems() or release().
     */
    private String playingItemId;

    /**
     * Only the most recently shown menu is kept, so release() can dismiss just that one.
     */
    @Nullable
    PopupMenu popupMenu;

    /**
     * Constructor for ItemListAdapter.
     *
     * @param context         The Context the view is running in
     * @param items           The List of items to be displayed in the underlying RecyclerView
     * @param clickListener   An OnItemClickListener to use for any click events
     * @param changeListener  Optional argument, listener for monitoring item position changes <b>NOTE: This only needs to be set as a non-null if you wish to use DragNDrop</b>.
     * @param contextListener Optional argument, listener to interact with any context menu popups. If you a context menu <b>you must implement all methods in this Listener</b>.
     * @param checkedListener A listener for item check state changes, generally used for checkbox and switches.
     * @param playerListener  A listener for monitoring the playing status of a track.
     * @param selectListener  A listener for detecting if an item is selected to be a set as a setting.
     * @param placeholderRes  Default art for an album type component.
     */
    public ItemListAdapter(@NonNull Context context, @NonNull List<ListItem2> items, @Nullable OnItemClickListener clickListener, @Nullable OnListChangeListener changeListener, @Nullable ContextMenuListener contextListener, @Nullable OnItemCheckedListener checkedListener, @Nullable PlaybackListener playerListener, @Nullable OnItemSelectListener selectListener, @DrawableRes int placeholderRes, boolean playbackEnabled) {
        super();
        // Held by reference, not copied. removeItem, clearItems, updateItems and drag moves all
        // change the caller's list.
        this.items = items;
        this.clickListener = clickListener;
        this.listChangeListener = changeListener;
        this.contextMenuListener = contextListener;
        this.checkedListener = checkedListener;
        this.playerListener = playerListener;
        this.selectListener = selectListener;
        imageLoader = ImageLoader.getInstance();
        inflater = LayoutInflater.from(context);
        this.placeholderRes = placeholderRes;
        this.playbackEnabled = playbackEnabled;
        playingItemId = null;
    }

    /**
     * Rebinds only the row whose key equals playingItemId, so its indicator animation follows
     * play/pause state. When playingItemId is null or no key matches, nothing is notified.
     */
    private void refreshPlayingItem() {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            ListItem2 textItem = items.get(i);
            if (textItem.getKey().equals(playingItemId)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            notifyItemChanged(index);
        }
    }

    /**
     * Remove an item from the backing list of data.
     * @param position The position of the item to remove.
     * @return The item removed.
     */
    public ListItem2 removeItem(int position) {
        // Notifies with the same index that was removed, so the list and the RecyclerView stay in
        // step. An out-of-range position throws before any notification.
        ListItem2 removed = items.remove(position);
        notifyItemRemoved(position);
        return removed;
    }

    /**
     * Remove all items from the list.
     */
    public void clearItems() {
        // Cleared first because no row can match it once the list is empty.
        playingItemId = null;
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Getter for the playing item ID.
     * @return The playing item ID.
     */
    @Nullable
    public String getPlayingItemId() {
        return playingItemId;
    }

    /**
     * Register the player listener.
     */
    public void registerPlayerListener() {
        // When playbackEnabled is false, both register and unregister do nothing. The zone is
        // looked up at call time in each method.
        if (playbackEnabled) {
            PlayerManager.getInstance().registerListener(this, ApplicationSingleton.getInstance().getCurrentZone());
        }
    }

    /**
     * Unregister the player listener.
     */
    public void unregisterPlayerListener() {
        if (playbackEnabled) {
            PlayerManager.getInstance().unregisterListener(this, ApplicationSingleton.getInstance().getCurrentZone());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Method for obtaining the enum type of this object for a given position.
     *
     * @param position The position of the item.
     * @return The ItemViewType of this item.
     */
    public ItemViewType getItemType(int position) {
        return items.get(position).getType();
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal is the view type, and onCreateViewHolder maps it back through layoutTypes.
        // Both sides use the same enum, so any ordering works within one run.
        return items.get(position).getType().ordinal();
    }

    /**
     * Call to cleanup any pending callbacks, active listeners, etc on the object. Use this
     * to make sure no memory leaks occur.
     */
    public void release() {
        // Stops load callbacks reaching this adapter, then cancels every load still pending.
        imageLoader.removeListener(this);

        for (String url : imageUrls) {
            imageLoader.cancel(url);
        }
        imageUrls.clear();

        if (popupMenu != null) {
            popupMenu.dismiss();
        }
        playingItemId = null;
    }

    @Override
    public void onViewRecycled(ItemViewHolder holder) {
        super.onViewRecycled(holder);
        // Cancels the pending remote load tracked by each image view's tag before the holder is
        // reused for another item.
        if (holder.iconImage != null) {
            cancelImageLoad(holder.iconImage);
        }
        if (holder.iconImage2 != null) {
            cancelImageLoad(holder.iconImage2);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every ItemViewType needs a case here and in ItemViewHolder. A type listed in neither
        // throws UnsupportedOperationException when the first row of that type is created.
        ItemViewType layoutType = layoutTypes[viewType];
        ItemViewHolder holder;
        View v;
        switch (layoutType) {
            case LIST_ITEM_TEXT_SUBTEXT:
                v = inflater.inflate(R.layout.recycler_list_item_text_subtext, parent, false);
                holder = new ItemViewHolder(v, layoutType);
                break;
            case LIST_ITEM_TEXT_SUBTEXT_SWITCH:
                v = inflater.inflate(R.layout.recycler_list_item_text_subtext_switch, parent, false);
                holder = new ItemViewHolder(v, layoutType);
                break;
            case SETTINGS_LIST_ITEM_TEXT_SUBTEXT_SWITCH:
                v = inflater.inflate(R.layout.settings_recycler_list_item_text_subtext_switch, parent, false);
                holder = new ItemViewHolder(v, layoutType);
                break;
            case LIST_ITEM_TEXT_SWITCH:
                v = inflater.inflate(R.layout.recycler_list_item_text_switch, parent, false);
                holder = new ItemViewHolder(v, layoutType);
                break;
            case SETTINGS_LIST_ITEM_TEXT_SWITCH:
                v = inflater.inflate(R.layout.settings_recycler_list_item_text_switch, parent, false);
                holder = new ItemViewHolder(v, layoutType);
                break;
            case LIST_ITEM_ART_TEXT_SUBTEXT:
                v = inflater.inflate(R.layout.recycler_list_item_art_text_subtext, parent, false);
                holder = new ItemViewHolder(v, layoutType);
                break;
            case LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON:
                v = inflater.inflate(R.layout.recycler_list_item_art_text_subtext_playicon, parent, false);
                holder = new ItemViewHolder(v, layoutType);
                break;
            case PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU_PLAY_BUTTON:
                v = inflater.inflate(R.layout.preset_list_item_art_art2_text_subtext_context_menu_play_button, parent, false);
                holder = new ItemViewHolder(v, layoutType);
                break;
            case PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT:
                v = inflater.inflate(R.layout.preset_list_item_art_art2_text_subtext, parent, false);
                holder = new ItemViewHolder(v, layoutType);
                break;
            case PRESET_GRID_ITEM_CARD_VIEW_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU_PLAY_BUTTON:
                v = inflater.inflate(R.layout.preset_grid_item_card_view_art_art2_text_subtext_context_menu_play_button, parent, false);
                holder = new ItemViewHolder(v, layoutType);
                break;
            case PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT_SETTING:
                v = inflater.inflate(R.layout.preset_list_item_art_art2_text_subtext_setting, parent, false);
                holder = new ItemViewHolder(v, layoutType);
                break;
            case GRID_ITEM_CARD_VIEW_ART_TEXT_SUBTEXT:
                v = inflater.inflate(R.layout.recycler_grid_item_card_view_art_text_subtext, parent, false);
                holder = new ItemViewHolder(v, layoutType);
                break;
            case GRID_ITEM_CARD_VIEW_ART_TEXT_SUBTEXT_PLAYICON:
                v = inflater.inflate(R.layout.recycler_grid_item_card_view_art_text_subtext_playicon, parent, false);
                holder = new ItemViewHolder(v, layoutType);
                break;
            case GRID_ITEM_CARD_VIEW_ART_TEXT_SUBTEXT_CONTEXT_MENU:
                v = inflater.inflate(R.layout.recycler_grid_item_card_view_art_text_subtext_context_menu, parent, false);
                holder = new ItemViewHolder(v, layoutType);
                break;
            case GRID_ITEM_CARD_VIEW_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU:
                v = inflater.inflate(R.layout.recycler_grid_item_card_view_art_art2_text_subtext_context_menu, parent, false);
                holder = new ItemViewHolder(v, layoutType);
                break;
            default:
                throw new UnsupportedOperationException("Layout [" + layoutType + "] isn't supported");
        }
        return holder;
    }

    @Override
    public void onImageLoaded(String url) {
        // Finished loads leave the pending list so release() does not cancel them.
        imageUrls.remove(url);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        final ListItem2 item = items.get(position);
        // Throws if the item carries content that this holder's layout has no view for.
        checkViewsForItem(item, holder);
        if (clickListener != null) {
            holder.rootView.setOnClickListener((View v) -> {
                // Read at click time rather than captured from the bind, because moves and
                // removals change positions without rebinding. NO_POSITION means the row is being
                // removed, so the click is ignored.
                int clickedPosition = holder.getAdapterPosition();

                if (clickedPosition != RecyclerView.NO_POSITION) {
                    clickListener.onItemClicked(v, clickedPosition, items.get(clickedPosition));
                }
            });
        }
        if (holder.titleText != null) {
            holder.titleText.setText(item.getTitle());
        }
        if (holder.subtitleText != null) {
            CharSequence subText = item.getSubtitle();

            int visibilityFlag = View.GONE;
            if (org.apache.commons.lang3.StringUtils.isNotBlank(String.valueOf(subText))) {
                holder.subtitleText.setText(subText);
                visibilityFlag = View.VISIBLE;
            }

            // Visibility is only applied to expanded items. Other items keep the subtitle
            // visibility the layout, or the holder's previous binding, left.
            if (item.isExpanded()) {
                holder.subtitleText.setVisibility(visibilityFlag);
            }

            if (item.isSwitchVisible()) {
                holder.subtitleText.setTextColor(item.getSwitchValue());
            }
        }
        if (holder.subtitleText2 != null) {
            CharSequence subText2 = item.getSubtext();
            holder.subtitleText2.setText(subText2);
        }
        if (holder.iconImage != null) {
            // getPosition() is used as a drawable resource ID here, with -1 meaning none. See the
            // order of precedence in loadIcon.
            int position1 = item.getPosition();

            String url1 = item.getLabel();

            Drawable drawable1 = item.getIcon();

            int defaultArt = placeholderRes;
            // A sort index other than -1 replaces the adapter-wide placeholder for this item only.
            if (item.getSortIndex() != -1) {
                defaultArt = item.getSortIndex();
            }
            loadIcon(holder.iconImage, position1, url1, drawable1, defaultArt);
        }
        if (holder.iconImage2 != null) {
            // The second image uses the same scheme: getBadgeCount() is the resource ID,
            // getSummary() the URL, getTrailingIcon() the drawable and getDisplayOrder() the
            // placeholder override.
            int position2 = item.getBadgeCount();

            String url2 = item.getSummary();

            Drawable drawable2 = item.getTrailingIcon();

            int defaultArt = placeholderRes;
            if (item.getDisplayOrder() != -1) {
                defaultArt = item.getDisplayOrder();
            }
            loadIcon(holder.iconImage2, position2, url2, drawable2, defaultArt);
        }
        if (holder.contextMenuButton != null) {
            holder.contextMenuButton.setOnClickListener((View v) -> {
                int menuPosition = holder.getAdapterPosition();
                showContextMenu(v, item, menuPosition);
                holder.contextMenuButton.setPressed(true);
                if (contextMenuListener != null) {
                    contextMenuListener.onItemMenuOpen(v, item, menuPosition);
                }
            });
        }
        //If the player is running, set the correct view to play
        if (holder.playIndicator != null) {
            if (playerListener.isItemPlaying(item)) {
                holder.playIndicator.setVisibility(View.VISIBLE);
                if (holder.playingIndicatorBackground != null) {
                    holder.playingIndicatorBackground.setVisibility(View.VISIBLE);
                }
                // Recorded during binding, so refreshPlayingItem can later find this row by key.
                playingItemId = item.getKey();
                // The row is marked as playing even while paused. Only the animation follows the
                // zone's actual play state.
                if (PlayerManager.getInstance().isPlaying(ApplicationSingleton.getInstance().getCurrentZone())) {
                    holder.playIndicator.startIndicators();
                } else {
                    holder.playIndicator.resetIndicators();
                }
            } else {
                holder.playIndicator.setVisibility(View.GONE);
                if (holder.playingIndicatorBackground != null) {
                    holder.playingIndicatorBackground.setVisibility(View.GONE);
                }
            }
        }
        if (holder.checkSwitch != null) {
            holder.checkSwitch.setChecked(item.isEnabled());
            if (checkedListener != null) {
                holder.checkSwitch.setOnCheckedChangeListener(((compoundButton, checked) -> {
                    checkedListener.onItemChecked(compoundButton, item, checked);
                }));
            }
        }

        if (holder.settingImage != null && selectListener != null) {
            holder.settingImage.setOnClickListener(v -> {
                // Position is read at click time for the same reason as the row click.
                int selectedPosition = holder.getAdapterPosition();
                if (selectedPosition != RecyclerView.NO_POSITION) {
                    selectListener.onItemSelected(items.get(selectedPosition), selectedPosition);
                }
            });
        }

        // Checked items draw their title at 40% opacity; unchecked ones at full opacity.
        setTitleDimmed(holder, item.isChecked());
    }

    @Override
    public void onImageLoadFailed(String url) {
        // A failed load is no longer pending, so it is dropped just like a finished one.
        imageUrls.remove(url);
    }

    /**
     * Order of precedence: resource ID (anything but -1), then drawable, then non-empty URL, then
     * defaultArt. For example, art=-1, a null drawable and an empty URL show defaultArt directly.
     */
    private void loadIcon(ImageView view, @DrawableRes int art, String url, Drawable drawable, @DrawableRes int defaultArt) {
        if (art != -1) {
            view.setImageResource(art);
        } else if (drawable != null) {
            view.setImageDrawable(drawable);
        } else if (!TextUtils.isEmpty(url)) {
            loadImage(view, url, defaultArt);
        } else {
            view.setImageResource(defaultArt);
        }
    }

    /**
     * Perform a diff of the underlying lists provided in the Constructor. It is important that the content of these lists
     * have not changed when calling this method, otherwise the RecyclerView animations will not appear correctly.
     *
     * @param newItems   A new list of items to be shown in the recyclerview. This list will replace what was set in the Constructor.
     * @param comparator An implementation of a ContentComparator
     */
    public void updateItems(@NonNull List<ListItem2> newItems, ItemDiffCallback.ContentComparator comparator) {
        ItemDiffCallback bRecyclerAdapterItemDiffCallback = new ItemDiffCallback(items, newItems, comparator);

        // The diff must be computed before items is changed, because the callback holds this same
        // list as the old list. Clearing first would diff against an empty list.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(bRecyclerAdapterItemDiffCallback);

        // newItems must be a different list object from items. Otherwise clear() empties both, and
        // the adapter ends up with no rows.
        items.clear();
        items.addAll(newItems);

        diffResult.dispatchUpdatesTo(ItemListAdapter.this);
    }

    private void loadImage(ImageView view, String url, @DrawableRes int art) {
        boolean shouldLoad = false;
        // Local URIs are always loaded, and they are neither tagged nor tracked. So
        // cancelImageLoad never cancels them.
        boolean local = url.startsWith("file://") || url.startsWith("content://");

        if (local) {
            shouldLoad = true;
        } else {
            // For remote images, the view's tag holds the last URL requested for it. Any
            // non-String tag makes the cast below throw ClassCastException.
            Object tag = view.getTag();
            if (tag != null) {
                String tagString = (String) tag;
                // The same URL as the tag skips the reload, so rebinding an unchanged row does not
                // restart its load. A different URL cancels the old request first, because the
                // view now belongs to another item.
                if (!tagString.equals(url)) {
                    imageLoader.cancel(tagString);
                    shouldLoad = true;
                }
            } else {
                shouldLoad = true;
            }
        }

        if (shouldLoad) {
            imageLoader.load(url, view, art, true);
            // The tag is written only after load() is called. The next bind compares against this
            // URL.
            if (!local) {
                imageLoader.addListener(this);
                view.setTag(url);
            }
        }
    }

    private void cancelImageLoad(ImageView view) {
        // Works only on views tagged by loadImage. The tag is cast to String.
        Object tag = view.getTag();
        if (org.apache.commons.lang3.StringUtils.isNotBlank((String) tag)) {
            String tagString = (String) tag;
            imageLoader.cancel(tagString);
        }
    }

    @Override
    public void onImageLoadStarted(String url) {
        // Pairs with onImageLoaded and onImageLoadFailed, which remove the URL again.
        imageUrls.add(url);
    }

    @Override
    public void onEvent(Zone zone, PlaybackSource source, PlayerEvent event) {
        // Pause, resume and end-of-queue events only rebind the playing row. Other events are
        // ignored.
        switch (event) {
            case PAUSED:
            case EXTERNAL_PAUSE:
            case RESUMED:
            case END_OF_PLAY_QUEUE:
                refreshPlayingItem();
                break;
            case PLAY_STARTED:
                // The listener gets a copy taken at play start, so later adapter changes do not
                // alter its list. The snapshot is delivered before the event itself.
                List<ListItem2> currentList = new ArrayList<>(items);
                playerListener.onQueueSnapshot(currentList);
                playerListener.onPlaybackEvent(zone, source, event);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Adjacent swaps shift the items in between, rather than swapping the two ends. Moving 1
        // to 4 swaps (1,2), (2,3), (3,4): the item lands at 4 and items 2–4 move up one. Equal
        // positions swap nothing.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        if (listChangeListener != null) {
            listChangeListener.onItemMoved(fromPosition, toPosition);
        }
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // The listener gets the position the item had before removal.
        removeItem(position);
        if (listChangeListener != null) {
            listChangeListener.onItemRemoved(position);
        }
    }

    @Override
    public void onDragFinished() {
        if (listChangeListener != null) {
            listChangeListener.onDragCompleted();
        }
    }

    void showContextMenu(View anchorView, ListItem2 object, int position) {
        // A new menu is created on every open and replaces the stored reference.
        popupMenu = new PopupMenu(anchorView.getContext(), anchorView);
        // getSelectionIndex() is used as the menu resource to inflate.
        popupMenu.inflate(object.getSelectionIndex());

        if (contextMenuListener != null) {
            contextMenuListener.onMenuCreated(popupMenu, object, position);
            popupMenu.setOnMenuItemClickListener((item) -> {
                int pos = position;
                return contextMenuListener.onMenuItemClicked(popupMenu, item, object, pos);
            });

            popupMenu.setOnDismissListener((menu) -> contextMenuListener.onMenuDismissed(menu, object, position));
        }

        popupMenu.show();
    }

    /**
     * Fails fast when an item provides a title, subtitle, subtext or image, but the holder's
     * layout has no view for it. A -1 resource ID counts as no image.
     */
    private void checkViewsForItem(ListItem2 item, ItemViewHolder holder) {
        //title
        if (item.getTitle() != null && holder.titleText == null) {
            throw new IllegalStateException("TitleText provided without mTitleTextView, check for correct usage of RecyclerAdapterLayoutTypeEnum");
        }

        //subtitle1
        if (item.getSubtitle() != null && holder.subtitleText == null) {
            throw new IllegalStateException("Subtext provided without mSubTitleTextView1, check for correct usage of RecyclerAdapterLayoutTypeEnum");
        }

        //subtitle2
        if (item.getSubtext() != null && holder.subtitleText2 == null) {
            throw new IllegalStateException("Subtext provided without mSubTitleTextView2, check for correct usage of RecyclerAdapterLayoutTypeEnum");
        }

        //icon1
        if ((item.getLabel() != null || item.getPosition() != -1) && holder.iconImage == null) {
            throw new IllegalStateException("Image provided without mIconImageView, check for correct usage of RecyclerAdapterLayoutTypeEnum");
        }

        //icon2
        if ((item.getSummary() != null || item.getBadgeCount() != -1) && holder.iconImage == null) {
            throw new IllegalStateException("Image2 provided without mIconImageView2, check for correct usage of RecyclerAdapterLayoutTypeEnum");
        }
    }

    private void setTitleDimmed(ItemViewHolder holder, boolean isDimmed) {
        if (holder.titleText != null) {
            float alpha = isDimmed ? 0.4f : 1.0f;
            holder.titleText.setAlpha(alpha);
        }
    }

    /**
     * The interface that receives onClick events from items in the underlying RecyclerView.
     */
    public interface OnItemClickListener {
        /**
         * Called when a view is clicked.
         *
         * @param view     The view that was clicked.
         * @param position The adapter position of the item in the RecyclerView (Note: this should usually be used instead of ViewHolder.getAdapterPosition).
         * @param item     The item represented by this view.
         */
        void onItemClicked(View view, int position, ListItem2 item);
    }

    /**
     * The interface that receives when items are re-arranged within a list.
     */
    public interface OnListChangeListener {
        /**
         * Called when an item is moved.
         *
         * @param fromPosition The position of the item before moving it.
         * @param toPosition   The intended position of the moved item.
         */
        void onItemMoved(int fromPosition, int toPosition);

        /**
         * Called when an item is removed.
         *
         * @param position The position of the item being removed.
         */
        void onItemRemoved(int position);

        /**
         * Called when a drag action complete.
         */
        void onDragCompleted();
    }

    /**
     * Interface for choosing a status to select .
     */
    public interface OnItemSelectListener {

        /**
         * Called when the setting is selected by the user.
         *
         * @param item     The selected item.
         * @param position The position of the selected item in the list.
         */
        void onItemSelected(ListItem2 item, int position);
    }

    /**
     * The interface that receives onClick events from items in the context menu.
     */
    public interface ContextMenuListener {
        /**
         * Called when the context menu is first created. Use this method to add menu items and override any visual attributes.
         *
         * @param menu     The PopupMenu object that was created.
         * @param item     The item represented by the view that invoked the context menu.
         * @param position The adapter position of the item in the RecyclerView.
         */
        void onMenuCreated(PopupMenu menu, ListItem2 item, int position);

        /**
         * Called whenever an item in the context menu is clicked.
         *
         * @param menu     The context menu that was selected from.
         * @param menuItem The menu item that was clicked.
         * @param item     The item attached to the view that invoked the menu.
         * @param position The adapter position of the item in the RecyclerView.
         */
        boolean onMenuItemClicked(PopupMenu menu, MenuItem menuItem, ListItem2 item, int position);

        /**
         * Called whenever a context menu is opened.
         *
         * @param anchor   The view of the item that has been pressed.
         * @param item     The item represented by this view.
         * @param position The adapter position of the item in the RecyclerView.
         */
        void onItemMenuOpen(View anchor, ListItem2 item, int position);

        /**
         * Called when a context menu is dismissed.
         * @param menu     The context menu that was selected from.
         * @param item     The item attached to the view that invoked the menu.
         * @param position The adapter position of the item in the RecyclerView.
         */
        void onMenuDismissed(PopupMenu menu, ListItem2 item, int position);
    }

    /**
     * Interface responsible for notifying if a switch's state has changed.
     */
    public interface OnItemCheckedListener {
        /**
         * Called when an item's checked status is changed.
         *
         * @param button The compound button that was clicked.
         * @param item   The item represented by this view.
         * @param isChecked The new checked status.
         */
        void onItemChecked(CompoundButton button, ListItem2 item, boolean isChecked);
    }

    /**
     * The interface that tells if an item is currently playing.
     */
    public interface PlaybackListener {
        /**
         * Called to determine if the item should be indicated as playing.
         *
         * @param item The item selected.
         * @return Determines if the item is currently active.
         */
        boolean isItemPlaying(ListItem2 item);

        /**
         * Called when playback starts, with a copy of the adapter's current items.
         * @param items A copy of the current items.
         */
        void onQueueSnapshot(List<ListItem2> items);

        /**
         * Called when a playback event occurs.
         * @param activeZone  The Zone this player event is related to.
         * @param source      The PlaybackSource event that is associated with for this action.
         * @param playerEvent The enum for the player event that occurred, providing more details as to why this callback is occurring.
         */
        void onPlaybackEvent(Zone activeZone, PlaybackSource source, PlayerEvent playerEvent);
    }

    /**
     * Looks up the views each layout type provides, and sets the rest to null. Grid card layouts
     * search inside R.id.constraint_layout rather than the root.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        final View rootView;
        final ItemViewType layoutType;
        final TextView titleText;
        final TextView subtitleText;
        final TextView subtitleText2;
        final ImageView iconImage;
        final ImageView iconImage2;
        final ImageView contextMenuButton;
        final PlaybackIndicatorView playIndicator;
        final ImageView playingIndicatorBackground;
        final CompoundButton checkSwitch;
        final ImageView settingImage;

        public ItemViewHolder(@NonNull View rootView, ItemViewType layoutType) {
            super(rootView);
            this.rootView = rootView;
            this.layoutType = layoutType;

            switch (layoutType) {
                case LIST_ITEM_TEXT_SUBTEXT:
                    titleText = rootView.findViewById(R.id.text1);
                    subtitleText = rootView.findViewById(R.id.text2);
                    subtitleText2 = null;
                    iconImage = null;
                    iconImage2 = null;
                    contextMenuButton = null;
                    playIndicator = null;
                    playingIndicatorBackground = null;
                    checkSwitch = null;
                    settingImage = null;
                    break;
                case LIST_ITEM_TEXT_SUBTEXT_SWITCH:
                case SETTINGS_LIST_ITEM_TEXT_SUBTEXT_SWITCH:
                    titleText = rootView.findViewById(R.id.text1);
                    subtitleText = rootView.findViewById(R.id.text2);
                    subtitleText2 = null;
                    iconImage = null;
                    iconImage2 = null;
                    contextMenuButton = null;
                    playIndicator = null;
                    playingIndicatorBackground = null;
                    checkSwitch = rootView.findViewById(R.id.switch_button);
                    settingImage = null;
                    break;
                case LIST_ITEM_TEXT_SWITCH:
                case SETTINGS_LIST_ITEM_TEXT_SWITCH:
                    titleText = rootView.findViewById(R.id.text1);
                    subtitleText = null;
                    subtitleText2 = null;
                    iconImage = null;
                    iconImage2 = null;
                    contextMenuButton = null;
                    playIndicator = null;
                    playingIndicatorBackground = null;
                    checkSwitch = rootView.findViewById(R.id.switch_button);
                    settingImage = null;
                    break;
                case LIST_ITEM_ART_TEXT_SUBTEXT:
                    titleText = rootView.findViewById(R.id.text1);
                    subtitleText = rootView.findViewById(R.id.text2);
                    subtitleText2 = null;
                    iconImage = rootView.findViewById(R.id.album_art);
                    iconImage2 = null;
                    contextMenuButton = null;
                    playIndicator = null;
                    playingIndicatorBackground = null;
                    checkSwitch = null;
                    settingImage = null;
                    break;
                case LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON:
                    titleText = rootView.findViewById(R.id.text1);
                    subtitleText = rootView.findViewById(R.id.text2);
                    subtitleText2 = null;
                    iconImage = rootView.findViewById(R.id.album_art);
                    iconImage2 = null;
                    contextMenuButton = null;
                    playIndicator = new PlaybackIndicatorView(rootView);
                    playingIndicatorBackground = null;
                    checkSwitch = null;
                    settingImage = null;
                    break;
                case PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT:
                    titleText = rootView.findViewById(R.id.title);
                    subtitleText = rootView.findViewById(R.id.text1);
                    subtitleText2 = rootView.findViewById(R.id.text2);
                    iconImage = rootView.findViewById(R.id.album_art);
                    iconImage2 = rootView.findViewById(R.id.icon);
                    contextMenuButton = null;
                    playIndicator = null;
                    playingIndicatorBackground = null;
                    checkSwitch = null;
                    settingImage = null;
                    break;
                case PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU_PLAY_BUTTON:
                    titleText = rootView.findViewById(R.id.title);
                    subtitleText = rootView.findViewById(R.id.text1);
                    subtitleText2 = rootView.findViewById(R.id.text2);
                    iconImage = rootView.findViewById(R.id.album_art);
                    iconImage2 = rootView.findViewById(R.id.icon);
                    contextMenuButton = (ImageButton) rootView.findViewById(R.id.context_menu);
                    playIndicator = null;
                    playingIndicatorBackground = null;
                    checkSwitch = null;
                    settingImage = null;
                    break;
                case PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT_SETTING:
                    titleText = rootView.findViewById(R.id.title);
                    subtitleText = rootView.findViewById(R.id.text1);
                    subtitleText2 = null;
                    iconImage = rootView.findViewById(R.id.album_art);
                    iconImage2 = rootView.findViewById(R.id.icon);
                    contextMenuButton = null;
                    playIndicator = null;
                    playingIndicatorBackground = null;
                    checkSwitch = null;
                    settingImage = rootView.findViewById(R.id.setting);
                    break;
                case PRESET_GRID_ITEM_CARD_VIEW_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU_PLAY_BUTTON:
                    // Card layouts nest their content in this container. It must exist, or the
                    // lookups below throw NullPointerException.
                    View middleSectionGlobalLayout = rootView.findViewById(R.id.constraint_layout);
                    titleText = middleSectionGlobalLayout.findViewById(R.id.title);
                    subtitleText = middleSectionGlobalLayout.findViewById(R.id.text1);
                    subtitleText2 = null;
                    iconImage = middleSectionGlobalLayout.findViewById(R.id.album_art);
                    iconImage2 = middleSectionGlobalLayout.findViewById(R.id.icon);
                    contextMenuButton = (ImageButton) middleSectionGlobalLayout.findViewById(R.id.context_menu);
                    playIndicator = null;
                    playingIndicatorBackground = null;
                    checkSwitch = null;
                    settingImage = null;
                    break;
                case GRID_ITEM_CARD_VIEW_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU:
                    middleSectionGlobalLayout = rootView.findViewById(R.id.constraint_layout);
                    titleText = middleSectionGlobalLayout.findViewById(R.id.title);
                    subtitleText = middleSectionGlobalLayout.findViewById(R.id.text1);
                    subtitleText2 = null;
                    iconImage = middleSectionGlobalLayout.findViewById(R.id.album_art);
                    iconImage2 = middleSectionGlobalLayout.findViewById(R.id.icon);
                    contextMenuButton = (ImageButton) middleSectionGlobalLayout.findViewById(R.id.context_menu);
                    playIndicator = null;
                    playingIndicatorBackground = null;
                    checkSwitch = null;
                    settingImage = null;
                    break;
                case GRID_ITEM_CARD_VIEW_ART_TEXT_SUBTEXT:
                    middleSectionGlobalLayout = rootView.findViewById(R.id.constraint_layout);
                    titleText = middleSectionGlobalLayout.findViewById(R.id.title);
                    subtitleText = middleSectionGlobalLayout.findViewById(R.id.text1);
                    subtitleText2 = null;
                    iconImage = middleSectionGlobalLayout.findViewById(R.id.album_art);
                    iconImage2 = null;
                    contextMenuButton = null;
                    playIndicator = null;
                    playingIndicatorBackground = null;
                    checkSwitch = null;
                    settingImage = null;
                    break;
                case GRID_ITEM_CARD_VIEW_ART_TEXT_SUBTEXT_CONTEXT_MENU:
                    middleSectionGlobalLayout = rootView.findViewById(R.id.constraint_layout);
                    titleText = middleSectionGlobalLayout.findViewById(R.id.title);
                    subtitleText = middleSectionGlobalLayout.findViewById(R.id.text1);
                    subtitleText2 = null;
                    iconImage = middleSectionGlobalLayout.findViewById(R.id.album_art);
                    iconImage2 = null;
                    contextMenuButton = (ImageButton) middleSectionGlobalLayout.findViewById(R.id.context_menu);
                    playIndicator = null;
                    playingIndicatorBackground = null;
                    checkSwitch = null;
                    settingImage = null;
                    break;
                case GRID_ITEM_CARD_VIEW_ART_TEXT_SUBTEXT_PLAYICON:
                    middleSectionGlobalLayout = rootView.findViewById(R.id.constraint_layout);
                    titleText = middleSectionGlobalLayout.findViewById(R.id.title);
                    subtitleText = middleSectionGlobalLayout.findViewById(R.id.text1);
                    subtitleText2 = null;
                    iconImage = middleSectionGlobalLayout.findViewById(R.id.album_art);
                    iconImage2 = null;
                    contextMenuButton = null;
                    playIndicator = new PlaybackIndicatorView(middleSectionGlobalLayout);
                    playingIndicatorBackground = middleSectionGlobalLayout.findViewById(R.id.playback_indicator_background);
                    checkSwitch = null;
                    settingImage = null;
                    break;
                default:
                    throw new UnsupportedOperationException("Layout [" + layoutType + "] isn't supported");
            }
        }
    }
}
