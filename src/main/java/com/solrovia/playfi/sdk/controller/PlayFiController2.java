/*
 * Contract for controlling playback and device state, where each method takes an int that selects
 * the speaker or device. The tasks here call canSkip, canPlayNext, playTrack, playPrevious,
 * isPlayable, setRepeat, skip and next from background runnables, with the index taken from their
 * CommandSenderReceiverThread owner.
 */
package com.solrovia.playfi.sdk.controller;

public interface PlayFiController2
{
    /**
     * ResumeTask calls this and marks nextInProgress around the call.
     */
    void next(int primarySpeaker);

    boolean isShuffling(int primarySpeaker);

    void setNotify(boolean enabled,
                   int primarySpeaker);

    void reboot(int primarySpeaker);

    void stop(int primarySpeaker);

    void setAutoplay(boolean active,
                     int primarySpeaker);

    void restart(int primarySpeaker);

    /**
     * RefreshTask calls this and marks skipInProgress around the call.
     */
    void skip(int primarySpeaker);

    void previous(int primarySpeaker);

    boolean isConnected(int primarySpeaker);

    void setEnabled(boolean active,
                    int primarySpeaker);

    boolean isReady(int primarySpeaker);

    String getName(int primarySpeaker);

    boolean isPaused(int primarySpeaker);

    void selectSource(int primarySpeaker);

    Song getStatus(int primarySpeaker);

    void setLock(boolean active,
                 int primarySpeaker);

    void resume(int primarySpeaker);

    String getSourceId(int primarySpeaker);

    /**
     * The next and previous tasks call this with enabled true when skipping is not allowed but the
     * source is playable.
     */
    boolean setRepeat(int primarySpeaker,
                      boolean enabled);

    void setSync(boolean synced,
                 int primarySpeaker);

    void mute(int primarySpeaker);

    boolean isSynced(int primarySpeaker);

    void setMute(boolean active,
                 int primarySpeaker);

    void unmute(int primarySpeaker);

    boolean isPlaying(int primarySpeaker);

    /**
     * Both track tasks use this check to decide whether to move at all, in either direction.
     */
    boolean canPlayNext(int primarySpeaker);

    void setLoop(boolean active,
                 int primarySpeaker);

    void pause(int primarySpeaker);

    void sync(int primarySpeaker);

    String getSourceName(int primarySpeaker);

    boolean canSkip(int primarySpeaker);

    boolean isLooping(int primarySpeaker);

    /**
     * PreviousTrackTask passes its own flag as loopProcessing.
     */
    boolean playPrevious(int primarySpeaker,
                         boolean loopProcessing);

    boolean isActive(int primarySpeaker);

    /**
     * PlayTask passes skip false with loop processing; NextTrackTask passes skip true with
     * autoplay processing and logs the result as its next-track outcome.
     */
    boolean playTrack(int playFiDevice,
                      boolean skip,
                      boolean loopProcessing,
                      boolean autoplayProcessing);

    void refresh(int playFiDevice);

    void setName(String name,
                 int playFiDevice);

    void setPowerState(boolean state,
                       int playFiDevice);

    void lock(int playFiDevice);

    void unlock(int playFiDevice);

    void setVolume(int playFiDevice,
                   int volume);

    void setShuffle(boolean shuffle,
                    int playFiDevice);

    void setHighlight(boolean highlight,
                      int playFiDevice);

    boolean isEnabled(int playFiDevice);

    boolean sendCommand(int playFiDevice,
                        String domain,
                        String hostname,
                        String method);

    boolean isPlayable(int playFiDevice);

    PlayFiSession getPlaybackState();

    void onZoneUpdate(int zone);

    void onVolumeChanged(int zone, int volume);
}
