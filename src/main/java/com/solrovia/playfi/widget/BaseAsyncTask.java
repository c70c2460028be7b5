package com.solrovia.playfi.widget;

import android.os.AsyncTask;

/**
 * Base of the app's plain asynchronous tasks: doInBackground runs on a worker thread, and
 * onPostExecute gets its result back on the main thread.
 *
 * @param <Params> the type of the parameters given to execute
 * @param <Progress> the type of the progress units published during the work
 * @param <Result> the type of the result of the work
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends BackgroundTask<Params, Progress, Result> {

    /** The work; the tasks name it doInBackground or loadInBackground. */
    @Override
    protected Result doInBackground(Params... params) {
        return loadInBackground(params);
    }

    protected Result loadInBackground(Params... params) {
        return null;
    }

    /** Hands the result on; the tasks name this hook onPostExecute or publishResult. */
    @Override
    protected void onPostExecute(Result result) {
        publishResult(result);
    }

    protected void publishResult(Result result) {
    }
}
