/*
 * Handles the two broadcast results of the sign-in flow for saving a hardware preset. One
 * broadcast answers whether sign in is needed; the other reports how an actual sign in went.
 * Broadcasts that arrive while the fragment is not resumed are added to the fragment's pending
 * list and are not acted on here. When a broadcast is handled, both paths end either in saving the
 * preset to the device or in a dialog or toast telling the user why it could not be saved.
 */
package com.solrovia.playfi.preset.hardware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.presets.hardware.service.HardwarePresetService;

import java.util.Locale;

/**
 * Receives results for {@link com.solrovia.playfi.preset.hardware.service.HardwarePresetService} intents related to
 * handling sign in within {@link HardwarePresetSelectFragment}.
 */
class SignInResultReceiver extends BroadcastReceiver {
    
    /**
     * Fragment whose resumed flag, pending list and preset data this receiver reads, and whose
     * dialogs and save step it drives.
     */
    private final HardwarePresetSelectFragment host;

    //==================================================================================================================
    // Constructor(s)
    //==================================================================================================================
    
    SignInResultReceiver(HardwarePresetSelectFragment host) {
        this.host = host;
    }

    //==================================================================================================================
    // Overridden Method(s)
    //==================================================================================================================
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Queuing the intent instead of dropping it keeps a result that arrives while the fragment
        // is paused; this receiver never replays queued intents itself.
        if (!host.isResumed) {
            host.pendingIntents.add(intent);
            return;
        }
        String action = intent.getAction();
        // Only the two actions below are handled; any other action matches no case and is ignored.
        switch (action) {
            case "com.solrovia.playfi.preset.hardware_preset_sign_in_required_result_intent_action":
                // The wait dialog is hidden first, so it is gone whichever result follows.
                host.hidePleaseWaitDialog();
                HardwarePresetService.SignInCheckResult signInEnum = (HardwarePresetService.SignInCheckResult) intent
                        .getSerializableExtra(
                                "com.solrovia.playfi.preset.hardware_preset_sign_in_required_result_intent_extra");
                AppLog.log(host.TAG, String.format(Locale.getDefault(), "HARDWARE_PRESET_SIGN_IN_REQUIRED_RESULT_INTENT" +
                        "_EXTRA - signInEnum: %s", signInEnum));
                // "No sign in required" and "already signed in" both go straight to saving. A
                // value with no case below does nothing beyond the log line.
                switch (signInEnum) {
                    case NO_SIGN_IN_REQUIRED:
                    case SIGNED_IN:
                        host.savePresetToDevice();
                        break;
                    // The name shown in the dialog is derived from the preset's playback source,
                    // which is mapped to a service type and then to that service's display name.
                    case USER_DIFFERENT:
                        // wrong user case - present 'Log In Needed' dialog
                        AppSession.ServiceType serviceType = AppSession
                                .getServiceForSource(host.presetData.getSource());
                        String serviceName = AppSession.getInstance().buildServiceInfo(serviceType).getDisplayName();
                        host.showLogInNeededDialog(serviceName);
                        break;
                    // Uses the same source-to-name lookup as the wrong-user case, but shows the
                    // "unable to log in" dialog instead.
                    case SIGN_IN_FAILED:
                        // present 'Unable To Log In' dialog for the service
                        AppSession.ServiceType serviceTypeSignInFailed = AppSession
                                .getServiceForSource(host.presetData.getSource());
                        String serviceNameSignInFailed = AppSession.getInstance()
                                .buildServiceInfo(serviceTypeSignInFailed)
                                .getDisplayName();
                        host.showUnableToLogInDialog(serviceNameSignInFailed);
                        break;
                }
                break;
            case "com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_action":
                // A missing result extra defaults to false, so an incomplete broadcast is treated
                // as a failed sign in.
                boolean isSignInSuccess = intent.getBooleanExtra(
                        "com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_result", false);
                String encodedUsername = intent.getStringExtra(
                        "com.solrovia.playfi.preset.hardware.preset_sign_in_result_intent_extra_username");
                // Verify username as well
                if (isSignInSuccess && host.presetData.getUsername().equals(encodedUsername)) {
                    // Saving requires both a successful sign in and a username equal to the one
                    // stored with the preset. A success for a different account, or a null
                    // username, falls through to the failure toast.
                    host.savePresetToDevice();
                } else {
                    // The user sees the same failure toast whether sign in failed or the account
                    // did not match.
                    Toast.makeText(host.getActivity().getApplicationContext(), R.string.Login_Failure,
                                   Toast.LENGTH_SHORT)
                         .show();
                }
                break;
        }
    }
}
