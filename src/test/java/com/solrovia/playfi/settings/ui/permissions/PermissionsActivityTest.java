package com.solrovia.playfi.settings.ui.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The permissions screen asks for the permission to change system settings: its button opens the
 * system's screen for it, and once the permission is given, coming back to the screen goes on to
 * the first screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionsActivityTest {

	@Test
	public void theButtonAsksTheSystemAndTheGivenPermissionLeadsToTheFirstScreen() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<PermissionsActivity> controller = Robolectric.buildActivity(PermissionsActivity.class).setup();
		PermissionsActivity screen = controller.get();
		assertEquals(app.getString(R.string.Runtime_Permission_Write_Settings),
				((TextView) screen.findViewById(R.id.text)).getText().toString());

		screen.findViewById(R.id.button1).performClick();
		Intent asked = shadowOf(screen).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());
		assertEquals("package:" + app.getPackageName(), asked.getDataString());

		// the user gives the permission on the system's screen
		shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_SETTINGS);
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(681, next.getIntExtra("com.solrovia.playfi.ActivityResultValue", 0));
		assertTrue(screen.isFinishing());
		controller.stop().destroy();
	}
}
