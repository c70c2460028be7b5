package com.solrovia.playfi.sdk.player;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.solrovia.playfi.directstream.SolroviaRtpSender;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Audio made on the phone (the calibration tone) played straight to a speaker through the
 * PlayerManager: it reaches the speaker's address as RTP packets of 16-bit PCM, in order, whole
 * packets first and the rest when the stream ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DirectStreamTest {

    @After
    public void forgetThePort() {
        System.clearProperty("playfi.rtp.port");
    }

    @Test
    public void samplesReachTheSpeakerAsRtpPacketsInOrder() throws Exception {
        // the stand-in speaker "Kitchen" is at 127.0.0.2
        try (DatagramSocket speaker = new DatagramSocket(0, InetAddress.getByName("127.0.0.2"))) {
            speaker.setSoTimeout(5000);
            System.setProperty("playfi.rtp.port", String.valueOf(speaker.getLocalPort()));
            short[] samples = new short[1000];
            for (int i = 0; i < samples.length; i++) {
                samples[i] = (short) (i * 37 - 5000);
            }
            PlayerManager.getInstance().initialize(RuntimeEnvironment.getApplication());

            AtomicLong sent = new AtomicLong();
            assertEquals(PlayerError.NO_ERROR, PlayerManager.getInstance().playDirectStream(samples,
                    new SolroviaRtpSender("127.0.0.2", 48000, 16, 2), sent));
            assertEquals(1000, sent.get());

            int[] packetSamples = {480, 480, 40};
            int next = 0;
            for (int p = 0; p < packetSamples.length; p++) {
                DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
                speaker.receive(packet);
                ByteBuffer rtp = ByteBuffer.wrap(packet.getData(), 0, packet.getLength());
                assertEquals(0x80, rtp.get() & 0xFF);
                // payload type 96, marked on the first packet
                assertEquals(p == 0 ? 0xE0 : 0x60, rtp.get() & 0xFF);
                assertEquals(p, rtp.getShort() & 0xFFFF);
                // the timestamp counts frames of two channels
                assertEquals(p * 240, rtp.getInt());
                rtp.getInt();
                assertEquals(packetSamples[p] * 2, rtp.remaining());
                while (rtp.hasRemaining()) {
                    assertEquals(samples[next++], rtp.getShort());
                }
            }
        }
    }
}
