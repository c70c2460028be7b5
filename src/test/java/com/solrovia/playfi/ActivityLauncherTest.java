/*
 * Tests two ActivityLauncher entry points by starting an empty Target activity from a set-up
 * AppCompatActivity and reading back the intent that Robolectric's shadow recorded. One test
 * starts it through launchActivity with a ZOOM_IN transition and checks that the extras arrive and
 * that FLAG_ACTIVITY_NO_ANIMATION stays clear. The other starts it through start with NO_ANIMATION
 * and null extras and checks that the flag is set.
 */
package com.solrovia.playfi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Screens are started with their extras; a screen started without animation is asked for none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityLauncherTest {

	/**
	 * The tests compare only this class's name in the recorded intent and never create it, so it
	 * needs no body.
	 */
	public static class Target extends Activity {
	}

	@Test
	public void startsTheScreenWithItsExtras() {
		AppCompatActivity from = Robolectric.setupActivity(AppCompatActivity.class);
		Bundle extras = new Bundle();
		extras.putBoolean("DeezerLaunchedErrorDialogExternally", true);

		ActivityLauncher.launchActivity(from, Target.class, ActivityLauncher.TransitionType.ZOOM_IN, extras);

		// The shadow records the start instead of launching the screen, so the intent can be read
		// straight after the call.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(Target.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("DeezerLaunchedErrorDialogExternally", false));
		// Masking with the flag isolates that one bit, so other flags the launcher may add do not
		// affect the check.
		assertEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION);
	}

	@Test
	public void screenWithoutAnimationAsksForNone() {
		AppCompatActivity from = Robolectric.setupActivity(AppCompatActivity.class);

		// Null extras must be accepted here, since only the flag is checked.
		ActivityLauncher.start(from, Target.class, ActivityLauncher.Animation.NO_ANIMATION, null);

		ShadowActivity shadow = shadowOf(from);
		Intent started = shadow.getNextStartedActivity();
		// Equality with the flag itself after masking means the bit is set.
		assertEquals(Intent.FLAG_ACTIVITY_NO_ANIMATION, started.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION);
	}
}
