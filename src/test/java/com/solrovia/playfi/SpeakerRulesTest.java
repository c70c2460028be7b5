package com.solrovia.playfi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules by which the speaker lists (rename, stereo, groups) find the zone of a speaker and tell
 * a speaker taken by another phone (in use) from one of this app's zones or a free one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeakerRulesTest {

	private PlayFiController controller;

	@Before
	public void findTheSpeakers() throws Exception {
		controller = Speakers.discover();
	}

	@After
	public void stopTheSpeakers() {
		Speakers.release();
	}

	private static PlayFiDevice2 speaker(String name) {
		PlayFiDevice2 speaker = Speakers.speaker(name);
		if (speaker == null) {
			throw new AssertionError("no speaker " + name);
		}
		return speaker;
	}

	@Test
	public void aSpeakerOfAZoneIsFoundInItsZoneAndNotInUse() throws Exception {
		ApplicationSingleton session = ApplicationSingleton.getInstance();
		assertEquals(-1, session.findZoneIndex(speaker("Kitchen")));
		assertFalse(ApplicationSingleton.isZoneAvailable(speaker("Kitchen"), Zone.ZONE_1));

		controller.addDeviceToZone(speaker("Kitchen"), Zone.ZONE_1);
		Wait.until(() -> session.findZoneIndex(speaker("Kitchen")) == 1);

		// Paired to this app, the speaker is not taken by another: the lists don't mark it as in use.
		assertFalse(ApplicationSingleton.isZoneAvailable(speaker("Kitchen"), Zone.ZONE_1));
		assertEquals(-1, session.findZoneIndex(speaker("Living Room")));
		assertFalse(ApplicationSingleton.isZoneAvailable(speaker("Living Room"), Zone.ZONE_1));
		assertFalse(ApplicationSingleton.isSpeakerReady(speaker("Living Room")));
	}
}
