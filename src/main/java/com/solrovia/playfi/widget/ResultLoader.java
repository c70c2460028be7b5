package com.solrovia.playfi.widget;

import android.content.Context;

import com.solrovia.playfi.AppLog;

/**
 * Loader that keeps its delivered data and requires implementation of a log tag
 *
 * @param <D> type of data
 */
public abstract class ResultLoader<D> extends androidx.loader.content.AsyncTaskLoader<D> {

    /**
     * Internal tracking of loaded data and whether a load was already forced
     */
    private D data;
    /**
     * Keeps e() from being triggered more than once by the no-data path; t() still triggers it
     * every time.
     */
    private boolean forceLoadRequested = false;

    /**
     * Constructor
     *
     * @param context Context to use to create the loader
     */
    public ResultLoader(final Context context) {
        super(context);
    }

    /**
     * Getter for the implemented log tag
     *
     * @return tag used for logging
     */
    public abstract String getLogTag();

    /* Track data, deliver if started */
    @Override
    public void deliverResult(D data) {
        AppLog.debug(getLogTag(), "deliverResult() - data: " + data);
        // While g() holds, data is logged and dropped: it is neither kept nor passed on.
        if (isReset()) {
            AppLog.debug(getLogTag(), "deliverResult() - isReset - data: " + data);
        } else {
            this.data = data;
            // Data is kept even when h() is false, so n() can deliver it later.
            if (isStarted()) {
                AppLog.debug(getLogTag(), "deliverResult() - isStarted - data: " + data);
                super.deliverResult(data);
            }
        }
    }

    /* Deliver kept data, force a load if the content changed or nothing was loaded yet */
    @Override
    protected void onStartLoading() {
        AppLog.debug(getLogTag(), "onStartLoading() - " + data);
        if (data != null) {
            AppLog.debug(getLogTag(), "onStartLoading() - deliverResult");
            // Already have data, might as well deliver it now
            deliverResult(data);
        }

        // Runs after any kept data has been delivered, so callers see the old result before a
        // reload.
        if (takeContentChanged() || (data == null && !forceLoadRequested)) {
            forceLoadRequested = true;
            AppLog.debug(getLogTag(), "onStartLoading() - forceLoad");
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        AppLog.debug(getLogTag(), "onStopLoading() - " + data);
        super.onStopLoading();
    }
}
