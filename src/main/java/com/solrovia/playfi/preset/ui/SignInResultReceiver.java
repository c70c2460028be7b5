/*
 * Receives sign-in broadcasts for preset playback and turns them into playback, dialogs or toasts
 * on the fragment. While the fragment isn't resumed, each intent is stored in its pendingIntents
 * and handling stops there. A sign-in-required result closes the wait dialog, then starts playback
 * or shows one of two log-in dialogs, depending on the reported state. A preset sign-in result
 * starts playback only on success for the preset's own username, and otherwise shows a failure
 * toast.
 */
package com.solrovia.playfi.preset.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.playback.PresetPlayback;
import com.solrovia.playfi.presets.viewmodel.PlaybackSession;
import com.solrovia.playfi.sdk.player.PlaybackSource;

import java.util.Locale;

class SignInResultReceiver extends BroadcastReceiver {

    final AbstractPresetFragment fragment;

    SignInResultReceiver(AbstractPresetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PresetPlayback.SignInState signInEnum;
        // Intents that arrive while the fragment isn't resumed are stored instead of handled.
        if (!fragment.resumed) {
            fragment.pendingIntents.add(intent);
            return;
        }
        // Actions other than the two below fall through the switch with no effect.
        switch (intent.getAction()) {
            case "com.solrovia.playfi.preset.sign_in_required_result_intent_action":

                // Closed before the state is read, so the wait dialog goes away whatever the
                // outcome.
                fragment.dismissPleaseWaitDialog();

                signInEnum = (PresetPlayback.SignInState) intent.getSerializableExtra("com.solrovia.playfi.preset.sign_in_required_result_intent_extra");
                AppLog.log(fragment.logTag, String.format(Locale.getDefault(), "SIGN_IN_REQUIRED_RESULT_INTENT_ACTION - signInEnum: %s", signInEnum));
                switch (signInEnum) {
                    // Both no-sign-in-needed and signed-in lead straight to playback.
                    case NO_SIGN_IN_REQUIRED:
                    case SIGNED_IN:
                        fragment.startPresetPlayback();
                        break;
                    case SIGN_IN_FAILED:
                        // The service is resolved from the preset's source id, and its display
                        // name is passed to the dialog.
                        PlaybackSession psViewModel1 = (PlaybackSession) fragment.viewModel;
                        ApplicationSingleton.ServiceType musicSource = ApplicationSingleton.getServiceForSource(PlaybackSource.fromId(psViewModel1.getPreset().getSourceId()));
                        String username = fragment.musicServiceManager.getServiceInfo(musicSource).getDisplayName();
                        fragment.showUnableToLogInDialog(username);
                        break;
                    case USER_DIFFERENT:
                        // Same lookup as for a failed sign-in, but it shows the log-in-needed
                        // dialog.
                        PlaybackSession psViewModel2 = (PlaybackSession) fragment.viewModel;
                        ApplicationSingleton.ServiceType musucSource = ApplicationSingleton.getServiceForSource(PlaybackSource.fromId(psViewModel2.getPreset().getSourceId()));
                        String usrname = fragment.musicServiceManager.getServiceInfo(musucSource).getDisplayName();
                        fragment.showLogInNeededDialog(usrname);
                        break;
                    // Any other state is ignored.
                    default:
                        break;
                }
                break;
            case "com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_action":
                PlaybackSession psViewModel = (PlaybackSession) fragment.viewModel;
                Preset preset = psViewModel.getPreset();
                //Start playback only if sign in succeeded for the preset's username
                if (intent.getBooleanExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_result", false) && preset.getUsername().equals(intent.getStringExtra("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username"))) {
                    fragment.startPresetPlayback();
                } else {
                    Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.Login_Failure, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
