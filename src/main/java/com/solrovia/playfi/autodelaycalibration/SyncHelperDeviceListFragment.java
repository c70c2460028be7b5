/*
 * Lists the devices the sync helper can tune and starts work on them. Each emission of the
 * DelayCalibrationViewModel device LiveData replaces devices and calls refreshList, which rebuilds
 * rows through getDummyItems. A row's layout, icon and menu depend on the device's sync delay and
 * on whether it is in syncingDevices. Tapping a row selects the device in the view model and
 * broadcasts a request to open the progress screen. The per-row Sync Reset action starts a delay
 * calibration observed by deviceStateObserver. The Add action sets addingDevices, so unsupported
 * devices are listed too, and hides itself.
 */
package com.solrovia.playfi.autodelaycalibration;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.speaker.SpeakerIconResolver;
import com.solrovia.playfi.speaker.ThemeUtils;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Auto Delay Calibration fragment - list of devices that can be configured
 */
public class SyncHelperDeviceListFragment extends AbsDummyListFragment {

    /**
     * The list of devices to show.
     */
    List<PlayFiDevice2> devices = new ArrayList<>();

    /**
     * Devices that are currently syncing
     */
    Set<PlayFiDevice2> syncingDevices = new HashSet<>();

    /**
     * Resolves the icon shown for each device
     */
    private SpeakerIconResolver speakerIconHelper;

    /**
     * true once the add action was chosen; unsupported devices are then listed too
     */
    private boolean addingDevices = false;

    /**
     * Asks the activity to rebuild the options menu.
     */
    private void refreshOptionsMenu() {
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Refresh the list entries with the latest data
     */
    public void refreshList() {
        // Each call builds a fresh item list from the current devices and syncingDevices; no rows
        // are updated in place.
        List<ListItem> newListItems = getDummyItems();
        setListItems(newListItems);
    }

    /**
     * Create the list items for the list.  Unless devices are being added, only devices that are supported
     * for auto delay calibration are shown.
     *
     * @return A list of ListItem objects, one per device.
     */
    @Override
    protected List<ListItem> getDummyItems() {
        int iconNumber = 0;

        List<ListItem> items = new ArrayList();
        for (PlayFiDevice2 device : devices) {
            // Once addingDevices is true the support filter is skipped for every device.
            if (!addingDevices && !CalibrationDeviceFilter.isDeviceSupported(device)) {
                //don't add unsupported devices unless we're adding devices to the list
                continue;
            }

            // A syncing device that now reports zero delay leaves the syncing set here, so its row
            // drops the progress layout in this same pass.
            if (device.getSyncDelay() == 0 && syncingDevices.contains(device)) {
                syncingDevices.remove(device);
            }

            // Layout choice: a device in syncingDevices gets a progress row. Otherwise a zero
            // delay gives a plain icon row and a nonzero delay gives a row with a context menu.
            ListItem item;
            if (syncingDevices.contains(device)) {
                item = new ListItem(ListItemLayout.LIST_ITEM_PROGRESSBAR_TEXT_SUBTEXT);
            } else if (device.getSyncDelay() == 0) {
                item = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT_SUBTEXT);
            } else {
                item = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT_SUBTEXT_CONTEXT_MENU);
            }


            //pick the background color for the icon
            int colorId = SpeakerIconResolver.publicIconColorIds.get(iconNumber % SpeakerIconResolver.publicIconColorIds.size());
            AtomicBoolean hasHeadphones = new AtomicBoolean(false);
            AtomicBoolean iconColorCounted = new AtomicBoolean();
            AtomicBoolean bgColorSet = new AtomicBoolean();
            AtomicBoolean bgColorError = new AtomicBoolean();
            StringBuilder iconColorErrorLog = new StringBuilder();

            Drawable icon;

            // A device with a nonzero delay gets a tinted check-mark icon. The resolver is not
            // called for it, so iconColorCounted stays false.
            if (device.getSyncDelay() != 0) {
                icon = ThemeUtils.tintDrawable(
                        ContextCompat.getDrawable(getContext(), R.drawable.modular_icon_speaker_check_mark),
                        ContextCompat.getColor(getContext(), R.color.modular_icon_color_3)
                );
            } else {
                icon = speakerIconHelper.getIconDrawable(
                        device,
                        colorId,
                        iconColorCounted,
                        hasHeadphones,
                        iconColorErrorLog,
                        bgColorSet,
                        bgColorError
                );
            }
            if (icon != null) {
                //move on to the next color only if this one was used
                if (iconColorCounted.get()) {
                    // The palette index advances only when the resolver used the colour. With 3
                    // colours and iconNumber 4 the next device gets index 4 % 3 = 1, and
                    // check-mark rows never advance it.
                    iconNumber++;
                }
                int bgColor = -666;
                // The background is red when the resolver flagged an error and black otherwise;
                // both apply only when the resolver set bgColorSet.
                if (bgColorSet.get()) {
                    //bg set, check error
                    bgColor = bgColorError.get() ?
                            ContextCompat.getColor(getContext(), android.R.color.holo_red_dark) :
                            ContextCompat.getColor(getContext(), android.R.color.black);
                }

                item.setIconBackgroundColor(!bgColorSet.get(), bgColor);

                if (hasHeadphones.get()) {
                    iconColorErrorLog.toString();
                }
            }

            item.setText((CharSequence) device.getName());

            if (syncingDevices.contains(device)) {
                item.setShowProgress(true);
            }

            item.setIcon(icon);
            item.setData(device);
            item.setEnabled(true);
            // Only rows that are not syncing and have a nonzero delay get sync_helper_menu, the
            // source of the Sync Reset action.
            if (syncingDevices.contains(device)) {
                //no menu items currently if in sync mode
            } else if (device.getSyncDelay() != 0) {
                item.setMenuResId(R.menu.sync_helper_menu);
            }
            items.add(item);
        }

        // When no device survives the filter, or the list is empty, a single non-clickable text
        // row with null data is shown instead.
        if (items.size() == 0) {
            ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
            listItem.setText(f(R.string.All_Devices_Are_Properly_Configured));
            listItem.setClickable(false);
            listItem.setData(null);
            items.add(listItem);
        }

        return items;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        // createView, startSyncing and openProgressFragment cast this.viewModel to this class, so
        // the two must stay in step.
        return DelayCalibrationViewModel.class;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Sync_Helper);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    protected View createView(final Context c, final ViewGroup container, final Bundle savedInstanceState) {
        View v = super.createView(c, container, savedInstanceState);
        // Created before the observer is attached, because each emission rebuilds rows and uses
        // the resolver for zero-delay devices.
        this.speakerIconHelper = new SpeakerIconResolver(c);

        DelayCalibrationViewModel viewModel = (DelayCalibrationViewModel) this.viewModel;
        viewModel.getDevices().observe(this, new Observer<List<PlayFiDevice2>>() {
            @Override
            public void onChanged(final List<PlayFiDevice2> deviceList) {
                // Clear then addAll replaces the whole list, so devices dropped by the view model
                // disappear on the next rebuild.
                devices.clear();
                devices.addAll(deviceList);
                refreshList();
            }
        });
        return v;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.action_add);
        // Nothing here sets addingDevices back to false, so once chosen the Add action stays
        // hidden for this fragment's life.
        if (addingDevices) {
            item.setVisible(false);
        } else {
            item.setVisible(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLog.log(logTag, "onCreateOptionsMenu [" + this + "]");
        inflater.inflate(R.menu.generic_add_menu, menu);

        Context context = getContext();
        if (context != null) { // Make sure the menu item is colored
            MenuItem item = menu.findItem(R.id.action_add);
            // mutate gives this icon its own drawable state, so the tint does not change other
            // users of the same resource.
            Drawable mutatedIcon = DrawableCompat.wrap(item.getIcon().mutate());
            DrawableCompat.setTint(mutatedIcon, ContextCompat.getColor(context, R.color.modular_menu_icon_color));
            item.setIcon(mutatedIcon);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                // Both refreshes are needed: one rebuilds the menu so Add hides, the other
                // rebuilds rows without the support filter.
                addingDevices = true;
                refreshOptionsMenu();
                refreshList();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Attached to the LiveData returned for each Sync Reset started by startSyncing.
     */
    Observer<DelayCalibrationViewModel.CalibrationUpdate> deviceStateObserver = new SyncResultObserver(this);

    /**
     * Starts the sync process on the given device.
     *
     * @param device the device to start the sync process on
     */
    private void startSyncing(PlayFiDevice2 device) {
        DelayCalibrationViewModel viewModel = (DelayCalibrationViewModel) this.viewModel;
        // Marks the row for the progress layout on the next rebuild; this method does not rebuild
        // the list itself.
        syncingDevices.add(device);

        viewModel.startDelayCalibration(device).observe(this, deviceStateObserver);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onListItemClick(AdapterView<?> parent, View v, int position, long id, ListItem selectedItem) {
        PlayFiDevice2 device = (PlayFiDevice2) selectedItem.getData();
        // Every row click opens the progress screen for that row's device.
        openProgressFragment(device);
    }

    /**
     * Opens the progress fragment for the given device
     *
     * @param device the device to open the progress fragment for
     */
    private void openProgressFragment(PlayFiDevice2 device) {
        DelayCalibrationViewModel viewModel = (DelayCalibrationViewModel) this.viewModel;
        // The device is stored in the view model before the broadcast, so the receiver can rely on
        // the view model's selection.
        viewModel.setSelectedDevice(device);

        Intent intent = new Intent("com.solrovia.playfi.autodelaycalibration.auto_delay_calibration_progress_fragment");
        intent.putExtra("com.solrovia.playfi.autodelaycalibration.device_serializable_arg", device);
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean onMenuItemClick(PopupMenu menu, MenuItem item, ListItem selectedItem, int position) {
        AppLog.debug(logTag, "onContextMenuItemClick - position clicked: " + position);
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.action_sync_reset: {
                // Data that is not a PlayFiDevice2, null included, is consumed with no action.
                if (!(selectedItem.getData() instanceof PlayFiDevice2)) {
                    result = true;
                    break;
                }
                PlayFiDevice2 device = (PlayFiDevice2) selectedItem.getData();
                AppLog.debug(logTag, "onContextMenuItemClick - Sync Reset - device: " + device);
                if (device != null) {
                    startSyncing(device);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
                }
                result = true;
            }
            break;
        }
        // Other menu items return false, so the click is not consumed here.
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Settings;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getFragmentTag() {
        // popBackToDeviceList in the progress fragment broadcasts this same tag to return to this
        // list.
        return "AutoDelayCalibrationFragment";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isSettingsScreen() {
        return true;
    }
}
