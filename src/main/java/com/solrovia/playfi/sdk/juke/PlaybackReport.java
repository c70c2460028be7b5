/*
 * Holds one playback report. JukeDatabase writes its six fields to the reporting table, reads them
 * back, and matches rows on all six at once when de-duplicating and deleting. Several setters are
 * package-private, so only this package can fill those fields.
 */
package com.solrovia.playfi.sdk.juke;

@SuppressWarnings("WeakerAccess")
public class PlaybackReport {

    private String userId;      // logged in user
    private String trackId;
    private String trackUrl;
    private int playbackTrackType;   //PlayFi Playback Track Type
    /**
     * Written to the reporting table's start column.
     */
    private String currentTime;
    private String trackDuration;

    void setPlaybackTrackType(int mPlaybackTrackType) {
        this.playbackTrackType = mPlaybackTrackType;
    }

    public int getPlaybackTrackType() {
        return playbackTrackType;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setUserId(String mUserId) {
        this.userId = mUserId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Labels carry m-prefixed names that differ from the field names.
     */
    @Override
    public String toString() {
        return "JukePlaybackReport{" +
                "mUserId='" + userId + '\'' +
                ", mTrackId='" + trackId + '\'' +
                ", mTrackUrl='" + trackUrl + '\'' +
                ", mPlaybackReportingTrackType=" + playbackTrackType +
                ", mCurrentTime='" + currentTime + '\'' +
                ", mTrackDuration='" + trackDuration + '\'' +
                '}';
    }

    public String getCurrentTime() {
        return currentTime;
    }

    void setTrackDuration(String mTrackDuration) {
        this.trackDuration = mTrackDuration;
    }

    public String getTrackDuration() {
        return trackDuration;
    }

    void setTrackUrl(String mTrackUrl) {
        this.trackUrl = mTrackUrl;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    void setCurrentTime(String mCurrentTime) {
        this.currentTime = mCurrentTime;
    }

}
