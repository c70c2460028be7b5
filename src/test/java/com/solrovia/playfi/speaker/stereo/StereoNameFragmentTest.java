package com.solrovia.playfi.speaker.stereo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SimulatedSpeakers;
import com.solrovia.playfi.speaker.ui.stereo.loader.CreateStereoPairSimpleLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.net.DatagramSocket;
import java.util.concurrent.Callable;

/**
 * The rename job of a stereo pair through its name screen: the user types the new name and
 * presses Enter, and the pair on the simulated speakers takes the name. An empty field is marked
 * and renames nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StereoNameFragmentTest {

	private PlayFiController controller;

	@Before
	public void makeAPair() throws Exception {
		int port;
		try (DatagramSocket free = new DatagramSocket(0)) {
			port = free.getLocalPort();
		}
		SimulatedSpeakers.stop();
		SimulatedSpeakers.reset();
		SimulatedSpeakers.start(port);
		System.setProperty("playfi.discovery.address", "127.0.0.1");
		System.setProperty("playfi.discovery.port", Integer.toString(port));
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007f;
		dhcp.netmask = 0x000000ff;
		Context context = RuntimeEnvironment.getApplication();
		Shadows.shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		controller = PlayFiController.getInstance();
		controller.startSearch(context, null, false, 0, 1, 0);
		waitFor(() -> speaker("Den Left") != null && speaker("Den Right") != null);
		assertTrue(new CreateStereoPairSimpleLoader(context, "Den", speaker("Den Left"), speaker("Den Right")).loadInBackground());
		waitFor(() -> speaker("Den") != null);
	}

	@After
	public void releaseTheSpeakers() {
		controller.disconnect();
		controller.stopSearch();
		SimulatedSpeakers.stop();
	}

	private StereoNameFragment openNameScreen(PlayFiDevice2 pair) {
		// the speaker screens' theme, as on the speaker screen
		org.robolectric.android.controller.ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
		controller.get().setTheme(com.dish.playfi.R.style.Theme_Start);
		AppCompatActivity activity = controller.setup().get();
		StereoNameFragment fragment = new StereoNameFragment();
		Bundle args = new Bundle();
		args.putSerializable("com.solrovia.playfi.speaker.ui.stereo.playfi_device_intent_extra", pair);
		fragment.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}

	private static void pressEnter(StereoNameFragment fragment) {
		fragment.nameEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void theTypedNameBecomesThePairsName() throws Exception {
		StereoNameFragment fragment = openNameScreen(speaker("Den"));
		assertEquals("Den", fragment.nameEditText.getText().toString());

		fragment.nameEditText.setText("Study");
		pressEnter(fragment);

		waitFor(() -> speaker("Study") != null);
		assertEquals(PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES, speaker("Study").getDeviceType());
		assertNull(speaker("Den"));
	}

	@Test
	public void anEmptyNameIsMarkedAndRenamesNothing() throws Exception {
		StereoNameFragment fragment = openNameScreen(speaker("Den"));

		fragment.nameEditText.setText("  ");
		assertNotNull(fragment.nameEditText.getError());
		pressEnter(fragment);
		assertTrue(!fragment.loaderInitialized);

		fragment.nameEditText.setText("Study");
		assertNull(fragment.nameEditText.getError());
		assertNotNull(speaker("Den"));
	}

	private PlayFiDevice2 speaker(String name) {
		for (PlayFiDevice2 device : controller.getDefaultZoneDevices()) {
			if (device.getName().equals(name)) {
				return device;
			}
		}
		return null;
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
