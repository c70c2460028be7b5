/*
 * Shows the controller's speaker groups as a list and drives adding, renaming, editing and
 * deleting them. Each refresh (in onResume and for every message UiHandler receives) calls
 * getDummyItems, which reads controller.getGroups(), keeps that list in groups for the 20-group
 * check in onAddClicked, and turns each group into a row. Add, rename and row clicks are passed on
 * as local broadcasts, while deletion goes through a confirmation dialog and a loader started by
 * startGroupDelete. onAttach must run first because it sets controller and uiHandler. onSaveState
 * and onRestoreState carry the group list, the delete target, the loader flag and which dialog was
 * showing across recreation.
 */
package com.solrovia.playfi.speaker.group;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.PollingThread;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.speaker.SpeakerIconResolver;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlayFiGroupsFragment extends AbsDummyListFragment {


    private PlayFiController controller;
    private PollingThread pollingThread;
    private UiHandler uiHandler;
    private AlertDialog deleteGroupDialog;

    /**
     * The group named in the last delete dialog or delete loader; it is saved and restored so
     * either can be picked up again after recreation.
     */
    DeviceGroup groupToDelete;
    /**
     * Set by startGroupDelete; together with groupToDelete it decides in onRestoreState whether
     * the delete loader is started again.
     */
    boolean loaderInitialized;

    private static final int GROUP_DELETE_LOADER = 2002;
    private static final String GROUP_BEING_DELETED = "group_to_delete";
    private static final String LOADER_INITIALIZED_BOOLEAN = "loader_initialized";

    private ArrayList<DeviceGroup> groups; //keeps a reference to the last returned getGroups method so we can block Add if limit hit
    private AlertDialog maximumGroupsDialog;


    private static final String PLEASE_WAIT_SHOWING_BOOLEAN = "please_wait_dialog";
    private static final String MAXIMUM_GROUPS_SHOWING_BOOLEAN = "maximum_groups_dialog";

    private static final String DELETE_GROUP_SHOWING_BOOLEAN = "delete_group_dialog";
    private ProgressDialog pleaseWaitDialog;

    /**
     * Tints a fresh copy of the group icon with a colour chosen by row position, cycling through
     * the palette: with 5 colours, rows 0 to 4 get colours 0 to 4 and row 7 gets colour 2.
     * mutate() keeps the tint from changing the shared drawable.
     */
    private Drawable getGroupIcon(int index) {
        Drawable d = DrawableCompat.wrap(ContextCompat.getDrawable(requireContext(), R.drawable.modular_icon_speaker_group).mutate());
        int iconIndex = index % SpeakerIconResolver.publicIconColorIds.size();
        DrawableCompat.setTint(d, ContextCompat.getColor(requireContext(), SpeakerIconResolver.publicIconColorIds.get(iconIndex)));
        return d;
    }

    private void showMaximumGroupsDialog() {
        FragmentActivity activity = getActivity();
        AlertDialog.Builder removeDialogBuilder = new AlertDialog.Builder(activity);
        removeDialogBuilder.setIcon(R.drawable.warning_icon_yellow);
        removeDialogBuilder.setTitle(R.string.Maximum_Groups);
        removeDialogBuilder.setMessage(R.string.Maximum_Groups_Verbose);
        removeDialogBuilder.setCancelable(false);
        removeDialogBuilder.setOnCancelListener(new MaximumGroupsCancelListener(this));
        removeDialogBuilder.setPositiveButton(android.R.string.ok, null);
        maximumGroupsDialog = removeDialogBuilder.create();
        maximumGroupsDialog.show();
    }

    /**
     * Any earlier spinner is dismissed first, so pleaseWaitDialog tracks at most one; it cannot be
     * cancelled, and key presses go to PleaseWaitKeyListener.
     */
    final void showPleaseWaitDialog() {
        dismissPleaseWaitDialog();
        FragmentActivity activity = getActivity();
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(getString(R.string.Please_Wait));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new PleaseWaitKeyListener(this));
        pleaseWaitDialog = dialog;
        pleaseWaitDialog.show();
    }
    final void dismissPleaseWaitDialog() {
        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
    }
    @Override
    protected void onAddClicked(View v) {
        // Without an initialized controller only a toast is shown; the null check covers a
        // fragment that is no longer attached to an activity.
        if (!controller.isInitialized()) {
            Activity activity = getActivity();
            if(activity!=null){
                Toast.makeText(activity.getApplicationContext(), R.string.WiFi_is_Off, Toast.LENGTH_SHORT).show();
            }
        } else {
            // groups is the list from the last refresh or restore, so the check uses that count
            // rather than a live one; while it is still null, adding is allowed.
            if (groups != null && groups.size() >= 20) { //at 20 or more groups dont allow
                showMaximumGroupsDialog();
            } else {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.speaker.playfi_group_name_fragment");
                // Same action as rename in onMenuItemSelected, but with a null group where rename
                // passes the group to rename.
                intent.putExtra("com.solrovia.playfi.speaker.playfi_group_rename_serializable_arg",(Serializable)null);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
    @Override
    protected Drawable getIcon() {
        Drawable d = DrawableCompat.wrap(ApplicationSingleton.combineArtDrawables(getResources(), ApplicationSingleton.getThemeResourceId(requireContext(), R.attr.ic_arrow_back_small), R.drawable.ic_settings_speaker_groups).mutate());
        DrawableCompat.setTint(d, ContextCompat.getColor(requireContext(), R.color.modular_menu_icon_color));
        return d;
    }
    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.Speaker_Groups);
    }
    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Groups;
    }

    @Override
    protected void onRestoreState(Bundle savedState, String key) {
        // Rebuilds the list keeping only DeviceGroup elements, so a missing or different saved
        // value yields an empty list rather than null.
        ArrayList<DeviceGroup> groups = new ArrayList<DeviceGroup>();
        collectGroups(savedState.getSerializable(key), groups);
        this.groups = groups;

        groupToDelete = (DeviceGroup) savedState.getSerializable(GROUP_BEING_DELETED);
        loaderInitialized = savedState.getBoolean(LOADER_INITIALIZED_BOOLEAN);
        // A delete that was running when the state was saved is resumed; initLoader with the same
        // id reconnects to an existing loader instead of creating a second one.
        if (loaderInitialized && groupToDelete != null) {
            AppLog.debug(getScreenName(), "onRestoreDataSet - DELETE for " + groupToDelete.getName());
            startGroupDelete(groupToDelete);
        }

        boolean showPleaseWaitFlag = savedState.getBoolean(PLEASE_WAIT_SHOWING_BOOLEAN, false);
        boolean showMaximumGropsFlag = savedState.getBoolean(MAXIMUM_GROUPS_SHOWING_BOOLEAN, false);
        boolean showDeleteGroupFlag = savedState.getBoolean(DELETE_GROUP_SHOWING_BOOLEAN, false);
        // At most one dialog is reopened, in this order of precedence: please-wait,
        // maximum-groups, then the delete confirmation, which also needs the restored
        // groupToDelete.
        if (showPleaseWaitFlag) {
            showPleaseWaitDialog();
        } else if (showMaximumGropsFlag) {
            showMaximumGroupsDialog();
        } else if (showDeleteGroupFlag) {
            if (groupToDelete != null) {
                showDeleteDialog(groupToDelete);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void collectGroups(Serializable serializable, ArrayList<DeviceGroup> groups) {
        // Elements are checked one by one, so the unchecked cast cannot put a non-DeviceGroup into
        // groups; any value that is not an ArrayList adds nothing.
        if (serializable instanceof ArrayList<?>) {
            List<?> loadedList = (ArrayList<DeviceGroup>) serializable;
            for (int i = 0; i < loadedList.size(); i++) {
                Object o = loadedList.get(i);
                if (o instanceof DeviceGroup) {
                    groups.add((DeviceGroup) o);
                }
            }
        }
    }

    /**
     * The flag and target are set before initLoader so onSaveState records the delete even if the
     * fragment is recreated before the loader finishes.
     */
    void startGroupDelete(DeviceGroup groupToDelete) {
        loaderInitialized = true;
        this.groupToDelete = groupToDelete;
        getLoaderManager().initLoader(GROUP_DELETE_LOADER, null, new GroupSaveCallbacks(this, groupToDelete));
    }

    @Override
    protected void onSaveState(Bundle args, String key) {
        args.putSerializable(key, groups);
        args.putSerializable(GROUP_BEING_DELETED, groupToDelete);
        args.putBoolean(LOADER_INITIALIZED_BOOLEAN, loaderInitialized);
        // A dialog flag is written only when that dialog was ever created; otherwise
        // onRestoreState reads the false default.
        if (pleaseWaitDialog != null) {
            args.putBoolean(PLEASE_WAIT_SHOWING_BOOLEAN, pleaseWaitDialog.isShowing());
        }
        if (maximumGroupsDialog != null) {
            args.putBoolean(MAXIMUM_GROUPS_SHOWING_BOOLEAN, maximumGroupsDialog.isShowing());
        }
        if (deleteGroupDialog != null) {
            args.putBoolean(DELETE_GROUP_SHOWING_BOOLEAN, deleteGroupDialog.isShowing());
        }
    }

    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        AppLog.debug(getScreenName(), "onAttach this [" + this + "]");
        super.onAttach(context);
        // onResume, onAddClicked and getDummyItems all use these fields, so they are set here
        // before any of those can run.
        controller = PlayFiController.getInstance();
        uiHandler = new UiHandler(this);
    }

    @Override
    protected boolean onMenuItemSelected(PopupMenu menu, MenuItem item, ListItem listItem, int position) {
        // The trailing stub row carries null data, so a menu action on it falls through to false.
        DeviceGroup group = (DeviceGroup) listItem.getData();
        if (group != null) {
            int id = item.getItemId();
            if (id == R.id.playlist_delete) {
                showDeleteDialog(group);
                return true;
            } else if (id == R.id.playlist_rename) {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.speaker.playfi_group_name_fragment");
                intent.putExtra("com.solrovia.playfi.speaker.playfi_group_rename_serializable_arg", group);
                getBroadcastManager().sendBroadcast(intent);
                return true;
            }
        }
        return false;
    }
    private void showDeleteDialog(DeviceGroup groupToDelete) {
        // Kept in the field so onSaveState can save the target and the dialog can be rebuilt for
        // the same group.
        this.groupToDelete = groupToDelete; //save last dialog target
        FragmentActivity activity = getActivity();
        AlertDialog.Builder removeDialogBuilder = new AlertDialog.Builder(activity);
        removeDialogBuilder.setTitle(R.string.Delete_Group);
        removeDialogBuilder.setMessage(String.format(getString(R.string.Delete_Item), groupToDelete.getName()));
        removeDialogBuilder.setCancelable(false);
        removeDialogBuilder.setOnCancelListener(new DeleteGroupCancelListener(this));
        removeDialogBuilder.setNegativeButton(android.R.string.cancel, new CancelDeleteClickListener(this));
        removeDialogBuilder.setPositiveButton(R.string.Delete, new GroupWarningClickListener(this));
        deleteGroupDialog = removeDialogBuilder.create();
        deleteGroupDialog.show();
    }
    @Override
    protected View onCreateView(Context context, ViewGroup container, Bundle savedState) {
        View v = super.onCreateView(context, container, savedState);
        Drawable add = DrawableCompat.wrap(ContextCompat.getDrawable(requireContext(), R.drawable.generic_ic_action_add_speaker_group).mutate());
        DrawableCompat.setTint(add, ContextCompat.getColor(requireContext(), R.color.modular_fab_icon_color));
        setFabIcon(add);
        return v;
    }

    @Override
    protected final boolean isRefreshable() {
        return true;
    }

    @Override
    protected List<ListItem> getDummyItems(){

        ArrayList<ListItem> items = new ArrayList<ListItem>();
        // Also refreshes the groups field that onAddClicked uses for its limit check.
        groups = (ArrayList<DeviceGroup>) controller.getGroups();
        Iterator<DeviceGroup> iterator = groups.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            DeviceGroup group = iterator.next();
            ListItem item = new ListItem(ListItemLayout.SETTINGS_LIST_ITEM_ICON_NUMBER_TEXT_SUBTEXT_CONTEXT_MENU);
            item.setTitle(group.getName());

            List<PlayFiDevice2> deviceList = group.getDevices();
            // Joins display names with ", ": devices named Kitchen and Den give "Kitchen, Den",
            // and a group with no devices gets an empty subtext.
            String subText="";
            if(deviceList.size()>0){
                subText = subText + deviceList.get(0).getDisplayName();
                for(int j =1; j<deviceList.size();j++){
                    subText = subText + ", " + deviceList.get(j).getDisplayName();
                }
            }

            item.setSubText(subText);
            // i counts rows from 0, so each group's icon colour follows its position in the list.
            item.setIcon(getGroupIcon(i++));
            // The number column shows the device count, for example "2" for the two-device group
            // above.
            item.setNumberText(""+group.getDevices().size());
            item.setContextMenuResId(R.menu.playlist_rename_menu);
            item.setData(group);
            items.add(item);
        }
        if(groups.size()>0){
            // empty trailing item after the groups
            ListItem stub = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
            stub.setTitle("");
            // Disabled and with null data, so onItemClick and onMenuItemSelected ignore it; it is
            // added only when at least one group exists.
            stub.setEnabled(false);
            stub.setData(null);
            items.add(stub);
        }
        return items;
    }

    @Override
    protected View createEmptyView(LayoutInflater li) {
        View tv = li.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) tv).setText(R.string.Create_PlayFi_Group_Button_Below);
        return tv;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        // The title goes out as the name argument alongside the group; for the stub row the data
        // is null, so nothing is sent.
        String groupName = listItem.getTitle().toString();
        DeviceGroup group = (DeviceGroup) listItem.getData();
        if (group != null) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.speaker.playfi_group_select_device_fragment");
            intent.putExtra("com.solrovia.playfi.speaker.playfi_group_name_string_arg",groupName);
            intent.putExtra("com.solrovia.playfi.speaker.playfi_group_edit_serializable_arg",group);
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    protected String getScreenName() {
        return "PlayFiGroupsFragment";
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is rebuilt on every resume, before polling starts.
        setItems(getDummyItems());
        if (pollingThread == null) {
            // The thread is given uiHandler, and each message UiHandler receives triggers
            // refreshGroups; a new thread is made only when none is held, since onPause stops and
            // clears it.
            pollingThread = new PollingThread(uiHandler, 1000, "MainPollingThread");
            pollingThread.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pollingThread != null) {
            // Clearing the field lets the next onResume start a new thread.
            pollingThread.stopPolling();
            pollingThread = null;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dialogs are dismissed and cleared so none stays attached to the window of the destroyed
        // activity.
        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
        if (maximumGroupsDialog != null) {
            maximumGroupsDialog.dismiss();
            maximumGroupsDialog = null;
        }
        if (deleteGroupDialog != null) {
            deleteGroupDialog.dismiss();
            deleteGroupDialog = null;
        }
    }

    private void refreshGroups() {
        setItems(getDummyItems());
    }

    /**
     * Refreshes the list for every message, whatever its content; the weak reference lets the
     * fragment be collected while messages are pending, and those messages are then dropped.
     */
    private static class UiHandler extends Handler {

        private final WeakReference<PlayFiGroupsFragment> owner;

        private UiHandler(PlayFiGroupsFragment owner) {
            this.owner = new WeakReference<PlayFiGroupsFragment>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayFiGroupsFragment fragment = owner.get();
            if (fragment != null) {
                fragment.refreshGroups();
            }
        }
    }

}
