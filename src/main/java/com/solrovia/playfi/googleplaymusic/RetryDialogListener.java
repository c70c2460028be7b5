/*
 * Click listener for the dialog built in showConnectionError: BUTTON1 calls retry() on the
 * fragment's getActivity(), and every other button does nothing.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;

class RetryDialogListener implements DialogInterface.OnClickListener {
    private final GooglePlayMusicGenreAlbumListFragment fragment;

    RetryDialogListener(final GooglePlayMusicGenreAlbumListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int whichButton) {
        switch (whichButton) {
            // getActivity() must return a GooglePlayMusicGenreAlbumFragmentActivity here, or the cast throws
            // ClassCastException.
            case DialogInterface.BUTTON1:
                ((GooglePlayMusicGenreAlbumFragmentActivity) fragment.getActivity()).retry();
                break;
            case DialogInterface.BUTTON2:
            case DialogInterface.BUTTON3:
            default:
                break;
        }
    }
}
