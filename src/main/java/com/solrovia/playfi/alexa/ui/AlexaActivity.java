/*
 * Hosts the voice-assistant setup and settings screens as fragments swapped in one container, and
 * runs the account-linking flow that registers a speaker. Linking starts in
 * requestAlexaProductMetadata. RequestMetadataTask asks the device for its product ID, serial
 * number and code challenge. loginWithAmazon turns these into an authorization request and parks
 * the device, index and locale in the pending fields. AuthorizeListenerImpl.onSuccess passes the
 * resulting code to AuthorizeProductTask, which sets the locale, authorizes the device and polls
 * for registration, and handleAuthorizationSuccess then broadcasts the next screen. Every screen
 * change arrives as a local broadcast handled by the receiver registered in onCreate, and every
 * screen is a back-stack entry named by its tag.
 */
package com.solrovia.playfi.alexa.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ScopeFactory;
import com.dish.playfi.R;
import com.solrovia.playfi.ActivityLauncher;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.alexa.connectedspeaker.ui.AlexaConnectedSpeakerSetupFragment;
import com.solrovia.playfi.alexa.connectedspeaker.ui.AlexaConnectedSpeakerSkillDisabledFragment;
import com.solrovia.playfi.alexa.connectedspeaker.ui.AlexaConnectedSpeakerSkillEnabledFragment;
import com.solrovia.playfi.alexa.connectedspeaker.ui.AlexaConnectedSpeakerSkillSettingsFragment;
import com.solrovia.playfi.alexa.connectedspeaker.ui.AlexaConnectedSpeakerSplashScreenFragment;
import com.solrovia.playfi.alexa.connectedspeaker.ui.AlexaConnectedSpeakerStereoSettingFragment;
import com.solrovia.playfi.alexa.connectedspeaker.ui.AlexaConnectedSpeakerTestFragment;
import com.solrovia.playfi.alexa.connectedspeaker.ui.AlexaConnectedSpeakerTipsFragment;
import com.solrovia.playfi.ifttt.ui.IFTTTCustomBaseUrlFragment;
import com.solrovia.playfi.sdk.controller.AlexaPartner;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.Expandable;
import com.solrovia.playfi.widget.Selectable;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single activity whose shared state lives in its own fields. The inner listener and task classes
 * read and write that state directly, so the pending fields and the progress dialog are shared
 * across the whole linking flow.
 */
public class AlexaActivity extends PlayFiAppCompatActivityWithOptions {

    private static final String TAG = "AlexaActivity - Amazon";

    //Intent Actions
    static final String INTENT_ACTION_ALEXA_FRAGMENT = "com.solrovia.playfi.alexa.ui.alexa_fragment";
    static final String INTENT_ACTION_ALEXA_LANGUAGE_FRAGMENT = "com.solrovia.playfi.alexa.ui.alexa_language_fragment";
    static final String INTENT_ACTION_ALEXA_MULTI_SIGN_IN_FRAGMENT = "com.solrovia.playfi.alexa.ui.alexa_multi_sign_in_fragment";
    static final String INTENT_ACTION_ALEXA_OTHER_APP_REQUIRED_FRAGMENT = "com.solrovia.playfi.alexa.ui.alexa_other_app_required_fragment";
    static final String INTENT_ACTION_ALEXA_SETTINGS_FRAGMENT = "com.solrovia.playfi.alexa.ui.alexa_settings_fragment";
    static final String INTENT_ACTION_ALEXA_SOUNDS_FRAGMENT = "com.solrovia.playfi.alexa.ui.alexa_sounds_fragment";
    static final String INTENT_ACTION_ALEXA_SPLASH_SCREEN_FRAGMENT = "com.solrovia.playfi.alexa.ui.alexa_splash_screen_fragment";
    static final String INTENT_ACTION_ALEXA_THINGS_TO_TRY_FRAGMENT = "com.solrovia.playfi.alexa.ui.alexa_things_to_try_fragment";
    static final String INTENT_ACTION_ALEXA_CONNECTED_SPEAKER_SETUP_FRAGMENT = "com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_setup_fragment";
    static final String INTENT_ACTION_ALEXA_CONNECTED_SPEAKER_SKILL_DISABLED_FRAGMENT = "com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_skill_disabled_fragment";
    static final String INTENT_ACTION_ALEXA_CONNECTED_SPEAKER_SKILL_ENABLED_FRAGMENT = "com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_skill_enabled_fragment";
    static final String INTENT_ACTION_ALEXA_CONNECTED_SPEAKER_SKILL_SETTINGS_FRAGMENT = "com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_skill_settings_fragment";
    static final String INTENT_ACTION_ALEXA_CONNECTED_SPEAKER_SPLASH_SCREEN_FRAGMENT = "com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_splash_screen_fragment";
    static final String INTENT_ACTION_ALEXA_CONNECTED_SPEAKER_TEST_FRAGMENT = "com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_test_fragment";
    static final String INTENT_ACTION_ALEXA_CONNECTED_SPEAKER_TIP_FRAGMENT = "com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_tip_fragment";
    static final String INTENT_ACTION_IFTTT_CUSTOM_BASE_URL_FRAGMENT = "com.solrovia.playfi.ifttt.ui.ifttt_custom_base_url_fragment";
    static final String INTENT_ACTION_ALEXA_CONNECTED_SPEAKER_STEREO_SETTING_FRAGMENT = "com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_stereo_setting_fragment";

    /**
     * These command actions, like the screen actions above, are all added to the filter in
     * onCreate, so a local broadcast with any of them reaches the receiver.
     */
    static final String INTENT_ACTION_APP_MAIN_MENU = "com.solrovia.playfi.alexa.ui.app_main_menu";
    static final String INTENT_ACTION_SETUP_DEVICE = "com.solrovia.playfi.alexa.ui.intent_action_setup_device";
    static final String INTENT_ACTION_PoP_TO_SPECIFIED_TAG = "com.solrovia.playfi.alexa.ui.pop_to_specified_tag";
    static final String INTENT_ACTION_CLEAN_UP_AND_LAUNCH_ALEXA_FRAGMENT = "com.solrovia.playfi.alexa.ui.clean_up_and_launch_alexa_fragment";

    //Fragment Tags
    private static final String FRAGTAG_ABS_CONNECTED_SPEAKER = "AbsAlexaConnectedSpeakerSkillFragment";
    /**
     * Each tag doubles as the back-stack entry name, because showFragment passes the same string
     * to both replace and addToBackStack.
     */
    private static final String FRAGTAG_ALEXA = "AlexaFragment";
    private static final String FRAGTAG_ALEXA_CONNECTED_SPEAKER_SETUP = "AlexaConnectedSpeakerSetupFragment";
    private static final String FRAGTAG_ALEXA_CONNECTED_SPEAKER_SPLASH_SCREEN = "AlexaConnectedSpeakerSplashScreenFragment";
    private static final String FRAGTAG_ALEXA_CONNECTED_SPEAKER_STEREO_SETTING = "AlexaConnectedSpeakerStereoSettingFragment";
    private static final String FRAGTAG_ALEXA_CONNECTED_SPEAKER_TEST = "AlexaConnectedSpeakerTestFragment";
    private static final String FRAGTAG_ALEXA_CONNECTED_SPEAKER_TIP = "AlexaConnectedSpeakerTipFragment";
    private static final String FRAGTAG_ALEXA_LANGUAGE = "AlexaLanguageFragment";
    private static final String FRAGTAG_ALEXA_MULTI_SIGN_IN = "AlexaMultiSignInFragment";
    private static final String FRAGTAG_ALEXA_OTHER_APP_REQUIRED = "AlexaOtherAppRequiredFragment";
    private static final String FRAGTAG_ALEXA_SETTINGS = "AlexaSettingsFragment";
    private static final String FRAGTAG_ALEXA_SOUNDS = "AlexaSoundsFragment";
    private static final String FRAGTAG_ALEXA_SPLASH_SCREEN = "AlexaSplashScreenFragment";
    private static final String FRAGTAG_ALEXA_THINGS_TO_TRY = "AlexaThingsToTryFragment";
    private static final String FRAGTAG_IFTTT_CUSTOM_BASE_URL = "IFTTTCustomBaseUrlFragment";

    //Bundle keys
    static final String BUNDLE_KEY_BASE_URL_OPTION_STRING_ARG = "com.solrovia.playfi.alexa.extra.base_url_option_string_arg";
    /**
     * Read in onCreate from the launching intent's extras. True opens the setup splash screen
     * first; false or absent opens the main screen. The value is also passed on to the
     * authorization listener and to several fragments.
     */
    public static final String BUNDLE_KEY_ENTERED_FROM_PLAYFI_SETUP = "com.solrovia.playfi.alexa.ui.entered_from_playfi_setup";
    static final String BUNDLE_KEY_PARTNER_SERIALIZABLE_ARG = "com.solrovia.playfi.alexa.extra.partner_serializable_arg";
    static final String BUNDLE_KEY_PLAYFI_DEVICE_COLOR_INDEX_ARG = "com.solrovia.playfi.alexa.extra.playfi_device_color_index_arg";
    static final String BUNDLE_KEY_PLAYFI_DEVICE_INDEX_ARG = "com.solrovia.playfi.alexa.extra.playfi_device_index_arg";
    static final String BUNDLE_KEY_PLAYFI_DEVICE_SERIALIZABLE_ARG = "com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg";
    /**
     * Carries the device list from the setup flow. onCreate reads it back as a serialized list and
     * sorts it in place before any fragment receives it.
     */
    static final String BUNDLE_KEY_PLAYFI_SETUP_DEVICE_LIST = "com.solrovia.playfi.alexa.ui.playfi_setup_device_list";
    static final String BUNDLE_KEY_TOKEN_STRING_ARG = "com.solrovia.playfi.alexa.extra.token_string_arg";
    public static final String BUNDLE_KEY_URL_OPTION_STRING_ARG = "com.solrovia.playfi.alexa.extra.url_option_string_arg";

    public static final String BUNDLE_KEY_COMPLETED_ALEXA_SETUP = "com.solrovia.playfi.alexa.ui.completed_alexa_setup";
    public static final String BUNDLE_KEY_ALEXA_LOCALE_STRING_ARG = "com.solrovia.playfi.alexa.locale_string_arg";

    /**
     * True between onResume and onPause. It is package-visible, so code in this package can tell
     * whether the activity is in the foreground.
     */
    boolean resumed;

    /**
     * Carries every navigation request, including the ones this activity sends itself after
     * authorization. It is set in onCreate and checked for null in onDestroy.
     */
    private androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;

    /** The speakers' voice assistant calls go through the SDK's controller. */
    private final PlayFiController alexaController = PlayFiController.getInstance();

    //PlayFi Member Variables
    ArrayList<PlayFiDevice2> playFiSetupDevices;

    private BroadcastReceiver receiver;
    private FragmentManager fragmentManager;
    private ProgressDialog progressDialog;
    /**
     * Request context from the authorization library, created in onCreate with a listener.
     * Authorization requests are built against it. The library expects the activity's onResume to
     * be forwarded to it, so that pending results reach the registered listener.
     */
    private com.amazon.identity.auth.device.api.workflow.RequestContext authorizationManager;
    /**
     * Intents held for re-sending once the activity resumes; onResume broadcasts each one in order
     * and then empties the list. The field is package-visible and final, so other code here can
     * add to it but not replace it.
     */
    final ArrayList<Intent> pendingIntents = new ArrayList<>();
    /**
     * Device, member index and locale of the login in progress. loginWithAmazon sets all three
     * before starting authorization. AuthorizeListenerImpl.onSuccess reads them and then resets
     * them to null, -1 and null, so each login result can be used only once.
     */
    private PlayFiDevice2 pendingDevice;
    private int pendingDeviceIndex;
    private String pendingLocaleCode;

    /**
     * Nulling the field after dismissing lets showProgressDialog build a fresh dialog next time.
     * With no dialog this does nothing, so every failure path can call it without checking first.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The application context keeps the toast from depending on this activity's window. Callers
     * off the main thread post to the main looper first, as the authorization listener does.
     */
    final void showSetupFailed() {
        Toast.makeText(getApplicationContext(), R.string.Failed_To_Setup, Toast.LENGTH_SHORT).show();
        AppLog.debug(TAG, "Authorization Failed...");
    }

    private void showMetadataFailed() {
        Toast.makeText(getApplicationContext(), R.string.Alexa_Failed_to_retrieve_product_metadata, Toast.LENGTH_SHORT).show();
        AppLog.debug(TAG, "Product metadata was empty!");
    }

    /**
     * popBackStack with a null name and the inclusive flag removes every entry, and the count
     * check skips the call when the stack is already empty. The pop is asynchronous and takes
     * effect when the fragment manager runs its pending operations.
     */
    final void clearFragmentBackStack() {
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * The three connected-speaker skill screens share one tag. findFragmentByTag and popToTag with
     * that tag therefore reach whichever of them was added most recently.
     */
    final void showConnectedSpeakerSkillDisabledFragment() {
        Fragment fragment = new AlexaConnectedSpeakerSkillDisabledFragment();
        showFragment(fragment, FRAGTAG_ABS_CONNECTED_SPEAKER);
    }

    final void showConnectedSpeakerSkillEnabledFragment() {
        Fragment fragment = new AlexaConnectedSpeakerSkillEnabledFragment();
        showFragment(fragment, FRAGTAG_ABS_CONNECTED_SPEAKER);
    }

    final void showConnectedSpeakerTestFragment() {
        Fragment fragment = new AlexaConnectedSpeakerTestFragment();
        showFragment(fragment, FRAGTAG_ALEXA_CONNECTED_SPEAKER_TEST);
    }

    final void showConnectedSpeakerTipFragment() {
        Fragment fragment = new AlexaConnectedSpeakerTipsFragment();
        showFragment(fragment, FRAGTAG_ALEXA_CONNECTED_SPEAKER_TIP);
    }

    /**
     * Opened as the first screen when the activity is not entered from setup. It is pushed like
     * any other screen, so it becomes the bottom back-stack entry.
     */
    final void showAlexaFragment() {
        Fragment fragment = new AlexaFragment();
        showFragment(fragment, FRAGTAG_ALEXA);
    }

    /**
     * The dialog is built once and reused until dismissProgressDialog clears it. It cannot be
     * cancelled, and its key listener returns true for every key, so the back key is swallowed
     * while a task runs.
     */
    final void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.Please_Wait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener((dialog, keyCode, event) -> true);
        }

        progressDialog.show();
    }

    @Override
    public void onBackPressed() {
        // With two or more entries, the top entry is looked up by its name, which equals its
        // fragment tag. An Expandable screen that reports not expanded consumes the press and
        // nothing is popped; any other screen is popped.
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 1) {
            String name = fragmentManager.getBackStackEntryAt(count - 1).getName();
            Fragment fragment = fragmentManager.findFragmentByTag(name);
            boolean isExpanded = true;
            if (fragment instanceof Expandable) {
                Expandable object = (Expandable) fragment;
                isExpanded = object.isExpanded();
            }

            if (isExpanded) {
                // For a Selectable screen the options menu is invalidated after the pop whether or
                // not the screen is selected. Only a selected one also has its custom action-bar
                // view turned off first.
                if (fragment instanceof Selectable) {
                    if (((Selectable) fragment).isSelected()) {
                        ActionBar actionBar = getSupportActionBar();
                        if (actionBar != null) {
                            actionBar.setDisplayShowCustomEnabled(false);
                        }
                    }
                    fragmentManager.popBackStack();
                    supportInvalidateOptionsMenu();
                } else {
                    fragmentManager.popBackStack();
                }
            }
        } else {
            // Example: with only the first screen on the stack the count is 1, so back opens the
            // main menu and finishes this activity rather than leaving an empty container.
            goToMainMenu(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.debug(TAG, "onCreate() + " + savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity_no_footer);
        initToolbar();
        // Must be stored before any show call below, since showFragment and onBackPressed read
        // this field.
        fragmentManager = getSupportFragmentManager();
        localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);

        boolean enteredFromPlayFiSetup = false;
        Bundle bundle = getIntent().getExtras();
        // Extras are optional. Without them the activity opens the main screen and the setup
        // device list stays null, which the setup helpers treat as nothing to check.
        if (bundle != null) {
            enteredFromPlayFiSetup = bundle.getBoolean(BUNDLE_KEY_ENTERED_FROM_PLAYFI_SETUP, false);
            playFiSetupDevices = (ArrayList) bundle.getSerializable(BUNDLE_KEY_PLAYFI_SETUP_DEVICE_LIST);
            if (playFiSetupDevices != null) {
                // Sorting before any fragment is shown fixes the order in which findNotSetupDevice
                // later picks the next device.
                sortSetupDevices(playFiSetupDevices);
            }
        }

        AppLog.debug(TAG, "onCreate() - enteredFromPlayFiSetup: " + enteredFromPlayFiSetup);

        // Runs only on a fresh start. After recreation the fragment manager restores the back
        // stack itself, and showing a screen again would push a duplicate entry.
        if (savedInstanceState == null) {
            if (enteredFromPlayFiSetup) {
                // No device yet, and index -1, which the index rule in this class treats as the
                // whole device rather than a stereo member.
                showSplashScreenFragment(null, -1, true);
            } else {
                showAlexaFragment();
            }
        }

        // Every action the receiver handles must be added here. An action sent by local broadcast
        // but missing from this filter reaches no one.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_ACTION_ALEXA_FRAGMENT);
        intentFilter.addAction(INTENT_ACTION_ALEXA_LANGUAGE_FRAGMENT);
        intentFilter.addAction(INTENT_ACTION_ALEXA_MULTI_SIGN_IN_FRAGMENT);
        intentFilter.addAction(INTENT_ACTION_ALEXA_OTHER_APP_REQUIRED_FRAGMENT);
        intentFilter.addAction(INTENT_ACTION_ALEXA_SETTINGS_FRAGMENT);
        intentFilter.addAction(INTENT_ACTION_ALEXA_SOUNDS_FRAGMENT);
        intentFilter.addAction(INTENT_ACTION_ALEXA_SPLASH_SCREEN_FRAGMENT);
        intentFilter.addAction(INTENT_ACTION_ALEXA_THINGS_TO_TRY_FRAGMENT);
        intentFilter.addAction(INTENT_ACTION_ALEXA_CONNECTED_SPEAKER_SETUP_FRAGMENT);
        intentFilter.addAction(INTENT_ACTION_ALEXA_CONNECTED_SPEAKER_SKILL_DISABLED_FRAGMENT);
        intentFilter.addAction(INTENT_ACTION_ALEXA_CONNECTED_SPEAKER_SKILL_ENABLED_FRAGMENT);
        intentFilter.addAction(INTENT_ACTION_ALEXA_CONNECTED_SPEAKER_SKILL_SETTINGS_FRAGMENT);
        intentFilter.addAction(INTENT_ACTION_ALEXA_CONNECTED_SPEAKER_SPLASH_SCREEN_FRAGMENT);
        intentFilter.addAction(INTENT_ACTION_ALEXA_CONNECTED_SPEAKER_TEST_FRAGMENT);
        intentFilter.addAction(INTENT_ACTION_ALEXA_CONNECTED_SPEAKER_TIP_FRAGMENT);
        intentFilter.addAction(INTENT_ACTION_IFTTT_CUSTOM_BASE_URL_FRAGMENT);
        intentFilter.addAction(INTENT_ACTION_ALEXA_CONNECTED_SPEAKER_STEREO_SETTING_FRAGMENT);
        intentFilter.addAction(INTENT_ACTION_APP_MAIN_MENU);
        intentFilter.addAction(INTENT_ACTION_SETUP_DEVICE);
        intentFilter.addAction(INTENT_ACTION_PoP_TO_SPECIFIED_TAG);
        intentFilter.addAction(INTENT_ACTION_CLEAN_UP_AND_LAUNCH_ALEXA_FRAGMENT);
        // Kept in a field so that onDestroy can unregister the same instance.
        receiver = new AlexaIntentReceiver(this);
        localBroadcastManager.registerReceiver(receiver, intentFilter);

        authorizationManager = com.amazon.identity.auth.device.api.workflow.RequestContext.create(this);
        // The listener captures enteredFromPlayFiSetup from the launch intent, so every
        // authorization during this activity's lifetime continues the flow the same way.
        authorizationManager.registerListener(new AuthorizeListenerImpl(enteredFromPlayFiSetup));
    }

    @Override
    public void onDestroy() {
        AppLog.debug(TAG, "onDestroy()");
        super.onDestroy();
        if (localBroadcastManager != null) {
            // Unregistering stops navigation broadcasts from reaching a destroyed activity, and
            // dismissing the dialog releases its window before the activity goes away.
            localBroadcastManager.unregisterReceiver(receiver);
        }
        dismissProgressDialog();
    }

    @Override
    protected boolean shouldShowBackButton() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded so the authorization library can deliver a result that completed while another
        // app or browser was in front.
        authorizationManager.onResume();
        resumed = true;
        // Broadcast the intents that arrived while the activity was paused
        for (Intent intent : pendingIntents) {
            AppLog.debug(TAG, "onResume() - Process pending intent [" + intent + "]");
            // LocalBroadcastManager.sendBroadcast queues delivery on the main looper. The receiver
            // therefore runs after this loop and the clear below, with resumed already true.
            localBroadcastManager.sendBroadcast(intent);
        }
        pendingIntents.clear();
    }

    /**
     * Receives the outcome of the authorization started in loginWithAmazon. On success it hands
     * the code and the pending device to AuthorizeProductTask. On error it shows a failure. A
     * cancellation is only logged.
     */
    class AuthorizeListenerImpl extends AuthorizeListener {

        /** The activity, for the runnables that run on its UI thread. */
        final AlexaActivity activity = AlexaActivity.this;

        private final boolean enteredFromPlayFiSetup;

        private AuthorizeListenerImpl(boolean enteredFromPlayFiSetup) {
            this.enteredFromPlayFiSetup = enteredFromPlayFiSetup;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onSuccess(AuthorizeResult result) {
            String authorizationCode = result.getAuthorizationCode();
            String redirectUri = result.getRedirectURI();
            String clientId = result.getClientId();
            AppLog.debug(TAG, "AuthorizeListenerImpl - onSuccess - authorizationCode: " + (authorizationCode != null ? "<redacted>" : null) + ", redirectUri: " + redirectUri + ", clientId: " + clientId);
            // All five values must be present. A callback with no pending device, such as a second
            // result after the fields were reset, is reported as a setup failure.
            if (pendingDevice != null && authorizationCode != null && clientId != null && redirectUri != null && pendingLocaleCode != null) {
                authorizeProduct(pendingDevice, pendingDeviceIndex, authorizationCode, clientId, redirectUri, enteredFromPlayFiSetup, pendingLocaleCode);
            } else {
                // The listener may be called off the main thread, so the toast and the dialog work
                // are posted to the main looper.
                new Handler(Looper.getMainLooper()).post(() -> {
                    showSetupFailed();
                    // Remove any progress indicator shown
                    dismissProgressDialog();
                });
            }
            // Reset after the task has already received its own copies of the values, so clearing
            // them does not affect the authorization in progress.
            pendingDevice = null;
            pendingDeviceIndex = -1;
            pendingLocaleCode = null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onError(AuthError e) {
            AppLog.debug(TAG, "AuthorizeListenerImpl - onError: " + e);
            // Uses the same main-looper hop as the failure branch of onSuccess.
            new Handler(Looper.getMainLooper()).post(() -> {
                showSetupFailed();
                dismissProgressDialog();
            });

        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onCancel(final AuthCancellation cancellation) {
            // Only logs. The pending fields stay set until onSuccess resets them or a new
            // loginWithAmazon overwrites them.
            AppLog.debug(TAG, "AuthorizeListenerImpl - onCancel - cause: " + cancellation.getCause());
        }
    }

    /**
     * Flag 0 pops everything above the most recent entry named tag and keeps that entry on top.
     * With one entry or none, nothing is popped, and a tag with no matching entry pops nothing
     * either.
     */
    void popToTag(String tag) {
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 1) {
            fragmentManager.popBackStack(tag, 0);
        }
    }

    /**
     * The option string is passed through as a fragment argument under the base-URL key; this
     * activity does not inspect it.
     */
    void showIftttCustomBaseUrlFragment(String baseUrlOption) {
        Fragment fragment = new IFTTTCustomBaseUrlFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_BASE_URL_OPTION_STRING_ARG, baseUrlOption);
        fragment.setArguments(bundle);
        showFragment(fragment, FRAGTAG_IFTTT_CUSTOM_BASE_URL);
    }

    /**
     * Returns false as soon as one device reports not registered, and true otherwise. A null list
     * yields true. A device whose query throws is skipped, so it counts neither as registered nor
     * as pending. The same member index is applied to every stereo-paired device. Example: index 1
     * on a pair with two members asks about member 1, while index 2 on that pair falls back to the
     * whole-device query.
     */
    private boolean isAlexaSetupCompleteForAll(int deviceIndex) {
        boolean amazonAlexaSetupCompleted = true;
        if (playFiSetupDevices != null) {
            for (PlayFiDevice2 playFiSetupDevice : playFiSetupDevices) {
                try {
                    boolean amazonAlexaRegistered = false;
                    if (deviceIndex != -1 && playFiSetupDevice.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES && playFiSetupDevice.getPairedDevices().size() > deviceIndex) {
                        amazonAlexaRegistered = alexaController.isMemberAlexaRegistered(playFiSetupDevice, deviceIndex);
                    } else {
                        amazonAlexaRegistered = alexaController.isAlexaRegistered(playFiSetupDevice);
                    }

                    AppLog.debug(TAG, "alexaSetupCompleteForAllPlayFiSetupDevices - " + playFiSetupDevice.getDeviceName() + ", amazonAlexaRegistered: " + amazonAlexaRegistered);

                    if (!amazonAlexaRegistered) {
                        amazonAlexaSetupCompleted = false;
                        break;
                    }
                } catch (PlayFiDevice2.DeviceException e) {}
            }
        }
        return amazonAlexaSetupCompleted;
    }

    /**
     * Uses the same walk and index rule as isAlexaSetupCompleteForAll, but returns the first
     * unregistered device in the sorted list. It returns null when none is found, when the list is
     * null, or when every unregistered one threw. Registration is queried afresh, so the answer
     * can differ from an earlier completeness check.
     */
    private PlayFiDevice2 findNotSetupDevice(int deviceIndex) {
        PlayFiDevice2 notSetupDevice = null;
        if (playFiSetupDevices != null) {
            for (PlayFiDevice2 playFiSetupDevice : playFiSetupDevices) {
                try {
                    boolean amazonAlexaRegistered = false;
                    if (deviceIndex != -1 && playFiSetupDevice.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES && playFiSetupDevice.getPairedDevices().size() > deviceIndex) {
                        amazonAlexaRegistered = alexaController.isMemberAlexaRegistered(playFiSetupDevice, deviceIndex);
                    } else {
                        amazonAlexaRegistered = alexaController.isAlexaRegistered(playFiSetupDevice);
                    }
                    AppLog.debug(TAG, "selectAlexaNotSetupDevice - " + playFiSetupDevice.getDeviceName() + ", amazonAlexaRegistered: " + amazonAlexaRegistered);

                    if (!amazonAlexaRegistered) {
                        notSetupDevice = playFiSetupDevice;
                        break;
                    }
                } catch (PlayFiDevice2.DeviceException e) {}
            }
        }
        return notSetupDevice;
    }

    /**
     * First step of account linking. It asks the device for product data off the main thread and,
     * when all three values come back non-empty, starts authorization with them.
     */
    class RequestMetadataTask extends BackgroundTask<Void, Void, String[]> {

        /** The activity, for the runnables that run on its UI thread. */
        final AlexaActivity activity = AlexaActivity.this;

        private final PlayFiDevice2 device;
        private final int deviceIndex;
        private final String localeCode;

        @Override
        protected void onPreExecute() {
            // Posted with runOnUiThread so the dialog is created on the main thread from whichever
            // thread execute is called.
            runOnUiThread(() -> showProgressDialog());
        }

        private RequestMetadataTask(PlayFiDevice2 device, int deviceIndex, String localeCode) {
            this.device = device;
            this.deviceIndex = deviceIndex;
            this.localeCode = localeCode;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected String[] doInBackground(Void... params) {
            AppLog.debug(TAG, "RequestMetadataTask - mDevice: " + device.getDeviceName() + ", ID: " + device.getDeviceId());
            // Stays null when the query throws a DeviceException, which onPostExecute reports as a
            // setup failure.
            String[] productMetadata = null;
            try {
                // Uses the member query only for a stereo pair whose member list is larger than
                // the index. An index of -1, or one out of range, asks the device as a whole.
                if (deviceIndex != -1 && device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES && device.getPairedDevices().size() > deviceIndex) {
                    productMetadata = alexaController.requestAlexaProductMetadata(device, deviceIndex);
                } else {
                    productMetadata = alexaController.requestAlexaProductMetadata(device);
                }
            } catch (PlayFiDevice2.DeviceException e) {}
            AppLog.debug(TAG, "RequestMetadataTask - productMetadata: " + (productMetadata != null ? productMetadata.length : null));
            return productMetadata;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(String[] productMetadata) {
            // A finishing activity gets no dialog or toast work; the dialog is left for onDestroy
            // to dismiss.
            if (isFinishing()) {
                return;
            }

            dismissProgressDialog();
            // Exactly three entries are expected, in the order product ID, serial number and code
            // challenge. Null or any other length counts as a failed setup. Three entries with an
            // empty one are reported as a metadata failure instead.
            if (productMetadata == null || productMetadata.length != 3) {
                showSetupFailed();
                return;
            }

            String productId = productMetadata[0];
            String deviceSerialNumber = productMetadata[1];
            String codeChallenge = productMetadata[2];

            AppLog.debug(TAG, "RequestMetadataTask - productId: " + productId + ", deviceSerialNumber: " + deviceSerialNumber + ", codeChallenge: " + codeChallenge);

            if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(deviceSerialNumber) || TextUtils.isEmpty(codeChallenge)) {
                showMetadataFailed();
            } else {
                // The device's code challenge becomes the S256 proof-key challenge of the
                // authorization request.
                loginWithAmazon(device, deviceIndex, productId, deviceSerialNumber, codeChallenge, localeCode);
            }
        }
    }

    /**
     * Second step of linking. It gives the authorization code to the device, waits for the device
     * to report registration, then hands off to handleAuthorizationSuccess. Flag, index and locale
     * are fixed at construction; the device and authorization values arrive through execute.
     */
    class AuthorizeProductTask extends BackgroundTask<Object, Void, Boolean> {

        /** The activity, for the runnables that run on its UI thread. */
        final AlexaActivity activity = AlexaActivity.this;

        final boolean enteredFromPlayFiSetup;
        private final int deviceIndex;
        private final String localeCode;

        @Override
        protected void onPreExecute() {
            runOnUiThread(() -> showProgressDialog());
        }

        private AuthorizeProductTask(boolean enteredFromPlayFiSetup, int deviceIndex, String localeCode) {
            this.enteredFromPlayFiSetup = enteredFromPlayFiSetup;
            this.deviceIndex = deviceIndex;
            this.localeCode = localeCode;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected Boolean doInBackground(Object... params) {
            boolean success = false;
            // Parameters must be exactly device, authorization code, client ID and redirect URI,
            // in that order. Any other count returns false without touching the device.
            if (params != null && params.length == 4) {
                PlayFiDevice2 device = (PlayFiDevice2) params[0];
                String authorizationCode = (String) params[1];
                String clientId = (String) params[2];
                String redirectUri = (String) params[3];

                if (device != null) {
                    // The locale is sent first and its result is only logged, so a failed locale
                    // change does not fail the setup.
                    try {
                        boolean localSuccess = false;
                        if (deviceIndex != -1 && device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES && device.getPairedDevices().size() > deviceIndex) {
                            localSuccess = alexaController.setMemberAlexaLocale(device, deviceIndex, localeCode);
                        } else {
                            localSuccess = alexaController.setAlexaLocale(device, localeCode);
                        }
                        AppLog.debug(TAG, "AuthorizeProductTask - requestAlexaServiceSetLocale sent: " + localSuccess);
                    } catch (PlayFiDevice2.DeviceException e) {}

                    // An empty code, redirect URI or client ID skips authorization and leaves
                    // success false.
                    if (!TextUtils.isEmpty(authorizationCode) && !TextUtils.isEmpty(redirectUri) && !TextUtils.isEmpty(clientId)) {
                        boolean localSuccess = false;
                        try {
                            if (deviceIndex != -1 && device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES && device.getPairedDevices().size() > deviceIndex) {
                                localSuccess = alexaController.authorizeAlexaProduct(device, deviceIndex, authorizationCode, clientId, redirectUri);
                            } else {
                                localSuccess = alexaController.authorizeAlexaProduct(device, authorizationCode, clientId, redirectUri);
                            }
                        } catch (PlayFiDevice2.DeviceException e) {}
                        // success becomes true as soon as the device accepts the code. The polling
                        // below only delays the result and never changes it.
                        if (localSuccess) {
                            success = true;

                            // Poll until the device reports Alexa as registered
                            for (int i = 0; i <= 40; ++i) {
                                AppLog.debug(TAG, "time_loop - " + i);
                                boolean setup = false;
                                try {
                                    if (deviceIndex != -1 && device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES && device.getPairedDevices().size() > deviceIndex) {
                                        setup = alexaController.isMemberAlexaRegistered(device, deviceIndex);
                                    } else {
                                        setup = alexaController.isAlexaRegistered(device);
                                    }
                                } catch (PlayFiDevice2.DeviceException e) {}
                                if (setup) {
                                    break;
                                }

                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        } else {
                            success = false;
                        }
                    }
                }
            }

            AppLog.debug(TAG, "AuthorizeProductTask - success(1): " + success);
            return success;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(Boolean success) {
            // As in RequestMetadataTask, a finishing activity gets no dialog or toast work.
            if (isFinishing()) {
                return;
            }

            dismissProgressDialog();
            AppLog.debug(TAG, "AuthorizeProductTask - success(2): " + success);
            // doInBackground returns a boxed primitive, so this value is never null.
            if (success) {
                handleAuthorizationSuccess(enteredFromPlayFiSetup, deviceIndex, localeCode);
            } else {
                showSetupFailed();
            }
        }
    }

    void showConnectedSpeakerSplashScreenFragment(PlayFiDevice2 playFiDevice) {
        Fragment fragment = new AlexaConnectedSpeakerSplashScreenFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_PLAYFI_DEVICE_SERIALIZABLE_ARG, playFiDevice);
        fragment.setArguments(bundle);
        showFragment(fragment, FRAGTAG_ALEXA_CONNECTED_SPEAKER_SPLASH_SCREEN);
    }

    /**
     * A deviceIndex of -1 selects the whole device under the index rule used throughout this
     * class.
     */
    final void showSoundsFragment(PlayFiDevice2 playFiDevice, int deviceIndex) {
        Fragment fragment = new AlexaSoundsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_PLAYFI_DEVICE_SERIALIZABLE_ARG, playFiDevice);
        bundle.putInt(BUNDLE_KEY_PLAYFI_DEVICE_INDEX_ARG, deviceIndex);
        fragment.setArguments(bundle);
        showFragment(fragment, FRAGTAG_ALEXA_SOUNDS);
    }

    final void showSettingsFragment(PlayFiDevice2 playFiDevice, int deviceIndex) {
        Fragment fragment = new AlexaSettingsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_PLAYFI_DEVICE_SERIALIZABLE_ARG, playFiDevice);
        bundle.putInt(BUNDLE_KEY_PLAYFI_DEVICE_INDEX_ARG, deviceIndex);
        fragment.setArguments(bundle);
        showFragment(fragment, FRAGTAG_ALEXA_SETTINGS);
    }

    /**
     * replace removes the current screen from the container, and the same tag names the back-stack
     * entry, which onBackPressed and popToTag rely on. Transition 0 means no animation. commit
     * runs on a later main-loop pass and throws IllegalStateException if called after the
     * activity's state has been saved.
     */
    private void showFragment(Fragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment, tag);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.setTransition(0);
        fragmentTransaction.commit();
    }

    void showConnectedSpeakerSkillFragment(PlayFiDevice2 playFiDevice) {
        Fragment fragment = new AlexaConnectedSpeakerSkillSettingsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_PLAYFI_DEVICE_SERIALIZABLE_ARG, playFiDevice);
        fragment.setArguments(bundle);
        showFragment(fragment, FRAGTAG_ABS_CONNECTED_SPEAKER);
    }

    /**
     * The flag travels to the main menu under a fixed extra key. This activity is then finished
     * unless it is already finishing, so a second call does not finish it again.
     */
    void goToMainMenu(boolean resetToMainMenu) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("com.solrovia.playfi.ResetToMainMenu", resetToMainMenu);

        launchMainMenu(ActivityLauncher.TransitionType.ZOOM_OUT, bundle);
        if (!isFinishing()) {
            finishWithReason("goToMainMenu()");
        }
    }

    /**
     * The setup device list is passed along as well; it is null when the activity was not started
     * with one.
     */
    void showLanguageFragment(PlayFiDevice2 playFiDevice, int deviceIndex, boolean enteredFromPlayFiSetup) {
        Fragment fragment = new AlexaLanguageFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_PLAYFI_DEVICE_SERIALIZABLE_ARG, playFiDevice);
        bundle.putInt(BUNDLE_KEY_PLAYFI_DEVICE_INDEX_ARG, deviceIndex);
        bundle.putBoolean(BUNDLE_KEY_ENTERED_FROM_PLAYFI_SETUP, enteredFromPlayFiSetup);
        bundle.putSerializable(BUNDLE_KEY_PLAYFI_SETUP_DEVICE_LIST, playFiSetupDevices);
        fragment.setArguments(bundle);
        showFragment(fragment, FRAGTAG_ALEXA_LANGUAGE);
    }

    void showSplashScreenFragment(PlayFiDevice2 playFiDevice, int deviceIndex, boolean enteredFromPlayFiSetup) {
        Fragment fragment = new AlexaSplashScreenFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_PLAYFI_DEVICE_SERIALIZABLE_ARG, playFiDevice);
        bundle.putInt(BUNDLE_KEY_PLAYFI_DEVICE_INDEX_ARG, deviceIndex);
        bundle.putBoolean(BUNDLE_KEY_ENTERED_FROM_PLAYFI_SETUP, enteredFromPlayFiSetup);
        bundle.putSerializable(BUNDLE_KEY_PLAYFI_SETUP_DEVICE_LIST, playFiSetupDevices);
        fragment.setArguments(bundle);
        showFragment(fragment, FRAGTAG_ALEXA_SPLASH_SCREEN);
    }

    void showOtherAppRequiredFragment(AlexaPartner partner) {
        Fragment fragment = new AlexaOtherAppRequiredFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_PARTNER_SERIALIZABLE_ARG, partner);
        fragment.setArguments(bundle);
        showFragment(fragment, FRAGTAG_ALEXA_OTHER_APP_REQUIRED);
    }

    void showThingsToTryFragment(boolean enteredFromPlayFiSetup, boolean completedAlexaSetup) {
        Fragment fragment = new AlexaThingsToTryFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_KEY_ENTERED_FROM_PLAYFI_SETUP, enteredFromPlayFiSetup);
        bundle.putBoolean(BUNDLE_KEY_COMPLETED_ALEXA_SETUP, completedAlexaSetup);
        fragment.setArguments(bundle);
        showFragment(fragment, FRAGTAG_ALEXA_THINGS_TO_TRY);
    }

    /**
     * Both URL options and the authorization code are stored as strings; null values are accepted
     * by Bundle and read back as null.
     */
    void showConnectedSpeakerSetupFragment(PlayFiDevice2 playFiDevice, String authorizationCode, String baseUrlOption, String urlOption) {
        Fragment fragment = new AlexaConnectedSpeakerSetupFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_PLAYFI_DEVICE_SERIALIZABLE_ARG, playFiDevice);
        bundle.putString(BUNDLE_KEY_TOKEN_STRING_ARG, authorizationCode);
        bundle.putString(BUNDLE_KEY_URL_OPTION_STRING_ARG, urlOption);
        bundle.putString(BUNDLE_KEY_BASE_URL_OPTION_STRING_ARG, baseUrlOption);
        fragment.setArguments(bundle);
        showFragment(fragment, FRAGTAG_ALEXA_CONNECTED_SPEAKER_SETUP);
    }

    /**
     * The index is stored under the color-index key, so the receiving fragment reads it from
     * there.
     */
    void showStereoSettingFragment(PlayFiDevice2 playFiDevice, int deviceIndex) {
        Fragment fragment = new AlexaConnectedSpeakerStereoSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_PLAYFI_DEVICE_SERIALIZABLE_ARG, playFiDevice);
        bundle.putInt(BUNDLE_KEY_PLAYFI_DEVICE_COLOR_INDEX_ARG, deviceIndex);
        fragment.setArguments(bundle);
        showFragment(fragment, FRAGTAG_ALEXA_CONNECTED_SPEAKER_STEREO_SETTING);
    }

    /**
     * The intent from handleAuthorizationSuccess carries device, index and locale. The setup list
     * is added here from the field.
     */
    void showMultiSignInFragment(PlayFiDevice2 playFiDevice, int deviceIndex, String localeCode) {
        Fragment fragment = new AlexaMultiSignInFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_PLAYFI_DEVICE_SERIALIZABLE_ARG, playFiDevice);
        bundle.putInt(BUNDLE_KEY_PLAYFI_DEVICE_INDEX_ARG, deviceIndex);
        bundle.putString(BUNDLE_KEY_ALEXA_LOCALE_STRING_ARG, localeCode);
        bundle.putSerializable(BUNDLE_KEY_PLAYFI_SETUP_DEVICE_LIST, playFiSetupDevices);
        fragment.setArguments(bundle);
        showFragment(fragment, FRAGTAG_ALEXA_MULTI_SIGN_IN);
    }

    /**
     * The pending fields are stored before authorize is called, because the result comes back
     * through AuthorizeListenerImpl, which reads them rather than receiving them. The scope data
     * puts productID at the top level and deviceSerialNumber nested under
     * productInstanceAttributes.
     */
    private void loginWithAmazon(PlayFiDevice2 device, int deviceIndex, String productId, String deviceSerialNumber, String codeChallenge, String localeCode) {
        AppLog.debug(TAG, "loginWithAmazon - device: " + (device != null ? device.getDeviceName() : null) + ", index: " + deviceIndex + ", productId: " + productId + ", deviceSerialNumber: " + deviceSerialNumber + ", codeChallenge: " + codeChallenge);
        pendingDevice = device;
        pendingDeviceIndex = deviceIndex;
        pendingLocaleCode = localeCode;
        JSONObject scopeData = new JSONObject();
        JSONObject productInstanceAttributes = new JSONObject();
        try {
            productInstanceAttributes.put("deviceSerialNumber", deviceSerialNumber);
            scopeData.put("productInstanceAttributes", productInstanceAttributes);
            scopeData.put("productID", productId);

            AuthorizeRequest.Builder request = new AuthorizeRequest.Builder(authorizationManager);
            request.addScope(ScopeFactory.scopeNamed("alexa:all", scopeData));
            // The authorization-code grant returns a code rather than a token.
            // AuthorizeProductTask later sends that code to the device that produced the
            // challenge.
            request.forGrantType(AuthorizeRequest.GrantType.AUTHORIZATION_CODE);
            request.withProofKeyParameters(codeChallenge, "S256");

            AuthorizationManager.authorize(request.build());
        } catch (JSONException e) {
            // On a JSON error no request is sent, but the pending fields remain set.
            AppLog.error(TAG, "loginWithAmazon caught JSONException", e);
        }
    }

    /**
     * Entry point for linking. Locale and index are carried through both tasks and the login, so
     * the same member and locale are used from start to finish.
     */
    void requestAlexaProductMetadata(PlayFiDevice2 device, int deviceIndex, String localeCode) {

        AppLog.debug(TAG, "requestAlexaProductMetadata - " + device.getDeviceName());

        new RequestMetadataTask(device, deviceIndex, localeCode).execute();
    }

    private void authorizeProduct(PlayFiDevice2 device, int deviceIndex, String authorizationCode, String clientId, String redirectUri, boolean enteredFromPlayFiSetup, String localeCode) {
        AppLog.debug(TAG, "AuthorizeListenerImpl - device: " + device.getDeviceName() + ", index: " + deviceIndex + ", authorizationCode: " + (authorizationCode != null ? "<redacted>" : null) + ", clientId: " + clientId + ", redirectUri: " + redirectUri + ", enteredFromPlayFiSetup: " + enteredFromPlayFiSetup + ", localeCode: " + localeCode);
        // Values are passed to execute in the order doInBackground unpacks them: device, code,
        // client ID, redirect URI.
        new AuthorizeProductTask(enteredFromPlayFiSetup, deviceIndex, localeCode).execute(device, authorizationCode, clientId, redirectUri);
    }

    /**
     * Picks the next screen by local broadcast. Example: entered from setup with three devices,
     * the first two registered. The completeness check fails, findNotSetupDevice returns the
     * third, and multi sign-in opens for it with the same index and locale. When the activity was
     * not entered from setup, or every device is registered, things-to-try opens with setup marked
     * complete.
     */
    private void handleAuthorizationSuccess(boolean enteredFromPlayFiSetup, int deviceIndex, String localeCode) {
        Toast.makeText(getApplicationContext(), R.string.Alexa_Setup_Complete, Toast.LENGTH_SHORT).show();
        boolean alexaSetupComplete = isAlexaSetupCompleteForAll(deviceIndex);
        AppLog.debug(TAG, "Authorization Success! enteredFromPlayFiSetup: " + enteredFromPlayFiSetup + ", alexaSetupComplete: " + alexaSetupComplete);
        if (enteredFromPlayFiSetup && !alexaSetupComplete) {
            PlayFiDevice2 notSetupDevice = findNotSetupDevice(deviceIndex);
            AppLog.debug(TAG, "onAuthorizationSuccess - more devices - notSetupDevice: " + notSetupDevice);
            // This can still be null here if the devices' answers changed since the completeness
            // check or the unregistered ones threw. The flow then ends as completed.
            if (notSetupDevice == null) {
                AppLog.debug(TAG, "onAuthorizationSuccess - more devices - launching ThingsToTry");
                Intent intent = new Intent();
                intent.setAction(INTENT_ACTION_ALEXA_THINGS_TO_TRY_FRAGMENT);
                intent.putExtra(BUNDLE_KEY_ENTERED_FROM_PLAYFI_SETUP, true);
                intent.putExtra(BUNDLE_KEY_COMPLETED_ALEXA_SETUP, true);
                localBroadcastManager.sendBroadcast(intent);
            } else {
                AppLog.debug(TAG, "onAuthorizationSuccess - more devices - launching MultiSignIn - notSetupDevice: " + notSetupDevice.getDeviceName() + ", localeCode: " + localeCode);
                Intent intent = new Intent();
                intent.setAction(INTENT_ACTION_ALEXA_MULTI_SIGN_IN_FRAGMENT);
                intent.putExtra(BUNDLE_KEY_PLAYFI_DEVICE_SERIALIZABLE_ARG, notSetupDevice);
                intent.putExtra(BUNDLE_KEY_PLAYFI_DEVICE_INDEX_ARG, deviceIndex);
                intent.putExtra(BUNDLE_KEY_ALEXA_LOCALE_STRING_ARG, localeCode);
                localBroadcastManager.sendBroadcast(intent);
            }

        } else {
            Intent intent = new Intent();
            intent.setAction(INTENT_ACTION_ALEXA_THINGS_TO_TRY_FRAGMENT);
            intent.putExtra(BUNDLE_KEY_ENTERED_FROM_PLAYFI_SETUP, enteredFromPlayFiSetup);
            intent.putExtra(BUNDLE_KEY_COMPLETED_ALEXA_SETUP, true);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    private void sortSetupDevices(ArrayList<PlayFiDevice2> playFiDevices) {
        // Sorts the caller's list in place, so the field and any bundle already holding the same
        // list object see the new order.
        Collections.sort(playFiDevices, new DeviceComparator(this));
    }
}
