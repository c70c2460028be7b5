/*
 * Fetches the manager's configuration, channels, categories and shows, one after another, on
 * whatever thread runs the task.
 */
package com.solrovia.playfi.sdk.siriusxm;

class ManagerInitTask implements Runnable {
    final SiriusXMManager manager;

    ManagerInitTask(SiriusXMManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Service errors are ignored; the remaining steps are skipped
        try {
            // The order is fixed, so the configuration is fetched before any of the content lists.
            this.manager.fetchConfig();
            this.manager.fetchChannels();
            this.manager.fetchCategories();
            this.manager.fetchShows();
        } catch (SiriusXMException ignored) {
        }
    }
}
