/*
 * Starts Deezer radio playback for a source that is null, an Artist or a Radio, optionally after
 * joining a speaker session. Progress, success or failure is reported through Intents passed to
 * the listener's a method and through the optional PlaybackCallback. onPreExecute sends a progress
 * Intent and acquires a session when DeezerSingleton holds a speaker device. doInBackground joins
 * that session, clears the stored speaker selection and dispatches on the source type.
 * onPostExecute releases the session on UNSUPPORTED and sends the outcome; speakerMode and
 * speakerSession carry state between these steps, so onPreExecute must run first.
 */
package com.solrovia.playfi.deezer.tasks;

import android.content.Intent;
import android.util.Log;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.deezer.ui.DeezerActivity;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.deezer.ui.playback.PlaybackCallback;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.DeezerErrorCode;
import com.solrovia.playfi.sdk.deezer.models.Artist;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.Radio;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.speaker.session.SpeakerSessions;
import com.solrovia.playfi.widget.BackgroundTask2;

import java.util.List;

public class PlayRadioTask extends BackgroundTask2<Void, Void, PlayerError> implements SpeakerSessions.SpeakerSessionListener {

    private final DeezerManager deezerManager = DeezerManager.getInstance();
    private final ApplicationSingleton appPlayer = ApplicationSingleton.getInstance();
    private final androidx.localbroadcastmanager.content.LocalBroadcastManager listener;
    private final PlaybackCallback callback;
    /**
     * Selects the play call: null plays generic radio, an Artist plays that artist's radio and a
     * Radio plays that station. Any other type falls through to ERROR_IN_CHECKTYPE.
     */
    private Object source;
    /**
     * Set only when a DeezerException is caught. When it is present, the failure Intent carries
     * the exception instead of a numeric error code.
     */
    private DeezerException lastException;


    /**
     * True once onPreExecute found a speaker device, even if acquiring a session then returned
     * null.
     */
    private boolean speakerMode;
    private Zone speakerSession;

    public PlayRadioTask(Object source, androidx.localbroadcastmanager.content.LocalBroadcastManager listener, PlaybackCallback callback){
        this.listener = listener;
        this.callback = callback;
        this.source = source;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Intent progressIntent = new Intent();
        progressIntent.setAction("com.solrovia.playfi.deezer.now_playing_progress_fragment");
        listener.sendBroadcast(progressIntent);

        PlayFiDevice2 device = DeezerSingleton.getInstance().getSpeakerDevice();
        if(device != null){
            speakerMode = true;
            speakerSession = SpeakerSessions.acquireSession(device);
        }
    }

    @Override
    protected PlayerError doInBackground(Void... voids) {

        try {
            // No session was acquired, so playback is abandoned with UNSUPPORTED and onPostExecute
            // finds nothing to release.
            if(speakerMode && speakerSession == null){
                return PlayerError.UNSUPPORTED;
            }else if(speakerMode){
                DeezerSingleton deezerSingleton = DeezerSingleton.getInstance();
                PlayFiDevice2 device = deezerSingleton.getSpeakerDevice();
                List<PlayFiDevice2> groupMembers = deezerSingleton.getSpeakerGroup();

                // The device and group are read again rather than reused from onPreExecute. A null
                // device short-circuits joinSession and yields UNSUPPORTED, which makes
                // onPostExecute release the acquired session.
                boolean success = device != null && SpeakerSessions.joinSession(speakerSession, device, groupMembers, this);
                // After a successful join, the speaker selection held by DeezerSingleton is reset
                // with null arguments.
                if(success){
                    //Clear the session
                    deezerSingleton.setSpeakerDevice(null,null);
                }else{
                    return PlayerError.UNSUPPORTED;
                }
            }

            // Playback targets the app player's current zone, read after any session join.
            Zone currentZone = appPlayer.getCurrentZone();

            if (source == null) {
                return deezerManager.playRadio(currentZone);
            } else if (source instanceof Artist) {
                // The throw stays inside the try, so it takes the same catch as SDK failures. For
                // example, an Artist without radio sets lastException with
                // PLAYFI_DEEZER_ARTIST_NO_RADIO, and the method returns ERROR_IN_CHECKTYPE.
                if (!((Artist) source).isArtistRadioAvailable()) {
                    // Inform user that no radio is available for this artist
                    throw new DeezerException(DeezerErrorCode.PLAYFI_DEEZER_ARTIST_NO_RADIO);
                } else {
                    return deezerManager.playArtist((Artist)source, currentZone);
                }
            } else if (source instanceof Radio) {
                return deezerManager.playRadio((Radio)source, currentZone);
            }
        } catch (DeezerException e) {
            e.printStackTrace();
            lastException = e;
        }

        // Reached after any caught DeezerException or an unrecognised source type; the two cases
        // differ only in whether lastException is set.
        return PlayerError.ERROR_IN_CHECKTYPE;
    }

    @Override
    protected int getPriority() {
        // Same fixed priority as DeletePlaylistTask and PlayTracksTask.
        return 4;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    public boolean isCancelable() {
        // Reports cancelable exactly when isTaskCancelled is true.
        return isTaskCancelled();
    }

    @Override
    protected void onPostExecute(PlayerError result) {
        super.onPostExecute(result);

        // Only UNSUPPORTED triggers a release, and only when a session was actually acquired;
        // other failures skip it.
        if(speakerMode && result == PlayerError.UNSUPPORTED){
            //Something failed after a speaker session was obtained. Free up the session
            if(speakerSession != null){
                SpeakerSessions.releaseSession(speakerSession);
            }
        }

        if (result == PlayerError.NO_ERROR) {

            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.deezer.now_playing_radio_fragment");
            intent.putExtra("com.solrovia.playfi.deezer.extra.cancellable", true);
            listener.sendBroadcast(intent);

        } else {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.deezer.now_playing_failure");
            // A caught exception takes precedence: the whole DeezerException goes into the
            // error_code_enum extra. The PlayerError is mapped through DeezerActivity.getErrorCode
            // only when no exception was caught.
            if (lastException != null) {
                Log.i("DEEZER", "onPostExecute: ERROR ENUM : " + lastException.getErrorEnum());
                intent.putExtra("com.solrovia.playfi.deezer.extra.error_code_enum", lastException);
            } else {
                int errorCode = DeezerActivity.getErrorCode(result);
                intent.putExtra("com.solrovia.playfi.deezer.extra.error_code", errorCode);
            }
            listener.sendBroadcast(intent);
        }

        // The callback receives the raw PlayerError for every outcome, after the Intent has been
        // passed on.
        if(callback != null){
            callback.onPlaybackResult(result);
        }
    }
}
