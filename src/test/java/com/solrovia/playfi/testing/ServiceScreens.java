package com.solrovia.playfi.testing;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.qqmusic.ui.QQMusicActivityTest;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.widget.AbstractListFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * A music service's screens against the music-service stand-in and the stand-in speakers, with the
 * Kitchen zone connected: its activity opened as the app's music-service list opens it, its lists
 * waited for and tapped by title.
 */
public final class ServiceScreens {

	private ServiceScreens() {
	}

	/** Starts the stand-in server and the lists' loader service and connects the Kitchen zone. */
	public static void prepare() throws Exception {
		MusicServiceServer.start();
		QQMusicActivityTest.bindLoaderService();
		Speakers.connectZone("Kitchen");
	}

	/** Opens the service's activity in the theme given (0: its own). */
	public static ActivityController<? extends Activity> open(ApplicationSingleton.ServiceType service, int theme) {
		Class<?> screen = ApplicationSingleton.getServiceActivityClass(service);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen.asSubclass(Activity.class));
		if (theme != 0) {
			controller.get().setTheme(theme);
		}
		return controller.setup();
	}

	/** Closes the activity (if one opened), stops what plays and lets the speakers and server go. */
	public static void close(ActivityController<? extends Activity> controller) {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		Speakers.stopPlayback();
		Speakers.release();
		MusicServiceServer.stop();
	}

	/** @return the list under the tag, once it is shown and has rows */
	public static AbstractListFragment loaded(FragmentActivity activity, String tag) throws Exception {
		Wait.until(() -> {
			Fragment top = activity.getSupportFragmentManager().findFragmentByTag(tag);
			return top instanceof AbstractListFragment && top.isResumed() && ((AbstractListFragment) top).getItemCount() > 0;
		});
		return (AbstractListFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Taps the row with that title. */
	public static void tap(AbstractListFragment list, String title) {
		int row = Screens.titles(list.getListView()).indexOf(title);
		assertTrue(title + " in " + Screens.titles(list.getListView()), row >= 0);
		Screens.tap(list.getListView(), list.getListView().getHeaderViewsCount() + row);
	}
}
