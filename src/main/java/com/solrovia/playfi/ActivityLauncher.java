package com.solrovia.playfi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dish.playfi.R;

/**
 * Starts an activity of the app with the given extras and the given transition between the two
 * screens.
 */
public final class ActivityLauncher {

	/** How the new screen replaces the old one. */
	public enum TransitionType {
		/** The system's own transition. */
		DEVICE_DEFAULT,
		/** No transition at all. */
		NO_ANIMATION,
		/** The new screen grows in, going deeper. */
		ZOOM_IN,
		/** The new screen shrinks in, going back. */
		ZOOM_OUT,
		/** The old screen fades out. */
		FADE_OUT
	}

	/** {@link TransitionType} under the name that part of the screens use. */
	public enum Animation {
		DEVICE_DEFAULT, NO_ANIMATION, ZOOM_IN, ZOOM_OUT, FADE_OUT;

		TransitionType toTransition() {
			return TransitionType.valueOf(name());
		}
	}

	private ActivityLauncher() {
	}

	public static void launch(Context context, Class<?> activityClass, TransitionType transition) {
		launch(context, activityClass, transition, null);
	}

	/**
	 * @param context the screen to start from; any other context starts the activity in a new task
	 * @param activityClass the activity to start
	 * @param transition the transition between the screens
	 * @param extras extras of the intent, may be null
	 */
	public static void launch(Context context, Class<?> activityClass, TransitionType transition, Bundle extras) {
		Intent intent = new Intent(context, activityClass);
		if (extras != null) {
			intent.putExtras(extras);
		}
		if (transition == TransitionType.NO_ANIMATION) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return;
		}
		Activity activity = (Activity) context;
		activity.startActivity(intent);
		applyTransition(activity, transition);
	}

	/** Sets the animations of the screen change that the activity has just started. */
	static void applyTransition(Activity activity, TransitionType transition) {
		if (transition == null) {
			return;
		}
		switch (transition) {
			case NO_ANIMATION:
				activity.overridePendingTransition(0, 0);
				break;
			case ZOOM_IN:
				activity.overridePendingTransition(R.anim.activity_zoom_in_enter_core, R.anim.activity_zoom_in_exit_core);
				break;
			case ZOOM_OUT:
				activity.overridePendingTransition(R.anim.activity_zoom_out_enter_core, R.anim.activity_zoom_out_exit_core);
				break;
			case FADE_OUT:
				activity.overridePendingTransition(R.anim.activity_fade_in_core, R.anim.activity_fade_out_core);
				break;
			case DEVICE_DEFAULT:
			default:
				break;
		}
	}

	public static void launchActivity(Context context, Class<?> activityClass, TransitionType transition) {
		launch(context, activityClass, transition, null);
	}

	public static void launchActivity(Context context, Class<?> activityClass, TransitionType transition, Bundle extras) {
		launch(context, activityClass, transition, extras);
	}

	public static void startActivity(Context context, Class<?> activityClass, TransitionType transition, Bundle extras) {
		launch(context, activityClass, transition, extras);
	}

	public static void start(Context context, Class<?> activityClass, Animation animation, Bundle extras) {
		launch(context, activityClass, animation == null ? null : animation.toTransition(), extras);
	}
}
