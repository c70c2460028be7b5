package com.solrovia.playfi.speaker.stereo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This fragment lists all of the options that the user can perform on an existing stereo pair.
 */
public class StereoEditFragment extends AbsDummyListFragment {

    /**
     * Different Actions on list items.
     */
    enum Action {
        /**
         * Each list item carries one of these values through setAction, and onItemClick casts it
         * back to pick the behaviour.
         */
        SWITCH_LEFT_AND_RIGHT,
        RENAME,
        REMOVE_PAIRING,
        BALANCE
    }

    /* The stereo pair device we are editing */
    PlayFiDevice2 editDevice;

    /* The please wait progress dialog */
    private ProgressDialog pleaseWaitDialog;

    /* The dialog shown when prompting if the user wants to remove the stereo pairing */
    private AlertDialog removePairDialog;

    /* The dialog shown when both speakers in the stereo pair are not present */
    private AlertDialog removeMissingPairDialog;

    /* The dialog shown when prompting if the user wants to switch a stereo pair's left/right channels */
    private AlertDialog switchPairDialog;

    /**
     * Reset to -1 each time an Alexa removal is started.
     */
    AtomicInteger deleteRequestId;
    /**
     * Set to true just before the matching loader starts. They are saved with the instance state,
     * and a true value makes onRestoreDataSet start that operation again.
     */
    boolean deleteLoaderInitialized;
    boolean switchLoaderInitialized;

    /**
     * Generates the items that will be displayed in the list view of this fragment.
     *
     * @return a list containing all the visible items in this fragment
     */
    @Override
    protected List<ListItem> getDummyItems() {
        // Items appear on screen in the order they are added here: switch, rename, then remove.
        final List<ListItem> items = new ArrayList<>();

        // Switch Left and Right
        final ListItem balance = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
        balance.setTitle((CharSequence) getString(R.string.Switch_Left_and_Right));
        balance.setAction(Action.SWITCH_LEFT_AND_RIGHT);
        items.add(balance);

        // Rename Button
        final ListItem rename = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
        rename.setTitle((CharSequence) getString(R.string.Rename));
        rename.setAction(Action.RENAME);
        items.add(rename);

        // Unpair Button
        final ListItem unpair = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
        unpair.setTitle((CharSequence) getString(R.string.Remove_Pairing));
        unpair.setAction(Action.REMOVE_PAIRING);
        items.add(unpair);

        return items;
    }

    /**
     * Controls what should be set as the subtitle of this fragment.
     *
     * @return the name of this stereo pair
     */
    @Override
    protected CharSequence getSubtitle() {
        // Null when no device came in the arguments. onAttach has already popped back to
        // ModuleFragment in that case, so an empty subtitle is only shown briefly.
        if (editDevice != null) {
            return editDevice.getName();
        }
        return "";
    }

    /**
     * Controls what should be set as the icon of this fragment.
     *
     * @return the stereo pair icon, tinted with the menu icon color.
     */
    @Override
    protected Drawable getIcon() {
        // The back arrow comes from a theme attribute, so it follows the active theme. It is
        // combined with the stereo pair artwork.
        Drawable speakerDrawable = ApplicationSingleton.combineArtDrawables(getResources(), ApplicationSingleton
                .getThemeResourceId(getContext(), R.attr.ic_arrow_back_small), R.drawable.ic_settings_stereo_pair);
        // mutate() keeps the tint applied below from reaching other drawables loaded from the same
        // resource.
        Drawable icDefault = DrawableCompat.wrap(speakerDrawable.mutate());
        DrawableCompat.setTint(icDefault, ContextCompat.getColor(getContext(), R.color.modular_menu_icon_color));
        return icDefault;
    }


    /**
     * The dialog cannot be cancelled. Back closes the whole fragment instead of dismissing only
     * the dialog.
     */
    final void showPleaseWait() {
        // First dismiss existing dialog
        dismissPleaseWait();

        // Any existing dialog was dismissed above, so only one please-wait dialog is ever
        // referenced.
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.Please_Wait));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Close this fragment when back button is pressed while dialog is showing
                finishCurrentFragment();
            }
            // Consumes every key, not only back, so no key reaches the fragment while the dialog
            // is up.
            return true;
        });
        pleaseWaitDialog = dialog;
        pleaseWaitDialog.show();
    }

    /**
     * Dismisses the please wait dialog and sets it to null to allow it to be re-built.
     */
    final void dismissPleaseWait() {
        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
    }

    /**
     * Closes this fragment.
     */
    final void finishCurrentFragment() {
        // Ask the host to close this fragment
        Intent finishIntent = new Intent();
        // The action string must match the receiver in the host that closes fragments.
        finishIntent.setAction("com.solrovia.playfi.speaker.finish_current_fragment");
        getBroadcastManager().sendBroadcast(finishIntent);
    }

    /**
     * Pops to ModuleFragment. This is used when the stereo pair is not available.
     */
    private void popToModuleFragment() {
        Intent intent = new Intent();
        // The action and extra names must match what the host receiver listens for. The tag names
        // the fragment to pop back to.
        intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "ModuleFragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Displays a dialog stating that one of the speakers in the pair is missing. The user has the option of continuing or cancelling.
     */
    private void showMissingPairDialog() {
        // Create dialog if it doesn't exist
        if (removeMissingPairDialog == null) {
            // Built once and reused. za() sets the field back to null, so the next show builds a
            // new dialog for the current activity.
            final Context context = getActivity();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(R.string.Missing_Speaker);
            dialogBuilder.setMessage(R.string.Both_speakers_should_be_present_to_remove_pairing);
            // Cancelling closes the fragment, just like Continue. Only the Cancel button, which
            // has a null listener, leaves the user on this screen.
            dialogBuilder.setCancelable(true);
            dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    // Close this fragment
                    finishCurrentFragment();
                }
            });

            // Continue removes nothing. It only leaves this screen.
            dialogBuilder.setPositiveButton(R.string.Continue, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    // Close this fragment
                    finishCurrentFragment();
                }
            });

            dialogBuilder.setNegativeButton(android.R.string.cancel, null);
            removeMissingPairDialog = dialogBuilder.create();
        }

        removeMissingPairDialog.show();
    }

    /**
     * Displays a dialog that asks if the user wants to remove the stereo pairing.
     */
    private void showRemovePairDialog() {
        // Create dialog if it doesn't exist
        if (removePairDialog == null) {
            final Context context = getActivity();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(R.string.Are_you_sure);
            dialogBuilder.setMessage(R.string.This_will_remove_the_stereo_pair);
            // Cancelling closes the fragment, but the Cancel button only dismisses the dialog.
            dialogBuilder.setCancelable(true);
            dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    // Close this fragment
                    finishCurrentFragment();
                }
            });

            dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    // Reads editDevice at click time, not when the dialog was built, because the
                    // dialog is cached.
                    removePairing(editDevice);
                }
            });

            dialogBuilder.setNegativeButton(android.R.string.cancel, null);
            removePairDialog = dialogBuilder.create();
        }

        removePairDialog.show();
    }

    /**
     * Starts removing the stereo pair for speakers which support Alexa and are active.
     */
    private void removePairingWithAlexa(PlayFiDevice2 device) {
        // Set before initLoader, so a save during the request records it and a restore starts it
        // again. This uses the same id, 2002, as the non-Alexa path, so only one removal loader
        // exists at a time.
        deleteLoaderInitialized = true;
        deleteRequestId = new AtomicInteger(-1);
        getLoaderManager().initLoader(2002, null, new RemovePairingDeleteCallback(this, device));
    }

    /**
     * Starts removing the stereo pair for speakers without Alexa support or that are not active.
     */
    private void removePairingWithoutAlexa(PlayFiDevice2 device) {
        // Uses the same loader id as the Alexa path. initLoader reuses a loader that already
        // exists under that id.
        deleteLoaderInitialized = true;
        getLoaderManager().initLoader(2002, null, new RemovePairingCallback(this, device));
    }

    /**
     * Displays a dialog that asks if the user wants to switch the left and right channels of the stereo pairing.
     */
    private void showSwitchPairDialog() {
        // Create dialog if it doesn't exist
        if (switchPairDialog == null) {
            final Context context = getActivity();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(R.string.Are_you_sure);
            dialogBuilder.setMessage(R.string.This_will_switch_the_left_and_right_channels);
            dialogBuilder.setCancelable(true);
            dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    // Close this fragment
                    finishCurrentFragment();
                }
            });

            dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    startSwitchPairing(editDevice);
                }
            });

            dialogBuilder.setNegativeButton(android.R.string.cancel, null);
            switchPairDialog = dialogBuilder.create();
        }

        switchPairDialog.show();
    }

    /**
     * Opens the Rename Stereo Pair screen.
     */
    private void openRenameFragment(PlayFiDevice2 device) {
        Intent fragmentIntent = new Intent();
        fragmentIntent.setAction("com.solrovia.playfi.speaker.ui.stereo.stereo_choose_name_fragment");
        fragmentIntent.putExtra("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra", device);
        fragmentIntent.putExtra("com.solrovia.playfi.speaker.ui.stereo.return_fragment_tag_intent_extra", "StereoSetupFragment");
        getBroadcastManager().sendBroadcast(fragmentIntent);
    }

    /**
     * This method starts a stereo pair switch for the stereo pair.
     */
    private void startSwitchPairing(PlayFiDevice2 device) {
        // Set before the loader starts so the switch is started again after a restore. Loader id
        // 2003 keeps it apart from the removal loader.
        switchLoaderInitialized = true;
        getLoaderManager().initLoader(2003, null, new SwitchPairingCallback(this, device));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Cleared first so that a re-attach without arguments does not keep a device from an
        // earlier attach.
        editDevice = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            editDevice = (PlayFiDevice2) arguments.getSerializable("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra");
        }

        if (editDevice == null) {
            // Uses the application context because the fragment is leaving the screen right away.
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Lost, Toast.LENGTH_SHORT).show();
            popToModuleFragment();
        }
    }

    /**
     * We override onItemClick to provide custom behavior for each of the list items.
     */
    @Override
    protected void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id, final ListItem item) {
        // Every item built in getDummyItems has an Action set, so this cast holds for all rows.
        switch ((Action) item.getAction()) {
            case RENAME:
                AppLog.d(logTag, "RENAME - mEditDevice: " + editDevice);
                // Launch second fragment
                if (editDevice != null && editDevice.getDevices().size() == 2) {
                    openRenameFragment(editDevice);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
                    finishCurrentFragment();
                }
                break;
            case REMOVE_PAIRING:
                // Unlike rename and switch, a missing speaker here leads to a dialog rather than a
                // toast.
                if (editDevice != null && editDevice.getDevices().size() == 2) {
                    showRemovePairDialog();
                } else {
                    showMissingPairDialog();
                }
                break;
            case SWITCH_LEFT_AND_RIGHT:
                if (editDevice != null && editDevice.getDevices().size() == 2) {
                    showSwitchPairDialog();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
                    finishCurrentFragment();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState, String logTag) {
        // Flag indicating if the delete loader was initialized
        outState.putBoolean("delete_loader_initialized", deleteLoaderInitialized);

        // Flag indicating if the switch loader was initialized
        outState.putBoolean("switch_loader_initialized", switchLoaderInitialized);

        // Flag indicating if the please wait dialog is showing
        if (pleaseWaitDialog != null) {
            // The key is only written when the dialog exists. A missing key reads back as false on
            // restore.
            outState.putBoolean("please_wait_dialog", pleaseWaitDialog.isShowing());
        }

        // Flag indicating if the remove pair dialog is showing
        if (removePairDialog != null) {
            outState.putBoolean("remove_pair_dialog", removePairDialog.isShowing());
        }

        // Flag indicating if the missing stereo device dialog is showing
        if (removeMissingPairDialog != null) {
            outState.putBoolean("remove_missing_pair_dialog", removeMissingPairDialog.isShowing());
        }

        if (switchPairDialog != null) {
            outState.putBoolean("switch_pair_dialog", switchPairDialog.isShowing());
        }

        super.onSaveInstanceState(outState, logTag);
    }

    @Override
    protected void onRestoreDataSet(Bundle savedInstanceState, String logTag) {
        super.onRestoreDataSet(savedInstanceState, logTag);

        // Flag indicating if the delete loader was initialized
        deleteLoaderInitialized = savedInstanceState.getBoolean("delete_loader_initialized");

        // Flag indicating if the switch loader was initialized
        switchLoaderInitialized = savedInstanceState.getBoolean("switch_loader_initialized");

        // Calls initLoader with the same id again, so it reconnects to a loader that survived the
        // configuration change. Alexa support is checked again at this point.
        if (deleteLoaderInitialized && editDevice != null) {
            AppLog.log(this.logTag, "onRestoreDataSet - DELETE for " + editDevice.getName());
            removePairing(editDevice);
        }

        if (switchLoaderInitialized && editDevice != null) {
            AppLog.log(this.logTag, "onRestoreDataSet - SWITCH for " + editDevice.getName());
            startSwitchPairing(editDevice);
        }

        // Flag indicating if the progress dialog is showing
        boolean progressDialogShowing = savedInstanceState.getBoolean("please_wait_dialog", false);

        // Flag indicating if the remove pair dialog is showing
        boolean deleteBackDialogShowing = savedInstanceState.getBoolean("remove_pair_dialog", false);

        // Flag indicating if the invalid state dialog is showing
        boolean invalidStateDialogShowing = savedInstanceState.getBoolean("remove_missing_pair_dialog", false);

        // Flag indicating if the switch pair dialog is showing
        boolean switchBackDialogShowing = savedInstanceState.getBoolean("switch_pair_dialog", false);

        // At most one dialog is restored, in this priority order: please-wait, remove, missing
        // speaker, switch.
        if (progressDialogShowing) {
            showPleaseWait();
        } else if (deleteBackDialogShowing) {
            showRemovePairDialog();
        } else if (invalidStateDialogShowing) {
            showMissingPairDialog();
        } else if (switchBackDialogShowing) {
            showSwitchPairDialog();
        }
    }

    private void removePairing(PlayFiDevice2 device) {
        // The Alexa path needs both Alexa capability and the controller reporting the device
        // active.
        if (supportsAlexa(device) && supportsThirdParty(device)) {
            removePairingWithAlexa(device);
        } else {
            AppLog.log(logTag, "No support Alex & 3PDA");
            removePairingWithoutAlexa(device);
        }
    }

    private boolean supportsAlexa(PlayFiDevice2 device) {
        return device.isAlexaCapable();
    }

    private boolean supportsThirdParty(PlayFiDevice2 device) {
        try {
            // A DeviceException counts as not active, which sends removal down the non-Alexa path.
            return PlayFiController.getInstance().isDeviceActive(device);
        } catch (PlayFiDevice2.DeviceException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Fragment;
    }

    @Override
    protected String getFragmentTag() {
        return StereoEditFragment.class.getSimpleName();
    }

    @Override
    protected boolean shouldShowTitle() {
        return true;
    }

    @Override
    public void onDestroy() {
        // Dismisses every dialog and drops its reference, so the show methods build fresh dialogs
        // afterwards.
        super.onDestroy();
        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }

        if (removePairDialog != null) {
            removePairDialog.dismiss();
            removePairDialog = null;
        }

        if (removeMissingPairDialog != null) {
            removeMissingPairDialog.dismiss();
            removeMissingPairDialog = null;
        }

        if (switchPairDialog != null) {
            switchPairDialog.dismiss();
            switchPairDialog = null;
        }
    }
}
