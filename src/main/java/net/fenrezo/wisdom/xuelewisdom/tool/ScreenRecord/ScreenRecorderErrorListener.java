/*
 * Handles streamer errors for one ScreenRecorder by logging each code and choosing a recovery,
 * reading and writing the recorder's package-level state. After logging, code -2007 ends handling,
 * and codes -2005 and -1008 rebuild the streamer without reconnecting. Every other code either
 * restarts a running stream after four seconds or moves connect to the next server address,
 * waiting ten seconds once the list is exhausted. The four connection-related codes also post a
 * disconnected event on the bus before that recovery runs.
 */
package net.fenrezo.wisdom.xuelewisdom.tool.ScreenRecord;

import android.util.Log;

import com.ksyun.media.diversity.screenstreamer.kit.KSYScreenStreamer;

import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.wisdom.xuelewisdom.event.PushShareEvent;

class ScreenRecorderErrorListener implements KSYScreenStreamer.OnErrorListener {

    final ScreenRecorder recorder;

    ScreenRecorderErrorListener(ScreenRecorder screenRecorder) {
        this.recorder = screenRecorder;
    }

    @Override
    public void onError(int what, int msg1, int msg2) {
        switch (what) {
            //vencoder
            case -1003:
                Log.e(ScreenRecorder.TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN");
                break;
            case -1004:
                Log.e(ScreenRecorder.TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED");
                break;
            // Codes -1009, -1006, -1010 and -1007 each announce an RTMP disconnect before the
            // shared recovery below.
            case -1009:
                Log.e(ScreenRecorder.TAG, "KSY_STREAMER_ERROR_DNS_PARSE_FAILED");
                RxBusManager.getInstance().post(new PushShareEvent(PushShareEvent.CHANGED_RTMP_DISCONNECTED));
                break;
            case -1006:
                Log.e(ScreenRecorder.TAG, "KSY_STREAMER_ERROR_CONNECT_FAILED");
                RxBusManager.getInstance().post(new PushShareEvent(PushShareEvent.CHANGED_RTMP_DISCONNECTED));
                break;
            case -1010:
                Log.e(ScreenRecorder.TAG, "KSY_STREAMER_ERROR_PUBLISH_FAILED");
                RxBusManager.getInstance().post(new PushShareEvent(PushShareEvent.CHANGED_RTMP_DISCONNECTED));
                break;
            case -1007:
                Log.e(ScreenRecorder.TAG, "KSY_STREAMER_ERROR_CONNECT_BREAKED");
                RxBusManager.getInstance().post(new PushShareEvent(PushShareEvent.CHANGED_RTMP_DISCONNECTED));
                break;

            // 录屏
            case -2007:
                Log.e(ScreenRecorder.TAG, "KSY_STREAMER_SCREEN_RECORD_UNSUPPORTED");
                break;
            case -2008:
                Log.e(ScreenRecorder.TAG, "KSY_STREAMER_SCREEN_RECORD_PERMISSION_DENIED");
                break;

            case -2004:
                Log.e(ScreenRecorder.TAG, "KSY_STREAMER_ERROR_AV_ASYNC " + msg1 + "ms");
                break;

            //音频
            case -2005:
                Log.e(ScreenRecorder.TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN");
                break;
            case -2003:
                Log.e(ScreenRecorder.TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED");
                break;
            case -1008:
                Log.e(ScreenRecorder.TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNSUPPORTED");
                break;
            case -1011:
                Log.e(ScreenRecorder.TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN");
                break;

            default:
                Log.e(ScreenRecorder.TAG, "what=" + what + " msg1=" + msg1 + " msg2=" + msg2);
                break;
        }
        // 不支持录屏时不再处理
        if (what == -2007) {
            return;
        }

        // 音频录制或编码出错时重建推流器
        if (what == -2005 || what == -1008) {
            recorder.mRecording = false;
            recorder.mScreenStreamer.stopStream();
            recorder.mScreenStreamer.release();
            recorder.initStreamer();
            recorder.mScreenStreamer.setUrl(recorder.url);
            return;
        }

        // While recording, stopStream also clears mRecording and tells the remote TCP client to
        // stop; the stream is then restarted 4000 ms later on the recorder's handler thread.
        if (recorder.mRecording) {
            recorder.stopStream();
            recorder.mMainHandler.postDelayed(() -> recorder.startStream(), 4000);
        } else {
            // Walks the addresses in order: with three entries, errors at index 0 and 1 try 1 and
            // 2 at once, an error at 2 resets to 0 and retries 10000 ms later, and with an empty
            // list connect does nothing.
            if (recorder.tryIpCount + 1 < recorder.mUrlList.size()) {
                recorder.tryIpCount++;
                recorder.connect();
            } else {
                recorder.tryIpCount = 0;
                recorder.mMainHandler.postDelayed(() -> recorder.connect(), 10000);
            }
        }
    }


}
