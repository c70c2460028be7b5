package com.solrovia.playfi.deezer.ui.actions;

import android.content.Context;

/**
 * The favourite action of the Deezer context menus for an artist or a radio channel.
 */
public class RadioActions {

    private final ContentActionHandler handler;

    public RadioActions(Context context) {
        handler = new ContentActionHandler(context);
    }

    public void toggleRadio(String buttonText, long id, String name, boolean isArtist) {
        handler.toggleByLabel(id, name, buttonText,
                isArtist ? ContentActionHandler.ContentType.ARTIST : ContentActionHandler.ContentType.RADIO);
    }
}
