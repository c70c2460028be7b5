package com.solrovia.playfi.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.SimulatedSpeakers;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The WPS path of the list-based setup: from the one-speaker screen through the WPS steps to the
 * router's search. A new speaker (PF0009, waiting off the home network) whose WPS button and then
 * the router's are pressed joins the home network: the success screen offers it for naming, which
 * the SDK refuses (the first commit's placeholder key). When
 * none joins within the search's ten seconds, the failure screen opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SetupWpsPathTest {

	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void phoneIsOnTheHomeNetworkBesideANewSpeaker() throws Exception {
		Speakers.discover();
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		ScanResult home = new ScanResult();
		home.SSID = "HomeNet";
		home.capabilities = "[WPA2-PSK-CCMP][ESS]";
		home.frequency = 2437;
		ScanResult hotspot = new ScanResult();
		hotspot.SSID = "PlayFi-PF0009";
		hotspot.capabilities = "[ESS]";
		hotspot.frequency = 2437;
		shadowOf(wifi).setScanResults(Arrays.asList(home, hotspot));
		WifiInfo onHomeNet = ShadowWifiInfo.newInstance();
		shadowOf(onHomeNet).setSSID("HomeNet");
		shadowOf(wifi).setConnectionInfo(onHomeNet);
		DeviceRegistry.getInstance().cleanup();
		DeviceRegistry.getInstance().setContext(RuntimeEnvironment.getApplication());
	}

	@After
	public void closeTheScreensAndStopTheSpeakers() {
		for (ActivityController<?> screen : opened) {
			screen.pause().stop().destroy();
		}
		DeviceRegistry.getInstance().cleanup();
		Speakers.release();
	}

	/** Opens the screen that the previous one started and taps its first button. */
	private <A extends Activity> A openAndTap(Class<A> type, Activity from) {
		Intent intent = from == null ? null : shadowOf(from).getNextStartedActivity();
		if (from != null) {
			assertEquals(type.getName(), intent.getComponent().getClassName());
		}
		ActivityController<A> screen = Robolectric.buildActivity(type, intent).create().start().postCreate(null).visible();
		opened.add(0, screen);
		screen.get().findViewById(R.id.button1).performClick();
		return screen.get();
	}

	@Test
	public void aSpeakerJoiningByWpsIsFoundAndOfferedForNaming() throws Exception {
		SetupOneDeviceDetectedActivity one = openAndTap(SetupOneDeviceDetectedActivity.class, null);
		SimulatedSpeakers.pressWpsButton("PF0009");
		SetupWpsPlayFiActivity wps = openAndTap(SetupWpsPlayFiActivity.class, one);
		SetupWpsRouterActivity router = openAndTap(SetupWpsRouterActivity.class, wps);
		SimulatedSpeakers.pressRouterWpsButton();

		Wait.until(() -> shadowOf(router).peekNextStartedActivity() != null);
		SetupWpsConnectionSuccessActivity success = openAndTap(SetupWpsConnectionSuccessActivity.class, router);
		Intent naming = shadowOf(success).getNextStartedActivity();
		assertEquals(SetupChooseNameActivity.class.getName(), naming.getComponent().getClassName());
		assertEquals("PF0009", naming.getStringExtra("theIDOfTheDeviceToRename"));
		// the naming screen first asks the SDK, with the first commit's placeholder key, whether the
		// speaker renames remotely: the key check refuses it (kept as is) and the screen can't open
		assertThrows(NullPointerException.class, () -> Robolectric.buildActivity(SetupChooseNameActivity.class, naming).create());
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void withoutASpeakerJoiningTheRouterSearchEndsOnTheFailureScreen() throws Exception {
		SetupOneDeviceDetectedActivity one = openAndTap(SetupOneDeviceDetectedActivity.class, null);
		SetupWpsPlayFiActivity wps = openAndTap(SetupWpsPlayFiActivity.class, one);
		SetupWpsRouterActivity router = openAndTap(SetupWpsRouterActivity.class, wps);

		Intent[] result = new Intent[1];
		Wait.until(() -> (result[0] = shadowOf(router).getNextStartedActivity()) != null);
		assertEquals(SetupWpsConnectionFailActivity.class.getName(), result[0].getComponent().getClassName());
		assertEquals(1, DeviceRegistry.getInstance().getListOfDevicesThatNeedToBeSetup().size());
	}
}
