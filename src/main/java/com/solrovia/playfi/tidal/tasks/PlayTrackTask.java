/*
 * Plays a caller-supplied list of tracks starting at the index given as the first execute
 * argument. It follows the same three phases as PlayAllTracksTask: progress broadcast and optional
 * Zone creation, then zone setup and playback, then result broadcast. When updateContainer is
 * false, it first stamps each Track with the container's name, id, image URL and content type
 * string before handing the list to playTracks. usingSpeaker, speakerSession and taskError carry
 * state between the phases.
 */
package com.solrovia.playfi.tidal.tasks;

import android.content.Intent;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalImageUrls;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.speaker.session.SpeakerSessions;
import com.solrovia.playfi.tidal.ui.TidalActivity;
import com.solrovia.playfi.tidal.ui.listeners.FragmentRefreshCallback;
import com.solrovia.playfi.widget.BackgroundTask2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.apache.commons.lang3.StringUtils;

import java.util.List;

public class PlayTrackTask extends BackgroundTask2<Integer, Void, PlayerError> implements SpeakerSessions.SpeakerSessionListener {

    private final TidalManager tidalService = TidalManager.getInstance();
    private final ApplicationSingleton settings = ApplicationSingleton.getInstance();

    /**
     * The constructor stores this reference without copying it, so the Track objects stamped below
     * are the caller's own objects.
     */
    private final List<Track> tracks;
    private final String containerName;
    private final String containerId;
    private final String containerImageUrl;
    private final ContentType contentType;
    /**
     * When true, the tracks are played exactly as given; when false, every track gets the
     * container fields below.
     */
    private final boolean updateContainer;
    private final LocalBroadcastManager broadcastManager;
    private final FragmentRefreshCallback completionListener;

    /**
     * Set only in onPreExecute, and only when a device is selected. It makes doInBackground set up
     * speakerSession.
     */
    private boolean usingSpeaker;
    private Zone speakerSession;
    /**
     * Holds the TidalException from playTracks; onPostExecute then sends it instead of a mapped
     * error code.
     */
    private TidalException taskError;

    public PlayTrackTask(List<Track> tracks, String containerName, String containerId, String containerImageUrl, ContentType contentType, boolean updateContainer, LocalBroadcastManager broadcastManager, FragmentRefreshCallback completionListener) {
        this.tracks = tracks;
        this.containerName = containerName;
        this.containerId = containerId;
        this.containerImageUrl = containerImageUrl;
        this.contentType = contentType;
        this.updateContainer = updateContainer;
        this.broadcastManager = broadcastManager;
        this.completionListener = completionListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Intent startIntent = new Intent();
        startIntent.setAction("com.solrovia.playfi.tidal.now_playing_progress_fragment");
        broadcastManager.sendBroadcast(startIntent);

        PlayFiDevice2 mCurrentDevice = com.solrovia.playfi.tidal.ui.TidalManager.getInstance().getCurrentDevice();
        if (mCurrentDevice != null) {
            usingSpeaker = true;
            speakerSession = SpeakerSessions.createZone(mCurrentDevice);
        }
    }

    @Override
    protected PlayerError doInBackground(Integer... integers) {
        // A selected device for which createZone returned null ends the task as UNSUPPORTED.
        // onPostExecute treats that result as a failure.
        if (usingSpeaker && speakerSession == null) {
            return PlayerError.UNSUPPORTED;
        }

        if (usingSpeaker) {
            com.solrovia.playfi.tidal.ui.TidalManager tidalManager = com.solrovia.playfi.tidal.ui.TidalManager.getInstance();
            PlayFiDevice2 currentDevice = tidalManager.getCurrentDevice();
            List<PlayFiDevice2> savedDeviceList = tidalManager.getDeviceList();
            // The device is fetched again rather than reused from onPreExecute; if it is null,
            // setup is treated as failed. this is passed as the listener so SpeakerSessions can
            // query isTaskCancelled.
            boolean isSessionSetup = currentDevice != null && SpeakerSessions.setUpZone(speakerSession, currentDevice, savedDeviceList, this);

            if (!isSessionSetup) {
                return PlayerError.UNSUPPORTED;
            }

            // The selected device is cleared only once setup has succeeded.
            tidalManager.setCurrentDevice(null, null);
        }

        // execute must receive at least one Integer, or this throws
        // ArrayIndexOutOfBoundsException. The value is the list position where playback starts.
        int index = integers[0];

        try {
            if (!updateContainer) {
                String imageUrl;
                // Inside this branch updateContainer is always false, so that term never holds.
                // containerImageUrl is kept unless f_2.a(containerImageUrl) is true and the list
                // is non-empty. The size check keeps tracks.get(0) from running on an empty list.
                if (!StringUtils.isBlank(containerImageUrl) || updateContainer || tracks.size() == 0) {
                    imageUrl = containerImageUrl;
                } else {
                    // A large album image URL is built from the first track's cover and is then
                    // applied to every track.
                    imageUrl = TidalImageUrls.getImageUrl(String.valueOf(tracks.get(0).getCover()), TidalImageUrls.ImageType.TYPE_ALBUM, TidalImageUrls.ImageSize.SIZE_LARGE);
                }
                for (Track track : tracks) {
                    track.setContainerName(containerName);
                    track.setContainerId(containerId);
                    track.setContainerImageUrl(imageUrl);
                    // contentType must be non-null whenever updateContainer is false.
                    track.setContentTypeString(contentType.getTypeString());
                }
            }

            // The same list, possibly just stamped, is played from index on the zone the
            // application singleton holds.
            return tidalService.playTracks(tracks, index, settings.getCurrentZone());
        } catch (TidalException e) {
            e.printStackTrace();
            taskError = e;
        }

        // Reached only when playTracks threw a TidalException.
        return PlayerError.ERROR_IN_CHECKTYPE;
    }

    @Override
    public boolean isTaskCancelled() {
        // SpeakerSessions gets the cancellation flag, which is true only after this task has been
        // cancelled.
        return isCancelled();
    }

    @Override
    protected void onPostExecute(PlayerError errorEnum) {
        super.onPostExecute(errorEnum);

        // A missing or failed zone setup yields UNSUPPORTED, and only that result releases the
        // zone.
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
            // The exception object is preferred; otherwise TidalActivity.getErrorCode maps the
            // PlayerError to a code.
            if (taskError != null) {
                errorIntent.putExtra("com.solrovia.playfi.tidal.error_code_enum", taskError);
            } else {
                errorIntent.putExtra("com.solrovia.playfi.tidal.error_code", TidalActivity.getErrorCode(errorEnum));
            }
            broadcastManager.sendBroadcast(errorIntent);
        }

        // Runs after the success broadcast and after the failure broadcast alike.
        if (completionListener != null) {
            completionListener.refresh();
        }
    }

    @Override
    protected int getPriority() {
        return 4;
    }
}
