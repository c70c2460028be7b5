package com.solrovia.playfi.sdk.controller;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A speaker as the app lists it: one speaker on the network, or the two speakers of a stereo pair.
 * It reads its values from the network entries of its speakers; the first entry leads.
 */
public class PlayFiDevice2 implements Serializable {

	/** Whether the device is one speaker or a stereo pair. */
	public enum DeviceType {
		SINGLE_DEVICE,
		STEREO_PAIRED_DEVICES
	}

	/** How the volume of several speakers is summed up: by their average or their maximum. */
	public enum VolumeMode {
		AVERAGE,
		MAXIMUM
	}

	/** How a speaker takes a volume change: as an absolute level or as steps. */
	public enum VolumeChangeMode {
		ABSOLUTE,
		STEP
	}

	/** Thrown when a device can't be used for a request, e.g. it has no speaker on the network. */
	public static class DeviceException extends Exception {

		public DeviceException(String message) {
			super(message);
		}
	}

	/** Volume mode used for every device. */
	public static VolumeMode volumeMode = VolumeMode.AVERAGE;

	private final DeviceType deviceType;

	private final List<NetworkEntry> entries = new ArrayList<>();

	public PlayFiDevice2(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	void addDeviceInfo(NetworkEntry entry) {
		if (entry != null) {
			entries.add(entry);
		}
	}

	private NetworkEntry lead() {
		return entries.isEmpty() ? null : entries.get(0);
	}

	private NetworkEntry entryOf(String id) {
		for (NetworkEntry entry : entries) {
			if (entry.getDeviceModel().equals(id) || entry.getDeviceIpAddress().equals(id)) {
				return entry;
			}
		}
		return lead();
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public DeviceType getDeviceCategory() {
		return deviceType;
	}

	/** @return the ids of the device's speakers (the keys of the network information), the lead first */
	public List<String> getDeviceIds() {
		List<String> ids = new ArrayList<>();
		for (NetworkEntry entry : entries) {
			ids.add(entry.getDeviceModel());
		}
		return ids;
	}

	public List<String> getIds() {
		return getDeviceIds();
	}

	public List<String> getUuids() {
		return getDeviceIds();
	}

	public List<String> getMemberIds() {
		return getDeviceIds();
	}

	/** @return the id of the lead speaker */
	public String getDeviceId() {
		NetworkEntry lead = lead();
		return lead == null ? null : lead.getDeviceModel();
	}

	public String getId() {
		return getDeviceId();
	}

	public String getUuid() {
		return getDeviceId();
	}

	public String getPrimaryDeviceId() {
		return getDeviceId();
	}

	public String getLeadDeviceId() {
		return getDeviceId();
	}

	/** @return the name of the speaker, or of the stereo pair */
	public String getName() {
		NetworkEntry lead = lead();
		if (lead == null) {
			return "";
		}
		if (deviceType == DeviceType.STEREO_PAIRED_DEVICES && lead.getSourcePrefix().length() > 0) {
			return lead.getSourcePrefix();
		}
		return lead.getDeviceName();
	}

	public List<String> getNames() {
		List<String> names = new ArrayList<>();
		for (NetworkEntry entry : entries) {
			names.add(entry.getDeviceName());
		}
		return names;
	}

	public boolean hasNames() {
		return !entries.isEmpty();
	}

	/**
	 * @return the keys by which the network information knows the device's speakers (their ids),
	 * which the controller resolves to their addresses
	 */
	public List<String> getIpAddresses() {
		return getDeviceIds();
	}

	public List<String> getAddresses() {
		return getDeviceIds();
	}

	/** @return the network address of the lead speaker */
	public String getAddress() {
		NetworkEntry lead = lead();
		return lead == null ? null : lead.getDeviceIpAddress();
	}

	/** @return the signal level of the speaker at the given address, as a number string */
	public String getAttribute(String ipAddress) {
		return getSignalQuality(ipAddress);
	}

	public String getSerialNumber() {
		NetworkEntry lead = lead();
		return lead == null ? null : lead.getDeviceSerial();
	}

	public String getGroupId() {
		NetworkEntry lead = lead();
		return lead == null ? null : lead.getGroupId();
	}

	public DeviceRole getRole() {
		NetworkEntry lead = lead();
		return lead == null ? DeviceRole.SPEAKER : lead.getDeviceRole();
	}

	public DeviceRole getRoleOf(String id) {
		NetworkEntry entry = entryOf(id);
		return entry == null ? DeviceRole.SPEAKER : entry.getDeviceRole();
	}

	public StereoChannel getStereoChannel(String id) {
		NetworkEntry entry = entryOf(id);
		return entry == null ? StereoChannel.STEREO : entry.getStereoChannel();
	}

	/** @return the signal strength that the speaker reported, as a number string */
	public String getSignalQuality(String id) {
		NetworkEntry entry = entryOf(id);
		return entry == null ? "0" : String.valueOf(entry.getInputIndex());
	}

	/** @return "1" when the speaker doesn't take part in third-party service groups, else "0" */
	public String getThirdPartyState(String id) {
		NetworkEntry entry = entryOf(id);
		return entry != null && entry.isWindowsPlayFi() ? "1" : "0";
	}

	/** @return the models of the device's speakers */
	public List<String> getModelIds() {
		List<String> models = new ArrayList<>();
		for (NetworkEntry entry : entries) {
			models.add(entry.getModelId());
		}
		return models;
	}

	private NetworkEntry entryOfModel(String model) {
		for (NetworkEntry entry : entries) {
			if (entry.getModelId().equals(model)) {
				return entry;
			}
		}
		return null;
	}

	/** @return the maker of the speaker of the model */
	public String getManufacturer(String model) {
		NetworkEntry entry = entryOfModel(model);
		return entry == null ? "" : entry.getManufacturer();
	}

	/** @return the product series of the speaker of the model */
	public String getSeries(String model) {
		NetworkEntry entry = entryOfModel(model);
		return entry == null ? "" : entry.getSeries();
	}

	/** @return the model of the lead speaker */
	public String getModel() {
		NetworkEntry lead = lead();
		return lead == null ? "" : lead.getModelId();
	}

	public String getVersion() {
		NetworkEntry lead = lead();
		return lead == null ? "" : lead.getFirmwareVersion();
	}

	/** @return the firmware version of the speaker with the given address or id */
	public String getFirmwareVersion(String addressOrId) {
		NetworkEntry entry = entryOf(addressOrId);
		return entry == null ? "" : entry.getFirmwareVersion();
	}

	public String getVersionString() {
		return getVersion();
	}

	/** @return STEP for a speaker with a fixed volume, which only takes up and down steps */
	public VolumeChangeMode getVolumeChangeMode(String id) {
		NetworkEntry entry = entryOf(id);
		return entry != null && entry.isVolumeFixed() ? VolumeChangeMode.STEP : VolumeChangeMode.ABSOLUTE;
	}

	/** @return the zone that the lead speaker is linked to, 0 when none */
	public int getZone() {
		NetworkInfo2 network = PlayFiSingleton.getInstance().getActiveNetwork();
		String id = getDeviceId();
		if (network != null && id != null) {
			for (int zone = 0; zone < 7; zone++) {
				if (network.isDeviceLinkedToZone(id, zone)) {
					return zone;
				}
			}
		}
		return 0;
	}

	public boolean isCompatible() {
		return !entries.isEmpty();
	}

	public boolean supportsInputSource(InputSource2 source) {
		return source != null && !entries.isEmpty();
	}

	public boolean supportsSource(InputSource2 source) {
		return supportsInputSource(source);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof PlayFiDevice2 && ((PlayFiDevice2) other).getDeviceIds().equals(getDeviceIds());
	}

	@Override
	public int hashCode() {
		return getDeviceIds().hashCode();
	}

	@Override
	public String toString() {
		return getName() + " " + Collections.unmodifiableList(getDeviceIds());
	}
}
