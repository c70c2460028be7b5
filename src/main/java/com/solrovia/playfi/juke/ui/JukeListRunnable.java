package com.solrovia.playfi.juke.ui;

import java.util.List;

/**
 * Runnable that hands a list to the singleton's jukeManager.
 */
class JukeListRunnable implements Runnable {

    final JukeSingleton singleton;

    final List list;

    /**
     * Constructor
     * @param singleton The {@link JukeSingleton}.
     * @param list List to hand to the singleton's jukeManager.
     */
    JukeListRunnable(JukeSingleton singleton, List list) {
        this.singleton = singleton;
        this.list = list;
    }

    @Override
    public void run() {
        // The list is stored by reference, not copied, so addTracks gets it as it stands when
        // run() executes.
        this.singleton.jukeManager.addTracks(this.list, false);
    }
}
