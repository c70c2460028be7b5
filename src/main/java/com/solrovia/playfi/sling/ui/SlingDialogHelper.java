/*
 * Builds the modal Sling transfer dialogs and decides whether the current playback of a zone can
 * be transferred. The Transfer button of createTransferConfirmDialog hands control to
 * TransferDialogClickListener. That listener either calls performTransfer directly or, when no
 * source is playing, starts a TransferRunnable thread that calls it later. performTransfer picks a
 * TransferFactory through TransferUtils and chooses a client member of the zone's device. It then
 * reports exactly one outcome through TransferDialogCallbacks, except when no factory exists.
 * Every dialog is non-cancelable and swallows the first search key press.
 */
package com.solrovia.playfi.sling.ui;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.transfer.TransferFactory;

public class SlingDialogHelper {

    /**
     * Runs TransferRunnable on a new thread and returns at once, so any callbacks it triggers may
     * arrive off the UI thread.
     */
    static void startTransferThread(Activity activity, Zone zone, PlayerManager player, TransferDialogCallbacks callbacks) {
        Thread transferThread = new Thread(new TransferRunnable(player, zone, activity, callbacks));
        transferThread.start();
    }

    /**
     * Each create method only builds the dialog, and the caller must show it. Passing null as the
     * positive button listener leaves the default behaviour of dismissing on click.
     */
    public static AlertDialog createNotYetSupportedDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Sling_Transfer_Not_Yet_Supported);
        builder.setMessage(R.string.Sling_Transfer_Supported_Soon);
        builder.setOnKeyListener(new NotYetSupportedSearchKeyListener());
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK, null);

        return builder.create();
    }

    public static AlertDialog createPrimaryUnsupportedDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Sling_Transfer_Unsupported);
        builder.setMessage(R.string.Sling_Transfer_Primary_Not_Supported);
        builder.setOnKeyListener(new PrimaryUnsupportedSearchKeyListener());
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK, null);

        return builder.create();
    }

    public static AlertDialog createTransferFailedDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Sling_Transfer_Failed);
        builder.setMessage(R.string.Sling_Transfer_Failed_Message);
        builder.setOnKeyListener(new TransferFailedSearchKeyListener());
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK, null);

        return builder.create();
    }

    public static AlertDialog createDirectDeviceUnavailableDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Sling_Transfer_Unavailable);
        builder.setMessage(R.string.Sling_Transfer_Unavailable_Direct_Device);
        builder.setOnKeyListener(new DirectDeviceSearchKeyListener());
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK, null);

        return builder.create();
    }

    public static AlertDialog createMobileUnavailableDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Sling_Transfer_Unavailable);
        builder.setMessage(R.string.Sling_Transfer_Unavailable_Mobile_Device);
        builder.setOnKeyListener(new MobileDeviceSearchKeyListener());
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK, null);

        return builder.create();
    }

    /**
     * Picks one outcome for the source and zone: target found with SlingData, no target, or
     * unsupported. When TransferUtils has no factory for the source, it returns without any
     * callback, and the caller's UI is left as it is.
     */
    static void performTransfer(PlaybackSource source, Zone zone, PlayerManager player, TransferDialogCallbacks callbacks) {
        TransferFactory transferFactory = TransferUtils.createTransferFactory(source);
        if (transferFactory == null) {
            return;
        }

        // useSoundMachine is the factory's own support verdict. When it is false, a device that is
        // found still ends in onTransferUnsupported.
        boolean useSoundMachine = transferFactory.isSupported(source);
        SlingData transfer = null;
        boolean canFavorite = false;
        String clientId = null;

        // With no device for the zone, the outcome depends only on useSoundMachine: no target if
        // supported, unsupported otherwise.
        PlayFiDevice2 device = PlayFiController.getInstance().getZoneDevice(zone);
        if (device == null) {
            if (useSoundMachine) {
                callbacks.onNoTransferTarget();
                return;
            }
            callbacks.onTransferUnsupported();
            return;
        }

        if (useSoundMachine) {
            // Only a stereo pair with exactly two members is searched member by member. A pair
            // with any other member count falls through to the primary-member branch.
            if (device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES && device.getMemberIds().size() == 2) {
                // Stereo pair: take the first member that qualifies
                for (String memberId : device.getMemberIds()) {
                    // isSourceSupported does not take the member, so only the cloud version differs per
                    // member. With versions 2 and 3, the second member is chosen. If neither
                    // reaches 3, clientId stays null.
                    int cloudVersion = ApplicationSingleton.getCapabilityLevel(device.getFirmwareVersion(memberId));
                    if (player.isSourceSupported(device, source, zone) && cloudVersion >= 3) {
                        clientId = memberId;
                        canFavorite = true;
                        break;
                    }
                }
            } else {
                // For a single device, clientId is set even when the checks fail. It then goes
                // unused because canFavorite stays false.
                clientId = device.getPrimaryMember();
                int cloudVersion = ApplicationSingleton.getCapabilityLevel(device.getFirmwareVersion(clientId));

                if (player.isSourceSupported(device, source, zone) && cloudVersion >= 3) {
                    canFavorite = true;
                }
            }

            // getOtherZoneMembers lists the member IDs of the zone's other devices, so the chosen
            // client's own device is left out of the target list.
            if (canFavorite) {
                transfer = transferFactory.createTransfer(zone, source, clientId, TransferUtils.getOtherZoneMembers(zone, device));
            }
        }

        // Trace: a supported source with a client found, but createTransfer returning null, gives
        // canFavorite true and transfer null. Neither of the first two branches fires, so
        // onTransferUnsupported is called.
        if (!canFavorite && useSoundMachine) {
            callbacks.onNoTransferTarget();
        } else if (useSoundMachine && transfer != null) {
            callbacks.onTransferTargetFound(zone, transfer);
        } else {
            callbacks.onTransferUnsupported();
        }
    }

    public static AlertDialog createLocalStorageUnsupportedDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Sling_Transfer_Unsupported);
        builder.setMessage(R.string.Sling_Transfer_Local_Storage);
        builder.setOnKeyListener(new LocalStorageSearchKeyListener());
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK, null);

        return builder.create();
    }

    /**
     * Shows the same text as createTransferFailedDialog, but the caller supplies the action for
     * the OK button.
     */
    public static AlertDialog createTransferErrorDialog(Activity activity, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Sling_Transfer_Failed);
        builder.setMessage(R.string.Sling_Transfer_Failed_Message);
        builder.setOnKeyListener(new TransferErrorSearchKeyListener());
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK, onClickListener);
        return builder.create();
    }

    public static AlertDialog createTransferConfirmDialog(Activity activity, Zone zone, TransferDialogCallbacks callbacks) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Sling_Transfer_Playback);
        builder.setMessage(R.string.Sling_Transfer_Playback_Message);
        builder.setOnKeyListener(new TransferConfirmSearchKeyListener());
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.Cancel, null);
        // Only the Transfer button starts the flow. Cancel dismisses the dialog with no callback.
        builder.setPositiveButton(R.string.Sling_Transfer, new TransferDialogClickListener(zone, callbacks, activity));

        return builder.create();
    }

    /**
     * Implemented by the hosting screen. performTransfer calls one of onTransferTargetFound,
     * onTransferUnsupported or onNoTransferTarget, and UiCallbackRunnable calls onRetryRequested.
     */
    public interface TransferDialogCallbacks {
        void onLocalMediaSelected();
        void onTransferTargetFound(Zone zone, SlingData transfer);
        void onTransferUnsupported();
        void onNoTransferTarget();
        void onRetryRequested();
    }
}
