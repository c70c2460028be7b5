/*
 * Drives Qobuz playback. It checks each queued track by fetching a stream URL and passing it to
 * PlayerManager, keeps a running count of how long the current track was heard, and sends START
 * and END streaming reports to the service through a persistent report queue. After each
 * successful send it retries the reports still pending. PlayQueue owns the navigation (play, next,
 * previous, shuffle, repeat) and calls back into validate() through the TrackValidator interface.
 * One shared instance holds the login, the current track and zone, and the HTTP helper. start3()
 * must run before playback or reporting, because it stores the Context, builds the helper and
 * opens the report queue; resetPlayback() undoes all of that. The remaining methods wrap
 * ServiceFilter API calls and mostly swap null result sets for empty ones.
 */
package com.solrovia.playfi.sdk.qobuz;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.solrovia.playfi.sdk.controller.PreferenceStore;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.MediaErrorCode;
import com.solrovia.playfi.sdk.player.PlaybackAction;
import com.solrovia.playfi.sdk.player.PlaybackPolicy;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerBase;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.player.PlayerListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.QobuzHandler;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.qobuz.models.Album;
import com.solrovia.playfi.sdk.qobuz.models.AlbumDataSet;
import com.solrovia.playfi.sdk.qobuz.models.AlbumDetails;
import com.solrovia.playfi.sdk.qobuz.models.ArtistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.ArtistDetails;
import com.solrovia.playfi.sdk.qobuz.models.AutoComplete;
import com.solrovia.playfi.sdk.qobuz.models.AutoCompleteDataSet;
import com.solrovia.playfi.sdk.qobuz.models.DiscoverDataSet;
import com.solrovia.playfi.sdk.qobuz.models.FileUrl;
import com.solrovia.playfi.sdk.qobuz.models.Image;
import com.solrovia.playfi.sdk.qobuz.models.Playlist;
import com.solrovia.playfi.sdk.qobuz.models.PlaylistDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.QobuzReport;
import com.solrovia.playfi.sdk.qobuz.models.Restrictions;
import com.solrovia.playfi.sdk.qobuz.models.RestrictionsCode;
import com.solrovia.playfi.sdk.qobuz.models.SearchDataSet;
import com.solrovia.playfi.sdk.qobuz.models.StreamingQualityEnum;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;
import com.solrovia.playfi.sdk.qobuz.models.UserDetails;
import com.solrovia.playfi.sdk.qobuz.models.UserLogin;
import com.solrovia.playfi.sdk.qobuz.models.UserPlaylists;
import com.solrovia.playfi.sdk.qobuz.models.UserPurchases;
import com.solrovia.playfi.validation.PlayQueue;
import com.solrovia.playfi.validation.TrackValidator;
import com.solrovia.playfi.validation.ValidationResult;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Singleton handling Qobuz playback, streaming reports and API operations. It is obtained through
 * `QobuzPlaybackController.getInstance()`.
 */
class QobuzPlaybackController extends PlayerBase implements TrackValidator, PlayerStateListener, PlayerListener, QobuzHandler {

	/**
	 * Holder idiom: INSTANCE is built the first time getInstance touches this nested class. The
	 * JVM's class initialization guarantees it is built once, even when several threads call
	 * getInstance at the same moment.
	 */
	private static class SingletonHolder {
		private static final QobuzPlaybackController INSTANCE = new QobuzPlaybackController();
	}

	/**
	 * Set only by start3 and cleared only by resetPlayback. start3 treats null here as "not
	 * initialized yet", so clearing it makes the next start3 rebuild the HTTP helper and reload
	 * the stored username. PreferenceStore lookups elsewhere pass this value as it is, which is
	 * null before start3 and after a reset.
	 */
	private Context context;

	/**
	 * Used for synchronization.
	 */
	private final Object lock = new Object();

	/* Used for holding the current track, obtained from PlayQueue */
	private Track currentTrack;

	/**
	 * Index of the current track in the play queue, copied from PlayQueue.getCurrentIndex() after
	 * queue operations. A value of -1 means no track and is written by resetPlayback,
	 * clearPlayback and stop.
	 */
	private int trackPosition;
	/**
	 * Assigned once in start3. Methods that use this field instead of PlayerManager.getInstance()
	 * throw NullPointerException if they run before start3.
	 */
	private PlayerManager playerManager;
	/**
	 * Set to QOBUZ_TRACK after a successful load or play and never reset in this class.
	 * startPlayback(false) retries playback only while it holds that value.
	 */
	private PlaybackSource sourceType;
	//Zone for which source is active.
	private Zone playbackSource;
	/**
	 * Assigned by setListener under the instance monitor.
	 */
	PlaybackListener listener;

	/**
	 * Restriction codes already reported. addRestrictions appends to this list and nothing in this
	 * class removes entries, so each distinct code triggers at most one restriction report for the
	 * life of the instance.
	 */
	private List<String> restrictionCodes = new ArrayList<String>();

	/**
	 * Cached quality. It stays null until getStreamingQuality loads it from preferences or
	 * setStreamingQuality assigns it, so read it only through getStreamingQuality.
	 */
	private StreamingQualityEnum streamingQuality;
	/**
	 * Every Qobuz API request and streaming report in this class goes through this object; logout
	 * clears its session.
	 */
	private final ServiceFilter qobuzRequests = new ServiceFilter();

	/* Represents the API listener */
	QobuzResultListener api;

	/**
	 * Used to execute tasks on the UI thread
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/*
	* This is playqueue which can be used to dynamically fetch current,previous,next track.
	*/
	private final PlayQueue playQueue = new PlayQueue("Qobuz", this);

	/**
	 * Total listened duration of the current track that is sent with the END report.
	 */
	private int reportedDuration;

	/**
	 * The elapsed time of the track at the last duration update.
	 */
	private int previousElapsed;

	/**
	 * Non-null exactly while a user is logged in: login sets it, and logout and resetPlayback
	 * clear it. reportStreaming needs it, and its user details, before it can build any report.
	 */
	private UserLogin userLogin;
	/**
	 * Account name passed to the player on every play call. start3 loads it from preferences when
	 * one is stored, and login replaces it.
	 */
	private String username;
	/**
	 * Created in start3, which then calls a(10000) and c() on it. getNetworkTimeSeconds reads
	 * times through it, and resetPlayback calls a() on it when b() is true. It is null before
	 * start3.
	 */
	private org.apache.commons.net.ntp.NTPUDPClient httpClient;

	/**
	 * Persistent store of reports the server has not accepted yet; it also supplies autocomplete
	 * entries. start3 opens it and resetPlayback closes and nulls it, so every user of this field
	 * checks for null first.
	 */
	ReportQueue reportQueue;


	/**
	 * Private constructor; the instance is obtained through getInstance().
	 */
	private QobuzPlaybackController() {
	}

	/**
	 * Use this method to obtain a reference to this class.
	 *
	 * @return Reference to QobuzPlaybackController
	 */
	static QobuzPlaybackController getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Posted on the UI thread when the playback is reset.
	 */
	private static class PlaybackResetTask implements Runnable {

		/**
		 * Held weakly so the posted task does not itself keep the controller reachable; run() does
		 * nothing once the reference has been cleared.
		 */
		private final WeakReference<QobuzPlaybackController> controllerRef;

		PlaybackResetTask(QobuzPlaybackController controller) {
			controllerRef = new WeakReference<>(controller);
		}

		@Override
		public void run() {
			QobuzPlaybackController controller = controllerRef.get();
			if (controller == null) {
				return;
			}
			// The zone is resolved when the task runs, not when it is posted. Because
			// resetPlayback does not clear playbackSource, the notification still names the zone
			// that was playing.
			QobuzPlaybackEventAdapter.getInstance().onNowPlayingStoppedAtEnd(controller.getCurrentSource());
		}
	}

	/**
	 * Clears the queue's zone, current track, position and duration count, closes the report
	 * queue, and drops the login, username and context so that start3 initializes again. The reset
	 * notification is posted before the fields are cleared, but it runs later on the main thread.
	 */
	private void resetPlayback() {
		playQueue.setZone((Zone) null);
		postPlaybackReset();
		setCurrentTrack(null);
		setTrackPosition(-1);
		resetReportingDuration();

		// Once the queue is closed and nulled, any later report is skipped by the null check in
		// reportStreaming until start3 opens a new queue.
		if (reportQueue != null) {
			reportQueue.close();
			reportQueue = null;
		}

		// Guarded because the helper stays null until start3 has run.
		if (httpClient != null && httpClient.isOpen()) {
			httpClient.close();
		}
		// Clearing context last makes start3 treat its next call as a first initialization.
		userLogin = null;
		username = null;
		context = null;

	}

	private int getReportedDuration() {
		return reportedDuration;
	}


	/**
	 * Sends the task to reset the playback.
	 */
	private void postPlaybackReset() {
		// Posted to the main looper so the listener callback runs on the UI thread, even when the
		// reset comes from a reporting worker thread.
		mainHandler.post(new PlaybackResetTask(this));
	}

	/**
	 * Reports the streaming of the given track to Qobuz on a new thread.
	 *
	 * @param type                ReportingType(start/end).
	 * @param track               Track object which we want to report to Qobuz server.
	 * @param duration            reported duration
	 * @param showEndNotification True to reset the playback once the reporting is done.
	 */
	private void reportStreamingAsync(final FeaturedCategory.ReportingType type, final Track track, final int duration,
									  final boolean showEndNotification) {
		// Each report runs on its own new thread so the caller is not blocked by network calls.
		// Because reportStreaming is synchronized, reports run one at a time, but two threads
		// started back to back may still reach the server in either order.
		new Thread(new ReportStreamingTask(this, type, track, duration, showEndNotification)).start();
	}

	/**
	 * Carries one report's arguments to a worker thread. The values are captured when the task is
	 * created, so later changes to the duration count do not affect this report.
	 */
	private static class ReportStreamingTask implements Runnable {

		private final WeakReference<QobuzPlaybackController> controllerRef;

		/* Represents the type of the reporting(START or END) */
		private final FeaturedCategory.ReportingType type;
		private final Track track;
		private final int reportedDuration;
		private final boolean showEndNotification;

		ReportStreamingTask(QobuzPlaybackController controller, FeaturedCategory.ReportingType type, Track track, int reportedDuration, boolean showEndNotification) {
			this.controllerRef = new WeakReference<>(controller);
			this.type = type;
			this.track = track;
			this.reportedDuration = reportedDuration;
			this.showEndNotification = showEndNotification;
		}

		@Override
		public void run() {

			QobuzPlaybackController controller = controllerRef.get();
			if (controller == null) {
				// The controller is gone, so there is nothing to report.
				return;
			}

			controller.reportStreaming(type, track, reportedDuration, showEndNotification);
		}
	}

	/**
	 * Obtains the current time from the network, falling back to the local clock.
	 *
	 * @return unix timestamp
	 */
	private String getNetworkTimeSeconds() {
		// Zero marks "no time found yet". The loop still visits every host, but it skips each one
		// once any host has returned a nonzero value.
		long returnTime = 0;
		//loop through each of the hosts
		for (int i = 0; i < FeaturedCategory.hosts.length; i++) {
			//So long as we haven't found it
			if (returnTime == 0) {
				try {
					//create an InetAddress from the hosts array
					InetAddress giverHost = InetAddress.getByName(FeaturedCategory.hosts[i]);
					// The conversion below treats this result as milliseconds. An IOException from
					// the lookup or the query is printed, and the loop moves on to the next host.
					returnTime = httpClient.getTime(giverHost).getMessage().getTransmitTimeStamp().getTime();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// When every host failed or returned 0, the local clock, also in milliseconds, is used
		// instead.
		if (returnTime == 0) {
			returnTime = new Date().getTime();
		}
		// toSeconds truncates, so 5,999 ms becomes "5".
		returnTime = TimeUnit.MILLISECONDS.toSeconds(returnTime);
		return String.valueOf(returnTime);
	}

	/**
	 * Reports the given values of the given track to Qobuz. The report is queued first; if the reporting is
	 * successful, it is removed from the queue and the pending reports are sent again.
	 *
	 * @param type                {Reporting Type(start/end)},
	 * @param track               Track object which we want to report to Qobuz
	 * @param duration            The amount of time the user listened to this track for.
	 * @param showEndNotification True to reset the playback afterwards.
	 */
	synchronized private void reportStreaming(final FeaturedCategory.ReportingType type, final Track track, final int duration,
											  boolean showEndNotification) {
		try {

			// An END report resets the count first. The duration argument was already captured by
			// the caller, so the reset only prepares the counters for the next track. The reset
			// happens even when no report gets built below.
			if (type == FeaturedCategory.ReportingType.END) {
				resetReportingDuration();
			}

			// Without a track or logged-in user details, nothing is queued or sent. The method
			// still reaches the reset step at the end when showEndNotification is set.
			if (track != null && userLogin != null && userLogin.getUserDetails() != null) {

				UserDetails details = userLogin.getUserDetails();
				final String userId = String.valueOf(details.getID());
				final String trackID = String.valueOf(track.getID());
				// A timestamp is fetched for every report, so building one can take several
				// network attempts before it is queued.
				final String date = getNetworkTimeSeconds();
				// The format ID comes from the quality setting at report time, which may differ
				// from the quality the track's URL was fetched with.
				int formatID = getStreamingQuality().getValue();
				boolean sampleAvailable;
				boolean purchasePresent;
				String deviceId = "";

				String credentialId;

				purchasePresent = false;
				credentialId = "";


				// Any positive purchase time marks the track as purchased; zero or a negative
				// value counts as not purchased.
				if (track.getPurchasedAt() > 0) {
					purchasePresent = true;
				}

				int value = FeaturedCategory.IntentType.INTENT_STREAMING.getValue();
				sampleAvailable = false;

				// The credential and device IDs stay empty strings when the user details lack
				// those objects.
				if (details.getCredential() != null) {
					credentialId = String.valueOf(details.getCredential().getID());
				}

				if (details.getDevice() != null) {
					deviceId = String.valueOf(details.getDevice().getID());
				}

				// The complete report is built so that the queue can store it and resend the same
				// values later.
				final QobuzReport report = new QobuzReport();
				report.setUserId(userId);
				report.setDate(date);
				report.setDuration(duration);
				report.setOnline(true);
				report.setIntent(value);
				report.setSample(sampleAvailable);
				report.setDeviceId(deviceId);
				report.setTrackId(trackID);
				report.setPurchase(purchasePresent);
				report.setLocal(false);
				report.setCredentialId(credentialId);
				report.setFormatId(formatID);
				report.setStartReporting(type.getValue());

				// The report is queued before it is sent. If add returns false, nothing is sent.
				// If the send below throws, the outer catch leaves the report queued for a later
				// retry.
				if (reportQueue != null && reportQueue.add(report)) {
					boolean completed = false;

					// START reports carry no duration; END reports carry the listened seconds that
					// the caller accumulated.
					if (type == FeaturedCategory.ReportingType.START) {
						completed = qobuzRequests.reportStreamingStart(trackID, date, sampleAvailable, purchasePresent, formatID, value, true, false);
						Log2.debug("sdk.qobuzTEST_DURATION", "reportStreaming: START REPORTING DONE FOR TRACKID ====>>> " + trackID + "  DURATION =======>>> " + duration);
					} else {
						completed = qobuzRequests.reportStreamingEnd(trackID, duration, date, sampleAvailable, purchasePresent, formatID, value, true, false);
						Log2.debug("sdk.qobuzTEST_DURATION", "reportStreaming: END REPORTING DONE FOR TRACKID ====>>> " + trackID + "  DURATION =======>>> " + duration);
					}
					// Older pending reports are retried only after a success, so while the service
					// cannot be reached the queue simply grows.
					if (completed) {

						reportQueue.remove(report);

						// A pending item whose resend returns false stays queued for the next
						// round. One that throws QobuzException is removed and never sent again.
						for (QobuzReport reportItem : reportQueue.getReports()) {

							try {
								final boolean innerTaskCompleted;

								// The reporting-type value stored in each item decides whether it
								// is resent as a START or an END report.
								if (reportItem.getReportingType() == FeaturedCategory.ReportingType.START.getValue()) {
									innerTaskCompleted = qobuzRequests.reportStreamingStart(reportItem.getTrackId(), reportItem.getDate(), reportItem.isSample(), reportItem.isPurchase(), reportItem.getFormatId(), reportItem.getIntent(), reportItem.isOnline(), reportItem.isLocal());
								} else {
									innerTaskCompleted = qobuzRequests.reportStreamingEnd(reportItem.getTrackId(), reportItem.getDuration(), reportItem.getDate(), reportItem.isSample(), reportItem.isPurchase(), reportItem.getFormatId(), reportItem.getIntent(), reportItem.isOnline(), reportItem.isLocal());
								}
								if (innerTaskCompleted) {
									reportQueue.remove(reportItem);
								}
							} catch (QobuzException ex) {
								reportQueue.remove(reportItem);
							}
						}
					}
				}
			}
		} catch (QobuzException e) {
			e.printStackTrace();
		}

		// The reset runs after reporting whether or not the send succeeded. This lets endPlayback
		// have its END report built while the login data still exists.
		if (showEndNotification) {
			resetPlayback();
		}
	}

	/**
	 * Called to initialize the internal data structures.
	 */
	void start3(Context context) {
		Log2.debug("sdk.qobuz", "PlayFiQobuzSingleton - reporting Qobuz entry ");

		// The playback event goes out on every call, even when the controller is already
		// initialized.
		sendPlaybackEvent(PlayFiController.getInstance().getActiveZone());

		// context doubles as the "initialized" flag. A later call with a different Context is
		// ignored until resetPlayback clears it.
		if (this.context == null) {

			this.context = context;

			playerManager = PlayerManager.getInstance();

			PreferenceStore store = PreferenceStore.getInstance(this.context);
			// The field changes only when a username is stored; otherwise it keeps its current
			// value.
			if (store.getString("qobuz_username", null) != null) {
				username = store.getString("qobuz_username", null);
			}

			httpClient = new org.apache.commons.net.ntp.NTPUDPClient();
			httpClient.setDefaultTimeout(10000);
			try {
				httpClient.open();
			} catch (SocketException ex) {
				ex.printStackTrace();
			}
		}

		// Checked separately from context, so the queue is created and opened whenever it is
		// missing.
		if (reportQueue == null) {
			reportQueue = new ReportQueue(context);
			reportQueue.open();
		}

	}


	/**
	 * Inserts the track into the play queue.
	 *
	 * @param track The track to be inserted in play queue.
	 * @param zone  Zone of the play queue.
	 */
	ValidationResult insertTrack(Track track, Zone zone) {
		return playQueue.insertTrack(track, zone);
	}

	/**
	 * Inserts the tracks into the play queue and broadcasts that the queue tracks are downloaded.
	 *
	 * @param tracks The tracks to be inserted in play queue.
	 * @param zone   Zone of the play queue.
	 */
	ValidationResult insertTracks(List<Track> tracks, Zone zone) {
		// The list is copied into a List<Song> because PlayQueue works with Song; the caller's
		// list is not changed.
		ArrayList<Song> streamContent = new ArrayList<Song>(tracks);
		ValidationResult result = playQueue.insertTracks(streamContent, zone);

		// The broadcast goes out only after start3 has stored a context; before that, only the
		// insert happens.
		if (context != null) {
			Intent intent = new Intent("com.solrovia.playfi.sdk.qobuz.now_playing_queue_tracks_downloaded");
			androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}

		return result;
	}


	/**
	 * Loads the tracks into the play queue starting at the given offset and registers for player callbacks.
	 *
	 * @param tracks         - tracks for which it will be played .
	 * @param queueOffset    - represents the track offset inside the play queue.
	 * @param shuffleEnabled - passed to the play queue when loading the tracks.
	 * @param repeatEnabled  - when set, goToNextTrack(true) is called after a successful load.
	 */
	PlayerError playTracks(List<Track> tracks, int queueOffset, boolean shuffleEnabled,
						   boolean repeatEnabled, Zone zone) {

		final ArrayList<Song> streamContent = new ArrayList<Song>(tracks);
		// The load result is converted to a PlayerError by ordinal position; see toPlayerError.
		PlayerError errorCode = toPlayerError(playQueue.loadTracks(streamContent, queueOffset, shuffleEnabled, zone));

		// The state listener and player listener are registered on every call, even when loading
		// failed.
		startPlayback(true, zone);

		registerListener(zone);

		if (errorCode == PlayerError.NO_ERROR) {
			// With the flag set, goToNextTrack(true) turns the queue's shuffle flag on, which also
			// turns repeat-one into repeat-all.
			if (repeatEnabled) {
				goToNextTrack(true);
			}
			// The position is copied after that call so it reflects the queue's index once the
			// flag has been applied.
			setTrackPosition(playQueue.getCurrentIndex());
			sourceType = PlaybackSource.QOBUZ_TRACK;
		}

		return errorCode;
	}

	/**
	 * Plays the track at the given position inside the play queue.
	 *
	 * @param position Represents the track position inside play queue.
	 */
	PlayerError playTrackAt(int position, Zone zone) {
		// The position is passed through unchecked; PlayQueue decides what an out-of-range index
		// means.
		return toPlayerError(playQueue.playAt(position, zone));

	}

	/**
	 * Appends the tracks into the playQueue.
	 *
	 * @param tracks - tracks which will be appended in the play queue.
	 */
	ValidationResult appendTracks(final List<Track> tracks, Zone zone) {
		final ArrayList<Song> streamContent = new ArrayList<Song>(tracks);
		return playQueue.appendTracks(streamContent, zone);
	}

	/**
	 * Adds the track into the playQueue.
	 *
	 * @param tracks - track which will be added in the play queue.
	 */
	ValidationResult addTrack(final Track tracks, Zone zone) {
		return playQueue.addTrack(tracks, zone);
	}


	/**
	 * Returns the shuffle flag of the play queue.
	 */
	boolean hasNextTrack() {
		return playQueue.isShuffleEnabled();
	}

	/**
	 * Gets the current repeat mode controlled by Qobuz
	 *
	 * @return RepeatMode
	 */
	public RepeatMode getRepeatMode() {
		return playQueue.getRepeatMode();
	}

	protected void sendPlaybackEvent(Zone zone) {
		// Uses PlayerManager.getInstance() rather than the field, so this works even before start3
		// assigns playerManager.
		PlayerManager.getInstance().sendEvent(zone, 391750, new Object[]{this});
	}


	/**
	 * Cycles Qobuz repeat mode between OFF, ALL and ONE
	 */

	void cycleRepeatMode() {
		// Cycles OFF to ALL to ONE and back to OFF. Any other mode value leaves the queue
		// unchanged.
		switch (getRepeatMode()) {
			case REPEAT_OFF:
				playQueue.setRepeatMode(RepeatMode.REPEAT_ALL);
				break;
			case REPEAT_ALL:
				playQueue.setRepeatMode(RepeatMode.REPEAT_ONE);
				// Entering repeat-one while shuffle is on calls goToNextTrack(false), which turns
				// shuffle off. Calling it with true would have switched repeat-one straight back
				// to repeat-all.
				if (hasNextTrack()) {
					goToNextTrack(false);
				}
				break;
			case REPEAT_ONE:
				playQueue.setRepeatMode(RepeatMode.REPEAT_OFF);
				break;
		}
	}

	/**
	 * Sets the shuffle flag of the play queue, updates the track position and informs the player. Enabling it
	 * turns repeat one into repeat all.
	 *
	 * @param isFira the new shuffle flag.
	 */
	void goToNextTrack(boolean isFira) {
		// The flag is set first and the position read afterwards, so the stored position matches
		// the queue after the change.
		playQueue.setShuffle(isFira);
		setTrackPosition(playQueue.getCurrentIndex());
		PlayerManager.getInstance().setShuffle(PlaybackSource.QOBUZ_TRACK, isFira);

		// Shuffle and repeat-one are never kept together here: enabling the flag while in
		// repeat-one switches to repeat-all.
		if (isFira && playQueue.getRepeatMode() == RepeatMode.REPEAT_ONE) {
			playQueue.setRepeatMode(RepeatMode.REPEAT_ALL);
		}
	}

	/**
	 * Moves the play queue to the next track for the zone.
	 *
	 * @param isFira passed to the play queue.
	 * @param zone   Zone for which we want to play
	 */
	boolean goToNextTrackForZone(boolean isFira, Zone zone) {

		ValidationResult validationResult;
		// Held around the queue step so concurrent next and previous calls move the queue one at a
		// time. The lock is released before the result is checked.
		synchronized (lock) {

			validationResult = playQueue.next(isFira, zone);
			Log2.debug("sdk.qobuz", "PlayFiQobuzSingleton - goToNextTrack: " + validationResult);
		}

		// Any result other than NO_ERROR, including END_OF_PLAY_QUEUE, gives false.
		return validationResult == ValidationResult.NO_ERROR;
	}

	/**
	 * Moves the play queue to the next track for the zone when the source is Qobuz.
	 *
	 * @param source Source that requests the next track.
	 * @param zone   Zone for which we want to play
	 * @param isFira passed to the play queue.
	 */
	boolean skipToNextTrack(PlaybackSource source, Zone zone, boolean isFira) {
		// Requests from other sources return false without touching the queue.
		if (source == PlaybackSource.QOBUZ_TRACK) {
			ValidationResult validationResult;
			synchronized (lock) {
				validationResult = playQueue.advance(isFira, zone);
			}
			return validationResult == ValidationResult.NO_ERROR;
		}
		return false;
	}


	/**
	 * Gets the elapsed playback time reported by the player for the zone.
	 */
	@Override
	public int getErrorCode(Zone zone) {
		// Every duration update in this class reads elapsed time through this method, including
		// validate, stop, endPlayback and onPlayerEvent.
		return playerManager.getElapsedTime(zone);
	}

	/**
	 * @param zone Zone for which the validation finished.
	 */
	@Override
	public void onValidationFinish(Zone zone) {
		// PlayQueue calls these hooks around validate; each one only forwards to the player
		// manager.
		playerManager.handleValidationFinish(zone);
	}

	/**
	 * Gets invoked when the validation process starts.
	 *
	 * @param zone Zone for which we want to play.
	 */
	@Override
	public void onValidationStart(Zone zone) {
		playerManager.handleValidationStart(zone);
	}

	/**
	 * Checks whether the zone plays Qobuz tracks.
	 *
	 * @param zone Zone for which we need to check validation.
	 */
	@Override
	public boolean isDurationValid(Zone zone) {
		return playerManager.getPlayingSource(zone) == PlaybackSource.QOBUZ_TRACK;
	}


	/**
	 * Checks whether the player of the zone is playing or paused.
	 *
	 * @param zone Zone for which we need to check validation.
	 */
	@Override
	public boolean isBusy(Zone zone) {
		// endPlayback uses this result to choose whether to compare the playing source or the
		// selected source.
		return playerManager.isPlaying(zone) || playerManager.isPaused(zone);
	}

	/**
	 * @param zone Zone for which we need to check validation.
	 */
	@Override
	public boolean isFormatValid(Zone zone) {
		return playerManager.isFormatValid(zone);
	}

	/**
	 * Triggered when validation fails for Zone.
	 *
	 * @param zone Zone for which we want to clear playback.
	 */
	@Override
	public void onValidationError(Zone zone) {
		playerManager.handleValidationError(zone);
	}


	/**
	 * Validates the given track and then starts the playback.
	 *
	 * @param s1 Song {@code Track}.
	 */
	@Override
	public ValidationResult validate(Song s1, Zone h1) {

		// Captured before the new track replaces it, so an END report can still be sent for it
		// further down.
		Track previousTrack = getCurrentTrack();
		// Adds the outgoing track's last elapsed time to the count before switching. With no
		// previous track 0 is passed, which adds nothing because the update clamps to the last
		// elapsed value.
		updateReportingDuration(previousTrack == null ? 0 : getErrorCode(h1));

		PlayerError errorCode;

		// Anything that is not a Track, including null, is rejected as INVALID_URL.
		if (!(s1 instanceof Track)) {
			Log2.debug("sdk.qobuz", "Qobuz NowPlaying : getPlayback returned NULL ");
			errorCode = PlayerError.INVALID_URL;
		} else {
			Track track = (Track) s1;

			// Example: a duration of 3 is rejected as too short, while 0, a negative value or 6
			// all go on to fetch a URL.
			if (track.getDuration() <= 5 && track.getDuration() > 0) {
				Log2.debug("sdk.qobuz", "Qobuz NowPlaying : getPlayback returned NULL ");
				errorCode = PlayerError.AUDIO_DURATION_TOO_SHORT;
			} else {
				int streamingQuality = getStreamingQuality().getValue();
				Log2.info("sdk.qobuz", "Selected STREAMING QUALITY: " + streamingQuality);

				FileUrl url = null;
				try {
					url = qobuzRequests.getFileUrl(String.valueOf(track.getTrackId()), streamingQuality, FeaturedCategory.IntentType.INTENT_STREAMING.getValue());
				} catch (QobuzException e) {
					e.printStackTrace();
					// A timeout maps to END_OF_PLAY_QUEUE instead of an error; every other API
					// failure maps to INVALID_URL.
					if (e.getErrorEnum() == QobuzErrorCode.LIBCURLE_OPERATION_TIMEDOUT) {
						return ValidationResult.END_OF_PLAY_QUEUE;
					}
					return toValidationResult(PlayerError.INVALID_URL);
				}
				// When no FileUrl object comes back, the track is played with whatever song URI it
				// already holds.
				if (url != null) {
					// A restriction report goes out only when at least one code in the array is
					// new, and it carries the whole array.
					if (url.getRestrictionsCode() != null) {
						boolean addedToRestrictionCodes = addRestrictions(url.getRestrictionsCode());
						if (addedToRestrictionCodes) {
							Restrictions restrictions = new Restrictions();
							restrictions.setTrackName(track.getSongName());
							restrictions.setRestrictionsCodes(url.getRestrictionsCode());
							RestrictionsReporter.getInstance().setRestrictions(restrictions);
							RestrictionsReporter.getInstance().reportError(QobuzErrorCode.PLAYFI_QOBUZ_PLAYBACK_RESTRICTION, h1);
						}
					}
					// A response without a URL stops here, before any playback attempt and before
					// the current track changes.
					if (url.getUrl() == null) {
						return ValidationResult.INVALID_URL;
					}
					track.setSongURI(url.getUrl());
					track.setMaximumBitDepth(url.getBitDepth());
					track.setMaximumSamplingRate(url.getSamplingRate());
					// Bit depth, sampling rate and quality are taken from the response, so they
					// can differ from the quality that was requested.
					track.setStreamingQuality(StreamingQualityEnum.fromValue(url.getFormatId()));
				}

				Log2.debug("Q_Preset", " start() containerName = " + track.getContainerName()
						+ " containerId = " + track.getContainerId() + " userName = " + getUsername()
						+ " contentTypeString = " + track.getContentType());
				// The player receives the container, the username and the track metadata together
				// with the large album art URI.
				errorCode = playerManager.play(track.getSongURI(), track.getContainerName(), track.getContainerId(), getUsername(),
						track.getSongName(), track.getArtistName(), track.getAlbumName(), track.getAlbumArtURI(Image.ImageSizeEnum.LARGE),
						PlaybackSource.QOBUZ_TRACK, ContentType.fromString(track.getContentType()), h1);

				if (errorCode != PlayerError.NO_ERROR) {
					Log2.debug("sdk.qobuz", "  QOBUZ NowPlaying :  CHECK-TYPE ERROR  = " + errorCode);
				} else {
					// An END report for the previous track is sent only if the zone is busy and
					// Qobuz is playing. The duration is read now, before the worker thread's END
					// reset clears the count.
					if ((PlayerManager.getInstance().isPlaying(h1) || PlayerManager.getInstance().isPaused(h1)) && PlayerManager.getInstance().getPlayingSource(h1) == PlaybackSource.QOBUZ_TRACK
							&& previousTrack != null) {
						reportStreamingAsync(FeaturedCategory.ReportingType.END, previousTrack, getReportedDuration(), false);
					}
					// State is updated only after a successful play; a failed play keeps the old
					// current track, zone and position.
					sourceType = PlaybackSource.QOBUZ_TRACK;
					playbackSource = h1;
					setCurrentTrack(track);
					setTrackPosition(playQueue.getCurrentIndex());
					// The START report always carries a duration of 0.
					reportStreamingAsync(FeaturedCategory.ReportingType.START, getCurrentTrack(), 0, false);
					registerListener(h1);
					return toValidationResult(errorCode);
				}
			}
		}
		// Failed plays reach this point, with the error converted by ordinal position.
		return toValidationResult(errorCode);
	}

	/**
	 * Stores the restriction codes that were not seen yet.
	 *
	 * @return {@code true} as soon as one new code was added.
	 */
	private boolean addRestrictions(RestrictionsCode[] codes) {
		// Returns at the first new code, so any later new codes in the same array are not stored
		// by this call and can trigger another report later.
		for (RestrictionsCode code : codes) {
			if (restrictionCodes == null) {
				restrictionCodes = new ArrayList<String>();
			}
			if (code != null && code.getCode() != null && !restrictionCodes.contains(code.getCode())) {
				restrictionCodes.add(code.getCode());
				return true;
			}
		}
		return false;
	}

	private ValidationResult toValidationResult(PlayerError errorCode) {
		// Converts by ordinal position, so PlayerError and ValidationResult must declare their
		// constants in matching order. For example, ordinal 2 becomes
		// ValidationResult.values()[2], and an ordinal past the end becomes INVALID_METADATA.
		int index = errorCode.ordinal();
		ValidationResult result;
		if (ValidationResult.values().length > index) {
			result = ValidationResult.values()[index];
		} else {
			result = ValidationResult.INVALID_METADATA;
		}
		return result;
	}

	private PlayerError toPlayerError(ValidationResult errorCode) {
		// The reverse mapping, with the same ordinal rule; an index past the end of PlayerError
		// falls back to INVALID_METADATA.
		int index = errorCode.ordinal();
		PlayerError result;
		if (PlayerError.values().length > index) {
			result = PlayerError.values()[index];
		} else {
			result = PlayerError.INVALID_METADATA;
		}
		return result;
	}

	/**
	 * Registers the state listener when forceCompleted is set, otherwise restarts the Qobuz playback on a new
	 * thread.
	 */
	private void startPlayback(boolean forceCompleted, Zone zone) {
		// The false branch restarts the current track on a new thread, but only while sourceType
		// is QOBUZ_TRACK; otherwise it does nothing.
		if (!forceCompleted) {
			if (sourceType == PlaybackSource.QOBUZ_TRACK) {
				new Thread(new PlaybackTask(this, zone)).start();
			}
		} else {
			// The true branch only registers the state listener and starts nothing.
			PlayerManager.getInstance().addStateListener((PlayerStateListener) this, zone);
		}
	}


	/**
	 * Re-runs validate on the current track for one zone, off the calling thread, so a media error
	 * callback does not block on the network.
	 */
	private static class PlaybackTask implements Runnable {

		private final WeakReference<QobuzPlaybackController> controllerRef;
		private final Zone zone;

		PlaybackTask(QobuzPlaybackController controller, Zone zone) {
			this.controllerRef = new WeakReference<>(controller);
			this.zone = zone;
		}

		@Override
		public void run() {
			QobuzPlaybackController controller = controllerRef.get();

			/* If the controller is gone, return immediately*/
			if (controller == null) {
				return;
			}
			// The current track is read when the task runs. If it is null by then, validate treats
			// it as a non-Track and returns INVALID_URL.
			controller.validate(controller.getCurrentTrack(), zone);
		}
	}

	/**
	 * Registers us as a player listener for the zone.
	 */
	private void registerListener(Zone zone) {
		// Called after every successful play and every queue load; the player then delivers
		// onPlayerEvent and onMediaError callbacks to this controller.
		playerManager.addPlayerListener((PlayerListener) this, zone);
	}

	/**
	 * Sends the task to the handler to be executed later.
	 */
	private void postStateChange() {
		// Posted to the main looper so the callback runs on the UI thread.
		mainHandler.post(new QobuzPlaybackController.StateChangeTask(this));
	}

	/**
	 * Sets the current track.
	 *
	 * @param streamContent the track being played.
	 */
	private void setCurrentTrack(final Track streamContent) {
		this.currentTrack = streamContent;
	}

	/**
	 * Clears the current track and notifies the player.
	 *
	 * @param zone -Zone On which playback need to be stopped
	 */
	final void clearPlayback(Zone zone) {
		// Clears the fields directly and sends the command to the zone. Unlike stop, it sends no
		// END report and posts no notification.
		currentTrack = null;
		trackPosition = -1;
		PlayerManager.getInstance().sendEvent(zone, 9932695, new Object[0]);
	}

	/**
	 * Gets the current track playing.
	 *
	 * @return The track selected for playing.
	 */
	public Track getCurrentTrack() {
		return currentTrack;
	}


	public int getTrackPosition() {
		return trackPosition;
	}

	public void setTrackPosition(int trackPosition) {
		this.trackPosition = trackPosition;
	}

	/**
	 * Returns the tracks of the play queue.
	 */
	public TrackDataSet getPlayQueueTracks() {
		TrackDataSet trackDataSet = new TrackDataSet();
		List<Song> songs = playQueue.getTracks();
		// The array is sized for every song, but only Tracks fill it from the front. For example,
		// three songs of which two are Tracks give [t1, t2, null] with a total of 3.
		Track[] tracks = new Track[songs.size()];
		int index = 0;
		for (Song song : songs) {
			if (song instanceof Track) {
				tracks[index] = (Track) song;
				index++;
			}
		}
		trackDataSet.setItems(tracks);
		trackDataSet.setTotal(tracks.length);
		return trackDataSet;
	}

	/**
	 * Returns the content type of the current track, or an empty string.
	 */
	protected String getContentType() {
		// Read once into a local so the null check and the call use the same reference, even if
		// another thread clears the field in between.
		Track track = currentTrack;
		return track != null ? track.getContentType() : "";
	}

	/**
	 * Returns the zone of the Qobuz playback, or the active zone if none was set.
	 */
	protected Zone getCurrentSource() {
		// playbackSource is set only by a successful validate, so before the first play the active
		// zone is used.
		Zone zone = playbackSource;
		return zone == null ? PlayFiController.getInstance().getActiveZone() : zone;
	}

	/**
	 * Moves the play queue to the previous track; at the start of the queue it goes to the last track.
	 */
	boolean goToPreviousTrack(Zone zone) {

		synchronized (lock) {

			ValidationResult validationResult = playQueue.previous(zone);
			Log2.debug("sdk.qobuz", "PlayFiQobuzSingleton - goToPreviousTrack: " + validationResult);

			// When previous() reports END_OF_PLAY_QUEUE, the queue jumps to its last ordered
			// track. The return value still reflects the previous() result, so this case returns
			// false.
			if (validationResult == ValidationResult.END_OF_PLAY_QUEUE) {
				playQueue.playAt(playQueue.getOrderedTracks().size() - 1, zone);
			}
			return validationResult == ValidationResult.NO_ERROR;
		}
	}

	/**
	 * Reports the end of the current track and clears it.
	 */
	public void stop() {
		Zone zone = getCurrentSource();
		if (PlayerManager.getInstance().isPlaying(zone) || PlayerManager.getInstance().isPaused(zone)) {
			// Sends an END report only when the zone is busy, Qobuz is the selected source and a
			// track is current.
			if (PlayerManager.getInstance().getPlaybackSource(zone) == PlaybackSource.QOBUZ_TRACK) {
				if (getCurrentTrack() != null) {
					// Adds the final elapsed time to the count before reporting it.
					updateReportingDuration(getErrorCode(zone));
					reportStreamingAsync(FeaturedCategory.ReportingType.END, getCurrentTrack(), getReportedDuration(), false);
				}
			}
		}
		// The fields are cleared right away; the report task already holds its own reference to
		// the track.
		setCurrentTrack(null);
		setTrackPosition(-1);
		postStateChange();
	}

	/**
	 * Kills the playback and clears all the current data.
	 */
	void endPlayback() {
		Zone zone = getCurrentSource();
		// A busy zone is checked against the playing source, and an idle zone against the selected
		// source. Either way a current track is required.
		if (((isBusy(zone) && PlayerManager.getInstance().getPlayingSource(zone) == PlaybackSource.QOBUZ_TRACK)
				|| (!isBusy(zone) && PlayerManager.getInstance().getPlaybackSource(zone) == PlaybackSource.QOBUZ_TRACK))
				&& getCurrentTrack() != null) {
			updateReportingDuration(getErrorCode(zone));
			// Passing true delays resetPlayback until the worker thread has built the END report,
			// because the reset clears the login that the report needs.
			reportStreamingAsync(FeaturedCategory.ReportingType.END, getCurrentTrack(), getReportedDuration(), true);
		} else {
			// There is no Qobuz track to report, so the reset runs immediately on this thread.
			resetPlayback();
		}
	}

	/**
	 * Logs the user out: reports the end of the current track, drops the pending reports and the stored
	 * credentials.
	 */
	void logout() {
		// Holding the lock keeps next and previous queue steps from running during logout.
		synchronized (lock) {
			Zone zone = getCurrentSource();
			if ((PlayerManager.getInstance().isPlaying(zone) || PlayerManager.getInstance().isPaused(zone))
					&& PlayerManager.getInstance().getPlayingSource(zone) == PlaybackSource.QOBUZ_TRACK
					&& getCurrentTrack() != null) {
				// Called synchronously rather than through the async variant, so the END report is
				// built and sent before userLogin is cleared below. The count is not updated
				// first, so it sends whatever has accumulated so far.
				reportStreaming(FeaturedCategory.ReportingType.END, getCurrentTrack(), getReportedDuration(), false);
			}
			if (reportQueue != null) {
				// Every pending report is dropped, including one the END report above may have
				// left queued.
				for (QobuzReport report : reportQueue.getReports()) {
					reportQueue.remove(report);
				}
			}
			qobuzRequests.clearSession();
			userLogin = null;
			username = null;
			if (context != null) {
				// Stored credentials are cleared by writing null for both keys; the cached
				// streaming quality is kept.
				PreferenceStore store = PreferenceStore.getInstance(context);
				store.putString("qobuz_username", null);
				store.putString("qobuz_password", null);
			}
			postStateChange();
			playQueue.setZone((Zone) null);
			PlayerManager.getInstance().sendEvent(getCurrentSource(), 9932695, new Object[0]);
		}
	}

	/**
	 * Posted on the UI thread when the current track is cleared.
	 */
	private static class StateChangeTask implements Runnable {

		private final WeakReference<QobuzPlaybackController> controllerRef;

		StateChangeTask(QobuzPlaybackController controller) {
			controllerRef = new WeakReference<>(controller);
		}

		@Override
		public void run() {
			QobuzPlaybackController controller = controllerRef.get();
			if (controller == null) {
				return;
			}
			// Sends the same notification as PlaybackResetTask; stop and logout post this task.
			QobuzPlaybackEventAdapter.getInstance().onNowPlayingStoppedAtEnd(controller.getCurrentSource());
		}
	}

	/**
	 * Gets the user login which has information about the user.
	 */
	UserLogin getUserLogin() {
		return userLogin;
	}

	String getStoredPassword(String source) {
		PreferenceStore store = PreferenceStore.getInstance(context);
		// The "" default lets equals run when no username is stored. The stored password is
		// returned only when the stored username equals the argument; otherwise the result is
		// null.
		if (store.getString("qobuz_username", "").equals(source)) {
			return store.getString("qobuz_password", null);
		}
		return null;
	}

	@Override
	protected Context getContext() {
		return context;
	}

	String getUserId() {
		// Returns "0" when nobody is logged in or the login has no user details.
		if (userLogin != null && userLogin.getUserDetails() != null) {
			return String.valueOf(userLogin.getUserDetails().getID());
		}
		return "0";
	}

	String getUsername() {
		// Never returns null; an absent name becomes an empty string.
		return username == null ? "" : username;
	}

	boolean isLoggedIn() {
		return userLogin != null;
	}


	/**
	 * This method calls the API to login the user
	 *
	 * @param userName String
	 * @param password String
	 * @param appId    String
	 * @return the UserLogin returned by the API
	 * @throws QobuzException
	 */
	UserLogin login(String userName, String password, String appId) throws QobuzException {
		// A QobuzException leaves all state unchanged, and a null result changes nothing and is
		// returned as null.
		final UserLogin result = qobuzRequests.login(userName, password, appId);
		if (result != null) {
			userLogin = result;
			username = userName;
			StreamingQualityEnum streamingQualityEnum = getStreamingQuality();
			// Any missing link in this chain counts as no hi-res permission.
			boolean isHiRes = userLogin != null && userLogin.getUserDetails() != null
					&& userLogin.getUserDetails().getCredential() != null
					&& userLogin.getUserDetails().getCredential().getParameters() != null
					&& userLogin.getUserDetails().getCredential().getParameters().isHiresPurchasesStreaming();
			// Example: a stored quality above CD without the hi-res flag is lowered to CD and
			// saved; CD or anything lower is kept.
			if (streamingQualityEnum.getValue() > StreamingQualityEnum.CD.getValue()
					&& !isHiRes) {
				this.setStreamingQuality(StreamingQualityEnum.CD);
			}

			// Credentials go to the active zone, not to getCurrentSource.
			Zone zone = PlayFiController.getInstance().getActiveZone();
			Log2.debug("Q_Preset", " login username = " + userName);
			PlayerManager.getInstance().setCredentials(zone, userName, password, PlaybackSource.QOBUZ_TRACK);
			notifyLogin(PlaybackSource.QOBUZ_TRACK);
		}
		return result;
	}

	/**
	 * Updates the Streaming Quality selected into the shared preferences
	 *
	 * @param quality the selected streaming quality
	 */
	void setStreamingQuality(StreamingQualityEnum quality) {
		PreferenceStore store = PreferenceStore.getInstance(context);
		// Saved as the string form of the quality value, which getStreamingQuality parses back
		// with Integer.valueOf.
		store.putString("qobuz_streaming_quality", String.valueOf(quality.getValue()));
		streamingQuality = quality;
	}

	/**
	 * Obtains the stored Streaming Quality from the shared preferences
	 *
	 * @return StreamingQualityEnum
	 */
	StreamingQualityEnum getStreamingQuality() {
		// Loaded lazily, once, with MP3's value as the default when nothing is stored. A stored
		// string that is not a number makes Integer.valueOf throw NumberFormatException.
		if (streamingQuality == null) {
			PreferenceStore store = PreferenceStore.getInstance(context);
			streamingQuality = StreamingQualityEnum.fromValue(Integer.valueOf(store.getString("qobuz_streaming_quality", String.valueOf(StreamingQualityEnum.MP3.getValue()))));
		}
		return streamingQuality;
	}

	/**
	 * This method calls the discover list API
	 *
	 * @param offset int
	 * @param limit  int
	 * @return the DiscoverDataSet
	 * @throws QobuzException
	 */
	DiscoverDataSet getDiscover(int offset, int limit) throws QobuzException {
		// Six requests run one after another with the same offset and limit. An exception from any
		// of them propagates, and the partly filled set is discarded.
		DiscoverDataSet discoverDataSet = new DiscoverDataSet();
		discoverDataSet.setNewReleaseDataSet(getFeaturedAlbums(FeaturedCategory.FeaturedAlbumType.FEATURED_ALBUM_NEW_RELEASES, offset, limit));
		discoverDataSet.setBestSellersDataSet(getFeaturedAlbums(FeaturedCategory.FeaturedAlbumType.FEATURED_ALBUM_BEST_SELLERS, offset, limit));
		discoverDataSet.setSelectedByQobuzDataSet(getFeaturedAlbums(FeaturedCategory.FeaturedAlbumType.FEATURED_ALBUM_EDITOR_PICKS, offset, limit));

		discoverDataSet.setMostStreamedDataSet(getFeaturedAlbums(FeaturedCategory.FeaturedAlbumType.FEATURED_ALBUM_MOST_STREAMED, offset, limit));

		discoverDataSet.setPressAwardDataSet(getFeaturedAlbums(FeaturedCategory.FeaturedAlbumType.FEATURED_ALBUM_PRESS_AWARDS, offset, limit));

		// Playlist picks are requested with an empty user ID.
		discoverDataSet.setMostFeaturedPlaylistDataSet(getFeaturedPlaylists(FeaturedCategory.FeaturedPlaylistType.FEATURED_PLAYLIST_EDITOR_PICKS, offset, limit, ""));

		return discoverDataSet;
	}

	/**
	 * This method calls the API to search for matching terms
	 *
	 * @param searchStr String
	 * @param offset    int
	 * @param limit     int
	 */
	AutoCompleteDataSet searchAutoComplete(String searchStr, int offset, int limit) throws QobuzException {
		return qobuzRequests.autoComplete(searchStr, offset, limit);
	}

	/**
	 * This method calls the API to search for matching terms
	 *
	 * @param terms  String
	 * @param offset int
	 * @param limit  int
	 * @throws QobuzException
	 */
	SearchDataSet searchAll(String terms, int offset, int limit) throws QobuzException {
		// The combined result is returned as it is, so its nested sets may be null.
		return qobuzRequests.search(terms, FeaturedCategory.SearchType.SEARCH_CATALOG_ALL, offset, limit);
	}

	/**
	 * This method calls the API to search for matching terms
	 *
	 * @param terms  String
	 * @param offset int
	 * @param limit  int
	 * @throws QobuzException
	 */
	AlbumDataSet searchAlbums(String terms, int offset, int limit) throws QobuzException {
		// Only the album part of the combined result is kept, with an empty set in place of null
		// so callers can iterate without checking.
		SearchDataSet searchDataSet = qobuzRequests.search(terms, FeaturedCategory.SearchType.SEARCH_CATALOG_ALBUMS, offset, limit);
		return searchDataSet.getAlbumDataSet() == null ? new AlbumDataSet() : searchDataSet.getAlbumDataSet();
	}

	/**
	 * This method calls the API to search for matching terms
	 *
	 * @param terms  String
	 * @param offset int
	 * @param limit  int
	 * @throws QobuzException
	 */
	ArtistDataSet searchArtists(String terms, int offset, int limit) throws QobuzException {
		// Same pattern as searchAlbums, keeping only the artist part.
		SearchDataSet searchDataSet = qobuzRequests.search(terms, FeaturedCategory.SearchType.SEARCH_CATALOG_ARTISTS, offset, limit);
		return searchDataSet.getArtistDataSet() == null ? new ArtistDataSet() : searchDataSet.getArtistDataSet();
	}

	/**
	 * This method calls the API to search for matching terms
	 *
	 * @param terms  String
	 * @param offset int
	 * @param limit  int
	 * @throws QobuzException
	 */
	PlaylistDataSet searchPlaylists(String terms, int offset, int limit) throws QobuzException {
		// Same pattern, keeping only the playlist part.
		SearchDataSet searchDataSet = qobuzRequests.search(terms, FeaturedCategory.SearchType.SEARCH_CATALOG_PLAYLISTS, offset, limit);
		return searchDataSet.getPlaylistDataSet() == null ? new PlaylistDataSet() : searchDataSet.getPlaylistDataSet();
	}

	/**
	 * This method calls the API to search for matching terms
	 *
	 * @param terms  String
	 * @param offset int
	 * @param limit  int
	 * @throws QobuzException
	 */
	TrackDataSet searchTracks(String terms, int offset, int limit) throws QobuzException {
		// Same pattern, keeping only the track part.
		SearchDataSet searchDataSet = qobuzRequests.search(terms, FeaturedCategory.SearchType.SEARCH_CATALOG_TRACKS, offset, limit);
		return searchDataSet.getTrackDataSet() == null ? new TrackDataSet() : searchDataSet.getTrackDataSet();
	}

	/**
	 * This method calls the API to retrieve a list of featured items
	 *
	 * @param type   FeaturedAlbumType
	 * @param offset int
	 * @param limit  int
	 * @throws QobuzException
	 */
	AlbumDataSet getFeaturedAlbums(FeaturedCategory.FeaturedAlbumType type, int offset, int limit) throws QobuzException {
		// The request always gets an empty string as its last argument.
		return qobuzRequests.getFeaturedAlbums(type, offset, limit, "");
	}

	/**
	 * This method calls the API to retrieve a list of featured playlists
	 *
	 * @param type   FeaturedPlaylistType
	 * @param offset int
	 * @param limit  int
	 * @param userId String
	 * @throws QobuzException
	 */
	PlaylistDataSet getFeaturedPlaylists(FeaturedCategory.FeaturedPlaylistType type, int offset, int limit, String userId) throws QobuzException {
		// A null response becomes an empty set.
		PlaylistDataSet playlistDataSet = qobuzRequests.getFeaturedPlaylists(type, offset, limit, userId);
		return playlistDataSet == null ? new PlaylistDataSet() : playlistDataSet;
	}

	/**
	 * This method calls the user playlists API
	 *
	 * @param userId        String
	 * @param userAuthToken String
	 * @param filterType    PlaylistFilterType
	 * @param offset        int
	 * @param limit         int
	 * @throws QobuzException
	 */
	UserPlaylists getUserPlaylists(String userId, String userAuthToken, FeaturedCategory.PlaylistFilterType filterType, int offset, int limit) throws QobuzException {
		// The request takes offset and limit first, unlike this method's parameter order. The
		// result is dereferenced directly, so a null response throws NullPointerException.
		UserPlaylists userPlaylists = qobuzRequests.getUserPlaylists(offset, limit, filterType, userId, userAuthToken);
		if (userPlaylists.getPlaylistDataSet() == null) {
			userPlaylists.setPlaylistDataSet(new PlaylistDataSet());
		}
		return userPlaylists;
	}

	/**
	 * This method calls the user purchases API
	 *
	 * @param userId       String
	 * @param userAuthToken String
	 * @param getFiles     boolean
	 * @param purchaseType PurchaseType
	 * @param offset       int
	 * @param limit        int
	 * @throws QobuzException
	 */
	UserPurchases getUserPurchases(String userId, String userAuthToken, boolean getFiles, FeaturedCategory.PurchaseType purchaseType, int offset, int limit) throws QobuzException {
		// The purchase type is sent as its numeric value.
		return qobuzRequests.getUserPurchases(userId, userAuthToken, getFiles, purchaseType.getValue(), offset, limit);
	}

	/**
	 * This method calls the Albums Details API
	 *
	 * @param albumId String
	 * @param offset  int
	 * @param limit   int
	 * @throws QobuzException
	 */
	AlbumDetails getAlbumDetails(String albumId, int offset, int limit) throws QobuzException {
		AlbumDetails albumDetails = qobuzRequests.getAlbumDetails(albumId, offset, limit);
		// Builds one Album from the detail fields and sets it on every returned track, so each
		// track carries the album's title, label, image and artist. This is skipped when there are
		// no tracks.
		if (albumDetails != null && albumDetails.getTrackDataSet() != null && albumDetails.getTrackDataSet().getItems() != null) {
			Album album = new Album();
			album.setID(albumDetails.getID());
			album.setQobuzID(albumDetails.getQobuzID());
			album.setTitle(albumDetails.getTitle());
			album.setLabel(albumDetails.getLabel());
			album.setImage(albumDetails.getImage());
			album.setArtist(albumDetails.getArtist());
			for (Track track : albumDetails.getTrackDataSet().getItems()) {
				track.setAlbum(album);
			}
		}
		return albumDetails;
	}

	/**
	 * This method calls the artists Details API
	 *
	 * @param artistId String
	 * @param offset   int
	 * @param limit    int
	 * @throws QobuzException
	 */
	ArtistDetails getArtistDetails(String artistId, int offset, int limit) throws QobuzException {
		return qobuzRequests.getArtistDetails(artistId, offset, limit);
	}

	/**
	 * This method calls the playlist details API
	 *
	 * @param playlistId String
	 * @param type       PlaylistType
	 * @param offset     int
	 * @param limit      int
	 * @throws QobuzException
	 */
	Playlist getPlaylistDetails(String playlistId, FeaturedCategory.PlaylistType type, int offset, int limit) throws QobuzException {
		// The type is sent as its value, and the result is dereferenced directly.
		Playlist playlist = qobuzRequests.getPlaylistDetails(playlistId, type.getValue(), offset, limit);
		if (playlist.getTrackDataSet() == null) {
			playlist.setTrackDataSet(new TrackDataSet());
		}
		return playlist;
	}

	/**
	 * This method calls the create playlist API
	 *
	 * @param name            String
	 * @param description     String
	 * @param isPublic        boolean
	 * @param isCollaborative boolean
	 * @param tracksId        String
	 * @param tags            String
	 * @throws QobuzException
	 */
	Playlist createPlaylist(String name, String description, boolean isPublic, boolean isCollaborative, String tracksId, String tags) throws QobuzException {
		return qobuzRequests.createPlaylist(name, description, isPublic, isCollaborative, tracksId, tags);
	}

	/**
	 * Sends a playlist request with two string arguments and returns the resulting playlist.
	 *
	 * @param playlistId String
	 * @param trackIds   String
	 * @throws QobuzException
	 */
	Playlist editPlaylistTracks(String playlistId, String trackIds) throws QobuzException {
		return qobuzRequests.editPlaylistTracks(playlistId, trackIds);
	}

	/**
	 * This method calls the update playlist API
	 *
	 * @param playlistId      String
	 * @param name            String
	 * @param description     String
	 * @param isPublic        boolean
	 * @param isCollaborative boolean
	 * @param trackIds        String
	 * @throws QobuzException
	 */
	Playlist updatePlaylist(String playlistId, String name, String description, boolean isPublic, boolean isCollaborative, String trackIds) throws QobuzException {
		return qobuzRequests.updatePlaylist(playlistId, name, description, isPublic, isCollaborative, trackIds);
	}

	/**
	 * This method calls the playlist info API
	 *
	 * @param playlistId    String
	 * @param userAuthToken String
	 * @throws QobuzException
	 */
	Playlist getPlaylistInfo(String playlistId, String userAuthToken) throws QobuzException {
		return qobuzRequests.getPlaylistInfo(playlistId, userAuthToken);
	}

	/**
	 * This method calls the playlist check if playlist found API
	 *
	 * @param query        String
	 * @param playlistName String
	 * @param albumId      String
	 * @throws QobuzException
	 */
	boolean isPlaylistFoundIn(String query, String playlistName, String albumId) throws QobuzException {
		Playlist playlist = qobuzRequests.lookupPlaylistIn(query, playlistName, albumId);
		// True only when a playlist came back and its ID passes f_2.c.
		if (playlist != null && org.apache.commons.lang3.StringUtils.isNotBlank(playlist.getID())) {
			return true;
		}
		return false;
	}

	/**
	 * This method calls the playlist check if playlist found API
	 *
	 * @param job        String
	 * @param playlistId String
	 * @throws QobuzException
	 */
	boolean isPlaylistFound(String job, String playlistId) throws QobuzException {
		Playlist playlist = qobuzRequests.lookupPlaylist(job, playlistId);
		// Same test as isPlaylistFoundIn, applied to the lookupPlaylist result.
		if (playlist != null && org.apache.commons.lang3.StringUtils.isNotBlank(playlist.getID())) {
			return true;
		}
		return false;
	}

	/**
	 * This method calls the artist favorites API
	 *
	 * @param offset int
	 * @param limit  int
	 * @throws QobuzException
	 */
	ArtistDataSet getFavoriteArtists(int offset, int limit) throws QobuzException {
		// The getFavorites result is dereferenced directly; only its artist part is kept, with an
		// empty set in place of null.
		ArtistDataSet artistDataSet = qobuzRequests.getFavorites(FeaturedCategory.FavoriteType.USER_FAVORITES_ARTISTS.getValue(), offset, limit).getArtistDataSet();
		return artistDataSet == null ? new ArtistDataSet() : artistDataSet;
	}

	/**
	 * This method calls the album favorites API
	 *
	 * @param offset int
	 * @param limit  int
	 * @throws QobuzException
	 */
	AlbumDataSet getFavoriteAlbums(int offset, int limit) throws QobuzException {
		// Same pattern, keeping only the album part.
		AlbumDataSet albumDataSet = qobuzRequests.getFavorites(FeaturedCategory.FavoriteType.USER_FAVORITES_ALBUMS.getValue(), offset, limit).getAlbumDataSet();
		return albumDataSet == null ? new AlbumDataSet() : albumDataSet;
	}

	/**
	 * This method calls the track favorites API
	 *
	 * @param offset int
	 * @param limit  int
	 * @throws QobuzException
	 */
	TrackDataSet getFavoriteTracks(int offset, int limit) throws QobuzException {
		// Same pattern, keeping only the track part.
		TrackDataSet trackDataSet = qobuzRequests.getFavorites(FeaturedCategory.FavoriteType.USER_FAVORITES_TRACKS.getValue(), offset, limit).getTrackDataSet();
		return trackDataSet == null ? new TrackDataSet() : trackDataSet;
	}

	/**
	 * This method calls the add favorites API
	 *
	 * @param id   String
	 * @param type FavoriteType
	 * @throws QobuzException
	 */
	boolean addFavorite(String id, FeaturedCategory.FavoriteType type) throws QobuzException {
		return qobuzRequests.addFavorite(id, type);
	}

	/**
	 * This method calls the remove favorites API
	 *
	 * @param id   String
	 * @param type FavoriteType
	 * @throws QobuzException
	 */
	boolean removeFavorite(String id, FeaturedCategory.FavoriteType type) throws QobuzException {
		return qobuzRequests.removeFavorite(id, type);
	}

	/**
	 * This method calls the check if user favorite API
	 *
	 * @param id   String
	 * @param type FavoriteType
	 * @throws QobuzException
	 */
	boolean isFavorite(String id, FeaturedCategory.FavoriteType type) throws QobuzException {
		return qobuzRequests.isFavorite(id, type);
	}

	/**
	 * This method calls the check if known user API
	 *
	 * @param playlistName String
	 * @throws QobuzException
	 */
	boolean isKnownUser(String playlistName) throws QobuzException {
		return qobuzRequests.isKnownUser(playlistName);
	}

	/**
	 * This method calls the check Track Favorite
	 *
	 * @param trackId String
	 * @throws QobuzException
	 */
	boolean isFavoriteTrack(String trackId) throws QobuzException {
		return qobuzRequests.isFavoriteTrack(trackId);
	}

	/**
	 * This method calls the check Album Favorite
	 *
	 * @param albumId String
	 * @throws QobuzException
	 */
	boolean isFavoriteAlbum(String albumId) throws QobuzException {
		return qobuzRequests.isFavoriteAlbum(albumId);
	}

	/**
	 * This method calls the check Artist Favorite
	 *
	 * @param artistId String
	 * @throws QobuzException
	 */
	boolean isFavoriteArtist(String artistId) throws QobuzException {
		return qobuzRequests.isFavoriteArtist(artistId);
	}

	/**
	 * Returns a list of AutoComplete
	 *
	 * @param query String
	 * @return List
	 */
	List<AutoComplete> getAutoComplete(String query) {
		if (reportQueue != null) {
			// Returns null, not an empty list, when the report queue is not open.
			return reportQueue.getAutoComplete(query);
		}
		return null;
	}

	void setUsername(String userName) {
		// Stores the name as a queue entry only; the username field is left unchanged, and nothing
		// happens while the queue is closed.
		if (reportQueue != null) {
			reportQueue.addEntry(userName);
		}
	}

	/**
	 * Runs a report queue task with the two values on a new thread when the report queue exists.
	 */
	void updateReportQueue(String first, String second) {
		if (reportQueue != null) {
			// The task runs on a new thread. If the queue is not open, the values are dropped
			// without notice.
			new Thread(new ReportQueueTask(this, first, second)).start();
		}
	}

	private void resetReportingDuration() {
		Log2.debug("sdk.qobuzTEST_DURATION", "resetReportingDuration: Called......");
		// Both counters go back to zero, so the next track's count starts from nothing.
		previousElapsed = 0;
		reportedDuration = 0;
	}

	/**
	 * Sets the elapsed time from which the next duration update is counted.
	 */
	void setPreviousElapsed(int duration) {
		Log2.debug("sdk.qobuzTEST_DURATION", "setPreviousElapsedDuration: Setting Previous Duration : " + duration);
		// Sets the baseline for the next update: elapsed values below it add nothing, and only the
		// amount above it is added.
		previousElapsed = duration;
	}

	/**
	 * Updates our tracked duration that the user last heard so we can update that to Qobuz later.
	 *
	 * @param duration how much time of the track has elapsed in seconds.
	 */
	private void updateReportingDuration(int duration) {
		// Adds only forward progress. Example: previousElapsed 30 and elapsed 50 add 20 and move
		// the baseline to 50. Elapsed 10, after a seek back, is clamped to 30 and adds 0.
		if (duration < previousElapsed) {
			duration = previousElapsed;
		}
		reportedDuration = reportedDuration + (duration - previousElapsed);
		previousElapsed = duration;

		Log2.debug("sdk.qobuzTEST_DURATION", "setReportingDuration: SETTING REPORT DURATION AFTER UPDATE =========>>> " + reportedDuration);
	}

	/**
	 * Gets the Track Policy for Previous Track
	 */
	PlaybackAction getPreviousPolicy(PlaybackSource playSource, boolean isMultiRoom, Zone zone) {
		// Disabled at index 0 unless repeat-all is on with more than one track. For example, index
		// 0 with repeat-all and one track is disabled, while index 0 with repeat-all and three
		// tracks is allowed.
		return (playQueue.getCurrentIndex() == 0 && (getRepeatMode() != RepeatMode.REPEAT_ALL || playQueue.getTracks().size() == 1)) ? PlaybackPolicy.PREVIOUS_DISABLED : PlaybackPolicy.ALLOWED;
	}

	/**
	 * Gets the Track Policy for Next Track
	 */
	PlaybackAction getNextPolicy(PlaybackSource playSource, boolean isMultiRoom, Zone zone) {
		int listsize = playQueue.getTracks().size();
		// Disabled at the last index unless repeat-all is on with more than one track. For
		// example, index 2 of 3 with repeat-off is disabled, while with repeat-all it is allowed.
		return (playQueue.getCurrentIndex() == listsize - 1 && (getRepeatMode() != RepeatMode.REPEAT_ALL || listsize == 1)) ? PlaybackPolicy.NEXT_DISABLED : PlaybackPolicy.ALLOWED;
	}

	/**
	 * Sets the repeat mode of the play queue and the player when Qobuz is playing.
	 */
	synchronized void setRepeatMode(RepeatMode repeatMode) {
		// Applies only while Qobuz is the playing source; otherwise the call does nothing. The
		// queue and the player are updated together so they stay in agreement.
		if (playerManager.getPlayingSource(getCurrentSource()) == PlaybackSource.QOBUZ_TRACK) {
			playQueue.setRepeatMode(repeatMode);
			playerManager.setRepeatMode(PlaybackSource.QOBUZ_TRACK, repeatMode);
		}
	}

	/**
	 * Registers the listener for Playback Start/Stop events
	 *
	 * @param playbackListener listener for playback events
	 */
	synchronized void setListener(PlaybackListener playbackListener) {
		listener = playbackListener;
	}

	@Override
	public void onMediaError(Zone source, PlaybackSource sourceMedia, MediaErrorCode data) {
		// Any media error tries to replay the current track through startPlayback(false).
		startPlayback(false, source);
	}

	@Override
	public void onPlayerEvent(Zone source, PlaybackSource sourceMedia, PlayerEvent data) {
		// Events from other sources are ignored.
		if (sourceMedia == PlaybackSource.QOBUZ_TRACK) {
			switch (data) {
				case PAUSED:
				case EXTERNAL_PAUSE:
				case END_OF_TRACK:
					// Pause, external pause and end of track add the time heard since the last
					// update to the count; other events leave it unchanged.
					int duration = getErrorCode(source);
					updateReportingDuration(duration);
					break;
			}
		}
	}

}
