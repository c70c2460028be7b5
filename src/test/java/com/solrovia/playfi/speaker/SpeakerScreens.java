package com.solrovia.playfi.speaker;

import android.content.Context;
import android.content.Intent;

import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.MainActivity;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The speaker screens as the app opens them: the first screen (MainActivity) with the simulated
 * speakers found, and the screens that its receiver shows for the screens' local broadcasts.
 */
public final class SpeakerScreens {

	private SpeakerScreens() {
	}

	/**
	 * Finds the speakers, starts the first screen, as a user who agreed to the licence and saw the
	 * intro, and makes a zone of the named speakers through the SDK (the module's own connect is
	 * refused by the kept key check).
	 */
	public static ActivityController<MainActivity> start(String... zone) throws Exception {
		Speakers.discover();
		returningUser();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Wait.until(() -> controller.get().getSupportFragmentManager().findFragmentByTag("ModuleFragment") != null);
		Speakers.joinZone(zone);
		Speakers.startPlayer();
		return controller;
	}

	/** Makes the app's user one who agreed to the licence and saw the intro before. */
	public static void returningUser() {
		ApplicationSingleton.getInstance().putBoolean("userAlreadyAgreedToEULA_0", true);
		ApplicationSingleton.getInstance().putLong("com.solrovia.playfi.preference.LAST_TIME_DISH_APP_OPENED", System.currentTimeMillis());
		RuntimeEnvironment.getApplication().getSharedPreferences("com.dish.playfi.applicationpreferences", Context.MODE_PRIVATE)
				.edit().putBoolean("userIntroFinished", true).commit();
	}

	/** Sends the screens' local broadcast and waits until the first screen shows the fragment of that tag. */
	@SuppressWarnings("unchecked")
	public static <F extends Fragment> F open(MainActivity activity, Intent intent, String tag) throws Exception {
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
		return shown(activity, tag);
	}

	/** Waits until the first screen shows the fragment of that tag. */
	@SuppressWarnings("unchecked")
	public static <F extends Fragment> F shown(MainActivity activity, String tag) throws Exception {
		Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& activity.getSupportFragmentManager().findFragmentByTag(tag).isResumed());
		return (F) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Taps the row of that title on the list screen. */
	public static void tap(ListView list, String title) {
		Screens.tap(list, list.getHeaderViewsCount() + Screens.titles(list).indexOf(title));
	}

	/** Closes the first screen and lets the speakers go. */
	public static void stop(ActivityController<MainActivity> controller) {
		controller.pause().stop().destroy();
		Speakers.release();
	}
}
