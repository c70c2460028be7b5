/*
 * Carries a QQMusicResult with the message. getResult and getErrorCode return the same value, and
 * QQMusicManager.send maps HTTP error statuses onto it.
 */
package com.solrovia.playfi.sdk.qqmusic;

/**
 * A failed QQ Music call, with its result.
 */
public class QQMusicException extends Exception {

    private final QQMusicResult result;

    public QQMusicException(QQMusicResult result, String message) {
        super(message);
        this.result = result;
    }

    public QQMusicResult getResult() {
        return result;
    }

    public QQMusicResult getErrorCode() {
        return result;
    }
}
