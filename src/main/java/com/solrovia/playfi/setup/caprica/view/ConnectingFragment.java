/*
 * Shows which network the device is joining and turns the setup view model's connection and search
 * results into local broadcasts that name the next setup screen. onAttach gets the broadcast
 * manager. onCreate gets a fragment-scoped SetupViewModel and registers two observers.
 * onViewCreated fills the info text from the current network. A true connection result starts the
 * device search, and the search outcome then leads to one of three broadcasts. The Butter Knife
 * binder created in createView is released in onDestroyView.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.DeviceSearchCallback;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.setup.caprica.listener.DeviceFoundListener;
import com.solrovia.playfi.setup.caprica.viewmodel.SetupViewModel;
import com.solrovia.playfi.widget.BaseFragment;
import com.solrovia.playfi.widget.Expandable;

import com.dish.playfi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment shows a text indicating that the device is connecting to the selected network.
 * Once connected to that network, it starts a device search. If the connection fails, the unable-to-connect
 * fragment is shown. If no device is found, the devices-not-found fragment is shown. If a device is found,
 * the rename fragment is shown.
 */
public class ConnectingFragment extends BaseFragment implements DeviceFoundListener, Expandable {

    /**
     * Null until onAttach, so the three callbacks below that send through it rely on the fragment
     * having been attached.
     */
    protected androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager4;
    /**
     * Created by createView and released in onDestroyView. It stays null if no view was ever
     * created, hence the null check there.
     */
    private Unbinder unbinder;
    protected SetupViewModel viewModel;
    /**
     * Assigned by ConnectingFragment_ViewBinding and set back to null when it unbinds.
     */
    TextView mInfoTextView;

    @Override
    protected CharSequence getSubtitle() {
        return getString(R.string.Connecting_setup);
    }

    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId2() {
        return R.style.Theme_Brandable_Setup;
    }

    @Override
    protected String getLogTag() {
        return "ConnectingFragment";
    }

    public void onDeviceFound(PlayFiDevice2 device) {
        AppLog.info(logTag, "In onDeviceFound");
        // Replaces the application-wide device list with a one-element list that holds only this
        // device, before announcing it.
        List<PlayFiDevice2> deviceList = new ArrayList<>();
        deviceList.add(device);
        ApplicationSingleton.getInstance().setDeviceList(deviceList);
        Intent deviceFoundIntent = new Intent();
        deviceFoundIntent.setAction("com.solrovia.playfi.setup.caprica.rename_fragment");
        Bundle args = new Bundle();
        // The device travels to the rename screen as a Serializable extra under "DeviceToSetup".
        args.putSerializable("DeviceToSetup", device);
        deviceFoundIntent.putExtras(args);
        broadcastManager4.sendBroadcast(deviceFoundIntent);
    }

    public void onDeviceNotFound() {
        AppLog.info(logTag, "In onDeviceNotFound");
        broadcastManager4.sendBroadcast(new Intent("com.solrovia.playfi.setup.caprica.view.devices_not_found_fragment"));
    }

    public void onDeviceConnectedToAnotherNetwork() {
        AppLog.info(logTag, "In onDeviceConnectedToAnotherNetwork");
        broadcastManager4.sendBroadcast(new Intent("com.solrovia.playfi.setup.caprica.view.unable_to_connect_fragment"));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcastManager4 = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = androidx.lifecycle.ViewModelProviders.of(this).get(SetupViewModel.class);
        // Networks are loaded only on a fresh start, not when the fragment is recreated from saved
        // state.
        if (savedInstanceState == null) {
            viewModel.loadNetworks();
        }

        // Both observers use the fragment as lifecycle owner, so they stop with it. A false result
        // skips the search and sends the unable-to-connect broadcast instead.
        viewModel.getConnected().observe(this, connected -> {
            if (connected) {
                viewModel.startDeviceSearch();
            } else {
                onDeviceConnectedToAnotherNetwork();
            }
        });

        // There are three outcomes. A device leads to the rename screen. No device while isReady()
        // is true is treated like a connection to another network. No device otherwise means not
        // found.
        viewModel.getSelectedDevice().observe(this, device -> {
            if (device != null) {
                onDeviceFound(device);
            } else if (viewModel.isReady()) {
                onDeviceConnectedToAnotherNetwork();
            } else {
                onDeviceNotFound();
            }
        });
    }

    @Override
    public boolean isExpanded() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    protected View createView(Context context, ViewGroup parent, Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.setup_connecting_device, parent, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getCurrentNetwork() may return null, and then the layout's own text stays.
        showConnectingDevice(viewModel.getCurrentNetwork());
    }

    /**
     * Builds the message as HTML. The network name is HTML-escaped so characters such as < or & in
     * it show literally. It is then wrapped in a font tag carrying the resolved highlight color
     * int and passed as the string resource's format argument.
     */
    private void showConnectingDevice(DeviceSearchCallback network) {
        if (network != null) {
            int highlightColor = viewModel.resolveHighlightColor(getActivity().getTheme());
            String fmt = getContext().getString(R.string.Your_PlayFi_device_is_connecting_to,
                    "<font color=\"" + androidx.core.content.ContextCompat.getColor(getThemedContext(), highlightColor) + "\">"
                            + TextUtils.htmlEncode(String.valueOf(network.getName())) + "</font>");
            mInfoTextView.setText(Html.fromHtml(fmt));
        }
    }

}
