package com.solrovia.playfi.kkbox;

/**
 * Keeps a search text in the search history, off the main thread.
 */
class TrackLoader implements Runnable {

    final KKBoxSingleton singleton;
    final String query;

    TrackLoader(KKBoxSingleton singleton, String query) {
        this.singleton = singleton;
        this.query = query;
    }

    @Override
    public void run() {
        if (singleton.cache != null) {
            singleton.cache.add(query);
        }
    }
}
