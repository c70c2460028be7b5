/*
 * Collects the name of a Wi-Fi network typed by the user and moves setup on to the next screen.
 * createView inflates the password-entry layout, binds its views through ButterKnife and calls
 * setupViews, which hides the show-password checkbox and keeps Next disabled while the field is
 * empty. Next, Enter and D-pad center call submitNetworkName. It stores a DeviceSearchCallback in
 * the SetupViewModel and broadcasts the action for the next screen. hasNetworkName, set by
 * restoreState, decides whether that screen is the confirmation or the security choice.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dish.playfi.R;
import com.google.android.material.textfield.TextInputEditText;
import com.solrovia.playfi.sdk.controller.DeviceSearchCallback;
import com.solrovia.playfi.sdk.controller.SecurityType;
import com.solrovia.playfi.setup.caprica.viewmodel.SetupViewModel;
import com.solrovia.playfi.widget.BaseFragment;

public class OtherNetworkNameFragment extends BaseFragment {

    /**
     * These view fields are assigned by OtherNetworkNameFragment_ViewBinding and set back to null
     * on unbind.
     */
    TextView mInfoTextView;

    TextInputEditText mNetworkNameEdittext;

    Button mNextButton;

    CheckBox mShowPasswordCheckbox;

    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    private Unbinder unbinder;
    private SetupViewModel viewModel;
    /**
     * Read only in submitNetworkName; it stays false unless restoreState finds the extra set in
     * the bundle.
     */
    boolean hasNetworkName;

    @Override
    protected int getLayoutId2() {
        return R.style.Theme_Brandable_Setup;
    }

    @Override
    protected String getLogTag() {
        return "OtherNetworkNameFragment";
    }

    @Override
    protected CharSequence getSubtitle() {
        return getString(R.string.WiFi_Network);
    }

    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }

    @Override
    protected View createView(Context appThemedContext, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater localInflater = (LayoutInflater) appThemedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = localInflater.inflate(R.layout.setup_enter_password, container, false);
        viewModel = androidx.lifecycle.ViewModelProviders.of(this).get(SetupViewModel.class);
        // Binding has to come before setupViews, which dereferences the bound fields.
        unbinder = ButterKnife.bind(this, v);
        setupViews();
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
    }

    protected void setupViews() {
        mInfoTextView.setText(R.string.Enter_the_WiFi_network_name_to_connect_to_your_PlayFi_device);

        // The layout is shared with password entry; INVISIBLE hides the checkbox but keeps its
        // space in the layout.
        mShowPasswordCheckbox.setVisibility(View.INVISIBLE);

        // Next starts disabled; the watcher's onTextChanged then enables it exactly when the text
        // has at least one character, and disables it again when the text is cleared.
        mNextButton.setEnabled(false);
        mNetworkNameEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                mNextButton.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mNextButton.setOnClickListener(view -> submitNetworkName());
        mNetworkNameEdittext.setHint(R.string.Enter_Name);
        mNetworkNameEdittext.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            submitNetworkName();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
    }

    void submitNetworkName() {
        // The text is not trimmed, so a name made only of spaces passes the length check.
        String networkName = String.valueOf(mNetworkNameEdittext.getText());
        if (networkName.length() > 0) {
            Intent intent = new Intent();
            DeviceSearchCallback deviceSearchCallback;
            // When a network name is already known, the typed name replaces it while the BSSID and
            // security type carry over. For example, typing "Guest" while the current network is
            // "Home" yields a callback named "Guest" with Home's security type and BSSID, and the
            // confirm screen comes next.
            if (hasNetworkName) {
                // Keep the current network's security settings under the entered name
                deviceSearchCallback = viewModel.getCurrentNetwork();
                String bssid = deviceSearchCallback.getBssid();
                deviceSearchCallback = new DeviceSearchCallback(networkName, deviceSearchCallback.getSecurityType());
                deviceSearchCallback.setBssid(bssid);
                intent.setAction("com.solrovia.playfi.setup.caprica.view.other_network_confirm_fragment");
            } else {
                // With no known network, the callback starts with SecurityType.NONE and the
                // security screen follows.
                deviceSearchCallback = new DeviceSearchCallback(networkName, SecurityType.NONE);
                intent.setAction("com.solrovia.playfi.setup.caprica.view.other_network_security_fragment");
            }
            viewModel.selectNetwork(deviceSearchCallback);
            broadcastManager.sendBroadcast(intent);
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        // A null bundle resets the flag to false, the same as a bundle without the key.
        if (savedInstanceState != null) {
            hasNetworkName = savedInstanceState.getBoolean("com.solrovia.playfi.setup.extra.network.name", false);
        } else {
            hasNetworkName = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null until createView has bound the views, so this guard covers a view that was never
        // created.
        Unbinder unbinder = this.unbinder;
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

}
