/*
 * Holds the data for one row of ModularListAdapter: texts, icon, colors, volumes, flags and an
 * attached data object. The type is fixed at construction and picks the row's layout, while every
 * other field can be changed through setters. Each field starts at a default that the adapter
 * checks as "not set": null for texts and icon, -1 for resource IDs and volumes, -666 for colors
 * and priority, and INVALID for the connecting state. The adapter reads these values again on
 * every getView, so changes appear when the list is refreshed.
 */
package com.solrovia.playfi.speaker.controls;

import android.graphics.drawable.Drawable;

/**
 * <class>SpeakerListItem</class>
 *
 * Data model for a single row of {@link ModularListAdapter}.
 */
public class SpeakerListItem {
    private String title;
    private CharSequence subtitle;
    private Drawable icon;
    private String iconText;

    private int menuResId;
    private int secondaryVolume;
    private int volume;
    private int foregroundColor;
    private int backgroundColor;
    private int tintColor;
    private int checkboxColor;
    private int progressColor;
    private int playbackColor;
    private int themeResId;
    private boolean seekable;

    /**
     * Final because the adapter maps it to the view type; a row's layout cannot change after the
     * item is made.
     */
    private final ListItemType type;
    private ConnectingState connectingState;

    private boolean checked;
    private boolean enabled;
    private boolean expanded;
    private boolean hidden;
    private boolean animated;
    private boolean dismissible;

    private int itemPriority;
    private Object data;

    /**
     * checkViewHolder compares against these defaults, so leaving a value at its default is what
     * keeps an item valid for a layout that lacks the matching view.
     */
    public SpeakerListItem(final ListItemType type) {
        this.type = type;
        this.title = null;
        this.subtitle = null;
        this.icon = null;
        this.iconText = null;

        // These -1 defaults tell the adapter to use no menu, no theme and no volume.
        this.menuResId = -1;
        this.secondaryVolume = -1;
        this.volume = -1;
        this.themeResId = -1;
        this.seekable = false;

        // Every color left at -666 leaves the layout's own color in place.
        this.tintColor = -666;
        this.foregroundColor = -666;
        this.backgroundColor = -666;
        this.checkboxColor = -666;
        this.progressColor = -666;
        this.playbackColor = -666;
        // With this default, applyDimmedAlpha would pass -666 as the subtitle color for an
        // animated, dismissible item.
        this.itemPriority = -666;

        this.connectingState = ConnectingState.INVALID;

        this.enabled = true;
        this.expanded = false;
        this.dismissible = false;
        // Animated by default, so the adapter manages subtitle colors unless this is turned off.
        this.animated = true;
    }

    public void setSubtitle(CharSequence subtitle){
        this.subtitle = subtitle;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setPlaybackColor(int color) {
        this.playbackColor = color;
    }

    /**
     * Used only to tint radio buttons; check boxes take the progress color instead.
     */
    public void setCheckboxColor(int checkboxColor) {
        this.checkboxColor = checkboxColor;
    }

    /**
     * Shown on the seek bar in place of volume when volume is 255.
     */
    public void setSecondaryVolume(int secondaryVolume) {
        this.secondaryVolume = secondaryVolume;
    }

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }

    public void setMenuResId(int menuResId) {
        this.menuResId = menuResId;
    }

    public void setThemeResId(int themeResId){
        this.themeResId = themeResId;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public ConnectingState getConnectingState() {
        return this.connectingState;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isHidden(){
        return hidden;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public String getIconText() {
        return this.iconText;
    }

    public ListItemType getType() {
        return this.type;
    }

    public int getMenuResId() {
        return this.menuResId;
    }

    public Object getData() {
        return this.data;
    }

    public int getSecondaryVolume() {
        return this.secondaryVolume;
    }

    public boolean isSeekable() {
        return seekable;
    }

    public int getThemeResId(){
        return themeResId;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return this.title;
    }

    public int getVolume() {
        return this.volume;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setIcon(final Drawable icon) {
        this.icon = icon;
    }

    public void setChecked(final boolean checked) {
        this.checked = checked;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setExpanded(final boolean expanded) {
        this.expanded = expanded;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setSeekable(boolean seekableBool) {
        seekable = seekableBool;
    }

    public int getTintColor() {
        return tintColor;
    }

    public boolean isAnimated() {
        return animated;
    }

    public void setIconText(final String iconText) {
        this.iconText = iconText;
    }

    /**
     * Tints both the indeterminate progress bar and the check box.
     */
    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public int getProgressColor() {
        return this.progressColor;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getPlaybackColor() {
        return playbackColor;
    }

    public int getCheckboxColor() {
        return checkboxColor;
    }

    /**
     * The menu icon is tinted only when both colors are set, so set them together.
     */
    public void setColors(final int foreground, final int background) {
        this.foregroundColor = foreground;
        this.backgroundColor = background;
    }

    public boolean isDismissible() {
        return dismissible;
    }

    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }

    /**
     * For volume layouts the adapter casts this to PlayFiDevice2.
     */
    public void setData(Object data) {
        this.data = data;
    }

    public void setItemPriority(int itemPriority) {
        this.itemPriority = itemPriority;
    }

    public int getItemPriority() {
        return this.itemPriority;
    }

    /** The modules' names for the row's data and colours. */
    public void setTag(Object tag) {
        setData(tag);
    }

    public Object getItem() {
        return data;
    }

    public void setSelectable(boolean selectable) {
        setEnabled(selectable);
    }

    public void setClickable(boolean clickable) {
        setEnabled(clickable);
    }

    public boolean isDisabled() {
        return !enabled;
    }

    public void setIconColor(int color) {
        setTintColor(color);
    }

    public void setAccentColor(int color) {
        setTintColor(color);
    }

    public void setPlaybackIndicatorColor(int color) {
        setPlaybackColor(color);
    }

    public void setRadioButtonColor(int color) {
        setCheckboxColor(color);
    }

    public void setSliderColor(int color) {
        setProgressColor(color);
    }

    /** The level that the bar of a muted row (volume 255) shows. */
    public void setVolumeState(int volume) {
        setSecondaryVolume(volume);
    }

    /** The volume slider can be moved (true) or shows the volume only. */
    public void setVolumeState(boolean seekable) {
        setSeekable(seekable);
    }

    public void setVolumeEnabled(boolean enabled) {
        setSeekable(enabled);
    }

    public void setGroupIndex(int index) {
        setItemPriority(index);
    }

    /** Shows a count (e.g. of the speakers in a group) in place of the icon's text. */
    public void setCount(String count) {
        setIconText(count);
    }

    private boolean checkboxVisible = true;
    private boolean checkboxEnabled = true;
    private boolean dividerVisible = true;
    private boolean deviceEntry;

    public void setCheckboxVisible(boolean visible) {
        checkboxVisible = visible;
    }

    public void setCheckable(boolean checkable) {
        checkboxVisible = checkable;
    }

    public boolean isCheckboxVisible() {
        return checkboxVisible;
    }

    public void setCheckboxEnabled(boolean enabled) {
        checkboxEnabled = enabled;
    }

    public boolean isCheckboxEnabled() {
        return checkboxEnabled;
    }

    public void setDividerVisible(boolean visible) {
        dividerVisible = visible;
    }

    public boolean isDividerVisible() {
        return dividerVisible;
    }

    /** The row stands for a single speaker (not a group or a header). */
    public void setDeviceEntry(boolean deviceEntry) {
        this.deviceEntry = deviceEntry;
    }

    public boolean isDeviceEntry() {
        return deviceEntry;
    }

    /**
     * INVALID is the default and means the row shows no connecting icons; IN_USE and LINKED_DEVICE
     * are rendered the same way.
     */
    public enum ConnectingState {
        NONE,
        PRIMARY_DEVICE,
        LINKED_DEVICE,
        PROGRESS,
        IN_USE,
        INVALID
    }
}
