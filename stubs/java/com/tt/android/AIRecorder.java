// Stand-in for the Chivox/SkEgn SDK recorder (com.tt.android): not available from Maven Central. Records the
// microphone (android.media.AudioRecord, 16 kHz mono 16-bit) into a WAV file, handing each buffer to the
// Callback, and plays the file back with android.media.MediaPlayer.
package com.tt.android;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;

import standin.Pcm;

public class AIRecorder {

    private static final int SAMPLE_RATE = 16000;

    private String mWavPath;
    private MediaPlayer mPlayer;
    private Callback mPlaybackCallback;
    /** The thread of the running recording; null when none runs. */
    private volatile Thread mRecordThread;

    public interface Callback {
        void onData(byte[] data, int length);

        void onStarted();

        void onStopped();

        void onPlaybackStarted();

        void onPlaybackStopped();

        void onTimeOut();
    }

    /**
     * Records into wavPath on a thread of its own, which calls onStarted, onData for each buffer,
     * onTimeOut once when maxMillis have passed (when above 0; recording goes on until stop()),
     * and onStopped at the end. A running recording or playback is stopped first.
     */
    public synchronized int start(final String wavPath, final Callback callback, final long maxMillis) {
        stop();
        stopPlayback();
        mWavPath = wavPath;
        mRecordThread = new Thread("AIRecorder") {
            @Override
            public void run() {
                record(this, wavPath, callback, maxMillis);
            }
        };
        mRecordThread.start();
        return 0;
    }

    /**
     * Ends the recording and waits until its thread has called onStopped.
     */
    public void stop() {
        Thread thread = mRecordThread;
        mRecordThread = null;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public boolean isRecording() {
        return mRecordThread != null;
    }

    public synchronized boolean isReplaying() {
        return mPlayer != null;
    }

    public void setWavPath(String wavPath) {
        mWavPath = wavPath;
    }

    /**
     * Plays the last recording (or the path given to setWavPath); onPlaybackStopped follows when
     * it ends, is stopped, or cannot be played.
     */
    public synchronized int playback(final Callback callback) {
        stop();
        stopPlayback();
        final MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        try {
            player.setDataSource(mWavPath);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (releasePlayer(mp)) {
                        callback.onPlaybackStopped();
                    }
                }
            });
            player.prepare();
            player.start();
            mPlaybackCallback = callback;
            callback.onPlaybackStarted();
            return 0;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            releasePlayer(player);
            callback.onPlaybackStopped();
            return -1;
        }
    }

    public synchronized void stopPlayback() {
        MediaPlayer player = mPlayer;
        if (player != null) {
            player.stop();
            releasePlayer(player);
            mPlaybackCallback.onPlaybackStopped();
        }
    }

    private synchronized boolean releasePlayer(MediaPlayer player) {
        player.release();
        if (mPlayer != player) {
            return false;
        }
        mPlayer = null;
        return true;
    }

    private void record(Thread self, String wavPath, Callback callback, long maxMillis) {
        int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        int bufferSize = Math.max(minBufferSize, SAMPLE_RATE / 10 * 2);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
        RandomAccessFile out = null;
        int dataSize = 0;
        try {
            out = new RandomAccessFile(wavPath, "rw");
            out.setLength(0);
            out.write(Pcm.wavHeader(SAMPLE_RATE, 0));
            audioRecord.startRecording();
            callback.onStarted();
            long startTime = System.currentTimeMillis();
            boolean timedOut = false;
            byte[] buffer = new byte[bufferSize];
            while (mRecordThread == self) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                dataSize += read;
                callback.onData(buffer, read);
                if (!timedOut && maxMillis > 0 && System.currentTimeMillis() - startTime >= maxMillis) {
                    timedOut = true;
                    callback.onTimeOut();
                }
            }
            out.seek(0);
            out.write(Pcm.wavHeader(SAMPLE_RATE, dataSize));
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
        } finally {
            if (mRecordThread == self) {
                mRecordThread = null;
            }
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
        callback.onStopped();
    }
}
