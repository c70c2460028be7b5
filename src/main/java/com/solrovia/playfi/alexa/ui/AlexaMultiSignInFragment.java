/*
 * Shows the Sign in with Amazon step for one PlayFi device and passes control onward with local
 * broadcasts. c reads four values from the argument bundle: the device, an optional index into a
 * stereo pair, a locale string and the setup device list. createView bolds the device name into
 * the layout's message. The bound button runs signInWithAmazon. It broadcasts the partner-app
 * screen when the device resolves to an AlexaPartner, and the setup-device action otherwise. The
 * cancel menu item opens a skip confirmation, and skipAlexaSetup2 starts loader 2032 with
 * MultiSignInLoaderCallbacks. The progress dialog and toast helpers share the progressDialog
 * field.
 */
package com.solrovia.playfi.alexa.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.AlexaPartner;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.widget.BaseFragment;
import com.solrovia.playfi.widget.Expandable;

import java.util.ArrayList;

public class AlexaMultiSignInFragment extends BaseFragment implements Expandable {

    /**
     * Set in c, and every navigation here is a broadcast through it, so it must exist before any
     * navigation method runs.
     */
    private LocalBroadcastManager localBroadcastManager;
    private PlayFiDevice2 playFiDevice;
    private String localeString;
    private ProgressDialog progressDialog;

    /**
     * Holds -1 when the bundle lacks the index extra. If there is no bundle at all it keeps the
     * int default 0.
     */
    int deviceIndex;
    ArrayList<PlayFiDevice2> deviceList;

    private Unbinder unbinder;

    /**
     * Does nothing when no dialog exists. Clearing the field makes the next showProgressDialog
     * build a new dialog.
     */
    void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Sends the app_main_menu action with no extras; the navigation itself is done by whatever
     * receives it.
     */
    void navigateToAppMainMenu() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.alexa.ui.app_main_menu");
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Builds the dialog lazily and reuses it until dismissProgressDialog clears it. The dialog is
     * indeterminate and not cancelable, and its key events go to MultiSignInKeyListener.
     */
    void showProgressDialog() {
        if (progressDialog == null) {
            FragmentActivity activity = getActivity();
            //noinspection deprecation
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new MultiSignInKeyListener(this));
            progressDialog.setMessage(getString(R.string.Please_Wait));
        }

        progressDialog.show();
    }

    /**
     * Starts loader 2032 only when the setup device list exists. Without the list it logs a
     * Throwable, shows No_Devices_Detected and broadcasts a return to the main menu.
     */
    void skipAlexaSetup2() {
        if (deviceList != null) {
            getLoaderManager().initLoader(2032, null, new MultiSignInLoaderCallbacks(this));
        } else {
            AppLog.logException(new Throwable("skipAlexaSetup() - mDeviceListFromPlayFiSetup was NULL!"));
            Toast.makeText(getActivity().getApplicationContext(), R.string.No_Devices_Detected, Toast.LENGTH_SHORT).show();
            navigateToAppMainMenu();
        }
    }

    /**
     * Builds the skip confirmation from the Alexa_Are_you_sure and Alexa_Skip_Sign_In_Message
     * strings. Cancel has no listener, Skip Sign In goes to MultiSignInDialogListener, and
     * MultiSignInSkipCancelListener is also attached.
     */
    private void showSkipConfirmDialog() {
        FragmentActivity activity = getActivity();
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle(R.string.Alexa_Are_you_sure);
        builder.setMessage(R.string.Alexa_Skip_Sign_In_Message);
        builder.setOnCancelListener(new MultiSignInSkipCancelListener(this));
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.Alexa_Cancel, null);
        builder.setPositiveButton(R.string.Alexa_Skip_Sign_In, new MultiSignInDialogListener(this));
        builder.show();
    }

    void showSuccessToast() {
        Toast.makeText(getActivity().getApplicationContext(), R.string.Alexa_Success, Toast.LENGTH_SHORT).show();
    }

    /**
     * Releases the ButterKnife bindings after the superclass call. A second unbind throws, so this
     * must pair with exactly one bind in createView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    protected CharSequence getSubtitle() {
        return getString(R.string.Sign_in_with_Amazon);
    }

    @Override
    protected String getLogTag() {
        return "AlexaMultiSignInFragment";
    }

    @Override
    public boolean isExpanded() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        localBroadcastManager = LocalBroadcastManager.getInstance(context);

        // Reset first so that a missing bundle leaves the device null and fails the check below.
        playFiDevice = null;
        Bundle intentExtras = getArguments();
        if (intentExtras != null) {
            // The casts assume the sender stored a PlayFiDevice2 and an ArrayList of them under
            // these keys. Any other type fails with ClassCastException.
            playFiDevice = (PlayFiDevice2) intentExtras.getSerializable("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
            deviceIndex = intentExtras.getInt("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", -1);
            localeString = intentExtras.getString("com.solrovia.playfi.alexa.locale_string_arg", null);
            deviceList = (ArrayList<PlayFiDevice2>) intentExtras.getSerializable("com.solrovia.playfi.alexa.ui.playfi_setup_device_list");
        }

        // A missing device, locale or device list shows Device_Missing and broadcasts a return to
        // the main menu.
        if (playFiDevice == null || localeString == null || deviceList == null) {
            Toast.makeText(getActivity().getApplicationContext(),
                    R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            navigateToAppMainMenu();
        }
        setHasOptionsMenu(true);
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alexa_fragment_multi_sign_in, container, false);
        // The returned Unbinder is released in Ba. The binding wires button1 to signInWithAmazon.
        unbinder = ButterKnife.bind(this, view);

        String deviceName = "<b>" + playFiDevice.getName() + "</b>";
        TextView messageTextView = (TextView) view.findViewById(R.id.text1);
        // The text already in text1 serves as the format pattern. For a device named Kitchen the
        // argument is <b>Kitchen</b>, and Html.fromHtml renders the tags as bold.
        messageTextView.setText(Html.fromHtml(String.format(messageTextView.getText().toString(), deviceName)));

        return view;
    }

    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLog.log(logTag, "onCreateOptionsMenu [" + this + "]");
        // Supplies the action_cancel item that b handles.
        inflater.inflate(R.menu.alexa_cancel_text_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_cancel:
                // Cancel does not leave the screen directly; it asks for confirmation first.
                showSkipConfirmDialog();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId2() {
        return R.style.Theme_Alexa;
    }

    public void signInWithAmazon() {
        AlexaPartner partner;

        // A partner for a single speaker of a stereo pair is only looked up when the index is within the pair
        if (deviceIndex != -1 && playFiDevice.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES
                && playFiDevice.getPairedDevices().size() > deviceIndex) {
            // Example: for a stereo pair with two paired devices and deviceIndex 1, the check 2 >
            // 1 passes and the partner is resolved for position 1. An index of 2 or -1 falls
            // through to resolveDevice for the whole device.
            partner = DeviceResolver.resolveDeviceAt(playFiDevice, deviceIndex);
        } else {
            partner = DeviceResolver.resolveDevice(playFiDevice);
        }

        // A non-null partner means the device needs another app, so that screen receives the
        // partner.
        if (partner != null) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.alexa.ui.alexa_other_app_required_fragment");
            intent.putExtra("com.solrovia.playfi.alexa.extra.partner_serializable_arg", partner);

            localBroadcastManager.sendBroadcast(intent);
        } else {
            // With no partner, the setup continues and forwards the same device, index and locale
            // this fragment received.
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.alexa.ui.intent_action_setup_device");
            intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", playFiDevice);
            intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", deviceIndex);
            intent.putExtra("com.solrovia.playfi.alexa.locale_string_arg", localeString);

            localBroadcastManager.sendBroadcast(intent);
        }
    }

    void showErrorToast(int errorCode) {
        Toast.makeText(getActivity().getApplicationContext(),
                getString(R.string.Alexa_Error_Code, errorCode), Toast.LENGTH_SHORT).show();
    }
}
