/*
 * Gates the start of a one-rear or two-rear surround setup on what the controller has discovered.
 * A click on the primary or secondary button calls launchSetup, which first requires a
 * master-capable device and then sums the speakers offered by all PLAY_FI devices against a
 * threshold from the subclass. When the sum exceeds the threshold, an intent naming the matching
 * setup fragment is handed to getBroadcastManager().a; otherwise prepareDialog picks an alert and
 * showDialog displays it. The dialog, its type, device and setup type are kept in fields so that f
 * can save them and g can rebuild the same alert, while Ba dismisses it.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.HomeTheaterConfig;
import com.solrovia.playfi.sdk.controller.InputSource2;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.surroundsound.SetupType;
import com.solrovia.playfi.surroundsound.SurroundUtils;

import java.util.List;

/**
 * Defines a base class for a setup fragment use to provide the base dialog support. The following dialogs are
 * supported:
 * <ul>
 *  <li>
 *      {@link com.solrovia.playfi.surroundsound.SurroundUtils.SurroundDialogType DialogType.
 *      ADDITIONAL_SPEAKER_TWO_REAR_NEEDED_DIALOG}
 *      This is presented in the case that not enough speakers are available for a setup configuration with two rear
 *      speakers and only one device is found on the network
 *  </li>
 *  <li>
 *      {@link com.solrovia.playfi.surroundsound.SurroundUtils.SurroundDialogType DialogType.
 *      ADDITIONAL_SPEAKERS_TWO_REAR_NEEDED_DIALOG}
 *      This is presented in the case that not enough speakers are available for a setup configuration with two rear
 *      speakers and only two devices are found on the network
 *  </li>
 *  <li>
 *      {@link com.solrovia.playfi.surroundsound.SurroundUtils.SurroundDialogType DialogType.
 *      ADDITIONAL_SPEAKER_SINGLE_REAR_NEEDED_DIALOG}
 *      This is presented in the case that not enough speakers are available for a setup configuration with a single
 *      rear speaker
 *  </li>
 *  <li>
 *      {@link com.solrovia.playfi.surroundsound.SurroundUtils.SurroundDialogType DialogType.
 *      NO_MASTER_SPEAKER_FOUND_DIALOG}
 *      This is presented in the case that no master speakers are found and thus the request cannot be completed
 *  </li>
 * </ul>
 * When enough speakers are available, the matching setup fragment is launched instead.
 */
abstract class DialogHost extends SurroundSetupBaseFragment {

    /**
     * States about dialogs used to manage the rendering behavior.
     */
    private AlertDialog dialog;
    /**
     * Device and type of the dialog currently shown, set only in showDialog; f saves them and g
     * passes them back to prepareDialog.
     */
    private PlayFiDevice2 dialogDevice;
    private SurroundUtils.SurroundDialogType dialogType;
    /**
     * Setup type of the last request, set in prepareDialog even when no dialog ends up shown; it
     * is also saved and restored.
     */
    private SetupType setupType;

    /**
     * The controller used to query the discovered devices.
     */
    private final PlayFiController controller = PlayFiController.getInstance();

    /**
     * Responsible for completing the requisite checks needed for the surround setup to start.
     *
     * @param type The setup type to use when the checks complete
     * @param threshold The speaker count that must be exceeded for the setup to start
     * @param receiver Indicates if the action is for rear receivers or not
     * @param count The number of rear speakers, passed on to a single rear setup
     */
    private void launchSetup(final SetupType type, final int threshold, final boolean receiver, final int count) {

        // master is set once any device qualifies as a master; additional is set once the speaker
        // count passes the threshold.
        boolean master = false;
        boolean additional = false;

        // Validate there is a master speaker found on the network.
        AppSession session = AppSession.getInstance();
        // Only PLAY_FI devices are examined, both for the master check and for the speaker count.
        List<PlayFiDevice2> devices = controller.getDevicesBySource(InputSource2.PLAY_FI);

        for (PlayFiDevice2 device : devices) {

            // A device qualifies as master if it offers the REAR_CHANNEL source or the session
            // reports it available for the true case; the first match ends the loop.
            if (device.hasSource(InputSource2.REAR_CHANNEL) || session.isDeviceAvailable(device, true)) {
                master = true;
                break;
            }
        }

        if (master) {

            // Running speaker total; the master device is counted too, since the loop covers every
            // device in the list.
            int current = 0;

            // Validate there are enough devices available.
            for (PlayFiDevice2 device : devices) {

                /*
                    If this device is a receiver, determine how many speakers it has available.
                 */
                if (device instanceof HomeTheaterConfig) {
                    // A receiver contributes by its own setup type: 2 for single rear or single
                    // receiver two rear, 3 for two rear; any other type adds nothing.
                    switch (((HomeTheaterConfig) device).getSetupType()) {
                        case SINGLE_REAR_SETUP:
                        case SINGLE_RECEIVER_TWO_REAR_SETUP:
                            current += 2;
                            break;
                        case TWO_REAR_SETUP:
                            current += 3;
                            break;
                    }
                } else {
                    /*
                        This is a single device type, determine how many speakers it has.
                     */
                    switch (device.getDeviceType()) {
                        // A plain device adds 1 and a stereo pair adds 2; other device types add
                        // nothing.
                        case SINGLE_DEVICE:
                            current += 1;
                            break;
                        case STEREO_PAIRED_DEVICES:
                            current += 2;
                            break;
                    }
                }

                // Check to see if an early exit can be completed.
                if (current > threshold) {
                    // The count must be strictly greater: with threshold 2, one single device (1)
                    // plus a stereo pair (2) gives 3 and stops the loop here, while two single
                    // devices give 2 and fall through to a dialog.
                    additional = true;
                    break;
                }
            }

            if (additional) {

                Intent intent = new Intent();

                switch (type) {

                    case SETUP_TYPE_TWO_REAR:
                        // The two rear intent carries no extras; the receiver flag and count are
                        // only passed for one rear.
                        intent.setAction("com.solrovia.playfi.surround_sound.two_rear_setup_fragment");
                        break;
                    case SETUP_TYPE_ONE_REAR:
                        intent.setAction("com.solrovia.playfi.surround_sound.one_rear_setup_fragment");
                        // receiver comes from hasRearReceiver, and count is 1 when called from
                        // onSecondaryClick.
                        intent.putExtra("RearReceiverDevice", receiver);
                        intent.putExtra("RearDeviceCount", count);
                        break;
                }

                getLocalBroadcastManager().sendBroadcast(intent);
            } else {

                SurroundUtils.SurroundDialogType dialogType = null;

                switch (type) {

                    case SETUP_TYPE_TWO_REAR:
                        // The message depends on how many PLAY_FI devices were found, one or two.
                        switch (devices.size()) {

                            case 1:
                                dialogType = SurroundUtils.SurroundDialogType.ADDITIONAL_SPEAKER_TWO_REAR_NEEDED_DIALOG;
                                break;
                            case 2:
                                dialogType = SurroundUtils.SurroundDialogType.ADDITIONAL_SPEAKERS_TWO_REAR_NEEDED_DIALOG;
                                break;
                        }
                        break;
                    case SETUP_TYPE_ONE_REAR:
                        dialogType = SurroundUtils.SurroundDialogType.ADDITIONAL_SPEAKER_SINGLE_REAR_NEEDED_DIALOG;
                        break;
                }

                // Not enough speakers: no device is attached to the dialog, and type is remembered
                // so it can be saved.
                prepareDialog(dialogType, null, type);
            }
        } else {

            // No master among the devices, so the speaker count is skipped entirely.
            prepareDialog(SurroundUtils.SurroundDialogType.NO_MASTER_SPEAKER_FOUND_DIALOG,null, type);
        }
    }

    @Override
    protected final void onSecondaryClick(final View view) {

        // The secondary button requests the one rear setup with a rear count of 1.
        launchSetup(getOneRearSetupType(), getOneRearThreshold(), hasRearReceiver(), 1);
    }

    @Override
    protected final void onPrimaryClick(final View view) {

        // The primary button requests two rear with count 2; the count only reaches the intent in
        // the one rear case, so here it has no effect.
        launchSetup(getTwoRearSetupType(), getTwoRearThreshold(), hasRearReceiver(), 2);
    }

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Rebuilds the alert only when f recorded that one was showing; a missing key reads as
        // false, so nothing is shown.
        if (null != savedInstanceState && savedInstanceState.getBoolean("ActiveDialog", false)) {

            dialogType = (SurroundUtils.SurroundDialogType) savedInstanceState.getSerializable("DialogType");
            dialogDevice = (PlayFiDevice2) savedInstanceState.getSerializable("DialogDevice");
            setupType = (SetupType) savedInstanceState.getSerializable("SetupType");

            // Going through prepareDialog rather than showDialog picks the same title and message
            // again from the restored dialog type and setup type.
            prepareDialog(dialogType, dialogDevice, setupType);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is written when no dialog was ever built or Ba has cleared it, so g then finds
        // no ActiveDialog flag.
        if (null != dialog) {
            // A dialog closed by the user is still referenced here; isShowing() being false keeps
            // g from reopening it.
            outState.putBoolean("ActiveDialog", dialog.isShowing());
            outState.putSerializable("DialogDevice", dialogDevice);
            outState.putSerializable("DialogType", dialogType);
            outState.putSerializable("SetupType", setupType);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (null != dialog) {
            // Dismissing and dropping the reference means a later f does not save a dialog that is
            // no longer shown.
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Prepares the dialogs to present (if necessary).
     *
     * @param dialogType The type of dialog to prepare
     * @param dialogDevice The device the operation applies to (or null)
     * @param setupType The setup type to use
     */
    private void prepareDialog(final SurroundUtils.SurroundDialogType dialogType, final PlayFiDevice2 dialogDevice, final SetupType setupType) {

        // Stored before the switch, so the setup type is available for saving even when no title
        // is chosen.
        this.setupType = setupType;

        // -1 marks an unset title or button; title stays -1 for any type not handled below, and
        // then no dialog is shown.
        int title = -1;
        int positiveButton = R.string.OK;
        // No second button is ever requested from here, and both listeners are passed as null, so
        // the OK button carries no action of its own.
        int negativeButton = -1;

        CharSequence message = null;

        switch (dialogType) {
            case ADDITIONAL_SPEAKER_SINGLE_REAR_NEEDED_DIALOG:
                message = getString(R.string.Only_One_PlayFi_Device_Discovered_Network);
                title = R.string.More_Speakers_Required;
                break;
            case ADDITIONAL_SPEAKER_TWO_REAR_NEEDED_DIALOG:
                message = getString(R.string.Only_One_PlayFi_Device_Detected_Three_Device_Needed);
                title = R.string.More_Speakers_Required;
                break;
            case ADDITIONAL_SPEAKERS_TWO_REAR_NEEDED_DIALOG:
                message = getString(R.string.Only_Two_PlayFi_Device_Detected_Three_Device_Needed);
                title = R.string.More_Speakers_Required;
                break;
            case NO_MASTER_SPEAKER_FOUND_DIALOG:
                // The no master message names rear surrounds for two rear and a single rear
                // speaker for one rear.
                switch (setupType) {
                    case SETUP_TYPE_TWO_REAR:
                        message = getString(R.string.A_Master_Surround_Speaker_Needed_Setup_Rear_Surrounds);
                        break;
                    case SETUP_TYPE_ONE_REAR:
                        message = getString(R.string.A_Master_Surround_Speaker_Needed_Setup_Rear_Speaker);
                        break;
                }
                title = R.string.No_Master_Detected;
                break;
        }

        if (title != -1) {
            showDialog(
                    dialogType, title, message, positiveButton, null, negativeButton, null, dialogDevice);
        }
    }

    /**
     * Builds and displays the modal dialog, dismissing any dialog already shown.
     *
     * @param type The type of dialog to present
     * @param titleRes The resource id of the title
     * @param message The string to use when displaying the message
     * @param okRes The resource id of the ok button
     * @param okListener Listener for the okay button
     * @param cancelRes The resource id of the cancel button
     * @param cancelListener Listener for the cancel button
     * @param dialogDevice The device the request applies to
     */
    private void showDialog(final SurroundUtils.SurroundDialogType type,
                            final int titleRes,
                            final CharSequence message,
                            final int okRes,
                            final DialogInterface.OnClickListener okListener,
                            final int cancelRes,
                            final DialogInterface.OnClickListener cancelListener,
                            final PlayFiDevice2 dialogDevice) {

        FragmentActivity activityHost = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activityHost);

        builder.setTitle(titleRes);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setOnKeyListener(new SearchKeyListener(this));
        // Buttons are added only when their resource id is not the -1 sentinel.
        if (okRes != -1) {
            builder.setPositiveButton(okRes, okListener);
        }
        if (cancelRes != -1) {
            builder.setNegativeButton(cancelRes, cancelListener);
        }

        // Any dialog already open is dismissed first, so at most one is shown at a time.
        if (null != dialog) {
            dialog.dismiss();
        }

        // Device and type are recorded only when a dialog is actually shown, which keeps these
        // fields in step with what f saves.
        this.dialogDevice = dialogDevice;
        this.dialogType = type;
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Implemented by derived classes to determine if a rear receiver is used for the setup or not.
     *
     * @return Returns true if a receiver is used for the setup, false otherwise
     */
    protected abstract boolean hasRearReceiver();


    /**
     * Implemented by derived classes to indicate which setup type to use if a single rear setup was requested.
     *
     * @return Returns the single rear setup type
     */
    protected abstract SetupType getOneRearSetupType();

    /**
     * Implemented by derived classes to indicate which setup type to use if a two rear setup was requested.
     *
     * @return Returns the two rear setup type
     */
    protected abstract SetupType getTwoRearSetupType();


    /**
     * Implemented by derived classes to indicate the threshold required for a single rear to be applied.
     *
     * @return Returns the speaker count that must be exceeded for a single rear setup
     */
    protected abstract int getOneRearThreshold();

    /**
     * Implemented by derived classes to indicate the threshold required for a two rear to be applied.
     *
     * @return Returns the speaker count that must be exceeded for a two rear setup
     */
    protected abstract int getTwoRearThreshold();

}
