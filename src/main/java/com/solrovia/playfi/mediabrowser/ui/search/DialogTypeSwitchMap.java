/*
 * Holds a table that turns each PlaylistDialog.DialogType ordinal into a case number from 1 to 4,
 * for switching on the dialog type.
 */
package com.solrovia.playfi.mediabrowser.ui.search;

import com.solrovia.playfi.localmedia.PlaylistDialog;

// Maps each dialog type to the case index used when switching on it.
class DialogTypeSwitchMap {
    static final int[] map = new int[PlaylistDialog.DialogType.values().length];

    static {
        // A constant missing at run time throws NoSuchFieldError. Catching it leaves that slot at
        // 0, which matches no case.
        try {
            map[PlaylistDialog.DialogType.ADD_TO_PLAYLIST_DIALOG.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[PlaylistDialog.DialogType.CREATE_NEW_PLAYLIST_DIALOG.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[PlaylistDialog.DialogType.INVALID_NAME_DIALOG.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[PlaylistDialog.DialogType.ALREADY_ADDED_TRACK_DIALOG.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
