/*
 * Builds two lookup tables, indexed by enum ordinal, that turn PlayerEvent and ItemViewType
 * constants into small case numbers counting up from 1. A switch on those numbers then depends on
 * constant names rather than on ordinals. Both arrays are sized from values().length when the
 * class loads, so every constant has a slot. Slots for constants not listed keep Java's default 0,
 * which matches none of the numbers. Each assignment sits in its own try block, so a constant
 * missing from the enum at run time raises NoSuchFieldError and only leaves its own slot at 0.
 */
package com.solrovia.playfi.widget.adapter;

import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.widget.ItemViewType;

class EnumSwitchMap {
    /**
     * Allocated in its declaration, while the ItemViewType table is allocated inside the static
     * block. Class initialization finishes both before any other class can read them.
     */
    static final /* synthetic */ int[] $SwitchMap$com$solrovia$playfi$sdk$player$PlayerEvent = new int[PlayerEvent.values().length];
    static final /* synthetic */ int[] $SwitchMap$com$solrovia$playfi$widget$ItemViewType;

    static {
        try {
            // Numbers follow the order of this block, not enum order. For example, if PAUSED had
            // ordinal 2, slot 2 would hold 1 and every other unlisted slot would stay 0.
            $SwitchMap$com$solrovia$playfi$sdk$player$PlayerEvent[PlayerEvent.PAUSED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$PlayerEvent[PlayerEvent.EXTERNAL_PAUSE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$PlayerEvent[PlayerEvent.RESUMED.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$PlayerEvent[PlayerEvent.END_OF_PLAY_QUEUE.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$PlayerEvent[PlayerEvent.PLAY_STARTED.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // The highest event number is 6; any other PlayerEvent constant maps to 0.
            $SwitchMap$com$solrovia$playfi$sdk$player$PlayerEvent[PlayerEvent.END_OF_TRACK.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        // Allocated after the PlayerEvent entries, with one slot for each ItemViewType constant
        // present when the class loads.
        $SwitchMap$com$solrovia$playfi$widget$ItemViewType = new int[ItemViewType.values().length];
        try {
            // Layout numbers restart at 1 and are independent of the event numbers, because each
            // table is read on its own.
            $SwitchMap$com$solrovia$playfi$widget$ItemViewType[ItemViewType.GRID_ITEM_CARD_VIEW_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$widget$ItemViewType[ItemViewType.GRID_ITEM_CARD_VIEW_ART_TEXT_SUBTEXT.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$widget$ItemViewType[ItemViewType.GRID_ITEM_CARD_VIEW_ART_TEXT_SUBTEXT_CONTEXT_MENU.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$widget$ItemViewType[ItemViewType.GRID_ITEM_CARD_VIEW_ART_TEXT_SUBTEXT_PLAYICON.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$widget$ItemViewType[ItemViewType.LIST_ITEM_ART_TEXT_SUBTEXT.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$widget$ItemViewType[ItemViewType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$widget$ItemViewType[ItemViewType.LIST_ITEM_TEXT_SUBTEXT.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$widget$ItemViewType[ItemViewType.LIST_ITEM_TEXT_SUBTEXT_SWITCH.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$widget$ItemViewType[ItemViewType.SETTINGS_LIST_ITEM_TEXT_SUBTEXT_SWITCH.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$widget$ItemViewType[ItemViewType.LIST_ITEM_TEXT_SWITCH.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$widget$ItemViewType[ItemViewType.SETTINGS_LIST_ITEM_TEXT_SWITCH.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$widget$ItemViewType[ItemViewType.PRESET_GRID_ITEM_CARD_VIEW_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU_PLAY_BUTTON.ordinal()] = 12;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$widget$ItemViewType[ItemViewType.PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT.ordinal()] = 13;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$solrovia$playfi$widget$ItemViewType[ItemViewType.PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU_PLAY_BUTTON.ordinal()] = 14;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // The highest layout number is 15; a layout not listed, or a listed one that is absent
            // at run time, yields 0.
            $SwitchMap$com$solrovia$playfi$widget$ItemViewType[ItemViewType.PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT_SETTING.ordinal()] = 15;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
