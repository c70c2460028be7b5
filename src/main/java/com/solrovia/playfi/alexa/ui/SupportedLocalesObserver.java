package com.solrovia.playfi.alexa.ui;

import androidx.lifecycle.Observer;

/**
 * Observer that stores the received locale codes and refreshes the settings screen.
 */
class SupportedLocalesObserver implements Observer<String[]> {
    final AlexaSettingsFragment fragment;

    SupportedLocalesObserver(AlexaSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(String[] localeCodes) {
        // A null update keeps the previous codes, but the screen is refreshed either way.
        if (localeCodes != null) {
            fragment.mLocaleCodes = localeCodes;
        }
        fragment.updateItems();
    }
}
