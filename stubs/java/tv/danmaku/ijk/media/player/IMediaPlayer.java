// Stand-in for the ijkplayer Java API (tv.danmaku.ijk.media.player): not available from Maven Central; only the listener type the app uses.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }
}
