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

    /** Whether a click on this row may put its level back to the default; only an enabled row may. */
    public boolean isDefaultLevelAllowed() {
        return enabled;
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

    // Row settings that the screens set and the list adapter binds. Several screens use a second
    // name for the same setting; those names are one-line delegates to the fullest one.
    private Object data;
    private Object value;
    private String subtitle2;
    private String subtitle3;
    private String subtitle4;
    private boolean subtitleVisible;
    private boolean subtitlePassword;
    private String infoText;
    private boolean defaultInfoTextColor = true;
    private int infoTextColor = -666;
    private String iconText;
    private int defaultImageRes = -1;
    private boolean circleBackground;
    private int imageVisibility = android.view.View.VISIBLE;
    private boolean defaultIconBackground = true;
    private int iconBackgroundColor = -666;
    private boolean defaultIconTint = true;
    private int iconTint = -666;
    private int themeRes = -1;
    private String contentDescription;
    private String countText;
    private String counterText;
    private String buttonText;
    private int seekBarProgress = -1;
    private int seekBarTint = -666;
    private int checkBoxTint = -666;
    private int radioButtonTint = -666;
    private boolean showCheckbox;
    private boolean defaultCheckboxState = true;
    private int checkboxStateColor = -666;
    private boolean muted;
    private int progress = -1;
    private boolean progressEnabled;
    private boolean indeterminate;
    private int spinnerPromptId = -1;
    private boolean disabled;
    private boolean dimmed;
    private boolean titleDimmed;
    private boolean actionDimmed;
    private boolean selectable = true;
    private boolean showArrow;
    private boolean unavailable;
    private boolean unsupported;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /** Same as {@link #getData()}. */
    public Object getPayload() {
        return getData();
    }

    /** Same as {@link #setData(Object)}. */
    public void setPayload(Object payload) {
        setData(payload);
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** The layout this row is inflated from. */
    public ListItemLayout getLayoutType() {
        return owner;
    }

    /** Same as {@link #getLayoutType()}. */
    public ListItemLayout getLayout() {
        return getLayoutType();
    }

    /** Same as {@link #getType()}: the adapter's view type. */
    public int getViewType() {
        return getType();
    }

    /** The row's main text, the same as {@link #getTitle()}. */
    public CharSequence getText() {
        return getTitle();
    }

    /** Same as {@link #setTitle(CharSequence)}. */
    public void setText(CharSequence text) {
        setTitle(text);
    }

    /** The first subtext line; {@link #getSubtitle()} as a String, for the row's text view. */
    public String getSubText() {
        return subtitle != null ? subtitle.toString() : null;
    }

    /** Same as {@link #setSubtitle(CharSequence)}. */
    public void setSubtext(CharSequence subtext) {
        setSubtitle(subtext);
    }

    /** Same as {@link #setSubtitle(CharSequence)}. */
    public void setSubText(CharSequence subtext) {
        setSubtitle(subtext);
    }

    public String getSubtitle2() {
        return subtitle2;
    }

    public void setSubtitle2(CharSequence subtitle2) {
        this.subtitle2 = subtitle2 != null ? subtitle2.toString() : null;
    }

    /** Same as {@link #setSubtitle2(CharSequence)}. */
    public void setSecondSubtitle(String subtitle2) {
        setSubtitle2(subtitle2);
    }

    /** Same as {@link #setSubtitle2(CharSequence)}. */
    public void setSecondarySubtitle(String subtitle2) {
        setSubtitle2(subtitle2);
    }

    public String getSubtitle3() {
        return subtitle3;
    }

    public void setSubtitle3(String subtitle3) {
        this.subtitle3 = subtitle3;
    }

    public String getSubtitle4() {
        return subtitle4;
    }

    public void setSubtitle4(String subtitle4) {
        this.subtitle4 = subtitle4;
    }

    /** The three text lines of a LIST_ITEM_SUBTEXT_SUBTEXT_SUBTEXT row: subtitle, subtitle2, subtitle3. */
    public void setFirstLine(String line) {
        setSubtitle(line);
    }

    public void setSecondLine(String line) {
        setSubtitle2(line);
    }

    public void setThirdLine(String line) {
        setSubtitle3(line);
    }

    /** The subtext view is hidden while the subtext is empty unless the item asks to show it. */
    public boolean hidesEmptySubtitle() {
        return !subtitleVisible;
    }

    public void setSubtextVisible(boolean visible) {
        subtitleVisible = visible;
    }

    /** Same as {@link #setSubtextVisible(boolean)}. */
    public void setShowSubtitle(boolean visible) {
        setSubtextVisible(visible);
    }

    public boolean isSubtitlePassword() {
        return subtitlePassword;
    }

    public void setPasswordMasked(boolean masked) {
        subtitlePassword = masked;
    }

    /** Title colour: useDefault and colour, kept by setPrimaryState (-666 leaves the colour). */
    public void setTitleColor(boolean useDefault, int color) {
        setPrimaryState(useDefault, color);
    }

    /** Same as {@link #setTitleColor(boolean, int)}. */
    public void setTextColor(boolean useDefault, int color) {
        setTitleColor(useDefault, color);
    }

    /** Same as {@link #setTitleColor(boolean, int)}. */
    public void setTitleStyle(boolean useDefault, int color) {
        setTitleColor(useDefault, color);
    }

    public boolean usesDefaultTitleColor() {
        return isPrimaryVisible();
    }

    public int getTitleColor() {
        return getPrimaryIndex();
    }

    /** Subtext colour: useDefault and colour, kept by setSecondaryState (-666 leaves the colour). */
    public void setSubtitleColor(boolean useDefault, int color) {
        setSecondaryState(useDefault, color);
    }

    /** Same as {@link #setSubtitleColor(boolean, int)}. */
    public void setSubtextColor(boolean useDefault, int color) {
        setSubtitleColor(useDefault, color);
    }

    /** Same as {@link #setSubtitleColor(boolean, int)}. */
    public void setSubTextColor(boolean useDefault, int color) {
        setSubtitleColor(useDefault, color);
    }

    public boolean usesDefaultSubtitleColor() {
        return isSecondaryVisible();
    }

    public int getSubtitleColor() {
        return getPosition();
    }

    public String getInfoText() {
        return infoText;
    }

    public void setInfoText(String infoText) {
        this.infoText = infoText;
    }

    public boolean usesDefaultInfoTextColor() {
        return defaultInfoTextColor;
    }

    public int getInfoTextColor() {
        return infoTextColor;
    }

    /** The number shown in the row's circle. */
    public String getIconText() {
        return iconText;
    }

    public void setCircleNumber(String text) {
        iconText = text;
    }

    /** Same as {@link #setCircleNumber(String)}. */
    public void setNumberText(String text) {
        setCircleNumber(text);
    }

    /** The small icon's drawable resource, kept in level (-1: none). */
    public int getIconRes() {
        return getLevel();
    }

    public void setIconResId(int resId) {
        setLevel(resId);
    }

    /** Same as {@link #setIconResId(int)}. */
    public void setIconRes(int resId) {
        setIconResId(resId);
    }

    /** Same as {@link #setIconResId(int)}. */
    public void setIconResource(int resId) {
        setIconResId(resId);
    }

    /** The art's drawable resource, kept in sortKey (-1: none). */
    public int getImageRes() {
        return getSortKey();
    }

    /** Sets the art's drawable resource, as {@link #getImageRes()} reads it. */
    public void setImageResource(int resId) {
        setSortKey(resId);
    }

    /** Same as {@link #setIconResource(int)}. */
    public void setIcon(int resId) {
        setIconResource(resId);
    }

    /** Same as {@link #setImageDrawable(Drawable)}. */
    public void setArt(Drawable drawable) {
        setImageDrawable(drawable);
    }

    /** The art's URL, kept in tooltip. */
    public String getImageUrl() {
        return getTooltip();
    }

    public void setImageUrl(String url) {
        setTooltip(url);
    }

    /** Same as {@link #setImageUrl(String)}. */
    public void setArtUrl(String url) {
        setImageUrl(url);
    }

    /** Same as {@link #setImageUrl(String)}. */
    public void setThumbnailUrl(String url) {
        setImageUrl(url);
    }

    /** Same as {@link #setImageUrl(String)}. */
    public void setImage(String url) {
        setImageUrl(url);
    }

    /** The art's drawable: the icon. */
    public Drawable getImageDrawable() {
        return getIcon();
    }

    /** Same as {@link #setIcon(Drawable)}. */
    public void setImageDrawable(Drawable drawable) {
        setIcon(drawable);
    }

    /** Same as {@link #setIcon(Drawable)}. */
    public void setIconDrawable(Drawable drawable) {
        setIcon(drawable);
    }

    /** The art shown while the URL loads or when there is none; -1 takes the adapter's default. */
    public int getDefaultImageRes() {
        return defaultImageRes;
    }

    public void setDefaultImageResId(int resId) {
        defaultImageRes = resId;
    }

    /** Same as {@link #setDefaultImageResId(int)}. */
    public void setPlaceholderResId(int resId) {
        setDefaultImageResId(resId);
    }

    /** Same as {@link #setDefaultImageResId(int)}. */
    public void setPlaceholderImage(int resId) {
        setDefaultImageResId(resId);
    }

    /** Same as {@link #setDefaultImageResId(int)}. */
    public void setDefaultArtResId(int resId) {
        setDefaultImageResId(resId);
    }

    public boolean hasCircleBackground() {
        return circleBackground;
    }

    public int getImageVisibility() {
        return imageVisibility;
    }

    public void setIconBackgroundColor(boolean useDefault, int color) {
        defaultIconBackground = useDefault;
        iconBackgroundColor = color;
    }

    public boolean usesDefaultIconBackground() {
        return defaultIconBackground;
    }

    public int getIconBackgroundColor() {
        return iconBackgroundColor;
    }

    public void setIconTint(boolean useDefault, int color) {
        defaultIconTint = useDefault;
        iconTint = color;
    }

    public boolean usesDefaultIconTint() {
        return defaultIconTint;
    }

    public int getIconTint() {
        return iconTint;
    }

    /** The popup menu of the row, kept in padding (-1: none). */
    public int getMenuRes() {
        return getPadding();
    }

    public void setMenuResId(int menuResId) {
        setPadding(menuResId);
    }

    /** Same as {@link #setMenuResId(int)}. */
    public void setMenuRes(int menuResId) {
        setMenuResId(menuResId);
    }

    /** Same as {@link #setMenuResId(int)}. */
    public void setMenuResource(int menuResId) {
        setMenuResId(menuResId);
    }

    /** Same as {@link #setMenuResId(int)}. */
    public void setContextMenu(int menuResId) {
        setMenuResId(menuResId);
    }

    /** Same as {@link #setMenuResId(int)}. */
    public void setContextMenuId(int menuResId) {
        setMenuResId(menuResId);
    }

    /** Same as {@link #setMenuResId(int)}. */
    public void setContextMenuRes(int menuResId) {
        setMenuResId(menuResId);
    }

    /** Same as {@link #setMenuResId(int)}. */
    public void setContextMenuResId(int menuResId) {
        setMenuResId(menuResId);
    }

    /** The theme the row is inflated with; -1 keeps the list's own. */
    public int getThemeRes() {
        return themeRes;
    }

    public void setStyleResId(int styleResId) {
        themeRes = styleResId;
    }

    /** Same as {@link #setStyleResId(int)}. */
    public void setThemeResId(int styleResId) {
        setStyleResId(styleResId);
    }

    /** Same as {@link #setStyleResId(int)}. */
    public void setStyle(int styleResId) {
        setStyleResId(styleResId);
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }

    public String getCountText() {
        return countText;
    }

    public void setCountText(String countText) {
        this.countText = countText;
    }

    public String getCounterText() {
        return counterText;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    /** The seek bar's maximum, kept in maxCount (100 unless set). */
    public int getSeekBarMax() {
        return getMaxCount();
    }

    public void setMax(int max) {
        setMaxCount(max);
    }

    public int getSeekBarProgress() {
        return seekBarProgress;
    }

    public int getSeekBarTint() {
        return seekBarTint;
    }

    public int getCheckBoxTint() {
        return checkBoxTint;
    }

    public void setCheckboxColor(int color) {
        checkBoxTint = color;
    }

    /** Same as {@link #setCheckboxColor(int)}. */
    public void setTintColor(int color) {
        setCheckboxColor(color);
    }

    /** The check box row's state colour: useDefault and colour (-666 leaves it). */
    public void setCheckboxState(boolean useDefault, int color) {
        defaultCheckboxState = useDefault;
        checkboxStateColor = color;
    }

    public boolean usesDefaultCheckboxState() {
        return defaultCheckboxState;
    }

    public int getCheckboxStateColor() {
        return checkboxStateColor;
    }

    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
    }

    public boolean isShowCheckbox() {
        return showCheckbox;
    }

    public int getRadioButtonTint() {
        return radioButtonTint;
    }

    public void setRadioButtonColor(int color) {
        radioButtonTint = color;
    }

    public boolean isMuted() {
        return muted;
    }

    /** The progress bar's value; -333 hides the bar. */
    public int getProgress() {
        return progress;
    }

    /** The seek bar's position (-1: leave it). */
    public void setProgress(int progress) {
        seekBarProgress = progress;
    }

    public void setProgressEnabled(boolean progressEnabled) {
        this.progressEnabled = progressEnabled;
    }

    public boolean isProgressEnabled() {
        return progressEnabled;
    }

    /** Shows the row's progress bar, or hides it (-333). */
    public void setShowProgress(boolean show) {
        progress = show ? -1 : -333;
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    /** The spinner's adapter, the same as {@link #getAdapter()}. */
    public SpinnerAdapter getSpinnerAdapter() {
        return getAdapter();
    }

    /** Same as {@link #setAdapter(SpinnerAdapter)}. */
    public void setSpinnerAdapter(SpinnerAdapter adapter) {
        setAdapter(adapter);
    }

    /** The spinner's selection, the same as {@link #getSelectedIndex()} (-1 keeps the spinner's). */
    public int getSpinnerSelection() {
        return getSelectedIndex();
    }

    /** Same as {@link #setSelectedIndex(int)}. */
    public void setSpinnerSelection(int index) {
        setSelectedIndex(index);
    }

    /** Same as {@link #setSelectedIndex(int)}. */
    public void setSelectedPosition(int index) {
        setSelectedIndex(index);
    }

    /** Same as {@link #setSelectedIndex(int)}. */
    public void setDefaultSelection(int index) {
        setSelectedIndex(index);
    }

    public int getSpinnerPromptId() {
        return spinnerPromptId;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /** Disables the row and gives its subtext a colour unless disabled (-666 leaves it). */
    public void setDisabledWithColor(boolean disabled, int color) {
        setDisabled(disabled);
        setSubtitleColor(disabled, color);
    }

    public boolean isDimmed() {
        return dimmed;
    }

    public void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
    }

    public boolean isTitleDimmed() {
        return titleDimmed;
    }

    public boolean isActionDimmed() {
        return actionDimmed;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    public boolean isUnavailable() {
        return unavailable;
    }

    public void setUnavailable(boolean unavailable) {
        this.unavailable = unavailable;
    }

    public boolean isUnsupported() {
        return unsupported;
    }

    public void setUnsupported(boolean unsupported) {
        this.unsupported = unsupported;
    }

    private Object action;
    private int actionIconRes = -1;
    private boolean accessoryVisible;
    private int accessoryIconRes = -1;
    private boolean checkable;
    private boolean playable;
    private boolean favorable;
    private boolean locked;
    private boolean infoButtonVisible;
    private boolean highlighted;
    private int color = -666;
    private boolean colored;
    private boolean audioCueVisible;
    private int audioCueColor = -666;
    private boolean audioCueEnabled;
    private boolean iconVisible;
    private boolean blocked;
    private int status;
    private boolean playIconEnabled;
    private String details;
    private boolean switchVisible;
    private int switchValue;

    /** Sets the enabled flag and the title colour used while enabled (-666 leaves it). */
    public void setEnabled(boolean enabled, int color) {
        setEnabled(enabled);
        setTitleColor(enabled, color);
    }

    /** Sets the selected flag and keeps the selected position. */
    public void setSelected(boolean selected) {
        setSelected(selected, selectedPosition);
    }

    /** True when the row's layout has a play icon, which shows the playback state. */
    public boolean isPlaying() {
        return isOwnerEnabled();
    }

    /** True for the header layouts. */
    public boolean isHeader() {
        return owner == ListItemLayout.LIST_ITEM_HEADER || owner == ListItemLayout.LIST_ITEM_HEADER_UNDERLINE
                || owner == ListItemLayout.LIST_ITEM_COLORABLE_HEADER;
    }

    public Object getAction() {
        return action;
    }

    public void setAction(Object action) {
        this.action = action;
    }

    /** Same as {@link #setButtonText(String)}. */
    public void setActionText(String text) {
        setButtonText(text);
    }

    public int getActionIconResId() {
        return actionIconRes;
    }

    public void setActionIconResId(int resId) {
        actionIconRes = resId;
    }

    public void setAccessory(boolean visible, int iconRes) {
        accessoryVisible = visible;
        accessoryIconRes = iconRes;
    }

    public void setAccessoryIcon(int iconRes) {
        accessoryIconRes = iconRes;
    }

    public boolean isAccessoryVisible() {
        return accessoryVisible;
    }

    public int getAccessoryIcon() {
        return accessoryIconRes;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public boolean isPlayable() {
        return playable;
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    public boolean isFavorable() {
        return favorable;
    }

    public void setFavorable(boolean favorable) {
        this.favorable = favorable;
    }

    /** Same as {@link #setShowProgress(boolean)}. */
    public void setLoading(boolean loading) {
        setShowProgress(loading);
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isInfoButtonVisible() {
        return infoButtonVisible;
    }

    public void setInfoButtonVisible(boolean visible) {
        infoButtonVisible = visible;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isColored() {
        return colored;
    }

    public void setColored(boolean colored) {
        this.colored = colored;
    }

    public void setAudioCue(boolean visible, int color) {
        audioCueVisible = visible;
        audioCueColor = color;
    }

    public boolean isAudioCueVisible() {
        return audioCueVisible;
    }

    public int getAudioCueColor() {
        return audioCueColor;
    }

    public boolean isAudioCueEnabled() {
        return audioCueEnabled;
    }

    public void setAudioCueEnabled(boolean enabled) {
        audioCueEnabled = enabled;
    }

    public boolean isIconVisible() {
        return iconVisible;
    }

    public void setIconVisible(boolean visible) {
        iconVisible = visible;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isPlayIconEnabled() {
        return playIconEnabled;
    }

    public void setPlayIconEnabled(boolean enabled) {
        playIconEnabled = enabled;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    /** Switch visibility and value, always set together. */
    public void setSwitch(boolean visible, int value) {
        switchVisible = visible;
        switchValue = value;
    }

    public boolean isSwitchVisible() {
        return switchVisible;
    }

    public int getSwitchValue() {
        return switchValue;
    }
}
