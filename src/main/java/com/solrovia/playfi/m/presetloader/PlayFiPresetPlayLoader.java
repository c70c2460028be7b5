/*
 * Loader that logs its start, then copies the preset's linked device IDs into a String array and
 * reads the artist, album, track and station-art strings into locals. Each string stays null when
 * the preset has none. It then hands the preset's content to its primary speaker to play, with the
 * linked speakers, and returns the speaker's result code.
 */
package com.solrovia.playfi.m.presetloader;

import android.content.Context;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.preset.data.PlayFiPreset;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.ResultLoader;

import java.util.Arrays;
import java.util.List;

/**
 * Plays a {@link PlayFiPreset} on its primary speaker and linked speakers; the result is 0 when the speaker took it,
 * else its error code (-1 when nothing could be sent).
 */
@Deprecated
public class PlayFiPresetPlayLoader extends ResultLoader<Integer> {

    private final PlayFiPreset preset;

    public PlayFiPresetPlayLoader(Context context, PlayFiPreset preset) {
        super(context);
        this.preset = preset;
    }

    @Override
    public String getLogTag() {
        return "PlayFiPresetPlayAsyncTaskLoader";
    }

    @Override
    public Integer loadInBackground() {
        AppLog.log(getLogTag(), "loadInBackground()");
        // The preset and its linked-device list must be non-null, or this line throws
        // NullPointerException on the background thread.
        List<String> devices = preset.getLinkedDeviceIds();
        // The array is sized to the list so toArray fills it in place rather than allocating
        // another; an empty list gives a zero-length array.
        String[] devicesArray = new String[devices.size()];
        devicesArray = (String[]) devices.toArray(devicesArray);
        String artistName = null;
        // Each null check leaves its local at null when the preset field is missing, so a null
        // getter result and a skipped assignment end the same way.
        if (preset.getArtistName() != null) {
            artistName = preset.getArtistName();
        }
        String albumName = null;
        if (preset.getAlbumName() != null) {
            albumName = preset.getAlbumName();
        }
        String trackName = null;
        if (preset.getTrackName() != null) {
            trackName = preset.getTrackName();
        }
        String trackArtUri = null;
        if (preset.getStationArtUrl() != null) {
            trackArtUri = preset.getStationArtUrl();
        }
        return PlayFiController.getInstance().createSession(preset.getServiceName(), "", preset.getContentId(), trackName, artistName,
                albumName, trackArtUri, "", "", 0, 0, "", "", Arrays.asList(devicesArray), preset.getPrimaryDeviceId(),
                preset.getAudioContentSourceDescription());
    }
}
