/*
 * Lets the user pick an Alexa language, then starts sign-in for one or more devices by sending
 * local broadcasts. onAttach reads the device, member index, setup flag and setup device list from
 * the arguments. createView fills the spinner from AlexaLocales.languageNames. signInWithAmazon
 * maps the chosen name to a locale code and picks one of four outcomes: device setup, multi-device
 * sign-in, the other-app screen, or an error. Arguments must be supplied before attach, since
 * onAttach reads them without a null check.
 */
package com.solrovia.playfi.alexa.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.AlexaPartner;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.widget.BaseFragment;

import java.util.ArrayList;

public class AlexaLanguageFragment extends BaseFragment {

    private PlayFiDevice2 device;
    /**
     * Member index within a stereo pair, or -1 when that argument is absent.
     */
    private int deviceIndex;
    /**
     * Devices from the setup flow; its size decides between single-device setup and multi sign-in,
     * and sets the button label.
     */
    private ArrayList<PlayFiDevice2> setupDeviceList;

    private Unbinder unbinder;

    /**
     * When true, a null device is accepted because setupDeviceList drives sign-in instead.
     */
    private boolean enteredFromSetup;

    private LocalBroadcastManager broadcastManager3;

    /**
     * Assigned by AlexaLanguageFragment_ViewBinding and set back to null on unbind.
     */
    Spinner mLanguageSpinner;

    /**
     * Used when setup produced more than one device; only the first device is passed, with the
     * member index and locale code.
     */
    private void launchMultiSignIn(final PlayFiDevice2 device, final int deviceIndex, final String localeCode) {

        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.alexa.ui.alexa_multi_sign_in_fragment");
        intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", device);
        intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", deviceIndex);
        intent.putExtra("com.solrovia.playfi.alexa.locale_string_arg", localeCode);
        broadcastManager3.sendBroadcast(intent);
    }

    private void openMainMenu() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.alexa.ui.app_main_menu");
        broadcastManager3.sendBroadcast(intent);
    }

    /**
     * Asks for a pop back to the entry tagged "AlexaFragment", the same string AlexaFragment
     * returns as its log tag.
     */
    private void popToAlexaFragment() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.alexa.ui.pop_to_specified_tag");
        intent.putExtra("com.solrovia.playfi.alexa.ui.pop_tag_arg", "AlexaFragment");
        broadcastManager3.sendBroadcast(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    protected CharSequence getSubtitle() {
        return getThemedContext().getResources().getString(R.string.Alexa_Set_Language);
    }

    @Override
    protected int getLayoutId2() {
        return R.style.Theme_Alexa;
    }

    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }

    @Override
    protected String getLogTag() {
        return "AlexaLanguageFragment";
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.alexa_fragment_language, container, false);

        unbinder = ButterKnife.bind(this,view);

        // Spinner positions follow the order of languageNames; signInWithAmazon relies on this
        // order to look the name back up.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getThemedContext(), android.R.layout.simple_spinner_item, AlexaLocales.languageNames);
        arrayAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        mLanguageSpinner.setAdapter(arrayAdapter);
        mLanguageSpinner.setSelection(0);

        Button signInButton = (Button)view.findViewById(R.id.button1);

        // setupDeviceList is already set here because onAttach runs before createView; with more
        // than one device the button leads to multi sign-in, so it reads Next.
        if (setupDeviceList != null && setupDeviceList.size() > 1) {
            signInButton.setText(getString(R.string.Alexa_Next));
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        broadcastManager3 = LocalBroadcastManager.getInstance(context);

        device = (PlayFiDevice2)null;

        final Bundle data = this.getArguments();
        // data is dereferenced without a check, so the fragment must be created with an arguments
        // bundle.
        device = (PlayFiDevice2)data.getSerializable("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
        deviceIndex = data.getInt("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", -1);

        // Check Arguments
        enteredFromSetup = data.getBoolean("com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", false);
        setupDeviceList = (ArrayList<PlayFiDevice2>)data.getSerializable("com.solrovia.playfi.alexa.ui.playfi_setup_device_list");

        // Outside setup a device is required; without one the user is sent back to the main menu.
        if (device == null && enteredFromSetup != true) {
            Toast.makeText(getActivity().getApplicationContext() , R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            this.openMainMenu();
        }
    }

    /**
     * From setup with three devices, multi sign-in starts with the first one. With exactly one
     * device, a partner resolved for that device leads to the other-app screen; otherwise setup
     * starts directly. An empty or null list only shows a toast. Outside setup, the device from
     * the arguments is set up directly; if it is null, the error is logged and the user returns to
     * AlexaFragment.
     */
    public void signInWithAmazon() {

        String localeCode;

        int selectedItemPosition = mLanguageSpinner.getSelectedItemPosition();

        localeCode = AlexaLocales.localeCodes.get(AlexaLocales.languageNames.get(selectedItemPosition));

        AppLog.info(logTag, "signInWithAmazon - localeCode: " + localeCode);

        AppLog.info(logTag, "signInWithAmazon - enteredFromPlayFiSetup: " + enteredFromSetup);

        if (enteredFromSetup) {
            if (setupDeviceList != null && setupDeviceList.size() > 0) {

                if (setupDeviceList.size() == 1) {
                    final PlayFiDevice2 newDevice = setupDeviceList.get(0);

                    AlexaPartner partner;

                    // The range check keeps deviceIndex below the member count of the argument
                    // device before a partner is resolved for that member.
                    if (deviceIndex != -1 && device != null && device.getType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES && device.getMembers().size() > deviceIndex) {
                        partner = DeviceResolver.resolveDeviceAt(newDevice, deviceIndex);
                    } else {
                        partner = DeviceResolver.resolveDevice(newDevice);
                    }

                    if (partner != null) {
                        // This device must be set up from another app.
                        Intent intentLaunchDeviceInAmazonApp = new Intent();
                        intentLaunchDeviceInAmazonApp.setAction("com.solrovia.playfi.alexa.ui.alexa_other_app_required_fragment");
                        intentLaunchDeviceInAmazonApp.putExtra("com.solrovia.playfi.alexa.extra.partner_serializable_arg", partner);
                        broadcastManager3.sendBroadcast(intentLaunchDeviceInAmazonApp);
                    } else {
                        // Launch the setup activity.
                        launchSetupDevice(newDevice, deviceIndex, localeCode);
                    }
                } else {
                    launchMultiSignIn(setupDeviceList.get(0), deviceIndex, localeCode);
                }
            } else {
                Toast.makeText(getActivity().getApplicationContext() , R.string.No_Devices_Detected, Toast.LENGTH_SHORT).show();
            }

        } else {
            if (device != null) {
                launchSetupDevice(device, deviceIndex, localeCode);
            } else {
                // Device is null !
                com.solrovia.playfi.AppLog.logException(new Throwable("signInWithAmazon() - mDevice was NULL!"));
                Toast.makeText(getActivity().getApplicationContext(), R.string.Alexa_Sign_In_Error, Toast.LENGTH_SHORT).show();
                this.popToAlexaFragment();
            }
        }
    }

    /**
     * Sends the device, member index and locale code with the setup action.
     */
    private void launchSetupDevice(final PlayFiDevice2 device, final int deviceIndex, final String localeCode) {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.alexa.ui.intent_action_setup_device");
        intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", device);
        intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", deviceIndex);
        intent.putExtra("com.solrovia.playfi.alexa.locale_string_arg", localeCode);
        broadcastManager3.sendBroadcast(intent);
    }

}
