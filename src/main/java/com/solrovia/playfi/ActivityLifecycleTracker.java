package com.solrovia.playfi;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Tells the application which activity is in front: each activity that comes to the front
 * becomes the current one and gets the pending sign-in and error dialogs; when it leaves the
 * front, no activity is current until the next one arrives.
 */
class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

	final PlayFiApplication app;

	ActivityLifecycleTracker(PlayFiApplication app) {
		this.app = app;
	}

	/**
	 * The pending dialogs are looked at once the activity has finished resuming, so that a service
	 * screen opened for an error has taken (and cleared) the error it was opened with first and is
	 * not opened again for it.
	 */
	@Override
	public void onActivityResumed(final Activity activity) {
		synchronized (app) {
			app.currentActivity = activity;
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			if (app.getCurrentActivity() == activity) {
				PlayFiApplication.access$600(app, activity);
			}
		});
	}

	@Override
	public void onActivityPaused(Activity activity) {
		synchronized (app) {
			if (app.currentActivity == activity) {
				app.currentActivity = null;
			}
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
