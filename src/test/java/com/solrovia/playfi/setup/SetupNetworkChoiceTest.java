/*
 * Each screen is built by hand from the Intent the previous screen started, so the test follows
 * the hand-offs between activities instead of letting Robolectric launch them. The @Before method
 * fakes the Wi-Fi state the screens read (scan results and the current connection) and resets the
 * shared singletons; @After closes every opened controller and then resets the same state. The
 * last hand-off is polled for rather than read once.
 */
package com.solrovia.playfi.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The network step of the list-based setup, screen by screen: the phone is on the hotspot of a new
 * speaker (Kitchen); the user picks the home network, types its password, and the connecting
 * screen hands both to the speaker, finds it on the home network and opens the naming screen for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SetupNetworkChoiceTest {

	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void phoneIsOnTheHotspotOfANewSpeaker() throws Exception {
		Speakers.discover();
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// HomeNet is secured and listed first; the hotspot's SSID carries the id PF0001 that the
		// naming intent is checked for at the end.
		shadowOf(wifi).setScanResults(Arrays.asList(network("HomeNet", "[WPA2-PSK-CCMP][ESS]"), network("PlayFi-PF0001", "[ESS]")));
		WifiInfo onHotspot = ShadowWifiInfo.newInstance();
		shadowOf(onHotspot).setSSID("PlayFi-PF0001");
		shadowOf(wifi).setConnectionInfo(onHotspot);
		// Cleared here as well as in @After, so each run starts from an empty registry and device
		// list whichever test ran before.
		DeviceRegistry.getInstance().cleanup();
		DeviceRegistry.getInstance().setContext(app);
		ApplicationSingleton.getInstance().setDeviceList(null);
	}

	@After
	public void closeTheScreensAndStopTheSpeakers() {
		for (ActivityController<?> screen : opened) {
			screen.pause().stop().destroy();
		}
		DeviceRegistry.getInstance().cleanup();
		ApplicationSingleton.getInstance().setDeviceList(null);
		ApplicationSingleton.getInstance().setSelectedNetwork(null);
		Speakers.release();
	}

	/**
	 * Builds a 2.4 GHz scan entry (2437 MHz is channel 6) with a strong signal; only SSID and
	 * capabilities differ between callers.
	 */
	private static ScanResult network(String ssid, String capabilities) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.capabilities = capabilities;
		result.frequency = 2437;
		result.level = -40;
		return result;
	}

	/** Opens the screen (not resumed: the base activity's status poll stays off). */
	private <A extends Activity> A open(Class<A> screen, Intent intent) {
		ActivityController<A> controller = Robolectric.buildActivity(screen, intent).create().start().postCreate(null).visible();
		opened.add(0, controller);
		return controller.get();
	}

	/**
	 * Consumes the next started intent, so a second call on the same activity returns the one
	 * after it; it fails if a different class was started, or with a NullPointerException if
	 * nothing was.
	 */
	private static Intent next(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void theChosenNetworkAndPasswordReachTheSpeakerWhichIsThenOfferedForNaming() throws Exception {
		SetupSelectNetworkActivity select = open(SetupSelectNetworkActivity.class, null);
		ListView networks = select.findViewById(android.R.id.list);
		// The click below is made by position, so HomeNet is first confirmed to sit at position 0
		// of routerList.
		assertEquals("HomeNet", select.routerList.get(0).getSsid());
		// performItemClick needs a real item view, so the adapter is asked to build the one for
		// position 0.
		networks.performItemClick(networks.getAdapter().getView(0, null, networks), 0, 0);

		SetupEnterPasswordActivity password = open(SetupEnterPasswordActivity.class, next(select, SetupEnterPasswordActivity.class));
		password.findViewById(R.id.next_button).performClick();
		// no password: the screen asks for one and stays
		assertNull(shadowOf(password).getNextStartedActivity());
		((EditText) password.findViewById(R.id.password_edittext)).setText("home-secret");
		password.findViewById(R.id.next_button).performClick();

		SetupConnectingActivity connecting = open(SetupConnectingActivity.class, next(password, SetupConnectingActivity.class));
		Intent[] naming = new Intent[1];
		// The one-element array lets the lambda keep what it found: the assignment inside the
		// condition both stores and tests the intent on each poll.
		Wait.until(() -> (naming[0] = shadowOf(connecting).getNextStartedActivity()) != null);
		assertEquals(SetupChooseNameActivity.class.getName(), naming[0].getComponent().getClassName());
		// The id matches the one in the hotspot's SSID, PlayFi-PF0001.
		assertEquals("PF0001", naming[0].getStringExtra("theIDOfTheDeviceToRename"));
	}
}
