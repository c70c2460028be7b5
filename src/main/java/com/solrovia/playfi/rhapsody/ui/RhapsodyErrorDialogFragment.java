/*
 * Shows an error dialog chosen by the RhapsodyErrorCode stored in the fragment's arguments.
 * Network and multi-login errors each get their own strings and OK and Cancel listeners.
 */
package com.solrovia.playfi.rhapsody.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;

public class RhapsodyErrorDialogFragment extends androidx.fragment.app.DialogFragment {

    private RhapsodyErrorCode errorCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The error code must be in the arguments under the error_code_enum extra. Without it
        // errorCode stays null.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            errorCode = (RhapsodyErrorCode) bundle.getSerializable("com.solrovia.playfi.rhapsody.extra.error_code_enum");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A switch on a null enum throws NullPointerException. Any other code builds a dialog with
        // no strings or buttons, and ErrorDialogListener is attached in every case.
        switch(errorCode){
            case NETWORK_ERROR:
                builder.setTitle(R.string.Amazon_Error);
                builder.setMessage(R.string.Rhapsody_Generic_Error_String);
                builder.setPositiveButton(android.R.string.ok, new NetworkErrorOkListener(this));
                builder.setNegativeButton(R.string.Cancel, new NetworkErrorCancelListener(this));
                break;
            case MULTI_LOGIN_ERROR:
                builder.setTitle(R.string.Rhapsody_Account_In_Use);
                builder.setMessage(R.string.Rhapsody_Account_In_Use_Message);
                builder.setPositiveButton(android.R.string.ok, new AccountInUseOkListener(this));
                builder.setNegativeButton(R.string.Cancel, new AccountInUseCancelListener(this));
                break;
            default:
                break;
        }
        builder.setOnKeyListener(new ErrorDialogListener(this));
        return builder.create();
    }
}
