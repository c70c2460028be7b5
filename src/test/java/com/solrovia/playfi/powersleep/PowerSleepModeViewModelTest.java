package com.solrovia.playfi.powersleep;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SimulatedSpeakers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.net.DatagramSocket;
import java.util.concurrent.Callable;

/**
 * Power and sleep: the view model puts a simulated speaker into standby and wakes it again, and
 * reports each outcome with its broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PowerSleepModeViewModelTest {

	private PlayFiController controller;
	private Intent result;

	@Before
	public void discoverTheSpeakers() throws Exception {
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
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		Shadows.shadowOf(wifi).setDhcpInfo(dhcp);
		controller = PlayFiController.getInstance();
		controller.startSearch(RuntimeEnvironment.getApplication(), null, false, 0, 1, 0);
		waitFor(() -> controller.getDefaultZoneDevices().size() == 4);
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				result = intent;
			}
		}, new IntentFilter("com.solrovia.playfi.settings.model.power_sleep_mode_complete"));
	}

	@After
	public void stopTheSpeakers() {
		controller.disconnect();
		controller.stopSearch();
		SimulatedSpeakers.stop();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private PlayFiDevice2 speaker(String name) {
		for (PlayFiDevice2 device : controller.getDefaultZoneDevices()) {
			if (device.getName().equals(name)) {
				return device;
			}
		}
		return null;
	}

	private boolean powerTo(PowerSleepModeViewModel model, PlayFiDevice2 device, boolean on) throws Exception {
		result = null;
		model.startPowerSleepMode(device, on);
		assertTrue(model.isTaskRunning());
		waitFor(() -> result != null);
		assertFalse(model.isTaskRunning());
		assertTrue(on == result.getBooleanExtra("com.solrovia.playfi.settings.model.power_sleep_mode_complete_on_or_off", !on));
		return result.getBooleanExtra("com.solrovia.playfi.settings.model.power_sleep_mode_complete_success", false);
	}

	@Test
	public void aSpeakerGoesToSleepAndWakesUp() throws Exception {
		PowerSleepModeViewModel model = new PowerSleepModeViewModel(RuntimeEnvironment.getApplication());
		PlayFiDevice2 kitchen = speaker("Kitchen");

		assertTrue(powerTo(model, kitchen, false));
		assertFalse(controller.isDeviceAvailable(kitchen));

		assertTrue(powerTo(model, kitchen, true));
		assertTrue(controller.isDeviceAvailable(kitchen));
	}
}
