/*
 * Routes local broadcasts from the DLNA screens to DlnaMainActivity, turning each action into a
 * fragment change, toast or activity call. Most actions carry a DlnaResult as its ordinal in an
 * int extra, compared against DlnaResult.ordinal() values. The first if/else chain handles server
 * search and connection outcomes. The next independent checks open server selection, and the final
 * chain handles now-playing, content errors and preset dialogs. While the activity's
 * canHandleIntents flag is false, intents are queued in the activity's IntentQueue instead of
 * handled.
 */
package com.solrovia.playfi.dlna.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.common.intent.IntentQueue;
import com.solrovia.playfi.sdk.dlna.DlnaErrorEnum;
import com.solrovia.playfi.sdk.dlna.DlnaException;
import com.solrovia.playfi.sdk.dlna.DlnaResponseError;
import com.solrovia.playfi.sdk.dlna.DlnaServerManager;
import com.solrovia.playfi.sdk.dlna.MediaServer;
import com.solrovia.playfi.sdk.player.PlaybackSource;

import java.util.ArrayList;

class DlnaIntentReceiver extends BroadcastReceiver {
    /**
     * The owning activity; its flags, server manager and fragment methods drive all handling.
     */
    final DlnaMainActivity activity;

    DlnaIntentReceiver(DlnaMainActivity dlnaMainActivity) {
        activity = dlnaMainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents received while the activity cannot change fragments are queued so they are not
        // lost.
        if (activity.canHandleIntents) {
            String action = intent.getAction();
            DlnaErrorEnum dlnaErrorEnum;
            if (action.equals("com.solrovia.playfi.dlna.track.content_fragment")) {
                String containerId = intent.getStringExtra("com.solrovia.playfi.dlna.extras.content_id");
                String containerName = intent.getStringExtra("com.solrovia.playfi.dlna.extras.content_name");
                String art = intent.getStringExtra("com.solrovia.playfi.dlna.extras.content_thumbnail");
                boolean isAlbum = intent.getBooleanExtra("com.solrovia.playfi.dlna.extras.is_album", false);
                activity.showContentFragment(containerId, containerName, art, isAlbum);
            } else if (action.equals("com.solrovia.playfi.dlna.no_connection_to_media_server_fragment")) {
                activity.hideLoading();
                activity.showNoConnectionFragment();
            } else if (action.equals("com.solrovia.playfi.dlna.search_for_server_success")) {
                activity.hideLoading();
                int value = intent.getIntExtra("com.solrovia.playfi.dlna.extras.put_extra_data", 0);
                // A missing extra reads as 0, so it is treated as whichever DlnaResult has ordinal
                // 0.
                if (value == DlnaMainActivity.DlnaResult.FOUNDSAVEDSERVER.ordinal()) {
                    // found saved server
                    activity.showContentFragment("0", activity.dlnaServerManager.getCurrentServer() != null ? activity.dlnaServerManager.getCurrentServer().getDeviceName() : null, null, false);
                } else if (value == DlnaMainActivity.DlnaResult.FOUNDSERVERS.ordinal()) {
                    // found servers
                    activity.showServerSelectionFragment(false);
                } else if (value == DlnaMainActivity.DlnaResult.FOUNDSINGLESERVER.ordinal()) {
                    // found single server
                    activity.connectToSingleServer();
                } else {
                    // Any value not listed above, including unknown ordinals, shows the
                    // no-server-found screen.
                    activity.showNoServerFoundFragment();
                }
            } else if (action.equals("com.solrovia.playfi.dlna.connection_to_server_success")) {
                activity.hideLoading();
                int value = intent.getIntExtra("com.solrovia.playfi.dlna.extras.put_extra_data", 0);

                AppLog.info("com.solrovia.playfi", "DLNA received LAUNCH_CONNECTING_TO_SERVER_SUCCESS_INTENT_ACTION action with status :  " + value);
                if (value == DlnaMainActivity.DlnaResult.CONNECTEDTOSERVER.ordinal()) {
                    // connected to server
                    activity.showContentFragment("0", activity.dlnaServerManager.getCurrentServer() != null ? activity.dlnaServerManager.getCurrentServer().getDeviceName() : null, null, false);

                } else if (value == DlnaMainActivity.DlnaResult.CONNECTIONLOST.ordinal()) {
                    // connection lost
                    activity.showNoConnectionFragment();
                } else if (value == DlnaMainActivity.DlnaResult.CONNECTIONCANCELLED.ordinal()) {
                    // connection cancelled
                    ArrayList<MediaServer> servers = DlnaServerManager.getInstance().getServers(false);
                    // With exactly one server, onConnectionCancelled runs here and again below.
                    // With more than one, the selection screen is shown before
                    // onConnectionCancelled. A null or empty list reaches only the final call.
                    if (servers != null) {
                        if (servers.size() == 1) {
                            activity.onConnectionCancelled();
                        } else if (servers.size() > 1) {
                            activity.showServerSelectionFragment(false);
                        }
                    }
                    activity.onConnectionCancelled();
                }
            } else if (action.equals("com.solrovia.playfi.dlna.no_connection_to_media_server_success")) {
                activity.hideLoading();
                int value = intent.getIntExtra("com.solrovia.playfi.dlna.extras.put_extra_data", 0);
                // The manager is initialized again before searching or selecting, whichever value
                // arrived.
                activity.dlnaServerManager.initialize(activity.getApplicationContext());
                if (value == DlnaMainActivity.DlnaResult.ONSEARCH.ordinal()) {
                    activity.searchForServers();
                } else if (value == DlnaMainActivity.DlnaResult.ONSELECTANOTHERSERVER.ordinal()) {
                    activity.showServerSelectionFragment(false);
                }
            } else if (action.equals("com.solrovia.playfi.dlna.no_media_server_found_success")) {
                int value = intent.getIntExtra("com.solrovia.playfi.dlna.extras.put_extra_data", 0);
                // Loading is hidden only on the search path; the Wi-Fi settings path leaves it as
                // is.
                if (value == DlnaMainActivity.DlnaResult.ONSEARCHFORMEDIASERVER.ordinal()) {
                    activity.hideLoading();
                    activity.searchForServers();
                } else if (value == DlnaMainActivity.DlnaResult.ONWIFISETTINGS.ordinal()) {
                    Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    // Opens the system Wi-Fi settings with request code 0.
                    activity.startActivityForResult(wifiIntent, 0);
                }
            } else if (action.equals("com.solrovia.playfi.dlna.server_selection_success")) {
                activity.hideLoading();
                int value = intent.getIntExtra("com.solrovia.playfi.dlna.extras.put_extra_data", 0);

                if (value == DlnaMainActivity.DlnaResult.NOSERVERSFOUND.ordinal()) {
                    AppLog.debug("com.solrovia.playfi", "DlnaMainActivity - noServersFound");
                    activity.showNoServerFoundFragment();
                } else if (value == DlnaMainActivity.DlnaResult.SERVERSELECTED.ordinal()) {
                    AppLog.debug("com.solrovia.playfi", "DlnaMainActivity - serverSelected");
                    activity.showContentFragment("0", activity.dlnaServerManager.getCurrentServer() != null ? activity.dlnaServerManager.getCurrentServer().getDeviceName() : null, null, false);
                }
            }

            // A separate if, so it is checked for every action, independent of the chain above.
            if (action.equals("com.solrovia.playfi.dlna.server_selection_fragment")) {
                boolean switchFragment = intent.getBooleanExtra("com.solrovia.playfi.dlna.extras.switch_server", false);
                activity.showServerSelectionFragment(switchFragment);
            }

            if (action.equals("com.solrovia.playfi.dlna.server_unavailable")) {
                // No handling for an unavailable server here
            } else if (action.equals("com.solrovia.playfi.dlna.track_url_expired")) {
                // No handling for an expired track URL here
            }
            // A third chain, evaluated for every action regardless of the earlier branches.
            if (action.equals("com.solrovia.playfi.dlna.now_playing_loading_fragment")) {
                activity.showNowPlayingLoadingFragment();
            } else if (action.equals("com.solrovia.playfi.dlna.now_playing_fragment")) {
                activity.showNowPlayingFragment();
            } else if (action.equals("com.solrovia.playfi.dlna.now_playing_queue_fragment")) {
                activity.showNowPlayingQueueFragment();
            } else if (action.equalsIgnoreCase("com.solrovia.playfi.dlna.content_fragment")) {
                // Error toasts appear only when the content fragment is on top.
                if (activity.isTopActivity("ContentFragment")) {
                    DlnaResponseError responseError = (DlnaResponseError) intent.getSerializableExtra("com.solrovia.playfi.dlna.extras.error_code");
                    // -1 means no toast. NO_AUDIO_FOUND_FOR_THIS_CALL and any other error stay
                    // silent; only NO_AUDIO_FOUND shows a message.
                    int stringResId = -1;
                    if (responseError == DlnaResponseError.NO_AUDIO_FOUND) {
                        stringResId = R.string.No_Audio_Content_Found;
                    } else if (responseError == DlnaResponseError.NO_AUDIO_FOUND_FOR_THIS_CALL) {
                        stringResId = -1;
                    }

                    if (stringResId != -1) {
                        if (!activity.isFinishing()) {
                            Toast.makeText(activity.getApplicationContext(), stringResId, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else if (action.equals("com.solrovia.playfi.dlna.now_playing_failure")) {
                // Here the error code travels as an int resource id, with the failure itself in a
                // separate serializable DlnaException extra.
                int messageId = intent.getIntExtra("com.solrovia.playfi.dlna.extras.error_code", 0);

                DlnaException errorEnum = (DlnaException) intent.getSerializableExtra("com.solrovia.playfi.dlna.extras.error_code_enum");
                boolean isQueueShowing = intent.getBooleanExtra("com.solrovia.playfi.dlna.extras.clear_queue_on_failure_boolean", false);
                // Without an exception extra, the activity receives a null error enum.
                if (errorEnum != null) {
                    dlnaErrorEnum = errorEnum.getErrorEnum();
                } else {
                    dlnaErrorEnum = null;
                }

                activity.onNowPlayingFailure(messageId, dlnaErrorEnum, isQueueShowing);
            } else if (action.equals("com.solrovia.playfi.dlna.pop_now_playing_fragment")) {
                int messageId = intent.getIntExtra("com.solrovia.playfi.dlna.extras.error_code", 0);
                // A positive id is shown as a string resource; 0, the default, shows nothing.
                if (!activity.isFinishing() && messageId > 0) {
                    Toast.makeText(activity.getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
                }
                activity.popNowPlayingFragment();
            } else if (action.equals("pop_now_playing_queue_now_playing_fragment")) {
                activity.popNowPlayingQueueToNowPlayingFragment();
            } else if (action.equals("com.solrovia.playfi.dlna.pop_now_playing_queue_fragment")) {
                int messageId = intent.getIntExtra("com.solrovia.playfi.dlna.extras.error_code", 0);
                if (!activity.isFinishing() && messageId > 0) {
                    Toast.makeText(activity.getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
                }
                activity.popNowPlayingQueueFragment();
            } else if (action.equals("com.solrovia.playfi.dlna.pop_now_playing_queue_transit_to_now_playing_fragment")) {
                // If returning to an existing now-playing screen fails, a new one is shown.
                if (!activity.returnToNowPlayingFragment()) {
                    activity.showNowPlayingFragment();
                }
            } else if (action.equals("com.solrovia.playfi.dlna.show_saved_preset_dialog")) {
                // Fields for the saved-preset dialog; a missing icon extra reads as 0.
                PlaybackSource audioSource = (PlaybackSource) intent.getSerializableExtra("audio_content_source_enum");
                String imageURL = intent.getStringExtra("album_art_url_string");
                int musicSourceIcon = intent.getIntExtra("service_icon_drawable_res", 0);
                String title = intent.getStringExtra("title_text_string");
                String subText1 = intent.getStringExtra("sub_text_string");
                activity.showSavedPresetDialog(audioSource, imageURL, musicSourceIcon, title, subText1);
            }
        } else {
            // Keep the intent until the activity can handle it
            ((IntentQueue) activity.intentQueue).pendingIntents.add(intent);
        }
    }
}
