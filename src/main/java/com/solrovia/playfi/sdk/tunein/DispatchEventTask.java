/*
 * Carries one event and its zone to the dispatcher's listener. It reads dispatcher.listener when
 * it runs, so the listener set at that moment receives the event.
 */
package com.solrovia.playfi.sdk.tunein;

import com.solrovia.playfi.sdk.controller.Zone;

class DispatchEventTask implements Runnable {

    final TuneInEventDispatcher dispatcher;

    final TuneInEvent event;

    final Zone callback;

    DispatchEventTask(TuneInEventDispatcher dispatcher, TuneInEvent event, Zone callback) {
        this.dispatcher = dispatcher;
        this.event = event;
        this.callback = callback;
    }

    @Override
    public void run() {
        dispatcher.listener.onEvent(event, callback);
    }
}
