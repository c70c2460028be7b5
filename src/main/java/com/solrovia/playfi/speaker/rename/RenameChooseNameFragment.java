/*
 * Lists preset room names with tinted icons plus a final custom-name row, and renames the device
 * to the title of the tapped row. The device and the return tag arrive as arguments in onAttach. A
 * preset tap goes through renameDevice, which records the pending name and starts loader 2020 with
 * RenameChooseNameLoaderCallbacks. Those callbacks then call back into the dialog, Toast and
 * navigation methods here. All navigation is done by local broadcasts, and renameInProgress and
 * newName are saved with the state so that a rename running during a save is started again on
 * restore.
 */
package com.solrovia.playfi.speaker.rename;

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
import com.solrovia.playfi.sdk.setup.DeviceRegistry;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.speaker.ThemeUtils;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A preset list of names are displayed to the user when renaming their PlayFi device.
 * Upon selection, the device is renamed to the selected name.
 *
 * @see RenameAlexaFragment
 * @see RenameCustomNameFragment
 */
public class RenameChooseNameFragment extends AbsDummyListFragment {

    @Override
    protected String getLogTag() {
        return "RenameChooseNameFragment";
    }

    /**
     * {@link Enum} that mirrors the items in the list of preset names.
     */
    private enum RoomType {
        /**
         * Each value is set as the tag of one row in getDummyItems, in the same order. onItemClick
         * only tells CUSTOM_NAME apart from the rest, so the other nineteen values just mark which
         * row was tapped.
         */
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
     * {@link DeviceRegistry} instance obtained on attach.
     */
    private DeviceRegistry deviceManager;
    /**
     * {@link PlayFiDevice2} to be renamed.
     */
    PlayFiDevice2 device;
    /**
     * {@link ProgressDialog} while a rename task is taking place.
     */
    private ProgressDialog progressDialog;
    /**
     * String tag for the fragment that should be returned to when this Fragment is finished.
     */
    private String returnFragmentTag;
    /**
     * Keeps track of whether the rename attempt is in progress so that it can be resumed
     * when the state is restored.
     */
    boolean renameInProgress;
    /**
     * Stores the name that the device is attempting to rename to.
     */
    private String newName;

    /**
     * Dismiss the progress dialog that was displayed while the rename task was running.
     */
    final void dismissProgressDialog() {
        // Does nothing when no dialog exists; nulling the field makes the next showProgressDialog
        // build a new dialog instead of reusing the dismissed one.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Return to the fragment represented by <code>returnFragmentTag</code>.
     */
    final void returnToTagFragment() {
        // Package-private so the loader callbacks can call it. It also runs from onAttach when no
        // device was passed, before any view exists, which works because it only sends a
        // broadcast.
        Intent popIntent = new Intent();
        popIntent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        popIntent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", returnFragmentTag);
        getLocalBroadcastManager().sendBroadcast(popIntent);
    }

    /**
     * Navigate to the {@link RenameAlexaFragment} to instruct the user about the
     * Alexa name of the device.
     */
    final void navigateToRenameAlexa() {
        Intent navigationIntent = new Intent();
        navigationIntent.setAction("com.solrovia.playfi.speaker.ui.rename.rename_alexa_fragment");
        // Passes the return tag on under the key RenameAlexaFragment reads in onAttach, so Done on
        // that screen returns to the same place this screen would have.
        navigationIntent.putExtra("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra", returnFragmentTag);
        getLocalBroadcastManager().sendBroadcast(navigationIntent);
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id,
                               ListItem item) {
        // Every row built in getDummyItems gets a RoomType tag, so the cast holds for all rows
        // this fragment builds.
        RoomType roomTypeClicked = (RoomType) item.getTag();
        if (roomTypeClicked != RoomType.CUSTOM_NAME) {
            // The displayed title, taken from a string resource, is the name sent to the device,
            // so the same row yields different names under different languages.
            CharSequence selectedName = item.getTitle();
            // A row with no title starts nothing.
            if (selectedName != null) {
                renameInProgress = true;
                renameDevice(selectedName.toString(), device);
            }
        } else {
            // navigate to custom name screen
            Intent navigationIntent = new Intent();
            navigationIntent.setAction("com.solrovia.playfi.speaker.ui.rename.rename_custom_name_fragment");
            // The device and return tag this fragment received are passed on under the same keys
            // it reads in onAttach, so the custom-name screen works on the same device and returns
            // to the same screen.
            navigationIntent.putExtra("com.solrovia.playfi.speaker.ui.rename.playfi_device_intent_extra", device);
            navigationIntent.putExtra("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra",
                    returnFragmentTag);
            getLocalBroadcastManager().sendBroadcast(navigationIntent);
        }
    }

    /**
     * Display the {@link ProgressDialog} that indicates a task is currently running.
     */
    final void showProgressDialog() {
        // The dialog is built only when the field is null, so repeated calls from onCreateLoader
        // and onRestoreState reuse one dialog until it is dismissed.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the back key and outside touches do not close it; key events are
            // also handed to ProgressDialogKeyListener.
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new ProgressDialogKeyListener(this));
            progressDialog.setMessage(getString(R.string.Please_Wait));
        }
        progressDialog.show();
    }

    /**
     * Show the {@link Toast} that indicates the device has been successfully renamed.
     */
    void showRenamedToast(String oldName, String newName) {
        // The format string receives the old name first and the new name second; the Toast uses
        // the application context rather than the activity.
        Toast.makeText(getActivity().getApplicationContext(),
                getString(R.string.Rename_Old_To_New, oldName, newName), Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Display {@link Toast} that indicates the rename operation failed.
     */
    final void showRenameFailure() {
        int failStringId = R.string.Name_Change_Failed;
        // When the controller reports no connection, the Wi-Fi message replaces the generic
        // failure text.
        if (!PlayFiController.getInstance().isConnected()) {
            failStringId = R.string.WiFi_is_Off;
        }
        Toast.makeText(getActivity().getApplicationContext(), failStringId,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onSaveState(Bundle outState, String mode) {
        super.onSaveState(outState, mode);
        // The in-progress flag is stored under the key loader_initialized, and onRestoreState
        // reads it back from the same key.
        outState.putBoolean("loader_initialized", renameInProgress);
        outState.putString("new_name", newName);
        // The dialog flag is written only when a dialog exists; otherwise the key is absent and
        // onRestoreState falls back to false.
        if (progressDialog != null) {
            outState.putBoolean("please_wait_dialog", progressDialog.isShowing());
        }
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState, String mode) {
        super.onRestoreState(savedInstanceState, mode);
        // A missing key reads as false and a missing name as null, so a state saved before any
        // rename restarts nothing.
        renameInProgress = savedInstanceState.getBoolean("loader_initialized");
        newName = savedInstanceState.getString("new_name");
        // All three conditions must hold to restart. For example, a rename to Kitchen saved
        // mid-run restores true, Kitchen and the device, so renameDevice starts loader 2020 again.
        // An empty name or a null device skips the restart.
        if (renameInProgress && !TextUtils.isEmpty(newName) && device != null) {
            // A rename task was taking place prior to the app being put in the background. Re-run the logic.
            AppLog.log("RenameChooseNameFragment", "onRestoreDataSet - RENAME for " + device.getName());
            renameDevice(newName, device);
        }

        // The dialog is shown again only if it was showing at save time; the field is null after
        // onDestroyView, so a new dialog is built.
        if (savedInstanceState.getBoolean("please_wait_dialog", false)) {
            showProgressDialog();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The dialog belongs to the activity window, so it is dismissed along with the view; the
        // saved please_wait_dialog flag brings it back on restore.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Called when a fragment is first attached to its context.
     * Reads the device and the return fragment tag from the arguments.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Reset first so that a device from an earlier attach is never reused when the arguments
        // lack one.
        device = null;
        deviceManager = DeviceRegistry.getInstance();

        Bundle argumentBundle = getArguments();
        // With no arguments at all, returnFragmentTag keeps its previous value, which is null on
        // first attach, and the device stays null.
        if (argumentBundle != null) {
            // Pull in the device and return Fragment that was passed in via the arguments.
            device = (PlayFiDevice2) argumentBundle.getSerializable("com.solrovia.playfi.speaker.ui.rename.playfi_device_intent_extra");
            returnFragmentTag = argumentBundle.getString("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra", "ModuleFragment");
        }

        // A null device ends this screen at once: a Toast is shown and the return broadcast is
        // sent while the fragment is still attaching.
        if (device == null) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            returnToTagFragment();
        }

    }

    /**
     * Loads the given drawable and tints it with the rename icon color.
     *
     * @param context    instance to use
     * @param drawableId drawable resource id to tint
     */
    private Drawable getTintedIcon(Context context, int drawableId) {
        // Every row icon goes through here, so all rows share the rename icon color.
        Drawable drawable = androidx.core.content.ContextCompat.getDrawable(context, drawableId);
        return ThemeUtils.tintDrawable(drawable,
                androidx.core.content.ContextCompat.getColor(context, R.color.modular_icon_rename_color));
    }

    /**
     * Title set in the action bar.
     */
    @Override
    protected CharSequence getTitle() {
        // Without a device the title is the Rename string plus a trailing space; with a device
        // named Den it is the Rename string, a space and Den.
        return getString(R.string.Rename) + " " + (device!=null?device.getName():"");
    }

    /**
     *  Icon used for navigation on this screen.
     */
    @Override
    protected Drawable getNavigationIcon() {
        // mutate gives this drawable its own state, so tinting it below does not change other
        // drawables loaded from the same resources.
        Drawable drawable = ApplicationSingleton.combineArtDrawables(getResources(),
                ApplicationSingleton.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small), R.drawable.ic_settings_rename).mutate();
        drawable = androidx.core.graphics.drawable.DrawableCompat.wrap(drawable);
        androidx.core.graphics.drawable.DrawableCompat.setTint(drawable,  androidx.core.content.ContextCompat.getColor(getThemedContext(), R.color.modular_menu_icon_color));
        return drawable;
    }

    /**
     * Preset names offered for the device, followed by the custom name entry.
     */
    @Override
    protected List<ListItem> getDummyItems() {
        // Rows are built in RoomType order, and each preset title doubles as the name sent to the
        // device when that row is tapped.
        List<ListItem> listItems = new ArrayList<>();
        Context context = getThemedContext();

        // Bathroom
        ListItem bathroomListItem = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        // Each block follows the same four steps: title from a string resource, tinted icon,
        // RoomType tag, append. A new preset needs a matching RoomType value for the cast in
        // onItemClick, but no change to onItemClick itself.
        bathroomListItem.setTitle((CharSequence) getString(R.string.Rename_Default_Bathroom));
        bathroomListItem.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_bathroom));
        bathroomListItem.setTag(RoomType.BATHROOM);
        listItems.add(bathroomListItem);

        // Bedroom
        ListItem bedroomListItem = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        bedroomListItem.setTitle((CharSequence) getString(R.string.Rename_Default_Bedroom));
        bedroomListItem.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_bedroom));
        bedroomListItem.setTag(RoomType.BEDROOM);
        listItems.add(bedroomListItem);

        // Dining room
        ListItem diningRoomListItem = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        diningRoomListItem.setTitle((CharSequence) getString(R.string.Rename_Default_Dining_Room));
        diningRoomListItem.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_dining_room));
        diningRoomListItem.setTag(RoomType.DINING_ROOM);
        listItems.add(diningRoomListItem);

        // Entry hall
        ListItem entryHallListItem = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        entryHallListItem.setTitle((CharSequence) getString(R.string.Rename_Default_Entry_Hall));
        entryHallListItem.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_entry_hall));
        entryHallListItem.setTag(RoomType.ENTRY_HALL);
        listItems.add(entryHallListItem);

        // Family room
        ListItem familyRoomListItem = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        familyRoomListItem.setTitle((CharSequence) getString(R.string.Rename_Default_Family_Room));
        familyRoomListItem.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_family_room));
        familyRoomListItem.setTag(RoomType.FAMILY_ROOM);
        listItems.add(familyRoomListItem);

        // Garage
        ListItem garageListItem = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        garageListItem.setTitle((CharSequence) getString(R.string.Rename_Default_Garage));
        garageListItem.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_garage));
        garageListItem.setTag(RoomType.GARAGE);
        listItems.add(garageListItem);

        // Garden
        ListItem gardenListItem = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        gardenListItem.setTitle((CharSequence) getString(R.string.Rename_Default_Garden));
        gardenListItem.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_garden));
        gardenListItem.setTag(RoomType.GARDEN);
        listItems.add(gardenListItem);

        // Guest room
        ListItem guestRoomListItem = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        guestRoomListItem.setTitle((CharSequence) getString(R.string.Rename_Default_Guest_Room));
        guestRoomListItem.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_guest_room));
        guestRoomListItem.setTag(RoomType.GUEST_ROOM);
        listItems.add(guestRoomListItem);

        // Hallway
        ListItem hallwayListItem = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        hallwayListItem.setTitle((CharSequence) getString(R.string.Rename_Default_Hallway));
        hallwayListItem.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_hallway));
        hallwayListItem.setTag(RoomType.HALLWAY);
        listItems.add(hallwayListItem);

        // Kitchen
        ListItem kitchenListItem = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        kitchenListItem.setTitle((CharSequence) getString(R.string.Rename_Default_Kitchen));
        kitchenListItem.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_kitchen));
        kitchenListItem.setTag(RoomType.KITCHEN);
        listItems.add(kitchenListItem);

        // Library
        ListItem libraryListItem = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        libraryListItem.setTitle((CharSequence) getString(R.string.Rename_Default_Library));
        libraryListItem.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_library));
        libraryListItem.setTag(RoomType.LIBRARY);
        listItems.add(libraryListItem);

        // Living room
        ListItem livingRoomListItem = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        livingRoomListItem.setTitle((CharSequence) getString(R.string.Rename_Default_Living_Room));
        livingRoomListItem.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_living_room));
        livingRoomListItem.setTag(RoomType.LIVING_ROOM);
        listItems.add(livingRoomListItem);

        // Master bedroom
        ListItem masterBedroomListItem = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        masterBedroomListItem.setTitle((CharSequence) getString(R.string.Rename_Default_Master_Bedroom));
        masterBedroomListItem.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_master_bedroom));
        masterBedroomListItem.setTag(RoomType.MASTER_BEDROOM);
        listItems.add(masterBedroomListItem);

        // Nursery
        ListItem nurseryListItem = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        nurseryListItem.setTitle((CharSequence) getString(R.string.Rename_Default_Nursery));
        nurseryListItem.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_nursery));
        nurseryListItem.setTag(RoomType.NURSERY);
        listItems.add(nurseryListItem);

        // office
        ListItem officeListItem = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        officeListItem.setTitle((CharSequence) getString(R.string.Rename_Default_Office));
        officeListItem.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_office));
        officeListItem.setTag(RoomType.OFFICE);
        listItems.add(officeListItem);

        // Patio
        ListItem patioListItem = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        patioListItem.setTitle((CharSequence) getString(R.string.Rename_Default_Patio));
        patioListItem.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_patio));
        patioListItem.setTag(RoomType.PATIO);
        listItems.add(patioListItem);

        // Pool
        ListItem poolListItem = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        poolListItem.setTitle((CharSequence) getString(R.string.Rename_Default_Pool));
        poolListItem.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_pool));
        poolListItem.setTag(RoomType.POOL);
        listItems.add(poolListItem);

        // porch
        ListItem porchListItem = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        porchListItem.setTitle((CharSequence) getString(R.string.Rename_Default_Porch));
        porchListItem.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_porch));
        porchListItem.setTag(RoomType.PORCH);
        listItems.add(porchListItem);

        // portable
        ListItem portableListItem = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        portableListItem.setTitle((CharSequence) getString(R.string.Rename_Default_Portable));
        portableListItem.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_portable));
        portableListItem.setTag(RoomType.PORTABLE);
        listItems.add(portableListItem);

        // Custom Name
        ListItem customNameListItem = new ListItem(ListItemLayout.PADDED_LIST_ITEM_ICON_TEXT);
        // Only this row gets an ellipsis appended; its title is never used as a name, because
        // onItemClick branches on the CUSTOM_NAME tag first.
        customNameListItem.setTitle((CharSequence) (getString(R.string.Custom_Name) + "\u2026"));
        customNameListItem.setIcon(getTintedIcon(context, R.drawable.modular_icon_speaker_custom_name));
        customNameListItem.setTag(RoomType.CUSTOM_NAME);
        listItems.add(customNameListItem);

        // A new list with new tinted icons is made on every call.
        return listItems;
    }

    /**
     * Performs the actual remote renaming of the given device.
     *
     * @param name   Name to rename it to.
     * @param device Device to be renamed.
     */
    private void renameDevice(String name, PlayFiDevice2 device) {
        // Records the pending name and sets the flag before starting work, so a state save during
        // the rename can restart it. The loader is started with id 2020, the same id the
        // callbacks' onLoadFinished passes back, and with new callbacks bound to this name and
        // device.
        AppLog.log("RenameChooseNameFragment", "renameDeviceRemote - name: " + name + ", device: " + device.getName());
        // Store the new name so it can be used on configuration change if the config change
        // happens while the loader is still running
        newName = name;
        renameInProgress = true;

        // Start the rename loader
        getLoaderManager().initLoader(2020, null, new RenameChooseNameLoaderCallbacks(this, name, device));
    }

    /**
     * Used to get the theme resource id when the view is being inflated.
     */
    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Settings_ListItem_Generic_Style;
    }

    /**
     * Indicates if the home button in the toolbar is enabled
     *
     * @return true if the home button should be added to the toolbar, false otherwise
     */
    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }
}
