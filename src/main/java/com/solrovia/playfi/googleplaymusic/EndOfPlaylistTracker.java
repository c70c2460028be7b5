package com.solrovia.playfi.googleplaymusic;

/**
 * Remembers the playback session (by its key) whose end of the playlist was reported, so that the
 * end is reported once per session.
 */
class EndOfPlaylistTracker {

    private String reportedSessionKey;

    synchronized boolean isReported(String sessionKey) {
        return reportedSessionKey != null && reportedSessionKey.equals(sessionKey);
    }

    synchronized void markReported(String sessionKey) {
        reportedSessionKey = sessionKey;
    }
}
