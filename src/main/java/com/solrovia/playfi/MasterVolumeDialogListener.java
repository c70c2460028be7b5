/*
 * Dialog click listener that sets the owning activity's noSpeakersFoundShowing field back to false
 * for any button pressed; the which argument is ignored.
 */
package com.solrovia.playfi;

import android.content.DialogInterface;

class MasterVolumeDialogListener implements DialogInterface.OnClickListener
{
    final PlayFiAppCompatActivityWithMasterVolume activity;

    MasterVolumeDialogListener(PlayFiAppCompatActivityWithMasterVolume activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.noSpeakersFoundShowing = false;
    }
}
