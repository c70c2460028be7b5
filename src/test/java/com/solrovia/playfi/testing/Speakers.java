package com.solrovia.playfi.testing;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SimulatedSpeakers;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.DatagramSocket;

/**
 * The simulated speakers of stubs/ (Kitchen, Living Room, Den Left, Den Right on 127.0.0.2-5) as a
 * test finds them through the controller, joins them to a zone and lets them go again.
 */
public final class Speakers {

	private Speakers() {
	}

	/**
	 * Starts the simulated speakers on a free port, points the discovery and the Wi-Fi at them and
	 * waits until the controller has found all four.
	 */
	public static PlayFiController discover() throws Exception {
		int port;
		try (DatagramSocket free = new DatagramSocket(0)) {
			port = free.getLocalPort();
		}
		SimulatedSpeakers.stop();
		SimulatedSpeakers.reset();
		SimulatedSpeakers.start(port);
		System.setProperty("playfi.discovery.address", "127.0.0.1");
		System.setProperty("playfi.discovery.port", Integer.toString(port));
		Context context = RuntimeEnvironment.getApplication();
		onHomeWifi();
		ApplicationSingleton.getInstance().initialize(context);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007f;
		dhcp.netmask = 0x000000ff;
		Shadows.shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		PlayFiController controller = PlayFiController.getInstance();
		controller.startSearch(context, null, false, 0, 1, 0);
		Wait.until(() -> controller.getDefaultZoneDevices().size() == 4);
		return controller;
	}

	/** The phone is on the home Wi-Fi: Wi-Fi is on and its network connected. */
	public static void onHomeWifi() {
		Context context = RuntimeEnvironment.getApplication();
		Shadows.shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiState(WifiManager.WIFI_STATE_ENABLED);
		Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** @return the found speaker of that name, or null */
	public static PlayFiDevice2 speaker(String name) {
		for (PlayFiDevice2 device : PlayFiController.getInstance().getDefaultZoneDevices()) {
			if (device.getName().equals(name)) {
				return device;
			}
		}
		return null;
	}

	/** Adds the named speakers to the first zone. */
	public static void joinZone(String... names) throws Exception {
		for (String name : names) {
			PlayFiController.getInstance().addDeviceToZone(speaker(name), Zone.ZONE_0);
		}
	}

	/** Makes the first zone the one the screens control and starts the player for it. */
	public static void startPlayer() {
		ApplicationSingleton.getInstance().setCurrentZone(Zone.ZONE_0);
		PlayerManager.getInstance().initialize(RuntimeEnvironment.getApplication());
	}

	/** Discovers the speakers, makes a zone of the named ones and starts the player for it. */
	public static PlayFiController connectZone(String... names) throws Exception {
		PlayFiController controller = discover();
		joinZone(names);
		startPlayer();
		return controller;
	}

	/** Stops what the first zone plays, if anything. */
	public static void stopPlayback() {
		if (PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_0) != PlaybackSource.NO_MUSIC_SOURCE) {
			PlayerManager.getInstance().stopPlayback(Zone.ZONE_0);
		}
	}

	/** Disconnects the controller, ends its search, leaves no zone active and stops the simulated speakers. */
	public static void release() {
		PlayFiController.getInstance().disconnect();
		// the controller outlives a test: no zone stays the active one, nor keeps its volume, for the next
		for (Zone zone : Zone.values()) {
			PlayFiController.getInstance().setZoneEnabled(zone, false);
			PlayFiController.getInstance().setZoneDefault(zone);
		}
		PlayFiController.getInstance().stopSearch();
		SimulatedSpeakers.stop();
	}
}
