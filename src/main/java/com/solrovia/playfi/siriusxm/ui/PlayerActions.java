package com.solrovia.playfi.siriusxm.ui;

/**
 * The SiriusXM player's dialogs that the lists ask SiriusXmActivity for (generic_dialog_fragment
 * broadcast, dialog_type extra: the ordinal).
 */
public class PlayerActions {

    public enum ChannelDialogType {
        CHANNEL_FAVORITE,
        REMOVE_FROM_FAVORITE,
        PAUSE_POINT_LOST,
        INVALID_FILTERS,
        LOGOUT
    }
}
