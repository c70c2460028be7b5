/*
 * Handles button clicks for a dialog belonging to GooglePlayMainMenuListFragment. Only the
 * positive button does anything, calling onDialogConfirmed on the fragment's hosting activity.
 * Negative, neutral and all other buttons do nothing.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;

class MainMenuDialogListener implements DialogInterface.OnClickListener {
    /**
     * The activity is looked up from this fragment when a button is clicked, not when the listener
     * is built.
     */
    final GooglePlayMainMenuListFragment fragment;

    MainMenuDialogListener(GooglePlayMainMenuListFragment components) {
        this.fragment = components;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                // The cast throws ClassCastException if fragment.getActivity() is not
                // GooglePlayMainMenuActivityFragment.
                GooglePlayMainMenuActivityFragment parent = (GooglePlayMainMenuActivityFragment) this.fragment.getActivity();
                parent.onDialogConfirmed();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                break;
            default:
                break;
        }
    }
}
