/*
 * Fetches every track for itemId through the SDK TidalManager and starts playing them from the
 * first one on the current zone. onPreExecute sends a progress broadcast and, if
 * com.solrovia.playfi.tidal.ui.TidalManager has a selected device, creates a Zone for it.
 * doInBackground sets that zone up, collects the tracks in pages of 50 and calls playTracks.
 * onPostExecute turns the resulting PlayerError into a success or failure broadcast. The fields
 * usingSpeaker, speakerSession, trackResults and taskError carry state from one phase to the next.
 */
package com.solrovia.playfi.tidal.tasks;

import android.content.Intent;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.speaker.session.SpeakerSessions;
import com.solrovia.playfi.tidal.ui.TidalActivity;
import com.solrovia.playfi.tidal.ui.listeners.FragmentRefreshCallback;
import com.solrovia.playfi.widget.BackgroundTask2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayAllTracksTask extends BackgroundTask2<Void, Void, PlayerError> implements SpeakerSessions.SpeakerSessionListener {

    /**
     * The SDK singleton that fetches and plays tracks. It is a different class from
     * com.solrovia.playfi.tidal.ui.TidalManager, which holds the selected device and device list.
     */
    private final TidalManager tidalService = TidalManager.getInstance();
    private final ApplicationSingleton settings = ApplicationSingleton.getInstance();

    private final String itemId;
    private final LocalBroadcastManager broadcastManager;
    private final FragmentRefreshCallback completionListener;

    /**
     * Set only in onPreExecute, when a device was selected. It makes doInBackground set up
     * speakerSession and makes onPostExecute consider releasing it.
     */
    private boolean usingSpeaker;

    /**
     * Holds every page fetched so far; it stays null until the first non-null page arrives.
     */
    private TrackResultSet trackResults;
    private Zone speakerSession;
    /**
     * Set when fetchTracks or playTracks throws. onPostExecute then attaches this exception to the
     * failure intent in place of a numeric error code.
     */
    private TidalException taskError;

    public PlayAllTracksTask(String itemId, LocalBroadcastManager broadcastManager, FragmentRefreshCallback completionListener) {
        this.itemId = itemId;
        this.broadcastManager = broadcastManager;
        this.completionListener = completionListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Intent startIntent = new Intent();
        startIntent.setAction("com.solrovia.playfi.tidal.now_playing_progress_fragment");
        broadcastManager.sendBroadcast(startIntent);

        // With no selected device, usingSpeaker stays false, so the zone steps are skipped and
        // playback goes straight to settings.getCurrentZone().
        PlayFiDevice2 mCurrentDevice = com.solrovia.playfi.tidal.ui.TidalManager.getInstance().getCurrentDevice();
        if (mCurrentDevice != null) {
            usingSpeaker = true;
            speakerSession = SpeakerSessions.createZone(mCurrentDevice);
        }
    }

    @Override
    protected PlayerError doInBackground(Void... voids) {
        // createZone gave no zone for the selected device, so setup cannot proceed. onPostExecute
        // reports UNSUPPORTED as a failure.
        if (usingSpeaker && speakerSession == null) {
            return PlayerError.UNSUPPORTED;
        }

        if (usingSpeaker) {
            com.solrovia.playfi.tidal.ui.TidalManager tidalManager = com.solrovia.playfi.tidal.ui.TidalManager.getInstance();
            PlayFiDevice2 currentDevice = tidalManager.getCurrentDevice();
            List<PlayFiDevice2> savedDeviceList = tidalManager.getDeviceList();
            // The device is read again instead of reusing the one from onPreExecute, and a null
            // device counts as a failed setup. Passing this as the listener lets SpeakerSessions
            // call isTaskCancelled.
            boolean isSessionSetup = currentDevice != null && SpeakerSessions.setUpZone(speakerSession, currentDevice, savedDeviceList, this);

            if (!isSessionSetup) {
                return PlayerError.UNSUPPORTED;
            }

            // The selected device is cleared only after setup succeeds. After a failed setup it
            // stays set.
            tidalManager.setCurrentDevice(null, null);
        }

        int offSet = 0;
        try {
            TrackResultSet currentTracks;
            // Fetch pages of 50 until all tracks have been collected
            do {
                // Integer.valueOf throws NumberFormatException for a non-numeric itemId, and the
                // TidalException handler below does not catch it.
                currentTracks = (tidalService.fetchTracks(Integer.valueOf(itemId), offSet, 50));

                if (currentTracks != null) {
                    // Each later page goes into a fresh TrackResultSet. Its total and offset come
                    // from the newest page, and its tracks come from a_2.a over the accumulated
                    // array and the new one.
                    if (trackResults != null) {
                        TrackResultSet tracks = new TrackResultSet();
                        tracks.setTotalNumberOfItems(currentTracks.getTotalNumberOfItems());
                        tracks.setOffset(currentTracks.getOffset());
                        tracks.setTracks((Track[]) ArrayUtils.addAll(trackResults.getTracks(), currentTracks.getTracks()));
                        trackResults = tracks;
                    } else {
                        trackResults = currentTracks;
                    }
                }

                // The next offset is the count of accumulated tracks. For example, with 50
                // collected out of a total of 120, the next request starts at offset 50.
                offSet = trackResults.getTracks() == null ? 0 : trackResults.getTracks().length;

            } while (!(offSet == trackResults.getTotalNumberOfItems() || offSet >= trackResults.getTotalNumberOfItems()));

            // The tracks are copied into a new ArrayList and play from index 0; whatever
            // playTracks returns becomes the task result.
            if (trackResults != null && trackResults.getTracks() != null) {
                return tidalService.playTracks(new ArrayList<>(Arrays.asList(trackResults.getTracks())), 0, settings.getCurrentZone());
            }

        } catch (TidalException e) {
            e.printStackTrace();
            taskError = e;
        }

        // Reached after a caught TidalException, or when nothing with tracks was collected.
        return PlayerError.ERROR_IN_CHECKTYPE;
    }

    @Override
    public boolean isTaskCancelled() {
        // The answer to the listener is the cancellation flag, which is true only once this task
        // has been cancelled.
        return isCancelled();
    }

    @Override
    protected void onPostExecute(PlayerError errorEnum) {
        super.onPostExecute(errorEnum);

        // The zone is released only on UNSUPPORTED, the result of a missing zone or a failed
        // setup. Other errors leave it in place.
        if (usingSpeaker && errorEnum == PlayerError.UNSUPPORTED) {
            if (speakerSession != null) {
                SpeakerSessions.releaseZone(speakerSession);
            }
        }

        if (errorEnum == PlayerError.NO_ERROR) {
            Intent playIntent = new Intent();
            playIntent.setAction("com.solrovia.playfi.tidal.now_playing_fragment");
            broadcastManager.sendBroadcast(playIntent);
        } else {
            Intent errorIntent = new Intent();
            errorIntent.setAction("com.solrovia.playfi.tidal.now_playing_failure");
            // A caught exception takes priority. Otherwise the PlayerError is mapped through
            // TidalActivity.getErrorCode.
            if (taskError != null) {
                errorIntent.putExtra("com.solrovia.playfi.tidal.error_code_enum", taskError);
            } else {
                errorIntent.putExtra("com.solrovia.playfi.tidal.error_code", TidalActivity.getErrorCode(errorEnum));
            }
            broadcastManager.sendBroadcast(errorIntent);
        }

        // The listener is refreshed after the success broadcast and after the failure broadcast
        // alike.
        if (completionListener != null) {
            completionListener.refresh();
        }
    }

    @Override
    protected int getPriority() {
        return 4;
    }
}
