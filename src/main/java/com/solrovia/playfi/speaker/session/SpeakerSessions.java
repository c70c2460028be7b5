package com.solrovia.playfi.speaker.session;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.Zone;

import java.util.List;

/**
 * Takes a speaker, and the speakers grouped with it, over for a music service's playback task.
 * A task asks for the zone on the UI thread ({@link #createSession}), connects the speakers to it
 * in the background ({@link #startSession}), and lets it go again when playback could not start
 * ({@link #releaseSession}). The music services' tasks call these steps under several names; each
 * of those names is the same step.
 */
public final class SpeakerSessions {

	private static final String TAG = "SpeakerSessions";

	/**
	 * A task that connects speakers: the connection stops between two speakers once the task is
	 * cancelled.
	 */
	public interface SpeakerSessionListener {
		boolean isTaskCancelled();
	}

	private SpeakerSessions() {
	}

	/**
	 * The zone that the speaker will play in: the zone that already holds it, else the
	 * controller's active zone, else the default zone. Null when there is no speaker.
	 */
	public static Zone createSession(PlayFiDevice2 device) {
		if (device == null) {
			return null;
		}
		PlayFiController controller = PlayFiController.getInstance();
		for (int i = 0; i < 4; i++) {
			Zone zone = controller.getZoneFromIndex(i);
			if (zone != null && controller.hasDeviceInZone(device, zone)) {
				return zone;
			}
		}
		Zone active = controller.getActiveZone();
		return active != null ? active : Zone.ZONE_0;
	}

	/**
	 * Puts the speaker, then the other speakers of its group, in the zone and makes the zone
	 * active. False when a speaker couldn't be added or the task was cancelled on the way.
	 */
	public static boolean startSession(Zone zone, PlayFiDevice2 device, List<PlayFiDevice2> devices, SpeakerSessionListener listener) {
		if (zone == null || device == null) {
			return false;
		}
		PlayFiController controller = PlayFiController.getInstance();
		try {
			if (isCancelled(listener) || !controller.setDeviceInZone(device, zone)) {
				return false;
			}
			if (devices != null) {
				for (PlayFiDevice2 other : devices) {
					if (isCancelled(listener)) {
						return false;
					}
					if (other != null && !other.equals(device) && !controller.hasDeviceInZone(other, zone)) {
						controller.addDeviceToZone(other, zone);
					}
				}
			}
		} catch (PlayFiDevice2.DeviceException e) {
			AppLog.e(TAG, "startSession - " + device + " couldn't join " + zone + ": " + e);
			return false;
		}
		if (isCancelled(listener)) {
			return false;
		}
		controller.setZoneActive(zone);
		return true;
	}

	/** Lets the zone's speakers go after playback could not start. */
	public static void releaseSession(Zone zone) {
		if (zone != null) {
			PlayFiController.getInstance().disconnectZone(zone);
		}
	}

	/** Whether one of the sessions plays on the speaker. */
	public static boolean contains(List<PlayFiSession> sessions, PlayFiDevice2 device) {
		if (sessions == null || device == null) {
			return false;
		}
		for (PlayFiSession session : sessions) {
			List<PlayFiDevice2> sessionDevices = session == null ? null : session.getDevicesSorted();
			if (sessionDevices != null && sessionDevices.contains(device)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isCancelled(SpeakerSessionListener listener) {
		return listener != null && listener.isTaskCancelled();
	}

	// The same steps under the names that the music services' tasks use.

	public static Zone createZone(PlayFiDevice2 device) {
		return createSession(device);
	}

	public static Zone acquireSession(PlayFiDevice2 device) {
		return createSession(device);
	}

	public static Zone getSpeakerZone(PlayFiDevice2 device) {
		return createSession(device);
	}

	public static Zone openSession(PlayFiDevice2 device) {
		return createSession(device);
	}

	public static Zone getZone(PlayFiDevice2 device) {
		return createSession(device);
	}

	public static Zone startSession(PlayFiDevice2 device) {
		return createSession(device);
	}

	public static boolean connect(Zone zone, PlayFiDevice2 device, List<PlayFiDevice2> devices, SpeakerSessionListener listener) {
		return startSession(zone, device, devices, listener);
	}

	public static boolean switchSpeakers(Zone zone, PlayFiDevice2 device, List<PlayFiDevice2> devices, SpeakerSessionListener listener) {
		return startSession(zone, device, devices, listener);
	}

	public static boolean prepareSession(Zone zone, PlayFiDevice2 device, List<PlayFiDevice2> devices, SpeakerSessionListener listener) {
		return startSession(zone, device, devices, listener);
	}

	public static boolean joinZone(Zone zone, PlayFiDevice2 device, List<PlayFiDevice2> devices, SpeakerSessionListener listener) {
		return startSession(zone, device, devices, listener);
	}

	public static boolean updateZone(Zone zone, PlayFiDevice2 device, List<PlayFiDevice2> devices, SpeakerSessionListener listener) {
		return startSession(zone, device, devices, listener);
	}

	public static boolean connectToZone(Zone zone, PlayFiDevice2 device, List<PlayFiDevice2> devices, SpeakerSessionListener listener) {
		return startSession(zone, device, devices, listener);
	}

	public static boolean transferSession(Zone zone, PlayFiDevice2 device, List<PlayFiDevice2> devices, SpeakerSessionListener listener) {
		return startSession(zone, device, devices, listener);
	}

	public static boolean acquire(Zone zone, PlayFiDevice2 device, List<PlayFiDevice2> devices, SpeakerSessionListener listener) {
		return startSession(zone, device, devices, listener);
	}

	public static boolean setUpZone(Zone zone, PlayFiDevice2 device, List<PlayFiDevice2> devices, SpeakerSessionListener listener) {
		return startSession(zone, device, devices, listener);
	}

	public static boolean joinSession(Zone zone, PlayFiDevice2 device, List<PlayFiDevice2> devices, SpeakerSessionListener listener) {
		return startSession(zone, device, devices, listener);
	}

	public static boolean connectSpeakers(Zone zone, PlayFiDevice2 device, List<PlayFiDevice2> devices, SpeakerSessionListener listener) {
		return startSession(zone, device, devices, listener);
	}

	public static boolean moveToZone(Zone zone, PlayFiDevice2 device, List<PlayFiDevice2> devices, SpeakerSessionListener listener) {
		return startSession(zone, device, devices, listener);
	}

	public static boolean sessionOnSpeaker(Zone zone, PlayFiDevice2 device, List<PlayFiDevice2> devices, SpeakerSessionListener listener) {
		return startSession(zone, device, devices, listener);
	}

	public static boolean isSpeakerAvailable(Zone zone, PlayFiDevice2 device, List<PlayFiDevice2> devices, SpeakerSessionListener listener) {
		return startSession(zone, device, devices, listener);
	}

	public static boolean checkoutSpeakers(Zone zone, PlayFiDevice2 device, List<PlayFiDevice2> devices, SpeakerSessionListener listener) {
		return startSession(zone, device, devices, listener);
	}

	public static void release(Zone zone) {
		releaseSession(zone);
	}

	public static void destroySession(Zone zone) {
		releaseSession(zone);
	}

	public static void removeSession(Zone zone) {
		releaseSession(zone);
	}

	public static void releaseZone(Zone zone) {
		releaseSession(zone);
	}

	public static void cancelZoneConnection(Zone zone) {
		releaseSession(zone);
	}

	public static void releaseSpeakerZone(Zone zone) {
		releaseSession(zone);
	}

	public static void restoreZone(Zone zone) {
		releaseSession(zone);
	}

	public static void closeSession(Zone zone) {
		releaseSession(zone);
	}
}
