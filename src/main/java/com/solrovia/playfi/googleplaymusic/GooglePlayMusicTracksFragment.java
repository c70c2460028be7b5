/*
 * Lists the tracks of the artist passed in the fragment arguments and lets the user play them.
 * LoadTracksTask fetches the tracks on a worker thread behind a spinner, then installs
 * TrackAdapter. A row tap does one of two things: it opens Now Playing if that track is already
 * the current Google Play track in the current zone, or it runs ShuffleTask to play the track with
 * the whole list as context. IconUpdateThread posts to RefreshHandler every five seconds so the
 * playing indicators are redrawn, and the lifecycle callbacks start and stop it. Dialog hiding,
 * error toasts and refreshes all go through Handler subclasses that hold the fragment only weakly,
 * so the work runs on the handler's thread and a destroyed fragment is not kept alive.
 */
package com.solrovia.playfi.googleplaymusic;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.ListFragment;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayErrorCode;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicException;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.PlaybackIndicatorView;

import java.lang.ref.WeakReference;
import java.util.List;

public class GooglePlayMusicTracksFragment extends ListFragment {

	/**
	 * Holds the loading spinner; showLoading and showList toggle it against the list view.
	 */
	private LinearLayout progressContainer;
	private TextView emptyText;
	private final String logTag = "com.solrovia.playfi";
	private final String logPrefix = "GooglePlayMusicArtistsTrackListFragment - ";
	/**
	 * Non-null only while a row's popup is open, which is how isMenuShowing pauses the periodic
	 * refresh.
	 */
	PopupMenu trackMenu;
	/**
	 * Created in onCreateView or onResume when null, then terminated and nulled in onPause, onStop
	 * and onDestroy.
	 */
	private IconUpdateThread iconUpdateThread;
	private RefreshHandler nowPlayingRefreshHandler;
	/**
	 * onActivityCreated sets this and onPause and onStop clear it; onResume reloads only while it
	 * is false and SessionFlags reports an active session.
	 */
	private boolean tracksLoaded;
	private GooglePlayArtist artist;
	/**
	 * LoadTracksTask writes this on a worker thread and it stays null until the first load
	 * returns; the adapter, row clicks and ShuffleTask all read it.
	 */
	private List<GooglePlayTrack> tracks;
	/**
	 * Taken once in initViews and scanned by title in findAlbumForTrack.
	 */
	private List<GooglePlayAlbum> albums;
	protected GooglePlayTrackOptions itemOverlay;
	/**
	 * Built lazily by showProgressDialog and set back to null when hidden, so each show after a
	 * hide creates a fresh dialog.
	 */
	private ProgressDialog progressDialog;
	TrackAdapter adapter;
	ShuffleTask playTrackTask;
	private LoadTracksTask loadTracksTask;
	private SessionCheckTask sessionTask;
	/**
	 * Built with the fragment, so its messages run on the thread that constructed the fragment.
	 */
	private ProgressDialogHandler progressDialogHandler = new ProgressDialogHandler(this);
	private ErrorHandler errorHandler = new ErrorHandler(this);

	private PlayerManager playerManager;
	private PlayFiController controller;
	GooglePlayMusicManager googlePlayMusic;
	private AppSession deviceSession;


	/**
	 * Called to cancel any tasks that are running within this fragment
	 */
	private void cancelRunningTasks() {

		// cancel(true) may interrupt the worker, and onCancelled runs in place of onPostExecute.
		if (playTrackTask != null) {
			playTrackTask.cancel(true);
		}

		if (loadTracksTask != null) {
			loadTracksTask.cancel(true);
		}

		if (itemOverlay != null) {
			itemOverlay.dismiss();
		}

		if (sessionTask != null) {
			sessionTask.cancel(true);
		}

		// Nulled so isMenuShowing turns false and the periodic refresh resumes.
		if (trackMenu != null) {
			trackMenu.dismiss();
			trackMenu = null;
		}

		// A cancelled task never reaches its own hide step, so the dialog is hidden here as well.
		postHideProgress();
	}

	/**
	 * Show the list and hide the progress container
	 */
	private void showList() {

		progressContainer.setVisibility(View.GONE);
		getListView().setVisibility(View.VISIBLE);

	}

	/**
	 * Alert progress bar to hide in UI thread from another thread
	 */
	final void postHideProgress() {

		// handleMessage never reads the what value, so any message to this handler hides the
		// dialog.
		progressDialogHandler.sendEmptyMessage(0);

	}

	/**
	 * Lets worker code ask for the dialog to be hidden. The weak reference means a pending message
	 * does not keep the fragment alive.
	 */
	static class ProgressDialogHandler extends Handler {
		private final WeakReference<GooglePlayMusicTracksFragment> fragmentRef;

		ProgressDialogHandler(GooglePlayMusicTracksFragment fragment) {
			this.fragmentRef = new WeakReference<GooglePlayMusicTracksFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the fragment has already been collected, the message is simply dropped.
			GooglePlayMusicTracksFragment fragment = fragmentRef.get();
			if (fragment != null) {
				fragment.hideProgressDialog(msg);
			}
		}
	}

	/**
	 * Initialize variables
	 */
	private void initViews() {
		// getView must be non-null and googlePlayMusic must already be set, so this runs from
		// onActivityCreated, after onCreateView.
		progressContainer = (LinearLayout) getView().findViewById(R.id.progressContainer);
		emptyText = (TextView) getView().findViewById(android.R.id.empty);
		trackMenu = null;
		albums = googlePlayMusic.getAlbums();

		if (getArguments() != null) {
			// If there are no arguments, artist stays null and onActivityCreated then finishes the
			// activity.
			artist = (GooglePlayArtist) getArguments().getSerializable("artistobject");
		}
	}

	/**
	 * Sets up the progress dialog if it doesn't exist and shows it
	 */
	final void showProgressDialog() {
		if (progressDialog == null) {
			createProgressDialog();
		}
		// createProgressDialog needs getActivity, so this must run while the fragment is attached.
		progressDialog.show();
	}

	/**
	 * Hides the progress dialog
	 */
	private void hideProgressDialog(Message msg){

		// Acts only on a showing dialog; one that was built but never shown is kept for reuse.
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.hide();
				progressDialog.cancel();
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// ignore
			}


			// Nulled so the next showProgressDialog builds a new dialog.
			progressDialog = null;
		}

	}

	/**
	 * Creates the progress dialog
	 */
	private void createProgressDialog() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.Please_Wait));
		// Back and outside taps cannot close it; only the hide path and the key listener deal with
		// it.
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new ProgressDialogKeyListener());
	}

	/**
	 * Sets up adapter to display items
	 */
	private void setUpAdapter() {

		// The adapter wraps the same list object that LoadTracksTask stored, which is non-empty
		// whenever this is called.
		adapter = new TrackAdapter(getActivity(), tracks);
		setListAdapter(adapter);

	}

	/**
	 * Opens the GooglePlayMusicNowPlayingActivity
	 */
	private void openNowPlaying() {

		// Hides the dialog before leaving; request code 0 matches openAlbum.
		progressDialogHandler.sendEmptyMessage(0);
		Intent intent = new Intent(getActivity(), GooglePlayMusicNowPlayingActivity.class);
		startActivityForResult(intent, 0);

	}

	/**
	 * Show the progress container
	 */
	private void showLoading() {
		progressContainer.setVisibility(View.VISIBLE);
		getListView().setVisibility(View.GONE);
	}

	/**
	 * The task for playing the selected track, or all tracks shuffled if no track is given
	 *
	 */
	class ShuffleTask extends AsyncTask<GooglePlayTrack, Void, PlayerError> {

		/**
		 * Set when doInBackground throws. onPostExecute checks it before the returned PlayerError,
		 * so it takes precedence.
		 */
		Exception error;

		@Override
		protected PlayerError doInBackground(GooglePlayTrack... tracks1) {

			try {

				// With no argument, playTracks plays the whole list with shuffle set to true. With
				// a track, playTrack starts that track with the list as context, and only the
				// first argument is used.
				if (tracks1 == null || tracks1.length == 0) { //if no argument, we continue with shuffle
					return googlePlayMusic.playTracks(tracks, true, deviceSession.getCurrentZone());
				} else {
					return googlePlayMusic.playTrack(tracks1[0], tracks, deviceSession.getCurrentZone());
				}

			} catch (Exception e) {
				e.printStackTrace();
				error = e;
				// A null result always comes with error set, so onPostExecute takes the toast
				// branch.
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			postHideProgress();
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			showProgressDialog();

		}

		@Override
		protected void onPostExecute(PlayerError currentError) {

			super.onPostExecute(currentError);

			// Appending "" turns a null exception message into the text "null" instead of passing
			// null to the toast.
			if (error != null) {

				Toast.makeText(getActivity(), error.getMessage() + "", Toast.LENGTH_SHORT).show();
				postHideProgress();
			} else {
				//alert fragment that the controlling has ended accordingly
				if (currentError == PlayerError.NO_ERROR) {
					openNowPlaying();
				} else {

					// handleErrorMessage turns the error into a toast and hides the dialog.
					Message msg = errorHandler.obtainMessage();
					msg.obj = currentError;
					errorHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Move all UI work required for error message to the UI thread
	 */
	private void handleErrorMessage(Message msg) {

		// msg.obj must be a non-null PlayerError, because a switch on null throws
		// NullPointerException. FILE_SIZE_TOO_SMALL and AUDIO_DURATION_TOO_SHORT share one
		// message, and any error not listed falls to the default text.
		final PlayerError playerError = (PlayerError) msg.obj;
		int textId;

		switch (playerError) {
			case FILE_SIZE_TOO_SMALL:
			case AUDIO_DURATION_TOO_SHORT:
				textId = R.string.File_Format_Error_Too_Short;
				break;
			case SAMPLE_RATE_NOT_SUPPORTED:
				textId = R.string.File_Format_Error_Sample_Rate;
				break;
			case BIT_DEPTH_NOT_SUPPORTED:
				textId = R.string.File_Format_Error_Bit_Depth;
				break;
			case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
				textId = R.string.File_Format_Error_Channels;
				break;
			case UNKNOWN_FILE_FORMAT:
				textId = R.string.File_Format_Error_Unknown;
				break;
			case UNSUPPORTED_FILE_FORMAT:
				textId = R.string.File_Format_Error_Unsupported;
				break;
			case INVALID_METADATA:
				textId = R.string.No_Device_Id_Message;
				break;
			default:
				textId = R.string.Server_Temporarily_Unavailable;
		}

		// The dialog is hidden first so the toast is not covered by it.
		progressDialogHandler.sendEmptyMessage(0);
		Toast.makeText(getActivity(), textId, Toast.LENGTH_LONG).show();
	}

	/**
	 * Main handler from the error message
	 * Forwards on to error handling UI thread method above.
	 */
	static class ErrorHandler extends Handler {

		/**
		 * Same weak-reference pattern as ProgressDialogHandler; messages are dropped once the
		 * fragment is collected.
		 */
		private final WeakReference<GooglePlayMusicTracksFragment> fragmentRef;

		ErrorHandler(GooglePlayMusicTracksFragment fragment) {
			this.fragmentRef = new WeakReference<GooglePlayMusicTracksFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {

			GooglePlayMusicTracksFragment fragment = fragmentRef.get();
			if ( fragment != null) {
				fragment.handleErrorMessage(msg);
			}

		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		AppLog.debug(logTag, logPrefix + "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);

		getListView().setFastScrollEnabled(false);

		// Repeats the lookups from onCreateView; they have no effect when the fields are already
		// set.
		if (controller == null) {
			controller = PlayFiController.getInstance();
		}

		if (playerManager == null) {
			playerManager = PlayerManager.getInstance();
		}

		if (googlePlayMusic == null){
			googlePlayMusic = GooglePlayMusicManager.getInstance();
		}

		deviceSession = AppSession.getInstance();

		// Set before the load starts, so the onResume that follows does not start a second load.
		tracksLoaded = true;

		initViews();

		// With no artist there is nothing to list, so the hosting activity is closed.
		if (artist != null) {
			loadTracksTask = new LoadTracksTask();
			loadTracksTask.execute();
		} else {
			getActivity().finish();
		}

	}

	/**
	 * The task for loading Google Play Music tracks
	 *
	 */
	class LoadTracksTask extends AsyncTask<Void, Void, Void> {

		private LoadTracksTask() {
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Writes the shared tracks field off the UI thread; onPostExecute reads it back on the
			// UI thread.
			tracks = googlePlayMusic.getTracksForArtist(artist);
			return null;

		}

		@Override
		protected void onPreExecute() {

			showLoading();

		}

		@Override
		protected void onPostExecute(Void unused) {

			super.onPostExecute(unused);

			// The list is shown before the empty check so that the empty text view is visible when
			// no tracks come back.
			showList();

			//if empty, show no matching tracks error

			if (tracks == null || tracks.size() == 0) {

				emptyText.setText(R.string.No_Matching_Tracks);

			} else {

				setUpAdapter();

				getListView().setOnScrollListener(new ListScrollListener(GooglePlayMusicTracksFragment.this));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		AppLog.debug(logTag, logPrefix + "onCreateView()");

		if (controller == null) {
			controller = PlayFiController.getInstance();
		}

		if (playerManager == null) {
			playerManager = PlayerManager.getInstance();
		}

		if (googlePlayMusic == null){
			googlePlayMusic = GooglePlayMusicManager.getInstance();
		}

		deviceSession = AppSession.getInstance();

		// This layout supplies the progressContainer and android.R.id.empty views that initViews
		// looks up.
		final View view = inflater.inflate(R.layout.generic_fragment_list_with_progressbar_and_empty_text, container, false);

		// A new handler is made with each view, and IconUpdateThread posts to whichever one is
		// current.
		nowPlayingRefreshHandler = new RefreshHandler(this);

		//setup the thread for updating the icons
		if (iconUpdateThread == null) {
			iconUpdateThread = new IconUpdateThread();
			iconUpdateThread.start();
		}

		return view;

	}

	/**
	 * The adapter class for the artist's track listing.
	 *
	 */
	class TrackAdapter extends ArrayAdapter<GooglePlayTrack> {

		private Context context;
		private LayoutInflater inflater;
		/**
		 * The same list object the fragment held at construction; a later reload builds a new
		 * adapter instead of changing this one.
		 */
		private List<GooglePlayTrack> tracks;
		private boolean busy;

		TrackAdapter(Context context, List<GooglePlayTrack> tracks) {

			super(context, R.layout.generic_list_item_text_subtext_playicon_menu, tracks);

			this.context = context;
			this.tracks = tracks;
			this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.busy = false;
			// Assigns the fragment's playerManager field, not a field of the adapter.
			playerManager = PlayerManager.getInstance();

		}

		/**
		 * Turning busy off triggers a redraw; turning it on only records the flag.
		 */
		public void setBusy(boolean busy) {

			this.busy = busy;

			if (!this.busy) {
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			// Counts come from this adapter's own list reference rather than ArrayAdapter's
			// storage.
			return tracks.size();
		}

		@Override
		public GooglePlayTrack getItem(int position) {
			return tracks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Checks if menu is showing
		 * @return true if showing
		 */
		public boolean isMenuShowing(){
			// refreshAdapter calls this so the list is not redrawn while a row's popup is open.
			return trackMenu != null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TrackViewHolder viewHolder;

			// Inflates the row only once and caches its child views in the tag; recycled rows
			// reuse them.
			if (convertView == null) {

				viewHolder = new TrackViewHolder();
				convertView = inflater.inflate(R.layout.generic_list_item_text_subtext_playicon_menu, parent, false);
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.text1);
				viewHolder.subtitleView = (TextView) convertView.findViewById(R.id.text2);
				viewHolder.playingIndicator = new PlaybackIndicatorView(convertView);
				viewHolder.menuButton = (ImageView) convertView.findViewById(R.id.context_menu);

				convertView.setTag(viewHolder);

			} else {

				viewHolder = (TrackViewHolder) convertView.getTag();
			}

			GooglePlayTrack track = tracks.get(position);

			viewHolder.titleView.setText(track.getTrackName());

			// If we have an artist, set it to the subtitle
			if(!org.apache.commons.lang3.StringUtils.isBlank(track.getArtistNameForCurrentTrack())) {
				viewHolder.subtitleView.setText(track.getArtistNameForCurrentTrack());
			}

			//show play icon if current track
			if (googlePlayMusic.getCurrentTrack() != null && googlePlayMusic.getCurrentTrack().getTrackID() != null && googlePlayMusic.getCurrentTrack().getTrackID().equalsIgnoreCase(track.getTrackID()) && PlayerManager.getInstance().getPlaybackSource(AppSession.getInstance().getCurrentZone()) == PlaybackSource.GOOGLE_PLAY_MEDIA && (PlayerManager.getInstance().isPlaying(AppSession.getInstance().getCurrentZone())|| PlayerManager.getInstance().isPaused(AppSession.getInstance().getCurrentZone()))) {

				// Reached when the track ID matches the current track ignoring case, and the
				// current zone is playing or paused from GOOGLE_PLAY_MEDIA.
				viewHolder.playingIndicator.setVisibility(View.VISIBLE);
				viewHolder.playingIndicator.startIndicators();

			} else {
				// Recycled rows may still carry a running indicator from an earlier track, so it
				// is reset here.
				viewHolder.playingIndicator.setVisibility(View.GONE);
				viewHolder.playingIndicator.resetIndicators();
			}

			// A fresh listener on every bind, so the menu acts on the track this row shows now.
			viewHolder.menuButton.setOnClickListener(new TrackMenuClickListener(GooglePlayMusicTracksFragment.this, track));

			return convertView;

		}

		protected class TrackViewHolder {

			public TextView titleView;
			public TextView subtitleView;
			PlaybackIndicatorView playingIndicator;
			public ImageView menuButton;
		}

	}

	/**
	 * Method to show the popup menu
	 *
	 */
	void showTrackMenu(View view, final GooglePlayTrack track) {

		// Stored in trackMenu so isMenuShowing reports true until cancelRunningTasks clears it.
		trackMenu = new PopupMenu(getActivity(), view);
		MenuInflater inflate = trackMenu.getMenuInflater();
		inflate.inflate(R.menu.google_play_music_artist_track_menu, trackMenu.getMenu());
		trackMenu.setOnMenuItemClickListener(new TrackMenuItemClickListener(this, track));

		trackMenu.setOnDismissListener(new MenuDismissListener(this));
		trackMenu.show();

	}

	/**
	 * Method to show the bottom panel menu
	 *
	 */
	void showItemOverlay(final Object track) {
		// Kept in itemOverlay so that cancelRunningTasks and onDestroy can dismiss it.
		itemOverlay = new GooglePlayTrackOptions(getActivity(), track, new TrackOptionsListener(this), null);
	}

	/**
	 * Finds the album for the selected track.
	 * Searches the album list to find a name match.
	 *
	 */
	GooglePlayAlbum findAlbumForTrack(GooglePlayTrack track) {

		// A linear scan returns the first album whose title exactly equals the track's album name,
		// case-sensitive. For example, with two albums titled "Live", the first one in the list
		// wins. It returns null if the list is null or empty, if either name is null, or if
		// nothing matches.
		if(albums != null && albums.size() > 0){

			for (GooglePlayAlbum album : albums) {
				if(album!=null && track!=null && track.getAlbumNameForCurrentTrack()!=null && album.getAlbumTitle()!=null && track.getAlbumNameForCurrentTrack().equals(album.getAlbumTitle())) {
					return album;
				}
			}
		}

		return null;
	}

	/**
	 * Opens the page of the given album
	 *
	 */
	void openAlbum(GooglePlayAlbum album) {

		Intent intent = new Intent(getActivity(), GooglePlayMusicAlbumFragmentActivity.class);
		Bundle bundle = new Bundle();
		// The album travels serialized under the key "albumobject".
		bundle.putSerializable("albumobject", album);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);

	}

 	/**
	 * Updates the list of now playing icons on a background thread
	 *
	 */
	private class IconUpdateThread extends Thread {

		/**
		 * 1 while the loop should run; terminate sets it to 0.
		 */
		int running;

		public void terminate() {

			AppLog.debug(logTag, logPrefix + "NowPlayingIconUpdateThread - terminate()");
			this.running = 0;
		}

		@Override
		public void run() {

			AppLog.debug(logTag, logPrefix + "NowPlayingIconUpdateThread - RUN()");
			this.running = 1;

			// Posts one refresh and then sleeps 5000 ms, so indicators update about every five
			// seconds. After terminate, the loop ends within one sleep.
			while (running == 1) {

				Message msg = nowPlayingRefreshHandler.obtainMessage();
				nowPlayingRefreshHandler.sendMessage(msg);

				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					AppLog.error("com.playfi", "Activity - Thread Interrupted" + e);
				}
			}
		}
	}

	/**
	 * Refreshes the list of now playing icons
	 *
	 */
	static class RefreshHandler extends Handler {

		private final WeakReference<GooglePlayMusicTracksFragment> fragmentRef;

		private RefreshHandler(GooglePlayMusicTracksFragment fragment) {
			this.fragmentRef = new WeakReference<GooglePlayMusicTracksFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			GooglePlayMusicTracksFragment fragment = fragmentRef.get();
			if ( fragment != null) {
				fragment.refreshAdapter(msg);
			}

		}

	}

	/**
	 * Refresh the track listing
	 *
	 */
	private void refreshAdapter(Message msg) {

		// The adapter is null until the first non-empty load, so nothing is refreshed before then.
		if (adapter != null && !adapter.isMenuShowing()) {
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Plays the clicked track, or opens Now Playing if it is already the current track
	 *
	 */
	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {

		GooglePlayTrack track = tracks.get(position);

		// Uses the same current-track test as TrackAdapter.getView. If it passes, the track is not
		// restarted and Now Playing opens instead.
		if ((playerManager.isPlaying(deviceSession.getCurrentZone()) || playerManager.isPaused(deviceSession.getCurrentZone())) && playerManager.getPlaybackSource(deviceSession.getCurrentZone()) == PlaybackSource.GOOGLE_PLAY_MEDIA && googlePlayMusic.getCurrentTrack() != null && googlePlayMusic.getCurrentTrack().getTrackID() != null && googlePlayMusic.getCurrentTrack().getTrackID().equalsIgnoreCase(track.getTrackID())) {
			openNowPlaying();
		} else {
			// Each click builds a new task; only the latest one is kept for cancelRunningTasks.
			playTrackTask = new ShuffleTask();
			playTrackTask.execute(track);
		}

	}

	/**
	 * Check if the user's session is valid and reconnect.
	 *
	 */
	private class SessionCheckTask extends AsyncTask<Void, Boolean, Boolean> {

		/**
		 * Set only when checkSession throws, and stays null otherwise.
		 */
		GooglePlayErrorCode errorEnum;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				return googlePlayMusic.checkSession();

			} catch (GooglePlayMusicException e) {
				e.printStackTrace();
				errorEnum = e.getErrorEnum();
			}
			// Reached only after an exception, so a failed check returns false.
			return false;
		}

		@Override
		protected void onCancelled() {

			postHideProgress();
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {

			showProgressDialog();
			super.onPreExecute();

			// The flag is set before the check runs, which lets onResume's reload test pass later.
			SessionFlags.getInstance().setRefreshNeeded(true);
		}

		@Override
		protected void onPostExecute(Boolean bool) {

			postHideProgress();

			super.onPostExecute(bool);

			// A timeout shows the network alert and stops. Otherwise, if the manager reports no
			// active session, the activity finishes with result code 673 for its caller.
			if (errorEnum == GooglePlayErrorCode.CONNECTION_TIMEOUT) {
				showNetworkError();
				return;
			} else if (!googlePlayMusic.isSessionActive()) {
				getActivity().setResult(673);
				getActivity().finish();
				return;
			}

			// Tracks reload only when the check returned true and an artist is known.
			if (bool == true) {
				if (artist != null) {
					loadTracksTask = new LoadTracksTask();
					loadTracksTask.execute();
				}
			}
		}
	}

	/**
	 * Shows an alert if the network connection failed
	 *
	 */
	public void showNetworkError() {

		AlertDialogHelper alertDialogHelper = new AlertDialogHelper();

		NetworkErrorClickListener dialogListener = new NetworkErrorClickListener(this);

		// The title and message come from string resources, there is no second button label, and
		// dialogListener receives the clicks.
		alertDialogHelper.show(getActivity(), getString(R.string.Network_Connection_Failure), getString(R.string.Please_Try_Again_Later), getString(R.string.OK), null, dialogListener, false);

	}

	//refresh tracks
	public void startSessionCheck() {
		// Each call replaces sessionTask, so only the most recent check can be cancelled.
		sessionTask = new SessionCheckTask();
		sessionTask.execute();
	}

	/**
	 * Called when the fragment is stopped
	 *
	 */
	@Override
	public void onStop() {
		super.onStop();

		// The thread is stopped in both onPause and onStop. Whichever runs first does it, and
		// nulling the field makes the second a no-op.
		if (iconUpdateThread != null) {

			AppLog.info(logTag, "onStop() - terminating mIconUpdateThread");
			iconUpdateThread.terminate();
			iconUpdateThread = null;

		}

		tracksLoaded = false;

	}

	/**
	 * Called when the fragment is paused
	 *
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (iconUpdateThread != null) {

			AppLog.info(logTag, "onPause() - terminating mIconUpdateThread");
			iconUpdateThread.terminate();
			iconUpdateThread = null;

		}

		// Clearing this makes onResume reload the tracks once the session flag is active.
		tracksLoaded = false;

	}

	/**
	 * Resumes the view
	 * Reloads the tracks if the session is active and they are not loaded
	 *
	 */
	@Override
	public void onResume() {
		super.onResume();

		//setup the thread for refreshing the Now Playing icons
		if (iconUpdateThread == null) {
			// Restarts the refresher that onPause stopped.
			iconUpdateThread = new IconUpdateThread();
			iconUpdateThread.start();
		}

		//refresh the adapter
		if (adapter != null) {
			// Redraws immediately instead of waiting up to five seconds for the thread's first
			// post.
			adapter.notifyDataSetChanged();
		}

		if (SessionFlags.getInstance().isRefreshNeeded() && !tracksLoaded) {
			if (artist != null) {
				loadTracksTask = new LoadTracksTask();
				loadTracksTask.execute();
			}
		}

	}

	/**
	 * Clean up resources
	 *
	 */
	@Override
	public void onDestroy() {

		if (iconUpdateThread != null) {

			AppLog.info(logTag, "onDestroy() - terminating mIconUpdateThread");
			iconUpdateThread.terminate();
			iconUpdateThread = null;

		}

		// The overlay is dismissed here and again inside cancelRunningTasks.
		if(itemOverlay != null){
			itemOverlay.dismiss();
		}

		// Cancels tasks and hides the dialog before the fragment is torn down.
		cancelRunningTasks();
		super.onDestroy();
	}
}
