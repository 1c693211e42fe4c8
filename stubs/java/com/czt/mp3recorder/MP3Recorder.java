// Stand-in for the czt MP3 recorder library (com.czt.mp3recorder): not available from Maven Central.
// It records what the device's microphone gives (android.media.AudioRecord, 44.1 kHz mono 16-bit)
// and writes it to the given file. No MP3 encoder (LAME) is served, so the file holds the PCM
// data wrapped as a WAV stream whatever its name says; Android's MediaPlayer plays it by content.
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;

public class MP3Recorder {

    private static final int SAMPLE_RATE = 44100;
    private static final int WAV_HEADER_SIZE = 44;

    private String mFilePath;
    /** The thread of the running recording; null when none runs. */
    private volatile Thread mRecordThread;
    private volatile int mVolume;

    public void setRecodrFilePath(String filePath) {
        mFilePath = filePath;
    }

    /**
     * Starts recording into the file set by setRecodrFilePath, on a thread of its own. Does
     * nothing while a recording is running.
     */
    public void start() throws IOException {
        if (mRecordThread != null) {
            return;
        }
        final RandomAccessFile out = new RandomAccessFile(mFilePath, "rw");
        out.setLength(0);
        out.write(wavHeader(0));
        int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        final int bufferSize = Math.max(minBufferSize, 4096);
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            audioRecord.release();
            out.close();
            throw new IOException("microphone not available", e);
        }
        mRecordThread = new Thread("MP3Recorder") {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                int dataSize = 0;
                try {
                    while (mRecordThread == this) {
                        int read = audioRecord.read(buffer, 0, buffer.length);
                        if (read > 0) {
                            out.write(buffer, 0, read);
                            dataSize += read;
                            mVolume = rms(buffer, read);
                        } else if (read < 0) {
                            break;
                        }
                    }
                    out.seek(0);
                    out.write(wavHeader(dataSize));
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (mRecordThread == this) {
                        mRecordThread = null;
                    }
                    audioRecord.stop();
                    audioRecord.release();
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mRecordThread.start();
    }

    /**
     * Ends the recording; its thread finishes the file after the buffer it is reading.
     */
    public void stop() {
        mRecordThread = null;
    }

    /**
     * Root mean square of the samples of the last buffer read (0 to 32767), as the original
     * library reports it.
     */
    public int getVolume() {
        return mVolume;
    }

    private static int rms(byte[] pcm, int length) {
        long sum = 0;
        int samples = length / 2;
        for (int i = 0; i < samples; i++) {
            int sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += (long) sample * sample;
        }
        return samples == 0 ? 0 : (int) Math.sqrt(sum / (double) samples);
    }

    private static byte[] wavHeader(int dataSize) {
        byte[] h = new byte[WAV_HEADER_SIZE];
        System.arraycopy("RIFF".getBytes(), 0, h, 0, 4);
        putInt(h, 4, 36 + dataSize);
        System.arraycopy("WAVEfmt ".getBytes(), 0, h, 8, 8);
        putInt(h, 16, 16);
        h[20] = 1; // PCM
        h[22] = 1; // mono
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, SAMPLE_RATE * 2);
        h[32] = 2; // block align
        h[34] = 16; // bits per sample
        System.arraycopy("data".getBytes(), 0, h, 36, 4);
        putInt(h, 40, dataSize);
        return h;
    }

    private static void putInt(byte[] b, int offset, int value) {
        b[offset] = (byte) value;
        b[offset + 1] = (byte) (value >> 8);
        b[offset + 2] = (byte) (value >> 16);
        b[offset + 3] = (byte) (value >> 24);
    }
}
