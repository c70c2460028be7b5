/*
 * Callback interface for changes to the session list. The added, changed, loaded and failed events
 * deliver a session list, removal delivers only a message, and each event carries an error
 * message.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.List;

public interface PlayFiSessionListener {
    void onSessionsAdded(List<PlayFiSession> sessionList, String errorMessage);

    void onSessionsChanged(List<PlayFiSession> sessionList, String errorMessage);

    void onSessionRemoved(String errorMessage);

    void onSessionsLoaded(List<PlayFiSession> sessionList, String errorMessage);

    void onSessionsFailed(List<PlayFiSession> sessionList, String errorMessage);
}
