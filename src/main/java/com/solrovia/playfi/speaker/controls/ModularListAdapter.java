/*
 * Supplies the rows of an Android list from a list of SpeakerListItem objects, each drawn with a
 * layout picked by the item's ListItemType. getView inflates a layout only when no recycled view
 * is offered, optionally under the item's theme, and keeps the found child views in a ViewHolder
 * stored as the view's tag. On every call it then runs checkViewHolder, which throws if the item
 * carries a value its layout has no view for, and binds text, icons, check states, alpha and
 * volume state. It also attaches fresh listeners that carry this adapter, the item or its device,
 * and the shared DeviceSettingsStore or PopupActionListener. The type's ordinal is used as the
 * view type, so a recycled view always comes from the same layout case.
 */
package com.solrovia.playfi.speaker.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import androidx.core.view.ViewCompat;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.speaker.ThemeUtils;
import com.solrovia.playfi.widget.PlaybackIndicatorView;

import java.util.List;

/**
 * The items list is owned by the caller and changed in place by setItems, so the caller's
 * reference and this adapter always see the same rows.
 */
public class ModularListAdapter extends BaseAdapter {
    /**
     * Decides, per bind, whether a row's playback indicator is shown (isItemEnabled) and whether
     * it animates or is reset (isEnabled).
     */
    private final ListItemEnabledChecker itemCallbacks;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * The exact list passed to the constructor: it is stored without copying, and setItems clears
     * and refills this same object.
     */
    private final List<SpeakerListItem> items;

    /**
     * When true, each newly inflated row gets a selector background; recycled rows keep the one
     * they were given when inflated.
     */
    private final boolean highlightOnPress;
    private final int defaultIconColor;
    private final boolean dirty;

    boolean popupVisible;

    /**
     * Handed to every volume, step and mute listener built in getView, together with the row's
     * device.
     */
    final DeviceSettingsStore deviceListener;
    /**
     * May be null; showContextMenu then attaches no click or dismiss handling to the popup.
     */
    final PopupActionListener menuCallback;
    /**
     * Replaced by a new instance on every showContextMenu call, so it always refers to the most
     * recent popup.
     */
    PopupMenu popupMenu;

    /**
     * A null list is rejected at once; an empty list is allowed and gives getCount of 0.
     */
    public ModularListAdapter(final Context context, final List<SpeakerListItem> items, final ListItemEnabledChecker itemCallbacks, final DeviceSettingsStore deviceListener, final PopupActionListener menuCallback, final boolean highlightOnPress) {
        this.dirty = false;
        if (items == null) {
            throw new IllegalArgumentException("List of items can't be null, should at least be an"
                                               + "empty list");
        }

        this.context = context;
        // Resolved once against the given context when the adapter is built.
        defaultIconColor = ContextCompat.getColor(this.context, R.color.modular_list_item_icon_default_color);
        this.itemCallbacks = itemCallbacks;
        this.deviceListener = deviceListener;
        this.menuCallback = menuCallback;
        this.highlightOnPress = highlightOnPress;
        this.items = items;
        // The base inflater; getView replaces it with a theme-wrapped one for items that set a
        // theme resource.
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SpeakerListItem getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(final int position) {
        final SpeakerListItem item = this.getItem(position);
        return item.getType().ordinal();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View retVal;
        ViewHolder holder;

        final SpeakerListItem item = this.getItem(position);

        // Views are built only here; a recycled convertView skips all the inflation and per-layout
        // tinting below and only gets rebound.
        if (convertView == null) {
            final ListItemType layoutType = item.getType();

            // The item's theme is only applied at inflation, so a recycled row keeps the theme it
            // was first built with even if the new item names a different one.
            final int themeResId = item.getThemeResId();
            LayoutInflater iflater = inflater;
            // -1 is the SpeakerListItem default, meaning inflate with the adapter's own inflater;
            // otherwise the inflater's context is wrapped so the layout resolves its attributes
            // from the given style.
            if(themeResId != -1){
                iflater = (LayoutInflater) new ContextThemeWrapper(iflater.getContext(),themeResId).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            switch (layoutType) {
                case LIST_ITEM_TEXT_VOLUME_CONTEXT_MENU:
                    // Passing parent with false gives the root the parent's layout params without
                    // attaching it; the list attaches the row itself.
                    retVal = iflater.inflate(R.layout.modular_list_item_speaker_control, parent, false);

                    holder = new ViewHolder();
                    holder.titleView = (TextView)retVal.findViewById(R.id.text1);
                    holder.contextMenuButton = (ImageButton)retVal.findViewById(R.id.context_menu);

                    int foreground = item.getForegroundColor();
                    int background = item.getBackgroundColor();

                    // The menu icon is tinted only when both colors have been set; either one left
                    // at the -666 default keeps the layout's own drawable.
                    if(foreground != -666 && background != -666) {
                        Drawable toTint = holder.contextMenuButton.getDrawable();

                        // A ColorStateList returns the color of the first state set that matches,
                        // so order matters: a pressed row uses background even if it is also
                        // focused, and the empty set must stay last as the catch-all that yields
                        // foreground.
                        int[][] states = new int[][]{
                                new int[]{android.R.attr.state_pressed}, //pressed
                                new int[]{android.R.attr.state_focused}, //focused
                                new int[]{} // default
                        };

                        int[] colors = new int[] {
                                background,
                                foreground,
                                foreground
                        };


                        ColorStateList colorStateList = new ColorStateList(states, colors);
                        Drawable retDrawable = ThemeUtils.tintDrawable(toTint, colorStateList);
                        holder.contextMenuButton.setImageDrawable(retDrawable);
                    }

                    holder.volumeSeekBar = (SeekBar)retVal.findViewById(R.id.speaker_volume_seek_bar);

                    // The seek bar is tinted only when the item set a tint color; otherwise it
                    // keeps its layout color.
                    int seekBarTint = item.getTintColor();
                    if(seekBarTint != -666) {
                        ThemeUtils.setSeekBarTint(holder.volumeSeekBar, seekBarTint);
                    }

                    // Together with volumeSeekBar this makes the seek bar binding block below run
                    // for this layout.
                    holder.muteButton = (ImageView) retVal.findViewById(R.id.speaker_mute_button);
                    break;
                case LIST_ITEM_TEXT_VOLUME_BUTTON_CONTEXT_MENU:
                    // A layout with step buttons and a mute button but no seek bar, so only the
                    // button binding block further down applies to it.
                    retVal = iflater.inflate(R.layout.modular_list_item_text_volume_button_context_menu, parent, false);

                    holder = new ViewHolder();
                    holder.titleView = (TextView)retVal.findViewById(R.id.text1);
                    holder.contextMenuButton = (ImageButton)retVal.findViewById(R.id.context_menu);

                    foreground = item.getForegroundColor();
                    background = item.getBackgroundColor();

                    if(foreground != -666 && background != -666) {
                        Drawable toTint = holder.contextMenuButton.getDrawable();

                        int[][] states = new int[][]{
                                new int[]{android.R.attr.state_pressed}, //pressed
                                new int[]{android.R.attr.state_focused}, //focused
                                new int[]{} // default
                        };

                        int[] colors = new int[] {
                                background,
                                foreground,
                                foreground
                        };

                        ColorStateList colorStateList = new ColorStateList(states, colors);
                        Drawable retDrawable = ThemeUtils.tintDrawable(toTint, colorStateList);
                        holder.contextMenuButton.setImageDrawable(retDrawable);
                    }

                    holder.volumeUpButton = (ImageButton)retVal.findViewById(R.id.button_up);
                    holder.volumeDownButton = (ImageButton)retVal.findViewById(R.id.button_down);

                    // Set tint for volume buttons
                    if(item.getTintColor() != -666) {
                        // valueOf gives one color for every state, so the step buttons do not
                        // change color when pressed.
                        ColorStateList colorStateList = ColorStateList.valueOf(item.getTintColor());
                        ViewCompat.setBackgroundTintList(holder.volumeUpButton, colorStateList);
                        ViewCompat.setBackgroundTintList(holder.volumeDownButton, colorStateList);
                    } else {
                        // Without an item tint, the buttons still get an explicit tint with the
                        // adapter's default icon color.
                        ColorStateList colorStateList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.modular_list_item_icon_default_color));
                        ViewCompat.setBackgroundTintList(holder.volumeUpButton, colorStateList);
                        ViewCompat.setBackgroundTintList(holder.volumeDownButton, colorStateList);
                    }

                    holder.muteButton = (ImageView)retVal.findViewById(R.id.speaker_mute_button);
                    break;
                case LIST_ITEM_ICON_TEXT_SUBTEXT_CHECKBOX:
                    // Icon, title, subtitle and a check box; the check box is made non-clickable
                    // during binding so the row handles the tap.
                    retVal = iflater.inflate(R.layout.modular_list_item_icon_text_subtext_checkbox, parent, false);

                    holder = new ViewHolder();
                    holder.iconView = (ImageView)retVal.findViewById(butterknife.R.id.icon);
                    holder.titleView = (TextView)retVal.findViewById(R.id.text1);
                    holder.subtitleView = (TextView)retVal.findViewById(butterknife.R.id.text2);
                    holder.checkBox = (CheckBox)retVal.findViewById(R.id.list_checkbox);

                    break;
                case LIST_ITEM_ICON_TEXT:
                    retVal = iflater.inflate(R.layout.modular_list_item_icon_text, parent, false);

                    holder = new ViewHolder();
                    holder.iconView = (ImageView)retVal.findViewById(butterknife.R.id.icon);
                    holder.titleView = (TextView)retVal.findViewById(R.id.text1);
                    // The indicator wrapper takes the whole row view; whether it shows and
                    // animates is decided per bind through itemCallbacks.
                    holder.indicator = new PlaybackIndicatorView(retVal);
                    break;
                case LIST_ITEM_ICON_TEXT_SUBTEXT:
                    retVal = iflater.inflate(R.layout.modular_list_item_icon_text_subtext, parent, false);

                    holder = new ViewHolder();
                    holder.iconView = (ImageView) retVal.findViewById(butterknife.R.id.icon);
                    // Only this layout fills iconTextView, so an item with icon text must use this
                    // type or checkViewHolder throws.
                    holder.iconTextView = (TextView) retVal.findViewById(R.id.icon_number);
                    holder.titleView = (TextView)retVal.findViewById(R.id.text1);
                    holder.subtitleView = (TextView)retVal.findViewById(butterknife.R.id.text2);
                    holder.indicator = new PlaybackIndicatorView(retVal);
                    break;
                case LIST_ITEM_CONNECTING_STATE_TEXT:
                    // The only layout that fills all three connecting views, which the connecting
                    // state binding and its check both require.
                    retVal = iflater.inflate(R.layout.modular_list_item_select_speaker, parent, false);

                    holder = new ViewHolder();
                    holder.titleView = (TextView)retVal.findViewById(R.id.text1);
                    holder.connectingCheckBox = (CheckBox)retVal.findViewById(R.id.checkBox);
                    holder.connectingCloseIcon = (ImageView)retVal.findViewById(R.id.close_icon);
                    holder.connectingProgress = (ProgressBar)retVal.findViewById(R.id.progress_bar);
                    break;
                case LIST_ITEM_SEPARATOR:
                    // A separator row binds its title into the separator text view and has nothing
                    // else to fill.
                    retVal = iflater.inflate(R.layout.generic_list_item_separator, parent, false);

                    holder = new ViewHolder();
                    holder.titleView = (TextView)retVal.findViewById(R.id.list_separator);
                    break;
                case LIST_ITEM_TEXT_RADIO_BUTTON:
                    retVal = iflater.inflate(R.layout.modular_list_item_text_radio, parent, false);

                    holder = new ViewHolder();
                    holder.titleView = (TextView)retVal.findViewById(R.id.text1);
                    // The radio button is later made non-clickable and checked from the item, so
                    // selection goes through the row click.
                    holder.radioButton = (RadioButton)retVal.findViewById(R.id.list_radio_button);
                    break;
                case LIST_ITEM_ICON_TEXT_SUBTEXT_PROGRESS:
                    retVal = iflater.inflate(R.layout.modular_list_item_icon_text_subtext_progress, parent, false);

                    holder = new ViewHolder();
                    holder.iconView = (ImageView)retVal.findViewById(butterknife.R.id.icon);
                    holder.titleView = (TextView)retVal.findViewById(R.id.text1);
                    holder.subtitleView = (TextView)retVal.findViewById(butterknife.R.id.text2);
                    holder.progressBar = (ProgressBar)retVal.findViewById(R.id.progress_bar);

                    // Setting the progress tint
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        int progressColor = item.getProgressColor();
                        if(progressColor != -666) {
                            ColorStateList colors = ColorStateList.valueOf(progressColor);
                            holder.progressBar.setIndeterminateTintList(colors);
                        }
                    }

                    break;
                case LIST_ITEM_PLAYBACK_ICON_TEXT_SUBTEXT_CHECKBOX:
                    retVal = iflater.inflate(R.layout.modular_list_item_playback_icon_text_subtext_checkbox, parent, false);

                    holder = new ViewHolder();
                    // The playback background image is tinted with a color filter once, at
                    // inflation, when the item sets a playback color.
                    holder.playbackIndicator = (ImageView)retVal.findViewById(R.id.playback_indicator_background);

                    holder.titleView = (TextView) retVal.findViewById(R.id.text1);
                    holder.subtitleView = (TextView) retVal.findViewById(butterknife.R.id.text2);
                    holder.checkBox = (CheckBox) retVal.findViewById(R.id.list_checkbox);

                    holder.indicator = new PlaybackIndicatorView(retVal);

                    int playbackColor = item.getPlaybackColor();
                    if (playbackColor != -666) {
                        holder.playbackIndicator.setColorFilter(playbackColor);
                    }
                    break;
                case LIST_ITEM_TEXT_SUBTEXT_CONTEXT_MENU:
                    // Title, subtitle and context menu with the same two-color menu tint as the
                    // volume layouts, but no volume views.
                    retVal = iflater.inflate(R.layout.modular_list_item_text_subtext_context_menu, parent, false);

                    holder = new ViewHolder();
                    holder.titleView = (TextView)retVal.findViewById(R.id.text1);
                    holder.subtitleView = (TextView)retVal.findViewById(butterknife.R.id.text2);
                    holder.contextMenuButton = (ImageButton)retVal.findViewById(R.id.context_menu);

                    foreground = item.getForegroundColor();
                    background = item.getBackgroundColor();

                    if(foreground != -666 && background != -666) {
                        Drawable toTint = holder.contextMenuButton.getDrawable();

                        int[][] states = new int[][]{
                                new int[]{android.R.attr.state_pressed}, //pressed
                                new int[]{android.R.attr.state_focused}, //focused
                                new int[]{} // default
                        };

                        int[] colors = new int[] {
                                background,
                                foreground,
                                foreground
                        };


                        ColorStateList colorStateList = new ColorStateList(states, colors);
                        Drawable retDrawable = ThemeUtils.tintDrawable(toTint, colorStateList);
                        holder.contextMenuButton.setImageDrawable(retDrawable);
                    }
                    break;
                case LIST_ITEM_TEXT_BLOCK:
                    // A plain text row that only fills the title view.
                    retVal = iflater.inflate(R.layout.modular_list_item_text_block, parent, false);

                    holder = new ViewHolder();
                    holder.titleView = (TextView)retVal.findViewById(R.id.text1);
                    break;
                default:
                    retVal = convertView;
                    holder = null;
                    break;
            }

            // Highlight backgrounds are applied only to newly built rows that got a holder.
            if (holder != null && highlightOnPress) {
                // Set the drawable to view for highlight
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On API 21 and later the app's material background drawable is used directly;
                    // on older releases the selector comes from the theme attribute below.
                    final Drawable highlightDrawable = ContextCompat.getDrawable(context, R.drawable.list_item_background_material);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                        retVal.setBackground(highlightDrawable);
                    } else {
                        retVal.setBackgroundDrawable(highlightDrawable);
                    }
                } else {
                    // Get the selector drawable from the theme attribute
                    int[] attrs = new int[]{R.attr.material_list_selector_compat};

                    // The attribute is resolved against the adapter's context theme; the
                    // TypedArray must be recycled after reading, which happens once the background
                    // is set.
                    final TypedArray arr = context.obtainStyledAttributes(attrs);
                    final Drawable highlightDrawable = arr.getDrawable(0);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        retVal.setBackground(highlightDrawable);
                    } else {
                        retVal.setBackgroundDrawable(highlightDrawable);
                    }

                    arr.recycle();
                }
            }

            // Keep the holder on the view so a recycled row can be reused
            if (holder != null) {
                // Storing the holder lets a later call with this row as convertView skip inflation
                // and every findViewById.
                retVal.setTag(holder);
            }
        } else {
            // Safe to cast because getItemViewType gives the list only rows inflated for the same
            // layout case.
            holder = (ViewHolder)convertView.getTag();
            retVal = convertView;
        }

        // Now set all the values (or update them) for this view
        this.checkViewHolder(item, holder);

        // If the icon view is set, update it.
        if (holder.iconView != null) {
            // A null icon clears the image, so a recycled row never shows the previous item's
            // icon.
            final Drawable image = item.getIcon();
            holder.iconView.setImageDrawable(image);
        }

        if(holder.iconTextView != null){
            String text = item.getIconText();
            holder.iconTextView.setText(text);
        }

        // The title is set only when non-null; a recycled row bound to an item without a title
        // keeps the text it had before.
        if (item.getTitle() != null && holder.titleView != null) {
            holder.titleView.setText(item.getTitle());
        }

        if(holder.subtitleView != null){
            // Storing initial subtitle color for later use
            if(holder.subtitleColors == null) {
                holder.subtitleColors = holder.subtitleView.getTextColors();
            }

            int subtitleVisibility;
            if (item.getSubtitle() != null) {
                holder.subtitleView.setText(item.getSubtitle());
                subtitleVisibility = View.VISIBLE;
            } else {
                // Without some text, we shouldn't have this showing
                subtitleVisibility = View.GONE;
            }
            // The visibility chosen above is applied only when the item is hidden; otherwise the
            // subtitle keeps whatever visibility it already had, while its text is still updated
            // when non-null.
            if(item.isHidden()) {
                holder.subtitleView.setVisibility(subtitleVisibility);
            }
        }

        // A new listener is made on each bind so it carries the current item and position rather
        // than those of the row this view showed before.
        if (item.getMenuResId() != -1 && holder.contextMenuButton != null) {
            // add click listener for the menu
            holder.contextMenuButton.setOnClickListener(new ItemClickListener(this, item, position));
        }

        // For indicators, we check with the implementation to see whether it should be enabled or not, and whether we
        // should be looping the indicators to animate. If this is disabled, we hide the indicator on
        // this particular line.
        if (holder.indicator != null) {
            // Both checks run on every bind: the indicator shows only for rows the callback
            // accepts, and it animates only while the callback reports enabled; otherwise it is
            // reset.
            if (this.itemCallbacks.isItemEnabled(item, position)) {
                holder.indicator.setVisibility(View.VISIBLE);

                // Now that it's visible, we can update the indicator. If the adapter is enabled at this point, we
                // go ahead and start the playback indicator. Otherwise, we'll just reset it to the original state
                // for it to look a bit nicer.
                if (this.itemCallbacks.isEnabled()) {
                    holder.indicator.startIndicators();
                } else {
                    holder.indicator.resetIndicators();
                }
            } else {
                holder.indicator.setVisibility(View.GONE);
            }
        }

        final SpeakerListItem.ConnectingState connectingState = item.getConnectingState();
        // INVALID is the item default and means no connecting icons; for any other state exactly
        // one of check box, close icon and progress is visible.
        if(connectingState != SpeakerListItem.ConnectingState.INVALID &&
                holder.connectingCheckBox != null && holder.connectingCloseIcon != null && holder.connectingProgress != null) {
            // If the view holder supports the connecting state icons, update based on what's
            // passed in the item data.
            switch (connectingState) {
                case NONE:
                    holder.connectingCheckBox.setVisibility(View.VISIBLE);
                    // NONE shows an unchecked check box, while IN_USE and LINKED_DEVICE below show
                    // the same check box checked and look identical.
                    holder.connectingCheckBox.setChecked(false);
                    holder.connectingCloseIcon.setVisibility(View.INVISIBLE);
                    holder.connectingProgress.setVisibility(View.INVISIBLE);
                    break;
                case PRIMARY_DEVICE:
                    holder.connectingCheckBox.setVisibility(View.INVISIBLE);
                    holder.connectingCloseIcon.setVisibility(View.VISIBLE);
                    holder.connectingProgress.setVisibility(View.INVISIBLE);
                    break;
                case IN_USE:
                case LINKED_DEVICE:
                    holder.connectingCheckBox.setVisibility(View.VISIBLE);
                    holder.connectingCheckBox.setChecked(true);
                    holder.connectingCloseIcon.setVisibility(View.INVISIBLE);
                    holder.connectingProgress.setVisibility(View.INVISIBLE);
                    break;
                case PROGRESS:
                    holder.connectingCheckBox.setVisibility(View.INVISIBLE);
                    holder.connectingCloseIcon.setVisibility(View.INVISIBLE);
                    holder.connectingProgress.setVisibility(View.VISIBLE);
                    break;
            }
        }

        // Only the seek bar layout has both views. Example: volume 255 with secondary volume 40
        // gives image level 1, a disabled seek bar and progress 40; volume 30 gives level 0, an
        // enabled bar and progress 30.
        if(holder.muteButton != null && holder.volumeSeekBar != null) {
            int volume = item.getVolume();
            int secondaryVolume = item.getSecondaryVolume();

            if(volume == 255){
                holder.muteButton.setImageLevel(1);
                holder.volumeSeekBar.setEnabled(false);
                holder.volumeSeekBar.setProgress(secondaryVolume);
            } else {
                holder.muteButton.setImageLevel(0);
                holder.volumeSeekBar.setEnabled(true);
                holder.volumeSeekBar.setProgress(volume);
            }

            // Listeners are attached only outside dev builds. The data is cast to PlayFiDevice2;
            // checkViewHolder guarantees that type only for the seek bar layout, and null data
            // passes the cast.
            if (!ApplicationSingleton.isDevBuild()) {
                final PlayFiDevice2 device = (PlayFiDevice2)item.getData();
                final DeviceSettingsStore listener = this.deviceListener;

                // The seek bar listener also receives the item's seekable flag, read fresh on each
                // bind.
                holder.volumeSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this, listener, device, item.isSeekable()));
                holder.muteButton.setOnClickListener(new VolumeToggleListener(this, listener, device));
            }
        }

        // Only the step button layout has all three views; its data is cast to PlayFiDevice2
        // without an earlier type check, so other data types throw ClassCastException here.
        if(holder.muteButton != null && holder.volumeUpButton != null && holder.volumeDownButton != null) {
            if (!ApplicationSingleton.isDevBuild()){
                final PlayFiDevice2 device = (PlayFiDevice2)item.getData();
                final DeviceSettingsStore listener = this.deviceListener;

                holder.volumeUpButton.setOnClickListener(new StepUpClickListener(this, listener, device));
                holder.volumeDownButton.setOnClickListener(new StepDownClickListener(this, listener, device));
                // This replaces any mute listener on the row with one that takes the same adapter,
                // store and device as the two step listeners.
                holder.muteButton.setOnClickListener(new MuteToggleClickListener(this, listener, device));
            }
        }

        // If the radio button is shown, the entire row handles the click, so the button itself isn't
        // clickable. Update the checked value accordingly.
        if (holder.radioButton != null) {
            holder.radioButton.setClickable(false);
            holder.radioButton.setChecked(item.isChecked());

            int checkboxColor = item.getCheckboxColor();
            if (checkboxColor != -666) {
                // The radio button is tinted from the item's checkbox color.
                tintCompoundButton(holder.radioButton, checkboxColor);
            }
        }

        // If the checkbox is shown, same thing from above. It isn't clickable itself, everything will be
        // handled when the entire row is clicked
        if (holder.checkBox != null) {
            holder.checkBox.setClickable(false);
            holder.checkBox.setChecked(item.isChecked());

            // The check box tint is taken from the item's progress color, so setting only the
            // checkbox color leaves check boxes untinted.
            int checkboxColor = item.getProgressColor();
            if(checkboxColor != -666) {
                tintCompoundButton(holder.checkBox, checkboxColor);
            }
        }

        // The item's expanded flag drives this alpha pass.
        this.setAllViewsAlpha(holder, item.isExpanded());

        // Runs after setAllViewsAlpha, so the title's final alpha comes from here: 0.4 or 1.0,
        // whatever the expanded flag gave it.
        applyDimmedAlpha(holder, item.isDismissible(), item.isAnimated(), item.getItemPriority());

        return retVal;
    }

    /**
     * Each call builds a new S anchored to v for the item's menu resource. When menuCallback
     * exists it is called with onItemDismissed first, then MenuItemClickListener and
     * DismissListener objects carrying item and position are passed to the popup; without a
     * callback neither is passed.
     */
    final void showContextMenu(final View v, final SpeakerListItem item, final int position) {
        this.popupMenu = new PopupMenu(v.getContext(), v);
        this.popupMenu.inflate(item.getMenuResId());

        final PopupActionListener listener = this.menuCallback;
        if (listener != null) {
            listener.onItemDismissed(this.popupMenu, item, position);

            // clickListener
            this.popupMenu.setOnMenuItemClickListener(new MenuItemClickListener(this, item, position));
            // dismissListener
            this.popupMenu.setOnDismissListener(new DismissListener(this, item, position));
        }

        this.popupMenu.show();
    }

    /**
     * Title alpha is 0.4 for dismissible items and 1.0 otherwise. The subtitle color is touched
     * only for animated items: dismissible ones get priority as the color int, the rest get the
     * colors saved in subtitleColors, which getView has already filled for any holder with a
     * subtitle.
     */
    private void applyDimmedAlpha(final ViewHolder holder, final boolean isDismissable, final boolean isAnimated, final int priority){
        final float viewAlpha = isDismissable ?  0.4f : 1.0f;

        if (holder.titleView != null) {
            holder.titleView.setAlpha(viewAlpha);
        }

        if (holder.subtitleView != null && isAnimated) {
            if (isDismissable) {
                holder.subtitleView.setTextColor(priority);
            } else {
                holder.subtitleView.setTextColor(holder.subtitleColors);
            }
        }
    }

    /**
     * Layouts differ, so each view is null-checked. With the flag true, icon, connecting check
     * box, radio button and check box go to 0.5 while icon text, title and subtitle go to 0.2;
     * with it false, all return to 1.0.
     */
    private void setAllViewsAlpha(final ViewHolder holder, final boolean isDismissable) {
        final boolean hasIconView = holder.iconView != null;
        final boolean hasIconTextView = holder.iconTextView != null;
        final boolean hasTitleView = holder.titleView != null;
        final boolean hasSubtitleView = holder.subtitleView != null;
        final boolean hasConnectingCheckboxView = holder.connectingCheckBox != null;
        final boolean hasRadioButtonView = holder.radioButton != null;
        final boolean hasCheckBoxView = holder.checkBox != null;

        if(isDismissable) {
            if (hasIconView) holder.iconView.setAlpha(0.5f);
            if (hasIconTextView) holder.iconTextView.setAlpha(0.2f);
            if (hasTitleView) holder.titleView.setAlpha(0.2f);
            if (hasSubtitleView) holder.subtitleView.setAlpha(0.2f);
            if (hasConnectingCheckboxView) holder.connectingCheckBox.setAlpha(0.5f);
            if (hasRadioButtonView) holder.radioButton.setAlpha(0.5f);
            if (hasCheckBoxView) holder.checkBox.setAlpha(0.5f);
        } else {
            if (hasIconView) holder.iconView.setAlpha(1.0f);
            if (hasIconTextView) holder.iconTextView.setAlpha(1.0f);
            if (hasTitleView) holder.titleView.setAlpha(1.0f);
            if (hasSubtitleView) holder.subtitleView.setAlpha(1.0f);
            if (hasConnectingCheckboxView) holder.connectingCheckBox.setAlpha(1.0f);
            if (hasRadioButtonView) holder.radioButton.setAlpha(1.0f);
            if (hasCheckBoxView) holder.checkBox.setAlpha(1.0f);
        }
    }

    private void tintCompoundButton(final CompoundButton button, final int color) {
        // One color is used for every state, so checked and unchecked buttons share the tint; the
        // compat helper applies it across API levels.
        CompoundButtonCompat.setButtonTintList(button, ColorStateList.valueOf(color));
    }

    /**
     * Each check compares an item value against its constructor default (null, -1 or INVALID) and
     * throws if the layout lacks the view for it. Example: a
     * LIST_ITEM_TEXT_VOLUME_BUTTON_CONTEXT_MENU item with volume 20 throws, because that layout
     * has a mute button but no seek bar.
     */
    private void checkViewHolder(final SpeakerListItem item, final ViewHolder holder){
        // Check that any item we are setting on the item as long as it's not -1, is set to a view holder that is not
        // null. If it is supposed to be set (the item is not -1) and the view holder reference is null, that means
        // we have an error in the implementation of the type field in the item.
        if (item.getIcon() != null && holder.iconView == null) {
            throw new IllegalStateException("Image provided without mIconImageView, check for correct usage of ModularLayoutTypeEnum");
        }
        if (item.getIconText() != null && holder.iconTextView == null) {
            throw new IllegalStateException("Text provided without mIconTextView, check for correct usage of ModularLayoutTypeEnum");
        }
        if (item.getTitle() != null && holder.titleView == null) {
            throw new IllegalStateException("Text provided without mTitleTextView, check for correct usage of ModularLayoutTypeEnum");
        }
        if (item.getSubtitle() != null && holder.subtitleView == null) {
            throw new IllegalStateException("Text provided without mSubTitleTextView1, check for correct usage of LaunchDeviceLayoutTypeEnum");
        }
        if (item.getMenuResId() != -1 && holder.contextMenuButton == null) {
            throw new IllegalStateException("MenuResId provided without mContextMenu, check for correct usage of LaunchDeviceLayoutTypeEnum");
        }
        // Either volume being set requires both the seek bar and the mute button.
        if ((item.getVolume() != -1 || item.getSecondaryVolume() != -1) && holder.volumeSeekBar == null) {
            throw new IllegalStateException("Volume provided without mVolumeSeekBar, check for correct usage of ModularLayoutTypeEnum");
        }
        if ((item.getVolume() != -1 || item.getSecondaryVolume() != -1) && holder.muteButton == null) {
            throw new IllegalStateException("Volume provided without mMuteButton, check for correct usage of ModularLayoutTypeEnum");
        }
        // Only this layout's device data is type-checked before getView casts it.
        if (item.getType() == ListItemType.LIST_ITEM_TEXT_VOLUME_CONTEXT_MENU && !(item.getData() instanceof PlayFiDevice2)) {
            throw new IllegalStateException("PlayFiDevice expected for getMiscData() with ModularLayoutTypeEnum.LIST_ITEM_TEXT_VOLUME_CONTEXT_MENU for volume controls");
        }
        if (item.getConnectingState() != SpeakerListItem.ConnectingState.INVALID && (holder.connectingCheckBox == null || holder.connectingProgress == null || holder.connectingCloseIcon == null)) {
            throw new IllegalStateException("ConnectingIconStateEnum provided without mConnectingStateCheckBox, mConnectingStateProgress, or mConnectingStateCloseIcon; check for correct usage of ModularLayoutTypeEnum");
        }
    }

    @Override
    public int getViewTypeCount() {
        return ListItemType.values().length;
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position).isEnabled();
    }

    public boolean isPopupVisible() {
        return this.popupVisible;
    }

    /**
     * Clear and add new items directly to the provided dataList pointer.
     */
    public void setItems(List<SpeakerListItem> items) {
        if (this.items == null) {
            throw new IllegalStateException("Requesting to clear and add without any primary data set");
        } else {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    /**
     * <class>ViewHolder</class>
     * <p>
     * Reference to the views for each row to avoid performing a re-inflate.
     */
    private static class ViewHolder {
        /**
         * Every field stays null unless the layout case that built the row assigns it; getView and
         * the alpha helpers use these nulls to decide what to bind.
         */
        ImageView iconView;
        TextView iconTextView;
        TextView titleView;
        TextView subtitleView;
        ImageButton contextMenuButton;

        /**
         * Filled on the first bind of the row and reused on later binds to restore the layout's
         * original subtitle color.
         */
        ColorStateList subtitleColors;

        SeekBar volumeSeekBar;
        ImageView muteButton;

        CheckBox connectingCheckBox;
        ImageView connectingCloseIcon;
        ProgressBar connectingProgress;

        RadioButton radioButton;
        CheckBox checkBox;
        ImageButton volumeUpButton;
        ImageButton volumeDownButton;
        ProgressBar progressBar;

        ImageView playbackIndicator;
        /**
         * Wraps the whole row view; null for layouts with no playback indicator.
         */
        PlaybackIndicatorView indicator;
    }
}
