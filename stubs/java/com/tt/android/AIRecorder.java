// Stand-in for the Chivox/SkEgn SDK recorder (com.tt.android): not available from Maven Central. Records the
// microphone (android.media.AudioRecord, 16 kHz mono 16-bit) into a WAV file, handing each buffer to the
// Callback, and plays the file back with android.media.MediaPlayer.
package com.tt.android;

import standin.Pcm;
import standin.WavPlayer;

public class AIRecorder {

    private static final int SAMPLE_RATE = 16000;

    private String mWavPath;
    private final WavPlayer mPlayer = new WavPlayer();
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
        return mPlayer.isPlaying();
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
        boolean playing = mPlayer.play(mWavPath, new Runnable() {
            @Override
            public void run() {
                callback.onPlaybackStopped();
            }
        });
        if (!playing) {
            callback.onPlaybackStopped();
            return -1;
        }
        mPlaybackCallback = callback;
        callback.onPlaybackStarted();
        return 0;
    }

    public synchronized void stopPlayback() {
        if (mPlayer.stop()) {
            mPlaybackCallback.onPlaybackStopped();
        }
    }

    private void record(final Thread self, String wavPath, final Callback callback, final long maxMillis) {
        new Pcm.MicRecording() {
            private long mStartTime;
            private boolean mTimedOut;

            @Override
            protected boolean going() {
                return mRecordThread == self;
            }

            @Override
            protected void onStarted() {
                callback.onStarted();
                mStartTime = System.currentTimeMillis();
            }

            @Override
            protected void onData(byte[] buffer, int length) {
                callback.onData(buffer, length);
                if (!mTimedOut && maxMillis > 0 && System.currentTimeMillis() - mStartTime >= maxMillis) {
                    mTimedOut = true;
                    callback.onTimeOut();
                }
            }

            @Override
            protected void onEnded() {
                if (mRecordThread == self) {
                    mRecordThread = null;
                }
            }
        }.record(wavPath, SAMPLE_RATE);
        callback.onStopped();
    }
}
