package com.solrovia.playfi.presets;

import android.content.DialogInterface;

/**
 * The "save" button of the dialog that saves what plays as a preset: the screen then saves it.
 */
public abstract class PresetSaveSongDialogListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        songPresetDataSaved();
    }

    /** The user confirmed: save what plays as a preset. */
    public abstract void songPresetDataSaved();
}
