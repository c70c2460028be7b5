/*
 * Starts playback from one randomly chosen album or artist out of those passed in, then queues the
 * whole set. onPreExecute broadcasts a loading action. doInBackground picks an index, fetches
 * tracks for that item (by album id, or by artist id sorted by popularity, both with arguments 0
 * and 20), tags them and hands them to playTrackList. onPostExecute turns the returned PlayerError
 * into a success or failure broadcast and then notifies the optional PlaybackCallback with
 * PLAYALL_SHUFFLE.
 */
package com.solrovia.playfi.juke.tasks;

import android.content.Intent;

import com.solrovia.playfi.juke.ui.JukeActivity;
import com.solrovia.playfi.juke.ui.common.PlaybackCallback;
import com.solrovia.playfi.sdk.juke.Album;
import com.solrovia.playfi.sdk.juke.Artist;
import com.solrovia.playfi.sdk.juke.JukeConstants;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.juke.Track;
import com.solrovia.playfi.sdk.juke.TrackDataSet;
import com.solrovia.playfi.sdk.juke.TrackSortOrder;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.widget.BackgroundTask2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Arrays;
import java.util.Random;

/**
 * Plays all shuffle for the artists / albums.
 */
public class PlayAllShuffleTask extends BackgroundTask2<Integer, Void, PlayerError> {

    private boolean isAlbum;
    private Album[] albums;
    private Artist[] artists;
    private JukeException jukeException;
    private final LocalBroadcastManager callback;
    private final PlaybackCallback playbackCallback;
    private final JukeManager jukeService = JukeManager.getInstance();
    private final boolean shuffle;

    /**
     * @param items generic list of {@link Artist} or {@link Album}
     * @param callback used to send broadcasts
     * @param playbackCallback {@link PlaybackCallback} to send initiated playback information to the requester
     * @param shuffle sent true when shuffle mode is on
     */
    public PlayAllShuffleTask(Object[] items, LocalBroadcastManager callback, PlaybackCallback playbackCallback, boolean shuffle) {
        this.callback = callback;
        this.playbackCallback = playbackCallback;
        this.shuffle = shuffle;
        // The array's runtime type decides the mode, so an Object[] whose elements are albums
        // matches neither branch.
        if (items instanceof Artist[]) {
            isAlbum = false;
            artists = (Artist[]) items;
            albums = null;
        } else if (items instanceof Album[]) {
            isAlbum = true;
            albums = (Album[]) items;
            artists = null;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.juke.nowplaying_loading_fragment");
        // callback is used without a null check in this class, so callers must supply one.
        callback.sendBroadcast(intent);
    }

    @Override
    protected PlayerError doInBackground(Integer... params) {
        try {
            TrackDataSet tracksData;
            final String contentName;
            final String contentId;
            final ContentType contentType;
            final Random random = new Random(System.nanoTime());
            if (isAlbum) {
                // nextInt(length) yields 0 to length - 1, e.g. 0, 1 or 2 for three albums; an
                // empty array throws IllegalArgumentException, which the JukeException catch does
                // not handle.
                final int randomAlbumIndex = random.nextInt(albums.length);
                tracksData = jukeService.searchTracks(albums[randomAlbumIndex].getId(), 0, 20);
                contentName = albums[randomAlbumIndex].getTitle();
                contentId = albums[randomAlbumIndex].getId();
                contentType = ContentType.ALBUM;
            } else {
                final int randomArtistIndex = random.nextInt(artists.length);
                tracksData = jukeService.searchTracksByFilter(artists[randomArtistIndex].getId(), 0, 20, TrackSortOrder.POPULARITY);
                contentName = artists[randomArtistIndex].getName();
                contentId = artists[randomArtistIndex].getId();
                contentType = ContentType.ARTIST;
            }

            // A null or empty track set skips playback and falls through to ERROR_IN_CHECKTYPE
            // with no exception recorded.
            if (tracksData != null && tracksData.getTracks() != null && tracksData.getTracks().length > 0) {
                Track[] tracks = tracksData.getTracks();
                for (Track track : tracks) {
                    // Each track is tagged with the chosen container's type, name and id before
                    // playTrackList receives it.
                    track.setServiceContentTypeEnumDescription(contentType.getDescription());
                    track.setContainerName(contentName);
                    track.setContainerId(contentId);
                }
                return jukeService.playTrackList(Arrays.asList(tracksData.getTracks()), true);
            }
        } catch (JukeException e) {
            e.printStackTrace();
            // Kept so onPostExecute can send the exception itself in the failure broadcast.
            jukeException = e;
        }
        return PlayerError.ERROR_IN_CHECKTYPE;
    }

    @Override
    protected void onPostExecute(PlayerError errorCode) {
        super.onPostExecute(errorCode);
        if (errorCode == PlayerError.NO_ERROR) {
            // Only after playback starts are auto refresh enabled and the full album or artist
            // array queued with the shuffle flag.
            jukeService.setAutoRefresh(true);
            jukeService.queueItems(isAlbum ? albums : artists, shuffle);
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.juke.now_playing_tracks_fragment");
            intent.putExtra("com.solrovia.playfi.juke.extra.cancellable", true);
            callback.sendBroadcast(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.juke.now_playing_failure");
            if (jukeException != null) {
                // The exception object, not an enum, is stored under the error_code_enum key;
                // without one, a message resource for the code is sent instead.
                intent.putExtra("com.solrovia.playfi.juke.extra.error_code_enum", jukeException);
            } else {
                intent.putExtra("com.solrovia.playfi.juke.extra.error_code", JukeActivity.getFileFormatErrorMessageRes(errorCode));
            }
            callback.sendBroadcast(intent);
        }
        if (playbackCallback != null) {
            // Runs after either broadcast, so the requester hears of failures too.
            playbackCallback.onPlaybackChanged(JukeConstants.PlayMode.PLAYALL_SHUFFLE, errorCode);
        }
    }

    @Override
    protected int getPriority() {
        // Same priority as PlayableTrackTask and RadioPlayTask.
        return 4;
    }
}
