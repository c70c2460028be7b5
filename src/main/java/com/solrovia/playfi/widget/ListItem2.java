package com.solrovia.playfi.widget;

import android.graphics.drawable.Drawable;

/**
 * Container class to hold data for list items.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class ListItem2 {

    // type and key are fixed at construction; key is null for items built with ListItem2(type).
    private final ItemViewType type;
    private boolean checked;
    private boolean expanded;
    private final String key;
    private CharSequence title;
    private CharSequence subtitle;
    private CharSequence subtext;
    private boolean enabled;
    private boolean switchVisible;
    private int switchValue;
    private int position;
    private String label;
    private Object payload;
    // icon, trailingIcon, summary, position and displayOrder have no setters, so they keep their
    // constructor values: null or -1.
    private Drawable icon;
    private Drawable trailingIcon;
    private int displayOrder;
    private int sortIndex;
    private int badgeCount;
    private int selectionIndex;
    private String summary;

    // checked, switchVisible and switchValue are set by neither constructor, so they start as
    // false and 0.
    public boolean isChecked() {
        return checked;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public Drawable getTrailingIcon() {
        return trailingIcon;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public String getSummary() {
        return summary;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getPosition() {
        return position;
    }

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return key;
    }

    public int getSelectionIndex() {
        return selectionIndex;
    }

    public Object getPayload() {
        return payload;
    }

    public ItemViewType getType() {
        return type;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public int getSwitchValue() {
        return switchValue;
    }

    public CharSequence getSubtext() {
        return subtext;
    }

    public CharSequence getTitle() {
        return title;
    }

    public boolean isSwitchVisible() {
        return switchVisible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // Visibility and value are always set together.
    public void setSwitch(boolean visible, int value) {
        this.switchVisible = visible;
        this.switchValue = value;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public void setSelectionIndex(int selectionIndex) {
        this.selectionIndex = selectionIndex;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setSubtext(CharSequence subtext) {
        this.subtext = subtext;
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    /**
     * Constructs an empty item with the specified layout.
     *
     * @param type the layout to use for the item
     */
    public ListItem2(ItemViewType type) {
        this.type = type;
        // isDuplicateItem calls getKey().equals on its first item, so an item built here cannot be
        // its first argument.
        this.key = null;
        title = null;
        subtitle = null;
        subtext = null;
        enabled = false;
        // Numeric fields start at -1 rather than Java's default 0.
        position = -1;
        label = null;
        icon = null;
        sortIndex = -1;
        badgeCount = -1;
        summary = null;
        trailingIcon = null;
        displayOrder = -1;
        selectionIndex = -1;
        payload = null;
        expanded = false;
    }

    /**
     * Creates an item with an associated key and layout.
     *
     * @param type the layout to use for the item
     * @param key the key associated with the object
     */
    public ListItem2(ItemViewType type, String key) {
        // Identical to the other constructor except for the key; keep both in step when adding
        // fields.
        this.type = type;
        this.key = key;
        title = null;
        subtitle = null;
        subtext = null;
        enabled = false;
        position = -1;
        label = null;
        icon = null;
        sortIndex = -1;
        badgeCount = -1;
        summary = null;
        trailingIcon = null;
        displayOrder = -1;
        selectionIndex = -1;
        payload = null;
        expanded = false;
    }

    // Second names that some screens use for the fields above; each is a one-line delegate.

    /** Same as {@link #getPayload()}. */
    public Object getData() {
        return getPayload();
    }

    /** Same as {@link #setPayload(Object)}. */
    public void setData(Object data) {
        setPayload(data);
    }

    /** Same as {@link #setTitle(CharSequence)}. */
    public void setText(CharSequence text) {
        setTitle(text);
    }

    /** The line under the title, the same as {@link #getSubtitle()}. */
    public CharSequence getSubText() {
        return getSubtitle();
    }

    /** Same as {@link #setSubtitle(CharSequence)}. */
    public void setSubText(CharSequence subText) {
        setSubtitle(subText);
    }

    /** The art's URL; the adapter loads it from the label. */
    public String getImage() {
        return getLabel();
    }

    /** Same as {@link #setLabel(String)}: the art's URL. */
    public void setArt(String url) {
        setLabel(url);
    }

    /** The music source's name; rows show the source by its icon ({@link #setSourceArt(int)}). */
    public void setSourceName(String name) {
        sourceName = name;
    }

    private String sourceName;

    /** The music source's icon, shown as the second image: its resource id, as {@link #setBadgeCount(int)}. */
    public void setSourceArt(int iconResId) {
        setBadgeCount(iconResId);
    }

}
