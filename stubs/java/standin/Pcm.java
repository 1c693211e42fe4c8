// Shared by the audio stand-ins (com.czt.mp3recorder, com.tt, com.xs): the WAV header they write, the
// loudness score they compute from 16-bit little-endian mono PCM, and the microphone recording loop of com.tt
// and com.xs.
package standin;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class Pcm {

    public static final int WAV_HEADER_SIZE = 44;

    private Pcm() {
    }

    /** The 44-byte header of a 16-bit mono PCM WAV file holding dataSize bytes of samples. */
    public static byte[] wavHeader(int sampleRate, int dataSize) {
        byte[] h = new byte[WAV_HEADER_SIZE];
        System.arraycopy("RIFF".getBytes(), 0, h, 0, 4);
        putInt(h, 4, 36 + dataSize);
        System.arraycopy("WAVEfmt ".getBytes(), 0, h, 8, 8);
        putInt(h, 16, 16);
        h[20] = 1; // PCM
        h[22] = 1; // mono
        putInt(h, 24, sampleRate);
        putInt(h, 28, sampleRate * 2);
        h[32] = 2; // block align
        h[34] = 16; // bits per sample
        System.arraycopy("data".getBytes(), 0, h, 36, 4);
        putInt(h, 40, dataSize);
        return h;
    }

    /** The sum of the squared samples in the first length bytes. */
    public static double sumSquares(byte[] pcm, int length) {
        double sum = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += (double) sample * sample;
        }
        return sum;
    }

    /**
     * 0..1 from the RMS level: -50 dBFS and below gives 0, -20 dBFS and above 1, linear in dB
     * between.
     */
    public static double loudness(double sumSquares, long samples) {
        if (samples == 0) {
            return 0;
        }
        double rms = Math.sqrt(sumSquares / samples) / 32768.0;
        double db = 20 * Math.log10(Math.max(rms, 1e-9));
        return Math.min(1, Math.max(0, (db + 50) / 30));
    }

    /**
     * 0..100: the loudness times the share of 1.5 s the recording lasted (longer counts fully).
     */
    public static int score(double sumSquares, long samples, double seconds) {
        return (int) Math.round(100 * loudness(sumSquares, samples) * Math.min(1, seconds / 1.5));
    }

    private static void putInt(byte[] b, int offset, int value) {
        b[offset] = (byte) value;
        b[offset + 1] = (byte) (value >> 8);
        b[offset + 2] = (byte) (value >> 16);
        b[offset + 3] = (byte) (value >> 24);
    }

    /**
     * A recording of the microphone (16-bit mono) into a WAV file on the calling thread, for as long
     * as going() holds; the subclass takes the buffers.
     */
    public abstract static class MicRecording {

        protected abstract boolean going();

        /** The microphone has started. */
        protected abstract void onStarted();

        protected abstract void onData(byte[] buffer, int length);

        /** The loop has ended (or never started); called before the microphone and the file are released. */
        protected abstract void onEnded();

        /**
         * Records into wavPath; returns 0, or the AudioRecord error that ended (or prevented) it.
         */
        public final int record(String wavPath, int sampleRate) {
            int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            int bufferSize = Math.max(minBufferSize, sampleRate / 10 * 2);
            AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                onEnded();
                return AudioRecord.ERROR_INVALID_OPERATION;
            }
            RandomAccessFile out = null;
            int dataSize = 0;
            int error = 0;
            try {
                out = new RandomAccessFile(wavPath, "rw");
                out.setLength(0);
                out.write(wavHeader(sampleRate, 0));
                audioRecord.startRecording();
                onStarted();
                byte[] buffer = new byte[bufferSize];
                while (going()) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read < 0) {
                        error = read;
                        break;
                    }
                    out.write(buffer, 0, read);
                    dataSize += read;
                    onData(buffer, read);
                }
                out.seek(0);
                out.write(wavHeader(sampleRate, dataSize));
            } catch (IOException | IllegalStateException e) {
                e.printStackTrace();
                error = AudioRecord.ERROR;
            } finally {
                onEnded();
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
                audioRecord.release();
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return error;
        }
    }
}
