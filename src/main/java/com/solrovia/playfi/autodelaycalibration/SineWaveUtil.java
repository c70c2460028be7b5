package com.solrovia.playfi.autodelaycalibration;

import android.content.Context;
import android.renderscript.RenderScript;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * The test tone of the delay calibration and the search for it in a recording: a 1 kHz sine burst
 * at 48 kHz, 16-bit PCM in WAV files (44-byte header). Delays are in seconds; -1000.0 means the
 * tone was not found.
 */
final class SineWaveUtil {

    static final int SAMPLE_RATE = 48000;
    private static final int TONE_HZ = 1000;
    private static final int HEADER_SIZE = 44;
    private static final int STEP = 8;
    private static final double MIN_MATCH = 0.5;

    private SineWaveUtil() {
    }

    /** A mono burst of the test tone lasting durationMs. */
    static short[] generateSineWave(int durationMs) {
        return generateSineWave(durationMs, 1);
    }

    /** The test tone lasting durationMs, each sample repeated for the given number of channels. */
    static short[] generateSineWave(int durationMs, int channels) {
        int frames = SAMPLE_RATE * durationMs / 1000;
        short[] samples = new short[frames * channels];
        for (int i = 0; i < frames; i++) {
            short value = (short) (Math.sin(2 * Math.PI * TONE_HZ * i / SAMPLE_RATE) * 0.8 * Short.MAX_VALUE);
            for (int c = 0; c < channels; c++) {
                samples[i * channels + c] = value;
            }
        }
        return samples;
    }

    /** Writes a WAV header whose sizes are filled in later by {@link #updateWaveHeader(File)}. */
    static void writeWaveHeader(OutputStream out, short channels, int sampleRate, short bits) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes("US-ASCII")).putInt(0).put("WAVE".getBytes("US-ASCII"));
        header.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort(channels)
            .putInt(sampleRate).putInt(sampleRate * channels * bits / 8)
            .putShort((short) (channels * bits / 8)).putShort(bits);
        header.put("data".getBytes("US-ASCII")).putInt(0);
        out.write(header.array());
    }

    /** Sets the RIFF and data chunk sizes of a WAV file from its length. */
    static void updateWaveHeader(File file) throws IOException {
        try (RandomAccessFile wav = new RandomAccessFile(file, "rw")) {
            long length = wav.length();
            ByteBuffer size = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
            wav.seek(4);
            wav.write(size.putInt(0, (int) (length - 8)).array());
            wav.seek(40);
            wav.write(size.putInt(0, (int) (length - HEADER_SIZE)).array());
        }
    }

    /** Reads the 16-bit samples of a WAV stream; null when it holds no samples or can't be read. */
    static short[] readSamples(InputStream input) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int read;
        try {
            while ((read = input.read(chunk)) > 0) {
                bytes.write(chunk, 0, read);
            }
        } catch (IOException e) {
            return null;
        }
        byte[] data = bytes.toByteArray();
        if (data.length <= HEADER_SIZE + 1) {
            return null;
        }
        short[] samples = new short[(data.length - HEADER_SIZE) / 2];
        ByteBuffer.wrap(data, HEADER_SIZE, samples.length * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }

    /** The span of the samples leaving out the given number of extremes at each end (peaks, clicks). */
    static int reducedRange(short[] samples, int outliers) {
        short[] sorted = Arrays.copyOf(samples, samples.length);
        Arrays.sort(sorted);
        int skip = Math.min(outliers, (sorted.length - 1) / 2);
        return sorted[sorted.length - 1 - skip] - sorted[skip];
    }

    /** Scales the samples in place by factor, clipping at the 16-bit limits. */
    static void normalize(short[] samples, float factor, RenderScript renderScript) {
        if (Float.isInfinite(factor) || Float.isNaN(factor)) {
            return;
        }
        for (int i = 0; i < samples.length; i++) {
            float value = samples[i] * factor;
            samples[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
        }
    }

    /** Saves mono samples as a WAV file in the calibration's folder. */
    static void saveWave(Context context, String name, short[] samples) throws IOException {
        File file = FileUtil.getFile(context, name);
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            writeWaveHeader(out, (short) 1, SAMPLE_RATE, (short) 16);
            ByteBuffer data = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
            data.asShortBuffer().put(samples);
            out.write(data.array());
        }
        updateWaveHeader(file);
    }

    /**
     * Finds the source tone in the recording by normalized cross-correlation, first on every
     * STEP-th sample, then sample by sample around the best match.
     *
     * @return the time in seconds from the start of the recording to the tone, or -1000.0 when no
     *         part of the recording matches well enough
     */
    static double calculateDelay(Context context, short[] source, short[] recording, RenderScript renderScript) {
        if (source.length == 0 || recording.length < source.length) {
            return -1000.0;
        }
        int best = -1;
        double bestScore = 0;
        for (int offset = 0; offset + source.length <= recording.length; offset += STEP) {
            double score = correlation(source, recording, offset, STEP);
            if (score > bestScore) {
                bestScore = score;
                best = offset;
            }
        }
        if (best < 0) {
            return -1000.0;
        }
        int from = Math.max(0, best - STEP);
        int to = Math.min(recording.length - source.length, best + STEP);
        bestScore = 0;
        for (int offset = from; offset <= to; offset++) {
            double score = correlation(source, recording, offset, 1);
            if (score > bestScore) {
                bestScore = score;
                best = offset;
            }
        }
        return bestScore < MIN_MATCH ? -1000.0 : (double) best / SAMPLE_RATE;
    }

    private static double correlation(short[] source, short[] recording, int offset, int step) {
        double sum = 0;
        double sourceEnergy = 0;
        double recordingEnergy = 0;
        for (int i = 0; i < source.length; i += step) {
            double a = source[i];
            double b = recording[offset + i];
            sum += a * b;
            sourceEnergy += a * a;
            recordingEnergy += b * b;
        }
        if (sourceEnergy == 0 || recordingEnergy == 0) {
            return 0;
        }
        return sum / Math.sqrt(sourceEnergy * recordingEnergy);
    }
}
