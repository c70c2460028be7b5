/*
 * Both tests fake the Wi-Fi state with phoneOn, open one detour screen, then change the fake state
 * between two taps of the same button, showing that the screen reacts to the network the phone is
 * on when tapped. Background checks are polled with Wait.until, and the main looper is idled
 * before asserting that nothing was started. @After resets the singleton's selected network and
 * the device registry because the tests write to them.
 */
package com.solrovia.playfi.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.setup.DeviceRegistry;
import com.solrovia.playfi.testing.Speakers;
import com.solrovia.playfi.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

/**
 * The setup's detours, with a new speaker's hotspot in range: the unable-to-connect screen tries
 * the typed-in network again once it is in range, and the notice for single-band speakers waits
 * until the phone has left its 5 GHz network.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SetupNetworkTroubleTest {

	private ActivityController<? extends Activity> screen;

	@Before
	public void aNewSpeakerIsInRange() throws Exception {
		Speakers.discover();
		DeviceRegistry.getInstance().cleanup();
		DeviceRegistry.getInstance().setContext(RuntimeEnvironment.getApplication());
	}

	@After
	public void closeTheScreenAndStopTheSpeakers() {
		screen.pause().stop().destroy();
		DeviceRegistry.getInstance().cleanup();
		ApplicationSingleton.getInstance().setSelectedNetwork(null);
		Speakers.release();
	}

	/** The phone is on that network, which the scan shows at that frequency beside the speaker's hotspot. */
	private static void phoneOn(String ssid, int frequency) {
		// Calling again replaces both the scan and the connection, which is how the tests move the
		// phone; the phone's own network is always the first scan entry, with the 2437 MHz hotspot
		// after it.
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		ScanResult home = new ScanResult();
		home.SSID = ssid;
		home.capabilities = "[WPA2-PSK-CCMP][ESS]";
		home.frequency = frequency;
		home.level = -40;
		ScanResult hotspot = new ScanResult();
		hotspot.SSID = "PlayFi-PF0001";
		hotspot.capabilities = "[ESS]";
		hotspot.frequency = 2437;
		hotspot.level = -50;
		shadowOf(wifi).setScanResults(Arrays.asList(home, hotspot));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi).setConnectionInfo(info);
	}

	private <A extends Activity> A open(Class<A> type) {
		ActivityController<A> opened = Robolectric.buildActivity(type).create().start().postCreate(null).visible();
		screen = opened;
		return opened.get();
	}

	@Test
	public void theTypedInNetworkIsTriedAgainOnceItIsInRange() throws Exception {
		// The phone is on Guest, so HomeNet, the typed-in network, is absent from the scan.
		phoneOn("Guest", 2437);
		ApplicationSingleton.getInstance().setManualNetwork("HomeNet", "WPA2");
		// The screen is opened with no intent, so the network and password reach it only through
		// the singleton; true here is a precondition.
		assertTrue(ApplicationSingleton.getInstance().submitPassword("HomeNet", "home-secret"));

		SetupUnableToConnectActivity unable = open(SetupUnableToConnectActivity.class);
		// the network isn't in range, so it can't be joined: the choices come back
		Wait.until(() -> unable.findViewById(R.id.button1).getVisibility() == View.VISIBLE);
		// The message is passed as the assertion text, so a failure shows what was displayed.
		String message = ((TextView) unable.findViewById(R.id.text1)).getText().toString();
		assertTrue(message, message.contains("HomeNet"));
		// Reading the next intent consumes it, so the later poll only sees what the tap starts.
		assertNull(shadowOf(unable).getNextStartedActivity());

		phoneOn("HomeNet", 2437);
		unable.findViewById(R.id.button1).performClick();
		Intent[] next = new Intent[1];
		Wait.until(() -> (next[0] = shadowOf(unable).getNextStartedActivity()) != null);
		assertEquals(SetupConnectingActivity.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void setupGoesOnOnceThePhoneHasLeftItsFiveGHzNetwork() throws Exception {
		// 5180 MHz is 5 GHz channel 36, and the phone is connected to it.
		phoneOn("HomeNet-5G", 5180);
		SetupNo5GHzDetectedActivity notice = open(SetupNo5GHzDetectedActivity.class);

		// The static flag is cleared first, so the poll below waits for this tap's check and not a
		// value left from an earlier run.
		SetupNo5GHzDetectedActivity.fiveGHzNetworkFound = false;
		notice.findViewById(R.id.button1).performClick();
		Wait.until(() -> SetupNo5GHzDetectedActivity.fiveGHzNetworkFound);
		// Idling runs whatever the check posted, so the null below means no screen was started,
		// not merely not yet.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(notice).getNextStartedActivity());

		phoneOn("HomeNet", 2437);
		notice.findViewById(R.id.button1).performClick();
		Intent[] next = new Intent[1];
		Wait.until(() -> (next[0] = shadowOf(notice).getNextStartedActivity()) != null);
		assertEquals(SetupEnterPasswordActivity.class.getName(), next[0].getComponent().getClassName());
		// After the move to the 2.4 GHz HomeNet, that network is the selection and the flag reads
		// false again.
		assertEquals("HomeNet", ApplicationSingleton.getInstance().getSelectedNetwork().getSsid());
		assertFalse(SetupNo5GHzDetectedActivity.fiveGHzNetworkFound);
	}
}
