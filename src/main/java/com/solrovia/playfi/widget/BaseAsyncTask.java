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
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
