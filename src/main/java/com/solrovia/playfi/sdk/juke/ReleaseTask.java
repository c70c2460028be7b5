/*
 * Runnable that fires the service's listener once, then clears it.
 */
package com.solrovia.playfi.sdk.juke;

/*
* Notifies and clears the JukeSingleton2 listener
*/
class ReleaseTask implements Runnable {
    final JukeSingleton2 service;

    ReleaseTask(JukeSingleton2 instance) {
        service = instance;
    }

    @Override
    public void run() {
        // Locking the service keeps check, event and clearing together.
        synchronized (service) {
            if (service.listener != null) {
                service.listener.onEvent();
                service.listener = null;
            }
        }
    }
}
