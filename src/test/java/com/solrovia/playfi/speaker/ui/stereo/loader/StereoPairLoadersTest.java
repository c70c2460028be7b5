/*
 * Calls the create, remove and rename loaders directly through loadInBackground on the test
 * thread, then checks the simulated speaker list for the result. Before each test the speakers are
 * discovered again, and after it they are released, so each test starts from the separate Den Left
 * and Den Right speakers. The plain Application from the config is the only context the loaders
 * get.
 */
package com.solrovia.playfi.speaker.ui.stereo.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The stereo pair job of the speaker screens, through the loaders that the stereo screens start,
 * against the simulated speakers: two speakers are made a pair, and the pair is split again into
 * its two speakers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StereoPairLoadersTest {

	private Context context;

	@Before
	public void discoverTheSpeakers() throws Exception {
		Speakers.discover();
		// The loaders only need a context, so the Robolectric application stands in for the
		// screens that would normally start them.
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void releaseTheSpeakers() {
		Speakers.release();
	}

	@Test
	public void aStereoPairIsMadeAndSplit() throws Exception {
		assertTrue(new CreateStereoPairSimpleLoader(context, "Den", Speakers.speaker("Den Left"), Speakers.speaker("Den Right")).loadInBackground());
		// The loader returning true does not mean the pair is listed yet, so the test polls until
		// the Den entry appears before reading it.
		Wait.untilWithoutLooper(() -> Speakers.speaker("Den") != null);
		PlayFiDevice2 pair = Speakers.speaker("Den");
		assertEquals(PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES, pair.getDeviceType());
		// Once paired, the halves are no longer listed under their own names.
		assertNull("the two speakers are listed as one", Speakers.speaker("Den Left"));

		// Splitting takes the pair device itself, and both halves must be listed again before the
		// pair's name is checked as gone.
		assertTrue(new RemovePairingLoader(context, pair).loadInBackground());
		Wait.untilWithoutLooper(() -> Speakers.speaker("Den Left") != null && Speakers.speaker("Den Right") != null);
		assertNull(Speakers.speaker("Den"));
	}

	@Test
	public void aRenamedStereoPairShowsItsNewName() throws Exception {
		assertTrue(new CreateStereoPairSimpleLoader(context, "Den", Speakers.speaker("Den Left"), Speakers.speaker("Den Right")).loadInBackground());
		Wait.untilWithoutLooper(() -> Speakers.speaker("Den") != null);

		// Unlike creation, the rename is asserted straight after the loader returns, so the new
		// name must already be listed by then.
		assertTrue(new RenameStereoPairSimpleLoader(context, "Study", Speakers.speaker("Den")).loadInBackground());
		assertNull(Speakers.speaker("Den"));
		assertEquals(PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES, Speakers.speaker("Study").getDeviceType());
	}
}
