/*
 * Pairs two simulated speakers as "Den" before each test by running the stereo-pair loader
 * directly, and releases the speakers after each test. Each test hosts the pair's name fragment in
 * a bare themed activity and drives it with text changes and Enter key events. Results are checked
 * by looking the simulated speakers up by name.
 */
package com.solrovia.playfi.speaker.stereo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.speaker.ui.stereo.loader.CreateStereoPairSimpleLoader;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The rename job of a stereo pair through its name screen: the user types the new name and
 * presses Enter, and the pair on the simulated speakers takes the name. An empty field is marked
 * and renames nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StereoNameFragmentTest {

	@Before
	public void makeAPair() throws Exception {
		Speakers.discover();
		Context context = RuntimeEnvironment.getApplication();
		// loadInBackground runs on the test thread, so the pairing call has returned (true on
		// success) before the test starts; the wait then covers the pair appearing under its name.
		assertTrue(new CreateStereoPairSimpleLoader(context, "Den", Speakers.speaker("Den Left"), Speakers.speaker("Den Right")).loadInBackground());
		Wait.until(() -> Speakers.speaker("Den") != null);
	}

	@After
	public void releaseTheSpeakers() {
		Speakers.release();
	}

	private StereoNameFragment openNameScreen(PlayFiDevice2 pair) {
		// the speaker screens' theme, as on the speaker screen
		org.robolectric.android.controller.ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
		// The theme is set on the built activity before setup creates it, because a theme has to
		// be in place before the views are inflated.
		controller.get().setTheme(com.dish.playfi.R.style.Theme_Start);
		AppCompatActivity activity = controller.setup().get();
		StereoNameFragment fragment = new StereoNameFragment();
		Bundle args = new Bundle();
		// The fragment reads the pair from this argument key, passed as a Serializable.
		args.putSerializable("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra", pair);
		fragment.setArguments(args);
		// commitNow attaches the fragment at once, so its name field can be used as soon as this
		// method returns.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}

	private static void pressEnter(StereoNameFragment fragment) {
		fragment.nameEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void theTypedNameBecomesThePairsName() throws Exception {
		StereoNameFragment fragment = openNameScreen(Speakers.speaker("Den"));
		assertEquals("Den", fragment.nameEditText.getText().toString());

		fragment.nameEditText.setText("Study");
		pressEnter(fragment);

		Wait.until(() -> Speakers.speaker("Study") != null);
		// The renamed device keeps the stereo-pair type, so it is the same pair under a new name
		// rather than a single speaker.
		assertEquals(PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES, Speakers.speaker("Study").getDeviceType());
		assertNull(Speakers.speaker("Den"));
		// the rename task ends by closing its progress dialog (a running task would end in a later test)
		Wait.until(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anEmptyNameIsMarkedAndRenamesNothing() throws Exception {
		StereoNameFragment fragment = openNameScreen(Speakers.speaker("Den"));

		fragment.nameEditText.setText("  ");
		// The error mark appears when the text changes, before Enter is pressed, and a field
		// holding only spaces counts as empty.
		assertNotNull(fragment.nameEditText.getError());
		pressEnter(fragment);
		// loaderInitialized staying false shows that Enter started no rename job.
		assertTrue(!fragment.loaderInitialized);

		fragment.nameEditText.setText("Study");
		// A non-blank name clears the mark; Den still exists because Enter was not pressed for
		// Study.
		assertNull(fragment.nameEditText.getError());
		assertNotNull(Speakers.speaker("Den"));
	}
}
