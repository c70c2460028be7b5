/*
 * First Alexa setup screen, entered either for a known device or from PlayFi setup, and leading on
 * to the language screen. c reads the device, the index, an entered-from-setup flag and the setup
 * device list. A missing device counts as an error only outside PlayFi setup. The flag decides the
 * subtitle and whether a Skip item appears. Skip opens a confirmation handled by
 * SplashScreenDialogClickListener, and skipAlexaSetup3 starts loader 2032 with
 * SplashScreenLoaderCallbacks. The button runs nextButton, which broadcasts the device, index and
 * flag.
 */
package com.solrovia.playfi.alexa.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.widget.BaseFragment;

import java.util.ArrayList;

public class AlexaSplashScreenFragment extends BaseFragment {

    private LocalBroadcastManager localBroadcastManager;
    private PlayFiDevice2 playFiDevice;
    /**
     * True when reached from PlayFi setup. It allows a null device, keeps the generic subtitle and
     * enables the Skip menu.
     */
    private boolean enteredFromPlayFiSetup;
    private ProgressDialog progressDialog;

    /**
     * Holds -1 when the bundle lacks the index extra, and 0 when there is no bundle.
     */
    int deviceIndex;
    ArrayList<PlayFiDevice2> deviceList;

    private Unbinder unbinder;

    /**
     * Does nothing when no dialog exists. Nulling the field lets showProgressDialog create a new
     * dialog next time.
     */
    void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    void navigateToAppMainMenu() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.alexa.ui.app_main_menu");
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Creates the dialog lazily and reuses it until it is dismissed. It is indeterminate and not
     * cancelable, and its key events go to SplashScreenKeyListener.
     */
    void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new SplashScreenKeyListener(this));
            progressDialog.setMessage(getString(R.string.Please_Wait));
        }

        progressDialog.show();
    }

    /**
     * Without the setup device list the loader cannot run, so it logs, shows No_Devices_Detected
     * and broadcasts a return to the main menu.
     */
    void skipAlexaSetup3() {
        if (deviceList != null) {
            getLoaderManager().initLoader(2032, null, new SplashScreenLoaderCallbacks(this));
        } else {
            AppLog.logException(new Throwable("skipAlexaSetup() - mDeviceListFromPlayFiSetup was NULL!"));
            Toast.makeText(getActivity().getApplicationContext(), R.string.No_Devices_Detected, Toast.LENGTH_SHORT).show();
            navigateToAppMainMenu();
        }
    }

    /**
     * Same confirmation strings as the sign-in screen. Cancel has no listener, and Skip Sign In
     * goes to SplashScreenDialogClickListener.
     */
    private void showSkipConfirmDialog() {
        FragmentActivity activity = getActivity();
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle(R.string.Alexa_Are_you_sure);
        builder.setMessage(R.string.Alexa_Skip_Sign_In_Message);
        builder.setOnCancelListener(new SplashSkipCancelListener(this));
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.Alexa_Cancel, null);
        builder.setPositiveButton(R.string.Alexa_Skip_Sign_In, new SplashScreenDialogClickListener(this));
        builder.show();
    }

    void showSuccessToast() {
        Toast.makeText(getActivity().getApplicationContext(), R.string.Alexa_Success, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Example: outside setup with a device named Den, the subtitle is Den. From setup, or with no
     * device, it is the Amazon_Alexa string.
     */
    @Override
    protected CharSequence getSubtitle() {
        Resources resources = getThemedContext().getResources();
        String subtitle = resources.getString(R.string.Amazon_Alexa);

        if (!enteredFromPlayFiSetup && playFiDevice != null) {
            subtitle = playFiDevice.getName();
        }

        return subtitle;
    }

    @Override
    protected String getLogTag() {
        return "AlexaSplashScreenFragment";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        localBroadcastManager = LocalBroadcastManager.getInstance(context);

        // Reset so that a missing bundle leaves the device null.
        playFiDevice = null;
        Bundle intentExtras = getArguments();
        if (intentExtras != null) {
            playFiDevice = (PlayFiDevice2) intentExtras.getSerializable("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
            deviceIndex = intentExtras.getInt("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", -1);
            enteredFromPlayFiSetup = intentExtras.getBoolean("com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", false);
            deviceList = (ArrayList<PlayFiDevice2>) intentExtras.getSerializable("com.solrovia.playfi.alexa.ui.playfi_setup_device_list");
        }

        // From PlayFi setup a device may be absent. Only outside setup does a missing device cause
        // a return to the main menu.
        if (playFiDevice == null && !enteredFromPlayFiSetup) {
            Toast.makeText(getActivity().getApplicationContext(),
                    R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            navigateToAppMainMenu();
        }
        setHasOptionsMenu(enteredFromPlayFiSetup);
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alexa_fragment_splash_screen, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLog.log(logTag, "onCreateOptionsMenu [" + this + "] - mbEnteredFromPlayFiSetup: " + enteredFromPlayFiSetup);

        // The Skip item exists only inside the PlayFi setup flow, so b handles action_skip only in
        // that case.
        if (enteredFromPlayFiSetup) {
            inflater.inflate(R.menu.alexa_skip_text_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_skip:
                showSkipConfirmDialog();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.style.Theme_Alexa;
    }

    /**
     * Forwards the device, index and flag to the language screen; the device list is not passed
     * on. playFiDevice may be null when entered from setup and is sent as it is.
     */
    public void nextButton() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.alexa.ui.alexa_language_fragment");
        intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", playFiDevice);
        intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_index_arg", deviceIndex);
        intent.putExtra("com.solrovia.playfi.alexa.ui.entered_from_playfi_setup", enteredFromPlayFiSetup);
        localBroadcastManager.sendBroadcast(intent);
    }

    void showErrorToast(int errorCode) {
        Toast.makeText(getActivity().getApplicationContext(),
                getString(R.string.Alexa_Error_Code, errorCode), Toast.LENGTH_SHORT).show();
    }
}
