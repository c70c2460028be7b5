package com.solrovia.playfi.sdk.update;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds out which speakers need new firmware and updates them. The newest firmware of a model is
 * the newest version that a speaker of that model on the network runs; a speaker with an older
 * version needs an update, which the controller starts and the speaker reports back.
 */
public class UpdateManager {

	private static final UpdateManager INSTANCE = new UpdateManager();

	private final List<UpdatingDevice> updatingDevices = new ArrayList<>();

	private String newVersionName = "";

	private UpdateManager() {
	}

	public static UpdateManager getInstance() {
		return INSTANCE;
	}

	private static int versionNumber(String version) {
		String digits = version == null ? "" : version.replaceAll("[^0-9]", "");
		try {
			return digits.isEmpty() ? -1 : Integer.parseInt(digits);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static List<PlayFiDevice2> speakers() {
		return PlayFiController.getInstance().getDefaultZoneDevices();
	}

	/** @return the newest firmware version by model, as the speakers on the network run it */
	private static Map<String, String> newestVersions() {
		Map<String, String> newest = new HashMap<>();
		for (PlayFiDevice2 device : speakers()) {
			String known = newest.get(device.getModel());
			if (known == null || versionNumber(device.getVersion()) > versionNumber(known)) {
				newest.put(device.getModel(), device.getVersion());
			}
		}
		return newest;
	}

	/**
	 * @param device a speaker, or null for all speakers on the network
	 * @return whether the speaker (any speaker, for null) needs new firmware
	 */
	public UpdateStatus getUpdateStatus(PlayFiDevice2 device) {
		if (device == null) {
			for (PlayFiDevice2 speaker : speakers()) {
				UpdateStatus status = getUpdateStatus(speaker);
				if (status != UpdateStatus.NO_UPDATE) {
					return status;
				}
			}
			return UpdateStatus.NO_UPDATE;
		}
		if (versionNumber(device.getVersion()) < 0) {
			return UpdateStatus.NO_LONGER_SUPPORTED;
		}
		String newest = newestVersions().get(device.getModel());
		return newest != null && versionNumber(device.getVersion()) < versionNumber(newest) ? UpdateStatus.UPDATE
				: UpdateStatus.NO_UPDATE;
	}

	public UpdateStatus getUpdateType(PlayFiDevice2 device) {
		return getUpdateStatus(device);
	}

	public UpdateStatus getUpdateAction(PlayFiDevice2 device) {
		return getUpdateStatus(device);
	}

	public boolean isUpdateAvailable() {
		return getUpdateStatus(null) != UpdateStatus.NO_UPDATE;
	}

	public boolean isUpdateRequired() {
		UpdateStatus status = getUpdateStatus(null);
		return status == UpdateStatus.MANDATORY_UPDATE || status == UpdateStatus.RECOVERY_UPDATE;
	}

	/** @return whether updates may start: no update runs now */
	public boolean isUpdateAllowed() {
		return !isUpdateInProgress();
	}

	/**
	 * Starts the update of every speaker that needs one.
	 * @return whether an update started
	 */
	public boolean pairForUpdate() {
		Map<String, String> newest = newestVersions();
		synchronized (updatingDevices) {
			updatingDevices.clear();
			for (PlayFiDevice2 device : speakers()) {
				UpdateStatus type = getUpdateStatus(device);
				if (type == UpdateStatus.NO_UPDATE || type == UpdateStatus.NO_LONGER_SUPPORTED) {
					continue;
				}
				UpdatingDevice updating = new UpdatingDevice(device, newest.get(device.getModel()), type);
				try {
					PlayFiController.getInstance().updateDevice(device);
				} catch (PlayFiDevice2.DeviceException e) {
					updating.setStatus(UpdateStatus2.UPDATE_FAILED_TO_INITIALIZE);
				}
				newVersionName = updating.getNewVersion();
				updatingDevices.add(updating);
			}
			return !updatingDevices.isEmpty();
		}
	}

	/** @return the speakers being updated, with their status as the speakers report it */
	public List<UpdatingDevice> getUpdatingDevices() {
		List<UpdatingDevice> current = new ArrayList<>();
		synchronized (updatingDevices) {
			for (UpdatingDevice updating : updatingDevices) {
				if (updating.getStatus() == UpdateStatus2.IN_PROGRESS) {
					updating.setStatus(statusOf(updating));
				}
				current.add(updating);
			}
		}
		return current;
	}

	/** How long a speaker may take to start its update. */
	private static final long START_TIMEOUT_MILLIS = 60000;

	/**
	 * @return complete once the speaker runs the new version; failed when it stopped updating
	 * without it; timed out when it never started
	 */
	private static UpdateStatus2 statusOf(UpdatingDevice updating) {
		PlayFiController controller = PlayFiController.getInstance();
		for (PlayFiDevice2 device : speakers()) {
			if (device.getDeviceIds().contains(updating.getDeviceId())) {
				if (versionNumber(device.getVersion()) >= versionNumber(updating.getNewVersion())) {
					return UpdateStatus2.COMPLETE;
				}
				if (controller.isUpdateInProgress(device)) {
					updating.markStarted();
					return UpdateStatus2.IN_PROGRESS;
				}
				if (updating.hasStarted()) {
					return UpdateStatus2.FAILURE;
				}
				return updating.getAge() > START_TIMEOUT_MILLIS ? UpdateStatus2.TIMEOUT : UpdateStatus2.IN_PROGRESS;
			}
		}
		return UpdateStatus2.DEVICE_UNAVAILABLE;
	}

	public boolean isUpdateInProgress() {
		for (UpdatingDevice updating : getUpdatingDevices()) {
			if (updating.getStatus() == UpdateStatus2.IN_PROGRESS) {
				return true;
			}
		}
		return false;
	}

	public boolean isUpdating() {
		return isUpdateInProgress();
	}

	/** @return whether the speaker's software (its firmware) is updated */
	public boolean hasSoftwareUpdate(UpdatingDevice updating) {
		return updating.getType() != UpdateStatus.NO_UPDATE;
	}

	/** @return whether the speaker's microcontroller gets new firmware with the update */
	public boolean hasMcuUpdate(UpdatingDevice updating) {
		return updating.getNewVersion() != null && !updating.getNewVersion().equals(updating.getVersion());
	}

	/** @return a version as shown to the user, e.g. "245100" as "2.4.5.100" */
	public String getVersionName(String version) {
		String digits = version == null ? "" : version.replaceAll("[^0-9]", "");
		if (digits.length() < 4) {
			return digits;
		}
		return digits.charAt(0) + "." + digits.charAt(1) + "." + digits.charAt(2) + "." + digits.substring(3);
	}

	public String getNewVersionName() {
		return getVersionName(newVersionName);
	}

	/** Forgets the last updates. */
	public void reset() {
		synchronized (updatingDevices) {
			updatingDevices.clear();
		}
		newVersionName = "";
	}

	public void cleanup() {
		reset();
	}
}
