/*
 * Base for the setup progress screens. Without an existing session, onCreate calls startOperation
 * at once. With a session, it registers for session callbacks, asks the subclass to destroy that
 * session, and waits. A change callback for the session either starts setup or marks the session
 * destroyed. Once it is marked, the failed or removed callback starts setup. setupStarted makes
 * the operation start at most once. Polling outcomes work as in the edit base, but failure returns
 * to the setup screen unless the old session was destroyed.
 */
package com.solrovia.playfi.linein.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.PlayFiSessionListener;

import java.util.List;

public abstract class LineInSetupBaseFragment extends LineInProgressBaseFragment implements PlayFiSessionListener {

    /**
     * Set when a change for the old session came from another source while the controller had no
     * devices; it lets the failed or removed callbacks start setup.
     */
    private boolean sessionDestroyed;
    /**
     * Stops the session callbacks from starting the operation a second time.
     */
    private boolean setupStarted;

    @Override
    protected final void onProgressFail() {
        Toast.makeText(themedContext, R.string.LineIn_Setup_Attempt_Failed, Toast.LENGTH_SHORT).show();
        popToSetupFragment();

    }

    @Override
    protected final void onProgressPartialSuccess() {
        Toast.makeText(themedContext, R.string.LineIn_Unable_Link_Unlink_Some_Speakers, Toast.LENGTH_SHORT).show();
        exitFlow(true);
    }

    @Override
    protected final void onProgressSuccess() {
        exitFlow(true);
    }

    protected final void popToSetupFragment() {
        // Once the old session is gone there is nothing to return to, so the whole flow ends
        // instead.
        if (sessionDestroyed) {
            exitFlow(true);
        } else {
            Intent intent = new Intent();
            intent.setAction(LineInActivity.POP_TO_SPECIFIED_TAG);
            intent.putExtra(LineInActivity.POP_TAG, "LineInSetupFragment");
            broadcastManager.sendBroadcast(intent);
        }
    }

    protected abstract void startOperation();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log(tag, "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);

        // session comes from the arguments read in super.onCreate.
        if (session == null) {
            startSetup();
        } else {
            // Wait for the existing session to go away before starting the setup.
            controller.addSessionListener(this);
            // Registered before destroySession so the callbacks that follow it are not missed.
            destroySession(session);
        }
    }

    private void startSetup() {
        startOperation();
        setupStarted = true;
    }

    @Override
    public void onSessionsAdded(List<PlayFiSession> sessions, String updatedPerfectId) {
    }

    @Override
    public void onSessionsChanged(List<PlayFiSession> sessions, String updatedPerfectId) {

        // Only reached after registration in onCreate, which happens only when session is set.
        String sessionId = session.getSessionId();

        for (PlayFiSession current : sessions) {
            if (current.getSessionId().equals(sessionId)) {
                AppLog.log(tag, "Session destroyed [" + session + "] Session Id [" + session.getSessionId() + "] " +
                        "Source [" + updatedPerfectId + "]");
                // Setup starts when there is no source ID, the ID is this session's, or the
                // controller reports any device. Otherwise the session is only marked destroyed,
                // and a later failed or removed callback starts setup.
                if (updatedPerfectId == null || sessionId.equals(updatedPerfectId) || controller.getDeviceCount() > 0) {
                    unregisterAndFinish();
                } else {
                    sessionDestroyed = true;
                }
                break;
            }
        }
    }

    private void unregisterAndFinish() {
        // Every callback after the first qualifying one finds setupStarted true and does nothing.
        if (!setupStarted) {
            controller.removeSessionListener(this);
            startSetup();
        }
    }

    @Override
    public void onSessionsFailed(List<PlayFiSession> sessions, String updatedPerfectId) {
        boolean containsSession = false;

        String sessionId = session.getSessionId();

        // containsSession can only become true when the same condition as in onSessionsChanged
        // holds.
        if (updatedPerfectId == null || sessionId.equals(updatedPerfectId) || controller.getDeviceCount() > 0) {
            for (PlayFiSession current : sessions) {
                if (current.getSessionId().equals(sessionId)) {
                    AppLog.log(tag, "Session found [" + session + "]");
                    containsSession = true;
                    break;
                }
            }
        }

        // Does nothing until onSessionsChanged has marked the session destroyed. After that, setup
        // starts whenever the failed list does not contain the session.
        if (!containsSession && sessionDestroyed) {
            AppLog.log(tag, "Session not found and destroyed [" + session + "]");
            unregisterAndFinish();
        }
    }

    @Override
    public void onSessionRemoved(String updatedPerfectId) {
        String sessionId = session.getSessionId();

        // Same test as onSessionsChanged, but it only starts setup once the session is marked
        // destroyed.
        if ((updatedPerfectId == null || sessionId.equals(updatedPerfectId) || controller.getDeviceCount() > 0)
                && sessionDestroyed) {
            AppLog.log(tag, "Session not found and destroyed [" + session + "]");
            unregisterAndFinish();
        }
    }

    @Override
    public void onSessionsLoaded(List<PlayFiSession> sessions, String updatedPerfectId) {
    }

    /**
     * Called with the session from the arguments; the listener callbacks above move the screen on
     * after it.
     */
    protected abstract void destroySession(PlayFiSession session);
}
