package com.solrovia.playfi.setup.caprica.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import com.dish.playfi.R;

/**
 * Static factory that generates the dialogs required for Caprica
 */
public class DialogFactory {

    /**
     * Creates a confirmation dialog for stopping the setup process.
     *
     * @param activity The parent activity to the dialog.
     */
    public static AlertDialog createDisconnectCancelDialog(Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Setup_Disconnect_To_Cancel_Setup);
        builder.setMessage(R.string.Setup_Disconnect_To_Cancel_Setup_Message);
        builder.setIcon(R.drawable.list_item_context_info);
        builder.setCancelable(true);
        // The key listener consumes only the first press of the search key, where the repeat count
        // is 0. Held-key repeats and every other key, including back, return false and get default
        // handling.
        builder.setOnKeyListener(
                (dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);

        builder.setPositiveButton(R.string.Done, null);
        return builder.create();
    }

    /**
     * Create dialog that informs the user that Wi-Fi password has too few characters.
     *
     * @param activity The parent activity to the dialog.
     */
    public static AlertDialog createMinPasswordLengthDialog(Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Setup_Min_Password_Length_Title);
        builder.setMessage(R.string.Setup_Min_Password_Length_Message);
        builder.setIcon(R.drawable.list_item_context_info);
        builder.setCancelable(true);
        // Same search-key rule as the disconnect dialog.
        builder.setOnKeyListener(
                (dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
        builder.setPositiveButton(R.string.OK, null);
        return builder.create();
    }

    /**
     * Create dialog that informs the user that no password has been entered for their Wi-Fi network.
     *
     * @param activity The parent activity to the dialog.
     */
    public static AlertDialog createEmptyPasswordDialog(Activity activity) {

        // Unlike the other factories, this dialog sets a title but no message string.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Please_Enter_A_Password);
        builder.setIcon(R.drawable.warning_icon_yellow);
        builder.setCancelable(true);
        // Same search-key rule as the disconnect dialog.
        builder.setOnKeyListener(
                (dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
        builder.setPositiveButton(R.string.OK, null);
        return builder.create();
    }

    /**
     * Creates a basic confirmation dialog.
     *
     * @param activity The parent activity to the dialog.
     * @param title    The title string for the dialog.
     * @param message  The message string for the dialog.
     * @param pos      The positive button string for the dialog.
     * @param posBtn   The listener for the positive button.
     * @param neg      The negative button string for the dialog.
     * @param negBtn   The listener for the negative button.
     */
    public static AlertDialog createConfirmDialog(
            Activity activity,
            String title,
            String message,
            String pos,
            DialogInterface.OnClickListener posBtn,
            String neg,
            DialogInterface.OnClickListener negBtn) {

        // Labels and listeners all come from the caller. No search-key listener is set here,
        // unlike the other factories.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(pos, posBtn);
        builder.setNegativeButton(neg, negBtn);
        return builder.create();
    }
}
