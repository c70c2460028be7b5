/*
 * Receives Radio.com navigation and playback broadcasts and forwards each one to the matching
 * method on the owning activity. While the activity's resumed flag is false, every intent is
 * appended to the view model's pendingIntents instead, whatever its action, and nothing is shown.
 * Once the activity is resumed, the action string picks a single handler, and a null or unlisted
 * action does nothing. Extras are passed through to the handlers that take them.
 */
package com.solrovia.playfi.radiodotcom.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.radiodotcom.ui.viewmodel.RadioDotComViewModel;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComResult;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;

class RadioDotComReceiver extends BroadcastReceiver {

	/**
	 * This reference is held for the receiver's lifetime; its resumed flag and view model are read
	 * on every broadcast.
	 */
	final RadioDotComActivity activity;

	RadioDotComReceiver(RadioDotComActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The flag is checked before the action is read, so queuing applies to every intent, even
		// one with no action.
		if (!activity.resumed) {
			// Queue intents until the activity is resumed.
			RadioDotComViewModel viewModel = (RadioDotComViewModel) activity.viewModel;
			viewModel.pendingIntents.add(intent);
			return;
		}

		final String action = intent.getAction();

		if (action != null) {
			switch (action) {

				case "com.solrovia.playfi.radio.episodes_Fragment":
					activity.showLocationSelector(intent.getExtras());
					break;

				case "com.solrovia.playfi.radio.LaunchPodcastCategoriesFragment":
					activity.showPodcastCategories();
					break;

				case "com.solrovia.playfi.radio.local_podcast_Fragment":
					activity.showLocalPodcasts();
					break;

				case "com.solrovia.playfi.radio.Launch_Local_Stations_Fragment":
					activity.showLocalStations();
					break;

				case "com.solrovia.playfi.radio.Launch_genres_Fragment":
					activity.showGenres();
					break;

				case "com.solrovia.playfi.radio.locations_Fragment":
					activity.showGenreSelection();
					break;

				case "com.solrovia.playfi.radio.Launch_all_Stations_Fragment":
					activity.showAllStations();
					break;

				case "com.solrovia.playfi.radio.LocationVerification":
					activity.handleVerificationResult(intent.getExtras());
					break;

				case "com.solrovia.playfi.radio.category_podcast_Fragment":
					activity.showLocationBrowser(intent.getExtras());
					break;

				case "com.solrovia.playfi.radio.genre_station_Fragment":
					activity.showGenreStations(intent.getExtras());
					break;

				case "com.solrovia.playfi.radio.market_station_Fragment":
					activity.showLocationStations(intent.getExtras());
					break;

				case "com.solrovia.playfi.radiodotcom.episode_details_intent_action":
					activity.showEpisodeDetailsAlert(intent.getExtras());
					break;

				case "com.solrovia.playfi.radiodotcom.ui.launch_station_now_playing_intent_action":
					activity.showNowPlayingStations();
					break;

				case "com.solrovia.playfi.radiodotcom.ui.launch_episode_now_playing_intent_action":
					activity.showNowPlayingPodcast();
					break;

				case "com.solrovia.playfi.radiodotcom.pop_now_playing":
					activity.handlePlaybackError();
					break;

				case "com.solrovia.playfi.radiodotcom.show_saved_preset_dialog":
					activity.showSavePresetDialog(intent.getExtras());
					break;

				case "com.solrovia.playfi.radiodotcom.ui.launch_now_playing_loading_intent_action":
					activity.showNowPlayingLoading();
					break;

				case "com.solrovia.playfi.radiodotcom.ui.launch_loading_progress_intent_action":
					activity.showLoadingProgress();
					break;

				case "com.solrovia.playfi.radiodotcom.now_playing_failure":

					// A missing code extra yields 0.
					int errorCode = intent.getIntExtra("com.solrovia.playfi.radiodotcom.error_code", 0);

					RadioDotComException errorException = (RadioDotComException) intent.getSerializableExtra("com.solrovia.playfi.radiodotcom.error_code_enum");

					// The error enum stays null when no exception was attached, and
					// onStationCreateFailed receives it that way.
					RadioDotComResult errorEnum = null;
					if (errorException != null) {
						errorEnum = errorException.getErrorEnum();
					}

					activity.onStationCreateFailed(errorCode, errorEnum);
					break;

				case "com.solrovia.playfi.radiodotcom_load_failure":
					// The whole intent goes to this handler, not just its extras.
					activity.showLoadFailureToast(intent);
					break;

				case "com.solrovia.playfi.radiodotcom.navigate_back_to_main_menu":
					activity.exitActivity();
					break;

			}
		}
	}
}
