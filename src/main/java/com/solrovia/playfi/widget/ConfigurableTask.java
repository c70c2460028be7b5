package com.solrovia.playfi.widget;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * A list's browse task that the list creates by reflection and then configures: the page and row
 * layout it loads, the service it asks, its arguments, and where the result goes (a broadcast of
 * the success or the failure action). It runs at the middle priority.
 *
 * @param <Result> the type of the result of the work
 */
public abstract class ConfigurableTask<Result> extends AsyncTaskHandle<Void, Void, Result> {

    protected int layout;
    protected int page;
    protected Object service;
    protected LocalBroadcastManager broadcaster;
    protected String successAction;
    protected String failureAction;
    protected Object arguments;

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setService(Object service) {
        this.service = service;
    }

    public void setBroadcaster(LocalBroadcastManager broadcaster) {
        this.broadcaster = broadcaster;
    }

    public void setSuccessAction(String successAction) {
        this.successAction = successAction;
    }

    public void setFailureAction(String failureAction) {
        this.failureAction = failureAction;
    }

    public void setArguments(Object arguments) {
        this.arguments = arguments;
    }

    /** Sends the result intent (with the success or failure action set by the caller). */
    protected void send(Intent intent) {
        if (broadcaster != null) {
            broadcaster.sendBroadcast(intent);
        }
    }
}
