package com.solrovia.playfi.iheartradio.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dish.playfi.R;

/**
 * Tells the user that custom radio allows no more skips for now.
 */
public class SkipLimitDialogFragment extends DialogFragment {

    /** Takes the dialog's arguments (the error code of the refused skip). */
    public void n(Bundle arguments) {
        setArguments(arguments);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext(), R.style.IHeartRadio_AlertDialogStyle)
                .setTitle(R.string.IHeartRadio)
                .setMessage(R.string.IHeartRadio_Skip_Limit_Reached)
                .setPositiveButton(R.string.OK, null)
                .create();
    }
}
