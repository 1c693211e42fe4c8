package net.fenrezo.wisdom.xuelewisdom.tcp;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;

import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.wisdom.xuelewisdom.entity.FrameInfo;
import net.fenrezo.wisdom.xuelewisdom.event.VideoPackEvent;

public class VideoStream {

    /**
     * Parses raw packets into SocketParam and builds the 12-byte entries of a lost-packet request.
     */
    private WisdomProtocol wp;

    private TextureView mTextureView;
    private SurfaceView mSurfaceView;

    /**
     * Runs the single unpack loop posted from the constructor; stop interrupts and quits its
     * thread.
     */
    private Handler mHandler;
    private HandlerThread thread;

    private boolean isRead;// 是否读取缓冲区
    private boolean isDecode;// 是否解码

    private MediaCodec mMediaCodec;
    // 解码器所在的画面（视图的 SurfaceTexture）
    private SurfaceTexture decodeSurface;
    private Surface mSurface;

    // 数据缓冲区
    private BlockingQueue<byte[]> bufferQueue = new LinkedBlockingQueue<byte[]>();
    /**
     * Holds packets exactly as received; it is unbounded, so receiveData never waits for room.
     */
    private LinkedBlockingDeque<byte[]> initialBufferQueue = new LinkedBlockingDeque<>();
    // 包的类型枚舉
    private static final int PACKTYPE_OVERDATE = 0;
    private static final int PACKTYPE_NORMAL = 1;
    private static final int PACKTYPE_NEWIFRAME = 2;
    // 记录当前流的标示值
    private int currentNumber = -1;
    // 记录I帧缓冲区
    private FrameInfo fi;
    // 记录当前I帧的最后一个包的标示值
    private int lastIIdentification;

    public VideoStream() {
        thread = new HandlerThread("H264StreamThread");
        thread.start();
        mHandler = new Handler(thread.getLooper());
        wp = new WisdomProtocol();
        unpackThread();
    }

    public void configMediaDecoder() {
        try {
            mMediaCodec = MediaCodec.createDecoderByType("video/avc");
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                    1280, 800);
            // Asks the codec to push blank frames on shutdown, clearing the view when decoding
            // stops.
            mediaFormat.setInteger("push-blank-buffers-on-shutdown", 1);
            // The old Surface is released before the view's current SurfaceTexture is wrapped, so
            // only one Surface is held.
            if (mSurface != null) mSurface.release();
            mSurface = new Surface(mTextureView.getSurfaceTexture());
            mMediaCodec.configure(mediaFormat, mSurface, null, 0);
            mMediaCodec.start();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed setup leaves mMediaCodec null, so decoderOnView returns false and frames
            // are dropped.
            if (mMediaCodec != null) {
                mMediaCodec.release();
                mMediaCodec = null;
            }
        }
    }

    public void receiveData(byte[] data) {
        try {
            initialBufferQueue.put(data);
        } catch (InterruptedException e) {
        }
    }

    // 视图有了（新的）画面时在其上重新配置解码器；没有画面时帧被丢弃
    private boolean decoderOnView() {
        SurfaceTexture surface = mTextureView == null ? null : mTextureView.getSurfaceTexture();
        // SurfaceTexture objects are compared by identity: the same texture keeps the running
        // codec, while a new or removed one releases it and configures again only when a texture
        // exists.
        if (surface != decodeSurface) {
            decodeSurface = surface;
            if (mMediaCodec != null) {
                mMediaCodec.release();
                mMediaCodec = null;
            }
            if (surface != null) configMediaDecoder();
        }
        return mMediaCodec != null;
    }

    public void setSurfaceView(TextureView view) {
        mTextureView = view;
    }

    /**
     * A Thread can be started only once; unpackData calls this only while isDecode is false.
     */
    public void startMediaHardwareDecode() {
        isDecode = true;
        hardwareDecodeThread.start();
    }

    // 新建一个解码器I帧缓冲区，并指定最早到达的I帧包的标识值与I帧包总数
    private void newFrame(int INumber, int IAmount) {
        fi = new FrameInfo(INumber, IAmount);
        currentNumber = INumber;
        lastIIdentification = INumber + IAmount - 1;
    }

    // 停止视频流媒体的读取和解码工作
    public void stop() {
        bufferQueue.clear();
        this.isDecode = false;
        this.isRead = false;
        try {
            // Gives both loops a moment to see the cleared flags before they are interrupted.
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        mHandler.removeCallbacks(hardwareDecodeThread);
        Thread decodeThread = hardwareDecodeThread;
        if (hardwareDecodeThread != null)
            if (Thread.State.TERMINATED != hardwareDecodeThread.getState()) {
                try {
                    // Wakes the decode thread from bufferQueue.take(); its exit path stops and
                    // releases the codec and the Surface.
                    hardwareDecodeThread.interrupt();
                } catch (Exception e) {
                    hardwareDecodeThread = null;
                }
            }
        hardwareDecodeThread = null;
        // Interrupting the HandlerThread wakes the unpack loop from initialBufferQueue.take(); the
        // exception is caught, isRead is now false, so the loop ends and quit stops the looper.
        thread.interrupt();
        thread.quit();
        // The codec is released here only if the decode thread never started, because a started
        // thread releases it itself.
        if (mMediaCodec != null && (decodeThread == null || decodeThread.getState() == Thread.State.NEW)) {
            try {
                mMediaCodec.stop();//必须先stop
                mMediaCodec.release();
                mMediaCodec = null;
                Log.e("mMediaCodec", "mMediaCodec= null");
            } catch (Exception e) {
                mMediaCodec = null;
            }
        }
    }

    private void unpackThread() {
        isRead = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                while (isRead) {
                    try {
                        byte[] data = initialBufferQueue.take();
                        // The packet is parsed from a copy, leaving the queued array as it was.
                        byte[] finishBuffer = new byte[data.length];
                        System.arraycopy(data, 0, finishBuffer, 0, data.length);
                        SocketParam param = wp.readData(finishBuffer);
                        unpackData(param);
                    } catch (InterruptedException e) {
                        Log.e("extend报错", e.getMessage() != null ? e.getMessage()
                                : "");
                    } catch (Exception e) {
                        Log.e("extend报错", e.getMessage() != null ? e.getMessage()
                                : "");
                    }
                }
            }
        });
    }

    private void unpackData(SocketParam param) throws InterruptedException, IOException {
        StreamPacks currentPack = new StreamPacks();
        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>() {
        }.getType();
        // Index 1 is the I-frame flag (1 for I, 0 for P), 4 the frame number and 5 the pack count;
        // a shorter or bad list throws, and the loop logs it and drops the packet.
        List<String> tl = gson.fromJson(param.extendData, type);
        int isIframe = Integer.parseInt(tl.get(1));
        Log.e("包信息", "identification:" + param.identification + "------是否I：" + isIframe + "------bodyLen长度：" + param.bodyLen+ "------包数量："+Integer.parseInt(tl.get(5)));
        int frameNumber = Integer.parseInt(tl.get(4));
        // 检测到I帧的时候开始创建I帧缓冲区
        if (isIframe == 1) {
            // PACKTYPE_NORMAL means the same frame number, so the packet joins the FrameInfo
            // already open.
            int packType = getType(frameNumber);
            if (packType == PACKTYPE_OVERDATE) {
                return;
            } else if (packType == PACKTYPE_NEWIFRAME) {
                newFrame(frameNumber,Integer.parseInt(tl.get(5)));
            }
        }
        currentPack.data = param.bytedata;

        /*
         * 计算该数据包的相对索引值
         */
        currentPack.packNumber = param.identification - currentNumber;
        // Wraps a negative offset: with currentNumber 65530 and identification 3, 3 - 65530 =
        // -65527, plus 65535 gives index 8.
        if (currentPack.packNumber < 0) {
            currentPack.packNumber += 65535;
        }
        /*
         * 将正文数据储存到正确的缓冲区
         */
        if (isIframe == 0) {
            if (fi.IIdentificationList != null && fi.IIdentificationList.size() != 0) {
                byte[] requestData = new byte[fi.IIdentificationList.size() * 12];
                int i = 0;
                for (Integer identification : fi.IIdentificationList) {
                    System.arraycopy(wp.packGetPackageParam(identification), 0, requestData, i * 12, 12);
                    i++;
                    Log.e("extend请求丢包", identification + "");

                }
                RxBusManager.getInstance().post(new VideoPackEvent(requestData));
                fi.IIdentificationList.clear();
            }
            // A true result means the P frame is complete and can be queued.
            if (fi.addPBuffer(currentPack.data, param.identification, param.dataLen,Integer.parseInt(tl.get(5)))) {
                // 放入解码器数据缓冲区
                fi.queueP(bufferQueue);
            }
        } else {
            fi.addIBuffer(currentPack.data, currentPack.packNumber,
                    param.dataLen);
            // The cast makes remove drop the matching value rather than the element at that index.
            fi.IIdentificationList.remove((Integer) param.identification);
            if (fi.IIdentificationList.size() == 0) {
                // 放入解码器数据缓冲区
                fi.queueI(bufferQueue);
                if (!isDecode) {
                    startMediaHardwareDecode();
                }
            }
        }
    }

    private Thread hardwareDecodeThread = new Thread() {
        @Override
        public void run() {
            int count=0;
            while (!Thread.interrupted() && isDecode) {
                try {
                    // A frame is taken even when no decoder exists; decoderOnView then drops it.
                    byte[] frameData = bufferQueue.take();
                    if (!decoderOnView()) continue;
                    Log.e("播放数据333333333333", frameData.length + "");

                    ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
                    // A timeout of -1 waits until an input buffer is free.
                    int inputBufferIndex = mMediaCodec.dequeueInputBuffer(-1);
                    Log.e("inputBufferIndex", inputBufferIndex + "");
                    if (inputBufferIndex >= 0) {
                        ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                        inputBuffer.clear();
                        inputBuffer.put(frameData);
                        // Presentation time is in microseconds and grows by 30 per frame, so the
                        // third frame (count 2) gets 60.
                        mMediaCodec.queueInputBuffer(inputBufferIndex, 0, frameData.length, count*30, 0);
                        count++;
                        // 處理
                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

                        // Output is drained without waiting; each ready buffer is rendered to the
                        // Surface, and any negative status code ends the drain until the next
                        // frame.
                        int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(
                                bufferInfo, 0);
                        Log.e("outputBufferIndex", outputBufferIndex+"");
                        while (outputBufferIndex >= 0) {
                            mMediaCodec.releaseOutputBuffer(outputBufferIndex, true);
                            outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                        }
                    }
                } catch (Exception e) {
                    Log.e("hardwareDecodeThread","报错");
                }
            }
            // Runs once the loop ends, by interrupt or cleared isDecode, dropping queued frames
            // and freeing the codec.
            try {
                bufferQueue.clear();
                mMediaCodec.stop();
                mMediaCodec.release();
                mMediaCodec = null;
                Log.e("mMediaCodec", "mMediaCodec= null");
            } catch (Exception e) {
                mMediaCodec = null;
            }
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
        }
    };

    private int getType(int identification) {
        if (identification > currentNumber) {
            if (identification - currentNumber > 60000) {
                return PACKTYPE_OVERDATE;
            } else {
                return PACKTYPE_NEWIFRAME;
            }
        } else if (identification < currentNumber) {
            if (identification - currentNumber < -60000) {
                return PACKTYPE_NEWIFRAME;
            } else {
                return PACKTYPE_OVERDATE;
            }
        } else {
            return PACKTYPE_NORMAL;
        }
    }

    /**
     * packNumber holds the packet's index relative to currentNumber, as computed in unpackData.
     */
    protected class StreamPacks {
        public int packCount;
        public int packNumber;
        public byte[] data;
    }
}
