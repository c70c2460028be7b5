/*
 * Records, off the main thread, the player URL of a speaker (by name) in the DeviceManager.
 */
package com.solrovia.playfi.sdk.amazon;

class PresetFetchTask implements Runnable {

    private final AmazonMusicManager manager;
    private final String url;
    private final String name;

    PresetFetchTask(final AmazonMusicManager manager, final String url, final String name) {
        this.manager = manager;
        this.url = url;
        this.name = name;
    }

    @Override
    public void run() {
        if (manager.deviceManager != null) {
            manager.deviceManager.putEntry(name, url);
        }
    }
}
