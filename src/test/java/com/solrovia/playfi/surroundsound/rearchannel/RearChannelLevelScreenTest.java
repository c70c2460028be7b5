package com.solrovia.playfi.surroundsound.rearchannel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.ChannelInfo;
import com.solrovia.playfi.sdk.controller.HomeTheaterConfig;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SimulatedSpeakers;
import com.solrovia.playfi.surroundsound.SpeakerType;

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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The rear channel level screen of a one-rear set: a level picked from the counter's popup is sent
 * to the rear speaker (the simulated speakers' LEVEL command) and read back from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RearChannelLevelScreenTest {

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
		waitFor(() -> speaker("Kitchen") != null && speaker("Living Room") != null);
	}

	@After
	public void releaseTheZones() {
		controller.setFlags(false, false);
		controller.disconnect();
		controller.stopSearch();
		SimulatedSpeakers.stop();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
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

	private ChannelInfo rearChannel() {
		for (ChannelInfo channel : ((HomeTheaterConfig) speaker("Living Room")).getDevices()) {
			if (channel.getChannelType() != ChannelInfo.ChannelType.MASTER_CHANNEL) {
				return channel;
			}
		}
		return null;
	}

	@Test
	public void aLevelPickedForTheRearSpeakerReachesIt() throws Exception {
		controller.setFlags(false, true);
		List<PlayFiDevice2> rear = new ArrayList<>();
		rear.add(speaker("Kitchen"));
		controller.setDeviceGroups(speaker("Living Room"), rear, new ArrayList<PlayFiDevice2>());
		waitFor(() -> speaker("Living Room") instanceof HomeTheaterConfig);

		Bundle args = new Bundle();
		args.putSerializable("SetupInfo", (HomeTheaterConfig) speaker("Living Room"));
		RearChannelOneRearEditLevelListFragment fragment = new RearChannelOneRearEditLevelListFragment();
		fragment.setArguments(args);
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		ListView list = fragment.getListView();
		View rearRow = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			int index = list.getFirstVisiblePosition() + i - list.getHeaderViewsCount();
			if (index >= 0 && index < fragment.getListItemCount() && ((RearChannelLevelFragment.SpeakerItemTag) fragment.getItemAt(index).getTag()).speaker
					== SpeakerType.SPEAKER_TYPE_SURROUND_STEREO_DEVICE) {
				rearRow = list.getChildAt(i);
			}
		}
		assertNotNull(rearRow);
		rearRow.findViewById(R.id.counter_text).performClick();
		assertTrue(fragment.popupWindow.isShowing());
		// popup entries run from -10 up, so the eighth one is -3
		fragment.popupWindow.performItemClick(7);
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		// the speaker's answer carries the new level back into the set
		waitFor(() -> "-3".equals(rearChannel().getLevel()));
	}
}
