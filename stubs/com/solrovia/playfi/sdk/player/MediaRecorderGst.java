/*
 * Stand-in for the native media streamer of the player (a GStreamer pipeline in a native library
 * that can't be had here). Per zone it keeps the stream it was given; when it starts, the speakers
 * of the zone start playing through the controller (the speaker stand-in), and when it stops they
 * pause. It reports the stream prepared when started, keeps its position by the clock while the
 * zone's speakers play (moved by seeks) and reports the end when a known length has played. It reads
 * the format of a stream from its name and the length of a WAV stream from its header.
 */
package com.solrovia.playfi.sdk.player;

import android.os.SystemClock;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

public class MediaRecorderGst {

	public interface OnPreparedListener {
		void onPrepared(int zoneIndex);
	}

	public interface OnStreamSuccessListener {
		void onStreamSuccess(int zoneIndex);
	}

	public interface OnCompletionListener {
		void onCompletion(int zoneIndex);
	}

	public interface OnErrorListener {
		void onError(int zoneIndex, int errorCode);
	}

	public interface OnGotTagsListener {
		void onGotTags(int zoneIndex, String title, String artist, String album);
	}

	public interface OnGotIcecastTagsListener {
		void onGotIcecastTags(String streamTitle);
	}

	/** Error code for a stream that could not be opened. */
	public static final int ERROR_OPEN = 1;

	private final int zoneIndex;
	private OnPreparedListener preparedListener;
	private OnStreamSuccessListener successListener;
	private OnCompletionListener completionListener;
	private OnErrorListener errorListener;
	private String trackUri;
	private String host;
	private int sampleRate = 44100;
	private int channels = 2;
	private int bitDepth = 16;
	private int durationSeconds;
	private boolean running;
	private long startedAt;
	private long offsetMs;

	public MediaRecorderGst(int zoneIndex, String nativeLibraryDir) {
		this.zoneIndex = zoneIndex;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		preparedListener = listener;
	}

	public void setOnStreamSuccessListener(OnStreamSuccessListener listener) {
		successListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		completionListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		errorListener = listener;
	}

	public void setOnGotTagsListener(OnGotTagsListener listener) {
	}

	public void setOnGotIcecastTagsListener(OnGotIcecastTagsListener listener) {
	}

	/** @return the InputFormat ordinal of the stream, read from its name. */
	public int checkType(int index, String uri) {
		String name = uri == null ? "" : uri.toLowerCase();
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		InputFormat format;
		if (name.endsWith(".mp3")) {
			format = InputFormat.INPUT_FORMAT_MP3;
		} else if (name.endsWith(".flac")) {
			format = InputFormat.INPUT_FORMAT_FLAC;
		} else if (name.endsWith(".wav")) {
			format = InputFormat.INPUT_FORMAT_WAV;
		} else if (name.endsWith(".aac")) {
			format = InputFormat.INPUT_FORMAT_AAC;
		} else if (name.endsWith(".m4a") || name.endsWith(".mp4")) {
			format = InputFormat.INPUT_FORMAT_M4A;
		} else if (name.endsWith(".aif") || name.endsWith(".aiff")) {
			format = InputFormat.INPUT_FORMAT_AIFF;
		} else if (name.endsWith(".m3u8")) {
			format = InputFormat.INPUT_FORMAT_HLS;
		} else {
			format = InputFormat.INPUT_FORMAT_MP3;
		}
		return format.ordinal();
	}

	public synchronized void setPCMInfo(int index, int sampleRate, int channels, int bitDepth, int frameSize,
			boolean signed, int endianness) {
		this.sampleRate = sampleRate;
		this.channels = channels;
		this.bitDepth = bitDepth;
	}

	/** Sets the stream to send and where to send it; it starts with {@link #prepare(int)}. */
	public synchronized void setOutputHost(int index, String trackUri, String host, int format, int fileEncodeParam,
			int sampleRate, int encodingComplexity, int bufferSize, int latency, int blockSize, int gain, int mode,
			boolean isRadio, int bitDepth) {
		this.trackUri = trackUri;
		this.host = host;
		if (sampleRate > 0) {
			this.sampleRate = sampleRate;
		}
		if (bitDepth > 0) {
			this.bitDepth = bitDepth;
		}
	}

	/** Starts the stream set last, its length read from its header; reports an error when there is none. */
	public void prepare(int index) {
		final String uri;
		synchronized (this) {
			uri = trackUri;
		}
		final int seconds = uri == null ? 0 : readLength(uri);
		final boolean ok;
		synchronized (this) {
			ok = trackUri != null;
			running = ok;
			startedAt = SystemClock.elapsedRealtime();
			offsetMs = 0;
			durationSeconds = seconds;
		}
		if (!ok) {
			if (errorListener != null) {
				errorListener.onError(index, ERROR_OPEN);
			}
			return;
		}
		PlayFiController controller = PlayFiController.getInstance();
		for (PlayFiDevice2 speaker : controller.getDevicesInZone(controller.getZoneFromIndex(index))) {
			controller.resumeDevice(speaker);
		}
		if (preparedListener != null) {
			preparedListener.onPrepared(index);
		}
		if (successListener != null) {
			successListener.onStreamSuccess(index);
		}
	}

	public synchronized void reset(int index) {
		running = false;
		offsetMs = 0;
		durationSeconds = 0;
	}

	/**
	 * @return the seconds of a WAV stream (a URL or a file) by its header: the data size over the
	 * bytes a second; 0 for another format, a live stream's header (no size) or a stream that can't
	 * be read.
	 */
	private static int readLength(String uri) {
		try {
			URLConnection connection = (uri.contains("://") ? new URL(uri) : new File(uri).toURI().toURL()).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			try (DataInputStream in = new DataInputStream(connection.getInputStream())) {
				byte[] riff = new byte[12];
				in.readFully(riff);
				if (!new String(riff, StandardCharsets.US_ASCII).matches("RIFF....WAVE")) {
					return 0;
				}
				long bytesPerSecond = 0;
				byte[] chunk = new byte[8];
				for (in.readFully(chunk); !new String(chunk, 0, 4, StandardCharsets.US_ASCII).equals("data"); in.readFully(chunk)) {
					byte[] body = new byte[ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN).getInt(4)];
					in.readFully(body);
					if (new String(chunk, 0, 4, StandardCharsets.US_ASCII).equals("fmt ")) {
						bytesPerSecond = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).getInt(8) & 0xffffffffL;
					}
				}
				long size = ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN).getInt(4) & 0xffffffffL;
				return bytesPerSecond == 0 || size == 0xffffffffL ? 0 : (int) (size / bytesPerSecond);
			}
		} catch (IOException | RuntimeException e) {
			return 0;
		}
	}

	public void stop(int index) {
		final boolean wasRunning;
		synchronized (this) {
			wasRunning = running;
			running = false;
			trackUri = null;
		}
		if (wasRunning) {
			PlayFiController controller = PlayFiController.getInstance();
			for (PlayFiDevice2 speaker : controller.getDevicesInZone(controller.getZoneFromIndex(index))) {
				controller.pauseDevice(speaker);
			}
		}
	}

	/** Moves the stream to a time. */
	public synchronized void setOffset(long offsetMs, int index) {
		this.offsetMs = offsetMs;
		this.startedAt = SystemClock.elapsedRealtime();
	}

	/**
	 * @return the milliseconds played, counted while none of the zone's speakers is paused; reports
	 * the end once a known length has played.
	 */
	public long getCurrentChunkTimeGst(int index) {
		boolean speakersPlay = true;
		PlayFiController controller = PlayFiController.getInstance();
		for (PlayFiDevice2 speaker : controller.getDevicesInZone(controller.getZoneFromIndex(index))) {
			speakersPlay &= controller.isPlaying(speaker);
		}
		final long played;
		final boolean ended;
		synchronized (this) {
			long now = SystemClock.elapsedRealtime();
			if (running && speakersPlay) {
				offsetMs += now - startedAt;
			}
			startedAt = now;
			played = offsetMs;
			ended = running && durationSeconds > 0 && played >= durationSeconds * 1000L;
			if (ended) {
				running = false;
			}
		}
		if (ended && completionListener != null) {
			completionListener.onCompletion(index);
		}
		return played;
	}

	public synchronized int getBitrate(int index) {
		return sampleRate * channels * bitDepth;
	}

	public synchronized int getChannels(int index) {
		return channels;
	}

	public synchronized int getDepth(int index) {
		return bitDepth;
	}

	public synchronized int getSampleRate(int index) {
		return sampleRate;
	}

	public synchronized int getDuration(int index) {
		return durationSeconds;
	}
}
