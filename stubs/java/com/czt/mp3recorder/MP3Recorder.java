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

import standin.Pcm;

public class MP3Recorder {

    private static final int SAMPLE_RATE = 44100;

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
        out.write(Pcm.wavHeader(SAMPLE_RATE, 0));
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
                    out.write(Pcm.wavHeader(SAMPLE_RATE, dataSize));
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
        int samples = length / 2;
        return samples == 0 ? 0 : (int) Math.sqrt(Pcm.sumSquares(pcm, length) / samples);
    }
}
