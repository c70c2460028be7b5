package com.solrovia.playfi;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The speakers of a zone and their volume, as the screens see them, through the SDK's
 * controller. The volume 255 stands for "muted": muting mutes every speaker of the zone and keeps
 * the volume it had, which unmuting sets again.
 */
public final class SpeakerController {

	/** The volume that stands for a muted zone. */
	public static final int MUTED = 255;

	/** Volume of each muted zone before it was muted. */
	private static final Map<Zone, Integer> volumeBeforeMute = new EnumMap<>(Zone.class);

	private SpeakerController() {
	}

	private static PlayFiController controller() {
		return PlayFiController.getInstance();
	}

	/** @return the volume of the zone, or {@link #MUTED} while it is muted */
	public static synchronized int getVolume(Zone zone) {
		if (volumeBeforeMute.containsKey(zone)) {
			return MUTED;
		}
		return controller().getZoneVolume(zone);
	}

	/** @return the volume the zone had when it was muted, or its volume when it is not muted */
	public static synchronized int getVolumeBeforeMute(Zone zone) {
		Integer volume = volumeBeforeMute.get(zone);
		return volume != null ? volume : controller().getZoneVolume(zone);
	}

	/**
	 * Sets the volume of the zone, i.e. of every speaker in it.
	 * @param volume 0 to 100, or {@link #MUTED} to mute
	 * @param zone the zone
	 */
	public static synchronized void setVolume(int volume, Zone zone) {
		if (volume == MUTED) {
			if (!volumeBeforeMute.containsKey(zone)) {
				volumeBeforeMute.put(zone, controller().getZoneVolume(zone));
				controller().setVolumeForZone(MUTED, zone);
			}
			return;
		}
		volumeBeforeMute.remove(zone);
		controller().setVolumeForZone(volume, zone);
	}

	/** Gives the zone back the volume it had before it was muted. */
	public static synchronized void unmute(Zone zone) {
		Integer volume = volumeBeforeMute.remove(zone);
		if (volume != null) {
			controller().setVolumeForZone(volume, zone);
		}
	}

	/** @return whether the zone plays (its speakers are paired and powered) */
	public static boolean isStreaming(Zone zone) {
		return controller().isZoneActive(zone);
	}

	public static PlayFiDevice2 getPrimaryDevice(Zone zone) {
		return controller().getPrimaryDevice(zone);
	}

	public static List<PlayFiDevice2> getZoneDevices(Zone zone) {
		return controller().getDevicesInZone(zone);
	}

	public static List<PlayFiDevice2> getDevices(Zone zone, SortOrder order) {
		return controller().getZoneDevicesSorted(zone, order);
	}

	/** @return every speaker found on the network, in any zone */
	public static List<PlayFiDevice2> getDiscoveredDevices() {
		return ApplicationSingleton.getInstance().getDevices();
	}

	public static boolean isWifiEnabled() {
		WifiManager wifi = wifiManager();
		return wifi != null && wifi.isWifiEnabled();
	}

	public static boolean isWifiConnected() {
		return ApplicationSingleton.getInstance().isWifiConnected();
	}

	private static WifiManager wifiManager() {
		Context context = ApplicationSingleton.getInstance().getContext();
		return context == null ? null : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}
}
