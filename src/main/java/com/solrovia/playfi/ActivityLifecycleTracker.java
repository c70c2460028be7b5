package com.solrovia.playfi;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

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

	@Override
	public void onActivityResumed(Activity activity) {
		PlayFiApplication.access$600(app, activity);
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
