/*
 * Holds the display settings for one list row: texts, an icon, flags, counters, an optional
 * SpinnerAdapter and a free tag. It is a plain mutable holder. Setters store values without
 * validation and getters return them as stored, so any range rule is left to whatever reads them.
 * Only type and owner are fixed at construction, and the owner is also read live by
 * isOwnerEnabled. The constructor starts many numeric fields at -1 or -666 rather than 0, so
 * readers should compare against those values before treating a field as set.
 */
package com.solrovia.playfi.widget;

import android.graphics.drawable.Drawable;
import android.widget.SpinnerAdapter;

public class ListItem {
    /**
     * Fixed at construction. The one-argument constructor fills it from owner.ordinal(), while the
     * two-argument one takes any value the caller passes.
     */
    private final int type;
    /**
     * Never reassigned. isOwnerEnabled reads through it on every call instead of caching a value.
     */
    private final ListItemLayout owner;
    private String label;
    private String description;
    private String tooltip;
    /**
     * Written only by setSecondaryState, so getPosition returns the index last passed there, or
     * -666 before any such call.
     */
    private int position;
    private String caption;
    private String summary;
    private String hint;
    private CharSequence title;
    private CharSequence subtitle;
    private CharSequence subtitleHint;
    private boolean primaryVisible;
    private boolean secondaryVisible;
    private boolean visible;
    private boolean enabled;
    private boolean expandable;
    private boolean dismissible;
    private boolean clickable;
    private boolean tagged;
    private int width;
    private int padding;
    private int level;
    private String stateName;
    private Drawable icon;
    private int sortKey;
    /**
     * Written only by setPrimaryState; it stays -666 until that runs.
     */
    private int primaryIndex;
    private int indent;
    private int offset;
    private Object tag;
    private int baseline;
    private boolean checked;
    private int badge;
    private int defaultHeight;
    private int defaultFlag;
    private String mode;
    private int minCount;
    private int maxCount;
    private SpinnerAdapter adapter;
    private int selectedIndex;
    private boolean flagged;
    private int anchorIndex;
    private String footer;

    public int getMaxCount() {
        return maxCount;
    }

    public int getMinCount() {
        return minCount;
    }

    public SpinnerAdapter getAdapter() {
        return adapter;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getAnchorIndex() {
        return anchorIndex;
    }

    public int getOffset() {
        return offset;
    }

    public String getLabel() {
        return label;
    }

    public int getPosition() {
        return position;
    }

    public String getHint() {
        return hint;
    }

    public String getSummary() {
        return summary;
    }

    public String getCaption() {
        return caption;
    }

    public CharSequence getTitle() {
        return title;
    }

    public boolean isPrimaryVisible() {
        return primaryVisible;
    }

    public boolean isSecondaryVisible() {
        return secondaryVisible;
    }

    public int getType() {
        return type;
    }

    /**
     * Reads owner.getPlayIconEnabled() on each call, so the answer follows the owner's current
     * value and does not depend on this item's own enabled flag.
     */
    boolean isOwnerEnabled() {
        boolean value;
        value = owner.getPlayIconEnabled();
        return value;
    }

    /**
     * Reflects the last setSelected call. The field has no initializer, so it is false until then.
     */
    public boolean isSelected() {
        return selected;
    }

    public boolean isTagged() {
        return tagged;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public int getIndent() {
        return indent;
    }

    /**
     * Sets the visibility of the primary state.
     *
     * @param visible to specify if we have to make the primary state visible or not
     */
    public void setPrimaryState(boolean visible, int stateIndexToSet) {
        // The index is kept even when visible is false, so getPrimaryIndex still returns it after
        // the state is hidden.
        primaryIndex = stateIndexToSet;
        primaryVisible = visible;
    }

    /**
     * Sets the visibility of the secondary state.
     *
     * @param visible to specify if we have to make the secondary state visible or not
     */
    public void setSecondaryState(boolean visible, int stateIndexToSet) {
        // The index goes into position rather than a field of its own, so getPosition is how it is
        // read back.
        position = stateIndexToSet;
        secondaryVisible = visible;
    }

    /**
     * Sets the tooltip text for the ListItem.
     *
     * @param tip - Tooltip text to assign in this ListItem
     */
    public void setTooltip(String tip) {
        tooltip = tip;
    }

    /**
     * Sets the description text for a ListItem.
     *
     * @param desc - description text associated with the ListItem
     */
    public void setDescription(String desc) {
        description = desc;
    }

    /**
     * Sets the internal label key on this ListItem.
     *
     * @param label - label key string
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Sets the sort key on this ListItem.
     *
     * @param key - the sort key number
     */
    public void setSortKey(int key) {
        sortKey = key;
    }

    /**
     * @param summary text
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * @param caption text
     */
    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * @return the width of the item
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return true if the item is expandable, false otherwise
     */
    public boolean isExpandable() {
        return expandable;
    }

    /**
     * @return true if the item is dismissible, false otherwise
     */
    public boolean isDismissible() {
        return dismissible;
    }

    /**
     * @return true if the item is clickable, false otherwise
     */
    public boolean isClickable() {
        return clickable;
    }

    /**
     * @return true if the list item is enabled, false otherwise
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @return true if visible, false otherwise
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * @return an integer representing the level of the item
     */
    public int getLevel() {
        return level;
    }

    /**
     * @return the state name assigned to this ListItem
     */
    public String getStateName() {
        // Equivalent to returning stateName directly, which is null when it was never set or was
        // set to null.
        String value = null;

        if (stateName != null) {
            value = stateName;
        }

        return value;
    }

    /**
     * @return the icon drawable, if it has been assigned, it will return null otherwise
     */
    public Drawable getIcon() {
        return icon;
    }

    /**
     * @return the sort key assigned to this ListItem.
     */
    public int getSortKey() {
        return sortKey;
    }

    /**
     * getTooltip
     *
     * @return tip text associated with the ListItem
     */
    public String getTooltip() {
        return tooltip;
    }

    /**
     * @return the description text associated with this ListItem
     */
    public String getDescription() {
        return description;
    }

    public int getPrimaryIndex() {
        return primaryIndex;
    }

    public ListItemLayout getOwner() {
        return owner;
    }

    public int getPadding() {
        return padding;
    }

    public Object getTag() {
        return tag;
    }

    public int getBadge() {
        return badge;
    }

    /**
     * The type comes from owner.ordinal(). A null owner therefore throws NullPointerException
     * here, before the main constructor runs.
     */
    public ListItem(ListItemLayout owner) {
        this(owner, owner.ordinal());
    }

    /**
     * Sets every default in one place. enabled starts true, while visible, clickable, checked,
     * flagged and the other booleans start false. Most counters and indices start at -1, and
     * maxCount starts at 100. A null owner is accepted here and only fails later, in
     * isOwnerEnabled.
     */
    public ListItem(ListItemLayout owner, int type) {
        this.owner = owner;
        enabled = true;
        sortKey = -1;
        padding = -1;
        width = -1;
        indent = 0;
        level = -1;
        this.type = type;
        offset = -1;
        checked = false;
        badge = -1;
        // baseline, position, primaryIndex, defaultHeight and defaultFlag start at -666 instead of
        // -1, so a check for -1 will not catch them as unset.
        baseline = -666;
        position = -666;
        primaryIndex = -666;
        defaultHeight = -666;
        defaultFlag = -666;
        stateName = null;
        mode = null;
        // With these defaults minCount is -1 and maxCount is 100. Nothing here keeps minCount
        // below maxCount when either setter runs later.
        maxCount = 100;
        minCount = -1;
        adapter = null;
        selectedIndex = -1;
        anchorIndex = -1;
        flagged = false;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setHint(String question) {
        hint = question;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public void setMinCount(int minimum) {
        minCount = minimum;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Accepts any object, including null, and getTag returns it unchanged.
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public int getBaseline() {
        return baseline;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTagged(boolean tagged) {
        this.tagged = tagged;
    }

    public CharSequence getSubtitleHint() {
        return subtitleHint;
    }

    public void setMaxCount(int maximum) {
        maxCount = maximum;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setBaseline(int lineNumber) {
        baseline = lineNumber;
    }

    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }

    public void setDefaultHeight(int i) {
        defaultHeight = i;
    }

    public int getDefaultFlag() {
        return defaultFlag;
    }

    public int getDefaultHeight() {
        return defaultHeight;
    }

    /**
     * Returns the String footer as a CharSequence. setFooter takes only a String, while title and
     * subtitle accept any CharSequence.
     */
    public CharSequence getFooter() {
        return footer;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * The adapter is held by reference, so getAdapter returns the same instance that was passed
     * in.
     */
    public void setAdapter(SpinnerAdapter adapter) {
        this.adapter = adapter;
    }

    public String getMode() {
        return mode;
    }

    /**
     * setStateName
     *
     * @param label - state name to assign
     */
    public void setStateName(final String label) {
        stateName = label;
    }


    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setDefaultFlag(int flag) {
        defaultFlag = flag;
    }

    public void setSubtitleHint(CharSequence text) {
        subtitleHint = text;
    }

    private int selectedPosition;
    private boolean selected;

    /**
     * Stores both values in one call. selectedPosition has no getter, so only selected can be read
     * back, through isSelected.
     */
    public void setSelected(boolean selected, int selectedPosition) {
        this.selected = selected;
        this.selectedPosition = selectedPosition;
    }
}
