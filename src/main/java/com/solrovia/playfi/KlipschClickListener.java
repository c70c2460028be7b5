/*
 * Handles a dialog button press by opening a web link for an Alexa partner. The partner, activity
 * and URL are fixed when the listener is built. On a click, only the KLIPSCH partner leads to
 * AppSession.openBrowser; every other partner makes the click do nothing. Which button was pressed
 * is not checked.
 */
package com.solrovia.playfi;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;

import com.solrovia.playfi.sdk.controller.AlexaPartner;

/**
 * DialogInterface.OnClickListener that opens the link of the Alexa partner in a browser.
 */
class KlipschClickListener implements DialogInterface.OnClickListener {

    /**
     * AppSession this listener belongs to.
     */
    final AppSession playerHub;

    /**
     * Alexa Partner whose link is opened upon clicking.
     */
    final AlexaPartner zone;

    /**
     * Activity to use when clicking hyperlink
     */
    final Activity activity;

    /**
     * Url to go when clicking hyperlink
     */
    final String url;

    /**
     * Constructor for KlipschClickListener
     * @param playerHub AppSession this listener belongs to.
     * @param zone Alexa Partner whose link is opened.
     * @param activity Activity to use when clicking hyperlink.
     * @param url Url to go when clicking hyperlink.
     */
    KlipschClickListener(AppSession playerHub, AlexaPartner zone, Activity activity, String url) {
        this.playerHub = playerHub;
        this.zone = zone;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Switching on an enum throws NullPointerException when zone is null, so a partner must be
        // given. Only KLIPSCH has an action.
        switch (zone) {
            case KLIPSCH:
                // The URL string is parsed only when the button is clicked, not in the
                // constructor.
                AppSession.openBrowser(activity, Uri.parse(url));
                break;
            default:
                break;
        }
    }
}
