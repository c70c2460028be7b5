/*
 * Deferred task that opens the settings fragment's logout confirmation dialog for the email in its
 * userDetails.
 */
package com.solrovia.playfi.rhapsody.ui.settings;

class LogoutDialogRunnable implements Runnable {

    final RhapsodySettingsFragment fragment;

    LogoutDialogRunnable(RhapsodySettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.showLogoutDialog(this.fragment.userDetails.getEmail());
    }

}
