/*
 * Turns a caller-supplied list of ListItem rows into ListView rows. bindView inflates one of many
 * row layouts picked by each item's layout type and caches the found children in a ViewHolder
 * stored as the view's tag. It then fills whichever of those views exist and wires per-row
 * listeners that report back through AdapterListener, MenuListener and PlaybackListener. Before
 * any data is written, validateHolder throws for item data that has no view to land in. The
 * adapter also listens to the shared ImageLoader, keeping tags of loads still running so release
 * can unregister them, and, when playback is enabled and it holds items, to PlayerManager for the
 * current zone, forwarding pause, resume and start events. selectedPosition records the last row
 * bound as playing and returns to -1 whenever the data set is changed or invalidated and on
 * release.
 */
package com.solrovia.playfi.widget.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.PlayFiSeekBar;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.ImageLoader;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.PlaybackIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * This class enables the generic data list adapter for general purpose use
 */
public class GenericListAdapter extends BaseAdapter implements ImageLoader.ImageLoadListener, PlayerListener {

    /**
     * Log tag used only for the message written when getItemViewType meets a null item.
     */
    private static final String TAG = "GenericListAdapter";
    /**
     * Drawable set as the art view's background for items whose hasCircleBackground answers true;
     * it is loaded through the inflater's context on each such bind.
     */
    static final int WHITE_CIRCLE_BACKGROUND =  R.drawable.white_circle_shape;

    /**
     * Inflater from the construction context; it inflates every row without its own theme, and its
     * context is the base for themed inflaters and for loading the circle background.
     */
    private final LayoutInflater layoutInflater;
    /**
     * The caller's list object itself is kept, so clearItems, replaceItems and addItems change the
     * very list that was passed in, and outside changes to it show up here too.
     */
    private final List<ListItem> items;
    /**
     * Tags whose image loads have started and not yet finished or failed; release unregisters each
     * one still here. A tag reported twice is stored twice, and each finish or failure removes one
     * occurrence.
     */
    private final List<String> tags = new ArrayList<>();
    /**
     * The shared ImageLoader instance; loadArt hands it remote art URLs and unregisters the URL a
     * recycled row stops showing, and release unregisters every pending tag.
     */
    private final ImageLoader tagRegistry;
    /**
     * May be null; showPopupMenu then shows the menu without preparing it or wiring item clicks
     * and dismissal.
     */
    final MenuListener menuListener;
    /**
     * Layouts with a play icon call it unconditionally, and onEvent does too, so it must be set
     * whenever such layouts or playback events occur; the now-playing branch and validateHolder
     * test it for null.
     */
    private final PlaybackListener playbackListener;
    /**
     * Must be non-null: the constructor calls overridesCountView on it at once, and getView, the
     * getItemViewType log, icon clicks and selection all query it.
     */
    final AdapterListener adapterListener;
    /**
     * Art used when an item has no resource, drawable or usable URL; an item's own default image
     * resource other than -1 takes its place.
     */
    private final int defaultIconRes;
    /**
     * Returned by getViewTypeCount; ListView requires every item's view type to lie between 0 and
     * this value minus one, since it recycles rows per type.
     */
    private final int viewTypeCount;
    /**
     * When false the adapter never subscribes to or unsubscribes from PlayerManager.
     */
    private final boolean playbackEnabled;
    /**
     * Position of the last row bound as active, or -1; it is written during binding, so it only
     * reflects rows drawn since the last reset.
     */
    private int selectedPosition;
    /**
     * Read once at construction: when true the count view shows each item's count text, otherwise
     * its 1-based position, and validateHolder rejects count text when false.
     */
    private final boolean overridesCountView;
    /**
     * Last popup opened by showPopupMenu; release dismisses it. Only the most recent popup is
     * kept, so an earlier one still showing is not reachable here.
     */
    PopupMenu popupMenu;

    /**
     * ViewHolder that we'll attach to each individual View in the ListView
     */
    private static class ViewHolder {
        /**
         * Layout the holder was built for; applyEnabledAlpha switches on it to treat the counter
         * and speaker rows specially.
         */
        ListItemLayout layoutType;
        /**
         * Every view field stays null unless the layout case in bindView looks it up, and the
         * binding code reads null as "this row has no such view". Icon layouts store their icon
         * image here too, so it binds like art.
         */
        ImageView albumArt;
        TextView iconNumber;
        TextView title;
        TextView subtitle;
        TextView subtitle2;
        TextView subtitle3;
        TextView subtitle4;
        TextView infoText;
        ImageView menuIcon;
        ImageView nowPlayingIcon;
        /**
         * Built around the whole row view rather than looked up by id.
         */
        PlaybackIndicatorView playIcon;
        /**
         * Shows the 1-based row number or the item's own count text, depending on
         * overridesCountView.
         */
        TextView count;
        ImageView deleteButton;
        CheckBox checkBox;
        /**
         * Any CompoundButton; it is tinted with the item's checkbox tint.
         */
        CompoundButton switchButton;
        RadioButton radioButton;
        ProgressBar progressBar;
        /**
         * Seek bar of the switch layout, bound separately from the speaker seek bar and always
         * enabled or disabled with the item.
         */
        SeekBar switchSeekBar;
        /**
         * Kept as a plain View so the info button and audio cue buttons fit alike; binding only
         * sets its alpha and click listener.
         */
        View actionView;
        Button actionButton;
        Spinner spinner;
        PlayFiSeekBar speakerSeekBar;
        ImageView speakerMuteButton;
        ImageButton decButton;
        ImageButton incButton;
        /**
         * In the counter layout this same view is also stored as the subtitle, so subtitle text
         * and colour rules apply to it.
         */
        TextView counterText;
        /**
         * Subtitle colours captured on the holder's first bind, before any item colour is applied,
         * so a recycled row can go back to the layout's own colours.
         */
        ColorStateList defaultTextColors;
        /**
         * Info text colours captured the same way, on the first bind that has info text.
         */
        ColorStateList infoTextColors;
        /**
         * Secondary icon beside the art; when it exists, the art shows only the item's image
         * resource and never falls back to its icon resource.
         */
        ImageView icon;
    }

    /**
     * Rejects a null list, keeps it, and subscribes to the player for the current zone only when
     * playback is enabled and there is at least one item. It does not listen to the image loader
     * yet; loadArt and attach add that. viewTypeCount must cover every item's view type.
     */
    public GenericListAdapter(Context context, List<ListItem> items, int defaultIconRes,
                              MenuListener menuListener, PlaybackListener playbackListener,
                              AdapterListener adapterListener,
                              int viewTypeCount, boolean enablePlayback) {
        // An empty list is fine; null fails here instead of later in getCount.
        if (items == null) throw new IllegalArgumentException("List of items can't be null, should at least be an empty list");
        validateItems(items, adapterListener);
        this.items = items;
        this.tagRegistry = ImageLoader.getInstance();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.menuListener = menuListener;
        this.playbackListener = playbackListener;
        this.adapterListener = adapterListener;
        this.defaultIconRes = defaultIconRes;
        // -1 means no row has been bound as playing yet.
        selectedPosition = -1;
        this.viewTypeCount = viewTypeCount;
        this.playbackEnabled = enablePlayback;
        // Cached, so a later change in the listener's answer has no effect on this adapter.
        this.overridesCountView = adapterListener.overridesCountView();

        // An empty list defers the subscription to addItems or registerPlayer.
        if (playbackEnabled && !this.items.isEmpty()) {
            PlayerManager.getInstance().addListener(this, ApplicationSingleton.getInstance().getCurrentZone());
        }
    }

    /**
     * Remove adapter from {@link PlayerManager}.
     */
    public void unregisterPlayer() {
        // The zone is looked up again at this call rather than stored, so it removes the listener
        // for whatever zone is current now.
        if (playbackEnabled) {
            PlayerManager.getInstance().removeListener(this, ApplicationSingleton.getInstance().getCurrentZone());
        }
    }

    /**
     * Register adapter to {@link PlayerManager}.
     */
    public void registerPlayer() {
        // Same conditions as the constructor; nothing here prevents a second addListener for the
        // same zone when the adapter is already subscribed.
        if (playbackEnabled && !items.isEmpty()) {
            PlayerManager.getInstance().addListener(this, ApplicationSingleton.getInstance().getCurrentZone());
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * A null item makes getViewType throw; the catch logs the list tag, position and list size and
     * rethrows, so the failure still propagates. An out-of-range position throws from the list and
     * is not logged.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            return getItem(position).getViewType();
        } catch(NullPointerException e) {
            AppLog.log(TAG, "getItemViewType for list [" + adapterListener.getTag() + "] Position [" + position + "] Item size [" + items.size() + "]");
            throw e;
        }
    }

    /**
     * Every row goes through bindView with the listener's padding side, which by default resolves
     * through getMenuCallback and getArtworkMode to PaddingSide.ALL.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, getItem(position), adapterListener.getPaddingSide());
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    /**
     * ListView asks this for click and divider handling; it reads the item's own flag, not the
     * listener's isItemEnabled.
     */
    @Override
    public boolean isEnabled(int position) {
        return items.get(position).isEnabled();
    }

    @Override
    public void notifyDataSetChanged() {
        // Reset before the redraw so that bindPlaybackState records the active row afresh as rows
        // bind again.
        selectedPosition = -1;
        super.notifyDataSetChanged();
    }


    @Override
    public void notifyDataSetInvalidated() {
        // Same reset as notifyDataSetChanged, for the invalidated case.
        selectedPosition = -1;
        super.notifyDataSetInvalidated();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onImageLoaded(String tag) {
        // A finished load leaves the pending set, so release won't unregister it.
        tags.remove(tag);
    }

    @Override
    public void onImageLoadFailed(String tag) {
        // A failed load is dropped from the pending set just like a finished one.
        tags.remove(tag);
    }

    @Override
    public ListItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Clear all the items associated with this adapter
     */
    public void clearItems() {
        // No notifyDataSetChanged is sent and the player subscription stays, so the ListView shows
        // old rows until notified.
        items.clear();
    }

    /**
     * Get the position of the item last shown as playing
     *
     * @return position of that item if there is one, -1 otherwise
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Allows views to become selected by running through callback
     *
     * @param holder    the current viewholder
     * @param item      the current item
     * @param position  the item's position
     */
    private void setItemSelected(ViewHolder holder, ListItem item, int position) {
        // Marks every present view with the same selected state so selectors and colour lists in
        // the row layouts can react. Count, delete, checkbox, switch, radio, progress, spinner,
        // mute, icon, play icon and action views are not touched.
        if (adapterListener != null) {
            // Asked on each bind, so a recycled view always takes its new item's state; the
            // default answer is false.
            boolean selected = adapterListener.isItemSelected(item, position);
            if (holder.albumArt != null) {
                holder.albumArt.setSelected(selected);
            }
            if (holder.iconNumber != null) {
                holder.iconNumber.setSelected(selected);
            }
            if (holder.title != null) {
                holder.title.setSelected(selected);
            }
            if (holder.subtitle != null) {
                holder.subtitle.setSelected(selected);
            }
            if (holder.subtitle2 != null) {
                holder.subtitle2.setSelected(selected);
            }
            if (holder.subtitle3 != null) {
                holder.subtitle3.setSelected(selected);
            }
            if (holder.subtitle4 != null) {
                holder.subtitle4.setSelected(selected);
            }
            if (holder.infoText != null) {
                holder.infoText.setSelected(selected);
            }
            if (holder.menuIcon != null) {
                holder.menuIcon.setSelected(selected);
            }
            if (holder.nowPlayingIcon != null) {
                holder.nowPlayingIcon.setSelected(selected);
            }
            if (holder.counterText != null) {
                holder.counterText.setSelected(selected);
            }
            if (holder.decButton != null) {
                holder.decButton.setSelected(selected);
            }
            if (holder.incButton != null) {
                holder.incButton.setSelected(selected);
            }
            if (holder.speakerSeekBar != null) {
                holder.speakerSeekBar.setSelected(selected);
            }
        }
    }

    @Override
    public void onImageLoadStarted(String tag) {
        // Recorded so release can unregister loads still running when the adapter is dropped.
        tags.add(tag);
    }

    @Override
    public void onEvent(Zone updatedZone, final PlaybackSource updatedPlaybackSource, final PlayerEvent updatedPlayerEvent) {
        // Only pause, external pause, resume and play-start go on to the playback listener; every
        // other event is ignored. The rows themselves are not redrawn here; that is left to the
        // listener.
        switch (updatedPlayerEvent) {
            case PAUSED:
            case EXTERNAL_PAUSE:
            case RESUMED:
            case PLAY_STARTED:
                // The default answers true, so every adapter forwards unless the listener says
                // otherwise.
                if (playbackListener.isAdapterActive(this)) {
                    playbackListener.onPlaybackEvent(updatedZone, updatedPlaybackSource, updatedPlayerEvent);
                }
                break;
        }
    }

    /**
     * Builds or reuses a row and fills it from the item. A null view inflates the item's layout,
     * themed when the item has a theme, collects the children in a new holder, hooks the container
     * touch listener, pads the row and tags it with the holder; a recycled view returns its stored
     * holder. The recycled layout is never rechecked against the item, so items sharing a view
     * type must share a layout type. Binding then touches only views the holder has.
     */
    protected final View bindView(final int position, View view, ViewGroup parent, final ListItem item, ApplicationSingleton.PaddingSide paddingSide) {
        ListItemLayout layout;
        ViewHolder holder;
        if (view == null) {
            // The layout type decides the inflated layout only here; later binds of this view keep
            // it.
            layout = item.getLayoutType();
            // -1 means no own theme, and the adapter's inflater is used.
            final int theme = item.getThemeRes();
            LayoutInflater inflater = layoutInflater;
            if (theme != -1) {
                // Inflate with the item's own theme
                inflater = (LayoutInflater) new ContextThemeWrapper(inflater.getContext(), theme).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            // Set only by layouts whose whole row takes a touch listener.
            View container = null;
            // Each case inflates with attach false so the ListView adds the row itself while the
            // parent still supplies layout params, then finds the children the binding code reads.
            switch (layout) {
                case LIST_ITEM_ART_TEXT_SUBTEXT_SUBTEXT:
                    view = inflater.inflate(R.layout.generic_list_item_art_text_subtext_subtext, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.album_art);
                    // This layout uses the framework ids: title in title, subtitles in text1 and
                    // text2.
                    holder.title = (TextView) view.findViewById(android.R.id.title);
                    holder.subtitle = (TextView) view.findViewById(android.R.id.text1);
                    holder.subtitle2 = (TextView) view.findViewById(android.R.id.text2);
                    break;
                case LIST_ITEM_HEADER:
                    // Header layouts bind only a title.
                    view = inflater.inflate(R.layout.generic_list_item_separator, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.list_separator);
                    break;
                case LIST_ITEM_HEADER_UNDERLINE:
                    view = inflater.inflate(R.layout.generic_list_item_separator_underline, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.list_separator);
                    break;
                case LIST_ITEM_COLORABLE_HEADER:
                    view = inflater.inflate(R.layout.generic_list_item_colorable_separator, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.list_separator);
                    break;
                case LIST_ITEM_ART_TEXT:
                    view = inflater.inflate(R.layout.generic_list_item_art_text, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.album_art);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    break;
                case LIST_ITEM_TEXT_INFO:
                    view = inflater.inflate(R.layout.generic_list_item_text_info, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.infoText = (TextView) view.findViewById(R.id.text2);
                    break;
                case LIST_ITEM_TEXT_INFO_BUTTON:
                    view = inflater.inflate(R.layout.generic_list_item_text_info_button, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.txtTitle);
                    holder.infoText = (TextView) view.findViewById(R.id.txtInfo);
                    // The info button becomes the action view, so it gets the dim alpha and the
                    // action click listener.
                    holder.actionView = view.findViewById(R.id.btnInfo);
                    break;
                case LIST_ITEM_ART_TEXT_CONTEXT_MENU:
                    view = inflater.inflate(R.layout.generic_list_item_art_text_menu, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.album_art);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.menuIcon = (ImageView) view.findViewById(R.id.context_menu);
                    break;
                case LIST_ITEM_TEXT_SUBTEXT:
                    view = inflater.inflate(R.layout.generic_list_item_text_subtext, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    break;
                case LIST_ITEM_TEXT_SUBTEXT_SUBTEXT:
                    view = inflater.inflate(R.layout.generic_list_item_text_subtext2, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.subtitle2 = (TextView) view.findViewById(R.id.text3);
                    break;
                case SETTINGS_LIST_ITEM_TEXT_SUBTEXT_SUBTEXT:
                    view = inflater.inflate(R.layout.settings_list_item_text_subtext2, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.subtitle2 = (TextView) view.findViewById(R.id.text3);
                    break;
                case LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_SUBTEXT:
                    view = inflater.inflate(R.layout.generic_list_item_text_subtext3, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.subtitle2 = (TextView) view.findViewById(R.id.text3);
                    holder.subtitle3 = (TextView) view.findViewById(R.id.text4);
                    break;
                case SETTINGS_LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_SUBTEXT:
                    view = inflater.inflate(R.layout.settings_list_item_text_subtext3, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.subtitle2 = (TextView) view.findViewById(R.id.text3);
                    holder.subtitle3 = (TextView) view.findViewById(R.id.text4);
                    break;
                case LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_SUBTEXT_SUBTEXT:
                    view = inflater.inflate(R.layout.generic_list_item_text_subtext4, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.subtitle2 = (TextView) view.findViewById(R.id.text3);
                    holder.subtitle3 = (TextView) view.findViewById(R.id.text4);
                    holder.subtitle4 = (TextView) view.findViewById(R.id.text5);
                    break;
                case SETTINGS_LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_SUBTEXT_SUBTEXT:
                    view = inflater.inflate(R.layout.settings_list_item_text_subtext4, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.subtitle2 = (TextView) view.findViewById(R.id.text3);
                    holder.subtitle3 = (TextView) view.findViewById(R.id.text4);
                    holder.subtitle4 = (TextView) view.findViewById(R.id.text5);
                    break;
                case LIST_ITEM_SUBTEXT_SUBTEXT_SUBTEXT_BUTTON:
                    view = inflater.inflate(R.layout.generic_list_item_subtext3_button, parent, false);
                    holder = new ViewHolder();
                    // This layout has no title view, so an item with a title fails validateHolder
                    // here.
                    holder.subtitle = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle2 = (TextView) view.findViewById(R.id.text2);
                    holder.subtitle3 = (TextView) view.findViewById(R.id.text3);
                    holder.actionButton = (Button) view.findViewById(R.id.button1);
                    // Its container takes a touch listener after the switch.
                    container = view.findViewById(R.id.list_item_container);
                    break;
                case LIST_ITEM_SUBTEXT_SUBTEXT_BUTTON:
                    view = inflater.inflate(R.layout.generic_list_item_subtext2_button, parent, false);
                    holder = new ViewHolder();
                    holder.subtitle = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle2 = (TextView) view.findViewById(R.id.text2);
                    holder.actionButton = (Button) view.findViewById(R.id.button1);
                    container = view.findViewById(R.id.list_item_container);
                    break;
                case LIST_ITEM_ART_TEXT_SUBTEXT:
                    view = inflater.inflate(R.layout.generic_list_item_art_text_styleable_subtext, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.album_art);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    break;
                case LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU:
                    view = inflater.inflate(R.layout.generic_list_item_art_text_subtext_menu, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.album_art);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.menuIcon = (ImageView) view.findViewById(R.id.context_menu);
                    break;
                case LIST_ITEM_TEXT:
                    view = inflater.inflate(R.layout.generic_list_item_simple, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(android.R.id.text1);
                    break;
                case SETTINGS_LIST_ITEM_TEXT:
                    view = inflater.inflate(R.layout.settings_list_item_text, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(android.R.id.text1);
                    break;
                case LIST_ITEM_TEXT_WITH_DIVIDER:
                    view = inflater.inflate(R.layout.generic_list_item_simple_with_divider, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    break;
                case LIST_ITEM_TEXT_PLAYICON:
                    view = inflater.inflate(R.layout.generic_list_item_text_playicon, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    // Rows with a play icon rely on playbackListener being set.
                    holder.playIcon = new PlaybackIndicatorView(view);
                    break;
                case LIST_ITEM_TEXT_PLAYICON_ICON:
                    view = inflater.inflate(R.layout.generic_list_item_text_playicon_icon, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.icon = (ImageView) view.findViewById(R.id.icon1);
                    holder.playIcon = new PlaybackIndicatorView(view);
                    break;
                case LIST_ITEM_TEXT_SUBTEXT_PLAYICON:
                    view = inflater.inflate(R.layout.generic_list_item_text_subtext_playicon, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.playIcon = new PlaybackIndicatorView(view);
                    break;
                case LIST_ITEM_ART_TEXT_PLAYICON:
                    view = inflater.inflate(R.layout.generic_list_item_art_text_playicon, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.album_art);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.playIcon = new PlaybackIndicatorView(view);
                    break;
                case LIST_ITEM_ART_TEXT_PLAYICON_CONTEXT_MENU:
                    view = inflater.inflate(R.layout.generic_list_item_art_text_playicon_menu, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.album_art);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.playIcon = new PlaybackIndicatorView(view);
                    holder.menuIcon = (ImageView) view.findViewById(R.id.context_menu);
                    break;
                case LIST_ITEM_TEXT_SUBTEXT_CONTEXT_MENU:
                    view = inflater.inflate(R.layout.generic_list_item_text_subtext_menu, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.menuIcon = (ImageView) view.findViewById(R.id.context_menu);
                    break;
                case LIST_ITEM_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU:
                    view = inflater.inflate(R.layout.generic_list_item_text_subtext_playicon_menu, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.playIcon = new PlaybackIndicatorView(view);
                    holder.menuIcon = (ImageView) view.findViewById(R.id.context_menu);
                    break;
                case LIST_ITEM_COUNT_TEXT_PLAYICON_CONTEXT_MENU:
                    view = inflater.inflate(R.layout.generic_list_item_count_text_playicon_menu, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(android.R.id.text1);
                    holder.playIcon = new PlaybackIndicatorView(view);
                    holder.menuIcon = (ImageView) view.findViewById(R.id.context_menu);
                    holder.count = (TextView) view.findViewById(R.id.count);
                    break;
                case LIST_ITEM_COUNT_TEXT_SUBTEXT_PLAYICON:
                    view = inflater.inflate(R.layout.generic_list_item_count_text_subtext_playicon, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.playIcon = new PlaybackIndicatorView(view);
                    holder.count = (TextView) view.findViewById(R.id.count);
                    break;
                case LIST_ITEM_COUNT_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU:
                    view = inflater.inflate(R.layout.generic_list_item_count_text_subtext_playicon_menu, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.playIcon = new PlaybackIndicatorView(view);
                    holder.menuIcon = (ImageView) view.findViewById(R.id.context_menu);
                    holder.count = (TextView) view.findViewById(R.id.count);
                    break;
                case LIST_ITEM_COUNT_TEXT_SUBTEXT_DELETE_DRAG:
                    view = inflater.inflate(R.layout.generic_list_item_count_text_subtext_dragsort, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.deleteButton = (ImageView) view.findViewById(R.id.delete_button);
                    holder.count = (TextView) view.findViewById(R.id.count);
                    break;
                case LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON:
                    view = inflater.inflate(R.layout.generic_list_item_art_text_subtext_playicon, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.album_art);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.playIcon = new PlaybackIndicatorView(view);
                    break;
                case LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU:
                    view = inflater.inflate(R.layout.generic_list_item_art_text_subtext_playicon_menu, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.album_art);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.playIcon = new PlaybackIndicatorView(view);
                    holder.menuIcon = (ImageView) view.findViewById(R.id.context_menu);
                    break;
                case LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_DRAG:
                    view = inflater.inflate(R.layout.generic_list_item_art_text_subtext_playicon_drag, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.album_art);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.playIcon = new PlaybackIndicatorView(view);
                    break;
                case LIST_ITEM_ART_TEXT_SUBTEXT_INFO_PLAYICON_CONTEXT_MENU:
                    view = inflater.inflate(R.layout.generic_list_item_art_text_subtext_info_playicon_menu, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.album_art);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.infoText = (TextView) view.findViewById(R.id.text3);
                    holder.playIcon = new PlaybackIndicatorView(view);
                    holder.menuIcon = (ImageView) view.findViewById(R.id.context_menu);
                    break;
                case LIST_ITEM_ART_TEXT_SUBTEXT_INFO_PLAYICON:
                    view = inflater.inflate(R.layout.generic_list_item_art_text_subtext_info_playicon, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.album_art);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.infoText = (TextView) view.findViewById(R.id.text3);
                    holder.playIcon = new PlaybackIndicatorView(view);
                    break;
                case LIST_ITEM_ART_TEXT_SUBTEXT_SUBTEXT_PLAYICON_CONTEXT_MENU:
                    view = inflater.inflate(R.layout.generic_list_item_art_text_subtext_subtext_playicon_menu, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.album_art);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.subtitle2 = (TextView) view.findViewById(R.id.text3);
                    holder.playIcon = new PlaybackIndicatorView(view);
                    holder.menuIcon = (ImageView) view.findViewById(R.id.context_menu);
                    break;
                case LIST_ITEM_TEXT_PLAYICON_CONTEXT_MENU:
                    view = inflater.inflate(R.layout.generic_list_item_text_playicon_menu, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.playIcon = new PlaybackIndicatorView(view);
                    holder.menuIcon = (ImageView) view.findViewById(R.id.context_menu);
                    break;
                case LIST_ITEM_TEXT_SUBTEXT_DELETE_DRAG:
                    view = inflater.inflate(R.layout.generic_list_item_text_subtext_dragsort, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.deleteButton = (ImageView) view.findViewById(R.id.delete_button);
                    break;
                case LIST_ITEM_ART_TEXT_SUBTEXT_DELETE_DRAG:
                    view = inflater.inflate(R.layout.generic_list_item_art_text_subtext_dragsort, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.album_art);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.deleteButton = (ImageView) view.findViewById(R.id.delete_button);
                    break;
                case LIST_ITEM_DRAG_TEXT_SUBTEXT_PLAYICON:
                    view = inflater.inflate(R.layout.generic_list_item_drag_text_subtext_playicon, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.playIcon = new PlaybackIndicatorView(view);
                    break;
                case LIST_ITEM_TEXT_CHECKBOX:
                    view = inflater.inflate(R.layout.generic_list_item_text_checkbox, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                    break;
                case SETTINGS_LIST_ITEM_TEXT_CHECKBOX:
                    view = inflater.inflate(R.layout.settings_list_item_text_checkbox, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                    break;
                case LIST_ITEM_TEXT_SUBTEXT_CHECKBOX:
                    view = inflater.inflate(R.layout.generic_list_item_text_subtext_checkbox, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                    break;
                case SETTINGS_LIST_ITEM_TEXT_SUBTEXT_CHECKBOX:
                    view = inflater.inflate(R.layout.settings_list_item_text_subtext_checkbox, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                    break;
                case LIST_ITEM_ICON_NUMBER_TEXT_SUBTEXT_CONTEXT_MENU:
                    view = inflater.inflate(R.layout.generic_list_item_icon_number_text_subtext_context_menu, parent, false);
                    holder = new ViewHolder();
                    // The round icon goes into albumArt and the number into iconNumber from
                    // getIconText.
                    holder.albumArt = (ImageView) view.findViewById(R.id.icon);
                    holder.iconNumber = (TextView) view.findViewById(R.id.icon_number);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.menuIcon = (ImageView) view.findViewById(R.id.context_menu);
                    break;
                case LIST_ITEM_ICON_TEXT:
                    view = inflater.inflate(R.layout.generic_list_item_icon_text, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.icon);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    break;
                case PADDED_LIST_ITEM_ICON_TEXT:
                    view = inflater.inflate(R.layout.settings_list_item_icon_text, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.icon);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    break;
                case LIST_ITEM_ICON_TEXT_CHECKBOX:
                    view = inflater.inflate(R.layout.generic_list_item_icon_text_checkbox, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.icon);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                    break;
                case SETTINGS_LIST_ITEM_ICON_TEXT_CHECKBOX:
                    view = inflater.inflate(R.layout.settings_list_item_icon_text_checkbox, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.icon);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                    break;
                case LIST_ITEM_ICON_TEXT_RADIO_BUTTON:
                    view = inflater.inflate(R.layout.generic_list_item_icon_text_radio, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.icon);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.radioButton = (RadioButton) view.findViewById(R.id.list_radio_button);
                    break;
                case LIST_ITEM_ICON_TEXT_SUBTEXT_RADIO_BUTTON:
                    view = inflater.inflate(R.layout.generic_list_item_icon_text_subtext_radio, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.icon);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.radioButton = (RadioButton) view.findViewById(R.id.list_radio_button);
                    break;
                case LIST_ITEM_TEXT_RADIO_BUTTON:
                    view = inflater.inflate(R.layout.generic_list_item_text_radio, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.radioButton = (RadioButton) view.findViewById(R.id.list_radio_button);
                    break;
                case LIST_ITEM_TEXT_SUBTEXT_RADIO_BUTTON:
                    view = inflater.inflate(R.layout.generic_list_item_text_subtext_radio, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.radioButton = (RadioButton) view.findViewById(R.id.list_radio_button);
                    break;
                case LIST_ITEM_RADIO_BUTTON_TEXT:
                    view = inflater.inflate(R.layout.generic_list_item_radio_text, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.radioButton = (RadioButton) view.findViewById(R.id.list_radio_button);
                    break;
                    
                case LIST_ITEM_ICON_TEXT_SUBTEXT:
                    view = inflater.inflate(R.layout.generic_list_item_icon_text_subtext, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.icon);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    break;
                case SETTINGS_LIST_ITEM_ICON_TEXT_SUBTEXT:
                    view = inflater.inflate(R.layout.settings_list_item_icon_text_subtext, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.icon);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    break;
                case LIST_ITEM_ICON_TEXT_SUBTEXT_AUDIO_CUE:
                    view = inflater.inflate(R.layout.generic_list_item_icon_text_subtext_audio_cue, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.icon);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    // The audio cue button becomes the action view.
                    holder.actionView = view.findViewById(R.id.button1);
                    break;
                case SETTINGS_LIST_ITEM_ICON_TEXT_SUBTEXT_AUDIO_CUE:
                    view = inflater.inflate(R.layout.settings_list_item_icon_text_subtext_audio_cue, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.icon);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.actionView = view.findViewById(R.id.button1);
                    break;
                case LIST_ITEM_ICON_TEXT_SUBTEXT_CHECKBOX:
                    view = inflater.inflate(R.layout.generic_list_item_icon_text_subtext_checkbox, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.icon);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    // This layout's checkbox has a different id from the other checkbox layouts.
                    holder.checkBox = (CheckBox) view.findViewById(R.id.list_checkbox);
                    break;
                case LIST_ITEM_ICON_TEXT_SUBTEXT_CONTEXT_MENU:
                    view = inflater.inflate(R.layout.generic_list_item_icon_text_subtext_menu, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.icon);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.menuIcon = (ImageView) view.findViewById(R.id.context_menu);
                    break;
                case LIST_ITEM_TEXT_SUBTEXT_PROGRESSBAR_ICON:
                    view = inflater.inflate(R.layout.generic_list_item_text_subtext_progressbar_icon, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.icon);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
                    // The bar's range is 0 to 100, so item progress values are read against that
                    // scale.
                    holder.progressBar.setMax(100);
                    break;
                case LIST_ITEM_TEXT_AUDIO_CUE:
                    view = inflater.inflate(R.layout.generic_list_item_text_audio_cue, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.actionView = view.findViewById(R.id.button1);
                    break;
                case LIST_ITEM_TEXT_ICON:
                    view = inflater.inflate(R.layout.generic_list_item_text_icon, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.icon = (ImageView) view.findViewById(R.id.icon);
                    break;
                case LIST_ITEM_TEXT_ICON_PLAYICON_CONTEXT_MENU:
                    view = inflater.inflate(R.layout.generic_list_item_text_icon_playicon_menu, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.icon = (ImageView) view.findViewById(R.id.icon1);
                    holder.playIcon = new PlaybackIndicatorView(view);
                    holder.menuIcon = (ImageView) view.findViewById(R.id.context_menu);
                    break;
                case LIST_ITEM_ART_TEXT_ICON_PLAYICON_CONTEXT_MENU:
                    view = inflater.inflate(R.layout.generic_list_item_art_text_icon_playicon_menu, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.icon = (ImageView) view.findViewById(R.id.icon1);
                    holder.playIcon = new PlaybackIndicatorView(view);
                    holder.albumArt = (ImageView) view.findViewById(R.id.album_art);
                    holder.menuIcon = (ImageButton) view.findViewById(R.id.context_menu);
                    break;
                case LIST_ITEM_TEXT_INC_DEC_COUNTERBOX:
                    view = inflater.inflate(R.layout.generic_list_item_text_inc_dec_counterbox, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    // Counter layout: decrement and increment buttons around a counter text.
                    holder.decButton = (ImageButton) view.findViewById(R.id.dec_button);
                    holder.incButton = (ImageButton) view.findViewById(R.id.inc_button);
                    holder.counterText = (TextView) view.findViewById(R.id.counter_text);
                    // The counter screens give the counter's value as the row's subtitle.
                    holder.subtitle = holder.counterText;
                    // Visibility of this bar is set by applyEnabledAlpha from the item's dimmed
                    // flag.
                    holder.progressBar = (ProgressBar) view.findViewById(R.id.counter_text_progress);
                    // Its container takes a touch listener after the switch.
                    container = view.findViewById(R.id.list_item_container);
                    break;
                case LIST_ITEM_ART_TEXT_SUBTEXT_AUDIO_CUE:
                    view = inflater.inflate(R.layout.generic_list_item_art_text_subtext_audio_cue, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.art);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.actionView = view.findViewById(R.id.button1);
                    break;
                case LIST_ITEM_SPEAKER_SEEKBAR:
                    view = inflater.inflate(R.layout.generic_list_item_speaker_seekbar, parent, false);
                    holder = new ViewHolder();
                    holder.speakerMuteButton = (ImageView) view.findViewById(R.id.speaker_mute_button);
                    // Speaker row: mute button, seek bar and a progress bar shown while the row is
                    // dimmed.
                    holder.speakerSeekBar = (PlayFiSeekBar) view.findViewById(R.id.list_item_seek_bar);
                    holder.progressBar = (ProgressBar) view.findViewById(R.id.seekbar_progress);
                    break;
                case LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_PLAYICON:
                    view = inflater.inflate(R.layout.generic_list_item_text_subtext2_playicon, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(android.R.id.title);
                    holder.subtitle = (TextView) view.findViewById(android.R.id.text1);
                    holder.subtitle2 = (TextView) view.findViewById(android.R.id.text2);
                    holder.playIcon = new PlaybackIndicatorView(view);
                    break;
                case LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_PLAYICON_ICON:
                    view = inflater.inflate(R.layout.generic_list_item_text_subtext2_playicon_icon, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(android.R.id.title);
                    holder.subtitle = (TextView) view.findViewById(android.R.id.text1);
                    holder.subtitle2 = (TextView) view.findViewById(android.R.id.text2);
                    holder.playIcon = new PlaybackIndicatorView(view);
                    holder.icon = (ImageView) view.findViewById(R.id.icon);
                    break;
                case LIST_ITEM_ART_TEXT_PLAYICON_ICON:
                    view = inflater.inflate(R.layout.generic_list_item_art_text_playicon_icon, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.album_art);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.playIcon = new PlaybackIndicatorView(view);
                    holder.icon = (ImageView) view.findViewById(R.id.icon1);
                    break;
                case LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_ICON:
                    view = inflater.inflate(R.layout.generic_list_item_art_text_subtext_playicon_icon, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.album_art);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.playIcon = new PlaybackIndicatorView(view);
                    holder.icon = (ImageView) view.findViewById(R.id.icon1);
                    break;
                case LIST_ITEM_INDETERMINATE_PROGRESSBAR:
                    view = inflater.inflate(R.layout.generic_list_item_indeterminite_progressbar, parent, false);
                    // The holder gets no views at all, so only an item carrying none of the data
                    // validateHolder checks can use this layout.
                    holder = new ViewHolder();
                    break;
                case LIST_ITEM_DIALOG_SPINNER:
                    view = inflater.inflate(R.layout.generic_list_item_dialog_spinner, parent, false);
                    holder = new ViewHolder();
                    holder.spinner = (Spinner) view.findViewById(R.id.spinner);
                    break;
                case LIST_ITEM_ICON_TEXT_INDETERMINATE_PROGRESSBAR:
                    view = inflater.inflate(R.layout.generic_list_item_icon_text_progressbar, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.icon);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    break;
                case LIST_ITEM_TEXT_SWITCH_PROGRESSBAR:
                    view = inflater.inflate(R.layout.generic_list_item_text_switch_progressbar, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    // Switch row with both a seek bar and a switch, each bound from the item.
                    holder.switchSeekBar = (SeekBar) view.findViewById(R.id.seekbar);
                    holder.switchButton = (CompoundButton) view.findViewById(R.id.switch_button);
                    break;
                case LIST_ITEM_PROGRESSBAR_TEXT_SUBTEXT:
                    view = inflater.inflate(R.layout.generic_list_item_progressbar_text_subtext, parent, false);
                    holder = new ViewHolder();
                    holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    break;
                case LIST_ITEM_CIRCLE_NUMBER_TEXT_SUBTEXT:
                    view = inflater.inflate(R.layout.generic_list_item_circle_number_text_subtext, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.icon);
                    holder.iconNumber = (TextView) view.findViewById(R.id.icon_number);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    break;
                case LIST_ITEM_CIRCLE_NUMBER_TEXT_SUBTEXT_CONTEXT_MENU:
                    view = inflater.inflate(R.layout.generic_list_item_circle_number_text_subtext_context_menu, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.icon);
                    holder.iconNumber = (TextView) view.findViewById(R.id.icon_number);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.menuIcon = (ImageView) view.findViewById(R.id.context_menu);
                    break;

                case SETTINGS_LIST_ITEM_ICON_NUMBER_TEXT_SUBTEXT_CONTEXT_MENU:
                    view = inflater.inflate(R.layout.settings_list_item_icon_number_text_subtext_context_menu, parent, false);
                    holder = new ViewHolder();
                    holder.albumArt = (ImageView) view.findViewById(R.id.icon);
                    holder.iconNumber = (TextView) view.findViewById(R.id.icon_number);
                    holder.title = (TextView) view.findViewById(R.id.text1);
                    holder.subtitle = (TextView) view.findViewById(R.id.text2);
                    holder.menuIcon = (ImageView) view.findViewById(R.id.context_menu);
                    break;

                default:
                    // Any layout type without a case fails at inflation time, naming the type.
                    throw new UnsupportedOperationException("Layout [" + layout + "] isn't supported");
            }
            if (container != null) {
                // One listener per inflated row, made once, not on each bind.
                container.setOnTouchListener(new ContainerTouchListener(this));
            }

            // Stored for applyEnabledAlpha, whose special branches assume the views those layouts
            // look up.
            holder.layoutType = layout;
            view.setTag(holder);

            // Padding is applied only at inflation, so a recycled view keeps the padding of its
            // first bind.
            ApplicationSingleton.applyPadding(view, paddingSide);
        } else {
            // The tag must be a holder set above; a view from elsewhere would fail this cast.
            holder = (ViewHolder) view.getTag();
        }

        // Set on every bind so a recycled row never keeps the previous item's description.
        view.setContentDescription(item.getContentDescription());

        // Validate the layout type and the data to see if they match
        validateHolder(item, holder);

        // Common logic for data binding, only bind what's available
        if (holder.albumArt != null) {
            // The item's own image resource wins. Without one, rows lacking an icon view fall back
            // to the icon resource, while rows with one keep -1. Example: image -1, icon 7, no
            // icon view gives res 7; the same item in a row with an icon view gives res -1, so the
            // art comes from drawable, URL or default.
            int res = item.getImageRes() != -1 || holder.icon != null ? item.getImageRes() : item.getIconRes();
            String url = item.getImageUrl();
            Drawable d = item.getImageDrawable();
            // The item's default image beats the adapter's default icon; it is used both as the
            // fallback and as what loadArt receives.
            final int defaultRes = item.getDefaultImageRes() != -1 ? item.getDefaultImageRes() : defaultIconRes;
            if (item.hasCircleBackground()) {
                // setBackground exists from API level 16; older releases need
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.albumArt.setBackground(
                            ContextCompat.getDrawable(layoutInflater.getContext(), WHITE_CIRCLE_BACKGROUND));
                } else {
                    holder.albumArt.setBackgroundDrawable(
                            ContextCompat.getDrawable(layoutInflater.getContext(),  WHITE_CIRCLE_BACKGROUND));
                }
            }
            // Order of sources: resource, then drawable, then a non-blank URL through loadArt,
            // then the default resource alone.
            if (res != -1) {
                holder.albumArt.setImageResource(res);
            } else if (d != null) {
                holder.albumArt.setImageDrawable(d);
            } else if (org.apache.commons.lang3.StringUtils.isNotBlank(url)) {
                loadArt(holder, url, defaultRes);
            } else {
                holder.albumArt.setImageResource(defaultRes);
            }
            // Visibility comes from the item on every bind, whatever source was used.
            holder.albumArt.setVisibility(item.getImageVisibility());
        }
        if (holder.iconNumber != null) {
            String text = item.getIconText();
            // Set even when null, which empties the text, so a recycled row drops the old number.
            holder.iconNumber.setText(text);
        }
        if (holder.icon != null) {
            int res = item.getIconRes();
            // With -1 the view keeps whatever image it showed before.
            if (res != -1) {
                holder.icon.setImageResource(res);
            }
            // The listener decides per item and position whether the icon gets a click listener.
            if (adapterListener.hasIconClick(item, position)) {
                holder.icon.setOnClickListener(new IconClickListener(GenericListAdapter.this, item, position));
            }
        }
        CharSequence text = item.getTitle();
        // A null title leaves the view's existing text in place.
        if (text != null && holder.title != null) {
            holder.title.setText(text);
        }
        CharSequence count = item.getCounterText();
        if (holder.counterText != null) {
            if (count != null) {
                holder.counterText.setText(count);
            }
            // The counter view itself is handed to the listener so the callback can read or change
            // it.
            holder.counterText.setOnClickListener(new TextClickListener(this, item, position, holder.counterText));
        }

        if (holder.decButton != null) {
            // Both step buttons get touch listeners holding the counter view, so they can update
            // the shown value.
            holder.decButton.setOnTouchListener(new DecTouchListener(this, item, position, holder.counterText));
        }
        if (holder.incButton != null) {
            holder.incButton.setOnTouchListener(new IncTouchListener(this, item, position, holder.counterText));
        }
        if (holder.speakerSeekBar != null) {
            // Max is set before progress because the seek bar clamps progress to its current max.
            holder.speakerSeekBar.setMax(item.getSeekBarMax());
            int progress = item.getSeekBarProgress();
            // -1 means no progress value from the item.
            if (progress != -1) {
                holder.speakerSeekBar.setProgress(progress);
            }
            final int tint = item.getSeekBarTint();
            // -666 leaves the existing tint untouched; any other value tints bar, track and thumb.
            if (tint != -666) {
                setSeekBarTint(holder.speakerSeekBar, tint);
            }
            // Listener is replaced on each bind so it reports the current item and position.
            holder.speakerSeekBar.setOnSeekBarChangeListener(new SpeakerSeekListener(GenericListAdapter.this, item, position));

            boolean muted = item.isMuted();
            if (holder.speakerMuteButton != null) {
                holder.speakerMuteButton.setOnClickListener(new MuteClickListener(this, item, position));
                // Level 1 when muted, 0 otherwise, picking the mute button's drawable state.
                holder.speakerMuteButton.setImageLevel(muted ? 1 : 0);
            }
            //Set position
            holder.speakerSeekBar.setProgress(progress);
            //Disable seekbar when muted
            holder.speakerSeekBar.setEnabled(!muted);
        }
        if (holder.switchSeekBar != null) {
            // Max before progress, for the same clamping reason as the speaker seek bar.
            holder.switchSeekBar.setMax(item.getSeekBarMax());
            int progress = item.getSeekBarProgress();
            if (progress != -1) {
                holder.switchSeekBar.setProgress(progress);
            }
            // Follows the item's enabled flag, not the dimmed flag.
            holder.switchSeekBar.setEnabled(item.isEnabled());
            holder.switchSeekBar.setOnSeekBarChangeListener(new ActionButtonListener(this, item, position));
        }
        if (holder.subtitle != null) {
            final String subtitle = item.getSubText();
            int visibility;
            // Null and empty subtitles both count as absent.
            if (subtitle != null && !subtitle.equals("")) {
                holder.subtitle.setText(subtitle);
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            // Visibility is only applied when the item asks for it
            if (item.hidesEmptySubtitle()) {
                // Only items that ask for it hide the view; others keep an empty subtitle laid
                // out, and a missing subtitle then leaves the old text.
                holder.subtitle.setVisibility(visibility);
            }
            // Captured before the first item colour, so it holds the layout's colours.
            if (holder.defaultTextColors == null) {
                holder.defaultTextColors = holder.subtitle.getTextColors();
            }
            // Default colours are restored explicitly so a recycled row loses a colour set by
            // another item.
            if (item.usesDefaultSubtitleColor()) {
                holder.subtitle.setTextColor(holder.defaultTextColors);
            } else {
                int subtextColor = item.getSubtitleColor();
                // -666 leaves the current colour, which on a recycled row may be another item's.
                if (subtextColor != -666) {
                    holder.subtitle.setTextColor(subtextColor);
                }
            }
            // Masks the subtitle for items flagged as passwords.
            if (item.isSubtitlePassword()) {
                holder.subtitle.setTransformationMethod(new PasswordTransformationMethod());
            }
        }
        // Further subtitles bind only when the item has text and the layout has the view.
        String subtitle2 = item.getSubtitle2();
        if (subtitle2 != null && holder.subtitle2 != null) {
            holder.subtitle2.setText(subtitle2);
        }
        String subtitle3 = item.getSubtitle3();
        if (subtitle3 != null && holder.subtitle3 != null) {
            holder.subtitle3.setText(subtitle3);
        }
        String subtitle4 = item.getSubtitle4();
        if (subtitle4 != null && holder.subtitle4 != null) {
            holder.subtitle4.setText(subtitle4);
        }
        // Info text, and its colour, are bound only when both text and view exist.
        text = item.getInfoText();
        if (text != null && holder.infoText != null) {
            holder.infoText.setText(text);
            // Captured on the first bind that shows info text, before any item colour.
            if (holder.infoTextColors == null) {
                holder.infoTextColors = holder.infoText.getTextColors();
            }
            if (item.usesDefaultInfoTextColor()) {
                holder.infoText.setTextColor(holder.infoTextColors);
            } else {
                int infoTextColor = item.getInfoTextColor();
                // -666 leaves the current info colour unchanged.
                if (infoTextColor != -666) {
                    holder.infoText.setTextColor(infoTextColor);
                }
            }
        }
        if (holder.menuIcon != null) {
            // The menu icon always gets a click listener carrying item and position.
            holder.menuIcon.setOnClickListener(new InfoClickListener(this, item, position));
        }
        if (holder.checkBox != null) {
            // Checkbox state comes from the item on every bind.
            holder.checkBox.setChecked(item.isChecked());
            final int tint = item.getCheckBoxTint();
            // -666 leaves the button tint as it is.
            if (tint != -666) {
                setButtonTint(holder.checkBox, tint);
            }
        }
        if (holder.switchButton != null) {
            final int tint = item.getCheckBoxTint();
            if (tint != -666) {
                setButtonTint(holder.switchButton, tint);
            }
            // The listener is attached before setChecked, so when the recycled switch's state
            // differs from the item's, binding itself fires the change callback for this item.
            holder.switchButton.setOnCheckedChangeListener(new CheckedChangeListener(this, item, position));
            holder.switchButton.setChecked(item.isChecked());
        }
        if (holder.radioButton != null) {
            // The radio button takes no clicks of its own; its state comes only from the item.
            holder.radioButton.setClickable(false);
            holder.radioButton.setChecked(item.isChecked());
            final int tint = item.getRadioButtonTint();
            if (tint != -666) {
                setButtonTint(holder.radioButton, tint);
            }
        }
        int progressValue = item.getProgress();
        if (holder.progressBar != null) {
            // -333 hides the bar but keeps its space; other values, -1 included, set progress and
            // show it.
            if (progressValue == -333) {
                holder.progressBar.setVisibility(View.INVISIBLE);
            } else {
                holder.progressBar.setProgress(progressValue);
                holder.progressBar.setVisibility(View.VISIBLE);
            }
        }
        if (holder.actionView != null) {
            // A dimmed action view drops to alpha 0.2.
            boolean dimEnabled = item.isActionDimmed();
            setViewAlpha(holder.actionView, dimEnabled);
            // Click listener replaced every bind so it carries the current item.
            holder.actionView.setOnClickListener(new ButtonClickListener(this, item, position));
        }
        if (holder.actionButton != null) {
            text = item.getButtonText();
            if (text != null) {
                // A null button text leaves the previous label.
                holder.actionButton.setText(text);
            }
            holder.actionButton.setOnClickListener(new ButtonClick2Listener(this, item, position));
        }

        // Runs after the progress block, so for the counter and speaker layouts its progress bar
        // visibility replaces the one set from the item's progress.
        applyEnabledAlpha(holder, item.isDimmed(), item);
        // Runs after applyEnabledAlpha, so the title's alpha is always settled here.
        applyTitleAlpha(holder, item.isTitleDimmed());
        // Updates selectedPosition as a side effect when this row is active.
        bindPlaybackState(holder, item, position);
        setItemSelected(holder, item, position);

        if (holder.count != null) {
            CharSequence countText;
            // Example: position 4 shows "5" unless counts are overridden, when the item's count
            // text shows.
            if(overridesCountView) {
                countText = item.getCountText();
            } else {
                countText = String.valueOf(position + 1);
            }
            holder.count.setText(countText);
        }
        if (holder.deleteButton != null) {
            // Each delete button carries its item and position.
            holder.deleteButton.setOnClickListener(new DeleteClickListener(this, item, position));
        }
        if (holder.spinner != null) {
            // The spinner adapter is replaced on every bind from the item.
            holder.spinner.setAdapter(item.getSpinnerAdapter());
            int pos = item.getSpinnerSelection();
            // -1 keeps the spinner's own selection.
            if (pos != -1) {
                holder.spinner.setSelection(pos);
            }
            // Select and touch listeners both carry the current item and position.
            holder.spinner.setOnItemSelectedListener(new SpinnerSelectListener(this, item, position));
            holder.spinner.setOnTouchListener(new SpinnerTouchListener(this, item, position));
            final Spinner mSpinner = holder.spinner;
            // A global layout listener is added on the spinner's view tree during binding.
            mSpinner.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this, mSpinner, item, position));
            // The same variable is reused for the prompt string id; -1 skips it.
            pos = item.getSpinnerPromptId();
            if(pos != -1) {
                mSpinner.setPromptId(pos);
            }
        }

        return view;
    }

    /**
     * Replace items and re add all the items specified
     *
     * @param items list of items to replace the selected items with
     */
    public void replaceItems(List<ListItem> items) {
        // The list is cleared first, so addItems sees it empty and, with playback on and new items
        // present, subscribes again even if already subscribed. No change notification is sent.
        this.items.clear();
        addItems(items);
    }

    /**
     * Start listening to the image loader again, after the adapter was handed to a list.
     */
    public void attach() {
        // Also happens implicitly each time loadArt starts a new remote load.
        tagRegistry.addListener(this);
    }

    /**
     * Clean up this adapter, this will clean all the tags and stop the playerlisteners
     * This should only be called once this adapter isn't used anymore
     */
    public void release() {
        // Stops image callbacks first so the pending tags can't change while they are
        // unregistered.
        tagRegistry.removeListener(this);
        for (String tag : tags) {
            // Unregisters loads that never reported finishing or failing.
            tagRegistry.unregisterTag(tag);
        }
        tags.clear();
        // Read into a local before the null check and dismiss.
        PopupMenu menu = popupMenu;
        if (menu != null) {
            menu.dismiss();
        }

        // Uses the zone current at this call, as unregisterPlayer does.
        if (playbackEnabled) {
            PlayerManager.getInstance().removeListener(this, ApplicationSingleton.getInstance().getCurrentZone());
        }
        // Leaves no stale active row for a later reuse.
        selectedPosition = -1;
    }

    /**
     * Loads art into the row. file and content URIs load on every bind without tags. Other URLs
     * are remembered as the art view's tag: binding the same URL again does nothing, and a new one
     * unregisters the old first. Example: view tagged "a", url "b" unregisters "a", loads "b" and
     * tags "b"; url "b" again is skipped.
     */
    private void loadArt(ViewHolder holder, String url, int defaultRes) {
        // Local URIs bypass tag tracking, so release never unregisters them.
        boolean fileUri = url.startsWith("file://") || url.startsWith("content://");
        boolean newUrl;
        if (fileUri) {
            //File uri's don't use the tagregistry
            newUrl = true;
        } else {
            // The art view's tag holds the remote URL it last loaded, or null.
            String oldUrl = (String) holder.albumArt.getTag();
            if (oldUrl != null) {
                if (!oldUrl.equals(url))  {
                    //Remove old url
                    tagRegistry.unregisterTag(oldUrl);

                    //register new url
                    newUrl = true;
                } else {
                    //old url same as new url
                    newUrl = false;
                }
            } else {
                //old url was null -> url is a new url
                newUrl = true;
            }
        }
        if (newUrl) {
            // defaultRes goes to the loader along with the URL and target view.
            tagRegistry.loadImage(url, holder.albumArt, defaultRes);
            if (!fileUri) {
                // Re-added with each new remote load, so the adapter listens without attach.
                tagRegistry.addListener(this);
                //Store url for future reference
                holder.albumArt.setTag(url);
            }
        }
    }

    /**
     * Play-icon rows ask the playback listener; an active row is shown, recorded as selected, and
     * animates only while the current zone is playing. Inactive rows hide the icon. Rows without a
     * play icon but with a now-playing icon just toggle that icon.
     */
    private void bindPlaybackState(ViewHolder holder, ListItem item, int position) {
        if (holder.playIcon != null) {
            if (playbackListener.isItemActive(item, position)) {
                holder.playIcon.setVisibility(View.VISIBLE);
                // Last active row bound wins; with two active rows, whichever bound later is kept.
                selectedPosition = position;
                // Playing state is read for the current zone at bind time, not from the last
                // event.
                if (PlayerManager.getInstance().isPlaying(ApplicationSingleton.getInstance().getCurrentZone())) {
                    holder.playIcon.startIndicators();
                } else {
                    holder.playIcon.resetIndicators();
                }
            } else {
                holder.playIcon.setVisibility(View.GONE);
            }
        } else if (holder.nowPlayingIcon != null) {
            if (playbackListener != null) {
                if (playbackListener.isItemActive(item, position)) {
                    holder.nowPlayingIcon.setVisibility(View.VISIBLE);
                    selectedPosition = position;
                } else {
                    holder.nowPlayingIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Throws IllegalStateException for the first piece of item data the holder has no view for. It
     * runs on every bind, so a mismatched item fails when it scrolls into view, not when it is
     * added.
     */
    private void validateHolder(ListItem item, ViewHolder holder) {
        // URL or image resource needs an art view; a drawable is not checked.
        if ((item.getImageUrl() != null || item.getImageRes() != -1) &&
                holder.albumArt == null) {
            throw new IllegalStateException("Image provided without mIconImageView, "
                    + "check for correct usage of AdapterLayoutTypeEnum");
        }
        if (item.getIconText() != null &&
                holder.iconNumber == null) {
            throw new IllegalStateException("Text provided without mIconTextView, "
                    + "check for correct usage of AdapterLayoutTypeEnum");
        }
        if (item.getTitle() != null &&
                holder.title == null) {
            throw new IllegalStateException("Text provided without mTitleTextView, "
                    + "check for correct usage of AdapterLayoutTypeEnum");
        }
        if (item.getSubtitle() != null &&
                holder.subtitle == null) {
            throw new IllegalStateException("Text provided without mSubTitleTextView1, "
                    + "check for correct usage of AdapterLayoutTypeEnum");
        }
        if (item.getSubtitle2() != null &&
                holder.subtitle2 == null) {
            throw new IllegalStateException("Text provided without mSubTitleTextView2, "
                    + "check for correct usage of AdapterLayoutTypeEnum");
        }
        if (item.getSubtitle3() != null &&
                holder.subtitle3 == null) {
            throw new IllegalStateException("Text provided without mSubTitleTextView3, "
                    + "check for correct usage of AdapterLayoutTypeEnum");
        }
        if (item.getSubtitle4() != null &&
                holder.subtitle4 == null) {
            throw new IllegalStateException("Text provided without mSubTitleTextView4, "
                    + "check for correct usage of AdapterLayoutTypeEnum");
        }
        // A row with art but no icon view shows the icon resource as its art.
        if (item.getIconRes() != -1 &&
                holder.icon == null && holder.albumArt == null) {
            throw new IllegalStateException("Icon Resource provided without mIcon, "
                    + "check for correct usage of AdapterLayoutTypeEnum");

        }
        if (item.getInfoText() != null &&
                holder.infoText == null) {
            throw new IllegalStateException("Text provided without mInfoTextView, "
                    + "check for correct usage of AdapterLayoutTypeEnum");
        }
        // Any menu resource other than -1 needs a menu icon.
        if (item.getMenuRes() != -1 &&
                holder.menuIcon == null) {
            throw new IllegalStateException("Menu Resource provided without mMenuIcon, "
                    + "check for correct usage of AdapterLayoutTypeEnum");
        }
        // A value needs a progress bar to show it; -1 (none) and -333 (hidden) need none.
        if (item.getProgress() != -1 && item.getProgress() != -333 &&
                holder.progressBar == null) {
            throw new IllegalStateException("Value provided without mProgressBar, "
                    + "check for correct usage of AdapterLayoutTypeEnum");
        }
        // A now-playing icon requires a playback listener.
        if (playbackListener == null &&
                holder.nowPlayingIcon != null) {
            throw new IllegalStateException("Layout with now playing icon "
                    + "without PlayQueryInterface");
        }
        if (item.getCounterText() != null &&
                holder.counterText == null) {
            throw new IllegalStateException("Counter provided without mCounterText, "
                    + "check for correct usage of AdapterLayoutTypeEnum");
        }
        // A seek bar value needs either the speaker or the switch seek bar.
        if (item.getSeekBarProgress() != -1 &&
                holder.speakerSeekBar == null &&
                holder.switchSeekBar == null) {
            throw new IllegalStateException("Seekbar value provided without mSeekBar, "
                    + "check for correct usage of AdapterLayoutTypeEnum");
        }
        if (item.getSpinnerAdapter() != null &&
                holder.spinner == null) {
            throw new IllegalStateException("Spinner adapter provided without mSpinner, "
                    + "check for correct usage of AdapterLayoutTypeEnum");
        }
        // Count text needs a count view and count override; either missing throws.
        if (item.getCountText() != null) {
            if(holder.count == null) {
                throw new IllegalStateException("Count provided without mCountView, "
                        + "check for correct usage of AdapterLayoutTypeEnum");
            } else if(!overridesCountView) {
                throw new IllegalStateException("Count provided without overriding default countview behavior, "
                        + "check for correct usage ofoverrideDefaultCountViewUpdates");
            }
        }
    }

    /**
     * Builds a new popup anchored to the clicked view each time, inflates the item's menu
     * resource, lets the listener prepare it and wires clicks and dismissal, then shows it. The
     * popup is kept so release can dismiss it.
     */
    void showPopupMenu(final View view, final ListItem item, final int position) {
        popupMenu = new PopupMenu(view.getContext(), view);
        popupMenu.inflate(item.getMenuRes());

        if (menuListener != null) {
            menuListener.onMenuPrepared(popupMenu, item, position);
            popupMenu.setOnMenuItemClickListener(new MenuItemListener(this, item, position));
            popupMenu.setOnDismissListener(new MenuDismissListener(this, item, position));
        }
        popupMenu.show();
    }

    /**
     * The flag parameter carries the item's dimmed state: true fades the row. Counter rows fade to
     * 0.3, show their progress bar and disable input. Speaker rows do likewise but disable the
     * mute button. Other rows fade each present view.
     */
    private void applyEnabledAlpha(ViewHolder holder, boolean enabled, ListItem item) {
        // Presence flags for the default branch, computed once up front.
        boolean t1 = holder.albumArt != null;
        boolean t2 = holder.iconNumber != null;
        boolean t3 = holder.title != null;
        boolean t4 = holder.subtitle != null;
        boolean t5 = holder.subtitle2 != null;
        boolean t6 = holder.subtitle3 != null;
        boolean t7 = holder.subtitle4 != null;
        boolean t8 = holder.infoText != null;
        boolean t9 = holder.menuIcon != null;
        boolean t10 = holder.checkBox != null;
        boolean t11 = holder.switchButton != null;
        boolean t12 = holder.radioButton != null;
        boolean t13 = holder.count != null;
        boolean t14 = holder.decButton != null;
        boolean t15 = holder.incButton != null;
        boolean t16 = holder.counterText != null;
        boolean t17 = holder.speakerSeekBar != null;
        boolean t18 = holder.spinner != null;
        boolean t19 = holder.switchSeekBar != null;

        switch (holder.layoutType) {
            case LIST_ITEM_TEXT_INC_DEC_COUNTERBOX:
                if (enabled) {
                    holder.decButton.setAlpha((float) 0.3);
                    holder.incButton.setAlpha((float) 0.3);
                    holder.counterText.setAlpha((float) 0.3);
                    // Replaces the visibility set earlier from the item's progress value.
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.decButton.setAlpha((float) 1.0);
                    holder.incButton.setAlpha((float) 1.0);
                    holder.counterText.setAlpha((float) 1.0);
                    holder.progressBar.setVisibility(View.GONE);
                }
                // The counter controls are disabled exactly when the row is dimmed.
                holder.counterText.setEnabled(!enabled);
                holder.decButton.setEnabled(!enabled);
                holder.incButton.setEnabled(!enabled);
                break;
            case LIST_ITEM_SPEAKER_SEEKBAR:
                if (enabled) {
                    holder.speakerSeekBar.setAlpha((float) 0.3);
                    holder.speakerMuteButton.setAlpha((float) 0.3);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    // The mute button is locked while the row is dimmed.
                    holder.speakerMuteButton.setEnabled(false);
                } else {
                    holder.speakerSeekBar.setAlpha((float) 1.0);
                    holder.speakerMuteButton.setAlpha((float) 1.0);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.speakerMuteButton.setEnabled(true);
                    // Reused so the seek bar below stays disabled when muted. Example: not dimmed,
                    // muted gives true, so setEnabled(false); not dimmed, unmuted enables it.
                    enabled = item.isMuted();
                }
                // Dimmed rows always disable the seek bar.
                holder.speakerSeekBar.setEnabled(!enabled);
                break;
            default:
                // Art, step buttons, seek bars and spinner fade to 0.5; text, menu, checkbox,
                // switch, radio and count fade to 0.2. Action, delete, icon, play icon and mute
                // views keep their alpha.
                if (enabled) {
                    if (t1) {
                        holder.albumArt.setAlpha((float) 0.5);
                    }
                    if (t2) {
                        holder.iconNumber.setAlpha((float) 0.2);
                    }
                    if (t3) {
                        holder.title.setAlpha((float) 0.2);
                    }
                    if (t4) {
                        holder.subtitle.setAlpha((float) 0.2);
                    }
                    if (t5) {
                        holder.subtitle2.setAlpha((float) 0.2);
                    }
                    if (t6) {
                        holder.subtitle3.setAlpha((float) 0.2);
                    }
                    if (t7) {
                        holder.subtitle4.setAlpha((float) 0.2);
                    }
                    if (t8) {
                        holder.infoText.setAlpha((float) 0.2);
                    }
                    if (t9) {
                        holder.menuIcon.setAlpha((float) 0.2);
                    }
                    if (t10) {
                        holder.checkBox.setAlpha((float) 0.2);
                    }
                    if (t11) {
                        holder.switchButton.setAlpha((float) 0.2);
                    }
                    if (t12) {
                        holder.radioButton.setAlpha((float) 0.2);
                    }
                    if (t13) {
                        holder.count.setAlpha((float) 0.2);
                    }
                    if (t14) {
                        holder.decButton.setAlpha((float) 0.5);
                    }
                    if (t15) {
                        holder.incButton.setAlpha((float) 0.5);
                    }
                    if (t16) {
                        holder.counterText.setAlpha((float) 0.2);
                    }
                    if (t17) {
                        holder.speakerSeekBar.setAlpha((float) 0.5);
                    }
                    if (t18) {
                        holder.spinner.setAlpha((float) 0.5);
                    }
                    if (t19) {
                        holder.switchSeekBar.setAlpha((float) 0.5);
                    }
                } else {
                    // Every present view is restored to full alpha so a recycled row loses an
                    // earlier dimming.
                    if (t1) {
                        holder.albumArt.setAlpha((float) 1.0);
                    }
                    if (t2) {
                        holder.iconNumber.setAlpha((float) 1.0);
                    }
                    if (t3) {
                        holder.title.setAlpha((float) 1.0);
                    }
                    if (t4) {
                        holder.subtitle.setAlpha((float) 1.0);
                    }
                    if (t5) {
                        holder.subtitle2.setAlpha((float) 1.0);
                    }
                    if (t6) {
                        holder.subtitle3.setAlpha((float) 1.0);
                    }
                    if (t7) {
                        holder.subtitle4.setAlpha((float) 1.0);
                    }
                    if (t8) {
                        holder.infoText.setAlpha((float) 1.0);
                    }
                    if (t9) {
                        holder.menuIcon.setAlpha((float) 1.0);
                    }
                    if (t10) {
                        holder.checkBox.setAlpha((float) 1.0);
                    }
                    if (t11) {
                        holder.switchButton.setAlpha((float) 1.0);
                    }
                    if (t12) {
                        holder.radioButton.setAlpha((float) 1.0);
                    }
                    if (t13) {
                        holder.count.setAlpha((float) 1.0);
                    }
                    if (t14) {
                        holder.decButton.setAlpha((float) 1.0);
                    }
                    if (t15) {
                        holder.incButton.setAlpha((float) 1.0);
                    }
                    if (t16) {
                        holder.counterText.setAlpha((float) 1.0);
                    }
                    if (t17) {
                        holder.speakerSeekBar.setAlpha((float) 1.0);
                    }
                    if (t18) {
                        holder.spinner.setAlpha((float) 1.0);
                    }
                    if (t19) {
                        holder.switchSeekBar.setAlpha((float) 1.0);
                    }
                } break;
        }
    }

    /**
     * Always sets the title's alpha, so a dimmed row whose title isn't dimmed ends with its title
     * at 1.0, replacing the 0.2 just applied.
     */
    private void applyTitleAlpha(ViewHolder holder, boolean enabled) {
        if (holder.title != null) {
            // A dimmed title sits at 0.4.
            float alpha = enabled ? (float) 0.4 : (float) 1.0;
            holder.title.setAlpha(alpha);
        }
    }

    /**
     * True gives 0.2, false full alpha.
     */
    private void setViewAlpha(View view, boolean enabled) {
        view.setAlpha(enabled ? (float) 0.2 : (float) 1.0);
    }

    /** Tints the bar, its track and its thumb of a row's seek bar with one colour. */
    private void setSeekBarTint(SeekBar seekBar, int tint) {
        // One colour for every state of bar, track and thumb.
        ColorStateList colors = ColorStateList.valueOf(tint);
        seekBar.setProgressTintList(colors);
        seekBar.setProgressBackgroundTintList(colors);
        seekBar.setThumbTintList(colors);
    }

    /**
     * CompoundButtonCompat applies the tint on older platform versions as well.
     */
    private void setButtonTint(CompoundButton button, int tint) {
        CompoundButtonCompat.setButtonTintList(button, ColorStateList.valueOf(tint));
    }

    /**
     * Add a collection of items to the current loaded items
     *
     * @param items list of items to add
     */
    public void addItems(List<ListItem> items) {
        // Subscribes only when an empty list gains items; clearItems doesn't unsubscribe, so
        // adding after it subscribes again.
        if (playbackEnabled && this.items.isEmpty() && !items.isEmpty()) {
            PlayerManager.getInstance().addListener(this, ApplicationSingleton.getInstance().getCurrentZone());
        }
        // Currently accepts every item; items are only checked when bound.
        validateItems(items, adapterListener);
        this.items.addAll(items);
    }

    /**
     * Hook for checking items before they are used; accepts every item.
     * @param items The list to check.
     * @param listener The adapter listener of this list.
     */
    private void validateItems(List<ListItem> items, AdapterListener listener) {
    }

    /**
     * Listener that will control any event concerning the list's state
     */
    public interface AdapterListener {

        /**
         * Does the icon of this item have an action when clicked
         *
         * @param item  the item to check for
         * @return      true if there is an action, false if not
         */
        default boolean hasIconClick(ListItem item, int position) { return false; }

        /**
         * callback of when an item is clicked
         *
         * @param item      the item
         * @param position  the position of the item
         */
        default void onItemClicked(ListItem item, int position) { onItemClick(item, position); }

        /**
         * Gets the default padding side
         *
         * @return  the default padding
         */
        default ApplicationSingleton.PaddingSide getPaddingSide() { return getMenuCallback(); }

        /**
         * Returns whether the count view shows the item's own count text instead of its position.
         *
         * @return true if the item's count text is shown, false otherwise.
         */
        default boolean overridesCountView() { return allowsMultiSelect(); }

        /**
         * callback of when a counter is clicked
         *
         * @param item          the item the counter belonged to
         * @param position      the position of the item
         * @param counterView   the TextView of the counter
         */
        default void onCounterClicked(ListItem item, int position, TextView counterView) { onItemTextClicked(item, position, counterView); }

        /**
         * callback of when a counter is being decreased
         *
         * @param item      the item the counter belonged to
         * @param position  the position of the item
         */
        default void onCounterDecrease(ListItem item, int position) { }

        /**
         * TagID of this list, this helps differentiates it from other lists
         *
         * @return  TagID of this list
         */
        String getTag();

        /**
         * callback of when an item is selected
         *
         * @param item  the item selected
         */
        default boolean onItemSelected(ListItem item, int clickedView) { return false; }


        /**
         * Default chain: onCheckChanged goes to onItemCheckedChanged, then to the four-argument
         * onItemChecked, which does nothing; overriding any step stops the rest.
         */
        default void onCheckChanged(ListItem item, int position, CompoundButton compoundButton, boolean isChecked) { onItemCheckedChanged(item, position, compoundButton, isChecked); }

        /**
         * Returns true if the adapter allows for a specific item to have a context menu or not
         *
         * @param item          the item which to query
         * @param itemPosition  the position in the list for said item
         * @return              true if a context menu should be visible, false otherwise
         */
        default boolean isMenuEnabled(ListItem item, int itemPosition) { return item.getMenuRes() != 0 && item.getMenuRes() != -1; }

        /**
         * Returns true if the info text of a specific item handles clicks
         *
         * @param item          the item which to query
         * @param itemPosition  the position in the list for said item
         */
        default boolean hasInfoClick(ListItem item, int itemPosition, TextView mInfoText) { return false; }

        /**
         * Callback fired when the info text is clicked
         * @param item
         * @param itemPosition  the position in the list for said item
         */
        default boolean onInfoTextClicked(ListItem item, int itemPosition, TextView infoText) { return onItemTextClicked(item, itemPosition, infoText); }

        /**
         * Is this item playable
         */
        default boolean isPlayable(ListItem item, int position) { return false; }

        /**
         * Is this item deletable
         */
        default boolean isItemDeletable(ListItem item, int position) { return true; }

        /**
         * Is this item draggable
         */
        default boolean isDraggable(ListItem item, int position) { return false; }

        /**
         * Can these items be reordered
         */
        default boolean canReorder(ListItem item, int from, int to) { return false; }

        /**
         * Can these items be switched
         */
        default boolean canSwitchItem(ListItem item, int from, int to) { return false; }

        /**
         * callback of when the items list is manipulated
         *
         * @param item  the item affected
         * @param from  from position
         * @param to    to position
         * @param id    id
         */
        default void onItemDragged(ListItem item, int from, int to, long id) { }

        /**
         * Is this item selected
         *
         * @param item      the item
         * @param position  the position of the item
         * @return          true if selected, false otherwise
         */
        default boolean isItemSelected(ListItem item, int position) { return false; }

        /**
         * Is the text of a specific item clickable.
         *
         * @param item          the item for which to query the listener
         * @param position      the position of this item in the list
         * @return              true if clickable, false otherwise
         */
        default boolean isTextClickable(ListItem item, int position) { return false; }

        // The row events that the bridges and other listeners answer; each does nothing unless
        // overridden.

        default boolean onItemClick(ListItem item, int position) { return false; }

        /**
         * Middle of the padding chain: getPaddingSide asks this, which asks getArtworkMode.
         */
        default ApplicationSingleton.PaddingSide getMenuCallback() { return getArtworkMode(); }

        /**
         * End of the padding chain; rows are padded on all sides unless overridden.
         */
        default ApplicationSingleton.PaddingSide getArtworkMode() { return ApplicationSingleton.PaddingSide.ALL; }

        /**
         * Default does nothing.
         */
        default void onCounterIncrease(ListItem item, int position) { }

        /**
         * Middle of the checked-change chain.
         */
        default void onItemCheckedChanged(ListItem item, int position, CompoundButton button, boolean isChecked) { onItemChecked(item, position, button, isChecked); }

        /**
         * End of the checked-change chain; does nothing by default.
         */
        default void onItemChecked(ListItem item, int position, CompoundButton button, boolean isChecked) { }

        /**
         * Reached by default from counter and info text clicks; answers false.
         */
        default boolean onItemTextClicked(ListItem item, int position, TextView view) { return false; }

        /** The action view of a row (the audio cue button, the info button) was clicked. */
        default boolean onItemActionClicked(ListItem item, int position) { return false; }

        /** The button of a row was clicked. */
        default void onItemButtonClicked(ListItem item, int position) { }

        /** The delete button of a row was clicked. */
        default void onItemDismissed(ListItem item, int position) { onItemDismiss(item, position); }

        /**
         * End of the dismissal chain from onItemDismissed; does nothing by default.
         */
        default void onItemDismiss(ListItem item, int position) { }

        /** The user let go of a row's seek bar. */
        default boolean onItemSeekBarReleased(ListItem item, int position, int progress) { return false; }

        /** The user moved a row's seek bar. */
        default void onItemSeekBarChanged(ListItem item, int position, int progress) { }

        /**
         * Default does nothing.
         */
        default void onItemMuteClicked(ListItem item, int position) { }

        /** The user picked an entry of a row's spinner. */
        default void onSpinnerItemSelected(ListItem item, int position, int spinnerPosition, long id) { }

        /**
         * Default end of overridesCountView; answering true switches count views to item count
         * text, but only for adapters built afterwards.
         */
        default boolean allowsMultiSelect() { return false; }
        /**
         * Each of the following defaults answers without consulting the item: queries return false
         * except isItemEnabled and isItemVisible, which return true, and the void ones do nothing.
         */
        default boolean canDeleteItem(ListItem item, int position) { return false; }
        default boolean canDragItem(ListItem item, int position, int to) { return false; }
        default boolean canEditItem(ListItem item, int position) { return false; }
        default boolean canItemBeDragged(ListItem item, int position) { return false; }
        default boolean canMoveItem(ListItem item, int position, int to) { return false; }
        default boolean canSelectItem(ListItem item, int position) { return false; }
        default boolean canShowMenu(ListItem item, int position) { return false; }
        /**
         * The adapter's isEnabled reads the item's own flag, not this.
         */
        default boolean isItemEnabled(ListItem item, int position) { return true; }
        default boolean isItemSelectable(ListItem item, int position) { return false; }
        default boolean isItemVisible(ListItem item, int position) { return true; }
        default boolean onAddToQueue(ListItem item, int position) { return false; }
        default boolean onCollapseItem(ListItem item, int position) { return false; }
        default boolean onEditSelected(ListItem item, int position) { return false; }
        default boolean onExpandItem(ListItem item, int position) { return false; }
        default boolean onFavorited(ListItem item, int position) { return false; }
        default void onItemActionClick(ListItem item, int position, int index, long id) { }
        default void onItemBound(ListItem item, int position) { }
        /**
         * Two-argument overload, separate from the four-argument onItemChecked in the
         * checked-change chain.
         */
        default boolean onItemChecked(ListItem item, int position) { return false; }
        default void onItemChildClick(ListItem item, int position, int childPosition, long id) { }
        /**
         * Four-argument overload, separate from onItemClick reached by onItemClicked.
         */
        default void onItemClick(ListItem item, int position, int type, long id) { }
        default boolean onItemDeselected(ListItem item, int position) { return false; }
        default void onItemItemView(ListItem item, int position) { }
        default boolean onItemLongClick(ListItem item, int position) { return false; }
        default boolean onItemLongClick(ListItem item, int position, TextView view) { return false; }
        default boolean onItemMenuRequested(ListItem item, int position) { return false; }
        default boolean onItemMove(ListItem item, int from, int to) { return false; }
        default boolean onItemRangeChanged(ListItem item, int start, int count) { return false; }
        default void onItemReleased(ListItem item, int position) { }
        default void onItemRemoved(ListItem item, int position) { }
        default boolean onItemReordered(ListItem item, int position, int newOrder) { return false; }
        default void onItemStateChanged(ListItem item, int position, int state, long id) { }
        default void onItemSwiped(ListItem item, int position) { }
        /**
         * Overload taking a direction and answering false, beside the void onItemSwiped.
         */
        default boolean onItemSwiped(ListItem item, int position, int direction) { return false; }
        default void onItemTextBound(ListItem item, int position, TextView view) { }
        default void onItemTextChanged(ListItem item, int position, TextView view) { }
        default boolean onItemTextLongClick(ListItem item, int position, TextView view) { return false; }
        default boolean onItemTextLongClicked(ListItem item, int position, TextView view) { return false; }
        default boolean onMoreSelected(ListItem item, int position) { return false; }
        default boolean onPlayNow(ListItem item, int position) { return false; }
        default boolean onReplaceQueue(ListItem item, int position) { return false; }
        default void onShareViewBound(ListItem item, int position, TextView view) { }
        default boolean onShareViewClicked(ListItem item, int position, TextView view) { return false; }
        default boolean onShareViewShown(ListItem item, int position, TextView view) { return false; }
        default void onUnfavorited(ListItem item, int position) { }
        default void onViewToggled(ListItem item, int position) { }
        default boolean shouldCollapseItem(ListItem item, int position) { return false; }
        default boolean shouldEditItemText(ListItem item, int position, TextView view) { return false; }
        default boolean shouldExpandItem(ListItem item, int position) { return false; }
        default boolean shouldHandleTextAction(ListItem item, int position, TextView view) { return false; }
        /**
         * Separate from PlaybackListener's method of the same name; isItemActive never reaches
         * this one.
         */
        default boolean shouldHighlightItem(ListItem item, int position) { return false; }
        default boolean shouldMoveItem(ListItem item, int position, int to) { return false; }
        default boolean shouldSelectItem(ListItem item, int position) { return false; }
        default boolean shouldSelectRange(ListItem item, int start, int count) { return false; }
        default boolean shouldShowItemMenu(ListItem item, int position) { return false; }
        default boolean shouldSwipeItem(ListItem item, int position) { return false; }
    }

    /**
     * Listener that handles item playback
     */
    public interface PlaybackListener {
        /**
         * Is this item active
         *
         * @param listItem  the item
         * @param position      the position of the item
         * @return              true if active, false otherwise
         */
        default boolean isItemActive(ListItem listItem, int position) { return shouldHighlightItem(listItem, position); }

        /**
         * Is this adapter active
         *
         * @param adapter  the adapter
         * @return          true if active, false otherwise
         */
        default boolean isAdapterActive(GenericListAdapter adapter) { return true; }

        /**
         * Callback for when a playback event happens
         *
         * @param updatedZone           the current zone the event happened in
         * @param updatedPlaybackSource the playbacksource that has been updated
         * @param updatedPlayerEvent    the actual event
         */
        default void onPlaybackEvent(Zone updatedZone, PlaybackSource updatedPlaybackSource, PlayerEvent updatedPlayerEvent) { onPlayerStateChanged(updatedZone, updatedPlaybackSource, updatedPlayerEvent); }

        // The names that the bridges answer to.
        default boolean shouldHighlightItem(ListItem listItem, int position) { return canPlayItem(listItem, position); }

        /**
         * End of the active-item chain: isItemActive asks shouldHighlightItem, which asks this; by
         * default no row is active and no play icon shows.
         */
        default boolean canPlayItem(ListItem listItem, int position) { return false; }

        /**
         * Default answers false.
         */
        default boolean refreshSelection(GenericListAdapter adapter) { return false; }

        /**
         * End of the playback event chain from onPlaybackEvent; does nothing by default.
         */
        default void onPlayerStateChanged(Zone zone, PlaybackSource source, PlayerEvent event) { }
    }

    /**
     * Every method has a default, so implementers override only what they need; several forward to
     * a second name that ends in a no-op or a false answer.
     */
    public interface MenuListener {
        /**
         * Forwards to onMenuShown.
         */
        default void onMenuAttached(PopupMenu popupMenu, ListItem item, int position) { onMenuShown(popupMenu, item, position); }

        /**
         * showPopupMenu calls this before showing the menu; it forwards to onPrepareMenu.
         */
        default void onMenuPrepared(PopupMenu popupMenu, ListItem item, int position) { onPrepareMenu(popupMenu, item, position); }

        /**
         * Forwards to onMenuItemClick, which answers false by default.
         */
        default boolean onMenuItemSelected(PopupMenu popupMenu, MenuItem menuItem, ListItem item, int position) { return onMenuItemClick(popupMenu, menuItem, item, position); }

        /**
         * Three-step chain: this goes to onItemViewClick, which goes to onMenuButtonClicked.
         */
        default void onItemViewClicked(View view, ListItem item, int position) { onItemViewClick(view, item, position); }

        // The names that the bridges answer to.
        default void onMenuShown(PopupMenu popupMenu, ListItem item, int position) { }

        /**
         * Default leaves the inflated menu unchanged.
         */
        default void onPrepareMenu(PopupMenu popupMenu, ListItem item, int position) { }

        /**
         * Default reports the click as not handled.
         */
        default boolean onMenuItemClick(PopupMenu popupMenu, MenuItem menuItem, ListItem item, int position) { return false; }

        /**
         * Middle of the item-view click chain.
         */
        default void onItemViewClick(View view, ListItem item, int position) { onMenuButtonClicked(view, item, position); }

        /**
         * End of the item-view click chain; does nothing by default.
         */
        default void onMenuButtonClicked(View view, ListItem item, int position) { }

        /**
         * Default does nothing on dismissal.
         */
        default void onMenuDismissed(PopupMenu popupMenu, ListItem item, int position) { }
    }
}
