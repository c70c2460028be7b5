/*
 * Restarts playback on one zone after it reconnects, picking the restart path from the zone's
 * current playback source. The task holds the player, the zone and the index of that zone's entry
 * in player.zoneStates, and run() reads the song, queue and per-source objects from that entry
 * when it runs, not when the task is built. It first asks the controller singleton whether the
 * zone is still active and returns early if not. Most sources replay the zone's current song
 * through startWithMetadata or playSong. Some discard queued songs and ask a per-source object to
 * resume, falling back to cleared metadata and a paired-but-not-streaming state. Others ask a
 * source object to prepare a restart before starting playback.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;

/**
 *  Restarts playback on a zone after it reconnects, based on the zone's current playback source.
 */
class ReconnectRestartTask implements Runnable {
    /**
     * Player whose per-zone state, source lookup and playback calls drive every branch of run();
     * all restart work is delegated to it.
     */
    final PlayFiPlayer player;
    /**
     * Zone to restart; it is passed as the target of every player call and is also the argument to
     * the controller's activity check.
     */
    final Zone device;
    /**
     * Position of this zone's entry in player.zoneStates; it must be a valid index when run()
     * executes, e.g. 0 to 2 for a three-entry array, otherwise the first zoneStates access throws
     * ArrayIndexOutOfBoundsException. That access happens only in cases that read zone state, so
     * the activity check, the source lookup and the cases that skip zone state run even with a bad
     * index.
     */
    final int index;

    /**
     * @param player     An instance of the {@link PlayFiPlayer} in use.
     * @param curr_group The zone being reconnected.
     * @param zone_index Index of the zone's state in the player.
     */
    ReconnectRestartTask(PlayFiPlayer player, Zone curr_group, int zone_index) {
        // Only references are stored here, so the song, queue and source objects are whatever the
        // zone entry holds when run() is later called.
        this.player = player;
        device = curr_group;
        index = zone_index;
    }

    /**
     * Runs the restart as a Runnable, so it can be handed to an executor or thread. It performs at
     * most one restart path per call and returns nothing; results show up only through the
     * player's state and log output.
     */
    @Override
    public void run() {
        //Make sure this group is still connected
        if (!PlayFiController.getInstance().isZoneActive(device)) {
            // A zone that is no longer active gets a warning and no restart; nothing in the player
            // is touched on this path, so any deferred flag or queued songs stay as they were.
            Logger.w("sdk.singleton", "Not paired [" + device + "] - ignore restartPlaybackAfterReconnect");
            return;
        }

        // The source is read after the activity check and is fixed in local for the whole switch;
        // grouped cases pass local on to the player so the exact variant is kept. A null result
        // would make the enum switch throw NullPointerException.
        PlaybackSource local = player.getSourceType(device);
        // The cases follow three patterns. The first replays currentSong, the second clears the
        // queue and resumes through a per-source object, and the third asks a source object to
        // prepare a restart before any playback call.
        switch (local) {
            case EXTERNAL_STREAMING_MEDIA:
                // The song-replay cases act only when the zone has a current song. With no song
                // nothing is started and the deferred flag is left unchanged.
                if (player.zoneStates[index].currentSong != null) {
                    Logger.d("sdk.singleton", "restartPlaybackAfterReconnect - EXTERNAL_STREAMING_MEDIA");
                    // The deferred flag is cleared before the start call in each song-replay case,
                    // so the start call sees it already false.
                    player.setSourceDeferredFlag(false, device);
                    // Rebuilds playback from the stored song's fields in this argument order: URI,
                    // container name, container id, user name, song name, artist, album, art URI,
                    // source, content type, extra, zone. Here the source is the constant matching
                    // this case rather than local.
                    player.startWithMetadata(player.zoneStates[index].currentSong.getSongURI(), player.zoneStates[index].currentSong.getContainerName(),
                            player.zoneStates[index].currentSong.getContainerId(), player.zoneStates[index].currentSong.getUserName(), player.zoneStates[index].currentSong.getSongName(),
                            player.zoneStates[index].currentSong.getArtistName(), player.zoneStates[index].currentSong.getAlbumName(), player.zoneStates[index].currentSong.getAlbumArtURI(),
                            PlaybackSource.EXTERNAL_STREAMING_MEDIA, player.zoneStates[index].currentSong.getContentType(), player.zoneStates[index].currentSong.getExtra(), device);
                }
                // Each case ends in break; without it control would fall into the next case and
                // start a second restart for another source.
                break;

            // This is the one song-replay case that hands the Song object itself to playSong
            // instead of unpacking its fields into startWithMetadata.
            case LOCAL_MEDIA:
                if (player.zoneStates[index].currentSong != null) {
                    Logger.d("sdk.singleton", "restartPlaybackAfterReconnect - LOCAL_MEDIA");
                    // The elapsed position is read and logged before the restart call, so it shows
                    // the position carried over from before the reconnect.
                    Logger.d("sdk.singleton", "The Current Elapsed time for restart playback is " + player.getPlaybackPositionSeconds(device));
                    player.setSourceDeferredFlag(false, device);
                    // The source is passed explicitly as LOCAL_MEDIA; the song carries no source
                    // of its own in this call.
                    player.playSong(player.zoneStates[index].currentSong, device, PlaybackSource.LOCAL_MEDIA);
                }
                break;

            case DLNA_MEDIA:
                if(player.zoneStates[index].currentSong != null) {
                    Logger.d("sdk.singleton", "restartPlaybackAfterReconnect - DLNA_MEDIA");
                    Logger.d("temp3", "The Current Elapsed time for restart playback is " + player.getPlaybackPositionSeconds(device));
                    player.setSourceDeferredFlag(false, device);
                    // Same field-by-field replay as above, with DLNA_MEDIA as the source argument;
                    // the position is logged first.
                    player.startWithMetadata(player.zoneStates[index].currentSong.getSongURI(), player.zoneStates[index].currentSong.getContainerName(), player.zoneStates[index].currentSong.getContainerId(),
                            player.zoneStates[index].currentSong.getUserName(), player.zoneStates[index].currentSong.getSongName(), player.zoneStates[index].currentSong.getArtistName(),
                            player.zoneStates[index].currentSong.getAlbumName(), player.zoneStates[index].currentSong.getAlbumArtURI(), PlaybackSource.DLNA_MEDIA,
                            player.zoneStates[index].currentSong.getContentType(), player.zoneStates[index].currentSong.getExtra(), device);
                }
                break;

            case VTUNER_RADIO:
                if (player.zoneStates[index].currentSong != null) {
                    Logger.d("sdk.singleton", "restartPlaybackAfterReconnect - VTUNER_RADIO");
                    player.setSourceDeferredFlag(false, device);
                    // Radio replay passes the stored URI and metadata unchanged; no position is
                    // logged for this case.
                    player.startWithMetadata(player.zoneStates[index].currentSong.getSongURI(), player.zoneStates[index].currentSong.getContainerName(), player.zoneStates[index].currentSong.getContainerId(),
                            player.zoneStates[index].currentSong.getUserName(), player.zoneStates[index].currentSong.getSongName(), player.zoneStates[index].currentSong.getArtistName(),
                            player.zoneStates[index].currentSong.getAlbumName(), player.zoneStates[index].currentSong.getAlbumArtURI(), PlaybackSource.VTUNER_RADIO,
                            player.zoneStates[index].currentSong.getContentType(), player.zoneStates[index].currentSong.getExtra(), device);
                }
                break;

            case VTUNER_PODCAST:
                if(player.zoneStates[index].currentSong != null) {
                    Logger.d("sdk.singleton", "restartPlaybackAfterReconnect - VTUNER_PODCAST");
                    Logger.d("temp3", "The Current Elapsed time for restart playback is " + player.getPlaybackPositionSeconds(device));
                    player.setSourceDeferredFlag(false, device);
                    // Podcast replay follows the same pattern, with the position logged before the
                    // deferred flag is cleared.
                    player.startWithMetadata(player.zoneStates[index].currentSong.getSongURI(), player.zoneStates[index].currentSong.getContainerName(), player.zoneStates[index].currentSong.getContainerId(),
                            player.zoneStates[index].currentSong.getUserName(), player.zoneStates[index].currentSong.getSongName(), player.zoneStates[index].currentSong.getArtistName(),
                            player.zoneStates[index].currentSong.getAlbumName(), player.zoneStates[index].currentSong.getAlbumArtURI(), PlaybackSource.VTUNER_PODCAST,
                            player.zoneStates[index].currentSong.getContentType(), player.zoneStates[index].currentSong.getExtra(), device);
                }
                break;

            // This case reads no zone state and does not clear the deferred flag, so it runs even
            // when there is no current song.
            case VTUNER_AUTOMATED_TEST:
                Logger.d("sdk.singleton", "restartPlaybackAfterReconnect - VTUNER_AUTOMATED_TEST");
                // Starts zone playback directly with a first argument of true; the prepare-restart
                // case further down passes false in that slot.
                player.startZonePlayback(true, device, false);
                break;

            case DROPBOX_MEDIA:
                // Here the flag is cleared before any check, so it is reset even when no source
                // object exists and nothing is resumed.
                player.setSourceDeferredFlag(false, device);
                // The queued songs are emptied and then the field is set to null, so later code
                // sees no queue at all rather than an empty one.
                if (player.zoneStates[index].pendingSongs != null) {
                    player.zoneStates[index].pendingSongs.clear();
                    player.zoneStates[index].pendingSongs = null;
                }
                // Because of the short-circuit &&, a missing source object skips both the resume
                // and the fallback, which leaves the zone without a restart or a reset. The
                // fallback runs only when the object exists and resumePlayback returns false.
                if (player.zoneStates[index].dropboxSource != null && !player.zoneStates[index].dropboxSource.resumePlayback(PlaybackSource.DROPBOX_MEDIA, false, device)) {
                    // The fallback reports the reset, clears the zone's song metadata, then marks
                    // the zone as paired but not streaming, in that order.
                    player.reportStatus("reset Metadata - restartPlaybackAfterReconnect - Dropbox");
                    // The cast binds the null to the Song-typed parameter, which selects that
                    // overload of handleStateChange if there are several.
                    player.handleStateChange((Song) null, device);
                    // The true argument is passed with the state change; the same value is used by
                    // every resume fallback in this switch.
                    player.setSystemState(PlaybackEnums.State.PAIRED_NOT_STREAMING_STATE, true, device);
                }
                break;

            // This case follows the same clear-queue-and-resume pattern as the one above, using
            // its own source object and status text.
            case GOOGLE_PLAY_MEDIA:
                Logger.d("sdk.singleton", "restartPlaybackAfterReconnect - GOOGLE_PLAY_MEDIA");
                player.setSourceDeferredFlag(false, device);
                // The queue is discarded before resuming, so resumePlayback starts without any
                // songs queued before the reconnect.
                if (player.zoneStates[index].pendingSongs != null) {
                    player.zoneStates[index].pendingSongs.clear();
                    player.zoneStates[index].pendingSongs = null;
                }
                // The 3-argument resumePlayback receives this case's source constant, false and
                // the zone; only a false return, with the object present, triggers the reset.
                if (player.zoneStates[index].googlePlaySource != null && !player.zoneStates[index].googlePlaySource.resumePlayback(PlaybackSource.GOOGLE_PLAY_MEDIA, false, device)) {
                    player.reportStatus("reset Metadata - restartPlaybackAfterReconnect - Google Play Media");
                    player.handleStateChange((Song) null, device);
                    player.setSystemState(PlaybackEnums.State.PAIRED_NOT_STREAMING_STATE, true, device);
                }
                break;

            // This case is gated by a prepare step. If the source object is missing, playback
            // starts anyway; if prepareRestart returns true it starts; if it returns false nothing
            // further runs.
            case PANDORA_MEDIA:
                Logger.d("sdk.singleton", "restartPlaybackAfterReconnect - PANDORA_MEDIA");
                // A break inside the if leaves the switch, not just the if, so startZonePlayback
                // is skipped when preparation fails.
                if (player.zoneStates[index].pandoraSource != null && !player.zoneStates[index].pandoraSource.prepareRestart(device)) {
                    break;
                }
                // The deferred flag is not cleared in this case before starting, unlike the
                // song-replay cases.
                player.startZonePlayback(false, device, false);
                break;

            // This case combines the prepare gate with song replay. Both a successful, or absent,
            // preparation and a non-null current song are needed before anything starts.
            case SIRIUSXM_RADIO:
                Logger.d("sdk.singleton", "restartPlaybackAfterReconnect - SIRIUSXM_RADIO");
                // With no source object the gate passes and the case falls through to the
                // current-song check.
                if (player.zoneStates[index].siriusXmSource != null && !player.zoneStates[index].siriusXmSource.prepareRestart(device)) {
                    break;
                }
                if (player.zoneStates[index].currentSong != null) {
                    Logger.d("temp3", "The Current Elapsed time for restart playback is " + player.getPlaybackPositionSeconds(device));
                    player.setSourceDeferredFlag(false, device);
                    // The song is replayed with SIRIUSXM_RADIO as the source, only after the gate
                    // above has passed.
                    player.startWithMetadata(player.zoneStates[index].currentSong.getSongURI(), player.zoneStates[index].currentSong.getContainerName(), player.zoneStates[index].currentSong.getContainerId(),
                            player.zoneStates[index].currentSong.getUserName(), player.zoneStates[index].currentSong.getSongName(), player.zoneStates[index].currentSong.getArtistName(),
                            player.zoneStates[index].currentSong.getAlbumName(), player.zoneStates[index].currentSong.getAlbumArtURI(), PlaybackSource.SIRIUSXM_RADIO,
                            player.zoneStates[index].currentSong.getContentType(), player.zoneStates[index].currentSong.getExtra(), device);
                }
                break;

            // Episode replay has no prepare gate, unlike the radio case just above.
            case SIRIUSXM_EPISODE:
                if(player.zoneStates[index].currentSong != null) {
                    Logger.d("sdk.singleton", "restartPlaybackAfterReconnect - SIRIUSXM_EPISODE");
                    Logger.d("temp3", "The Current Elapsed time for restart playback is " + player.getPlaybackPositionSeconds(device));
                    player.setSourceDeferredFlag(false, device);
                    player.startWithMetadata(player.zoneStates[index].currentSong.getSongURI(), player.zoneStates[index].currentSong.getContainerName(), player.zoneStates[index].currentSong.getContainerId(),
                            player.zoneStates[index].currentSong.getUserName(), player.zoneStates[index].currentSong.getSongName(), player.zoneStates[index].currentSong.getArtistName(),
                            player.zoneStates[index].currentSong.getAlbumName(), player.zoneStates[index].currentSong.getAlbumArtURI(), PlaybackSource.SIRIUSXM_EPISODE,
                            player.zoneStates[index].currentSong.getContentType(), player.zoneStates[index].currentSong.getExtra(), device);
                }
                break;

            // The log line is written before the song check, so it appears even when there is
            // nothing to restart.
            case SOUNDMACHINE_MEDIA:
                Logger.d("sdk.singleton", "restartPlaybackAfterReconnect - SOUNDMACHINE_MEDIA");
                if(player.zoneStates[index].currentSong != null) {
                    Logger.d("temp3", "The Current Elapsed time for restart playback is " + player.getPlaybackPositionSeconds(device));
                    player.setSourceDeferredFlag(false, device);
                    player.startWithMetadata(player.zoneStates[index].currentSong.getSongURI(), player.zoneStates[index].currentSong.getContainerName(), player.zoneStates[index].currentSong.getContainerId(),
                            player.zoneStates[index].currentSong.getUserName(), player.zoneStates[index].currentSong.getSongName(), player.zoneStates[index].currentSong.getArtistName(),
                            player.zoneStates[index].currentSong.getAlbumName(), player.zoneStates[index].currentSong.getAlbumArtURI(), PlaybackSource.SOUNDMACHINE_MEDIA,
                            player.zoneStates[index].currentSong.getContentType(), player.zoneStates[index].currentSong.getExtra(), device);
                }
                break;

            // Podcast and station each have their own case with identical steps apart from the
            // source constant passed.
            case RADIODOTCOM_PODCAST:
                Logger.d("sdk.singleton", "restartPlaybackAfterReconnect - RADIODOTCOM_PODCAST");
                if(player.zoneStates[index].currentSong != null) {
                    Logger.d("temp3", "The Current Elapsed time for restart playback is " + player.getPlaybackPositionSeconds(device));
                    player.setSourceDeferredFlag(false, device);
                    player.startWithMetadata(player.zoneStates[index].currentSong.getSongURI(), player.zoneStates[index].currentSong.getContainerName(), player.zoneStates[index].currentSong.getContainerId(),
                            player.zoneStates[index].currentSong.getUserName(), player.zoneStates[index].currentSong.getSongName(), player.zoneStates[index].currentSong.getArtistName(),
                            player.zoneStates[index].currentSong.getAlbumName(), player.zoneStates[index].currentSong.getAlbumArtURI(), PlaybackSource.RADIODOTCOM_PODCAST,
                            player.zoneStates[index].currentSong.getContentType(), player.zoneStates[index].currentSong.getExtra(), device);
                }
                break;

            // This case is the station variant of the pattern above; the log again runs before the
            // song check.
            case RADIODOTCOM_STATION:
                Logger.d("sdk.singleton", "restartPlaybackAfterReconnect - RADIODOTCOM_STATION");
                if(player.zoneStates[index].currentSong != null) {
                    Logger.d("temp3", "The Current Elapsed time for restart playback is " + player.getPlaybackPositionSeconds(device));
                    player.setSourceDeferredFlag(false, device);
                    player.startWithMetadata(player.zoneStates[index].currentSong.getSongURI(), player.zoneStates[index].currentSong.getContainerName(), player.zoneStates[index].currentSong.getContainerId(),
                            player.zoneStates[index].currentSong.getUserName(), player.zoneStates[index].currentSong.getSongName(), player.zoneStates[index].currentSong.getArtistName(),
                            player.zoneStates[index].currentSong.getAlbumName(), player.zoneStates[index].currentSong.getAlbumArtURI(), PlaybackSource.RADIODOTCOM_STATION,
                            player.zoneStates[index].currentSong.getContentType(), player.zoneStates[index].currentSong.getExtra(), device);
                }
                break;

            // These two labels share one body. local, not a constant, is passed as the source so
            // each variant restarts as itself, e.g. a KKBOX_RADIO zone is restarted with
            // KKBOX_RADIO.
            case KKBOX_TRACK:
            case KKBOX_RADIO:
                // The same log text is written for both variants, so the log alone does not tell
                // them apart.
                Logger.d("sdk.singleton", "restartPlaybackAfterReconnect - KKBOX_MEDIA");
                if (player.zoneStates[index].currentSong != null) {
                    player.setSourceDeferredFlag(false, device);
                    // The source argument here is local, which is one of the two grouped values.
                    player.startWithMetadata(player.zoneStates[index].currentSong.getSongURI(), player.zoneStates[index].currentSong.getContainerName(), player.zoneStates[index].currentSong.getContainerId(),
                            player.zoneStates[index].currentSong.getUserName(), player.zoneStates[index].currentSong.getSongName(), player.zoneStates[index].currentSong.getArtistName(),
                            player.zoneStates[index].currentSong.getAlbumName(), player.zoneStates[index].currentSong.getAlbumArtURI(), local,
                            player.zoneStates[index].currentSong.getContentType(), player.zoneStates[index].currentSong.getExtra(), device);
                }
                break;

            // The three labels share one body; local carries the exact variant into
            // startWithMetadata and into the log line.
            case DEEZER_TRACK:
            case DEEZER_ARTIST:
            case DEEZER_RADIO:
                if(player.zoneStates[index].currentSong != null) {
                    // Concatenating local prints the enum constant's name, so this log does
                    // identify the variant.
                    Logger.d("sdk.singleton", "restartPlaybackAfterReconnect " + local);
                    Logger.d("temp3", "The Current Elapsed time for restart playback is " + player.getPlaybackPositionSeconds(device));
                    player.setSourceDeferredFlag(false, device);
                    player.startWithMetadata(player.zoneStates[index].currentSong.getSongURI(), player.zoneStates[index].currentSong.getContainerName(), player.zoneStates[index].currentSong.getContainerId(),
                            player.zoneStates[index].currentSong.getUserName(), player.zoneStates[index].currentSong.getSongName(), player.zoneStates[index].currentSong.getArtistName(),
                            player.zoneStates[index].currentSong.getAlbumName(), player.zoneStates[index].currentSong.getAlbumArtURI(), local,
                            player.zoneStates[index].currentSong.getContentType(), player.zoneStates[index].currentSong.getExtra(), device);
                }
                break;

            // Track and radio are separate cases with the same steps; only the source constant
            // differs.
            case RHAPSODY_TRACK:
                if(player.zoneStates[index].currentSong != null) {
                    Logger.d("sdk.singleton", "restartPlaybackAfterReconnect - RHAPSODY_TRACK");
                    Logger.d("temp3", "The Current Elapsed time for restart playback is " + player.getPlaybackPositionSeconds(device));
                    player.setSourceDeferredFlag(false, device);
                    player.startWithMetadata(player.zoneStates[index].currentSong.getSongURI(), player.zoneStates[index].currentSong.getContainerName(), player.zoneStates[index].currentSong.getContainerId(),
                            player.zoneStates[index].currentSong.getUserName(), player.zoneStates[index].currentSong.getSongName(), player.zoneStates[index].currentSong.getArtistName(),
                            player.zoneStates[index].currentSong.getAlbumName(), player.zoneStates[index].currentSong.getAlbumArtURI(), PlaybackSource.RHAPSODY_TRACK,
                            player.zoneStates[index].currentSong.getContentType(), player.zoneStates[index].currentSong.getExtra(), device);
                }
                break;

            // This case is the radio variant of the previous case.
            case RHAPSODY_RADIO:
                if(player.zoneStates[index].currentSong != null) {
                    Logger.d("sdk.singleton", "restartPlaybackAfterReconnect - RHAPSODY_RADIO");
                    Logger.d("temp3", "The Current Elapsed time for restart playback is " + player.getPlaybackPositionSeconds(device));
                    player.setSourceDeferredFlag(false, device);
                    player.startWithMetadata(player.zoneStates[index].currentSong.getSongURI(), player.zoneStates[index].currentSong.getContainerName(), player.zoneStates[index].currentSong.getContainerId(),
                            player.zoneStates[index].currentSong.getUserName(), player.zoneStates[index].currentSong.getSongName(), player.zoneStates[index].currentSong.getArtistName(),
                            player.zoneStates[index].currentSong.getAlbumName(), player.zoneStates[index].currentSong.getAlbumArtURI(), PlaybackSource.RHAPSODY_RADIO,
                            player.zoneStates[index].currentSong.getContentType(), player.zoneStates[index].currentSong.getExtra(), device);
                }
                break;

            case TIDAL_MEDIA:
                if(player.zoneStates[index].currentSong != null) {
                    Logger.d("sdk.singleton", "restartPlaybackAfterReconnect - TIDAL_MEDIA");
                    Logger.d("temp3", "The Current Elapsed time for restart playback is " + player.getPlaybackPositionSeconds(device));
                    player.setSourceDeferredFlag(false, device);
                    // This call matches the other song-replay cases, passing TIDAL_MEDIA as the
                    // source.
                    player.startWithMetadata(player.zoneStates[index].currentSong.getSongURI(), player.zoneStates[index].currentSong.getContainerName(), player.zoneStates[index].currentSong.getContainerId(),
                            player.zoneStates[index].currentSong.getUserName(), player.zoneStates[index].currentSong.getSongName(), player.zoneStates[index].currentSong.getArtistName(),
                            player.zoneStates[index].currentSong.getAlbumName(), player.zoneStates[index].currentSong.getAlbumArtURI(), PlaybackSource.TIDAL_MEDIA,
                            player.zoneStates[index].currentSong.getContentType(), player.zoneStates[index].currentSong.getExtra(), device);
                    if (player.zoneStates[index].inputFormat != InputFormat.INPUT_FORMAT_FLAC) {
                    }
                }
                break;

            // No position is logged in this case; otherwise it replays the song the same way.
            case QQMUSIC_MEDIA:
                if (player.zoneStates[index].currentSong != null) {
                    Logger.d("sdk.singleton", "restartPlaybackAfterReconnect - QQMUSIC_MEDIA");
                    player.setSourceDeferredFlag(false, device);
                    player.startWithMetadata(player.zoneStates[index].currentSong.getSongURI(), player.zoneStates[index].currentSong.getContainerName(), player.zoneStates[index].currentSong.getContainerId(),
                            player.zoneStates[index].currentSong.getUserName(), player.zoneStates[index].currentSong.getSongName(), player.zoneStates[index].currentSong.getArtistName(),
                            player.zoneStates[index].currentSong.getAlbumName(), player.zoneStates[index].currentSong.getAlbumArtURI(), PlaybackSource.QQMUSIC_MEDIA,
                            player.zoneStates[index].currentSong.getContentType(), player.zoneStates[index].currentSong.getExtra(), device);
                }
                break;

            // This case replays the track variant; the radio variant follows as a separate case.
            case JUKE_TRACK:
                if(player.zoneStates[index].currentSong != null) {
                    Logger.d("sdk.singleton", "restartPlaybackAfterReconnect - JUKE_TRACK");
                    Logger.d("temp3", "The Current Elapsed time for restart playback is " + player.getPlaybackPositionSeconds(device));
                    player.setSourceDeferredFlag(false, device);
                    player.startWithMetadata(player.zoneStates[index].currentSong.getSongURI(), player.zoneStates[index].currentSong.getContainerName(), player.zoneStates[index].currentSong.getContainerId(),
                            player.zoneStates[index].currentSong.getUserName(), player.zoneStates[index].currentSong.getSongName(), player.zoneStates[index].currentSong.getArtistName(),
                            player.zoneStates[index].currentSong.getAlbumName(), player.zoneStates[index].currentSong.getAlbumArtURI(), PlaybackSource.JUKE_TRACK,
                            player.zoneStates[index].currentSong.getContentType(), player.zoneStates[index].currentSong.getExtra(), device);
                }
                break;

            // Same replay steps as the track case, with JUKE_RADIO as the source.
            case JUKE_RADIO:
                if(player.zoneStates[index].currentSong != null) {
                    Logger.d("sdk.singleton", "restartPlaybackAfterReconnect - JUKE_RADIO");
                    Logger.d("temp3", "The Current Elapsed time for restart playback is " + player.getPlaybackPositionSeconds(device));
                    player.setSourceDeferredFlag(false, device);
                    player.startWithMetadata(player.zoneStates[index].currentSong.getSongURI(), player.zoneStates[index].currentSong.getContainerName(), player.zoneStates[index].currentSong.getContainerId(),
                            player.zoneStates[index].currentSong.getUserName(), player.zoneStates[index].currentSong.getSongName(), player.zoneStates[index].currentSong.getArtistName(),
                            player.zoneStates[index].currentSong.getAlbumName(), player.zoneStates[index].currentSong.getAlbumArtURI(), PlaybackSource.JUKE_RADIO,
                            player.zoneStates[index].currentSong.getContentType(), player.zoneStates[index].currentSong.getExtra(), device);
                }
                break;

            // Standard song replay with the position logged before restart.
            case QOBUZ_TRACK:
                if(player.zoneStates[index].currentSong != null) {
                    Logger.d("sdk.singleton", "restartPlaybackAfterReconnect - QOBUZ_TRACK");
                    Logger.d("temp3", "The Current Elapsed time for restart playback is " + player.getPlaybackPositionSeconds(device));
                    player.setSourceDeferredFlag(false, device);
                    player.startWithMetadata(player.zoneStates[index].currentSong.getSongURI(), player.zoneStates[index].currentSong.getContainerName(), player.zoneStates[index].currentSong.getContainerId(),
                            player.zoneStates[index].currentSong.getUserName(), player.zoneStates[index].currentSong.getSongName(), player.zoneStates[index].currentSong.getArtistName(),
                            player.zoneStates[index].currentSong.getAlbumName(), player.zoneStates[index].currentSong.getAlbumArtURI(), PlaybackSource.QOBUZ_TRACK,
                            player.zoneStates[index].currentSong.getContentType(), player.zoneStates[index].currentSong.getExtra(), device);
                }
                break;

            // Podcast and station share tuneInSource for the prepare gate, so a failed preparation
            // stops either variant.
            case TUNEIN_PODCAST:
                Logger.d("sdk.singleton", "restartPlaybackAfterReconnect - TUNEIN_PODCAST");
                // A false result leaves the switch at once, before any song check or change to the
                // flag.
                if (player.zoneStates[index].tuneInSource != null && !player.zoneStates[index].tuneInSource.prepareRestart(device)) {
                    break;
                }
                if(player.zoneStates[index].currentSong != null) {
                    Logger.d("temp3", "The Current Elapsed time for restart playback is " + player.getPlaybackPositionSeconds(device));
                    player.setSourceDeferredFlag(false, device);
                    player.startWithMetadata(player.zoneStates[index].currentSong.getSongURI(), player.zoneStates[index].currentSong.getContainerName(), player.zoneStates[index].currentSong.getContainerId(),
                            player.zoneStates[index].currentSong.getUserName(), player.zoneStates[index].currentSong.getSongName(), player.zoneStates[index].currentSong.getArtistName(),
                            player.zoneStates[index].currentSong.getAlbumName(), player.zoneStates[index].currentSong.getAlbumArtURI(), PlaybackSource.TUNEIN_PODCAST,
                            player.zoneStates[index].currentSong.getContentType(), player.zoneStates[index].currentSong.getExtra(), device);
                }
                break;

            // This case repeats the gate-then-replay steps of the podcast case, with
            // TUNEIN_STATION as the source.
            case TUNEIN_STATION:
                Logger.d("sdk.singleton", "restartPlaybackAfterReconnect - TUNEIN_STATION");
                // The same source object is used for preparation as in the podcast case.
                if (player.zoneStates[index].tuneInSource != null && !player.zoneStates[index].tuneInSource.prepareRestart(device)) {
                    break;
                }
                if(player.zoneStates[index].currentSong != null) {
                    Logger.d("temp3", "The Current Elapsed time for restart playback is " + player.getPlaybackPositionSeconds(device));
                    player.setSourceDeferredFlag(false, device);
                    player.startWithMetadata(player.zoneStates[index].currentSong.getSongURI(), player.zoneStates[index].currentSong.getContainerName(), player.zoneStates[index].currentSong.getContainerId(),
                            player.zoneStates[index].currentSong.getUserName(), player.zoneStates[index].currentSong.getSongName(), player.zoneStates[index].currentSong.getArtistName(),
                            player.zoneStates[index].currentSong.getAlbumName(), player.zoneStates[index].currentSong.getAlbumArtURI(), PlaybackSource.TUNEIN_STATION,
                            player.zoneStates[index].currentSong.getContentType(), player.zoneStates[index].currentSong.getExtra(), device);
                }
                break;

            // Playlist replay without logging the position.
            case IHEARTRADIO_PLAYLIST:
                if(player.zoneStates[index].currentSong != null) {
                    Logger.d("sdk.singleton", "restartPlaybackAfterReconnect - IHEARTRADIO_PLAYLIST");
                    player.setSourceDeferredFlag(false, device);
                    player.startWithMetadata(player.zoneStates[index].currentSong.getSongURI(), player.zoneStates[index].currentSong.getContainerName(), player.zoneStates[index].currentSong.getContainerId(),
                            player.zoneStates[index].currentSong.getUserName(), player.zoneStates[index].currentSong.getSongName(), player.zoneStates[index].currentSong.getArtistName(),
                            player.zoneStates[index].currentSong.getAlbumName(), player.zoneStates[index].currentSong.getAlbumArtURI(), PlaybackSource.IHEARTRADIO_PLAYLIST,
                            player.zoneStates[index].currentSong.getContentType(), player.zoneStates[index].currentSong.getExtra(), device);
                }
                break;

            // Live radio replay; the position is logged even though it is then passed nowhere.
            case IHEARTRADIO_LIVE_RADIO:
                if(player.zoneStates[index].currentSong != null) {
                    Logger.d("sdk.singleton", "restartPlaybackAfterReconnect - IHEARTRADIO_LIVE_RADIO");
                    Logger.d("temp3", "The Current Elapsed time for restart playback is " + player.getPlaybackPositionSeconds(device));
                    player.setSourceDeferredFlag(false, device);
                    player.startWithMetadata(player.zoneStates[index].currentSong.getSongURI(), player.zoneStates[index].currentSong.getContainerName(), player.zoneStates[index].currentSong.getContainerId(),
                            player.zoneStates[index].currentSong.getUserName(), player.zoneStates[index].currentSong.getSongName(), player.zoneStates[index].currentSong.getArtistName(),
                            player.zoneStates[index].currentSong.getAlbumName(), player.zoneStates[index].currentSong.getAlbumArtURI(), PlaybackSource.IHEARTRADIO_LIVE_RADIO,
                            player.zoneStates[index].currentSong.getContentType(), player.zoneStates[index].currentSong.getExtra(), device);
                }
                break;

            // This case follows the queue-clear-and-resume pattern, unlike the other entries that
            // share its prefix, which replay the current song.
            case IHEARTRADIO_CUSTOM_RADIO:
                Logger.d("sdk.singleton", "restartPlaybackAfterReconnect - IHEARTRADIO_CUSTOM_RADIO");
                // The flag is cleared first, whether or not a source object exists.
                player.setSourceDeferredFlag(false, device);
                // Clear the queued songs
                if (player.zoneStates[index].pendingSongs != null) {
                    // The pending list is emptied before the reference is dropped; the list object
                    // is left empty in case anything else still holds it.
                    player.zoneStates[index].pendingSongs.clear();
                    player.zoneStates[index].pendingSongs = null;
                }
                // A resume failure with the object present leads to the reset below; a missing
                // object leads to no action beyond the queue clear.
                if (player.zoneStates[index].iheartRadioSource != null && !player.zoneStates[index].iheartRadioSource.resumePlayback(PlaybackSource.IHEARTRADIO_CUSTOM_RADIO, false, device)) {
                    player.reportStatus("reset Metadata - restartPlaybackAfterReconnect - iHeart Custom Radio");
                    // The metadata is cleared before the state change, matching the order used in
                    // the other resume fallbacks.
                    player.handleStateChange((Song) null, device);
                    player.setSystemState(PlaybackEnums.State.PAIRED_NOT_STREAMING_STATE, true, device);
                }
                break;

            // This talk case replays the current song, in contrast to the custom-radio case above,
            // which resumes through its source object.
            case IHEARTRADIO_CUSTOM_TALK:
                if(player.zoneStates[index].currentSong != null) {
                    Logger.d("sdk.singleton", "restartPlaybackAfterReconnect - IHEARTRADIO_CUSTOM_TALK");
                    player.setSourceDeferredFlag(false, device);
                    player.startWithMetadata(player.zoneStates[index].currentSong.getSongURI(), player.zoneStates[index].currentSong.getContainerName(), player.zoneStates[index].currentSong.getContainerId(),
                            player.zoneStates[index].currentSong.getUserName(), player.zoneStates[index].currentSong.getSongName(), player.zoneStates[index].currentSong.getArtistName(),
                            player.zoneStates[index].currentSong.getAlbumName(), player.zoneStates[index].currentSong.getAlbumArtURI(), PlaybackSource.IHEARTRADIO_CUSTOM_TALK,
                            player.zoneStates[index].currentSong.getContentType(), player.zoneStates[index].currentSong.getExtra(), device);
                }
                break;

            // The two labels share a queue-clear-and-resume body; local carries the exact variant
            // into resumePlayback.
            case AMAZON_TRACK:
            case AMAZON_RADIO:
                // The log says TRACK for both variants. Position logging happens before any state
                // change.
                Logger.d("sdk.singleton", "restartPlaybackAfterReconnect - AMAZON_TRACK");
                Logger.d("temp3", "The Current Elapsed time for restart playback is " + player.getPlaybackPositionSeconds(device));
                // The flag is cleared unconditionally here too, before the queue and source
                // checks.
                player.setSourceDeferredFlag(false, device);
                // Clear the queued songs
                if (player.zoneStates[index].pendingSongs != null) {
                    player.zoneStates[index].pendingSongs.clear();
                    player.zoneStates[index].pendingSongs = null;
                }
                // This resumePlayback takes only the source and the zone, with no boolean
                // argument, unlike the other resume calls; a false return triggers the reset.
                if (player.zoneStates[index].amazonSource != null && !player.zoneStates[index].amazonSource.resumePlayback(local, device)) {
                    player.reportStatus("reset Metadata - restartPlaybackAfterReconnect - Amazon");
                    player.handleStateChange((Song) null, device);
                    // After this state change the zone is left paired but idle until something
                    // else starts playback.
                    player.setSystemState(PlaybackEnums.State.PAIRED_NOT_STREAMING_STATE, true, device);
                }
                break;

            // Any source without a case, including any constant added to the enum later, does
            // nothing: the flag, the queue and the zone state are left unchanged.
            default:
                break;
        }
    }
}
