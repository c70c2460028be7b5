package com.solrovia.playfi.directstream;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Random;

/**
 * Streams PCM audio made on this device straight to a speaker as RTP over UDP (RFC 3550, linear
 * PCM in network byte order, RFC 3551 L16). The speaker is reached at its host name or address;
 * the port is the setting "playfi.rtp.port" (a system property), 5004 unless set.
 */
public class SolroviaRtpSender {

    /** The dynamic RTP payload type used for the PCM stream. */
    private static final int PAYLOAD_TYPE = 96;
    /** Samples (of all channels) in one packet: 5 ms of 48 kHz stereo fits a 1500 byte MTU. */
    private static final int SAMPLES_PER_PACKET = 480;

    private final String deviceName;
    private final int sampleRate;
    private final int bitsPerSample;
    private final int channels;
    private final int ssrc = new Random().nextInt();
    private final short[] pending = new short[SAMPLES_PER_PACKET];
    private int pendingCount;
    private int sequence;
    private long timestamp;
    private DatagramSocket socket;
    private InetAddress address;

    /**
     * @param deviceName    The speaker's host name or address.
     * @param sampleRate    Samples per second of each channel.
     * @param bitsPerSample Bits of a sample (16 is sent as is).
     * @param channels      Interleaved channels of the samples.
     */
    public SolroviaRtpSender(String deviceName, int sampleRate, int bitsPerSample, int channels) {
        this.deviceName = deviceName;
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        this.channels = Math.max(1, channels);
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    public int getChannels() {
        return channels;
    }

    /**
     * Sends samples; whole packets go out at once, the rest waits for more samples or
     * {@link #flush()}.
     *
     * @return how many samples were taken, or 0 when the speaker can't be reached.
     */
    public synchronized long send(short[] data, int count) {
        if (!open()) {
            return 0;
        }
        final int total = Math.min(count, data.length);
        for (int i = 0; i < total; i++) {
            pending[pendingCount++] = data[i];
            if (pendingCount == pending.length && !sendPending()) {
                return i + 1;
            }
        }
        return total;
    }

    /** Sends the samples that wait, and closes the connection. */
    public synchronized void flush() {
        if (pendingCount > 0 && open()) {
            sendPending();
        }
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    private boolean open() {
        if (socket != null) {
            return true;
        }
        try {
            address = InetAddress.getByName(deviceName);
            socket = new DatagramSocket();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private boolean sendPending() {
        final byte[] packet = new byte[12 + pendingCount * 2];
        packet[0] = (byte) 0x80;
        packet[1] = (byte) (PAYLOAD_TYPE | (sequence == 0 ? 0x80 : 0));
        packet[2] = (byte) (sequence >> 8);
        packet[3] = (byte) sequence;
        packet[4] = (byte) (timestamp >> 24);
        packet[5] = (byte) (timestamp >> 16);
        packet[6] = (byte) (timestamp >> 8);
        packet[7] = (byte) timestamp;
        packet[8] = (byte) (ssrc >> 24);
        packet[9] = (byte) (ssrc >> 16);
        packet[10] = (byte) (ssrc >> 8);
        packet[11] = (byte) ssrc;
        for (int i = 0; i < pendingCount; i++) {
            packet[12 + 2 * i] = (byte) (pending[i] >> 8);
            packet[13 + 2 * i] = (byte) pending[i];
        }
        try {
            socket.send(new DatagramPacket(packet, packet.length, address, Integer.getInteger("playfi.rtp.port", 5004)));
        } catch (IOException e) {
            return false;
        }
        sequence = (sequence + 1) & 0xFFFF;
        timestamp += pendingCount / channels;
        pendingCount = 0;
        return true;
    }
}
