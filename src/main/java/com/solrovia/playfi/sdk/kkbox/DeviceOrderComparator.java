/*
 * Posted on the main thread when the user signs out of KKBOX: like a release, a zone that still
 * plays KKBOX stops.
 */
package com.solrovia.playfi.sdk.kkbox;

class DeviceOrderComparator extends CleanupRunnable {

    DeviceOrderComparator(KKBoxSingleton2 service) {
        super(service);
    }
}
