/*
 * Lets the user type a custom name for one speaker and starts the rename through a loader.
 * onAttach reads the device and return tag from the arguments and pops back at once if no device
 * was passed. onCreate then restores saved state, which can restart an unfinished rename. In
 * onCreateView the name field is set up so that pressing Enter calls submitName, which leads to
 * renameDeviceRemote and a loader that gets RenameCustomNameLoaderCallbacks. Moving to other
 * screens is done by broadcasting intents through loaderManager with returnFragmentTag. Devices
 * that report as active get an info dialog and an info menu item.
 */
package com.solrovia.playfi.speaker.rename;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiAppCompatActivity;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.setup.DeviceRegistry;
import com.solrovia.playfi.widget.ClearButtonSetup;

public class RenameCustomNameFragment extends Fragment {
    final private static String LOG_TAG = "RenameCustomNameFragment";

    /**
     * True once a rename has been started. It is saved with newName so that recreating the
     * fragment can restart the loader.
     */
    boolean loaderInitialized;

    /**
     * Last name passed to renameDeviceRemote, kept only so it can be saved and submitted again
     * after recreation.
     */
    private String newName;

    /**
     * Tag that popToSpecifiedTag and showRenameAlexaFragment broadcast as the screen to return to.
     */
    private String returnFragmentTag;

    private AlertDialog alertDialog;

    private ProgressDialog progressDialog;

    /** The header view. */
    TextView headerText;

    /** The edit text view. */
    EditText nameEditText;

    DeviceRegistry sdkState;

    private PlayFiController controller;

    private PlayFiDevice2 device;

    /**
     * Set in onAttach only for devices that pass isMemberConnectedSpeakerCapable and
     * isDeviceActive. It decides whether the options menu is enabled.
     */
    boolean is3pdaRegistered = false;

    private androidx.localbroadcastmanager.content.LocalBroadcastManager loaderManager;

    /**
     * A pending request to show the info dialog. onResume clears it as it shows the dialog, so the
     * dialog appears once even if the fragment resumes again.
     */
    private boolean showWorksWithAlexaDialog = false;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        loaderManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity);
        controller = PlayFiController.getInstance();
        sdkState = DeviceRegistry.getInstance();

        // This runs before onCreate, so device is set by the time restoreState needs it to resume
        // a rename.
        final Bundle args = getArguments();
        device = null;
        if (args != null) {
            device = (PlayFiDevice2) args.getSerializable("com.solrovia.playfi.speaker.ui.rename.playfi_device_intent_extra");
            // Falls back to "ModuleFragment" when the arguments carry no return tag.
            returnFragmentTag = args.getString("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra", "ModuleFragment");
        }
        // Without a device nothing can be renamed. The fragment ends setup and asks to be popped,
        // and the return skips the check below.
        if (device == null) {
            Toast.makeText(getActivity().getApplicationContext(),
                    R.string.Device_Missing,
                    Toast.LENGTH_SHORT).show();
            sdkState.setSetupActive(false);
            popToSpecifiedTag();
            return;
        }

        if (device.isMemberConnectedSpeakerCapable(0)) {
            try {
                // If isDeviceActive throws DeviceException, the flag keeps its earlier value, so
                // the dialog is not scheduled.
                is3pdaRegistered = controller.isDeviceActive(device);
            } catch (PlayFiDevice2.DeviceException ignored) {
            }
            if (is3pdaRegistered) {
                showWorksWithAlexaDialog = true;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        // Called after restoreState so that a restored is3pdaRegistered value decides whether the
        // menu exists.
        setHasOptionsMenu(is3pdaRegistered);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("loader_initialized", loaderInitialized);
        outState.putString("new_name", newName);
        outState.putBoolean("is_3pda_registered", is3pdaRegistered);
        outState.putBoolean("show_works_with_alexa_dialog", showWorksWithAlexaDialog);

        // The dialog flags are written only when the dialog objects exist. restoreState reads a
        // missing flag as false.
        if (progressDialog != null) {
            outState.putBoolean("please_wait_dialog", progressDialog.isShowing());
        }

        if (alertDialog != null) {
            outState.putBoolean("works_with_alexa_dialog", alertDialog.isShowing());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLog.debug(LOG_TAG, "onCreateOptionsMenu [" + this + "]");

        inflater.inflate(R.menu.generic_info_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_info:
                // The info item opens the same dialog that onResume shows automatically.
                showWorksWithAlexaDialog();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void restoreState(final Bundle savedInstanceState) {
        loaderInitialized = savedInstanceState.getBoolean("loader_initialized");
        newName = savedInstanceState.getString("new_name");
        is3pdaRegistered = savedInstanceState.getBoolean("is_3pda_registered", false);
        showWorksWithAlexaDialog = savedInstanceState.getBoolean("show_works_with_alexa_dialog", false);

        // A rename that was started but not finished before recreation is submitted again. This
        // uses the device that onAttach already set.
        if (loaderInitialized && !TextUtils.isEmpty(newName)) {
            if (device != null) {
                AppLog.debug(LOG_TAG, "onRestoreInstanceState - RENAME for " + device.getName());
                renameDeviceRemote(newName, device);
            }
        }

        final boolean pleaseWaitDialogShowing = savedInstanceState.getBoolean("please_wait_dialog", false);
        final boolean worksWithAlexaDialogShowing = savedInstanceState.getBoolean("works_with_alexa_dialog", false);
        // The progress dialog wins if both flags were saved, so at most one dialog is rebuilt.
        if (pleaseWaitDialogShowing) {
            showPleaseWaitDialog();
        } else if (worksWithAlexaDialogShowing) {
            showWorksWithAlexaDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The check is for PlayFiAppCompatActivity but the cast is to AppCompatActivity, so any
        // subclass of PlayFiAppCompatActivity works here.
        if (getActivity() instanceof PlayFiAppCompatActivity) {
            final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.Create_Custom_Name);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        if (showWorksWithAlexaDialog) {
            showWorksWithAlexaDialog = false;
            showWorksWithAlexaDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the keyboard and dismisses both dialogs so that no window stays tied to an
        // activity being torn down.
        if (nameEditText != null) {
            final InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        AppLog.debug(LOG_TAG, "onCreateView called");
        // Cloning the inflater with a ContextThemeWrapper makes the layout inflate under
        // Theme_Brandable_Settings, whatever the activity theme is.
        final View view = inflater.cloneInContext(new ContextThemeWrapper(getActivity(),
                R.style.Theme_Brandable_Settings))
                .inflate(R.layout.generic_fragment_edittext, container, false);

        // set the navigation icon
        final FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            final ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();

            if (bar != null) {
                bar.setHomeAsUpIndicator(createNavigationIcon());
            }
        }

        // set up views
        headerText = (TextView) view.findViewById(butterknife.R.id.text);
        nameEditText = (EditText) view.findViewById(R.id.edittext);
        // The input filters from the controller limit what can be typed as a name.
        nameEditText.setFilters(controller.getInputFilters());
        nameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        nameEditText.setHint(R.string.Enter_Name);

        ClearButtonSetup.attachClearButton(getContext(), nameEditText);

        // populate name edit view
        if (device != null && !ApplicationSingleton.getInstance().isPlayFiDevice(device)) {
            // Only devices that isPlayFiDevice rejects get their current name filled in. The text
            // is fully selected so typing replaces it.
            nameEditText.setText(device.getName().trim());
            nameEditText.selectAll();
        }
        nameEditText.setOnKeyListener(keyListener);

        nameEditText.requestFocus();
        // Posting delays showSoftInput until the field is attached and has taken focus.
        nameEditText.post(new Runnable() {
            public void run() {
                InputMethodManager keyboard = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(nameEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    final void popToSpecifiedTag() {
        // Go back to the fragment given by the return tag extra
        final Intent popIntent = new Intent();
        // The broadcast carries returnFragmentTag so that whatever receives it can pop back to
        // that tag.
        popIntent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        popIntent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", returnFragmentTag);
        loaderManager.sendBroadcast(popIntent);
    }

    final void showRenameAlexaFragment() {
        final Intent alexaIntent = new Intent();
        alexaIntent.setAction("com.solrovia.playfi.speaker.ui.rename.rename_alexa_fragment");
        alexaIntent.putExtra("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra", returnFragmentTag);
        loaderManager.sendBroadcast(alexaIntent);
    }

    private void showWorksWithAlexaDialog() {
        // Any earlier dialog is dismissed first so that only one is ever held in alertDialog.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        final FragmentActivity activity = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Rename_Works_With_Alexa_Common_Name);
        builder.setMessage(R.string.Rename_Works_With_Alexa_Common_Name_Message);
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
            }
        });
        builder.setPositiveButton(R.string.OK, null);

        alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Control the keyboard - bring it down on back or enter, and submit the name on enter.
     */
    private final View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // On key-down, Back or Enter only hides the keyboard and consumes the event.
            // Submitting waits for Enter's key-up.
            if ((event.getAction() == KeyEvent.ACTION_DOWN)){
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideKeyboard();
                    return true;
                }
            }else if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // A cancelled Enter key-up is consumed without submitting.
                    if (event.isCanceled()) {
                        return true;
                    }

                    hideKeyboard();
                    // submit this name
                    submitName();

                    return true;
                }
            }

            // Other keys, and a Back key-up, return false so the normal handling still runs.
            return false;
        }
    };

    /**
     * Hide the keyboard using InputMethodManager.
     */
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // HIDE_IMPLICIT_ONLY hides the keyboard only if it was not shown explicitly.
            imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Create the navigation icon for this fragment.
     *
     * @return The navigation icon.
     */
    private Drawable createNavigationIcon() {
        final Context context = getContext();
        // Combines the theme's back arrow with the rename art. mutate is called before tinting so
        // the tint does not spread to other users of the same drawable.
        final Drawable navigationIcon = DrawableCompat.wrap(ApplicationSingleton.combineArtDrawables(getResources(),
                ApplicationSingleton.getThemeResourceId(context, R.attr.ic_arrow_back_small),
                R.drawable.ic_settings_rename).mutate());
        DrawableCompat.setTint(navigationIcon, ContextCompat.getColor(context, R.color.modular_menu_icon_color));

        return navigationIcon;
    }

    /**
     * Submit the change of device names to the PlayFi SDK.
     */
    final void submitName() {
        final String name = nameEditText.getText().toString().trim();
        // Trimming comes first, so input of only spaces counts as blank and gets the Enter_Name
        // prompt instead of a rename.
        if (!org.apache.commons.lang3.StringUtils.isNotBlank(name)) {
            Toast.makeText(getActivity(),
                    R.string.Enter_Name,
                    Toast.LENGTH_SHORT).show();
        } else {
            // renameDeviceRemote sets this flag too. Both paths therefore leave it true before the
            // loader starts.
            loaderInitialized = true;
            renameDeviceRemote(name, device);
        }
    }

    private void renameDeviceRemote(String name, PlayFiDevice2 device) {
        AppLog.debug(LOG_TAG, "renameDeviceRemote - name: " + name + ", device: " + device.getName());

        newName = name;
        loaderInitialized = true;

        // initLoader with a fixed id reuses a loader that already exists under that id rather than
        // making a second one. This lets the restart in restoreState reattach after recreation.
        getLoaderManager().initLoader(2021, null, new RenameCustomNameLoaderCallbacks(this, name, device));
    }

    final void showRenamedToast(String oldName, String newName) {
        // Show success
        Toast.makeText(getActivity().getApplicationContext(),
                getString(R.string.Rename_Old_To_New, oldName, newName),
                Toast.LENGTH_SHORT).show();
    }

    final void showRenameFailure() {
        final int errorId;
        // When the controller is not connected, the failure is reported as WiFi being off.
        // Otherwise the generic name-change failure is shown.
        if (!controller.isConnected()) {
            errorId = R.string.WiFi_is_Off;
        } else {
            errorId = R.string.Name_Change_Failed;
        }

        Toast.makeText(getActivity().getApplicationContext(),
                errorId,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * An internal helper method to show the progress dialog box.
     */
    final void showPleaseWaitDialog() {
        // A dialog built earlier is reused and only shown again. dismissProgressDialog nulls the
        // field, so the next call builds a new one.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            // The dialog is not cancelable and its key listener consumes Back, so only
            // dismissProgressDialog can close it.
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface arg0, int key, KeyEvent event) {
                    return key == KeyEvent.KEYCODE_BACK;
                }
            });
            progressDialog.setMessage(getString(R.string.Please_Wait));
        }

        progressDialog.show();
    }

    /**
     * An internal helper method to dismiss the progress dialog box.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
