/*
 * Shows a dialog built from the hourly skip limit title and message string resources, and hands
 * the builder a RhapsodyDialogListener tied to this fragment before returning the built dialog.
 */
package com.solrovia.playfi.rhapsody.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dish.playfi.R;

public class RhapsodyLimitDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.Rhapsody_Hourly_Skip_Limit_Reached);
        builder.setMessage(getString(R.string.Rhapsody_Hourly_Skip_Limit_Reached_Message));
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setOnKeyListener(new RhapsodyDialogListener(this));
        return builder.create();
    }

}
