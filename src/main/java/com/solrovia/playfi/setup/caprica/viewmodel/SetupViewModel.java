/*
 * Gives the setup screens LiveData and pass-through calls over two singletons, DeviceRegistry for
 * networks, selection and flags, and PlayFiController for device events. Asynchronous session
 * callbacks post their results into LiveData holders. onCleared nulls these holders, and the
 * setters copy each one to a local and check it for null, so results arriving after clearing are
 * dropped. The device search registers this object for controller events, picks a matching device
 * when devices are found and unregisters once the search reports back.
 */
package com.solrovia.playfi.setup.caprica.viewmodel;

import android.content.res.Resources;
import android.util.TypedValue;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.setup.DeviceRegistry;
import com.solrovia.playfi.sdk.controller.DeviceSearchCallback;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.widget.ItemViewType;
import com.solrovia.playfi.widget.ListItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * Interface for getting data to Caprica screens that are shared.
 */
public class SetupViewModel extends ViewModel implements PairingEventListener {

    /**
     * Rebuilt from the session on every getNetworkList call.
     */
    private MutableLiveData<List<ListItem2>> networkList = new MutableLiveData<>();
    /**
     * Filled only when refreshNetworkList's callback reports success.
     */
    private MutableLiveData<List<ListItem2>> refreshedNetworkList = new MutableLiveData<>();
    private MutableLiveData<Boolean> enabled = new MutableLiveData<>();
    /**
     * Show-password state observed by both password fragments; it is written with setValue, so it
     * has to be set on the main thread.
     */
    private MutableLiveData<Boolean> checked = new MutableLiveData<>();
    private MutableLiveData<Boolean> connected = new MutableLiveData<>();
    private MutableLiveData<PlayFiDevice2> selectedDevice = new MutableLiveData<>();

    /**
     * Because state lives in these singletons, separate view model instances in different
     * fragments see the same networks and flags.
     */
    private final DeviceRegistry setupSession;
    private final PlayFiController controller;

    /**
     * Create a new view model
     */
    public SetupViewModel() {
        setupSession = DeviceRegistry.getInstance();
        controller = PlayFiController.getInstance();
    }

    private void unregisterListener() {

        // Called when the device search reports back, undoing the registration made in
        // startDeviceSearch.
        PlayFiController.getInstance().removeAlert(this);
    }

    private List<ListItem2> buildNetworkList() {

        // Builds one text item per network, carrying the network object as data, and always ends
        // with an Other Network item whose data is the localized string; two networks give three
        // items, and no networks gives only the Other Network item.
        List<DeviceSearchCallback> networks = setupSession.getNetworks();

        List<ListItem2> networkList = new ArrayList<>();
        for (DeviceSearchCallback result : networks) {
            ListItem2 item = new ListItem2(ItemViewType.LIST_ITEM_TEXT);
            item.setText(result.getName());
            item.setData(result);
            networkList.add(item);
        }

        ListItem2 otherNetworkItem = new ListItem2(ItemViewType.LIST_ITEM_TEXT);
        String otherNetworkString = ApplicationSingleton.getInstance().getContext().getString(R.string.Other_Network);
        otherNetworkItem.setText(otherNetworkString);
        String otherNetwork = ApplicationSingleton.getInstance().getContext().getString(R.string.Other_Network);
        otherNetworkItem.setData((Object) otherNetwork);
        networkList.add(otherNetworkItem);
        return networkList;
    }

    /**
     * Set the selected network
     */
    public void selectNetwork(DeviceSearchCallback network) {

        setupSession.selectNetwork(network);
    }

    @Override
    protected void onCleared() {

        super.onCleared();
        // Nulling the holders makes late setter calls do nothing, since each setter checks a local
        // copy before posting.
        networkList = null;
        refreshedNetworkList = null;
        enabled = null;
        checked = null;
        connected = null;
        selectedDevice = null;
    }

    /**
     * Requests the networks from the setup session; the result is posted to {@link #getConnected()}.
     */
    public synchronized void loadNetworks() {

        // The session's boolean result goes to setConnected, which posts it to the connected
        // LiveData.
        setupSession.requestNetworks(this::setConnected);
    }

    /**
     * Passes the show-password state to the setup session.
     *
     * @param isSearching The state to store.
     */
    public void setSearching(boolean isSearching) {

        // Stored in the session and read back by isSetupComplete.
        setupSession.setPasswordVisible(isSearching);
    }

    public MutableLiveData<Boolean> getConnected() {

        return connected;
    }

    public void setConnected(boolean state) {

        MutableLiveData<Boolean> holder = connected;
        if (holder != null) {
            // postValue can be called from any thread; observers receive the value later on the
            // main thread.
            holder.postValue(state);
        }
    }

    /**
     * Get the full list of networks followed by the 'Other Network' entry.
     *
     */
    public MutableLiveData<List<ListItem2>> getNetworkList() {

        // setValue has to run on the main thread; each call rebuilds the list from the session's
        // current networks.
        networkList.setValue(buildNetworkList());
        return networkList;
    }

    public void setEnabled(boolean state) {

        MutableLiveData<Boolean> holder = enabled;
        if (holder != null) {
            holder.postValue(state);
        }
    }

    public MutableLiveData<Boolean> getEnabled() {

        return enabled;
    }

    public MutableLiveData<List<ListItem2>> getRefreshedNetworkList() {

        return refreshedNetworkList;
    }

    public DeviceSearchCallback getCurrentNetwork() {

        return setupSession.getCurrentNetwork();
    }

    public MutableLiveData<PlayFiDevice2> getSelectedDevice() {

        return selectedDevice;
    }

    public boolean isSetupComplete() {

        // Returns the show-password flag written by setSearching.
        return setupSession.isPasswordVisible();
    }

    public boolean isReady() {

        if (setupSession.isReady()) {
            return true;
        }
        return false;
    }

    /**
     * Refreshes the {@link #refreshedNetworkList} when the session reports success.
     */
    public void refreshNetworkList() {

        // A false result leaves the refreshed list unchanged; true posts a freshly built list
        // unless the view model has already been cleared.
        setupSession.refreshNetworks((bool) -> {
            if (bool) {
                MutableLiveData<List<ListItem2>> refresh = refreshedNetworkList;
                if (refresh != null) {
                    refresh.postValue(buildNetworkList());
                }
            }
        }, true);
    }

    public void cancelSetup() {

        setupSession.cancelSetup();
    }

    public void setSelectedDevice(PlayFiDevice2 device) {

        MutableLiveData<PlayFiDevice2> holder = selectedDevice;
        if (holder != null) {
            holder.postValue(device);
        }
    }

    /**
     * Finds any PlayFi devices on the current local network.
     */
    public synchronized void startDeviceSearch() {

        // Registered before the search starts so FOUND_DEVICES events reach onStateChanged while
        // it runs; the callback posts the found device, or null on failure, then unregisters.
        controller.addPairingEventListener(this);
        setupSession.searchDevices((getSuccess) -> {

            setSelectedDevice(getSuccess ? setupSession.getFoundDevice() : null);
            unregisterListener();
        });
    }

    public void setChecked(boolean checkedState) {

        checked.setValue(checkedState);
    }

    public MutableLiveData<Boolean> getChecked() {

        return checked;
    }

    @Override
    public void onStateChanged(ControllerEvent event, String name, Zone zone) {

        switch (event) {
            case FOUND_DEVICES:
                // Lets the session pick the matching device from the default zone's devices and
                // selects it; other events are ignored.
                List<PlayFiDevice2> devices = controller.getDefaultZoneDevices();
                PlayFiDevice2 device = setupSession.findDevice(devices);
                if (device != null) {
                    setupSession.selectDevice(device);
                }
                break;
            default:
        }
    }

    /**
     * Resolves the highlight color from theme attributes
     *
     * @param theme Theme to resolve from
     * @return int resource for the color
     */
    public int resolveHighlightColor(Resources.Theme theme) {

        TypedValue highlight = new TypedValue();
        theme.resolveAttribute(R.attr.highlight_text_color, highlight, true);
        // Callers pass this id to ContextCompat.getColor, so the attribute has to resolve to a
        // color resource rather than a literal color value.
        return highlight.resourceId;
    }
}
