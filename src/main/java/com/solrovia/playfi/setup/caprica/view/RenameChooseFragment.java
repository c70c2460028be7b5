/*
 * Offers a fixed list of room names for a speaker and renames the device to the one the user taps.
 * onAttach reads the device from the fragment arguments, or pops back when it is absent.
 * getDummyItems builds the rows, each tagged with a RoomType. onItemClick either broadcasts a
 * request for the custom-name screen or passes the row's label to renameDevice, which starts a
 * loader with RenameLoaderCallbacks under a fixed id. The requested name, the started flag and the
 * progress dialog's visibility go into the saved state, so a recreated fragment can rejoin the
 * rename and reshow the dialog.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.speaker.ThemeUtils;
import com.solrovia.playfi.sdk.setup.DeviceRegistry;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.Expandable;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Setup room type fragment featuring a list of room types presented to the user to choose.
 */
public class RenameChooseFragment extends AbsDummyListFragment implements Expandable {
    /**
     * Last name passed to renameDevice. It is saved under new_name and, when loaderInitialized is
     * also set, used to resume the rename after recreation.
     */
    private String newName;
    /**
     * Set once a rename has been started; together with a non-empty newName it tells
     * onRestoreInstanceState to call renameDevice again.
     */
    boolean loaderInitialized;
    /**
     * Taken from the arguments in onAttach, defaulting to ModuleFragment when that extra is
     * absent; it stays null when there are no arguments at all.
     */
    private String returnFragmentTag;
    /**
     * Device being renamed, deserialized from the DeviceToSetup argument; null means onAttach has
     * already shown Device_Missing and sent the pop broadcast.
     */
    private PlayFiDevice2 device;
    /**
     * Registry singleton fetched in onAttach; here it is only used to mark setup inactive when no
     * device was supplied.
     */
    DeviceRegistry settings;
    /**
     * Created lazily by showProgressDialog and set back to null on dismissal, so a non-null value
     * means a dialog object is live for this fragment.
     */
    private ProgressDialog progressDialog;

    /**
     * Tags each row built by getDummyItems. The 20 constants appear in the same order as the rows,
     * and only CUSTOM_NAME changes what a tap does.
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
     * Picks the toast text from the controller's connection state: WiFi_is_Off when it reports no
     * connection, Name_Change_Failed otherwise, so a failure while offline is shown as a Wi-Fi
     * problem.
     */
    final void showNameChangeError() {
        int message;
        if (!PlayFiController.getInstance().isConnected()) {
            message = R.string.WiFi_is_Off;
        } else {
            message = R.string.Name_Change_Failed;
        }

        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    void showRenameToast(String oldName, String newName) {
        // Rename_Old_To_New is formatted with the old name as its first argument and the new name
        // as its second.
        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.Rename_Old_To_New, new Object[]{oldName, newName}), Toast.LENGTH_SHORT).show();
    }

    /**
     * Static entry point that forwards to showRenameToast on the given fragment.
     */
    static void toastRename(RenameChooseFragment fragment, String oldName, String newName) {
        fragment.showRenameToast(oldName, newName);
    }

    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes the next showProgressDialog build a fresh dialog instead of
            // reshowing a dismissed one.
            progressDialog = null;
        }
    }

    final void popToPreviousTag() {
        // The intent carries no extras, so the receiver of this action decides which fragment to
        // return to.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        getBroadcaster().sendBroadcast(intent);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Setup;
    }

    @Override
    public boolean isExpanded() {
        return false;
    }

    @Override
    protected boolean shouldShowToolbar() {
        return true;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Select_Name);
    }

    @Override
    protected Drawable getNavigationIcon() {
        Drawable exit = ContextCompat.getDrawable(this.getStyledContext(), R.drawable.generic_ic_action_clear);
        Drawable wrapped = DrawableCompat.wrap(exit.mutate());
        int tintColor = ContextCompat.getColor(this.getStyledContext(), R.color.modular_menu_icon_color);
        DrawableCompat.setTint(exit, tintColor);
        return wrapped;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismisses a dialog still on screen when the fragment is destroyed, the same steps as
        // dismissProgressDialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected String getScreenName() {
        return "SetupRenameChooseFragment";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState, String tag) {
        super.onSaveInstanceState(outState, tag);

        // These two values let onRestoreInstanceState decide whether a rename was in flight.
        outState.putBoolean("loader_initialized", loaderInitialized);
        outState.putString("new_name", newName);

        // The dialog flag is only written when a dialog object exists; on restore a missing key
        // reads as false.
        if (progressDialog != null) {
            outState.putBoolean("please_wait_dialog", progressDialog.isShowing());
        }
    }

    /**
     * Reads the device to set up from the fragment arguments into {@link #device}. If none is found, a toast appears
     * and the user is sent back to the previous fragment.
     * @param context Context of application.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Reset first, so a reattach without a usable argument cannot keep the device from an
        // earlier attach.
        device = null;
        settings = DeviceRegistry.getInstance();
        Bundle extras = this.getArguments();

        if (extras != null) {
            // getSerializable returns null when the key is missing, which leads to the
            // Device_Missing branch below.
            device = (PlayFiDevice2) extras.getSerializable("DeviceToSetup");
            returnFragmentTag = extras.getString("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra", "ModuleFragment");
        }

        // Also reached when there are no arguments at all. The user sees Device_Missing, setup is
        // flagged inactive in the registry and the pop broadcast is sent.
        if (device == null) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            settings.setSetupActive(false);
            popToPreviousTag();
        }
    }

    /**
     * Returns drawable for the room icon resource provided and tints it to the color for rename icons, as defined in
     * modular_icon_rename_color.xml.
     * @param context Context of application.
     * @param resId Resource id for the room icon being requested.
     * @return Tinted drawable corresponding to the resource id provided.
     */
    private Drawable getRoomIcon(Context context, int resId) {
        Drawable icon = ContextCompat.getDrawable(context, resId);
        int tintColor = ContextCompat.getColor(context, R.color.modular_icon_rename_color);

        // ThemeUtils.tintDrawable applies the tint, and the drawable it returns is what the row
        // shows.
        return ThemeUtils.tintDrawable(icon, tintColor);
    }

    @Override
    protected List<ListItem> getDummyItems() {
        // Each row uses the icon-and-text layout, a localized label, a tinted icon and its
        // RoomType as data. The label matters because onItemClick sends it as the new device name:
        // tapping the Kitchen row renames the speaker to the text of Rename_Default_Kitchen.
        List<ListItem> roomTypes = new ArrayList<>();
        Context context = this.getStyledContext();
        ListItem listItem;

        listItem = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT);
        listItem.setText((CharSequence) getString(R.string.Rename_Default_Bathroom));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_bathroom));
        listItem.setData(RoomType.BATHROOM);
        roomTypes.add(listItem);

        listItem = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT);
        listItem.setText((CharSequence) getString(R.string.Rename_Default_Bedroom));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_bedroom));
        listItem.setData(RoomType.BEDROOM);
        roomTypes.add(listItem);

        listItem = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT);
        listItem.setText((CharSequence) getString(R.string.Rename_Default_Dining_Room));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_dining_room));
        listItem.setData(RoomType.DINING_ROOM);
        roomTypes.add(listItem);

        listItem = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT);
        listItem.setText((CharSequence) getString(R.string.Rename_Default_Entry_Hall));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_entry_hall));
        listItem.setData(RoomType.ENTRY_HALL);
        roomTypes.add(listItem);

        listItem = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT);
        listItem.setText((CharSequence) getString(R.string.Rename_Default_Family_Room));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_family_room));
        listItem.setData(RoomType.FAMILY_ROOM);
        roomTypes.add(listItem);

        listItem = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT);
        listItem.setText((CharSequence) getString(R.string.Rename_Default_Garage));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_garage));
        listItem.setData(RoomType.GARAGE);
        roomTypes.add(listItem);

        listItem = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT);
        listItem.setText((CharSequence) getString(R.string.Rename_Default_Garden));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_garden));
        listItem.setData(RoomType.GARDEN);
        roomTypes.add(listItem);

        listItem = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT);
        listItem.setText((CharSequence) getString(R.string.Rename_Default_Guest_Room));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_guest_room));
        listItem.setData(RoomType.GUEST_ROOM);
        roomTypes.add(listItem);

        listItem = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT);
        listItem.setText((CharSequence) getString(R.string.Rename_Default_Hallway));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_hallway));
        listItem.setData(RoomType.HALLWAY);
        roomTypes.add(listItem);

        listItem = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT);
        listItem.setText((CharSequence) getString(R.string.Rename_Default_Kitchen));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_kitchen));
        listItem.setData(RoomType.KITCHEN);
        roomTypes.add(listItem);

        listItem = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT);
        listItem.setText((CharSequence) getString(R.string.Rename_Default_Library));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_library));
        listItem.setData(RoomType.LIBRARY);
        roomTypes.add(listItem);

        listItem = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT);
        listItem.setText((CharSequence) getString(R.string.Rename_Default_Living_Room));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_living_room));
        listItem.setData(RoomType.LIVING_ROOM);
        roomTypes.add(listItem);

        listItem = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT);
        listItem.setText((CharSequence) getString(R.string.Rename_Default_Master_Bedroom));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_master_bedroom));
        listItem.setData(RoomType.MASTER_BEDROOM);
        roomTypes.add(listItem);

        listItem = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT);
        listItem.setText((CharSequence) getString(R.string.Rename_Default_Nursery));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_nursery));
        listItem.setData(RoomType.NURSERY);
        roomTypes.add(listItem);

        listItem = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT);
        listItem.setText((CharSequence) getString(R.string.Rename_Default_Office));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_office));
        listItem.setData(RoomType.OFFICE);
        roomTypes.add(listItem);

        listItem = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT);
        listItem.setText((CharSequence) getString(R.string.Rename_Default_Patio));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_patio));
        listItem.setData(RoomType.PATIO);
        roomTypes.add(listItem);

        listItem = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT);
        listItem.setText((CharSequence) getString(R.string.Rename_Default_Pool));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_pool));
        listItem.setData(RoomType.POOL);
        roomTypes.add(listItem);

        listItem = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT);
        listItem.setText((CharSequence) getString(R.string.Rename_Default_Porch));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_porch));
        listItem.setData(RoomType.PORCH);
        roomTypes.add(listItem);

        listItem = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT);
        listItem.setText((CharSequence) getString(R.string.Rename_Default_Portable));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_portable));
        listItem.setData(RoomType.PORTABLE);
        roomTypes.add(listItem);

        listItem = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT);
        // The custom row appends a horizontal ellipsis (U+2026) because it opens another screen
        // instead of renaming. Its text is never used as a name, since onItemClick branches on
        // CUSTOM_NAME before reading the text.
        listItem.setText((CharSequence) (getString(R.string.Custom_Name) + '\u2026'));
        listItem.setIcon(getRoomIcon(context, R.drawable.modular_icon_speaker_custom_name));
        listItem.setData(RoomType.CUSTOM_NAME);
        roomTypes.add(listItem);

        return roomTypes;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState, String tag) {
        super.onRestoreInstanceState(savedInstanceState, tag);

        // Restores the two values written by onSaveInstanceState; they come back as false and null
        // when absent.
        loaderInitialized = savedInstanceState.getBoolean("loader_initialized");
        newName = savedInstanceState.getString("new_name");

        // A rename started before recreation is requested again. renameDevice uses the same loader
        // id, and LoaderManager.initLoader reuses an existing loader with that id and hands it the
        // new callbacks instead of creating a second one.
        if (loaderInitialized && !TextUtils.isEmpty(newName) && device != null) {
            AppLog.log("SetupRenameChooseFragment", "onRestoreDataSet - RENAME for " + device.getName());
            renameDevice(newName, device);
        }

        // The dialog is rebuilt here because progressDialog starts out null in a new fragment
        // instance.
        if (savedInstanceState.getBoolean("please_wait_dialog", false)) {
            showProgressDialog();
        }
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        // Every row built by getDummyItems carries a RoomType, so the cast holds for the rows of
        // this list.
        RoomType roomType = (RoomType) listItem.getData();

        // The custom choice does not rename here; it broadcasts the action for the custom-name
        // screen with the device attached as DeviceToSetup.
        if (roomType == RoomType.CUSTOM_NAME) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.setup.caprica.view.setup_custom_name_fragment");
            intent.putExtra("DeviceToSetup", device);

            getBroadcaster().sendBroadcast(intent);
        }
        else {
            // Any other row renames the device to its displayed label; a row without text does
            // nothing.
            CharSequence name = listItem.getText();

            if (name != null) {
                loaderInitialized = true;
                 renameDevice(name.toString(), device);
            }

        }
    }

    /**
     * Displays ProgressDialog with {@link R.string#Please_Wait} message and shows it until dismissed by
     * {@link RenameChooseFragment#dismissProgressDialog()} method.
     */
    final void showProgressDialog() {
        // Only the first call builds the dialog; later calls reshow the same instance until
        // dismissProgressDialog clears it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the back key and outside touches do not close it, and key events
            // are handed to PleaseWaitKeyListener.
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new PleaseWaitKeyListener(this));

            progressDialog.setMessage(getString(R.string.Please_Wait));
        }

        progressDialog.show();
    }

    /**
     * Remembers the requested name and starts the rename loader with {@link RenameLoaderCallbacks}.
     * @param newName Entered new name for the device.
     * @param device Device to rename.
     */
    private void renameDevice(String newName, PlayFiDevice2 device) {
        AppLog.log("SetupRenameChooseFragment", "renameDeviceRemote - name: " + newName + ", device: " + device.getName());

        // Name and flag are stored before the loader starts, so that onSaveInstanceState can
        // persist them while the rename runs.
        this.newName = newName;
        loaderInitialized = true;

        RenameLoaderCallbacks renameLoader = new RenameLoaderCallbacks(this, newName, device);
        // The fixed id 2020 is what lets a restored fragment reconnect to the same loader. No
        // arguments bundle is passed because the name and device travel in the callbacks object.
        getLoaderManager().initLoader(2020, null, renameLoader);
    }
}
