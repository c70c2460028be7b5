package com.solrovia.playfi.widget;

/**
 * {@link BackgroundTask2} under the name that part of the screens use; a task that does not
 * give its own priority runs at the middle one, 3.
 *
 * @param <Params> the type of the parameters given to execute
 * @param <Progress> the type of the progress units published during the work
 * @param <Result> the type of the result of the work
 */
public abstract class AsyncTaskHandle<Params, Progress, Result> extends AbstractBackgroundTask<Params, Progress, Result> {

	@Override
	protected int getPriority() {
		return 3;
	}
}
