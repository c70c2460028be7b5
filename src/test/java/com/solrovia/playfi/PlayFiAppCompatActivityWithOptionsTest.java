package com.solrovia.playfi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.qqmusic.ui.QQMusicActivityTest;
import com.solrovia.playfi.stub.server.MusicServiceServer;
import com.solrovia.playfi.testing.Screens;
import com.solrovia.playfi.testing.Wait;
import com.solrovia.playfi.vtuner.ui.VtunerActivity;
import com.solrovia.playfi.widget.AbstractListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The options of the app's screens: the up button goes back, and the close broadcast closes the
 * screens it names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayFiAppCompatActivityWithOptionsTest {

	/** The root screen of a service, as the service screens are. */
	public static class ServiceScreen extends PlayFiAppCompatActivityWithOptions {
		@Override
		protected ApplicationSingleton.ServiceType getServiceType() {
			return ApplicationSingleton.ServiceType.PANDORA;
		}
	}

	/** A service's root screen that names its service under the other hook name (as Radio.com's and Dropbox's do). */
	public static class SourceTypeScreen extends PlayFiAppCompatActivityWithOptions {
		@Override
		protected ApplicationSingleton.ServiceType getSourceType() {
			return ApplicationSingleton.ServiceType.TIDAL;
		}

		void leave() {
			returnToMainMenu();
			finish();
		}
	}

	private static void sendClose(PlayFiAppCompatActivityWithOptions activity, String extra) {
		Intent close = new Intent(PlayFiAppCompatActivityWithOptions.CLOSE_ACTIVITY_ACTION);
		if (extra != null) {
			close.putExtra(PlayFiAppCompatActivityWithOptions.CLOSE_ACTIVITY_EXTRA, extra);
		}
		LocalBroadcastManager.getInstance(activity).sendBroadcast(close);
		// Local broadcasts are delivered through the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The up button of a real screen (vTuner's, built on the base): back one screen, then out of it. */
	@Test
	public void upButtonGoesBackAScreenThenLeaves() throws Exception {
		MusicServiceServer.start();
		QQMusicActivityTest.bindLoaderService();
		ActivityController<VtunerActivity> controller = Robolectric.buildActivity(VtunerActivity.class);
		controller.get().setTheme(R.style.Theme_Vtuner);
		VtunerActivity screen = controller.setup().get();
		try {
			Wait.until(() -> top(screen) instanceof AbstractListFragment && ((AbstractListFragment) top(screen)).getItemCount() > 0);
			AbstractListFragment root = (AbstractListFragment) top(screen);
			Screens.tap(root.getListView(), root.getListView().getHeaderViewsCount() + Screens.titles(root.getListView()).indexOf("station"));
			Wait.until(() -> top(screen) != root && top(screen) != null);

			shadowOf(screen).clickMenuItem(android.R.id.home);
			shadowOf(Looper.getMainLooper()).idle();
			assertSame(root, top(screen));
			assertFalse(screen.isFinishing());

			shadowOf(screen).clickMenuItem(android.R.id.home);
			assertTrue(screen.isFinishing());
		} finally {
			controller.pause().stop().destroy();
			MusicServiceServer.stop();
		}
	}

	private static Fragment top(VtunerActivity screen) {
		return screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	@Test
	public void closeBroadcastClosesOnlyTheNamedService() {
		ServiceScreen activity = Robolectric.setupActivity(ServiceScreen.class);

		sendClose(activity, ApplicationSingleton.getInstance().getActivityName(ApplicationSingleton.ServiceType.TIDAL));
		assertFalse(activity.isFinishing());

		sendClose(activity, ApplicationSingleton.getInstance().getActivityName(ApplicationSingleton.ServiceType.PANDORA));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closeBroadcastWithoutNameClosesEveryScreen() {
		PlayFiAppCompatActivityWithOptions activity = Robolectric.setupActivity(PlayFiAppCompatActivityWithOptions.class);

		sendClose(activity, ApplicationSingleton.getInstance().getActivityName(ApplicationSingleton.ServiceType.TIDAL));
		assertFalse(activity.isFinishing());

		sendClose(activity, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closeBroadcastFindsTheServiceNamedByTheOtherHook() {
		SourceTypeScreen activity = Robolectric.setupActivity(SourceTypeScreen.class);

		sendClose(activity, ApplicationSingleton.getInstance().getActivityName(ApplicationSingleton.ServiceType.PANDORA));
		assertFalse(activity.isFinishing());

		sendClose(activity, ApplicationSingleton.getInstance().getActivityName(ApplicationSingleton.ServiceType.TIDAL));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void returnToMainMenuBringsBackTheLauncherScreen() {
		SourceTypeScreen activity = Robolectric.setupActivity(SourceTypeScreen.class);

		activity.leave();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertTrue(next != null && next.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(activity.isFinishing());
	}
}
