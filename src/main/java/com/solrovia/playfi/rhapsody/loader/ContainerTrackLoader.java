/*
 * Fetches the tracks of one playlist or album on a background task, tags every track with the
 * container's id, name, content type string and image URL, and queues them on the current zone
 * starting at index 0. onPreExecute hands the callback a loading intent, doInBackground does the
 * fetch and the queueing, and onPostExecute turns the resulting PlayerError into either a
 * now-playing or a failure intent, then reports the result to the optional listener. The error
 * field carries a caught RhapsodyException from the background step over to onPostExecute, where
 * it takes precedence over the error code.
 */
package com.solrovia.playfi.rhapsody.loader;

import android.content.Intent;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.rhapsody.ui.ContentType;
import com.solrovia.playfi.rhapsody.ui.ImageUrlHelper;
import com.solrovia.playfi.rhapsody.ui.ImageUrlHelper.ImageSize;
import com.solrovia.playfi.rhapsody.ui.ImageUrlHelper.ImageType;
import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyEnums;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;
import com.solrovia.playfi.widget.BackgroundTask2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * All input comes through the constructor, so the Void params are unused and the PlayerError
 * result drives onPostExecute.
 */
public class ContainerTrackLoader extends BackgroundTask2<Void, Void, PlayerError> {

    private final RhapsodyApi rhapsodyApi = RhapsodyApi.getInstance();
    private final ApplicationSingleton playerSettings = ApplicationSingleton.getInstance();

    /**
     * String ID of the container that will be mapped to all the {@link RhapsodyTrack} objects created in this
     * loader. Can originate from either a playlist ID or album ID, depending on the {@link ContainerType} provided.
     */
    private final String containerId;

    /**
     * String name of the container that will be mapped to all the {@link RhapsodyTrack} objects created in this
     * loader. Can originate from either a playlist name or album name, depending on the {@link ContainerType}
     * provided.
     */
    private final String containerName;

    /**
     * Callback to allow this loader to notify the UI when it either completes or fails.
     */
    private final LocalBroadcastManager callback;

    /**
     * To be notified with the playback result.
     */
    private final PlaybackResultListener listener;

    /**
     * The type of the container (either a playlist or an album) that will be queued as tracks for playback.
     */
    private final ContainerType containerType;

    /**
     * Set only when a RhapsodyException is caught in doInBackground; when non-null, onPostExecute
     * sends it as the failure extra instead of a code derived from the PlayerError.
     */
    private RhapsodyException error;

    public enum ContainerType {
        PLAYLIST("playlist"), ALBUM("album");

        private final String value;
        ContainerType(String value) {
            this.value = value;
        }

        @Deprecated
        public String getValue() {
            return value;
        }

        /**
         * Compares v to each constant's value ignoring case, so "Album" gives ALBUM; a null v or a
         * string that matches nothing returns null.
         */
        @Deprecated
        public static ContainerType fromValue(String v) {
            if(v != null) {
                for (ContainerType content : ContainerType.values()) {
                    if (v.equalsIgnoreCase(content.getValue())) {
                        return content;
                    }
                }
            }
            return null;
        }
    }

    public ContainerTrackLoader(String containerId, String containerName, LocalBroadcastManager callback,
            PlaybackResultListener listener, ContainerType containerType) {
        this.containerId = containerId;
        this.containerName = containerName;
        this.callback = callback;
        this.listener = listener;
        this.containerType = containerType;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Update the UI to show the "Now Loading" screen to the user
        Intent nowLoadingIntent = new Intent("com.solrovia.playfi.rhapsody.now_playing_loading_fragment");
        // The callback is used here and in onPostExecute without a null check, so it must be
        // non-null for this loader.
        callback.sendBroadcast(nowLoadingIntent);
    }

    @Override
    protected PlayerError doInBackground(Void... params) {

        try {
            // Only one fetch is made, with the fixed arguments 0 and 50, so whatever that single
            // result set holds is everything that gets queued.
            RhapsodyTrackResultSet trackResultSet;
            String contentTypeString;
            String containerImageUrl;

            // Retrieve the tracks, handling either playlist or album on a case-by-case basis
            if(containerType == ContainerType.PLAYLIST) {

                // Call the API to retrieve the track result set from the playlist ID
                trackResultSet = rhapsodyApi.getPlaylistTracks(containerId, 0, 50);
                // The content type string comes from the player SDK's ContentType, while the UI
                // ContentType imported above supplies the provider tag set on each track below.
                contentTypeString = com.solrovia.playfi.sdk.player.ContentType.PLAYLIST.getValue();
                containerImageUrl = ImageUrlHelper.getImageUrl(containerId, ImageType.TYPE_PLAYLIST, ImageSize.SIZE_MEDIUM);

            } else {

                // Call the API to retrieve the track result set from the album ID
                trackResultSet = rhapsodyApi.getAlbumTracks(containerId, 0, 50);
                // Any containerType other than PLAYLIST, including null, takes this album path.
                contentTypeString = com.solrovia.playfi.sdk.player.ContentType.ALBUM.getValue();
                containerImageUrl = ImageUrlHelper.getImageUrl(containerId, ImageType.TYPE_ALBUM, ImageSize.SIZE_MEDIUM);

            }

            // Continue if there are songs to play
            if (trackResultSet != null && trackResultSet.getTracks() != null && trackResultSet.getTracks().length > 0) {

                // Add all the extra information that will be needed when handling this track in the Rhapsody library
                RhapsodyTrack[] trackResultSetTracks = trackResultSet.getTracks();

                // Each track object is changed in place, so the same objects handed to playTracks
                // carry the container metadata and are marked as not from the user library.
                for(RhapsodyTrack track : trackResultSetTracks) {
                    track.setSource(ContentType.POST.getValue());
                    track.setUserLibALbum(false);
                    track.setContainerId(containerId);
                    track.setContainerName(containerName);
                    track.setContentTypeString(contentTypeString);
                    track.setContainerImageUrl(containerImageUrl);
                }

                // Runs after tagging and just before queueing; the tracks are then copied into a
                // new ArrayList and queued from index 0 on the zone read at that moment, with
                // false as the last argument.
                rhapsodyApi.setUserLibraryPlayback(false);

                // Queue the tracks for playback on the current zone
                return rhapsodyApi.playTracks(new ArrayList<>(Arrays.asList(trackResultSet.getTracks())), 0,
                        playerSettings.getCurrentZone(), false);

            }
        } catch (RhapsodyException e) {
            e.printStackTrace();
            error = e;
        }
        // Reached both when the fetch yields nothing (null set, null array or length 0) and when a
        // RhapsodyException was caught; only the second case leaves error non-null, which decides
        // which extra onPostExecute sends.
        return PlayerError.ERROR_IN_CHECKTYPE;
    }

    @Override
    protected void onPostExecute(PlayerError playerError) {
        super.onPostExecute(playerError);

        // Only NO_ERROR counts as success; every other value, including the ERROR_IN_CHECKTYPE
        // fallback, leads to the failure intent.
        if(playerError == PlayerError.NO_ERROR) {

            Intent nowPlayingIntent = new Intent("com.solrovia.playfi.rhapsody.now_playing_fragment");
            // This loader always sends false here, whereas TrackListLoader forwards its own flag.
            nowPlayingIntent.putExtra("pop_now_playing_queue_now_playing_fragment", false);
            callback.sendBroadcast(nowPlayingIntent);

        } else {

            Intent nowPlayingFailureIntent = new Intent("com.solrovia.playfi.rhapsody.now_playing_failure");
            // The receiver gets either error_code_enum or error_code, never both, with a caught
            // exception preferred over the code mapped from playerError.
            if (error != null) {
                nowPlayingFailureIntent.putExtra("com.solrovia.playfi.rhapsody.extra.error_code_enum", error);
            } else {
                nowPlayingFailureIntent.putExtra("com.solrovia.playfi.rhapsody.extra.error_code",
                        RhapsodyActivity.getErrorCode(playerError));
            }
            callback.sendBroadcast(nowPlayingFailureIntent);

        }

        // The listener is optional and is told after the callback, with MEDIA_TRACK as the
        // playback type.
        if (listener != null) {
            listener.onPlaybackResult(RhapsodyEnums.PlaybackType.MEDIA_TRACK, playerError);
        }

    }

    @Override
    protected int getPriority() {
        // Same priority value as the other loaders in this package.
        return 4;
    }
}
