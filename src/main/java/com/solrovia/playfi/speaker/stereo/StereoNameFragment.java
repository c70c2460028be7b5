/*
 * Drives the stereo-pair name screen, either renaming one paired device or creating a pair from a
 * left and a right device, as chosen by the fragment arguments read in onAttach. The entered name
 * goes to a loader: when a device is both Alexa capable and active the Alexa callbacks run,
 * otherwise the simple ones, with ID 2016 for create and 2015 for rename. newName,
 * loaderInitialized and which dialog is showing are saved in onSaveInstanceState and read back in
 * onCreate, which restarts the loader and reopens the dialog, so onAttach must have filled the
 * device fields first. Screen changes are requested by local broadcasts.
 */
package com.solrovia.playfi.speaker.stereo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiAppCompatActivity;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.widget.ClearButtonSetup;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fragment that displays the stereo pair setup name entry screen, and performs the necessary operations.
 */
public class StereoNameFragment extends Fragment {


    /**
     * Shared controller singleton, taken in onAttach and used for the activity checks and the name
     * input filters.
     */
    private PlayFiController controller;
    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    /**
     * Screen to pop back to; set only when arguments exist, and then defaulting to
     * "SettingsFragment" when they lack the tag.
     */
    private String returnFragmentTag;
    /**
     * Set when renaming, while leftDevice and rightDevice are set when creating; all three are
     * reset to null on each attach before the arguments are read.
     */
    PlayFiDevice2 renameDevice;
    PlayFiDevice2 leftDevice;
    PlayFiDevice2 rightDevice;
    /**
     * Name handed to the latest create or rename, saved so a restore can start the same request
     * again.
     */
    String newName;
    /**
     * True once a create or rename loader has been started; restoreState uses it to decide whether
     * to restart that loader.
     */
    boolean loaderInitialized;

    private ProgressDialog progressDialog;
    private androidx.appcompat.app.AlertDialog alexaDialog;

    EditText nameEditText;
    TextView titleView;

    /**
     * Lets onAttach, which runs before any view exists, defer the Alexa notice until onResume; the
     * flag is also saved and restored.
     */
    private boolean showAlexaDialogOnResume = false;

    /**
     * Replaced with a new counter starting at -1 on the Alexa create and rename paths only; the
     * simple paths leave it as it was.
     */
    AtomicInteger sessionCounter;

    /**
     * Records the name and flag, then starts loader 2016 with the Alexa callbacks; channelA and
     * channelB are the left and right devices, while alexaLead and alexaSecond say which of them
     * leads.
     */
    private void createAlexaStereoPair(String name, PlayFiDevice2 channelA, PlayFiDevice2 channelB, PlayFiDevice2 alexaLead, PlayFiDevice2 alexaSecond) {
        AppLog.log("StereoNameFragment - ", "createAlexStereoPair - name: "+name
                +", leftDevice: "+channelA.getName()+", rightDevice: "+channelB.getName());
        AppLog.log("StereoNameFragment - ", "createAlexStereoPair - leadDevice: "+alexaLead.getName()
                +", secondDevice: "+alexaSecond.getName());
        newName = name;
        loaderInitialized = true;
        sessionCounter = new AtomicInteger(-1);
        // initLoader reuses a loader already registered under this ID rather than building a new
        // one, which is what lets a restore reconnect to a running request.
        getLoaderManager().initLoader(
            2016,
            null,
            new CreateStereoPairCallbacks(
                this,
                name,
                channelA,
                channelB,
                alexaLead,
                alexaSecond));
    }

    void createStereoPair(String name, PlayFiDevice2 left, PlayFiDevice2 right) {
        AppLog.log("StereoNameFragment - ", "createStereoPair - name: "+name+", leftDevice: "+left.getName()+", rightDevice: "+right.getName());
        newName = name;
        loaderInitialized = true;
        // Uses the same ID 2016 as the Alexa path, so only one create loader can be registered at
        // a time.
        getLoaderManager().initLoader(
            2016,
            null,
            new CreateStereoPairSimpleCallbacks(this, name, left, right));
    }

    /**
     * Chooses the create path from Alexa support. Example: left capable but inactive, right
     * capable and active, so the second branch runs with right as lead and left as second, while
     * the channel order stays left then right.
     */
    private void createStereoPairByAlexaSupport(String name, PlayFiDevice2 left, PlayFiDevice2 right) {
        boolean left1p = supportsAlexa(left);
        boolean left3Pda = supportsThirdParty(left);
        boolean right1p = supportsAlexa(right);
        boolean right3pda = supportsThirdParty(right);

        // Left is checked first, so when both devices qualify the left one leads.
        if (left1p && left3Pda) {
            createAlexaStereoPair(name, left, right, left, right);
        } else if (right1p && right3pda) {
            createAlexaStereoPair(name, left, right, right, left);
        } else {
            AppLog.log("StereoNameFragment - ", "No support Alex & 3PDA");
            createStereoPair(name, left, right);
        }
    }

    /**
     * Takes the Alexa rename only when the pair is both Alexa capable and active, otherwise the
     * simple rename.
     */
    void renameStereoPair(String newName, PlayFiDevice2 stereoPairForRename) {
        if(supportsAlexa(stereoPairForRename) && supportsThirdParty(stereoPairForRename)) {
            renameDeviceViaAlexa(newName, stereoPairForRename);
        } else {
            AppLog.log("StereoNameFragment - ", "No support Alex & 3PDA");
            renameDeviceWithoutAlexa(newName, stereoPairForRename);
        }
    }

    private void renameDeviceViaAlexa(String name, PlayFiDevice2 deviceForRename) {
        AppLog.log("StereoNameFragment - ", "renameStereoPair - name: "
                +name+", stereoPairForRename: "
                +deviceForRename.getName());
        newName = name;
        loaderInitialized = true;
        sessionCounter = new AtomicInteger(-1);
        // ID 2015 is shared with the simple rename path.
        getLoaderManager().initLoader(
                2015,
                null,
                new RenameStereoPairCallbacks(this, name, deviceForRename));
    }

    private void renameDeviceWithoutAlexa(String name, PlayFiDevice2 deviceForRename) {
        AppLog.log("StereoNameFragment - ", "renameStereoPair - name: "+name+", stereoPairForRename: "+deviceForRename.getName());
        newName = name;
        loaderInitialized = true;
        getLoaderManager().initLoader(
                2015,
                null,
                new RenameStereoPairSimpleCallbacks(this, name, deviceForRename));
    }


    private boolean supportsAlexa(PlayFiDevice2 device) {
        return device.isAlexaCapable();
    }

    /**
     * Returns controller.isDeviceActive for the device; a DeviceException is printed and counts as
     * false, which sends the caller down the simple path.
     */
    private boolean supportsThirdParty(PlayFiDevice2 device) {
        boolean alexaStreamerSupport = false;

        try {
            alexaStreamerSupport = controller.isDeviceActive(device);
        } catch (PlayFiDevice2.DeviceException e) {
            e.printStackTrace();
        }

        return alexaStreamerSupport;
    }

    /**
     * One listener per fragment, attached to the name field in onCreateView.
     */
    private final View.OnKeyListener keyListener = new StereoNameKeyListener(this);

    /**
     * Dismisses the please wait progress dialog and sets it to null.
     */
    final void dismissProgressDialog() {
        if(progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes the next showProgressDialog build a fresh dialog.
            progressDialog = null;
        }
    }

    private Drawable createBackIcon() {
        Context context = getContext();

        // The theme's back arrow is combined with the stereo-pair icon into one drawable for the
        // up button.
        int sysBackDrawableResId = ApplicationSingleton.getThemeResourceId(context, com.dish.playfi.R.attr.ic_arrow_back_small);
        int backDrawableResId = com.dish.playfi.R.drawable.ic_settings_stereo_pair;

        Drawable back = ApplicationSingleton.combineArtDrawables(getResources(), sysBackDrawableResId, backDrawableResId);
        // mutate() before tinting keeps the tint from reaching other drawables that share this
        // resource's state.
        back = androidx.core.graphics.drawable.DrawableCompat.wrap(back.mutate());

        androidx.core.graphics.drawable.DrawableCompat.setTint(back, androidx.core.content.ContextCompat.getColor(context, com.dish.playfi.R.color.modular_menu_icon_color));

        return back;
    }

    /**
     * Requests the rename Alexa fragment.
     */
    final void openRenameAlexaFragment() {
        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.speaker.ui.rename.rename_alexa_fragment");
        // Passes the same return tag on to the rename Alexa screen.
        i.putExtra("com.solrovia.playfi.speaker.ui.rename.return_fragment_tag_intent_extra",
                returnFragmentTag);
        broadcastManager.sendBroadcast(i);
    }

    /**
     * Proceeds to the fragment specified by the return fragment tag.  When that tag is the settings fragment's,
     * the first stereo pair has just been created and the stereo setup fragment is launched as well.
     */
    final void proceedToPreviousScreen2() {
        Intent i = new Intent();
        i.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        // The pop to returnFragmentTag is sent first; the settings case then adds a second
        // broadcast.
        i.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", returnFragmentTag);
        broadcastManager.sendBroadcast(i);

        if("SettingsFragment".equals(returnFragmentTag)) {
            AppLog.log("StereoNameFragment - ", "proceedToPreviousScreen() - launching stereo setup fragment after creating first stereo pair");
            Intent j = new Intent();
            j.setAction("com.solrovia.playfi.speaker.ui.stereo.stereo_setup_fragment");
            broadcastManager.sendBroadcast(j);
        }
    }

    /**
     * Displays the please wait progress dialog.
     */
    final void showProgressDialog() {
        // Builds the dialog once and reuses it on later calls; it is not cancelable, and its key
        // events go to ProgressDialogKeyListener.
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new ProgressDialogKeyListener(this));
            progressDialog.setMessage(getString(com.dish.playfi.R.string.Please_Wait));
        }
        progressDialog.show();
    }

    /**
     * Shows the "Works With Alexa" rename notice dialog, replacing one that is already shown.
     */
    private void showWorksWithAlexaDialog() {
        // Dismissing any earlier notice first keeps restoreState and onResume from stacking two
        // copies.
        if (this.alexaDialog != null) {
            this.alexaDialog.dismiss();
            this.alexaDialog = null;
        }
        FragmentActivity activity = getActivity();

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle(com.dish.playfi.R.string.Rename_Works_With_Alexa_Common_Name);
        builder.setMessage(com.dish.playfi.R.string.Rename_Works_With_Alexa_Common_Name_Message);
        builder.setCancelable(true);
        // AlexaDialogListener hears the dismiss whether it comes from OK or from back, since the
        // dialog is cancelable.
        builder.setOnDismissListener(new AlexaDialogListener(this));
        builder.setPositiveButton(com.dish.playfi.R.string.OK, null);

        this.alexaDialog = builder.create();
        this.alexaDialog.show();
    }

    private void restoreState(Bundle savedInstanceState) {
        // Keys match onSaveInstanceState; the dialog keys default to false because they are saved
        // only when their dialog exists.
        loaderInitialized = savedInstanceState.getBoolean("loader_initialized");
        newName = savedInstanceState.getString("new_name");
        showAlexaDialogOnResume = savedInstanceState.getBoolean("show_works_with_alexa_dialog", false);

        // Restarts the interrupted request with the saved name; this relies on onAttach, which
        // runs before onCreate, having filled renameDevice or both pair devices, and rename wins
        // when both are present.
        if(loaderInitialized && !TextUtils.isEmpty(newName)) {
            if(renameDevice != null) {
                AppLog.log("StereoNameFragment - ", "onRestoreInstanceState - RENAME for "+renameDevice.getName());
                renameStereoPair(newName, renameDevice);
            } else if(leftDevice != null && rightDevice != null) {
                AppLog.log("StereoNameFragment - ", "onRestoreInstanceState - CREATE for "+leftDevice.getName()+" and "+rightDevice.getName());
                createStereoPairByAlexaSupport(newName, leftDevice, rightDevice);
            }
        }

        boolean pleaseWaitDialog = savedInstanceState.getBoolean("please_wait_dialog", false);
        boolean alexaDialog = savedInstanceState.getBoolean("works_with_alexa_dialog", false);
        // The please-wait dialog takes priority, so at most one dialog is reopened here.
        if(pleaseWaitDialog) {
            showProgressDialog();
        } else if(alexaDialog) {
            showWorksWithAlexaDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() instanceof PlayFiAppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(com.dish.playfi.R.string.Name_Stereo_Pair);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        // Cleared before showing, so the notice appears once per setting of the flag rather than
        // on every resume.
        if(showAlexaDialogOnResume) {
            showAlexaDialogOnResume = false;
            showWorksWithAlexaDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard; this relies on onCreateView having set nameEditText.
        imm.hideSoftInputFromWindow(nameEditText.getWindowToken(),0);

        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (alexaDialog != null) {
            alexaDialog.dismiss();
            alexaDialog = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
        controller = PlayFiController.getInstance();
        renameDevice = null;
        leftDevice = null;
        rightDevice = null;

        // Arguments pick the mode; with no arguments all three devices stay null.
        Bundle args = getArguments();
        if(args != null) {
            renameDevice = (PlayFiDevice2) args.getSerializable("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra");
            leftDevice = (PlayFiDevice2) args.getSerializable("com.solrovia.playfi.speaker.ui.stereo.stereo_name_left_device_intent_extra");
            rightDevice = (PlayFiDevice2) args.getSerializable("com.solrovia.playfi.speaker.ui.stereo.stereo_name_right_device_intent_extra");
            returnFragmentTag = args.getString("com.solrovia.playfi.speaker.ui.stereo.return_fragment_tag_intent_extra",
                    "SettingsFragment");
        }

        if(renameDevice != null ) {
            AppLog.log("StereoNameFragment - ", "RENAME for "+renameDevice.getName());
        } else if(leftDevice != null && rightDevice != null) {
            AppLog.log("StereoNameFragment - ", "CREATE for "+leftDevice.getName()+" and "+rightDevice.getName());
        } else {
            // With neither a rename device nor both pair devices there is nothing to name, so a
            // toast is shown and the user is sent back.
            Toast.makeText(getActivity().getApplicationContext(), com.dish.playfi.R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            proceedToPreviousScreen2();
        }

        if(renameDevice != null) {
            try {
                // && binds tighter than ||, so the notice is queued when channel 0 exists and is
                // set, or when channel 1 exists and is set; a DeviceException leaves the flag
                // unchanged.
                if (renameDevice.hasChannel(0) && controller.isDeviceChannelSet(renameDevice, 0)
                        || renameDevice.hasChannel(1) && controller.isDeviceChannelSet(renameDevice, 1)) {
                    showAlexaDialogOnResume = true;
                }
            } catch (PlayFiDevice2.DeviceException e) {
                // no op
            }
        } else if(leftDevice != null && rightDevice != null) {
            try {
                // For a new pair the notice is queued when either device is Alexa capable and
                // active.
                if (leftDevice.isAlexaCapable() && controller.isDeviceActive(leftDevice)
                        || rightDevice.isAlexaCapable() && controller.isDeviceActive(rightDevice)) {
                    showAlexaDialogOnResume = true;
                }
            } catch (PlayFiDevice2.DeviceException e) {
                // no op
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("loader_initialized", loaderInitialized);
        outState.putString("new_name", newName);
        outState.putBoolean("show_works_with_alexa_dialog", showAlexaDialogOnResume);
        // Dialog flags are written only for dialogs that have been created; a missing flag is read
        // back as not showing.
        if(progressDialog != null) {
            outState.putBoolean("please_wait_dialog", progressDialog.isShowing());
        }
        if(alexaDialog != null) {
            outState.putBoolean("works_with_alexa_dialog", alexaDialog.isShowing());
        }
    }

    /**
     * Starts renaming the given stereo pair on behalf of the fragment's listeners.
     */
    static void requestRename(StereoNameFragment fragment, String name, PlayFiDevice2 device) {
        // Goes through renameStereoPair, so the Alexa check still picks the rename path.
        fragment.renameStereoPair(name, device);
    }

    /**
     * Starts creating a stereo pair from the given devices on behalf of the fragment's listeners.
     */
    static void requestCreate(StereoNameFragment fragment, String name, PlayFiDevice2 left, PlayFiDevice2 right) {
        // Uses the Alexa-aware create rather than calling createStereoPair directly.
        fragment.createStereoPairByAlexaSupport(name, left, right);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log("StereoNameFragment - ", "onCreateView called");

        View view = inflater.inflate(com.dish.playfi.R.layout.generic_fragment_edittext, container, false);

        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(createBackIcon());
            }
        }

        titleView = view.findViewById(butterknife.R.id.text);
        nameEditText = view.findViewById(com.dish.playfi.R.id.edittext);
        // The controller supplies the input filters applied to device names.
        nameEditText.setFilters(controller.getInputFilters());
        nameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        nameEditText.setHint(com.dish.playfi.R.string.Enter_Name);

        ClearButtonSetup.attachClearButton(getContext(), nameEditText);

        // leftDevice is checked first, so a create prefills the left device's trimmed name;
        // selectAll lets typing replace it.
        if(leftDevice != null) {
            nameEditText.setText(leftDevice.getName().trim());
            nameEditText.selectAll();
        } else if(renameDevice != null) {
            nameEditText.setText(renameDevice.getName().trim());
            nameEditText.selectAll();
        }
        nameEditText.setOnKeyListener(keyListener);
        nameEditText.requestFocus();

        // Posting runs the keyboard request on a later pass of the UI thread, after this method
        // has returned the view.
        nameEditText.post(new ShowKeyboardRunnable(this));
        nameEditText.addTextChangedListener(new NameTextWatcher(this));

        return view;
    }
}
