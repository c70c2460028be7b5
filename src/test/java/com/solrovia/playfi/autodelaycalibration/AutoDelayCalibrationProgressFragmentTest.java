package com.solrovia.playfi.autodelaycalibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SimulatedSpeakers;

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
 * Auto delay calibration screen on the simulated speakers: with no zone playing, "Next" on the
 * first instructions readies the test tone for the chosen speaker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoDelayCalibrationProgressFragmentTest {

	private PlayFiController controller;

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

	@Test
	public void nextReadiesTheTestToneWhenNoZonePlays() throws Exception {
		PlayFiDevice2 speaker = controller.getDefaultZoneDevices().get(0);
		AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		AutoDelayCalibrationProgressFragment fragment = AutoDelayCalibrationProgressFragment.newInstance(speaker);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

		TextView title = fragment.getView().findViewById(R.id.textView);
		Button primary = fragment.getView().findViewById(R.id.button1);
		assertEquals(host.getText(R.string.Stop_PlayFi_Playback_description).toString(), title.getText().toString());
		assertEquals(host.getText(R.string.Next).toString(), primary.getText().toString());

		primary.performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		assertEquals(host.getText(R.string.Play_Test_Tone_description).toString(), title.getText().toString());
		assertEquals(host.getText(R.string.Play_Test_Tone).toString(), primary.getText().toString());
		assertTrue(primary.isEnabled());
	}
}
