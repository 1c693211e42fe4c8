/*
 * Wraps a native speech-evaluation engine and an audio recorder in one shared helper that scores a
 * spoken sentence against reference text. onCreate builds the engine handle and the recorder as a
 * task on a single worker thread. start records to a wav file, and the recorder callback does the
 * rest: it opens an engine session when recording starts, feeds each audio chunk to the engine,
 * and stops the session when recording stops. The engine's result callback ends any recording or
 * playback still running, then hands the JSON result to the listener unless cancel was called. The
 * caller, the worker thread and both callbacks share the handle, recorder, reference text, cancel
 * flag and listener, and onDestroy clears the handle, recorder and listener so a later onCreate
 * builds them again.
 */
package net.fenrezo.ensentol.chivox;

import android.content.Context;
import android.util.Log;

import com.tt.AIEngineHelper;
import com.tt.SkEgn;
import com.tt.android.AIRecorder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fenrezo.ensentol.XLEnSentContext;

//单例模式 的智能评测
public class XLEnSentHelper {

    /**
     * Set lazily by getInstance, which returns this same object on every later call.
     */
    private static XLEnSentHelper xlEnSentHelper;

    /** AppKey：The AppKey of Chivox Release */
    static final String appKey = "YOUR_CHIVOX_APP_KEY";
    /** SecretKey：The SecretKey of Chivox Release */
    static final String secretKey = "YOUR_CHIVOX_SECRET_KEY";
    /** The cloudServer of Chivox Release */
    static final String cloudServer_release = "ws://api.17kouyu.com:8080";
    /** The name of provision */
    static final String provision = "skegn.provision";

    //变量
    private static String TAG = "Chivox";

    /**  定义单线程池 */
    private ExecutorService workerThread = Executors.newFixedThreadPool(1);
    /** 记录器 */
    private AIRecorder recorder = null;
    /** 引擎对象 */
    private long engine = 0; //aiengine handle

    /**
     * Filled from the engine's device id only when an engine is actually created, and stays blank
     * until then.
     */
    private String deviceId = "";//设备号码
    /**
     * Copied in start and read in the recorder's onStarted callback to build the request, so it
     * must be set before recording begins.
     */
    private String refText = "";//评测句子
    /**
     * Reset in start and set by cancel. While it is true, an arriving result still stops the
     * recorder but is not passed to the listener.
     */
    private boolean isCancel = false;//是否取消评测

    public static XLEnSentHelper getInstance() {
        XLEnSentHelper xlEnSentHelper = XLEnSentHelper.xlEnSentHelper;
        if (xlEnSentHelper == null) {
            xlEnSentHelper = new XLEnSentHelper();
            XLEnSentHelper.xlEnSentHelper = xlEnSentHelper;
        }
        return xlEnSentHelper;
    }

    //在worker thread中执行任务
    public void runOnWorkerThread(Runnable runnable) {
        // Tasks run one at a time in submission order, so the engine creation queued by onCreate
        // finishes before a later queued task such as the deletion in onDestroy.
        workerThread.execute(runnable);
    }

    /** 设置监听并在后台线程创建引擎和录音控制器 */
    public void onCreate(final Context context,XLChivoxListener xlChivoxListener) {
        // The listener is set at once on the caller thread, before the engine exists, so it is in
        // place for callbacks from the first session.
        listener = xlChivoxListener;

        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                // Skips creation when a handle already exists, so repeated onCreate calls reuse
                // one engine. A failed creation leaves 0, which lets the next onCreate try again.
                if (engine == 0) {

            /*
            创建一个存储设备号码的数组
            传入Context，用于获取设备号码
            代码执行成功后，设备号码会存储到deviceID这个数组里面
             */
                    byte[] deviceID = new byte[1024];

                    /*     获取设备号码   */
                    SkEgn.skegn_get_device_id(deviceID, context);
                    /*  logcat中输出设备号码  */
                    String resource = new String(deviceID).trim();
                    // trim() also removes the unused zero bytes that fill the rest of the
                    // 1024-byte buffer, since it strips every character up to and including space.
                    deviceId = resource;  //保存一份
                    Log.d(TAG, "deviceId: " + resource);

			    /*
			    把assets中的授权文件skegn.provision
			    抽取到内部存储
			    需要传入的参数有：应用的Context，授权文件名称
			    返回的是授权文件抽取到内部存储的路径
			     */
                    String provisionPath = AIEngineHelper.extractResourceOnce(context, provision);

                    /*  logcat中输出授权文件抽取到内部存储的路径   */
                    Log.d(TAG, "provisionPath:" + provisionPath);

                /*
				创建引擎时的配置字符串
				依次是
				APP秘钥
				秘钥
				授权文件抽取到内部存储的路径
				 */
                    String engineConfig = String.format("{\"appKey\": \"%s\", \"secretKey\": \"%s\", \"provision\": \"%s\", \"cloud\": {\"server\": \"" + cloudServer_release + "\"}}",
                            appKey, secretKey, provisionPath);

                    /*
                    调用SkEgn.skegn_new()方法创建引擎
                    第一个参数是引擎要使用的配置字符串
                    第二个参数是应用的Context
                    返回值如果是0，则表示创建失败
                    */

                    engine = SkEgn.skegn_new(engineConfig, context);
                    // A 0 here means creation failed, and start, stop, playback and stopPlayback
                    // then return false.
                    Log.d(TAG, "aiengine: " + engine);
                }

                //如果录音控制器没有创建
                if (recorder == null) {

                    /*
                    创建录音控制器
                    录音的音频数据会传入到引擎进行实时评测
                     */
                    recorder = new AIRecorder();
                    // The recorder is created whether or not the engine was, but start still
                    // refuses while the handle is 0.
                    Log.d(TAG, "airecorder: " + recorder);


                }
            }
        });
    }

    /** 在后台线程创建引擎和录音控制器 */
    public void onCreate(final Context context) {
        // Performs the same setup as the other overload without touching the listener, so one set
        // earlier through setListener stays in place.
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                if (engine == 0) {

            /*
            创建一个存储设备号码的数组
            传入Context，用于获取设备号码
            代码执行成功后，设备号码会存储到deviceID这个数组里面
             */
                    byte[] deviceID = new byte[1024];

                    /*     获取设备号码   */
                    SkEgn.skegn_get_device_id(deviceID, context);
                    /*  logcat中输出设备号码  */
                    String resource = new String(deviceID).trim();
                    deviceId = resource;  //保存一份
                    Log.d(TAG, "deviceId: " + resource);

			    /*
			    把assets中的授权文件skegn.provision
			    抽取到内部存储
			    需要传入的参数有：应用的Context，授权文件名称
			    返回的是授权文件抽取到内部存储的路径
			     */
                    String provisionPath = AIEngineHelper.extractResourceOnce(context, provision);

                    /*  logcat中输出授权文件抽取到内部存储的路径   */
                    Log.d(TAG, "provisionPath:" + provisionPath);

                /*
				创建引擎时的配置字符串
				依次是
				APP秘钥
				秘钥
				授权文件抽取到内部存储的路径
				 */
                    String engineConfig = String.format("{\"appKey\": \"%s\", \"secretKey\": \"%s\", \"provision\": \"%s\", \"cloud\": {\"server\": \"" + cloudServer_release + "\"}}",
                            appKey, secretKey, provisionPath);

                    /*
                    调用SkEgn.skegn_new()方法创建引擎
                    第一个参数是引擎要使用的配置字符串
                    第二个参数是应用的Context
                    返回值如果是0，则表示创建失败
                    */

                    engine = SkEgn.skegn_new(engineConfig, context);
                    Log.d(TAG, "aiengine: " + engine);
                }

                //如果录音控制器没有创建
                if (recorder == null) {

                    /*
                    创建录音控制器
                    录音的音频数据会传入到引擎进行实时评测
                     */
                    recorder = new AIRecorder();
                    Log.d(TAG, "airecorder: " + recorder);


                }
            }
        });
    }

    /**
     * Replaces the listener without touching the engine. Passing null silences every event,
     * because each callback forwards only when a listener is set.
     */
    public void setListener(XLChivoxListener xlChivoxListener) {
        listener = xlChivoxListener;
    }

    //销毁
    public void onDestroy() {

        if (engine != 0) {
            // The handle is copied before the field is cleared, so the queued deletion still gets
            // the real handle even though engine is already 0 when the worker runs it.
            final long now_engine = engine;
            //删除引擎
            runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    SkEgn.skegn_delete(now_engine);
                    Log.d(TAG, "engine deleted: " + now_engine);

                }
            });
            // Cleared at once on the caller thread, so start and the other guarded methods refuse
            // right away, before the deletion has run.
            engine = 0;

        }

        //停止录音
        if (recorder != null) {
            recorder.stop();
            recorder = null;

        }
        // With the listener null, later engine results and recorder events are no longer
        // forwarded.
        listener = null;
    }

    /**
     * waitStartTime is set when the recorder stops and waitEndTime when a JSON result arrives.
     * Their difference is only logged.
     */
    private long waitStartTime, waitEndTime;//开始等待评测结果时间，收到评测结果时间

    /**
     * 开始评测
     *
     * @param wavPath     保存的文件（.wav文件）
     * @param refText:    评测句子
     * @param millisecond 录音时长
     * @return true为可以开始评测，false不能开始评测
     */
    public boolean start(String wavPath, String refText, long millisecond) {
        //引擎或录音控制器没准备好，那么不能进行评测

        if (engine == 0 || recorder == null) {
            // Returns false if onCreate's worker task has not finished yet or engine creation
            // failed.
            return false;
        }
        // Clears any earlier cancel so that this session's result is delivered.
        isCancel = false;
        this.refText = refText;
        //录音控制器开始录音
        recorder.start(wavPath, recorderCallback, millisecond);

        return true;
    }

    /**
     * 开始评测
     *
     * @param wavPath     保存的文件（.wav文件）
     * @param refText:    评测句子
     * @return true为可以开始评测，false不能开始评测
     */
    public boolean start(String wavPath, String refText) {
        return start(wavPath, refText, -1);
    }

    /**
     * Always returns true. The path is handed to the recorder only when both the recorder and the
     * path are non-null.
     */
    public boolean setWavPath(String wavPath) {
        if (recorder != null && wavPath != null) {
            recorder.setWavPath(wavPath);
        }
        return true;
    }


    /**
     * 结束录音
     *
     * @return ture可以结束录音，false不能结束录音
     */
    public boolean stop() {

        // The engine session is not stopped here but in the recorder's onStopped callback, and the
        // score arrives later through the engine callback.
        if (engine == 0 || recorder == null) {
            //如果没有引擎，那么不能停止录音
            //如果没有录音控制器，那么也不能停止录音
            return false;
        }
        //录音控制器结束录音
        recorder.stop();
        //停止录音返回true
        return true;
    }

    /**
     * 回放
     *
     * @return ture可以开始播放录音，false，不能开始播放录音
     */
    public boolean playback() {
        if (engine == 0 || recorder == null) {
            return false;
        }

        // Playback reports through the same recorderCallback, whose playback methods only forward
        // to the listener.
        recorder.playback(recorderCallback);
        return true;
    }

    public boolean stopPlayback() {
        if (engine == 0 || recorder == null) {
            return false;
        }

        recorder.stopPlayback();
        return true;
    }

    public void cancel() {
        // Only sets the flag: recording and the engine session go on, and onResult is suppressed
        // until the next start clears the flag.
        isCancel = true;
    }

    /**
     * 是否正在录音
     *
     * @return true表示正在录音
     */
    public boolean isRecording() {

        if (engine != 0) {
            if (recorder != null) {
                return recorder.isRecording();
            }
        }
        return false;

    }

    /**
     * 是否正在回放录音
     *
     * @return true表示正在放录音
     */
    public boolean isReplaying() {

        if (engine != 0) {
            if (recorder != null) {
                return recorder.isReplaying();
            }
        }
        return false;
    }

    //转义JSON字符串中的反斜杠和引号
    private static String escapeJson(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslash added before a quote
        // is not doubled again. For example a\b becomes a\\b and a"b becomes a\"b. Null is
        // returned unchanged.
        return value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    //录音控制器的回调接口
    AIRecorder.Callback recorderCallback = new AIRecorder.Callback() {

        // Each recorded chunk goes to the engine session opened in onStarted, using the handle as
        // it is at that moment.
        @Override
        public void onData(byte[] data, int length) {
            //将录音的音频数据，传递给引擎
            SkEgn.skegn_feed(engine, data, length);
        }

        // Builds the request from the user id and the escaped refText, declaring mono wav at 16000
        // Hz with 2 bytes per sample, and opens an engine session whose results go to callback.
        // The listener hears onStarted even if skegn_start returns an error code, which is only
        // logged.
        @Override
        public void onStarted() {

            //引擎开始评测时候需要用到的自定义数据数组，这里的长度为64
            byte[] usrdata = new byte[64];

    			/*
				引擎开始评测时候需要用到的参数
				userId 用户id
    			coreType：采用的评测核心
    			refText：参考文本，即评测内容
    			rank：评测内容的满分分值
            */

            String usrParams = "{\"coreProvideType\": \"cloud\", "
                    + "\"app\": {\"userId\": \"" + XLEnSentContext.getInstance().getUserId_2()  + "\"}, \"audio\": "
                    + "{\"audioType\": \"wav\", \"channel\": 1, \"sampleBytes\": 2, "
                    + "\"sampleRate\": 16000}, "
                    + "\"request\": "
                    + "{\"coreType\": \"sent.eval\", "
                    + "\"refText\":\"" + escapeJson(refText) + "\", "
                    + "\"rank\": 100, "
                    + "\"attachAudioUrl\": 1}"
                    + "}";

            /*
            调用引擎的skegn_start方法开始评测
            param1为此时正在使用的引擎
            param2为评测参数字符串
            param3为自定义数据数组
            param4为评测结果返回的回调接口
            param5为调用者
            评测结果会抛给回调接口
            */
            int errid = SkEgn.skegn_start(engine, usrParams, usrdata,
                    callback, this);

            Log.d(TAG, "engine start: " + errid);
            Log.d(TAG, "engine param: " + usrParams);

            if (listener != null) {
                listener.onStarted();
            }
        }

        // Closes the engine session, and waitStartTime marks when waiting for the result began.
        @Override
        public void onStopped() {

            //调用引擎的skegn_stop方法结束评测
            //评测结果不会立刻抛出，会在计算完成后通过回调返回
            SkEgn.skegn_stop(engine);

            //保存录音STOP时间
            waitStartTime = System.currentTimeMillis();

            Log.d(TAG, "engine stopped");

            if (listener != null) {
                listener.onStopped();
            }
        }

        // Playback and timeout events only pass through to the listener and do not touch the
        // engine.
        @Override
        public void onPlaybackStarted() {
            if (listener != null) {
                listener.onPlaybackStarted();
            }
        }

        @Override
        public void onPlaybackStopped() {
            if (listener != null) {
                listener.onPlaybackStopped();
            }
        }

        @Override
        public void onTimeOut() {
            if (listener != null) {
                listener.onTimeOut();
            }
        }

    };

    //引擎评测结果的回调接口
    private SkEgn.skegn_callback callback = new SkEgn.skegn_callback() {
        /*
         * 当调用skegn_start正式开始评测后，评测结果会返回到这个函数里面
         * */
        @Override
        public int run(byte[] param, int type, byte[] data, int length) {

            //如果返回回来的消息类型是SkEgn.AIENGINE_MESSAGE_TYPE_JSON类型
            //表示返回的是字符串类型的评测结果
            //评测结果的字符串是JSON格式的
            if (type == SkEgn.AIENGINE_MESSAGE_TYPE_JSON) {

                // Only JSON-type messages are handled, and any other type is ignored. The bytes
                // are decoded with the default charset and trimmed.
                String json = new String(data, 0, length).trim();


                /*
				如果正在录音或者正在回放录音，
				那么应该停止录音或者回放录音
				 */
                AIRecorder now_recorder = recorder;
                // The field is read once into a local, so a concurrent onDestroy that nulls
                // recorder cannot cause a null dereference between the check and the stop. A
                // result ends any recording or playback still running.
                if (now_recorder != null && (now_recorder.isRecording() || now_recorder.isReplaying())) {
                    now_recorder.stop();
                }

                //保存接受评测结果时间
                waitEndTime = System.currentTimeMillis();
                Log.d(TAG, "wait time for result: " + (waitEndTime - waitStartTime));

                // A cancelled session still stops the recorder above but does not deliver its
                // result.
                if (!isCancel && listener != null) {
                    listener.onResult(json);
                }


            }
            // 0 is returned for every message type.
            return 0;
        }
    };

    /**
     * Shared by every callback, and each one checks it for null before use.
     */
    private XLChivoxListener listener;

    /**
     * Receives the recorder and engine events forwarded above, and onResult gets the trimmed
     * result JSON as a string.
     */
    public interface XLChivoxListener {
        //开始评测
        void onStarted();

        //评测结束
        void onStopped();

        //评测超时
        void onTimeOut();

        //回放开始
        void onPlaybackStarted();

        //回放结束
        void onPlaybackStopped();

        //识别结果
        void onResult(String json);
    }
}
