package com.solrovia.playfi.widget;

/**
 * Types of items that can be displayed.
 */
@SuppressWarnings({"EnumEnumerationOrder", "SpellCheckingInspection", "CustomViewType"})
public enum ItemViewType {
    // Every constant uses the no-argument constructor, so each type currently spans one grid
    // column. A span size of 0 would make a type fill a whole row.
    GRID_ITEM_CARD_VIEW_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU,
    GRID_ITEM_CARD_VIEW_ART_TEXT_SUBTEXT,
    GRID_ITEM_CARD_VIEW_ART_TEXT_SUBTEXT_CONTEXT_MENU,
    GRID_ITEM_CARD_VIEW_ART_TEXT_SUBTEXT_PLAYICON,
    LIST_ITEM_ART_TEXT_SUBTEXT,
    LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON,
    LIST_ITEM_TEXT,
    LIST_ITEM_TEXT_SUBTEXT,
    LIST_ITEM_TEXT_SUBTEXT_SWITCH,
    LIST_ITEM_TEXT_SWITCH,
    PRESET_GRID_ITEM_CARD_VIEW_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU_PLAY_BUTTON,
    PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT,
    PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU_PLAY_BUTTON,
    PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT_SETTING,
    SETTINGS_LIST_ITEM_TEXT_SUBTEXT_SWITCH,
    SETTINGS_LIST_ITEM_TEXT_SWITCH;

    // Value corresponding to the span size of the item
    private final int spanSize;

    // Constructs a type with the given span size
    ItemViewType(int spanSize) {
        this.spanSize = spanSize;
    }

    // Default span size of 1
    ItemViewType() {
        this(1);
    }

    /**
     * Returns the span size for the view type.
     *
     * @return the span size
     */
    public int getSpanSize() {
        return spanSize;
    }
}
