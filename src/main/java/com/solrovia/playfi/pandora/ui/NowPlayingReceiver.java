/*
 * Dispatches local broadcasts by the last dotted segment of their action to methods of the
 * PandoraActivity it was made for. While the activity's resumed flag is false, intents go unread
 * into the pending list of its view model instead of running. Several cases pop a fragment before
 * showing the next, so the order of calls within a case matters. Extras are handed to the activity
 * unchanged, and unknown actions are dropped.
 */
package com.solrovia.playfi.pandora.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.pandora.PandoraErrorMessages;
import com.solrovia.playfi.pandora.viewmodel.PandoraSearchHolder;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.services.pandora.PandoraResult;

/**
 * PandoraActivity's navigation: every Pandora screen and task asks for the next screen, dialog or
 * toast with a local broadcast, and this receiver carries it out on the activity. Actions that
 * arrive while the activity is not resumed are kept and sent again by its onResume.
 */
class NowPlayingReceiver extends BroadcastReceiver {

    private final PandoraActivity activity;

    NowPlayingReceiver(PandoraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // An intent without an action has nothing to dispatch and is not queued either.
        if (action == null) {
            return;
        }
        // The whole intent is queued, extras included, so a replay behaves as if it had just
        // arrived.
        if (!activity.resumed) {
            ((PandoraSearchHolder) activity.viewModel).pendingIntents.add(intent);
            return;
        }
        Bundle extras = intent.getExtras();
        // Only the text after the last dot counts: "com.solrovia.playfi.pandora.login_fail"
        // becomes "login_fail", so any prefix matches; with no dot, lastIndexOf gives -1 and the
        // whole action is used.
        switch (action.substring(action.lastIndexOf('.') + 1)) {
            case "login_fragment":
                activity.showLogin(extras);
                break;
            case "navigate_back_to_main_menu":
            case "goto_main_menu":
                activity.closeActivity();
                break;
            case "login_progress":
                activity.showLoadingProgressFragment();
                break;
            case "logout_task":
                // A new LogoutTask is stored on the activity before it runs, replacing any earlier
                // one.
                activity.logoutTask = activity.new LogoutTask();
                activity.logoutTask.execute();
                break;
            case "login_success":
                activity.handlePresetSignIn(extras);
                break;
            case "log_out":
                // Sign-out pops to the root before the sign-in screen opens; station_list_fragment
                // below uses the same order.
                activity.popBackStackToRoot();
                activity.showLogin(null);
                break;
            case "log_out_task_complete":
            case "hide_progress_dialog":
                activity.dismissProgressDialog();
                break;
            case "show_progress_dialog":
                activity.showSignOutProgressDialog();
                break;
            case "request_password_success":
                activity.onPasswordEmailSent();
                break;
            case "login_fail":
                activity.hideLoadingAndShowLogin();
                break;
            case "create_account_fragment":
                activity.showCreateAccountFragment();
                break;
            case "create_station_fragment":
                activity.showCreateStation(extras);
                break;
            case "station_list_fragment":
                activity.popBackStackToRoot();
                activity.showStationsListFragment();
                break;
            case "search_result_fragment":
                activity.showSearchResultFragment();
                break;
            case "request_password_fragment":
                activity.showRequestPasswordFragment();
                break;
            case "now_playing_fragment":
                // The loading fragment is popped before Now Playing opens, so it does not stay
                // beneath it.
                activity.popFragment("NowPlayingLoadingFragment");
                activity.showNowPlayingStations(extras);
                break;
            case "now_playing_loading_fragment":
                activity.showNowPlayingLoadingFragment();
                break;
            case "pop_now_playing_loading_fragment":
                activity.popFragment("NowPlayingLoadingFragment");
                activity.showNowPlayingButton();
                break;
            case "pop_now_playing_fragment":
                activity.removeNowPlayingFragments();
                break;
            case "logout_dialog_fragment":
                // The -1 index and null extras leave AlertDialogFragment's own message for these
                // types.
                activity.showAlertDialog(AlertDialogFragment.AlertDialogType.LOGOUT.ordinal(), "DialogFragmentLogout", -1, null);
                break;
            case "error_dialog_fragment":
                PandoraResult result = (PandoraResult) intent.getSerializableExtra("com.solrovia.playfi.pandora.extra.error_code_enum");
                // A missing result falls back to UNKNOWN_ERROR.
                activity.showErrorDialog(result != null ? result : PandoraResult.UNKNOWN_ERROR);
                break;
            case "skip_limit_dialog_fragment":
                activity.showAlertDialog(AlertDialogFragment.AlertDialogType.SKIP_LIMIT.ordinal(), "DialogFragmentSkipLimit", -1, null);
                break;
            case "add_variety_dialog_fragment":
                activity.showAlertDialog(AlertDialogFragment.AlertDialogType.ADD_VARIETY.ordinal(), "DialogFragmentAddVariety", -1, null);
                break;
            case "delete_station_dialog_fragment":
                // The extras are passed along, and the DELETE_STATION dialog reads the station and
                // its name from its arguments.
                activity.showAlertDialog(AlertDialogFragment.AlertDialogType.DELETE_STATION.ordinal(), "DialogFragmentDeleteStation", -1, extras);
                break;
            case "login_error_dialog_fragment":
                // The sign-in progress screen is popped first; the message index, -1 when absent,
                // picks the text from PandoraErrorMessages.messages.
                activity.popFragment("LoadingProgressFragment");
                activity.showAlertDialog(AlertDialogFragment.AlertDialogType.ERROR_IN_LOGIN.ordinal(), "DialogFragmentLoginError",
                        intent.getIntExtra("com.solrovia.playfi.pandora.extra.error_message_index", -1), extras);
                break;
            case "error_toast":
            case "now_playing_failure":
                PandoraResult code = (PandoraResult) intent.getSerializableExtra("com.solrovia.playfi.pandora.extra.error_code_enum");
                // With a result, the toast text comes from MESSAGES by its service code and the
                // Now Playing loading screen is popped; without one, the int extra is a string
                // resource that defaults to Playback_Failed.
                if (code != null) {
                    activity.popFragment("NowPlayingLoadingFragment");
                    Toast.makeText(activity, PandoraErrorMessages.MESSAGES.get(code.getCode()), Toast.LENGTH_SHORT).show();
                } else {
                    activity.showErrorToast(intent.getIntExtra("com.solrovia.playfi.pandora.extra.error_code", R.string.Playback_Failed));
                }
                break;
            case "delete_station_success":
                // The extras are the delete dialog's arguments, put on the success intent by
                // DeleteStationTask.
                activity.popNowPlayingIfRequested(extras);
                break;
            case "genre_stations_fragment":
                activity.showBrowseGenresFragment();
                break;
            case "browse_genres_fragment":
                activity.showGenreStations(extras);
                break;
            case "no_saved_stations_fragment":
                activity.showNoSavedStationsFragment();
                break;
            case "permissions_granted":
                // Recreating rebuilds the activity so it starts again with the granted
                // permissions.
                activity.recreate();
                break;
            case "show_saved_preset_dialog":
                // These extras use unprefixed keys; a missing icon gives 0.
                activity.showSavePresetDialog((PlaybackSource) intent.getSerializableExtra("audio_content_source_enum"),
                        intent.getStringExtra("album_art_url_string"), intent.getIntExtra("service_icon_drawable_res", 0),
                        intent.getStringExtra("title_text_string"), intent.getStringExtra("sub_text_string"));
                break;
            // An action whose last segment matches no case, such as
            // launch_music_service_activity_login, is ignored.
            default:
                break;
        }
    }
}
