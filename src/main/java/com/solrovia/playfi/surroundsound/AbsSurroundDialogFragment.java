package com.solrovia.playfi.surroundsound;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.surroundsound.SurroundUtils.SurroundDialogType;
import com.solrovia.playfi.widget.AbsDummyListFragment;

/**
 * A base class for any fragment that needs to display a surround sound dialog. This class provides
 * the necessary base functionality to recreate a dialog based on a previous state upon a configuration change.
 */
public abstract class AbsSurroundDialogFragment extends AbsDummyListFragment {

    /**
     * Helper instance to the app-wide object singleton instance
     */
    protected final ApplicationSingleton playFiHelper = ApplicationSingleton.getInstance();

    /**
     * Reference to our application's {@link UpdateManager}
     */
    protected final UpdateManager updateManager = UpdateManager.getInstance();

    /**
     * Reference to the current device that built the dialog
     */
    private PlayFiDevice2 dialogDevice;

    /**
     * Store the last used {@link SurroundUtils.SurroundDialogType} to be able to recreate after a configuration change.
     */
    private SurroundDialogType dialogType;

    /**
     * The surround setup dialog currently being displayed to the user. May be null if no dialog is being displayed at the moment.
     */
    androidx.appcompat.app.AlertDialog activeDialog;

    /**
     * Restores the {@link AbsSurroundDialogFragment} to a previous form if any subclass was displaying a dialog before the configuration change occurred.
     *
     * @param savedInstanceState a {@link Bundle} containing the {@link AbsSurroundDialogFragment} content to restore
     */
    @Override
    protected void restoreState(Bundle savedInstanceState, String keyPrefix) {
        // Defaults to false, so a bundle saved while no dialog existed restores nothing.
        boolean isDialogVisible = savedInstanceState.getBoolean("ActiveDialog", false);
        if (isDialogVisible) {
            // Type and device are read only when the flag is true. They are written together with
            // the flag in saveState.
            dialogType = (SurroundDialogType) savedInstanceState.getSerializable("DialogType");
            dialogDevice = (PlayFiDevice2) savedInstanceState.getSerializable("DialogDevice");

            // The dialog is rebuilt through showDialog, so its listeners are bound to this
            // fragment instance rather than the old one.
            showDialog(dialogType, dialogDevice);
        }
    }

    /**
     * Saves the {@link AbsSurroundDialogFragment} active state so it can be re-created by {@link #restoreState(Bundle, String)} when the
     * configuration change required to re-create the fragment has completed. This will only store something if a dialog exists.
     *
     * @param outState a {@link Bundle} that will be used to save the {@link AbsSurroundDialogFragment} state
     */
    @Override
    protected void saveState(Bundle outState, String keyPrefix) {
        // Nothing is saved when there is no dialog. A dismissed dialog that is still referenced
        // saves false, which restoreState treats as no dialog.
        if (activeDialog != null) {
            outState.putBoolean("ActiveDialog", activeDialog.isShowing());
            outState.putSerializable("DialogDevice", dialogDevice);
            outState.putSerializable("DialogType", dialogType);
        }
    }

    /**
     * Hook called from the delete setup dialog listener. Does nothing by default and can be overridden by a subclass.
     *
     * @param device the {@link PlayFiDevice2} the dialog was built for
     */
    protected void onUpdateRequested(PlayFiDevice2 device) {
        // Do nothing by default. This method can be overridden by a sub-class.
    }

    /**
     * Hook called from the 2.4GHz warning dialog listener. Does nothing by default and can be overridden by a subclass.
     *
     * @param device the {@link PlayFiDevice2} the dialog was built for
     */
    protected void onDeleteRequested(PlayFiDevice2 device) {
        // Do nothing by default. This method can be overridden by a sub-class.
    }

    /**
     * Hook called from the MCU update dialog listener. Does nothing by default and can be overridden by a subclass.
     *
     * @param device the {@link PlayFiDevice2} the dialog was built for
     */
    protected void onRearDeleteRequested(PlayFiDevice2 device) {
        // Do nothing by default. This method can be overridden by a sub-class.
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dismisses and drops the dialog so it is not left showing. A later saveState then stores
        // nothing.
        if (activeDialog != null) {
            activeDialog.dismiss();
            activeDialog = null;
        }
    }

    /**
     * Builds and shows an alert dialog, replacing any dialog that is currently shown, and remembers its type and device so it can be recreated.
     *
     * @param type        the {@link SurroundDialogType}
     * @param dialogTitle the {@link String} composing the dialog title.
     * @param dialogMsg   the {@link String} with the dialog content/message
     * @param okRes       the positive button resource ID, or -1 for no positive button
     * @param okListener  the click listener of the positive button, may be null
     * @param noRes       the negative button resource ID, or -1 for no negative button
     * @param noListener  the click listener of the negative button, may be null
     * @param device      the {@link PlayFiDevice2} the dialog is built for
     */
    private void showAlertDialog(final SurroundDialogType type,
                                 final CharSequence dialogTitle,
                                 final CharSequence dialogMsg,
                                 final int okRes,
                                 final DialogInterface.OnClickListener okListener,
                                 final int noRes,
                                 final DialogInterface.OnClickListener noListener,
                                 final PlayFiDevice2 device) {

        FragmentActivity context = getActivity();
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(dialogTitle);
        builder.setMessage(dialogMsg);
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogCloseListener(this));

        // -1 means the button is omitted. A listener passed with -1 is ignored. A button with a
        // null listener just closes the dialog.
        if (okRes != -1) {
            builder.setPositiveButton(okRes, okListener);
        }

        if (noRes != -1) {
            builder.setNegativeButton(noRes, noListener);
        }

        // Only one dialog is tracked. The previous one must be dismissed before the reference is
        // overwritten, or it would stay on screen with nothing left to dismiss it.
        if (activeDialog != null) {
            activeDialog.dismiss();
        }

        // Type and device are stored with the dialog so saveState can recreate exactly this one.
        dialogDevice = device;
        dialogType = type;
        activeDialog = builder.create();
        activeDialog.show();
    }

    /**
     * Shows the surround sound dialog of the given type for the given device. Types without a dialog are ignored.
     *
     * @param type   the {@link SurroundDialogType} to show
     * @param device the {@link PlayFiDevice2} the dialog is built for
     */
    protected final void showDialog(final SurroundDialogType type, final PlayFiDevice2 device) {

        // Types that leave the title null show nothing. They leave the current dialog, type and
        // device untouched.
        CharSequence title = null;
        CharSequence message = null;
        int ok = -1;
        int no = -1;
        DialogInterface.OnClickListener okListener = null;
        DialogInterface.OnClickListener noListener = null;

        switch (type) {
            case NO_MASTER_SPEAKER_FOUND_DIALOG:
                break;
            case ADDITIONAL_SPEAKER_SINGLE_REAR_NEEDED_DIALOG:
                break;
            case ADDITIONAL_SPEAKER_TWO_REAR_NEEDED_DIALOG:
                break;
            case ADDITIONAL_SPEAKERS_TWO_REAR_NEEDED_DIALOG:
                break;
            case BREAK_STEREO_PAIR_DIALOG:
                break;
            case DELETE_SETUP_DIALOG:
                title = getString(R.string.Delete_Setup);
                // The message is the Delete text, a space, the device name and a question mark.
                message = getString(R.string.Delete) + ' ' + device.getName() + '?';
                // Delete goes through McuUpdateClickListener, which may show an update dialog
                // instead of calling the hook.
                okListener = new McuUpdateClickListener(this, device);
                ok = R.string.Delete;
                no = R.string.Cancel;
                break;
            case MCU_UPDATE_DIALOG:
                // This dialog is built outside showAlertDialog, so the dismiss and the type and
                // device bookkeeping are repeated here.
                if (activeDialog != null) {
                    activeDialog.dismiss();
                }
                activeDialog = playFiHelper.buildMcuUpdateDialog(getActivity(), device, new MandatoryUpdateClickListener(this, device));
                // On a null result no dialog is shown and activeDialog stays null, so saveState
                // stores nothing. dialogType and dialogDevice keep their earlier values.
                if (activeDialog != null) {
                    dialogDevice = device;
                    dialogType = SurroundDialogType.MCU_UPDATE_DIALOG;
                    activeDialog.show();
                }
                break;
            case MANDATORY_CAPRICA_UPDATE_DIALOG:
                title = getString(R.string.Update_Required);
                message = getString(R.string.Update_Required_Verbose);
                // Only the negative (Update) button navigates. OK has no listener and just closes
                // the dialog.
                noListener = new UpdateNavigationClickListener(this, device);
                ok = R.string.OK;
                no = R.string.Update;
                break;
            case LEAVE_SETUP_DIALOG:
                break;
            case SOURCE_SWITCH_WARNING_DIALOG:
                break;
            case MASTER_CONNECTED_24_WARNING_DIALOG:
                // The title resource is a format string that takes the device name.
                title = String.format(getString(R.string.Front_Speaker_Is_Connected_Over_2_4_GHz), device.getName());
                message = getString(R.string.If_You_Experience_Audio_Problems_After_Setup);
                okListener = new Warning24GhzClickListener(this, device);
                noListener = new TroubleshootingClickListener(this);
                ok = R.string.OK;
                no = R.string.Learn_More;
                break;
            case DELETE_SURROUND_SETUP_FOR_UPDATE:
                title = getString(R.string.Delete_Surround_Setup_To_Update);
                message = getString(R.string.To_Disband_Surround_Setup_Press_Icon_Right_Side_And_Delete);
                // no stays -1, so this dialog has only an OK button.
                ok = R.string.OK;
                break;
            default:
                break;
        }

        if (title != null) {
            showAlertDialog(type, title, message, ok, okListener, no, noListener, device);
        }
    }
}
