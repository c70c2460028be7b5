/*
 * Shows a list of preset room names plus a custom-name entry, and applies the chosen name either
 * to an existing stereo pair or to a new pair built from a left and a right speaker. onAttach
 * reads the devices from the fragment arguments, and that decides the mode. A click on a preset
 * runs startStereoPairRename or submitStereoPair, which choose an Alexa or a basic path from each
 * device's capability and controller state and then start a loader through the LoaderManager with
 * a callback object. The chosen name and loaderInitialized are saved, so after a configuration
 * change the same operation is submitted again and the please-wait dialog is shown again. Leaving
 * this screen and opening other screens happen through local broadcasts.
 */
package com.solrovia.playfi.speaker.stereo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.speaker.ThemeUtils;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This is the fragment to be shown when you rename a stereo speaker pair or create a new one.
 */

public class ChooseStereoNameFragment extends AbsDummyListFragment {

    /**
     * Tag stored on each list row so onItemClick can tell the custom entry from the presets. For
     * every constant except CUSTOM_NAME, the row's visible text becomes the pair name, and the
     * enum value itself only selects the branch.
     */
    private enum RoomType {
        BATHROOM,
        BEDROOM,
        DINING_ROOM,
        ENTRY_HALL,
        FAMILY_ROOM,
        GARAGE,
        GARDEN,
        GUEST_ROOM,
        HALLWAY,
        KITCHEN,
        LIBRARY,
        LIVING_ROOM,
        MASTER_BEDROOM,
        NURSERY,
        OFFICE,
        PATIO,
        POOL,
        PORCH,
        PORTABLE,
        CUSTOM_NAME
    }

    /**
     * Serves both as the log tag and as the value getFragmentTag returns, so changing it changes
     * both.
     */
    private static final String TAG = "StereoChooseNameFragment";

    /**
     * Keys into the saved-state bundle; they are used as they stand, without the mKeyPrefix
     * argument the save and restore methods receive.
     */
    private static final String NEW_NAME_KEY = "new_name";
    private static final String LOADER_INITIALIZED_KEY = "loader_initialized";
    // this key is used to decide if the please-wait dialog should be shown or hidden after a config change
    private static final String PLEASE_WAIT_DIALOG_KEY = "please_wait_dialog";

    // used when renaming an existing stereo speaker pair
    private PlayFiDevice2 stereoPairForRename;

    // used when creating a new stereo pair
    private PlayFiDevice2 leftStereoPair;
    private PlayFiDevice2 rightStereoPair;

    /**
     * Name chosen for the operation in progress; together with loaderInitialized it decides
     * whether onRestoreInstanceState submits the operation again.
     */
    private String newName;
    /**
     * Set true when an operation starts; package-private, so other classes in the package can read
     * or change it.
     */
    boolean loaderInitialized;
    /**
     * Replaced by a fresh AtomicInteger holding -1 before each Alexa-path loader starts. The basic
     * rename and create paths leave it as it was, and it is null until the first Alexa path runs.
     */
    AtomicInteger pendingLoaderId;

    // this is used to inform the user to wait
    private ProgressDialog pleaseWaitDialog;

    /**
     * Fragment tag that proceedToPreviousScreen pops back to. It defaults to SettingsFragment when
     * the arguments carry none, and it stays null when there are no arguments at all.
     */
    private String returnFragmentTag;

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Settings_ListItem_Generic_Style;
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    @Override
    protected CharSequence getTitle() {
        return requireContext().getResources().getString(R.string.Name_Stereo_Pair);
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected Drawable getIcon() {
        // combines the back arrow with the stereo pair icon, then wraps and tints the result

        int arrowIconID;
        arrowIconID = ApplicationSingleton.getThemeResourceId(requireContext(), R.attr.ic_arrow_back_small);

        Drawable overlayDrawable = ApplicationSingleton.combineArtDrawables(getResources(), arrowIconID, R.drawable.ic_settings_stereo_pair);
        // mutate gives this drawable its own state, so the tint below does not change other
        // drawables loaded from the same resources.
        overlayDrawable = overlayDrawable.mutate();
        // Wrapping lets DrawableCompat apply the tint on older platform versions as well.
        overlayDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(overlayDrawable);
        androidx.core.graphics.drawable.DrawableCompat.setTint(overlayDrawable, androidx.core.content.ContextCompat.getColor(requireContext(), R.color.modular_menu_icon_color));
        return overlayDrawable;
    }

    /**
     * Builds one row per room in enum order, each with a tinted icon and its RoomType as tag; the
     * row's text, not the tag, is what becomes the pair name. Adding a room means adding both an
     * enum constant and a row here.
     */
    @Override
    protected List<ListItem> getDummyItems() {
        ArrayList<ListItem> mItems = new ArrayList<>();
        Context mContext = requireContext();

        ListItem item = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        item.setText((CharSequence) getString(R.string.Rename_Default_Bathroom));
        item.setIcon(getRoomIcon(mContext, R.drawable.modular_icon_speaker_bathroom));
        item.setTag(RoomType.BATHROOM);
        mItems.add(item);

        item = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        item.setText((CharSequence) getString(R.string.Rename_Default_Bedroom));
        item.setIcon(getRoomIcon(mContext, R.drawable.modular_icon_speaker_bedroom));
        item.setTag(RoomType.BEDROOM);
        mItems.add(item);

        item = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        item.setText((CharSequence) getString(R.string.Rename_Default_Dining_Room));
        item.setIcon(getRoomIcon(mContext, R.drawable.modular_icon_speaker_dining_room));
        item.setTag(RoomType.DINING_ROOM);
        mItems.add(item);

        item = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        item.setText((CharSequence) getString(R.string.Rename_Default_Entry_Hall));
        item.setIcon(getRoomIcon(mContext, R.drawable.modular_icon_speaker_entry_hall));
        item.setTag(RoomType.ENTRY_HALL);
        mItems.add(item);

        item = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        item.setText((CharSequence) getString(R.string.Rename_Default_Family_Room));
        item.setIcon(getRoomIcon(mContext, R.drawable.modular_icon_speaker_family_room));
        item.setTag(RoomType.FAMILY_ROOM);
        mItems.add(item);

        item = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        item.setText((CharSequence) getString(R.string.Rename_Default_Garage));
        item.setIcon(getRoomIcon(mContext, R.drawable.modular_icon_speaker_garage));
        item.setTag(RoomType.GARAGE);
        mItems.add(item);

        item = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        item.setText((CharSequence) getString(R.string.Rename_Default_Garden));
        item.setIcon(getRoomIcon(mContext, R.drawable.modular_icon_speaker_garden));
        item.setTag(RoomType.GARDEN);
        mItems.add(item);

        item = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        item.setText((CharSequence) getString(R.string.Rename_Default_Guest_Room));
        item.setIcon(getRoomIcon(mContext, R.drawable.modular_icon_speaker_guest_room));
        item.setTag(RoomType.GUEST_ROOM);
        mItems.add(item);

        item = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        item.setText((CharSequence) getString(R.string.Rename_Default_Hallway));
        item.setIcon(getRoomIcon(mContext, R.drawable.modular_icon_speaker_hallway));
        item.setTag(RoomType.HALLWAY);
        mItems.add(item);

        item = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        item.setText((CharSequence) getString(R.string.Rename_Default_Kitchen));
        item.setIcon(getRoomIcon(mContext, R.drawable.modular_icon_speaker_kitchen));
        item.setTag(RoomType.KITCHEN);
        mItems.add(item);

        item = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        item.setText((CharSequence) getString(R.string.Rename_Default_Library));
        item.setIcon(getRoomIcon(mContext, R.drawable.modular_icon_speaker_library));
        item.setTag(RoomType.LIBRARY);
        mItems.add(item);

        item = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        item.setText((CharSequence) getString(R.string.Rename_Default_Living_Room));
        item.setIcon(getRoomIcon(mContext, R.drawable.modular_icon_speaker_living_room));
        item.setTag(RoomType.LIVING_ROOM);
        mItems.add(item);

        item = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        item.setText((CharSequence) getString(R.string.Rename_Default_Master_Bedroom));
        item.setIcon(getRoomIcon(mContext, R.drawable.modular_icon_speaker_master_bedroom));
        item.setTag(RoomType.MASTER_BEDROOM);
        mItems.add(item);

        item = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        item.setText((CharSequence) getString(R.string.Rename_Default_Nursery));
        item.setIcon(getRoomIcon(mContext, R.drawable.modular_icon_speaker_nursery));
        item.setTag(RoomType.NURSERY);
        mItems.add(item);

        item = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        item.setText((CharSequence) getString(R.string.Rename_Default_Office));
        item.setIcon(getRoomIcon(mContext, R.drawable.modular_icon_speaker_office));
        item.setTag(RoomType.OFFICE);
        mItems.add(item);

        item = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        item.setText((CharSequence) getString(R.string.Rename_Default_Patio));
        item.setIcon(getRoomIcon(mContext, R.drawable.modular_icon_speaker_patio));
        item.setTag(RoomType.PATIO);
        mItems.add(item);

        item = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        item.setText((CharSequence) getString(R.string.Rename_Default_Pool));
        item.setIcon(getRoomIcon(mContext, R.drawable.modular_icon_speaker_pool));
        item.setTag(RoomType.POOL);
        mItems.add(item);

        item = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        item.setText((CharSequence) getString(R.string.Rename_Default_Porch));
        item.setIcon(getRoomIcon(mContext, R.drawable.modular_icon_speaker_porch));
        item.setTag(RoomType.PORCH);
        mItems.add(item);

        item = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        item.setText((CharSequence) getString(R.string.Rename_Default_Portable));
        item.setIcon(getRoomIcon(mContext, R.drawable.modular_icon_speaker_portable));
        item.setTag(RoomType.PORTABLE);
        mItems.add(item);

        item = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        // the ellipsis marks that choosing a custom name opens another screen
        item.setText(getString(R.string.Custom_Name) + "\u2026");
        item.setIcon(getRoomIcon(mContext, R.drawable.modular_icon_speaker_custom_name));
        item.setTag(RoomType.CUSTOM_NAME);
        mItems.add(item);

        return mItems;
    }

    /**
     * Loads the drawable and tints it through ThemeUtils with the rename icon colour. Every room
     * row uses this colour, while the header icon uses the menu icon colour.
     */
    private Drawable getRoomIcon(Context mContext, int mIconResource) {
        Drawable iconDrawable = androidx.core.content.ContextCompat.getDrawable(mContext, mIconResource);
        return ThemeUtils.tintDrawable(iconDrawable, androidx.core.content.ContextCompat.getColor(mContext, R.color.modular_icon_rename_color));
    }

    /**
     * Saves loaderInitialized and newName under fixed keys. The dialog flag is written only when a
     * dialog object exists, so a dialog that was never created restores as hidden through the
     * false default.
     */
    @Override
    protected void onSaveInstanceState(Bundle mOutState, String mKeyPrefix) {
        super.onSaveInstanceState(mOutState, mKeyPrefix);

        mOutState.putBoolean(LOADER_INITIALIZED_KEY, loaderInitialized);
        mOutState.putString(NEW_NAME_KEY, newName);

        if (pleaseWaitDialog != null) {
            // isShowing would report false after a dismiss, but dismissPleaseWaitDialog also nulls
            // the field, so a dismissed dialog leaves the key absent.
            mOutState.putBoolean(PLEASE_WAIT_DIALOG_KEY, pleaseWaitDialog.isShowing());
        }
    }

    /**
     * Restores the name and the flag and, when an operation had been started, submits it again.
     * Because initLoader reuses a loader already registered under the same id, the resubmit
     * reattaches to the loader kept across the configuration change and hands its result to the
     * new callbacks.
     */
    @Override
    protected void onRestoreInstanceState(Bundle mSavedInstanceState, String mKeyPrefix) {
        super.onRestoreInstanceState(mSavedInstanceState, mKeyPrefix);

        loaderInitialized = mSavedInstanceState.getBoolean(LOADER_INITIALIZED_KEY);
        newName = mSavedInstanceState.getString(NEW_NAME_KEY);

        // A null or empty name means no preset had been chosen, so nothing is resumed. The branch
        // also needs the device fields that onAttach fills from the arguments; when neither mode
        // is set, no operation is restarted.
        if (loaderInitialized && !TextUtils.isEmpty(newName)) {
            if (stereoPairForRename != null) {
                AppLog.log(TAG, "onRestoreInstanceState - RENAME for " + stereoPairForRename.getName());
                startStereoPairRename(newName, stereoPairForRename);
            } else if (leftStereoPair != null && rightStereoPair != null) {
                AppLog.log(TAG, "onRestoreInstanceState - CREATE for " + leftStereoPair.getName() + " and " + rightStereoPair.getName());
                submitStereoPair(newName, leftStereoPair, rightStereoPair);
            }
        }

        // The false default covers bundles saved while no dialog object existed.
        boolean isPleaseWaitDialogEnabled = mSavedInstanceState.getBoolean(PLEASE_WAIT_DIALOG_KEY, false);
        if (isPleaseWaitDialogEnabled) {
            showPleaseWaitDialog();
        }
    }

    /**
     * Routes a click by the row's tag. The custom entry opens a separate naming screen by
     * broadcast, and any other row uses its visible text as the new name.
     */
    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        RoomType roomType = (RoomType) item.getTag();

        if (roomType == RoomType.CUSTOM_NAME) {
            // Rename mode passes the pair and asks to return to StereoSetupFragment; the create
            // branch below passes both speakers and no return tag.
            if (stereoPairForRename != null) {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.speaker.ui.stereo.stereo_name_fragment");
                intent.putExtra("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra", stereoPairForRename);
                intent.putExtra("com.solrovia.playfi.speaker.ui.stereo.return_fragment_tag_intent_extra", "StereoSetupFragment");
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
            } else if (leftStereoPair != null && rightStereoPair != null) {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.speaker.ui.stereo.stereo_name_fragment");
                intent.putExtra("com.solrovia.playfi.speaker.ui.stereo.stereo_name_left_device_intent_extra", leftStereoPair);
                intent.putExtra("com.solrovia.playfi.speaker.ui.stereo.stereo_name_right_device_intent_extra", rightStereoPair);
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
            }
        } else {
            // A row without text does nothing, and loaderInitialized stays unchanged.
            CharSequence selectedItem = item.getText();

            if (selectedItem != null) {
                loaderInitialized = true;

                // Rename takes precedence over create when the arguments carry both a pair and two
                // speakers.
                if (stereoPairForRename != null) {
                    // The name will be needed after a config change
                    newName = selectedItem.toString();

                    startStereoPairRename(selectedItem.toString(), stereoPairForRename);
                } else if (leftStereoPair != null && rightStereoPair != null) {
                    // The name will be needed after a config change
                    newName = selectedItem.toString();

                    submitStereoPair(selectedItem.toString(), leftStereoPair, rightStereoPair);
                }
            }
        }
    }

    /**
     * Reads the mode from the arguments each time the fragment attaches. The left and right fields
     * are cleared first, but stereoPairForRename is overwritten only when arguments exist.
     */
    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);

        leftStereoPair = null;
        rightStereoPair = null;

        Bundle mArgs = this.getArguments();

        if (mArgs != null) {
            stereoPairForRename = (PlayFiDevice2) mArgs.getSerializable("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra");
            leftStereoPair = (PlayFiDevice2) mArgs.getSerializable("com.solrovia.playfi.speaker.ui.stereo.stereo_name_left_device_intent_extra");
            rightStereoPair = (PlayFiDevice2) mArgs.getSerializable("com.solrovia.playfi.speaker.ui.stereo.stereo_name_right_device_intent_extra");
            returnFragmentTag = mArgs.getString("com.solrovia.playfi.speaker.ui.stereo.return_fragment_tag_intent_extra", "SettingsFragment");
        }

        if (stereoPairForRename != null) {
            AppLog.log(TAG, "RENAME for " + stereoPairForRename.getName());
        } else if (leftStereoPair == null || rightStereoPair == null) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            proceedToPreviousScreen();
        } else {
            AppLog.log(TAG, "CREATE for " + leftStereoPair.getName() + " and " + rightStereoPair.getName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // dismiss the please wait dialog
        if (pleaseWaitDialog != null) {
            // Dismissing here keeps the dialog from staying attached to the activity window after
            // the fragment is gone. Nulling the field lets a later showPleaseWaitDialog build a
            // fresh dialog.
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
    }

    /* Stereo pair actions */

    // renames an existing stereo pair
    private void startStereoPairRename(String name, PlayFiDevice2 stereoPair) {
        // The Alexa path needs the pair to be Alexa-capable and active in the controller. If
        // either check fails, including through a DeviceException, the basic rename runs instead.
        if (isEligibleForPairing(stereoPair) && isSupportedByService(stereoPair)) {
            //Setting Alexa Name
            renameStereoPairAlexa(name, stereoPair);
        } else {
            AppLog.log(TAG, "No support 3PDA");
            renameStereoPairBasic(name, stereoPair);
        }
    }

    // creates a new stereo pair with the given name
    private void submitStereoPair(String name, PlayFiDevice2 leftStereo, PlayFiDevice2 rightStereo) {
        // All four checks run before any choice is made, so isDeviceActive is queried for both
        // speakers even when the left one qualifies.
        boolean leftEligibility = isEligibleForPairing(leftStereo);
        boolean leftSupport2Ops = isSupportedByService(leftStereo);
        boolean rightEligibility = isEligibleForPairing(rightStereo);
        boolean rightSupport2Ops = isSupportedByService(rightStereo);

        // Left wins when both qualify. Example: the left speaker is not Alexa-capable and the
        // right one is capable and active, so the second branch runs with right as lead and left
        // as second device. The left and right roles passed first stay unchanged.
        if (leftEligibility && leftSupport2Ops) {
            // use left as lead if it supports alexa
            createAlexaStereoPair(name, leftStereo, rightStereo, leftStereo, rightStereo);
        } else if (rightEligibility && rightSupport2Ops) {
            // use right as lead if it supports alexa
            createAlexaStereoPair(name, leftStereo, rightStereo, rightStereo, leftStereo);
        } else {
            AppLog.log(TAG, "No support 3PDA");
            createStereoPair(name, leftStereo, rightStereo);
        }
    }

    /**
     * Eligibility is only the device's own Alexa-capability flag.
     */
    private boolean isEligibleForPairing(PlayFiDevice2 device) {
        return device.isAlexaCapable();
    }

    /**
     * Asks the PlayFiController singleton whether the device is active. A DeviceException is
     * printed and treated as unsupported, so such a device takes the basic path.
     */
    private boolean isSupportedByService(PlayFiDevice2 device) {
        try {
            return PlayFiController.getInstance().isDeviceActive(device);
        } catch (PlayFiDevice2.DeviceException e) {
            e.printStackTrace();
        }
        return false;
    }

    /* Stereo pair loader callbacks */

    /**
     * These callbacks are used when renaming a stereo speaker pair and the Alexa service needs to be notified of the rename.
     */
    private void renameStereoPairAlexa(String name, PlayFiDevice2 stereoPair) {
        AppLog.log(TAG, "renameStereoPair - name: " + name + ", stereoPairForRename: " + stereoPair.getName());
        // keep track of the new name for handling config changes later
        newName = name;

        loaderInitialized = true;

        // A new counter at -1 is created for every Alexa rename, so a value left by an earlier
        // operation is not carried over.
        pendingLoaderId = new AtomicInteger(-1);

        // Loader id 2015 is shared with renameStereoPairBasic. initLoader reuses a loader already
        // registered under that id instead of creating one, and that is how a resubmit after a
        // configuration change reattaches to the running loader.
        getLoaderManager().initLoader(2015, null, new StereoPairRenameCallbacks(this, name, stereoPair));
    }

    /**
     * These callbacks are used when renaming a stereo speaker pair and the Alexa service isn't being used.
     */
    private void renameStereoPairBasic(String name, PlayFiDevice2 stereoPair) {
        AppLog.log(TAG, "renameStereoPair - name: " + name + ", stereoPairForRename: " + stereoPair.getName());
        // keep track of the new name for handling config changes later
        newName = name;

        loaderInitialized = true;

        // Uses the same id, 2015, as the Alexa rename, so only one rename loader can be registered
        // at a time.
        getLoaderManager().initLoader(2015, null, new StereoPairRenameQuietCallbacks(this, name, stereoPair));
    }

    /**
     * These callbacks are used when creating a new stereo pair and the Alexa service needs to be notified.
     */
    private void createAlexaStereoPair(String name, PlayFiDevice2 leftStereo, PlayFiDevice2 rightStereo, PlayFiDevice2 leadDevice, PlayFiDevice2 secondDevice) {
        AppLog.log(TAG, "createAlexStereoPair - name: " + name + ", leftDevice: " + leftStereo.getName() + ", rightDevice: " + rightStereo.getName());
        AppLog.log(TAG, "createAlexStereoPair - leadDevice: " + leadDevice.getName() + ", secondDevice: " + secondDevice.getName());
        // keep track of the new name for handling config changes later
        newName = name;

        loaderInitialized = true;

        pendingLoaderId = new AtomicInteger(-1);
        // Id 2016 is shared with createStereoPair; the lead and second devices are passed along
        // with the unchanged left and right roles.
        getLoaderManager().initLoader(2016, null, new StereoPairLeadCreateCallbacks(this, name, leftStereo, rightStereo, leadDevice, secondDevice));
    }

    /**
     * These callbacks are used when creating a new stereo pair and the Alexa service isn't being used.
     */
    private void createStereoPair(String name, PlayFiDevice2 leftStereo, PlayFiDevice2 rightStereo) {
        AppLog.log(TAG, "createStereoPair - name: " + name + ", leftDevice: " + leftStereo.getName() + ", rightDevice: " + rightStereo.getName());
        // keep track of the new name for handling config changes later
        newName = name;

        loaderInitialized = true;

        // Unlike the Alexa path, this path does not reset pendingLoaderId.
        getLoaderManager().initLoader(2016, null, new StereoPairCreateCallbacks(this, name, leftStereo, rightStereo));
    }

    /**
     * Nulls the field after dismissing, so showPleaseWaitDialog builds a new dialog next time and
     * onSaveInstanceState stores no dialog flag.
     */
    final void dismissPleaseWaitDialog() {
        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
    }

    // pops back to the return fragment; coming from settings, the stereo setup screen is opened afterwards
    final void proceedToPreviousScreen() {
        // The pop request carries returnFragmentTag, which is null when the fragment had no
        // arguments.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        intent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", returnFragmentTag);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);

        // Only a return to SettingsFragment, which is also the default tag, opens the stereo setup
        // screen after the pop.
        if ("SettingsFragment".equals(returnFragmentTag)) {
            AppLog.log(TAG, "proceedToPreviousScreen() - launching stereo setup fragment after creating first stereo pair");

            Intent intent2 = new Intent();
            intent2.setAction("com.solrovia.playfi.speaker.ui.stereo.stereo_setup_fragment");
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent2);
        }
    }

    /**
     * Creates the dialog on first use: indeterminate, not cancelable so a back press does not
     * close it, with key presses handed to PleaseWaitKeyListener. Later calls reuse the same
     * dialog and simply show it again.
     */
    final void showPleaseWaitDialog() {
        if (pleaseWaitDialog == null) {
            pleaseWaitDialog = new ProgressDialog(getActivity());
            pleaseWaitDialog.setIndeterminate(true);
            pleaseWaitDialog.setCancelable(false);
            pleaseWaitDialog.setOnKeyListener(new PleaseWaitKeyListener(this));

            pleaseWaitDialog.setMessage(getString(R.string.Please_Wait));
        }

        pleaseWaitDialog.show();
    }

    /**
     * Broadcasts a request to open the Alexa rename screen and passes on returnFragmentTag as that
     * screen's return tag.
     */
    final void returnToRenameFragment() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.speaker.ui.rename.rename_alexa_fragment");
        intent.putExtra("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra", returnFragmentTag);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
    }
}
