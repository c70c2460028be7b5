/*
 * Checks the static lookup from a PlaybackSource to the ServiceType it belongs to, and the
 * SpeakerInfo built for a service. Several sources of one service, such as podcasts or custom
 * talk, lead to the same type, while sources without a service and null give null. Building the
 * info needs AppSession initialized with the application first, and the result carries the type, a
 * display name and the type's own icon resource.
 */
package com.solrovia.playfi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.solrovia.playfi.ApplicationSingleton.ServiceType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.speaker.model.SpeakerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * What a zone plays leads to the music service it comes from, whose name and icon the screens
 * show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApplicationSingletonTest {

	@Test
	public void eachSourceLeadsToItsService() {
		// One source is checked per service, often a variant rather than the plain track source.
		assertEquals(ServiceType.IHEARTRADIO, ApplicationSingleton.getServiceForSource(PlaybackSource.IHEARTRADIO_CUSTOM_TALK));
		assertEquals(ServiceType.RADIODOTCOM, ApplicationSingleton.getServiceForSource(PlaybackSource.RADIODOTCOM_PODCAST));
		assertEquals(ServiceType.GOOGLE_PLAY_MUSIC, ApplicationSingleton.getServiceForSource(PlaybackSource.GOOGLE_PLAY_MEDIA));
		assertEquals(ServiceType.LOCAL, ApplicationSingleton.getServiceForSource(PlaybackSource.LOCAL_MEDIA));
		assertEquals(ServiceType.VTUNER, ApplicationSingleton.getServiceForSource(PlaybackSource.VTUNER_AUTOMATED_TEST));
		// These sources map to no service, and a null source also returns null rather than
		// throwing.
		assertNull(ApplicationSingleton.getServiceForSource(PlaybackSource.NO_MUSIC_SOURCE));
		assertNull(ApplicationSingleton.getServiceForSource(PlaybackSource.EXTERNAL_STREAMING_MEDIA));
		assertNull(ApplicationSingleton.getServiceForSource(null));
	}

	@Test
	public void serviceInfoNamesTheService() {
		// AppSession is set up with the test application before ApplicationSingleton builds the
		// info.
		AppSession.getInstance().initialize(RuntimeEnvironment.getApplication());

		// The type comes from a source lookup, so the lookup and the info building are checked
		// together.
		SpeakerInfo info = ApplicationSingleton.getInstance().buildServiceInfo(
				ApplicationSingleton.getServiceForSource(PlaybackSource.RHAPSODY_TRACK));

		assertEquals(ServiceType.RHAPSODY, info.getServiceType());
		// The shown name is not derived from the constant's name: the type is RHAPSODY but the
		// expected name differs.
		assertEquals("Napster", info.getDisplayName());
		// The icon is compared with the resource id the enum constant itself reports.
		assertEquals(ServiceType.RHAPSODY.getIconResId(), info.getIconResId());
	}
}
