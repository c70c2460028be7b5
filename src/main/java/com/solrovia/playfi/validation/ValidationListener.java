package com.solrovia.playfi.validation;

/**
 * The listener to be set to the queue manager or to concrete validator implementations for receiving callbacks for the
 * status of validation.
 */
public interface ValidationListener {
    /**
     * Callback to inform that validation is complete.
     */
    void onComplete();

    /**
     * Callback to inform the progress for a particular song.
     * @param value The new value of progress.
     */
    void onProgress(int value);
}
