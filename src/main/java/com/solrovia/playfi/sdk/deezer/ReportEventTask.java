/*
 * A Runnable that sends one category/action event through the owner's reporter field. The
 * timestamp is read from the owner when run executes, not when the task is built.
 */
package com.solrovia.playfi.sdk.deezer;

class ReportEventTask implements Runnable {
    final SettingsManager owner;
    final String category;
    final String action;

    ReportEventTask(SettingsManager owner, String category, String action) {
        this.owner = owner;
        this.category = category;
        this.action = action;
    }

    @Override
    public void run() {
        owner.reporter.reportEvent(category, action, String.valueOf(owner.getTimestamp()));
    }
}
