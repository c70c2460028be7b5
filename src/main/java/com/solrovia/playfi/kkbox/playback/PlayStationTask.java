/*
 * Starts a KKBox station on the current zone as a background task and reports the outcome through
 * intents and an optional callback. Before the work starts, the main-thread step announces
 * loading. If KKBoxSingleton holds a pending speaker controller, that step also opens a speaker
 * session for it. The background step takes that controller and its queue over through
 * SpeakerSessions, clears them from the singleton, then asks KKBoxManager to play the station. The
 * result step releases the session on UNSUPPORTED, hands a now-playing or failure intent to
 * broadcaster, and passes the PlayerError to the callback as a RADIO request.
 */
package com.solrovia.playfi.kkbox.playback;

import android.content.Intent;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.kkbox.KKBoxSingleton;
import com.solrovia.playfi.kkbox.ui.KKBoxActivity;
import com.solrovia.playfi.kkbox.ui.callbacks.PlaybackCallback;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.kkbox.KKBoxManager;
import com.solrovia.playfi.sdk.kkbox.KKBoxPlayRequest;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.Station;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.speaker.session.SpeakerSessions;
import com.solrovia.playfi.widget.BackgroundTask2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

public class PlayStationTask extends BackgroundTask2<Integer, Void, PlayerError> implements SpeakerSessions.SpeakerSessionListener {

    private final Station station;
    private final LocalBroadcastManager broadcaster;
    /**
     * May be null; the result then goes out only as intents.
     */
    private final PlaybackCallback callback;

    /**
     * Set only in onPreExecute and only when a controller was pending; stays null otherwise.
     */
    private Zone speakerSession;
    /**
     * Set only when playStation throws, so a failure intent carries the error enum only in that
     * case.
     */
    private KKBoxException lastError;
    /**
     * True once a controller was found before execution, even if createSession gave no session;
     * doInBackground turns that case into UNSUPPORTED.
     */
    private boolean speakerConnected;

    public PlayStationTask(Station station, LocalBroadcastManager broadcaster, PlaybackCallback callback) {
        this.station = station;
        this.broadcaster = broadcaster;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Intent loadingIntent = new Intent();
        loadingIntent.setAction("com.solrovia.playfi.kkbox.launch_now_playing_loading");
        broadcaster.sendBroadcast(loadingIntent);
        PlayFiDevice2 controller = KKBoxSingleton.getInstance().getController();
        if (controller != null) {
            speakerConnected = true;
            speakerSession = SpeakerSessions.createSession(controller);
        }
    }

    @Override
    protected PlayerError doInBackground(Integer... integers) {
        // A controller was pending but no session could be made, so playback is refused before the
        // singleton is touched.
        if (speakerConnected && speakerSession == null) {
            return PlayerError.UNSUPPORTED;
        }
        // A pending speaker selection has to be taken over before playback can start.
        if (speakerConnected) {
            KKBoxSingleton singleton = KKBoxSingleton.getInstance();
            PlayFiDevice2 controller = singleton.getController();
            List<PlayFiDevice2> queue = singleton.getQueue();
            // The controller is read again here because the singleton may have lost it since
            // onPreExecute; a missing controller and a refused takeover both end with UNSUPPORTED.
            if (controller == null || !SpeakerSessions.prepareSession(speakerSession, controller, queue, this)) {
                return PlayerError.UNSUPPORTED;
            }
            // Clearing the pending controller and queue keeps a later task from taking over the
            // same selection again.
            singleton.setController(null, null);
        }
        try {
            KKBoxManager kkBoxManager = KKBoxManager.getInstance();
            return kkBoxManager.playStation(station, AppSession.getInstance().getCurrentZone());
        } catch (KKBoxException e) {
            lastError = e;
            e.printStackTrace();
            // Any KKBoxException becomes ERROR_IN_CHECKTYPE, while the exception itself is kept in
            // lastError for the failure intent.
            return PlayerError.ERROR_IN_CHECKTYPE;
        }
    }

    @Override
    public boolean isTaskCancelled() {
        return isCancelled();
    }

    @Override
    protected void onPostExecute(PlayerError playerError) {
        super.onPostExecute(playerError);
        // Only an UNSUPPORTED result releases the session; after NO_ERROR or any other error it is
        // left in place.
        if (speakerConnected && playerError == PlayerError.UNSUPPORTED && speakerSession != null) {
            SpeakerSessions.releaseSession(speakerSession);
        }

        if (playerError == PlayerError.NO_ERROR) {
            Intent tracksIntent = new Intent("com.solrovia.playfi.kkbox.launch_now_playing_station_fragment");
            // Station playback is announced as not cancellable, unlike track playback.
            tracksIntent.putExtra("com.solrovia.playfi.kkbox.extra.cancellable", false);
            broadcaster.sendBroadcast(tracksIntent);
        } else {
            Intent failIntent = new Intent();
            failIntent.setAction("com.solrovia.playfi.kkbox.now_playing_failure");
            failIntent.putExtra("com.solrovia.playfi.kkbox.extra.error_code", KKBoxActivity.toErrorCode(playerError));
            if (lastError != null) {
                failIntent.putExtra("com.solrovia.playfi.kkbox.error_enum", lastError.getErrorEnum());
            }
            broadcaster.sendBroadcast(failIntent);
        }

        if (callback != null) {
            callback.onPlaybackResult(KKBoxPlayRequest.PlayRequestType.RADIO, playerError);
        }
    }

    @Override
    protected int getPriority() {
        return 4;
    }
}
