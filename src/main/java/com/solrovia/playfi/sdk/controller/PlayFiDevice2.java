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

	/** @return the id of the lead speaker; a stereo pair's id ("$left$right") follows its name in its speakers' pair name */
	public String getId() {
		NetworkEntry lead = lead();
		if (deviceType == DeviceType.STEREO_PAIRED_DEVICES && lead != null && lead.getSourcePrefix().length() > 0) {
			return lead.getSourceMode();
		}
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

	/** @return the version of the lead speaker's software platform (its firmware version) */
	public String getCapricaVersion() {
		return getVersion();
	}

	/** @return whether the device can be put into standby and woken from the app: it has a reachable speaker */
	public boolean isPowerSleepModeAvailable() {
		return isCompatible();
	}

	public DeviceRole getRole(String id) {
		return getRoleOf(id);
	}

	public String getName(String id) {
		return getNameFor(id);
	}

	/** @return the maker of the speaker with the id */
	public String getPartner(String id) {
		NetworkEntry entry = entryOf(id);
		return entry == null ? "" : entry.getManufacturer();
	}

	/** @return the model of the speaker with the id */
	public String getProduct(String id) {
		return getModelForDevice(id);
	}

	/** @return the firmware (module) version of the speaker with the id */
	public String getModule(String id) {
		return getFirmwareVersion(id);
	}

	/** The lead speaker's module version, maker and model (for the logs). */
	public String getModule() {
		return getModule(getDeviceId());
	}

	public String getPartner() {
		return getPartner(getDeviceId());
	}

	public String getProduct() {
		return getProduct(getDeviceId());
	}

	public String getCaprica() {
		return getCapricaVersion();
	}

	/** @return "1" while the member speaker's firmware is being updated, else "0" */
	public String getMcuValue(String id) {
		NetworkEntry entry = entryOf(id);
		return entry != null && entry.isUpdateInProgress() ? "1" : "0";
	}

	/** Whether the app may use the device, and why not. */
	public enum CompatibilityState {
		COMPATIBLE,
		INCOMPATIBLE_SDK_NEEDS_UPDATE,
		INCOMPATIBLE_DEVICE_NO_LONGER_SUPPORTED
	}

	/** How the volume of the device is set: not at all, by level, or by steps. */
	public enum VolumeControlType {
		NONE,
		ABSOLUTE,
		STEP
	}

	public VolumeControlType getVolumeControlType() {
		if (!isCompatible()) {
			return VolumeControlType.NONE;
		}
		return getVolumeMode() == VolumeChangeMode.STEP ? VolumeControlType.STEP : VolumeControlType.ABSOLUTE;
	}

	/** @return whether the device's settings can be changed from the app (it has a speaker on the network) */
	public boolean isEditable() {
		return isCompatible();
	}

	/** @return the extra information that the lead speaker reports, "" when none */
	public String getAdditionalInfo() {
		NetworkEntry lead = lead();
		return lead == null || lead.getExtraInfo() == null ? "" : lead.getExtraInfo();
	}

	/** @return the network connection of each speaker, by its id, the lead first */
	public java.util.Map<String, ConnectionType> getConnectionTypes() {
		java.util.Map<String, ConnectionType> types = new java.util.LinkedHashMap<>();
		for (NetworkEntry entry : entries) {
			types.put(entry.getDeviceModel(), entry.getNetworkType());
		}
		return types;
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

	/** @return whether the device is certified for the app's sources: a compatible speaker */
	public boolean isCertified() {
		return isCompatible();
	}

	/** @return the feature bits that the speaker with the id reported, "0" when it is unknown */
	public String getChannelProperty(String id) {
		NetworkEntry entry = entryOf(id);
		return entry == null || entry.getFeatureBits() == null ? "0" : entry.getFeatureBits();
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
	// ---- the names under which the app's screens ask for the same values ----

	public String getDisplayName() {
		return getName();
	}

	public String getDeviceName() {
		return getName();
	}

	public String getLabel() {
		return getName();
	}

	public String getFriendlyName() {
		return getName();
	}

	public DeviceType getType() {
		return deviceType;
	}

	public DeviceRole getDeviceRole() {
		return getRole();
	}

	/** @return the ids of the device's speakers */
	public List<String> getMembers() {
		return getDeviceIds();
	}

	public List<String> getPairedDevices() {
		return getDeviceIds();
	}

	public List<String> getChannelIds() {
		return getDeviceIds();
	}

	public List<String> getLinkedIds() {
		return getDeviceIds();
	}

	/** @return the ids of the two speakers of a stereo pair, none for one speaker */
	public List<String> getStereoDeviceIds() {
		return deviceType == DeviceType.STEREO_PAIRED_DEVICES ? getDeviceIds() : new ArrayList<String>();
	}

	public String getPrimaryMember() {
		return getDeviceId();
	}

	public List<String> getDeviceNames() {
		return getNames();
	}

	public List<String> getPairedNames() {
		return getNames();
	}

	public List<String> getMemberNames() {
		return getNames();
	}

	/** @return the name of the speaker with the id or address */
	public String getNameFor(String id) {
		NetworkEntry entry = entryOf(id);
		return entry == null ? "" : entry.getDeviceName();
	}

	public String getMemberName(String id) {
		return getNameFor(id);
	}

	public String getDisplayNameFor(String id) {
		return getNameFor(id);
	}

	public String getLabelFor(String id) {
		return getNameFor(id);
	}

	public StereoChannel getChannelOf(String id) {
		return getStereoChannel(id);
	}

	/** @return the channel of the speaker with the name */
	public StereoChannel getStereoSide(String name) {
		for (NetworkEntry entry : entries) {
			if (entry.getDeviceName().equals(name)) {
				return entry.getStereoChannel();
			}
		}
		return StereoChannel.STEREO;
	}

	/** @return the kind of the lead speaker (its model): the stereo setup pairs two of one kind */
	public String getDeviceKey() {
		return getModel();
	}

	/** @return the key of the lead speaker itself: its id and model */
	public String getHostKey() {
		NetworkEntry lead = lead();
		return lead == null ? "" : lead.getDeviceKey();
	}

	public String getProductId() {
		return getModel();
	}

	public String getModelName() {
		return getModel();
	}

	/** @return the maker of the lead speaker */
	public String getBrand() {
		return getManufacturer(getModel());
	}

	/** @return the signal level of the lead speaker, as a number string */
	public String getSignal() {
		return getSignalQuality(getDeviceId());
	}

	public String getMemberSignal(String id) {
		return getSignalQuality(id);
	}

	public String getMemberVersion(String id) {
		return getFirmwareVersion(id);
	}

	/** @return whether the lead speaker plays a TV's sound to other speakers */
	public boolean isTv() {
		NetworkEntry lead = lead();
		return lead != null && lead.isTvMultiroom();
	}
	/** @return the speakers of the device (their ids; a surround set lists its channels) */
	public List<?> getDevices() {
		return getDeviceIds();
	}

	/** @return the ids of the device's speakers, by which the preset screens ask for a member's presets, model and channels */
	public List<String> getPairedDeviceNames() {
		return getDeviceIds();
	}

	public String getMacAddress() {
		return getDeviceId();
	}

	public List<String> getMacAddresses() {
		return getDeviceIds();
	}

	public List<String> getModuleIds() {
		return getDeviceIds();
	}

	/** @return the number of audio channels of the lead speaker, as its channel map lists them */
	public String getChannelCount() {
		NetworkEntry entry = lead();
		return String.valueOf(entry == null ? 0 : entry.getChannelMapArray().length);
	}

	/** @return the number of audio channels of the speaker with the id or address */
	public String getDeviceChannelCount(String id) {
		NetworkEntry entry = entryOf(id);
		return String.valueOf(entry == null ? 0 : entry.getChannelMapArray().length);
	}

	/** @return the model of the speaker with the id or address */
	public String getModuleModel(String id) {
		NetworkEntry entry = entryOf(id);
		return entry == null ? "" : entry.getModelId();
	}

	public String getModuleVersion() {
		return getVersion();
	}

	public String getMemberLabel(String id) {
		return getNameFor(id);
	}

	public boolean isAvailable() {
		return isCompatible();
	}

	public boolean supportsInput(InputSource2 source) {
		return supportsInputSource(source);
	}

	public boolean supportsCriticalListening() {
		return supportsInputSource(InputSource2.CRITICAL_LISTENING);
	}

	/** @return whether the lead speaker's firmware version can be read, so that it can be updated */
	public boolean isUpdatable() {
		return getVersion().replaceAll("[^0-9]", "").length() > 0;
	}
	public List<String> getSpeakers() {
		return getDeviceIds();
	}

	public List<String> getIdList() {
		return getDeviceIds();
	}

	public List<String> getIdentifiers() {
		return getDeviceIds();
	}

	public List<String> getMcuIds() {
		return getDeviceIds();
	}

	public List<String> getFriendlyNames() {
		return getNames();
	}

	public List<String> getAliases() {
		return getNames();
	}

	public List<String> getStereoDevices() {
		return getStereoDeviceIds();
	}

	public String getNameForId(String id) {
		return getNameFor(id);
	}

	public String getModelForDevice(String id) {
		return getModuleModel(id);
	}

	public String getHardwareVersion() {
		return getVersion();
	}

	/** @return whether the device has a speaker at the index (0 left, 1 right) */
	public boolean hasChannel(int index) {
		return index >= 0 && index < entries.size();
	}

	/** @return how the device redistributes its audio (the speakers linked to it), as logs show it */
	public String getRedistStatus() {
		return getLinkedIds().isEmpty() ? "none" : "linked " + getLinkedIds();
	}

	/** @return whether a surround setup skips the test sound: the device can't play from the app */
	public boolean skipsPlayTest() {
		return !hasSource(InputSource2.PLAY_FI);
	}

	public boolean hasSource(InputSource2 source) {
		return supportsInputSource(source);
	}

	public boolean isTvDevice() {
		return isTv();
	}

	/** @return the delay (ms) that the lead speaker's sound was calibrated to, 0 when not calibrated */
	public int getSyncDelay() {
		NetworkEntry lead = lead();
		return lead == null ? 0 : lead.getSyncDelay();
	}

	/** @return whether the speaker at the index (0 left, 1 right) has the voice assistant built in */
	public boolean hasAvsAt(int index) {
		return hasChannel(index) && entries.get(index).isAvsCapable();
	}

	public boolean isMemberAlexaCapable(int index) {
		return hasAvsAt(index);
	}

	public boolean isAlexaSupportedAt(int index) {
		return hasAvsAt(index);
	}

	/** @return whether a speaker of the device has the voice assistant built in */
	public boolean isAvsSupported() {
		for (int index = 0; index < entries.size(); index++) {
			if (hasAvsAt(index)) {
				return true;
			}
		}
		return false;
	}

	public boolean isAlexaCapable() {
		return isAvsSupported();
	}

	/** @return whether a speaker of the device has Chromecast built in (its name carries the "_GC" mark) */
	public boolean isChromecastCapable() {
		for (String id : getMemberNames()) {
			String name = getMemberName(id);
			if (name != null && name.toUpperCase(java.util.Locale.US).contains("_GC")) {
				return true;
			}
		}
		return getName().toUpperCase(java.util.Locale.US).contains("_GC");
	}

	public boolean isAlexaSupported() {
		return isAvsSupported();
	}

	/** @return whether the speaker at the index can be controlled from the voice assistant's app */
	public boolean isMemberConnectedSpeakerCapable(int index) {
		return hasChannel(index) && entries.get(index).isConnectedSpeakerCapable();
	}

	/** @return whether the lead speaker's maker is a known voice assistant partner */
	public boolean hasAlexaPartner() {
		String maker = getBrand().toUpperCase(java.util.Locale.US).replace(' ', '_');
		for (AlexaPartner partner : AlexaPartner.values()) {
			if (partner != AlexaPartner.UNKNOWN && partner.name().equals(maker)) {
				return true;
			}
		}
		return false;
	}

	/** @return the channel of the member with the name */
	public StereoChannel getChannelFor(String name) {
		return getStereoSide(name);
	}

	/** @return the number (from 1) of the member with the name, 0 when there is none */
	public int getIndexFor(String name) {
		return getNames().indexOf(name) + 1;
	}

	/** @return how the lead speaker takes volume changes */
	public VolumeChangeMode getVolumeMode() {
		return getVolumeChangeMode(getDeviceId());
	}
}
