/*
 * One polling step that checks whether a line-in operation has taken effect. It asks the
 * controller to fill its session lists, finds the session whose ID equals the owner fragment's
 * source device ID, and tests whether that session holds exactly the expected output devices.
 * Success ends polling with onProgressSuccess. Once the owner's attempt count passes maxAttempts,
 * it reports partial success if the session exists and failure if it does not. Otherwise it
 * increments the count and reposts the owner's own checkAttemptsTask one second later, so the
 * attempt count on the owner carries over between runs.
 */
package com.solrovia.playfi.linein.ui;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiSession;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Polls the controller until the source device's session holds all expected devices or the attempts run out.
 */
class AttemptCheckRunnable implements Runnable {

    final LineInProgressBaseFragment owner;

    AttemptCheckRunnable(LineInProgressBaseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        TreeMap<String, PlayFiSession> sessionMap = new TreeMap<String, PlayFiSession>();
        AtomicReference<List<PlayFiSession>> sessionsRef = new AtomicReference<List<PlayFiSession>>();
        AtomicReference<List<PlayFiSession>> perfectSessionsRef = new AtomicReference<List<PlayFiSession>>();
        AtomicReference<List<PlayFiSession>> satelliteSessionsRef = new AtomicReference<List<PlayFiSession>>();
        AtomicReference<List<PlayFiSession>> aupSessionsRef = new AtomicReference<List<PlayFiSession>>();
        // fetchLists fills the map and references as out-parameters; only the general session list
        // is read below.
        owner.controller.fetchLists(sessionMap, sessionsRef, perfectSessionsRef, satelliteSessionsRef, aupSessionsRef );

        boolean foundSession = false;
        boolean hasAllDevices = false;
        List<PlayFiSession> sessions = sessionsRef.get();
        if (sessions != null) {
            for (PlayFiSession session : sessions) {
                // A line-in session is matched by comparing its session ID against the source
                // device's ID.
                if (owner.sourceDevice.getId().equals(session.getSessionId())) {
                    foundSession = true;
                    // Stops at the first matching session, so a later session with the same ID is
                    // never checked.
                    hasAllDevices = owner.hasAllDevices(session);
                    break;
                }
            }
        }

        AppLog.log(owner.tag, "Checking Attempts [" + owner.attempts + "] for [" + owner.sourceDevice
                .getName() + "] session found [" + foundSession + "] all devices found [" + hasAllDevices + "]");

        if (hasAllDevices) {

            AppLog.log(owner.tag, "onProgressSuccess");
            owner.onProgressSuccess();

        } else if (owner.attempts > owner.maxAttempts) {
            // A session that exists but lacks the expected devices counts as partial success, not
            // failure.
            if (foundSession) {
                AppLog.log(owner.tag, "onProgressPartialSuccess");
                owner.onProgressPartialSuccess();
            } else {
                AppLog.log(owner.tag, "onProgressFail");
                owner.onProgressFail();
            }
        } else {
            // With attempts starting at 0 and maxAttempts 5, runs with counts 0 through 5 repost
            // and the run at count 6 reports the result, so there are seven checks in all.
            owner.attempts++;
            // The handler is bound to the main looper, so every repeated check runs on the UI
            // thread.
            owner.handler.postDelayed(owner.checkAttemptsTask, 1000);
        }
    }
}
