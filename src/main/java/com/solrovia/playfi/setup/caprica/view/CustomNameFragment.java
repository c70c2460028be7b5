/*
 * Lets the user type a new name for the device passed in the "DeviceToSetup" argument, then starts
 * a rename loader for it. onAttach resolves the device and the controller and registry singletons;
 * if no device was passed, it broadcasts a pop request instead. Enter, D-pad center and Back on
 * the progress dialog all lead to submitName, which rejects blank input and hands the trimmed name
 * to renameDevice. The dialog, loaderInitialized and newName go into the saved state in
 * onSaveInstanceState and come back in onActivityCreated, so a recreated fragment shows the wait
 * dialog again.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.setup.DeviceRegistry;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.widget.BaseFragment;
import com.solrovia.playfi.widget.ClearButtonSetup;

/**
 * A {@link BaseFragment} that handles setting custom names for PlayFi devices.
 */
public class CustomNameFragment extends BaseFragment {
    private static final String ACTIVITY_TAG = "SetupCustomNameFragment";

    /**
     * Fetched from DeviceRegistry.getInstance() in onAttach; in this class it is used only to mark
     * setup inactive when no device was passed.
     */
    DeviceRegistry setupManager;

    /**
     * Bound in createView; onDestroyView checks it for null because the view may never have been
     * created.
     */
    EditText nameEditText;

    private PlayFiController controller;

    /**
     * Reference to device being setup.
     */
    private PlayFiDevice2 device;

    /**
     * Assigned in onAttach, so popToSpecifiedTag works only after the fragment is attached.
     */
    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager7;

    /**
     * Built lazily by showProgress and reused; it is set back to null whenever it is dismissed, so
     * the next showProgress builds a fresh dialog for the current activity.
     */
    private ProgressDialog progressDialog;

    /**
     * The last name handed to renameDevice; within this class it is only written to and read from
     * the saved state bundle.
     */
    private String newName;

    /**
     * Set to TRUE when the rename loader is initialized; kept across saved instance state.
     */
    boolean loaderInitialized;

    private TextView statusText;

    /**
     * Reacts only to ACTION_DOWN, so one press of Enter or D-pad center submits once rather than
     * again on key up; other keys return false and reach the EditText.
     */
    private final View.OnKeyListener editTextKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        submitName();
                        return true;
                    default:
                        break;
                }
            }
            return false;
        }
    };

    /**
     * Dismisses through a local copy and then clears the field, so a call when no dialog exists
     * does nothing.
     */
    final void dismissProgress() {
        ProgressDialog progressDialog = this.progressDialog;
        if (progressDialog != null) {
            progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * Only sends the pop action through the local broadcast manager; whatever receives it does the
     * navigation.
     */
    final void popToSpecifiedTag() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        broadcastManager7.sendBroadcast(intent);
    }

    @Override
    protected CharSequence getSubtitle() {
        return getString(R.string.Custom_Name);
    }

    /**
     * The dialog is built only on first use and is indeterminate and not cancelable, so a touch
     * outside or the default Back handling cannot close it.
     */
    final void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back is consumed by returning true and never closes the dialog; while the
                    // fragment is attached it calls submitName, which starts renameDevice again
                    // with the field's current text.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (getActivity() != null) {
                            submitName();
                        }
                        return true;
                    }
                    return false;
                }
            });
            progressDialog.setMessage(getString(R.string.Please_Wait));
        }
        progressDialog.show();
    }

    /**
     * The message depends on the connection state: with the controller disconnected the user sees
     * WiFi_is_Off, otherwise Name_Change_Failed.
     */
    final void showRenameError() {
        int errorMessage = !controller.isConnected() ? R.string.WiFi_is_Off : R.string.Name_Change_Failed;

        Toast.makeText(getActivity().getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * The name is trimmed before the blank check, so "  Den  " is submitted as "Den", while "   "
     * only shows the Enter_Name toast.
     */
    final void submitName() {
        String name = nameEditText.getText().toString().trim();
        if (org.apache.commons.lang3.StringUtils.isNotBlank(name)) {
            loaderInitialized = true;
            renameDevice(name, device);
        } else {
            Toast.makeText(getActivity(), R.string.Enter_Name, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The keys match onSaveInstanceState; "please_wait_dialog" defaults to false because it is
     * written only when a dialog existed at save time.
     */
    private void restoreState(Bundle savedInstanceState) {

        loaderInitialized = savedInstanceState.getBoolean("loader_initialized");
        newName = savedInstanceState.getString("new_name");

        if(savedInstanceState.getBoolean("please_wait_dialog", false)) {
            showProgress();
        }
    }

    /**
     * With invalidCharacters true, the status line turns red and shows the unsupported-character
     * message. Otherwise the color goes back to the primary text color before the Alexa hint is
     * shown, since an earlier invalid state may have left it red. Devices without Alexa support
     * get an empty status line.
     */
    void updateNameHint(boolean invalidCharacters) {
        if (invalidCharacters) {
            statusText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            statusText.setText(getString(R.string.Rename_Special_Character_No_Support_Message));
        } else {
            if (device.isAlexaSupported()) {
                statusText.setTextColor(getResources().getColor(R.color.generic_textview_primary_color));
                statusText.setText(getString(R.string.Rename_Works_With_Alexa_Common_Name_Message));
            } else {
                statusText.setText("");
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Hides the soft keyboard through the field's window token while the view is torn down.
        if (nameEditText != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
        }

        // Dismiss the loader progress
        ProgressDialog progressDialog = this.progressDialog;
        // Dismissing here keeps the dialog from outliving the window it was shown in; clearing the
        // field lets showProgress build a new one later.
        if (progressDialog != null) {
            progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        broadcastManager7 = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity);

        controller = PlayFiController.getInstance();
        setupManager = DeviceRegistry.getInstance();

        // Reset first, so an attach without arguments never reuses a device from an earlier
        // attach.
        device = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            device = (PlayFiDevice2) bundle.getSerializable("DeviceToSetup");
        }

        // Without a device there is nothing to rename: the user gets a toast, setup is marked
        // inactive and a pop is broadcast. createView checks device for null and skips the
        // device-specific setup.
        if (device == null) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            setupManager.setSetupActive(false);
            popToSpecifiedTag();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only a recreated fragment has saved state; a first start keeps the field defaults.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("loader_initialized", loaderInitialized);
        outState.putString("new_name", newName);

        ProgressDialog progressDialog = this.progressDialog;
        if (progressDialog != null) {
            // Stores whether the dialog is currently visible, and only when a dialog exists.
            outState.putBoolean("please_wait_dialog", progressDialog.isShowing());
        }
    }

    /**
     * Fills Rename_Old_To_New with both names, for example "Kitchen" and "Den".
     */
    void showRenameToast(String oldName, String newName) {
        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.Rename_Old_To_New, oldName, newName), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected View createView(Context appThemedContext, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log(ACTIVITY_TAG, "onCreateView called");

        View v = getLayoutInflater().inflate(R.layout.setup_custom_name_fragment, container, false);

        statusText = (TextView) v.findViewById(butterknife.R.id.text);

        nameEditText = (EditText) v.findViewById(R.id.edittext);
        // The controller supplies the input filters applied to every edit of the field.
        nameEditText.setFilters(controller.getInputFilters());
        nameEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT);
        nameEditText.setHint(R.string.Enter_Name);

        ClearButtonSetup.attachClearButton(getContext(), nameEditText);

        if (device != null) {

            // The current name is pre-filled and selected only when
            // ApplicationSingleton.isPlayFiDevice returns false, so typing replaces it at once;
            // otherwise the field starts empty with the hint.
            if (!ApplicationSingleton.getInstance().isPlayFiDevice(device)) {
                nameEditText.setText(device.getName().trim());
                nameEditText.selectAll();
            }

            // If device is Alexa enabled, set hint about the fact that Alexa names should be common names
            if (device.isAlexaSupported()) {
                statusText.setText(getString(R.string.Rename_Works_With_Alexa_Common_Name_Message));
            }
        }

        nameEditText.setOnKeyListener(editTextKeyListener);

        // Request focus on edittext
        nameEditText.requestFocus();

        // Posting puts the runnable on the field's message queue, so it runs after createView
        // returns and the view is attached.
        nameEditText.post(new ShowKeyboardRunnable(this));

        nameEditText.addTextChangedListener(new CharacterFilterWatcher(this));

        return v;
    }

    /**
     * Start SetupCustomNameLoaderCallbacks for renaming device.
     * @param name Requested name.
     * @param device Device being renamed.
     */
    private void renameDevice(String name, PlayFiDevice2 device) {
        AppLog.log(ACTIVITY_TAG, "renameDeviceRemote - name: " + name + ", device: " + device.getName());
        newName = name;
        loaderInitialized = true;
        // Uses loader id 2021. initLoader reuses an existing loader with that id rather than
        // creating a second one; the callbacks receive this fragment, the name and the device.
        getLoaderManager().initLoader(2021, null, new SetupCustomNameLoaderCallbacks(this, name, device));
    }

    @Override
    protected int getLayoutId2() {
        return R.style.Theme_Brandable_Setup;
    }

    @Override
    protected String getLogTag() {
        return ACTIVITY_TAG;
    }

    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }
}
