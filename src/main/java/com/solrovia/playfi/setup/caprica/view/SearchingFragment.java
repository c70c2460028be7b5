/*
 * Shows the search screen while the SetupViewModel looks for a new device on the current network,
 * then moves on by broadcast. onViewCreated fills in the network name, starts the search and
 * observes the selected device. A found device is broadcast with the rename action under
 * "DeviceToSetup", the key CustomNameFragment reads, and the activity finishes. A null value leads
 * to the unable-to-connect screen when the view model reports ready, and to the devices-not-found
 * screen otherwise. Views are bound through ButterKnife in createView and unbound in
 * onDestroyView.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.DeviceSearchCallback;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.setup.caprica.listener.DeviceFoundListener;
import com.solrovia.playfi.setup.caprica.viewmodel.SetupViewModel;
import com.solrovia.playfi.widget.BaseFragment;
import com.solrovia.playfi.widget.Expandable;

public class SearchingFragment extends BaseFragment implements DeviceFoundListener, Expandable {

    TextView mInfoTextView;

    TextView mSubTextView;

    ImageView mSearchImageView;

    /**
     * Broadcast manager that can be used for communication across the application.
     */
    protected androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager8;

    private Unbinder unbinder;

    protected SetupViewModel viewModel;

    @Override
    protected int getLayoutId2() {
        return R.style.Theme_Brandable_Setup;
    }

    @Override
    protected String getLogTag() {
        return "SearchingFragment";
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
    public boolean isExpanded() {
        return false;
    }

    @Override
    protected CharSequence getSubtitle() {
        return getString(R.string.Searching_Setup);
    }

    @Override
    protected View createView(Context appThemedContext, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater localInflater = (LayoutInflater) appThemedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = localInflater.inflate(R.layout.setup_connecting_device, container, false);
        viewModel = androidx.lifecycle.ViewModelProviders.of(this).get(SetupViewModel.class);
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    /**
     * The receiver gets the device as a Serializable extra under "DeviceToSetup"; the hosting
     * activity is finished afterwards if it is still attached.
     */
    public void onDeviceFound(PlayFiDevice2 device2) {
        AppLog.log(logTag, "In onDeviceFound");
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.speaker.rename_activity");
        Bundle bundle = new Bundle();
        bundle.putSerializable("DeviceToSetup", device2);
        intent.putExtras(bundle);
        // broadcastManager8 is assigned in onAttach, so each broadcast here needs the fragment to
        // be attached.
        broadcastManager8.sendBroadcast(intent);

        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcastManager8 = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
    }

    public void showUnableToConnect() {
        AppLog.log(logTag, "In onDeviceConnectedToAnotherNetwork");
        Intent intent = new Intent("com.solrovia.playfi.setup.caprica.view.unable_to_connect_fragment");
        broadcastManager8.sendBroadcast(intent);
    }

    public void showDevicesNotFound() {
        AppLog.log(logTag, "In onDeviceNotFound");
        Intent intent = new Intent("com.solrovia.playfi.setup.caprica.view.devices_not_found_fragment");
        broadcastManager8.sendBroadcast(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Unbinder unbinder = this.unbinder;
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before the search starts; when no current network is set, the inflated text and
        // image stay as they are.
        showSearchingInfo(viewModel.getCurrentNetwork());

        viewModel.startDeviceSearch();

        // The fragment is the lifecycle owner, so updates arrive only while it is started and the
        // observer is removed when it is destroyed. A null device goes to showUnableToConnect when
        // isReady is true and to showDevicesNotFound otherwise.
        viewModel.getSelectedDevice().observe(this, device -> {
            if (device != null) {
                onDeviceFound(device);
            } else if (viewModel.isReady()) {
                showUnableToConnect();
            } else {
                showDevicesNotFound();
            }
        });
    }

    private void showSearchingInfo(DeviceSearchCallback deviceSearchCallback) {
        if (deviceSearchCallback != null) {
            Resources.Theme theme = getActivity().getTheme();
            // resolveHighlightColor returns a color resource id for the theme;
            // ContextCompat.getColor turns it into the packed int written into the font tag.
            int highlightColor = viewModel.resolveHighlightColor(theme);
            // The network name is escaped so it is shown as text, not parsed as markup
            String networkNameHighlighted = "<font color=\"" + androidx.core.content.ContextCompat.getColor(getThemedContext(), highlightColor) + "\">"
                    + TextUtils.htmlEncode(String.valueOf(deviceSearchCallback.getNetworkName())) + "</font>";
            // The escaped, colored name is passed as a format argument and the whole string is
            // parsed as HTML once. For example, a network named A<B is inserted as A&lt;B and
            // displays as A<B.
            String htmlString = getResources().getString(R.string.Searching_for_new_PlayFi_devices_on, networkNameHighlighted);
            mInfoTextView.setText(Html.fromHtml(htmlString));
            // The sub text is hidden and the illustration replaced only when a network is known.
            mSubTextView.setVisibility(View.GONE);
            mSearchImageView.setImageResource(R.drawable.illustration_searching_for_playfi_device);
        }
    }
}
