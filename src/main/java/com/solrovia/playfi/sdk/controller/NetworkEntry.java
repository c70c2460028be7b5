package com.solrovia.playfi.sdk.controller;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * An instance of this class represents a single PlayFi device on the network. Provides
 * the interface for fetching information registered along with a single device.
 */
@SuppressWarnings({"unused", "UnusedReturnValue"})
class NetworkEntry implements Serializable {

	private final List<String> linkedDevices;

	private String deviceId;

	private final String deviceModel;

	private final String deviceGroup;

	private String pairedDeviceAddress;

	private final String deviceSerial;

	private final String deviceName;

	private final String deviceIpAddress;

	private float volume;

	private float defaultVolume;

	private boolean volumeFixed;

	private boolean volumeOutOfRange;

	private int inputIndex;

	private boolean inputInverted;

	private String zoneName;

	private boolean connectedOverBluetooth;

	private String bluetoothAddress;

	private String configString;

	private String modelId;

	private String firmwareVersion;

	private DeviceRole deviceRole;

	private int pairingState;

	private String sourceName;

	private String groupId;

	private final String networkTypeToken;

	private ConnectionType networkType;

	private String deviceKey;

	private final String zoneGroupName;

	private String currentSource;

	private String extraInfo;

	private String sourcePrefix;

	private String sourceMode;

	private String sourceCode;

	private StereoChannel stereoChannel;

	private final String featureBits;

	private String platformName;

	private final String sourceRoute;

	private String channelMap;

	private final String channelInfo;

	private final String pairedAddressRaw;

	private final String sourceName2;

	private final long featureFlags;

	private final String sourceAlias;

	private final String sourceDetail;

	private final String sourceId;

	private final String sourceLabel;

	private final String customName;

	private final boolean tvMultiroomEnabled;

	private final String zoneMemberCount;

	private List<SessionResource> zoneMembers;

	private final String currentRole;

	private final String subtitle;

	private final boolean rearChannelEnabled;

	NetworkEntry(String deviceId, String deviceModel, String deviceGroup, String pairedDeviceAddress, String deviceSerial, String deviceName,
				 String deviceIpAddress, String linkedDeviceAddress, String volume, float defaultVolume, boolean volumeFixed, int inputIndex,
				 String extraInfo, String modelId, String fwVersion, String channelMap, String zoneName,
				 String bluetoothState, String btAddress, String configString, int pairingState,
				 String sourceStr, String groupId, String platformName, String networkTypeString,
				 String currentSource, String extraInfo2, String sourcePrefixAndMode, String sourceCode, String featureBits,
				 String zoneGroupName, String customName, String sourceDetail, String sourceAlias, String zoneMemberCount,
				 String sourceLabel, String currentRole, String sourceId, String sourceRoute, String channelInfo,
				 String pairedAddressRaw, String sourceName2, List<SessionResource> zoneMembers) {

		this.linkedDevices = new ArrayList<>();
		this.deviceId = deviceId;
		this.deviceModel = deviceModel;
		// The key is rebuilt in setDeviceId, and the two must stay in the same format, e.g. id
		// "A1" and model "M5" give "A1;M5".
		this.deviceKey = deviceId + ";" + deviceModel;
		this.deviceGroup = deviceGroup;
		this.pairedDeviceAddress = pairedDeviceAddress;
		this.deviceSerial = deviceSerial;
		this.deviceName = deviceName;
		this.deviceIpAddress = deviceIpAddress;
		// The list starts with the given address even when it is the text "null"; hasLinkedDevices
		// skips such placeholders.
		this.linkedDevices.add(linkedDeviceAddress);
		// Throws NumberFormatException on non-numeric text. Accepted range is 0 up to but not
		// including 101, so 100.5 is kept and 101 or -1 become 255 with the out-of-range flag set.
		this.volume = Float.parseFloat(volume);
		if (this.volume < 101 && this.volume >= 0) {
			this.volumeOutOfRange = false;
		} else {
			// Set volume to max value for out of bound volumes
			this.volume = 255;
			this.volumeOutOfRange = true;
		}
		this.volumeFixed = volumeFixed;

		// -1 means no default was supplied. An out-of-range volume is not used as the default; the
		// singleton value is taken instead.
		if (defaultVolume == -1f) {
			if (this.volume == 255) {
				this.defaultVolume = PlayFiSingleton.getInstance().getVolume3(0);
			} else {
				this.defaultVolume = this.volume;
			}
		}else {
			this.defaultVolume = defaultVolume;
		}

		this.inputIndex                     = inputIndex;
		this.modelId                        = modelId;
		this.firmwareVersion                = fwVersion;
		this.channelMap                     = channelMap;
		this.zoneName                       = zoneName;

		// A null state leaves the flag false; any case of "connected" sets it.
		if (bluetoothState != null) {
			this.connectedOverBluetooth = bluetoothState.equalsIgnoreCase("connected");
		}

		this.bluetoothAddress               = btAddress;
		this.configString                   = configString;
		this.pairingState                   = pairingState;
		this.sourceName                     = sourceStr;
		this.groupId                        = groupId;
		this.platformName                   = platformName;
		this.networkTypeToken                   = networkTypeString;
		// Splits on "$": token 0 is the network type name, token 1 the subtitle, later tokens are
		// dropped. Empty tokens are skipped, so "wired$$Den" gives subtitle "Den". A null string
		// throws NullPointerException.
		StringTokenizer networkTypeTokenizer    = new StringTokenizer(networkTypeString, "$");
		int tokenCount                          = 0;
		String networkTypeName                  = null;
		String subtitle                         = null;
		while(networkTypeTokenizer.hasMoreTokens()) {
			switch(tokenCount) {
				case 0:
					networkTypeName = networkTypeTokenizer.nextToken();
					break;
				case 1:
					subtitle = networkTypeTokenizer.nextToken();
					break;
				default:
					networkTypeTokenizer.nextToken();
					break;
			}

			tokenCount++;
		}

		// If == null, create a NetworkType w/ empty String
		if (networkTypeName != null) {
			// Names are matched ignoring case, e.g. "Wireless-5G$Office" gives WIRELESS_5_G with
			// subtitle "Office"; any other name becomes OTHER_NETWORK_TYPE labelled with that
			// name.
			if (networkTypeName.equalsIgnoreCase("wired")) {
				networkType = ConnectionType.WIRED;
			}
			else if (networkTypeName.equalsIgnoreCase("wireless-2.4g")) {
				networkType = ConnectionType.WIRELESS_2_4_G;
			}
			else if (networkTypeName.equalsIgnoreCase("wireless-5g")) {
				networkType = ConnectionType.WIRELESS_5_G;
			}
			else {
				networkType = ConnectionType.OTHER_NETWORK_TYPE;
			}
			networkType.setLabel(networkTypeName);
		}
		else {
			networkType = ConnectionType.OTHER_NETWORK_TYPE;
			networkType.setLabel("");
		}

		// If == null, use empty String
		if (subtitle == null) {
			subtitle = "";
		}
		this.subtitle = subtitle;

		this.currentSource                      = currentSource;
		this.extraInfo                          = extraInfo2;
		this.featureBits                        = featureBits;
		this.zoneGroupName                      = zoneGroupName;
		this.customName                         = customName;
		this.sourceRoute                        = sourceRoute;
		this.channelInfo                        = channelInfo;
		this.pairedAddressRaw                   = pairedAddressRaw;
		this.sourceName2                        = sourceName2;
		// Parsed as a signed decimal long and throws on null or non-numeric text. For example "5"
		// sets bits 0 and 2, so hasFeature0 and hasFeature2 return true.
		this.featureFlags                       = Long.parseLong(featureBits);
		this.sourceAlias                        = sourceAlias;
		this.sourceDetail                       = sourceDetail;
		this.zoneMemberCount                    = zoneMemberCount;
		this.sourceLabel                        = sourceLabel;
		this.currentRole                        = currentRole;
		this.sourceId                           = sourceId;
		this.zoneMembers                        = zoneMembers;

		// Splits at the first "$" only and the mode keeps the "$": "abc$def" gives prefix "abc"
		// and mode "$def". This lets the copy constructor rebuild the input by concatenation. A
		// null value throws NullPointerException.
		int separatorIndex = sourcePrefixAndMode.indexOf("$");
		if (separatorIndex != -1) {
			this.sourcePrefix = sourcePrefixAndMode.substring(0, separatorIndex);
			this.sourceMode = sourcePrefixAndMode.substring(separatorIndex, sourcePrefixAndMode.length());
		}
		else {
			this.sourcePrefix = sourcePrefixAndMode;
			this.sourceMode = "";
		}

		this.sourceCode = sourceCode;
		// Case-sensitive exact match: "L" or "left" give STEREO.
		if (sourceCode.contentEquals("l")) {
			this.stereoChannel = StereoChannel.STEREO_LEFT;
		}
		else if (sourceCode.contentEquals("r")) {
			this.stereoChannel = StereoChannel.STEREO_RIGHT;
		}
		else {
			this.stereoChannel = StereoChannel.STEREO;
		}

		// deviceRole must be set before updateAuxConnectionFlag, which reads it.
		if (configString.startsWith("receiver")) {
			this.deviceRole = DeviceRole.RECEIVER;
		}
		else {
			this.deviceRole = DeviceRole.SPEAKER;
		}

		updateAuxConnectionFlag();

		// Both flags are read from the singleton once, here. Later changes there are not seen by
		// this entry, and copies read them afresh.
		this.rearChannelEnabled = PlayFiSingleton.getInstance().hasFlag2();
		this.tvMultiroomEnabled                 = PlayFiSingleton.getInstance().isTvMultiroomEnabled();
	}

	/**
	 * Convenience method to get the update flag.
	 *
	 * @return update flag
	 */
	private String getZoneGroupName() {
		return zoneGroupName;
	}

	/**
	 * Convenience method to check for linked or not.
	 *
	 * @return true if linked to another device(s), else false
	 */
	private boolean hasLinkedDevices() {
		// Entries equal to "null" in any case are placeholders and do not count as links.
		for (String address : linkedDevices) {
			if (!address.equalsIgnoreCase("null")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Get stereo channel
	 *
	 * @return mono-left / mono-right / stereo
	 */
	StereoChannel getStereoChannel() {
		return stereoChannel;
	}

	/**
	 * Whether device supports a feature bit
	 *
	 * @return supports / doesn't support
	 */
	boolean hasFeature16() {
		// Each hasFeatureN tests bit N of featureFlags. The literal 1L keeps the shift 64-bit,
		// which matters for bits 31 and above.
		if ((featureFlags & (1L << 16)) == (1L << 16)) {
			return true;
		}
		else {
			return false;
		}
	}

	boolean hasFeature2() {
		if ((featureFlags & (1L << 2)) == (1L << 2)) {
			return true;
		}
		else {
			return false;
		}
	}

	boolean hasFeature1() {
		if ((featureFlags & (1L << 1)) == (1L << 1)) {
			return true;
		}
		else {
			return false;
		}
	}

	boolean hasFeature0() {
		if ((featureFlags & (1L << 0)) == (1L << 0)) {
			return true;
		}
		else {
			return false;
		}
	}

	boolean hasFeature3() {
		if ((featureFlags & (1L << 3)) == (1L << 3)) {
			return true;
		}
		else {
			return false;
		}
	}

	boolean hasFeature18() {
		if ((featureFlags & (1L << 18)) == (1L << 18)) {
			return true;
		}
		else {
			return false;
		}
	}

	// This is the exact negation of hasFeature18.
	boolean isNotFeature18() {
		if ((featureFlags & (1L << 18)) == (1L << 18)) {
			return false;
		}
		else {
			return true;
		}
	}

	boolean hasFeature20() {
		if ((featureFlags & (1L << 20)) == (1L << 20)) {
			return true;
		}
		else {
			return false;
		}
	}

	// This is the exact negation of hasFeature20.
	boolean isNotFeature20() {
		if ((featureFlags & (1L << 20)) == (1L << 20)) {
			return false;
		}
		else {
			return true;
		}
	}

	boolean hasFeature21() {
		if ((featureFlags & (1L << 21)) == (1L << 21)) {
			return true;
		}
		else {
			return false;
		}
	}

	boolean hasFeature9() {
		if ((featureFlags & (1L << 9)) == (1L << 9)) {
			return true;
		}
		else {
			return false;
		}
	}

	boolean hasFeature10() {
		if ((featureFlags & (1L << 10)) == (1L << 10)) {
			return true;
		}
		else {
			return false;
		}
	}

	boolean hasFeature11() {
		if ((featureFlags & (1L << 11)) == (1L << 11)) {
			return true;
		}
		else {
			return false;
		}
	}

	boolean hasFeature8() {
		if ((featureFlags & (1L << 8)) == (1L << 8)) {
			return true;
		}
		else {
			return false;
		}
	}

	boolean hasFeature19() {
		if ((featureFlags & (1L << 19)) == (1L << 19)) {
			return true;
		}
		else {
			return false;
		}
	}

	boolean hasFeature23() {
		if ((featureFlags & (1L << 23)) == (1L << 23)) {
			return true;
		}
		else {
			return false;
		}
	}

	boolean hasFeature24() {
		if ((featureFlags & (1L << 24)) == (1L << 24)) {
			return true;
		}
		else {
			return false;
		}
	}

	boolean hasFeature22() {
		if ((featureFlags & (1L << 22)) == (1L << 22)) {
			return true;
		}
		else {
			return false;
		}
	}

	boolean hasFeature27() {
		if ((featureFlags & (1L << 27)) == (1L << 27)) {
			return true;
		}
		else {
			return false;
		}
	}

	boolean hasFeature25() {
		if ((featureFlags & (1L << 25)) == (1L << 25)) {
			return true;
		}
		else {
			return false;
		}
	}

	boolean hasFeature26() {
		if ((featureFlags & (1L << 26)) == (1L << 26)) {
			return true;
		}
		else {
			return false;
		}
	}

	boolean hasFeature37() {
		if ((featureFlags & (1L << 37)) == (1L << 37)) {
			return true;
		}
		else {
			return false;
		}
	}

	boolean hasFeature38() {
		if ((featureFlags & (1L << 38)) == (1L << 38)) {
			return true;
		}
		else {
			return false;
		}
	}

	boolean hasFeature28() {
		return (featureFlags & (1L << 28)) == (1L << 28);
	}

	boolean hasFeature29() {
		return (featureFlags & (1L << 29)) == (1L << 29);
	}

	boolean hasFeature42() {
		return (featureFlags & (1L << 42)) == (1L << 42);
	}

	boolean hasFeature30() {
		return (featureFlags & (1L << 30)) == (1L << 30);
	}

	boolean hasFeature31() {
		return (featureFlags & (1L << 31)) == (1L << 31);
	}

	boolean hasFeature15() {
		return (featureFlags & (1L << 15)) == (1L << 15);
	}

	boolean hasFeature32() {
		return (featureFlags & (1L << 32)) == (1L << 32);
	}

	boolean hasFeature34() {
		return (featureFlags & (1L << 34)) == (1L << 34);
	}

	boolean hasFeature36() {
		return (featureFlags & (1L << 36)) == (1L << 36);
	}

	boolean hasFeature35() {
		return (featureFlags & (1L << 35)) == (1L << 35);
	}

	/**
	 * Whether device supports a specific feature.
	 *
	 * @param i the bit displacement for the capability of interest
	 * @return whether device supports the specified device capability
	 */
	private boolean hasCapability(int i) {
		// For a long shift only the low six bits of i are used, so i = 64 tests bit 0.
		return (featureFlags & (1L << i)) == (1L << i);
	}

	/**
	 * Get source mode
	 *
	 * @return source mode
	 */
	String getSourceMode() {
		return sourceMode;
	}

	/**
	 * Get source prefix
	 *
	 * @return source prefix
	 */
	String getSourcePrefix() {
		return sourcePrefix;
	}

	/**
	 * Get source code
	 *
	 * @return source code
	 */
	String getSourceCode() {
		return sourceCode;
	}

	/**
	 * Get device ID
	 *
	 * @return device ID
	 */
	String getDeviceId() {
		return deviceId;
	}

	/**
	 * Get a unique identifier key for the device.
	 *
	 * @return unique identifier key
	 */
	String getDeviceKey() {
		return deviceKey;
	}

	/**
	 * Get the raw network type string
	 *
	 * @return raw network type string
	 */
	String getDeviceGroupId() {
		// Returns the unparsed network type string, subtitle part included. The copy constructor
		// passes it back so it is parsed again.
		return networkTypeToken;
	}

	/**
	 * Whether update is in progress
	 *
	 * @return true: update in progress, false: otherwise
	 */
	boolean isUpdateInProgress() {
		// Only the value "1" means an update is in progress. A null zone group name throws
		// NullPointerException.
		return getZoneGroupName().equalsIgnoreCase("1");
	}

	/**
	 * Get network type
	 *
	 * @return type of network
	 */
	ConnectionType getNetworkType() {
		return this.networkType;
	}

	/**
	 * Get paired device address
	 *
	 * @return paired device address
	 */
	String getPairedDeviceAddress() {
		return pairedDeviceAddress;
	}

	/**
	 * Whether it is a Windows PlayFi app
	 *
	 * @return whether it is a Windows PlayFi app
	 */
	boolean isWindowsPlayFi() {
		// Case-sensitive exact match. A null platform name throws NullPointerException.
		return platformName.equals("windows_playfi");
	}

	/**
	 * Get device serial number
	 *
	 * @return device serial number
	 */
	String getDeviceSerial() {
		return deviceSerial;
	}

	/**
	 * Get group ID
	 *
	 * @return group ID
	 */
	String getGroupId() {
		return groupId;
	}

	/**
	 * Whether there is a wired input connection to the speaker.
	 *
	 * @return whether wired input exists
	 */
	boolean isAuxConnectedToSpeaker() {
		// Return true if aux-in cable is connected and the selected input source is aux-in
		return inputInverted;
	}

	/**
	 * Updates the flag that shows whether there is a wired input connection to the speaker.
	 */
	void updateAuxConnectionFlag() {

		// The flag is reset first, so a config string that no longer matches clears it. Receivers
		// and speakers use opposite suffixes for the same meaning.
		inputInverted = false;

		if (DeviceRole.RECEIVER == deviceRole) {
			if (configString.endsWith("in1offout1on")) {
				// Aux-in cable is connected and selected input source is aux-in
				inputInverted = true;
			}
		}
		else	// SPEAKER
		{
			if (configString.endsWith("in1onout1off")) {
				// Aux-in cable is connected and selected input source is aux-in
				inputInverted = true;
			}
		}
	}

	/**
	 * Get IP address
	 *
	 * @return IP address
	 */
	String getDeviceIpAddress() {
		return deviceIpAddress;
	}

	/**
	 * Get device name
	 *
	 * @return device name
	 */
	String getDeviceName() {
		return deviceName;
	}

	/**
	 * Get default volume.
	 *
	 * @return default volume
	 */
	float getDefaultVolume() {
		return defaultVolume;
	}

	/**
	 * Get platform related information
	 *
	 * @return platform related information
	 */
	String getPlatformName() {
		return platformName;
	}

	/**
	 * Get input index
	 *
	 * @return input index
	 */
	int getInputIndex() {
		return inputIndex;
	}

	/**
	 * Get stream related information
	 *
	 * @return source route
	 */
	String getSourceRoute() {
		return sourceRoute;
	}

	/**
	 * Get feature bits string
	 *
	 * @return feature bits string
	 */
	String getFeatureBits() {
		return featureBits;
	}

	/**
	 * Get pairing action related flag
	 *
	 * @return pairing action related flag
	 */
	int getPairingState() {
		return pairingState;
	}

	/**
	 * Determine the current source of the PlayFi device.
	 *
	 * @return input source instance representing the current play-back state of the device
	 */
	InputSource computePlaybackState() {
		// Branches are checked in priority order and the first match wins: an update in progress
		// beats every other state, and IDLE remains only when nothing matches.
		InputSource source = InputSource.IDLE;

		if (isUpdateInProgress()) {
			source = InputSource.IN_UPDATE;
		}
		else if (hasFeature2()) {

			source = InputSource.LINE_IN_ACTIVE;

		}
		else if (hasFeature1()) {

			source = InputSource.LINE_IN_PAIRED;

		}
		else if (isBluetoothConnected()) {

			source = InputSource.BLUETOOTH;

		}
		else if (rearChannelEnabled && hasFeature9()) {

			source = InputSource.REAR_CHANNEL_PAIRED;

		}
		else if (rearChannelEnabled && hasFeature10()) {

			source = InputSource.REAR_CHANNEL_ACTIVE;

			// A null or "off" current source gives an empty label.
			source.setLabel((currentSource == null || currentSource.equalsIgnoreCase("off")) ? "" : currentSource);

		}
		else if (tvMultiroomEnabled && hasFeature26()) {

			source = InputSource.TV_MULTIROOM_ACTIVE;

			source.setLabel((currentSource == null || currentSource.equalsIgnoreCase("off")) ? "" : currentSource);

		}
		else if (currentSource != null && !hasFeature10() && !hasFeature2() && !hasFeature26() && !currentSource.equalsIgnoreCase("off")) {

			// Matched ignoring case. "off" never reaches this point, because the enclosing
			// condition treats it as having no source.
			if (currentSource.equalsIgnoreCase("Spotify")) {

				source = InputSource.SPOTIFY;
			}
			else {

				// If connected to an input source other than those set above, set to EXTERNAL_SOURCE
				source = InputSource.EXTERNAL_SOURCE;

				source.setLabel(currentSource);
			}

		}
		else if (pairedDeviceAddress != null && !pairedDeviceAddress.equalsIgnoreCase("null")) {

			source = InputSource.PAIRED;

		}
		else if (hasLinkedDevices()) {

			source = InputSource.LINKED;

		}

		// Mark whether the aux input is connected
		source.setActive(isAuxConnectedToSpeaker());

		return source;
	}

	/**
	 * Get zone member count
	 *
	 * @return zone member count
	 */
	String getZoneMemberCount() {
		return zoneMemberCount;
	}

	/**
	 * Get zone members
	 *
	 * @return list of zone members
	 */
	List<SessionResource> getZoneMembers() {
		return zoneMembers;
	}

	/**
	 * Get secondary source name
	 *
	 * @return secondary source name
	 */
	String getSourceName2() {
		return sourceName2;
	}

	/**
	 * Whether volume is fixed
	 *
	 * @return volume is fixed
	 */
	boolean isVolumeFixed() {
		return volumeFixed;
	}

	/**
	 * Get volume
	 *
	 * @return volume
	 */
	float getVolume() {
		return volume;
	}

	// "-1" marks no paired address and is returned as an empty string. A null raw value throws
	// NullPointerException.
	String getFilteredPairedAddress() {
		// Check to see if the paired address value contains the default value
		if (pairedAddressRaw.contentEquals("-1")) {

			return "";
		}
		else {
			return pairedAddressRaw;
		}
	}

	/**
	 * Determine the pairing status of the PlayFi device.
	 *
	 * @param zoneId the ID of the zone for which the pairing status is being calculated. Used when the device is paired
	 *               and the device's pairing state must be reconciled with the key input for a specific zone.
	 *
	 * @return A {@link ConnectionStatus} enum indicating the state of the speaker's pairing and linking state. Should be
	 * compared with the enum values to perform actions based on state.
	 */
	ConnectionStatus computePairingStatus(String culpritAddress, String stereoCode, int zoneId) {
		// Whether devices are linked
		boolean isLinked                    = hasLinkedDevices();
		boolean isConnectedOverBluetooth    = isBluetoothConnected();
		boolean isConnectedToOther          = false;
		boolean isConnectedToPaired         = false;

		if (culpritAddress == null && isConnectedOverBluetooth) {

			isConnectedToOther = true;

		}
		else if (isConnectedOverBluetooth) {

			// Check which Bluetooth address the speaker reports being connected to
			String pairedTo = getBluetoothAddress();

			if (pairedTo != null && !pairedTo.equalsIgnoreCase(culpritAddress)) {
				// isConnectedOverBluetooth && pairedTo != null && pairedTo != other ==> isConnectedOverBluetoothToOther
				isConnectedToOther = true;
			}
			else if (pairedTo != null && pairedTo.equalsIgnoreCase(culpritAddress)) {
				// isConnectedOverBluetooth && pairedTo != null && pairedTo == paired ==> isConnectedOverBluetoothToPaired
				isConnectedToPaired = true;
			}
		}

		// Recomputed here so the result follows the current config string and role.
		updateAuxConnectionFlag();

		if (isAuxConnectedToSpeaker() && (DeviceRole.RECEIVER != this.deviceRole)) {
			return ConnectionStatus.AUXILIARY_INPUT_IS_CONNECTED_TO_SPEAKER;
		}
		else if (isConnectedToOther) {
			return ConnectionStatus.CONNECTED_OVER_BLUETOOTH_TO_OTHER_DEVICE;
		}
		else if (isConnectedToPaired) {
			return ConnectionStatus.CONNECTED_OVER_BLUETOOTH_TO_PAIRED_DEVICE;
		}
		else if (isLinked) {
			return ConnectionStatus.LINKED_TO_OTHER_DEVICE;
		}
		else if (hasFeature2()) {
			return ConnectionStatus.PAIRED_TO_OTHER_DEVICE;
		}
		else if (pairedDeviceAddress != null && !pairedDeviceAddress.equalsIgnoreCase("null")) {
			// If paired device address exist and is not equal to this device's address it is paired to another device
			boolean notPairedToThisDevice = !pairedDeviceAddress.equalsIgnoreCase(PlayFiSingleton.getInstance().getIpAddress2().getHostAddress());

			if (notPairedToThisDevice) {
				return ConnectionStatus.PAIRED_TO_OTHER_DEVICE;
			}

			// Check if the pairing state has been received (not -1) and doesn't match the zone source
			boolean notValidPairingState = (pairingState != -1) && (pairingState != PlayFiSingleton.getInstance().getZoneSource(zoneId));

			if (notValidPairingState) {
				return ConnectionStatus.PAIRED_TO_OTHER_DEVICE;
			}
		}

		return ConnectionStatus.AVAILABLE_TO_PAIR_OR_LINK;
	}

	/**
	 * Get configuration string
	 *
	 * @return configuration string
	 */
	String getConfigString() {
		return configString;
	}

	/**
	 * Update device ID
	 *
	 * @param deviceId device ID
	 */
	synchronized void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		// Keeps the key in step with the id, using the same "id;model" format as the constructor.
		this.deviceKey = deviceId + ";" + this.deviceModel;
	}

	/**
	 * Get custom device name
	 *
	 * @return custom device name
	 */
	String getCustomName() {
		return customName;
	}

	/**
	 * Get source alias
	 *
	 * @return source alias
	 */
	String getSourceAlias() {
		return sourceAlias;
	}

	String getSourceDetail() {
		return sourceDetail;
	}

	/**
	 * Get zone name
	 *
	 * @return zone name
	 */
	String getZoneName() {
		return zoneName;
	}

	String getBluetoothAddress() {
		return bluetoothAddress;
	}

	/**
	 * Whether connected over Bluetooth
	 *
	 * @return connected over Bluetooth
	 */
	boolean isBluetoothConnected() {
		return connectedOverBluetooth;
	}

	/**
	 * Get firmware version
	 *
	 * @return firmware version
	 */
	String getFirmwareVersion() {
		return firmwareVersion;
	}

	/**
	 * Get model ID
	 *
	 * @return model ID
	 */
	String getModelId() {
		return modelId;
	}

	/**
	 * Whether volume is out of range
	 *
	 * @return volume is out of range
	 */
	boolean isVolumeOutOfRange() {
		return volumeOutOfRange;
	}

	/**
	 * Get deviceRole
	 *
	 * @return deviceRole
	 */
	DeviceRole getDeviceRole() {
		return deviceRole;
	}

	/**
	 * Get current role
	 *
	 * @return current role
	 */
	String getCurrentRole() {
		return currentRole;
	}

	String getSourceLabel() {
		return sourceLabel;
	}

	/**
	 * Get current source
	 *
	 * @return current source
	 */
	String getCurrentSource() {
		return currentSource;
	}

	/**
	 * Get extra information
	 *
	 * @return extra information
	 */
	String getExtraInfo() {
		return extraInfo;
	}

	/**
	 * Get channel information
	 *
	 * @return channel information
	 */
	String getChannelInfo() {
		return channelInfo;
	}

	/**
	 * Get device model
	 *
	 * @return device model
	 */
	String getDeviceModel() {
		return deviceModel;
	}

	/**
	 * Get device group
	 *
	 * @return group
	 */
	String getDeviceGroup() {
		return deviceGroup;
	}

	/**
	 * Get linked device addresses
	 *
	 * @return linked device addresses
	 */
	List<String> getLinkedDevices() {
		return linkedDevices;
	}

	/**
	 * Get device's channel map setting
	 *
	 * @return device's channel map setting
	 */
	String getChannelMap() {
		return channelMap;
	}

	/**
	 * Convert and return channel map
	 *
	 * @return channel map
	 */
	int[] getChannelMapArray() {
		return ChannelUtil.parseChannelMap(channelMap);
	}

	/**
	 * Get source ID of a PlayFi device source.
	 *
	 * @return source ID
	 */
	String getSourceId() {
		return sourceId;
	}

	/**
	 * Get source name
	 *
	 * @return source name
	 */
	String getSourceName() {
		return sourceName;
	}

	/**
	 * Update volume
	 *
	 * @param volume volume
	 */
	synchronized void setVolume(float volume) {
		this.volume = volume;
		// Unlike the constructor, an out-of-range value is stored as given. Only the flag marks
		// it.
		if (volume < 101 && volume >= 0) {
			this.volumeOutOfRange = false;
		} else {
			this.volumeOutOfRange = true;
		}
	}

	/**
	 * Update fixed volume flag
	 *
	 * @param volumeFixed volume fixed flag
	 */
	void setVolumeFixed(boolean volumeFixed) {
		this.volumeFixed = volumeFixed;
	}

	/**
	 * Whether an address is among linked device addresses
	 *
	 * @return whether device exists in linked devices
	 */
	boolean containsLinkedDevice(String name) {
		for (String device : linkedDevices) {
			// Comparison ignores case, while updateLinkedDevice uses the list's own equals.
			if (device.equalsIgnoreCase(name)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Update default volume
	 *
	 * @param defaultVolume default volume
	 */
	void setDefaultVolume(float defaultVolume) {

		// 255 is the value the constructor stores for an out-of-range volume, so it is never taken
		// as a default.
		if (defaultVolume != 255) {
			this.defaultVolume = defaultVolume;
		}
	}

	/**
	 * Update volume out of range flag
	 *
	 * @param out volume out of range flag
	 */
	synchronized void setVolumeOutOfRange(boolean out) {
		volumeOutOfRange = out;
	}

	/**
	 * Update input index
	 *
	 * @param inputIndex input index
	 */
	synchronized void setInputIndex(int inputIndex) {
		this.inputIndex = inputIndex;
	}

	/**
	 * Add or remove a linked device
	 *
	 * @param device device address
	 */
	boolean updateLinkedDevice(String device, boolean f) {
		// When f is true the address is added only if absent, and a duplicate returns false. When
		// f is false the first equal entry is removed, and the method returns whether one was
		// found.
		if (f) {
			if (!linkedDevices.contains(device)) {
				return linkedDevices.add(device);
			}
			else {
				return false;
			}
		}
		else {
			return linkedDevices.remove(device);
		}
	}

	/**
	 * Update paired device address
	 *
	 * @param pairedDeviceAddress paired device address
	 */
	synchronized void setPairedDeviceAddress(String pairedDeviceAddress) {
		this.pairedDeviceAddress = pairedDeviceAddress;
	}

	/**
	 * Clear linked devices list
	 */
	void clearLinkedDevices() {
		linkedDevices.clear();
	}

	String getSubtitle() {

		return subtitle;
	}

	/**
	 * Creates a copy of an instance.
	 *
	 * @param source the instance to copy
	 */
	NetworkEntry (NetworkEntry source) {
		// Copies by re-running the main constructor, so all derived fields are parsed again.
		// Linked devices are not copied: the copy starts with only the "null" placeholder. The two
		// feature-switch flags are re-read from the singleton, and the zone member list is shared,
		// not duplicated.
		this (
				source.getDeviceId(), source.getDeviceModel(), source.getDeviceGroup(),
				source.getPairedDeviceAddress(), source.getDeviceSerial(), source.getDeviceName(), source.getDeviceIpAddress(),
				"null", Float.toString(source.getVolume()), source.getDefaultVolume(), source.isVolumeFixed(),
				source.getInputIndex(), "", source.getModelId(), source.getFirmwareVersion(),
				source.getChannelMap(), source.getZoneName(), (source.isBluetoothConnected() ? "connected" : null), source.getBluetoothAddress(),
				source.getConfigString(), source.getPairingState(), source.getSourceName(), source.getGroupId(), source.getPlatformName(),
				source.getDeviceGroupId(), source.getCurrentSource(), source.getExtraInfo(), source.getSourcePrefix() + source.getSourceMode(),
				source.getSourceCode(), source.getFeatureBits(), source.getZoneGroupName(), source.getCustomName(), source.getSourceDetail(),
				source.getSourceAlias(), source.getZoneMemberCount(), source.getSourceLabel(), source.getCurrentRole(), source.getSourceId(),
				source.getSourceRoute(), source.getChannelInfo(), source.getFilteredPairedAddress(), source.getSourceName2(),
				source.getZoneMembers()
		);
	}
	/** Values that the speaker announced besides those of the constructor, by name. */
	private final java.util.Map<String, String> announced = new java.util.HashMap<>();

	void setAnnounced(java.util.Map<String, String> values) {
		synchronized (announced) {
			announced.clear();
			announced.putAll(values);
		}
	}

	private String announced(String name, String fallback) {
		synchronized (announced) {
			String value = announced.get(name);
			return value != null ? value : fallback;
		}
	}

	private boolean announcedFlag(String name) {
		return "1".equals(announced(name, "0"));
	}

	/** @return the key by which the network information knows the speaker */
	String getId() {
		return getDeviceModel();
	}

	String getName() {
		return getDeviceName();
	}

	String getAddress() {
		return getDeviceIpAddress();
	}

	String getDeviceAddress() {
		return getDeviceIpAddress();
	}

	/** @return the address that the speaker announced, "null" when none */
	String getAnnounceIp() {
		return announced("announce", getDeviceIpAddress() != null ? getDeviceIpAddress() : "null");
	}

	List<String> getLinkedAddresses() {
		return getLinkedDevices();
	}

	List<String> getLinkedTo() {
		return getLinkedDevices();
	}

	/** @return the id of the primary speaker that this one plays with, "null" when none */
	String getPrimary() {
		return announced("linked", "").isEmpty() ? "null" : announced("linked", "");
	}

	InputSource getPlayerState() {
		return computePlaybackState();
	}

	String getSource() {
		return getCurrentSource();
	}

	String getStreamSource() {
		return getCurrentSource();
	}

	String getParentId() {
		return announced("parent", getDeviceId());
	}

	String getZoneId() {
		return announced("zone", getZoneName());
	}

	int getZoneIndex() {
		try {
			return Integer.parseInt(announced("zoneIndex", "-1"));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	String getState() {
		return announced("transport", "STOPPED");
	}

	void setState(String state) {
		synchronized (announced) {
			announced.put("transport", state);
		}
	}

	String getMetadataXml() {
		return announced("metadata", "");
	}

	String getRear() {
		return announced("rear", "");
	}

	String getDomRole() {
		return announced("surround", "");
	}

	String getDomUdn() {
		return announced("pair", "");
	}

	String getAttributeImage() {
		return announced("image", "");
	}

	String getHdcpStatus() {
		return announced("hdcp", "");
	}

	/** @return every announced value as an attribute */
	List<DeviceAttribute> getAttributes() {
		List<DeviceAttribute> attributes = new ArrayList<>();
		synchronized (announced) {
			for (java.util.Map.Entry<String, String> entry : announced.entrySet()) {
				attributes.add(new DeviceAttribute(entry.getKey(), entry.getValue()));
			}
		}
		return attributes;
	}

	boolean hasSurroundSpeaker() {
		return !getRear().isEmpty();
	}

	boolean isLinked() {
		return !"null".equals(getPrimary());
	}

	boolean isFollower() {
		return isLinked();
	}

	boolean isGroupMember() {
		return announcedFlag("groupMember");
	}

	boolean isRedistributed() {
		return announcedFlag("redistributed");
	}

	boolean isRedistributionInProgress() {
		return announcedFlag("redistributing");
	}

	/** @return the inputs of the speaker, split by "," */
	String getInputs() {
		return announced("inputs", "");
	}

	/** @return whether a speaker that redistributes its input also plays it itself */
	boolean isLocalStreamEnabled() {
		return announcedFlag("localStream");
	}

	boolean isRedistributionPaired() {
		return announcedFlag("redistributionPaired");
	}

	boolean isRearChannelPaired() {
		return "rear".equals(getDomRole()) && isLinked();
	}

	boolean isRemote() {
		return announcedFlag("remote");
	}

	boolean isRestricted() {
		return announcedFlag("restricted");
	}

	boolean isGroupingAllowed() {
		return !announcedFlag("noGrouping");
	}

	boolean isMultiroomCapable() {
		return !announcedFlag("noMultiroom");
	}

	boolean isControllable() {
		return !isRestricted();
	}

	boolean isTvControllable() {
		return announcedFlag("tvControl");
	}

	boolean isTvMultiroom() {
		return announcedFlag("tvMultiroom");
	}

	boolean isTvMultiroomActive() {
		return "TV_MULTIROOM".equals(announced("input", ""));
	}

	boolean isWindowsVideo() {
		return announcedFlag("windowsVideo");
	}

	boolean isVolumeAuto() {
		return !isVolumeFixed();
	}

	boolean isMuted() {
		return announcedFlag("mute");
	}

	boolean isSleepModeEnabled() {
		return announcedFlag("sleep");
	}

	boolean isStandby() {
		return announcedFlag("standby");
	}

	/** @return the delay (ms) that the speaker's sound was calibrated to, 0 when not calibrated */
	int getSyncDelay() {
		try {
			return Integer.parseInt(announced("syncDelay", "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** @return whether the speaker has the voice assistant built in */
	boolean isAvsCapable() {
		return announcedFlag("avs");
	}

	/** @return whether the speaker can be signed in as a speaker that the voice assistant's app controls */
	boolean isConnectedSpeakerCapable() {
		return announcedFlag("connectedSpeaker");
	}

	boolean isAlexaRegistered() {
		return announcedFlag("alexa");
	}

	boolean isAmazon3PDARegistered() {
		return announcedFlag("alexa3pda");
	}

	boolean isAmazon3PDAActivated() {
		return announcedFlag("alexa3pdaActive");
	}

	boolean isAvsSoundsEnabled() {
		return announcedFlag("avsSounds");
	}

	boolean isAvsNotificationSoundsEnabled() {
		return announcedFlag("avsNotificationSounds");
	}

	boolean isNotificationSoundsEnabled() {
		return isAvsNotificationSoundsEnabled();
	}

	boolean isAvsRequestSoundStartEnabled() {
		return announcedFlag("avsRequestSoundStart");
	}
	String getManufacturer() {
		return announced("maker", getPlatformName());
	}

	String getSeries() {
		return announced("series", getModelId());
	}
}
