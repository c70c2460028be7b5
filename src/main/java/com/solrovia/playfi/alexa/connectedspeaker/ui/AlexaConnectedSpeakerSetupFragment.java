/*
 * Drives Alexa connected speaker setup for one device passed in the fragment arguments and routes
 * the user onward from the outcome. onAttach reads the device, token and URL options. onCreate
 * then starts a ConnectedSpeakerSetupTask with this fragment as its listener, and the task reports
 * back through onSetupFinished, onSetupError or onCommunicationLost. Finished and failed setups
 * unpair the zone first; a lost connection does so only while attached. Navigation is done by
 * sending action strings on a LocalBroadcastManager, a finished stereo pair device starts a loader
 * instead of navigating, and error codes other than -1 open a non-cancelable dialog while
 * attached.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.alexacloud.connectedspeaker.setup.ConnectedSpeakerSetupListener;
import com.solrovia.playfi.alexacloud.connectedspeaker.setup.ConnectedSpeakerSetupTask;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.widget.BaseFragment;
import com.solrovia.playfi.widget.Expandable;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the Alexa connected speaker setup for a device and moves on to the skill screens, a stereo pair or an error
 * dialog when it finishes.
 */
public class AlexaConnectedSpeakerSetupFragment extends BaseFragment implements Expandable, ConnectedSpeakerSetupListener {

    /**
     * Filled from the arguments in onAttach together with the two fields below; token and
     * urlOption are required, while baseUrlOption may stay null.
     */
    private String token;
    private String baseUrlOption;
    private String urlOption;
    /**
     * Carries every navigation request as a local broadcast; it is set in onAttach, so the
     * navigation helpers need the fragment to have been attached first.
     */
    private LocalBroadcastManager broadcastManager2;
    private PlayFiController playFiController;
    /**
     * Device being set up; when it is a stereo pair of exactly two devices, a finished setup goes
     * through the channel checks and the stereo pair loader.
     */
    private PlayFiDevice2 device;
    /**
     * Started once in onCreate; it reports back through the listener methods of this fragment.
     */
    private ConnectedSpeakerSetupTask setupSession;

    /**
     * Set when createStereoPair starts the loader, and written to the saved state under
     * loader_initialized.
     */
    boolean loaderInitialized;
    /**
     * Recreated with the value -1 each time createStereoPair starts the loader.
     */
    AtomicInteger stereoPairCounter;
    /**
     * At most one error dialog is kept; showErrorDialog and onDestroy dismiss it before dropping
     * the reference.
     */
    private AlertDialog errorDialog;
    private Unbinder unbinder;
    /**
     * Registered flag from the finished stereo setup, kept so it can go into the saved state under
     * play_fi_skill_enabled.
     */
    private boolean playFiSkillEnabled;

    @Override
    protected String getLogTag() {
        return "AlexaConnectedSpeakerSetupFragment";
    }

    @Override
    protected CharSequence getSubtitle() {
        return getThemedContext().getResources().getString(R.string.Alexa_Registering);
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
        return R.style.Theme_Alexa;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the view bindings that ButterKnife made in createView; bound views must not be
        // used after this.
        unbinder.unbind();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment lifecycle calls onAttach before onCreate, so the fields read here are ready
        // when onCreate decides whether to start setup.
        broadcastManager2 = LocalBroadcastManager.getInstance(context);
        playFiController = PlayFiController.getInstance();
        device = null;
        token = null;

        Bundle args = getArguments();
        if (args != null) {
            // The device arrives serialized; the cast throws if the argument holds some other
            // type.
            device = (PlayFiDevice2) args.getSerializable("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");
            token = args.getString("com.solrovia.playfi.alexa.extra.token_string_arg", null);
            baseUrlOption = args.getString("com.solrovia.playfi.alexa.extra.base_url_option_string_arg");
            urlOption = args.getString("com.solrovia.playfi.alexa.extra.url_option_string_arg", null);
        }

        AppLog.log(logTag, "onAttach - mToken: " + (token != null ? "<hidden>" : null) + ", mDevice: " + device + ", mBaseUrlOption" +baseUrlOption+", mUrlOption: " + urlOption);

        // A missing device, token or urlOption sends the user back to the main menu; baseUrlOption
        // is not checked.
        if (device == null || token == null || urlOption == null) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            navigateToMainMenu();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup starts only with a device, and the task receives the token and both URL options
        // read in onAttach.
        if (device != null) {
            setupSession = new ConnectedSpeakerSetupTask(device, this, token, baseUrlOption, urlOption);
            setupSession.start();
        } else {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            navigateToMainMenu();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so the loader state and the registration flag are in the bundle if the fragment
        // is recreated.
        outState.putBoolean("loader_initialized", loaderInitialized);
        outState.putBoolean("play_fi_skill_enabled", playFiSkillEnabled);
    }

    @Override
    protected View createView(Context themedContext, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View main = inflater.inflate(R.layout.alexa_fragment_connected_speaker_setup, container, false);
        // This binding pairs with the unbind call in onDestroyView.
        this.unbinder = ButterKnife.bind(this, main);

        return main;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps the dialog from outliving the fragment.
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    @Override
    public void onCommunicationLost(Zone zone) {
        Activity activity = getActivity();

        // The toast and the unpairing need an attached activity, but the pop back to the Alexa
        // screen is broadcast either way.
        if (activity != null) {
            Toast.makeText(activity.getApplicationContext(), R.string.Communication_Lost, Toast.LENGTH_SHORT).show();
            unpairDevice(zone);
        }

        popToAlexaFragment();
    }

    private void unpairDevice(Zone zone) {
        playFiController.unpair(zone);

        // Once the last zone is gone discovery restarts; for example, unpairing the only zone
        // leaves a count of 0 and triggers startSearchingForPlayFiDevices.
        if (playFiController.getZoneCount() == 0) {
            AppLog.log(logTag, "Unpair request for ["+zone+"] startSearchingForPlayFiDevices");
            playFiController.startSearchingForPlayFiDevices();
        }
    }

    @Override
    public void onSetupError(Zone zone, int errorCode) {
        // Unpairing happens even when detached; only the user feedback depends on having an
        // activity.
        unpairDevice(zone);

        Activity activity = getActivity();

        if (activity != null) {

            // -1 gets a short toast and a pop to the Alexa screen; any other code, such as 455 or
            // an unlisted 470, goes to showErrorDialog.
            if (errorCode == -1) {
                Toast.makeText(activity.getApplicationContext(), R.string.Failed_To_Setup, Toast.LENGTH_SHORT).show();
                popToAlexaFragment();
            } else {
                showErrorDialog(errorCode);

            }
        }

    }

    @Override
    public void onSetupFinished(Zone zone, boolean registered) {
        // The zone is unpaired before any navigation or stereo pair work.
        unpairDevice(zone);

        // Only a stereo paired device with exactly two members takes the channel path; a null
        // device, a single device or a pair of another size goes straight to the enabled or
        // disabled skill screen by the registered flag.
        if (device != null && device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES && device.getDevices().size() == 2) {
            // Repeat the channel checks until the device matches the left or the right channel
            boolean stereoPairCreated = false;
            do {
                // Create pair and set it to the 0 index
                if (pairChannel(device, 0)) {
                    AppLog.log(logTag, "CHANNEL_LEFT");
                    // Channel 0 matched, so the loader is started with index 0 and the registered
                    // flag.
                    createStereoPair(device.getName(),
                            device,
                            device,
                            device,
                            device,
                            0, registered);
                }
                // Create pair and set it to the 1 index
                else {
                    // continue jumps to the while test, which is still false, so a device that
                    // matches neither channel is checked again starting from channel 0.
                    if (!pairChannel(device, 1)) {
                        continue;
                    }
                    AppLog.log(logTag, "CHANNEL_RIGHT");
                    createStereoPair(device.getName(),
                            device,
                            device,
                            device,
                            device,
                            1, registered);
                }
                // Reached only after one createStereoPair call, which ends the loop; the left
                // check wins when both channels would match.
                stereoPairCreated = true;
            } while (!stereoPairCreated);
        } else {
            // A registered setup leads to the skill enabled screen, an unregistered one to the
            // skill disabled screen.
            if (registered) {
                navigateToSkillEnabled();
            } else {
                navigateToSkillDisabled();
            }
        }
    }

    /**
     * Checks the device against a channel
     *
     * @param deviceToPair Device to check
     * @param channelToPair Channel (0 = left, 1 = right) to check
     * @return The controller's answer for the provided channel, false if the check failed
     */
    private boolean pairChannel(PlayFiDevice2 deviceToPair, int channelToPair) {
        // The controller answers false when the check fails.
        return PlayFiController.getInstance().isDeviceOnChannel(deviceToPair, channelToPair);
    }

    /**
     * Records both flags, resets the counter and starts loader 2016, whose callbacks hold this
     * fragment, the name, the chosen index, all four channel devices and the registered flag.
     */
    private void createStereoPair(String name, PlayFiDevice2 channel1, PlayFiDevice2 channel2, PlayFiDevice2 channel3,
                                  PlayFiDevice2 channel4, int selectedStereoPairIndex, boolean playFiSkillEnabled) {
        AppLog.log(logTag, "createAlexStereoPair - name: "+name+", stereoPairIndex: "+selectedStereoPairIndex);
        loaderInitialized = true;
        this.playFiSkillEnabled = playFiSkillEnabled;

        // Create the atomic integer and loader callback
        stereoPairCounter = new AtomicInteger(-1);
        LoaderManager.LoaderCallbacks<Boolean> stereoPairCallbacks =
                new StereoPairLoaderCallbacks(this, name, selectedStereoPairIndex, channel1, channel2, channel3, channel4, playFiSkillEnabled);

        // Start the stereo pair loader
        getLoaderManager().initLoader(2016, null, stereoPairCallbacks);
    }

    /**
     * These navigation helpers only send an action string and do not wait for or check any
     * receiver.
     */
    private void navigateToMainMenu() {
        Intent navigateIntent = new Intent();
        navigateIntent.setAction("com.solrovia.playfi.alexa.ui.app_main_menu");
        broadcastManager2.sendBroadcast(navigateIntent);
    }

    final void navigateToSkillDisabled() {
        Intent navigateIntent = new Intent();
        navigateIntent.setAction("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_skill_disabled_fragment");
        broadcastManager2.sendBroadcast(navigateIntent);
    }

    final void navigateToSkillEnabled() {
        Intent navigateIntent = new Intent();
        navigateIntent.setAction("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_skill_enabled_fragment");
        broadcastManager2.sendBroadcast(navigateIntent);
    }

    /**
     * The tag extra names AlexaFragment as the entry to pop back to.
     */
    final void popToAlexaFragment() {
        Intent popIntent = new Intent();
        popIntent.setAction("com.solrovia.playfi.alexa.ui.pop_to_specified_tag");
        popIntent.putExtra("com.solrovia.playfi.alexa.ui.pop_tag_arg", "AlexaFragment");
        broadcastManager2.sendBroadcast(popIntent);
    }

    /**
     * Maps a setup error code to a title and a message; some groups format the code into the
     * title, others into the message.
     */
    private void showErrorDialog(int errorCode) {
        String errorTitle = null;
        String errorMsg = null;

        switch (errorCode) {
            // Each of 455, 456 and 457 has its own message and shows the code in the title.
            case 455:
                errorTitle = getString(R.string.Works_With_Alexa_Engineering_Error_Title, errorCode);
                errorMsg = getString(R.string.Works_With_Alexa_Engineering_Error_Message_455);
                break;
            case 456:
                errorTitle = getString(R.string.Works_With_Alexa_Engineering_Error_Title, errorCode);
                errorMsg = getString(R.string.Works_With_Alexa_Engineering_Error_Message_456);
                break;
            case 457:
                errorTitle = getString(R.string.Works_With_Alexa_Engineering_Error_Title, errorCode);
                errorMsg = getString(R.string.Works_With_Alexa_Engineering_Error_Message_457);
                break;
            case 464:
                errorTitle = getString(R.string.Works_With_Alexa_Invalid_Character_Error_Title);
                errorMsg = getString(R.string.Works_With_Alexa_Invalid_Character_Error_Message);
                break;
            // These codes share the configuration texts, with the code formatted into the message.
            case 462:
            case 465:
            case 466:
            case 472:
            case 482:
                errorTitle = getString(R.string.Works_With_Alexa_Configuration_Error_Title);
                errorMsg = getString(R.string.Works_With_Alexa_Configuration_Error_Message, errorCode);
                break;
            // Version mismatch codes format the code into the title instead.
            case 461:
            case 463:
            case 471:
            case 473:
            case 481:
            case 483:
                errorTitle = getString(R.string.Works_With_Alexa_Version_Mismatch_Error_Title, errorCode);
                errorMsg = getString(R.string.Works_With_Alexa_Version_Mismatch_Error_Message);
                break;
            /*
             * Catch all
             */
            default:
                // Any unlisted code, for example 999, lands here and its number appears in the
                // message.
                errorTitle = getString(R.string.Works_With_Alexa_General_Error_Title);
                errorMsg = getString(R.string.Works_With_Alexa_General_Error_Message, errorCode);
                break;
        }

        // If a dialog had already been started, dismiss it now
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }

        // If the fragment is attached to an activity, show the dialog
        Activity activity = getActivity();

        // With no activity no dialog is shown, but the previous one was still dismissed above.
        if (activity != null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setTitle(errorTitle);
            dialogBuilder.setMessage(errorMsg);
            // Not cancelable, so the user leaves through the OK button; both listeners receive
            // this fragment.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setOnDismissListener(new ErrorDialogCloseListener(this));
            dialogBuilder.setPositiveButton(android.R.string.ok, new ErrorDialogOkListener(this));
            errorDialog = dialogBuilder.create();
            errorDialog.show();
        }
    }

    @Override
    public boolean isExpanded() {
        // Always reports not expanded.
        return false;
    }
}
