/*
 * Routes Amazon music broadcasts to the AmazonActivity. Each intent action is matched in a single
 * switch and turned into a screen change, a dialog, a toast or a session flag update. Intents that
 * arrive before the activity's isReady flag is set are added to the browse state's pendingIntents
 * and go no further in this call. Error dialogs are built as an Error carrying one OK option.
 * Actions that match no case are ignored, since the switch has no default.
 */
package com.solrovia.playfi.amazon.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.model.browse.BrowseState;
import com.solrovia.playfi.sdk.amazon.AmazonErrorCode;
import com.solrovia.playfi.sdk.amazon.AmazonException;
import com.solrovia.playfi.sdk.amazon.AmazonSession;
import com.solrovia.playfi.sdk.amazon.Error;
import com.solrovia.playfi.sdk.amazon.ErrorOption;
import com.solrovia.playfi.sdk.player.PlaybackSource;

class AmazonBroadcastReceiver extends BroadcastReceiver {
    /**
     * Every branch acts through this activity reference, and the readiness check reads its isReady
     * flag on each broadcast.
     */
    final AmazonActivity activity;

    AmazonBroadcastReceiver(AmazonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Queue the intent until the activity is ready to handle it
        if (!activity.isReady) {
            ((BrowseState) activity.browseState).pendingIntents.add(intent);
            // Returning here means the queued intent gets no handling in this call. The cast
            // assumes browseState holds a BrowseState.
            return;
        }

        // The intent must carry an action, because a switch on a null String throws
        // NullPointerException.
        switch (intent.getAction()) {
            case "com.solrovia.playfi.amazon.login_fail": {
                AmazonActivity.handleLoginFail(activity, activity.getIntent().getExtras());
            } break;

            case "com.solrovia.playfi.amazon.login_progress":
                activity.showLoginProgress();
                break;

            case "com.solrovia.playfi.amazon.login_success":
                // The in-progress flag is cleared before the success handler runs, so the session
                // no longer reports a login underway while that handler runs.
                activity.amazonSession.setLoginInProgress(false);

                AmazonActivity.handleLoginSuccess(activity, intent.getExtras());
                break;

            case "com.solrovia.playfi.amazon.auto_login_success":
                // This clears the same flag as a normal login success, but then calls the
                // activity's auto-login path instead of the static handler.
                activity.amazonSession.setLoginInProgress(false);
                activity.onAutoLoginSuccess();
                break;
            case "com.solrovia.playfi.amazon.on_browse_failure": {
                AmazonActivity.handleBrowseFailure(activity, intent.getExtras());
            } break;

            case "com.solrovia.playfi.amazon.auto_login_fail": {
                // Here the extra is read as an AmazonErrorCode. A missing extra yields null, which
                // is passed to the handler as is.
                AmazonErrorCode errorCodeEnum = (AmazonErrorCode) intent.getSerializableExtra("com.solrovia.playfi.amazon.extra.error_code_enum");
                AmazonActivity.handleAutoLoginFail(activity, errorCodeEnum);
            } break;

            case "com.solrovia.playfi.amazon.server_unavailable":
                activity.showServerUnavailable();
                break;

            case "com.solrovia.playfi.amazon.log_out":
                activity.logOut();
                break;

            case "com.solrovia.playfi.amazon.baseurl_changed_intent_action":
                activity.onBaseUrlChanged();
                break;

            case "com.solrovia.playfi.amazon.item.browse_node": {
                // Each extra reads as null when absent and is passed through unchanged. Note the
                // container id moves to the last argument of openBrowseNode.
                String browseNodePath = intent.getStringExtra("com.solrovia.playfi.amazon.extra.browse_node_path");
                final String id = intent.getStringExtra("com.solrovia.playfi.amazon.extra.container_id");
                final String title = intent.getStringExtra("com.solrovia.playfi.amazon.extra.desc_item_title");
                final String subTitle = intent.getStringExtra("com.solrovia.playfi.amazon.extra.station_name");
                final String stationId = intent.getStringExtra("com.solrovia.playfi.amazon.extra.station_id");
                final String artLocation = intent.getStringExtra("com.solrovia.playfi.amazon.extra.album_image_url");
                final String actionBarTitle = intent.getStringExtra("com.solrovia.playfi.amazon.action_bar_title");
                final String artistName = intent.getStringExtra("com.solrovia.playfi.amazon.extra.artist_name");
                // The browse type arrives serialized and is cast back to the launcher's BrowseType
                // enum.
                final AmazonPlaybackLauncher.BrowseType browseType = (AmazonPlaybackLauncher.BrowseType) intent.getSerializableExtra("com.solrovia.playfi.amazon.extra.browse_type");

                activity.openBrowseNode(browseNodePath, title, subTitle, stationId, artLocation, actionBarTitle, artistName, browseType, id);
            } break;

            case "com.solrovia.playfi.amazon.now_playing_loading_fragment": {
                activity.showNowPlayingLoading();
            } break;

            case "com.solrovia.playfi.amazon.now_playing_fragment": {
                activity.showNowPlaying();
            } break;

            case "com.solrovia.playfi.amazon.radio_now_playing_fragment": {
                activity.showRadioNowPlaying();
            } break;

            case "com.solrovia.playfi.amazon.login_fragment": {
                activity.showLogin();
            } break;

            case "com.solrovia.playfi.amazon.logout_successful_login_fragment": {
                activity.showLogoutSuccessLogin();
            } break;

            case "com.solrovia.playfi.amazon.user_entered_endpoint": {
                activity.onUserEnteredEndpoint();
            } break;

            case "com.solrovia.playfi.amazon.settings_fragment": {
                activity.showSettings();
            } break;

            case "com.solrovia.playfi.amazon.settings.streaming_quality_fragment": {
                activity.showStreamingQualitySettings();
            } break;

            case "com.solrovia.playfi.amazon.browse_fragment": {
                AmazonActivity.handleBrowse(activity, intent.getExtras());
            } break;

            case "com.solrovia.playfi.amazon.goto_main_menu_intent_action" : {
                activity.popToMainMenu();
            } break;

            case "com.solrovia.playfi.amazon.error_dialog_fragment_intent_action": {
                AmazonErrorCode errorCodeEnum = (AmazonErrorCode) intent.getSerializableExtra("com.solrovia.playfi.amazon.extra.error_code_enum");
                // The endpoint type is read from the session at the moment of the broadcast and
                // passed to showPlaybackError along with the error.
                boolean isUserEnteredEndpoint = activity.amazonSession.getEndpointType() == AmazonSession.EndpointType.USER_ENTERED_ENDPOINT;
                // The message text is always the network-failure string, whatever code arrived;
                // only the numeric error code changes between broadcasts.
                Error error = new Error();
                ErrorOption errorOption = new ErrorOption();
                errorOption.setLabel(activity.getString(R.string.OK));
                error.setOptions(new ErrorOption[] {errorOption});
                error.setErrorString(activity.getString(R.string.Amazon_Network_Connection_Failure));
                error.setBrief(activity.getString(R.string.Amazon_Error));
                // The extra must be present. The reported code is the enum ordinal, so reordering
                // AmazonErrorCode constants changes it.
                error.setErrorCode(errorCodeEnum.ordinal());
                AmazonActivity.showPlaybackError(activity, error, isUserEnteredEndpoint);
            } break;

            case "com.solrovia.playfi.amazon.now_playing_failure": {
                // This defaults to 0 when the extra is missing.
                int errorCode = intent.getIntExtra("com.solrovia.playfi.amazon.extra.error_code", 0);
                AmazonErrorCode errorCodeEnum = null;
                // Under this same key the now-playing failure sends an AmazonException, while the
                // auto-login and error-dialog cases send an AmazonErrorCode. Here the enum is
                // taken from the exception only when one is present.
                AmazonException amazonException = (AmazonException) intent.getSerializableExtra("com.solrovia.playfi.amazon.extra.error_code_enum");
                if (amazonException != null) {
                    errorCodeEnum = amazonException.getErrorEnum();
                }
                AmazonActivity.handleNowPlayingFailure(activity, errorCode, errorCodeEnum);
                // For an expired track, the Error built here is put into the intent under the
                // reporting-dialog key, so the check below finds it and shows it. For any other
                // code, a dialog appears only if the sender already supplied that extra.
                if (errorCodeEnum == AmazonErrorCode.PLAYFI_AMAZON_TRACK_EXPIRED) {
                    Error error = new Error();
                    ErrorOption errorOption = new ErrorOption();
                    errorOption.setLabel(activity.getString(R.string.OK));
                    error.setOptions(new ErrorOption[] {errorOption});
                    error.setErrorString(activity.getString(R.string.Amazon_Track_Has_Expired));
                    error.setBrief(activity.getString(R.string.Amazon_Error));
                    error.setErrorCode(errorCodeEnum.ordinal());

                    intent.putExtra("com.solrovia.playfi.amazon.playback_error_reporting_dialog", error);
                }

                // This runs after handleNowPlayingFailure, so the failure handling comes first and
                // the dialog follows. Unlike the reporting-dialog action, it does not check
                // isFinishing.
                if (intent.getExtras() != null && intent.getExtras().containsKey("com.solrovia.playfi.amazon.playback_error_reporting_dialog")) {
                    AmazonActivity.showPlaybackError(activity, (Error)intent.getExtras().get("com.solrovia.playfi.amazon.playback_error_reporting_dialog"), false);
                }
            } break;

            // Both pop actions fall into this one case and are treated the same way.
            case "com.solrovia.playfi.amazon.pop_now_playing_fragment":
            case "com.solrovia.playfi.amazon.pop_now_playing_radio_fragment" :{
                int errorCode = intent.getIntExtra("com.solrovia.playfi.amazon.extra.error_code", 0);
                // The int overload of Toast.makeText reads errorCode as a string resource id. The
                // toast appears only for a positive code while the activity is not finishing, so
                // the default 0 shows nothing.
                if (!activity.isFinishing() && (errorCode > 0)) {
                    Toast.makeText(activity.getApplicationContext(), errorCode, Toast.LENGTH_SHORT).show();
                }
                activity.popNowPlaying();
            } break;

            case "com.solrovia.playfi.amazon.pop_caprica_login_fragment" :{
                // With more than one back-stack entry, the login fragment is popped by name. With
                // one or none, the app goes to the main menu instead.
                if (activity.getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    AmazonActivity.popFragment(activity, "AmazonCapricaLoginFragment");
                }else {
                    activity.popToMainMenu();
                }
            } break;

            case "com.solrovia.playfi.amazon.now_playing_radio_track_rating_failed": {
                if (!activity.isFinishing()) {
                    // The text joins the station name, the track name and the rating-failed string
                    // with spaces. A missing extra appears as the word null.
                    Toast.makeText(activity.getApplicationContext(), intent.getStringExtra("com.solrovia.playfi.amazon.extra.station_name") + " " +
                            intent.getStringExtra("com.solrovia.playfi.amazon.extra.track_name") + " " +
                            activity.getResources().getString(R.string.Amazon_Rating_Failed), Toast.LENGTH_SHORT).show();
                }
            } break;

            case "com.solrovia.playfi.amazon.playback_error_reporting_dialog_intent_action": {
                // This shows only an Error the sender put in the extras. Unlike the now-playing
                // failure case, it builds none itself.
                if (!activity.isFinishing() && intent.getExtras() != null && intent.getExtras().containsKey("com.solrovia.playfi.amazon.playback_error_reporting_dialog")) {
                    AmazonActivity.showPlaybackError(activity, (Error)intent.getExtras().get("com.solrovia.playfi.amazon.playback_error_reporting_dialog"), false);
                }
            } break;

            case "com.solrovia.playfi.amazon.logout_failed": {
                activity.onLogoutFailed();
            } break;

            case "com.solrovia.playfi.amazon.launch_search_fragment": {
                activity.showSearch();
            } break;

            case "com.solrovia.playfi.amazon.launch_search_results_loading_fragment":{
                activity.showSearchResultsLoading();
            } break;

            case "com.solrovia.playfi.amazon.launch_search_results_tab_fragment": {
                // The flag true is the only difference from the launch_search_results case below,
                // which calls the same handler with false.
                AmazonActivity.handleSearchResults(activity, intent.getExtras(), true);
            } break;

            case "com.solrovia.playfi.amazon.search_results_failure": {
                AmazonActivity.handleSearchFailure(activity, intent.getExtras());
            } break;

            case "com.solrovia.playfi.amazon.launch_search_results": {
                AmazonActivity.handleSearchResults(activity, intent.getExtras(), false);
            } break;

            case "com.solrovia.playfi.sdk.amazon.launch_access_token_expired": {
                // Only the top entry is checked. For example, with 3 entries the name at index 2
                // is read, and it is popped only if it names one of the two now-playing fragments.
                // With 0 or 1 entries nothing is popped, and the login screen is shown in every
                // case.
                int statckSize = activity.fragmentManager.getBackStackEntryCount();

                if (statckSize > 1) {
                    String fragmentToBePopped = activity.fragmentManager.getBackStackEntryAt(statckSize - 1).getName();

                    if (fragmentToBePopped.equals("NowPlayingRadioFragment") || fragmentToBePopped.equals("NowPlayingFragment")) {
                        AmazonActivity.popFragment(activity, fragmentToBePopped);
                    }
                }

                activity.showLogin();
            } break;

            case "com.solrovia.playfi.amazon.show_saved_preset_dialog": {
                // These extras use plain keys without the package prefix. The icon resource
                // defaults to 0 when absent, and the other values become null.
                PlaybackSource serviceEnum = (PlaybackSource) intent.getSerializableExtra("audio_content_source_enum");
                String albumArtUrlString = intent.getStringExtra("album_art_url_string");
                int serviceIconDrawableRes = intent.getIntExtra("service_icon_drawable_res", 0);
                String titleTextString = intent.getStringExtra("title_text_string");
                String subTextString = intent.getStringExtra("sub_text_string");

                activity.showSavedPresetDialog(serviceEnum, albumArtUrlString, serviceIconDrawableRes, titleTextString, subTextString);
            }
            break;

        }
    }
}
