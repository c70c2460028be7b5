package com.solrovia.playfi.sdk.juke;

/*
* Marks the JukeSingleton2 as stopped and releases its queue listener
*
*/
class ShutdownTask implements Runnable {
    final JukeSingleton2 service;

    ShutdownTask(JukeSingleton2 instance) {
        service = instance;
    }

    @Override
    public void run() {
        // Locked on the service. The listener is cleared after onEvent, so a second run skips it.
        synchronized (service) {
            service.stopped = true;
            if (service.queueListener != null) {
                service.queueListener.onEvent();
                service.queueListener = null;
            }
        }
    }
}
