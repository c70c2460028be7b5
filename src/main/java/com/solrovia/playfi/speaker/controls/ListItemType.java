package com.solrovia.playfi.speaker.controls;

/**
 * Types of list items.
 */
public enum ListItemType {

    /**
     * Separator item.
     */
    LIST_ITEM_SEPARATOR,

    /**
     * List item view with a title and subtitle with a context menu option.
     */
    LIST_ITEM_TEXT_SUBTEXT_CONTEXT_MENU,

    /**
     * List item view with an icon and text.
     */
    LIST_ITEM_ICON_TEXT,

    /**
     * List item view with an icon, title and subtitle.
     */
    LIST_ITEM_ICON_TEXT_SUBTEXT,

    /**
     * List item view with a title showing a connecting state.
     */
    LIST_ITEM_CONNECTING_STATE_TEXT,

    /**
     * List item view with a title and volume bar with a context menu option.
     */
    LIST_ITEM_TEXT_VOLUME_CONTEXT_MENU,

    /**
     * List item view with a title, volume bar and volume button with a context menu option.
     */
    LIST_ITEM_TEXT_VOLUME_BUTTON_CONTEXT_MENU,

    /**
     * List item view with a title and a radio button.
     */
    LIST_ITEM_TEXT_RADIO_BUTTON,

    /**
     * List item view with an icon, title, subtitle and checkbox.
     */
    LIST_ITEM_ICON_TEXT_SUBTEXT_CHECKBOX,

    /**
     * List item view with an icon, title, subtitle and progress bar.
     */
    LIST_ITEM_ICON_TEXT_SUBTEXT_PROGRESS,

    /**
     * List item view with a playback indicator icon, title, subtitle and checkbox.
     */
    LIST_ITEM_PLAYBACK_ICON_TEXT_SUBTEXT_CHECKBOX,

    /**
     * List item view containing text block.
     */
    LIST_ITEM_TEXT_BLOCK

}
