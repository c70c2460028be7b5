/*
 * Shows a paged list of radio stations and starts or shows the chosen one. createTask gives a
 * FetchRadiosTask for each requested page; the task calls jukeManager.getRadios off the UI thread
 * and broadcasts a success or failure intent using the actions from getSuccessAction and
 * getFailureAction. loadResults reads the "ResultSet" extra of that intent into radioDataSet, and
 * getItems2 turns it into rows. saveState and restoreState carry radioDataSet across recreation.
 * Tapping a row starts that radio, or broadcasts a now-playing request when the same radio is
 * already playing or paused in the current zone.
 */
package com.solrovia.playfi.juke.ui.radio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.juke.ui.JukeSingleton;
import com.solrovia.playfi.juke.ui.browse.JukeListFragment;
import com.solrovia.playfi.sdk.juke.DataSet;
import com.solrovia.playfi.sdk.juke.JukeConstants;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.RadioDataSet;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> This Fragment displays a list of radios.</p>
 */
public class JukeRadioFragment extends JukeListFragment {

	/**
	 * Latest page result, set by loadResults or restoreState and null before either runs;
	 * getDataSet exposes it and saveState serializes it.
	 */
	private RadioDataSet radioDataSet;

	@Override
	protected boolean supportsPaging() {
		// Enables paging, so createTask receives a page index and size that FetchRadiosTask passes
		// straight to getRadios.
		return true;
	}

	@Override
	protected CharSequence getTitle() {
		return getString(R.string
            .Radio);
	}

	@Override
	protected String getFragmentTag() {
		return "JukeRadioFragment";
	}

	@Override
	protected Object getDataSet() {
		return radioDataSet;
	}

	@Override
	protected BackgroundTask2<Void, Void, ?> createTask(int pageIndex, int pageSize) {
		return new FetchRadiosTask(pageIndex, pageSize);
	}

	/**
	 * Builds one art, text and play-icon row per radio, with its name, its 128x128 image URL and
	 * the Radio object itself as row data, which onItemSelected and isCurrentlyPlaying later read
	 * back. A null input gives an empty list, and a non-RadioDataSet input throws.
	 */
	@Override
	protected List<ListItem> getItems2(Object object) {
		List<ListItem> items = new ArrayList<ListItem>();

		if (object != null) {
			if (object instanceof RadioDataSet) {
				com.solrovia.playfi.sdk.juke.Radio[] radios = ((RadioDataSet) object).getRadios();
				for (com.solrovia.playfi.sdk.juke.Radio radio : radios) {
					// Null entries are skipped, so the row count can be lower than the array
					// length.
					if (radio != null) {
						String radioName = radio.getName();
						String radioImage = radio.getImageUrl(JukeConstants.ImageSize.MEDIUM_IMAGE_128X128);

						ListItem item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_PLAYICON);
						item.setText(radioName);
						item.setImageUrl(radioImage);
						item.setData(radio);
						items.add(item);
					}
				}
			} else {
				throw new IllegalStateException("getListDataSet invoked with a type other than GenreDataSet");
			}
		}
		return items;
	}

	@Override
	protected void saveState(Bundle outState, String stateKey) {
		// Stored under the caller's key; restoreState reads the same key back.
		outState.putSerializable(stateKey, radioDataSet);
	}

	@Override
	protected void restoreState(Bundle inState, String stateKey) {
		radioDataSet = (RadioDataSet) inState.getSerializable(stateKey);
	}

	@Override
	protected int loadResults(Intent intent) {
		// Reads the extra that FetchRadiosTask.onPostExecute puts under "ResultSet" and returns
		// the number of radios, for example 20 for a 20-radio page, or 0 when the set or its array
		// is null.
		radioDataSet = (RadioDataSet) intent.getSerializableExtra("ResultSet");

		int itemCount = 0;
		if (radioDataSet != null && radioDataSet.getRadios() != null) {
			itemCount = radioDataSet.getRadios().length;
		}

		return itemCount;
	}

	@Override
	protected String getSuccessAction() {
		return "com.solrovia.playfi.juke.radio_success";
	}

	@Override
	protected String getFailureAction() {
		return "com.solrovia.playfi.juke.radio_fail";
	}

	@Override
	protected void onItemSelected(AdapterView<?> parent, View view, int position, long id, ListItem item) {
		// Rows whose data is not a Radio are ignored.
		if (item != null && (item.getData() instanceof com.solrovia.playfi.sdk.juke.Radio)) {
			onRadioSelected(item);
		}
	}

	@Override
	protected boolean isCurrentlyPlaying(ListItem item, int position) {
		// True only when the current zone is playing or paused, its source is JUKE_RADIO,
		// jukeManager has a radio, and that radio's id equals the id of this row's radio;
		// onRadioSelected applies the same test.
		PlayerManager pm = PlayerManager.getInstance();
		if ((pm.isPlaying(ApplicationSingleton.getInstance().getCurrentZone()) ||
				pm.isPaused(ApplicationSingleton.getInstance().getCurrentZone()))
				&& pm.getPlaybackSource(ApplicationSingleton.getInstance().getCurrentZone()) == PlaybackSource.JUKE_RADIO
				&& jukeManager.getRadio() != null) {

			// Relies on getItems2 having stored a Radio as row data.
			com.solrovia.playfi.sdk.juke.Radio item_radio = (com.solrovia.playfi.sdk.juke.Radio) item.getData();
			if (item_radio != null && item_radio.getId().equals(jukeManager.getRadio().getId())) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}


	/**
	 * Re-selecting the radio that is already active opens the now-playing screen instead of
	 * restarting the stream.
	 */
	private void onRadioSelected(ListItem item) {
		PlayerManager pm = PlayerManager.getInstance();

		com.solrovia.playfi.sdk.juke.Radio radio = (com.solrovia.playfi.sdk.juke.Radio) item.getData();

		// Determine whether the selected radio is currently playing
		boolean selectingAlreadyPlayingTrack = (pm.isPaused(ApplicationSingleton.getInstance().getCurrentZone()) || pm
				.isPlaying(ApplicationSingleton.getInstance()
						.getCurrentZone()))
				&& (pm.getPlaybackSource(ApplicationSingleton.getInstance().getCurrentZone()) == PlaybackSource.JUKE_RADIO)
				&& (jukeManager.getRadio() != null)
				&& (radio.getId().equals(jukeManager.getRadio().getId()));

		AppLog.log(LOG_TAG, "startTrack - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack);

		if (!selectingAlreadyPlayingTrack) {
			playRadio(radio);
		} else {
			showNowPlaying();
		}
	}

	private void playRadio(com.solrovia.playfi.sdk.juke.Radio radio) {
		// Loads the radio in RADIO play mode. A false result means the load was not started, and
		// the user sees a short "please wait" toast instead.
		boolean loaded = JukeSingleton.getInstance().loadTracks(getBroadcastManager(), null, radio, false, 0, 0, null, null, JukeConstants.PlayMode.RADIO, false);

		if (!loaded) {
			Toast.makeText(
					getActivity(),
					getResources().getString(R.string
                        .Please_Wait),
					Toast.LENGTH_SHORT).show();

		}
	}

	private void showNowPlaying() {
		// Sends a local broadcast asking for the now-playing radio screen, marked as not
		// cancellable.
		Intent nowPlayingIntent = new Intent();
		nowPlayingIntent.setAction("com.solrovia.playfi.juke.now_playing_radio_fragment");
		nowPlayingIntent.putExtra("com.solrovia.playfi.juke.extra.cancellable", false);
		getBroadcastManager().sendBroadcast(nowPlayingIntent);
	}

	/**
	 * Runs one page request. doInBackground leaves the result or the errors in fields, which
	 * onPostExecute then reads on the UI thread to build the outgoing intent.
	 */
	private class FetchRadiosTask extends BackgroundTask<Void, Void, JukeErrorCode> {

		private RadioDataSet resultSet;

		private com.solrovia.playfi.sdk.juke.Error[] errors;

		private final int pageIndex;

		private final int pageSize;

		public FetchRadiosTask(int pageIndex, int pageSize) {
			this.pageIndex = pageIndex;
			this.pageSize = pageSize;
		}

		@Override
		protected JukeErrorCode doInBackground(Void... params) {
			try {
				resultSet = JukeRadioFragment.this.jukeManager.getRadios(pageIndex, pageSize);
			} catch (JukeException e) {
				// The errors array is kept for the failure intent, and the exception's error code
				// becomes the task result.
				errors = e.getErrors();
				return e.getErrorEnum();
			}
			return JukeErrorCode.SUCCESS;
		}

		@Override
		protected void onPostExecute(JukeErrorCode result) {
			// Success needs both a SUCCESS code and a non-null result; otherwise the failure
			// branch runs, with errors still null if no exception occurred.
			if (result == JukeErrorCode.SUCCESS && resultSet != null) {
				Intent successIntent = new Intent();
				successIntent.setAction(JukeRadioFragment.this.getSuccessAction());
				successIntent.putExtra("ResultSet", resultSet);

				DataSet dataSet = resultSet;
				int count;
				if (dataSet != null) {
					count = dataSet.getCount();
				} else {
					count = 0;
				}

				// No more data when nothing was returned or the last page has been reached
				boolean noMoreData = true;
				// There is more data only when this page is non-empty and count plus offset falls
				// short of the total size. With offset 40 and count 20, a size of 60 gives 60 ==
				// 60, so no more data; a size of 100 leaves more.
				if (count != 0) {
					DataSet pageDataSet = resultSet;
					if (pageDataSet == null || count + pageDataSet.getOffset() != resultSet.getSize()) {
						noMoreData = false;
					}
				}
				successIntent.putExtra("NoMoreData", noMoreData);
				JukeRadioFragment.this.getBroadcastManager().sendBroadcast(successIntent);
			} else {
				// The failure intent carries the error code enum and the server error array under
				// the extras the list fragment reads.
				Intent failureIntent = new Intent();
				failureIntent.setAction(JukeRadioFragment.this.getFailureAction());
				failureIntent.putExtra("com.solrovia.playfi.juke.extra.error_code_enum", result);
				failureIntent.putExtra("com.solrovia.playfi.juke.extra.error_object", errors);
				JukeRadioFragment.this.getBroadcastManager().sendBroadcast(failureIntent);
			}
		}
	}
}
