/*
 * Dispatches a click on the host's done button by host.currentState, the same field StateAdvancer
 * moves along.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.net.Uri;
import android.view.View;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.AppSession;

/**
 * Listener used to process the execution of the action button.  The action depends on the current setup state:
 * <ul>
 * <li>Setup complete: show the surround sound list</li>
 * <li>Setup failed and restored: try the setup again</li>
 * <li>Troubleshoot: open the troubleshooting website</li>
 * </ul>
 */
class ActionButtonListener implements View.OnClickListener {

    final SurroundSetupProgressFragment host;

    ActionButtonListener(final SurroundSetupProgressFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(final View v) {

        switch (host.currentState) {

            case SETUP_COMPLETE_STATE:
                AppLog.log(host.logTag, "Setup Complete, Launch list Fragment");
                host.popToSurroundSoundList();
                break;
            case SETUP_FAIL_ABORT_RETRY_STATE:
                AppLog.log(host.logTag, "Setup Failed & Restored, Try again");

                // Progress is reset before startSetup so the retry begins from a fresh state; the
                // view is then redrawn for whatever currentState holds after the restart, with
                // true as the last argument.
                host.resetProgress();
                host.startSetup();

                host.updateStateView(host.currentState, -1, true);
                break;
            case SETUP_TROUBLESHOOT_STATE:
                AppLog.log(host.logTag, "Setup Failed, Launch Troubleshoot website");

                // Attempt to launch the web browser and present the help website.
                Uri uri = Uri.parse("https://support.example/help/faq_home.html");
                // The help page opens in a browser through AppSession, using the clicked view's
                // context.
                AppSession.openBrowser(v.getContext(), uri);
                break;
            default:
                // Any other state is treated as a broken invariant; the message includes the
                // button's text and visibility to show how it became clickable.
                throw new IllegalStateException("Button shouldn't be seen in state [" + host.currentState
                        + "], Button [" + host.doneButton.getText() + "] Visibility [" + host.doneButton.getVisibility() + "]");
        }
    }
}
