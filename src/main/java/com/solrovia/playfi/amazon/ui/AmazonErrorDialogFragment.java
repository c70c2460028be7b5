/*
 * Builds one of two alert dialogs from the Bundle returned by getArguments(). An error dialog is built when a
 * serialized Error is stored under the playback_error_reporting_dialog key; an endpoint-entry
 * dialog is built when the user_entered_endpoint flag is true. The error dialog's buttons come
 * from the Error's options, and each is wired to a listener class that gets this fragment and
 * either the current zone or the should_log_out flag. When neither case applies, or the stored
 * Error is null, the superclass dialog is returned.
 */
package com.solrovia.playfi.amazon.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.amazon.Error;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlayerManager;

public class AmazonErrorDialogFragment extends DialogFragment {

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PlayerManager.getInstance().refresh();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The error key takes precedence: if it is present, the endpoint branch is never reached,
        // even when the endpoint flag is also set.
        if(getArguments() != null && getArguments().containsKey("com.solrovia.playfi.amazon.playback_error_reporting_dialog")) {
            Zone zone = AppSession.getInstance().getCurrentZone();
            Error error = (Error) getArguments().getSerializable("com.solrovia.playfi.amazon.playback_error_reporting_dialog");
            // Defaults to false when absent; only the single-option and OK listeners receive it,
            // while the two-option listeners get the zone instead.
            boolean shouldLogOutOfAmazon = getArguments().getBoolean("com.solrovia.playfi.amazon.extra.should_log_out", false);

            if(error != null) {
                AlertDialog.Builder aBuilder = new AlertDialog.Builder(getActivity());
                AlertDialog dialog = aBuilder.create();
                dialog.setTitle(error.getBrief());

                // The flags overload of Html.fromHtml exists from API 24 on, so older devices use
                // the one-argument form.
                if (Build.VERSION.SDK_INT >= 24) {
                    dialog.setMessage(Html.fromHtml(error.getErrorString(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    //noinspection deprecation
                    dialog.setMessage(Html.fromHtml(error.getErrorString()));
                }

                // Only the first two options ever get buttons; for example, with three options,
                // options[0] is positive, options[1] is negative, and options[2] is not shown.
                if (error.getOptions() != null && error.getOptions().length > 1) {
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, error.getOptions()[0].getLabel(), new FirstOptionClickListener(this, error, zone));
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, error.getOptions()[1].getLabel(), new SecondOptionClickListener(this, error, zone));
                } else if (error.getOptions() != null && error.getOptions().length == 1) {
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, error.getOptions()[0].getLabel(), new SingleOptionClickListener(this, error, shouldLogOutOfAmazon));
                } else {
                    // Null or empty options fall back to a localized OK button.
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.OK), new OkClickListener(this, shouldLogOutOfAmazon));
                }
                return dialog;
            }
        } else if(getArguments() != null && getArguments().getBoolean("com.solrovia.playfi.amazon.extra.user_entered_endpoint", false)) {
            AlertDialog.Builder aBuilder = new AlertDialog.Builder(getActivity(), R.style.Amazon_AlertDialogStyle);
            AlertDialog dialog = aBuilder.create();
            dialog.setTitle(getArguments().getString("com.solrovia.playfi.amazon.extra.user_entered_endpoint_title"));
            dialog.setMessage(getArguments().getString("com.solrovia.playfi.amazon.extra.user_entered_endpoint_msg"));
            AppCompatEditText endpointText = new AppCompatEditText(dialog.getContext());
            dialog.setView(endpointText);
            // The same dialog is passed to the listener, which dismisses it after any save.
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.OK), new UserEndpointClickListener(this, endpointText, dialog));
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.Cancel), new CancelEndpointClickListener(this, dialog));
            return dialog;
        }
        return super.onCreateDialog(savedInstanceState);
    }
}
