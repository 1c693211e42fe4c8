// Shared by the audio stand-ins com.tt and com.xs: plays their recordings back through android.media.MediaPlayer,
// one at a time.
package standin;

import android.media.MediaPlayer;

import java.io.IOException;

public final class WavPlayer {

    private MediaPlayer mPlayer;

    /**
     * Plays wavPath (the caller stops what plays first); onEnd runs when it has played to its end.
     * Returns false, without onEnd, when it cannot be played.
     */
    public synchronized boolean play(String wavPath, final Runnable onEnd) {
        final MediaPlayer player = new MediaPlayer();
        mPlayer = player;
        try {
            player.setDataSource(wavPath);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (release(mp)) {
                        onEnd.run();
                    }
                }
            });
            player.prepare();
            player.start();
            return true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            release(player);
            return false;
        }
    }

    /**
     * Stops what plays; returns whether anything played.
     */
    public synchronized boolean stop() {
        MediaPlayer player = mPlayer;
        if (player == null) {
            return false;
        }
        player.stop();
        release(player);
        return true;
    }

    public synchronized boolean isPlaying() {
        return mPlayer != null;
    }

    private synchronized boolean release(MediaPlayer player) {
        player.release();
        if (mPlayer != player) {
            return false;
        }
        mPlayer = null;
        return true;
    }
}
