package com.solrovia.playfi.sdk.controller;

import com.solrovia.playfi.sdk.controller.PlayFiStates.DeviceState;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class PlayFiSingleton {

    private static boolean DISABLED = true;

    private final Object lock;

    private boolean active;
    private boolean running;
    private final String cacheKey;
    final Object listLock;
    final private TreeMap<String, HomeTheaterConfig> devicesById;
    final private TreeMap<String,ConnectionRecord> connectionRecords;
    private DeviceState[] deviceStates;
    private ErrorCode[] zoneErrors;
    private InetAddress localAddress;
    CommandSenderReceiverThread[] channels;

    private NetworkInfo2 networkInformation;
    private NetworkInfo2 backupNetworkInformation;

    private StatusLogger diagnosticListener;
    private PlayFiController2 listener;

    private boolean busy;
    private boolean pending;

    /**
     * The instance is created on first use of InstanceHolder, and class initialization makes that
     * happen only once.
     */
    private static class InstanceHolder {
        private static final PlayFiSingleton instance = new PlayFiSingleton();
    }

    private class DeviceLink {
        private final ResultCallback device;
        private final int index;
        private final Map<String, Integer> expectedValues;


        DeviceLink(ResultCallback device, int n, Map<String, Integer> values) {
            this.device = device;
            this.index = n;
            this.expectedValues = values;
        }
    }

    private class ProfileEntry {
        private final DeviceEventListener profile;
        private final Map<String, String> attributes;

        ProfileEntry(DeviceEventListener profile, Map<String, String> attributes) {
            this.profile = profile;
            this.attributes = attributes;
        }
    }

    private class ConnectionRecord {
        private final Attributes source;
        private final Map<String, String> attributes;


        ConnectionRecord(Attributes source, Map<String, String> values) {
            this.source = source;
            this.attributes = values;
        }
    }

    /**
     * Deletes through the same negotiation used for saving, with that field set to 0 and all text
     * fields and lists empty. Returns the device's result code, or -1 when the device has no known
     * address or the negotiation fails.
     */
    int deletePreset(String deviceId, int n, int n2, int n3, int n4, int n5, int n6) {
        int n7 = -1;
        String string2 = this.getIpAddressOfDevice(deviceId);
        boolean bl = this.isReady();
        if (string2 != null) {
            Integer[] arrinteger = new Integer[1];
            String[] arrstring = new String[1];
            boolean bl2 = new SSLSocketJNI().hardwarePresetSaveNegotiation(string2, bl, 20, 0, n, "", "", "", "", "", "", "", "", "", "", n2, n3, n4, n5, "", new String[0], new String[0], n6, arrinteger, arrstring);
            Logger.verbose("sdk", "PlayFiSingleton - deleteHardwarePreset success: " + bl2);
            if (bl2) {
                n7 = arrinteger[0];
                Logger.verbose("sdk", "PlayFiSingleton - deleteHardwarePreset successCode: " + n7 + ", message: " + arrstring[0]);
            }
        }
        return n7;
    }

    /**
     * Returns the device's result code, or -1 when the device has no known address or the
     * negotiation fails.
     */
    int savePreset(String deviceId, int n, int n2, String string2, String string3, String string4, String string5, String string6, String string7, String string8, String string9, String string10, String contentRegion, int n3, int n4, int n5, int n6, String string11, String[] arrstring, String[] arrstring2, int n7) {
        int n8 = -1;
        String string12 = this.getIpAddressOfDevice(deviceId);
        boolean bl = this.isReady();
        if (string12 != null) {
            Integer[] arrinteger = new Integer[1];
            String[] arrstring3 = new String[1];
            // Only some text fields pass through ChannelUtil.encode. string2, string7, string8,
            // contentRegion, string11 and both arrays are sent as given.
            boolean bl2 = new SSLSocketJNI().hardwarePresetSaveNegotiation(string12, bl, 20, n, n2, string2, ChannelUtil.encode(string3), ChannelUtil.encode(string4), ChannelUtil.encode(string5), ChannelUtil.encode(string6), string7, string8, ChannelUtil.encode(string9), ChannelUtil.encode(string10), contentRegion, n3, n4, n5, n6, string11, arrstring, arrstring2, n7, arrinteger, arrstring3);
            Logger.verbose("sdk", "PlayFiSingleton - saveHardwarePreset success: " + bl2);
            if (bl2) {
                n8 = arrinteger[0];
                Logger.verbose("sdk", "PlayFiSingleton - saveHardwarePreset successCode: " + n8 + ", message: " + arrstring3[0]);
            }
        }
        return n8;
    }

    /**
     * Any channel other than STEREO_LEFT and STEREO_RIGHT maps to "s". A null channel throws,
     * because switching on a null enum does.
     */
    String channelCode(StereoChannel channel) {
        String string;
        switch (channel) {
            default: {
                string = "s";
                break;
            }
            case STEREO_LEFT: {
                string = "l";
                break;
            }
            case STEREO_RIGHT: {
                string = "r";
            }
        }
        return string;
    }

    /**
     * zone must be a valid index into deviceStates. The listener is not resumed for the
     * redistribution, rear channel and remote control zones. Only the paired-not-streaming and
     * searching states raise events; other states are stored without notice.
     */
    synchronized void updateDeviceState(DeviceState nextState, int zone) {
        this.deviceStates[zone] = nextState;
        if (this.listener != null && zone != this.zoneToNumber(Zone.REDISTRIBUTION_ZONE) && zone != this.zoneToNumber(Zone.REAR_CHANNEL_ZONE) && zone != this.zoneToNumber(Zone.REMOTE_CONTROL_ZONE)) {
            this.listener.resume(zone);
        }
        if (DeviceState.PAIRED_NOT_STREAMING_STATE == nextState) {
            this.notifyVolumeEvent(ControllerEvent.STATE_PAIRED, null, zone);
        } else if (DeviceState.SEARCHING_FOR_PLAYFI_DEVICES_STATE == nextState) {
            // The zone event is recorded as unpaired before the unpaired notification goes out.
            this.setZoneEvent(zone, ControllerEvent.STATE_UNPAIRED);
            this.notifyVolumeEvent(ControllerEvent.STATE_UNPAIRED, null, zone);
        }
    }

    /**
     * Combines the availability of a device's ids into one status. For two ids, the first blocking
     * status seen on either id wins, in this order: aux input, Bluetooth to other, Bluetooth to
     * paired, linked to other, paired to other. For example, LINKED_TO_OTHER_DEVICE on one id and
     * PAIRED_TO_OTHER_DEVICE on the other yields LINKED_TO_OTHER_DEVICE.
     */
    ConnectionStatus getPairingStatus(PlayFiDevice2 playFiDevice2, int n) {
        // Returned unchanged for zero ids or more than two ids.
        ConnectionStatus connectionStatus = ConnectionStatus.AVAILABLE_TO_PAIR_OR_LINK;
        List<String> list = playFiDevice2.getDeviceIds();
        if (list.size() == 1) {
            connectionStatus = this.getDeviceAvailability(list.get(0), n);
        } else if (list.size() == 2) {
            ConnectionStatus connectionStatus2 = this.getDeviceAvailability(list.get(0), n);
            ConnectionStatus connectionStatus3 = this.getDeviceAvailability(list.get(1), n);
            if (connectionStatus2 != ConnectionStatus.AUXILIARY_INPUT_IS_CONNECTED_TO_SPEAKER && connectionStatus3 != ConnectionStatus.AUXILIARY_INPUT_IS_CONNECTED_TO_SPEAKER) {
                if (connectionStatus2 != ConnectionStatus.CONNECTED_OVER_BLUETOOTH_TO_OTHER_DEVICE && connectionStatus3 != ConnectionStatus.CONNECTED_OVER_BLUETOOTH_TO_OTHER_DEVICE) {
                    if (connectionStatus2 != ConnectionStatus.CONNECTED_OVER_BLUETOOTH_TO_PAIRED_DEVICE && connectionStatus3 != ConnectionStatus.CONNECTED_OVER_BLUETOOTH_TO_PAIRED_DEVICE) {
                        if (connectionStatus2 != ConnectionStatus.LINKED_TO_OTHER_DEVICE && connectionStatus3 != ConnectionStatus.LINKED_TO_OTHER_DEVICE) {
                            if (connectionStatus2 == ConnectionStatus.PAIRED_TO_OTHER_DEVICE || connectionStatus3 == ConnectionStatus.PAIRED_TO_OTHER_DEVICE) {
                                connectionStatus = ConnectionStatus.PAIRED_TO_OTHER_DEVICE;
                            }
                        } else {
                            connectionStatus = ConnectionStatus.LINKED_TO_OTHER_DEVICE;
                        }
                    } else {
                        connectionStatus = ConnectionStatus.CONNECTED_OVER_BLUETOOTH_TO_PAIRED_DEVICE;
                    }
                } else {
                    connectionStatus = ConnectionStatus.CONNECTED_OVER_BLUETOOTH_TO_OTHER_DEVICE;
                }
            } else {
                connectionStatus = ConnectionStatus.AUXILIARY_INPUT_IS_CONNECTED_TO_SPEAKER;
            }
        }
        return connectionStatus;
    }

    boolean hasAuxInput(PlayFiDevice2 device) {
        return this.hasAuxInputOn(device, this.getActiveNetwork());
    }

    /**
     * For a SPEAKER group, aux input counts only on ids whose own role is SPEAKER. For a RECEIVER,
     * any id counts. The first match ends the search.
     */
    private boolean hasAuxInputOn(PlayFiDevice2 device, NetworkInfo2 network) {
        boolean auxIn = false;
        List<String> deviceIds = device.getDeviceIds();
        if (deviceIds.size() > 0) {
            for (String id : deviceIds) {
                if (this.isInputAuxForNetwork(id, network) && ((device.getRole() == DeviceRole.SPEAKER && device.getRoleOf(id) == DeviceRole.SPEAKER) || device.getRole() == DeviceRole.RECEIVER)) {
                    auxIn = true;
                    break;
                }
            }
        }
        return auxIn;
    }

    private boolean isInputAuxForNetwork(String deviceId, NetworkInfo2 network) {
        boolean auxIn = false;
        // A missing network is logged and treated as no aux input.
        if (network == null) {
            Logger.info("sdk", "PlayFiSingleton - getIsInputAuxInForDevice() failed since there is no network information!");
        } else {
            auxIn = network.isAuxInput(deviceId);
        }
        return auxIn;
    }

    /**
     * Swaps in the new network information and keeps the previous object as the backup. busy is
     * true only while the swap runs.
     */
    synchronized void setNetworkInfo(NetworkInfo2 network, boolean cached) {
        this.backupNetworkInformation = this.networkInformation;
        this.busy = true;
        // With cached set, the new object first takes values from the current one through
        // mergeFrom. Without a current object there is nothing to merge.
        if (cached && this.networkInformation != null) {
            network.mergeFrom(this.networkInformation);
        }
        // keep the per-zone entries of the previous network information
        String[] deviceCaches = new String[7];
        // Zone entries 0 to 6 of the old object are read before the swap so they can be written
        // onto the new object.
        if (this.networkInformation != null) {
            for (int i = 0; i < 7; i++) {
                deviceCaches[i] = this.networkInformation.getZoneEntry(i);
            }
        }
        this.networkInformation = network;
        // Only non-null old entries are copied. A zone the old object had no entry for keeps
        // whatever the new object carries. A non-null old entry always overwrites the new one,
        // even after the merge.
        for (int i = 0; i < 7; i++) {
            if (deviceCaches[i] == null) continue;
            this.networkInformation.setZoneEntry(deviceCaches[i], i);
        }
        this.busy = false;
    }

    /**
     * Returns at once, and each call starts a new thread. The task receives the two numbers in the
     * reverse of this method's parameter order.
     */
    public synchronized void connectDevice(int n, int n2) {
        new Thread(new SendTrackDataAckTask(this, n2, n)).start();
    }

    /**
     * Does nothing when channels has no entry at index. Null fields are sent as empty strings and
     * the rest are encoded. time is sent as decimal text, so 215 becomes "215".
     */
    private synchronized void sendMetadataUpdate(int index, String album, String albumSubstring, String s2, String transportState, String inputSource, String title, String s5, String s6, String s7, String s8, int time, String imageUrl) {
        if (this.channels[index] == null) {
            return;
        }
        String digestForAlbum = "";
        if (album != null) {
            digestForAlbum = ChannelUtil.encode(album);
        }
        String digestForSubstring = "";
        if (albumSubstring != null) {
            digestForSubstring = ChannelUtil.encode(albumSubstring);
        }
        String digestForS2 = "";
        if (s2 != null) {
            digestForS2 = ChannelUtil.encode(s2);
        }
        String digestForTransport = "";
        if (transportState != null) {
            digestForTransport = ChannelUtil.encode(transportState);
        }
        String digestForInput = "";
        if (inputSource != null) {
            digestForInput = ChannelUtil.encode(inputSource);
        }
        String digestForTitle = "";
        if (title != null) {
            digestForTitle = ChannelUtil.encode(title);
        }
        String digestForS5 = "";
        if (s5 != null) {
            digestForS5 = ChannelUtil.encode(s5);
        }
        String digestForS6 = "";
        if (s6 != null) {
            digestForS6 = ChannelUtil.encode(s6);
        }
        String digestForS7 = "";
        if (s7 != null) {
            digestForS7 = ChannelUtil.encode(s7);
        }
        String digestForS8 = "";
        if (s8 != null) {
            digestForS8 = ChannelUtil.encode(s8);
        }
        String timeString = Integer.toString(time);
        String digestForImage = "";
        if (imageUrl != null) {
            digestForImage = ChannelUtil.encode(imageUrl);
        }
        this.channels[index].sendCommand(CommandType2.METADATA_UPDATE_REQUEST, 0, null, digestForAlbum, digestForSubstring, digestForS2, digestForTransport, digestForInput, digestForTitle, digestForS5, digestForS6, digestForS7, digestForS8, timeString, digestForImage);
    }

    /**
     * Dispatches the numeric command code in args[0], with its parameters in the remaining
     * elements. Returns -1 for null or empty args, for commands that produce no value, and for
     * unknown codes. The state query returns 0 to 6, and the mute and readiness queries return 1
     * or 0.
     */
    int handleCommand(int zoneIndex, Object... args) {
        int errorCode = -1;
        if (args != null) {
            int argCount = args.length;
            if (argCount < 1) {
                return errorCode;
            }
            // args[0] must be a non-null Integer. Anything else throws here and never reaches the
            // unknown-command log.
            int command = (Integer) args[0];
            switch (command) {
                case 2500927:
                    // set the zone's device state from its numeric code
                    if (argCount > 1) {
                        // Codes 0 to 6 match the values returned by the state query below. Any
                        // other code is ignored.
                        switch ((Integer) args[1]) {
                            case 0:
                                this.updateDeviceState(DeviceState.SEARCHING_FOR_PLAYFI_DEVICES_STATE, zoneIndex);
                                break;
                            case 1:
                                this.updateDeviceState(DeviceState.PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE, zoneIndex);
                                break;
                            case 2:
                                this.updateDeviceState(DeviceState.ATTEMPTING_TO_PAIR_STATE, zoneIndex);
                                break;
                            case 3:
                                this.updateDeviceState(DeviceState.PAIRED_NOT_STREAMING_STATE, zoneIndex);
                                break;
                            case 4:
                                this.updateDeviceState(DeviceState.PAIRED_CURRENTLY_STREAMING_STATE, zoneIndex);
                                break;
                            case 5:
                                this.updateDeviceState(DeviceState.PAIRED_STREAMING_PAUSED_STATE, zoneIndex);
                                break;
                            case 6:
                                this.updateDeviceState(DeviceState.ZONE_NOT_PAIRED, zoneIndex);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 3782699:
                    this.nextTrack(zoneIndex);
                    break;
                case 3917388:
                    this.pauseZone(zoneIndex);
                    break;
                case 3990765:
                    // report the zone's device state as its numeric code
                    switch (this.getPairingState(zoneIndex)) {
                        case SEARCHING_FOR_PLAYFI_DEVICES_STATE:
                            return 0;
                        case PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE:
                            return 1;
                        case ATTEMPTING_TO_PAIR_STATE:
                            return 2;
                        case PAIRED_NOT_STREAMING_STATE:
                            return 3;
                        case PAIRED_CURRENTLY_STREAMING_STATE:
                            return 4;
                        case PAIRED_STREAMING_PAUSED_STATE:
                            return 5;
                        case ZONE_NOT_PAIRED:
                            return 6;
                        // A state with no code falls out of the switch, and the method returns -1.
                        default:
                            break;
                    }
                    break;
                case 8762399:
                    // Without a second argument this command does nothing instead of failing.
                    if (argCount > 1) {
                        this.connectDevice((Integer) args[1], zoneIndex);
                    }
                    break;
                case 9842769:
                    if (argCount > 1) {
                        this.startSpeakerTask((Integer) args[1], zoneIndex);
                    }
                    break;
                case 3917391:
                    this.startSearch(zoneIndex);
                    break;
                // Each log command takes a tag and a message, plus a Throwable when four arguments
                // are given. Any other argument count is silently ignored.
                case 3917392:
                    // verbose log
                    if (argCount == 3) {
                        Logger.verbose((String) args[1], (String) args[2]);
                        break;
                    } else if (argCount == 4) {
                        Logger.verbose((String) args[1], (String) args[2], (Throwable) args[3]);
                        break;
                    }
                    break;
                case 3917393:
                    // debug log
                    if (argCount == 3) {
                        Logger.debug((String) args[1], (String) args[2]);
                        break;
                    } else if (argCount == 4) {
                        Logger.debug((String) args[1], (String) args[2], (Throwable) args[3]);
                        break;
                    }
                    break;
                case 3917394:
                    // info log
                    if (argCount == 3) {
                        Logger.info((String) args[1], (String) args[2]);
                        break;
                    } else if (argCount == 4) {
                        Logger.info((String) args[1], (String) args[2], (Throwable) args[3]);
                        break;
                    }
                    break;
                case 3917395:
                    // warning log
                    if (argCount == 3) {
                        Logger.warn((String) args[1], (String) args[2]);
                        break;
                    } else if (argCount == 4) {
                        Logger.warn((String) args[1], (String) args[2], (Throwable) args[3]);
                        break;
                    }
                    break;
                case 3917396:
                    // error log
                    if (argCount == 3) {
                        Logger.error((String) args[1], (String) args[2]);
                        break;
                    } else if (argCount == 4) {
                        Logger.error((String) args[1], (String) args[2], (Throwable) args[3]);
                        break;
                    }
                    break;
                case 3917397: {
                    StatusLogger statusLogger = this.diagnosticListener;
                    // Dropped when no diagnostic listener is set or the argument count is not
                    // exactly two.
                    if (statusLogger != null && argCount == 2) {
                        statusLogger.logException((Throwable) args[1]);
                    }
                    break;
                }
                case 3917398: {
                    StatusLogger statusLogger = this.diagnosticListener;
                    if (statusLogger != null && argCount == 2) {
                        statusLogger.logMessage((String) args[1]);
                    }
                    break;
                }
                case 3980000:
                    if (this.isZoneMuted(zoneIndex)) {
                        return 1;
                    }
                    return 0;
                case 3980001:
                    if (this.isReady2()) {
                        return 1;
                    }
                    return 0;
                case 8459021:
                    this.requestMetadata(zoneIndex);
                    break;
                case 8459022:
                    // Needs at least 13 arguments, or it throws ArrayIndexOutOfBoundsException. A
                    // null in args[11] throws on unboxing.
                    this.sendMetadataUpdate(zoneIndex,
                            (String) args[1],
                            (String) args[2],
                            (String) args[3],
                            (String) args[4],
                            (String) args[5],
                            (String) args[6],
                            (String) args[7],
                            (String) args[8],
                            (String) args[9],
                            (String) args[10],
                            (Integer) args[11],
                            (String) args[12]);
                    break;
                case 8459023:
                    // Needs at least six arguments. Only the fourth string is encoded here, and
                    // args[5] must be a non-null Boolean.
                    this.startNetworkThread(zoneIndex,
                            (String) args[1],
                            (String) args[2],
                            (String) args[3],
                            ChannelUtil.encode((String) args[4]),
                            (Boolean) args[5]);
                    break;
                default:
                    Logger.info("sdk", "PlayFiSingleton - a command was received which was not understood... command received = " + command);
                    break;
            }
        }
        return errorCode;
    }
}
