package net.fenrezo.wisdom.xuelewisdom.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.fenrezo.commons.protocol.ServerSetting;
import net.fenrezo.commons.widget.video.IjkVideoView;

/**
 * 视频播放：XLVideoActivity.configPlayer(context).play(url)。
 */
public class XLVideoActivity extends AppCompatActivity {
    public static final String PARAM_URL = "PARAM_URL";

    private IjkVideoView videoView;

    public static Player configPlayer(Context context) {
        return new Player(context);
    }

    public static class Player {
        private final Context context;

        Player(Context context) {
            this.context = context;
        }

        public void play(String url) {
            Intent intent = new Intent(context, XLVideoActivity.class);
            intent.putExtra(PARAM_URL, url);
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new IjkVideoView(this);
        setContentView(videoView);
        String url = getIntent().getStringExtra(PARAM_URL);
        videoView.setOnCompletionListener(player -> finish());
        videoView.setVideoPath(ServerSetting.rewrite(url));
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }
}
