package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;

/**
 * The OK of the network alert of an artist's songs: nothing can be shown, the screen closes.
 */
class NetworkErrorClickListener implements DialogInterface.OnClickListener {
    private final GooglePlayMusicTracksFragment fragment;

    NetworkErrorClickListener(GooglePlayMusicTracksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE && fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }
}
