/*
 * Runnable that retries the Dropbox connection for one zone. When it runs, it checks whether that
 * zone can resume as a non-group session, and it calls retryConnect only if it cannot.
 */
package com.solrovia.playfi.sdk.dropbox;

import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Retry class.
 *
 */
class DropboxRetryTask implements Runnable {

    final DropboxController controller;
    final Zone session;

    DropboxRetryTask(DropboxController controller, Zone session) {
        this.controller = controller;
        this.session = session;
    }

    @Override
    public void run() {
        // Any exception is printed and swallowed, so a failed retry does not reach the thread or
        // executor running this task.
        try {
            if (!controller.canResume(false, session)) {
                DropboxController.retryConnect(controller, session);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
