package com.solrovia.playfi.alexa.connectedspeaker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The connected-speaker test screen signs in with Amazon (the Login with Amazon stand-in) and
 * shows the signed-in user, or the sign-in error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlexaConnectedSpeakerTestFragmentTest {

	@After
	public void signInSucceedsAgain() {
		System.clearProperty("lwa.standin.outcome");
	}

	private FragmentActivity signIn() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new AlexaConnectedSpeakerTestFragment()).commitNow();
		activity.findViewById(R.id.button1).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void signingInShowsTheUser() {
		FragmentActivity activity = signIn();

		String shown = ((TextView) activity.findViewById(R.id.text1)).getText().toString();
		assertTrue(shown, shown.startsWith("Email: user@example.com\nID: standin-user\nName: Stand-in User"));
	}

	@Test
	public void aFailedSignInIsShown() {
		System.setProperty("lwa.standin.outcome", "error");
		FragmentActivity activity = signIn();

		assertEquals("", ((TextView) activity.findViewById(R.id.text1)).getText().toString());
		assertEquals("Authorize Error: sign-in failed", ShadowToast.getTextOfLatestToast().toString());
	}
}
