/*
 * Records the screen as H.264 and hands each encoded frame on as packets. A MediaProjection draws
 * into a virtual display whose surface feeds a MediaCodec encoder. A single background thread
 * drains the encoder's output. Codec config data is kept in mInfo. IDR frames larger than
 * MAXLENGTH are split into chunks, and every frame or chunk is packed by WisdomProtocol and posted
 * as a VideoPackEvent through RxBusManager. stopRecord sets mQuit, which ends the drain loop, and
 * the thread then releases the encoder, display and projection.
 */
package net.fenrezo.wisdom.xuelewisdom.tcp;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.wisdom.xuelewisdom.event.VideoPackEvent;

public class ScreenRecordManager {
    private static final String TAG = "ScreenRecorder";

    private MediaCodec mEncoder;
    private Surface mSurface;
    /**
     * Written by stopRecord on the caller's thread and read by the drain loop on clientThread, so
     * an AtomicBoolean is used.
     */
    private AtomicBoolean mQuit = new AtomicBoolean(false);
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private VirtualDisplay mVirtualDisplay;

    private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video

    private static final int FRAME_RATE = 6; // 期望帧率
    private static final int IFRAME_INTERVAL = 1; // I 帧间隔（GOP）
    private static final int MAXLENGTH = 50000; // 单个数据包最大长度

    /**
     * Microseconds, so each dequeueOutputBuffer call waits at most 10 ms.
     */
    private static final int TIMEOUT_US = 10000;

    private int mWidth;
    private int mHeight;
    private int mBitRate;
    private int mDpi;
    private MediaProjection mMediaProjection;

    private Thread clientThread;
    private static ScreenRecordManager mInstance;

    private WisdomProtocol wp;
    RxBusManager rbm;

    /**
     * A copy of the most recent BUFFER_FLAG_CODEC_CONFIG output, which holds the SPS/PPS for
     * H.264; it is stored rather than posted.
     */
    byte[] mInfo = null;

    /**
     * Double-checked locking, so later calls return the first instance and ignore their argument.
     */
    public static ScreenRecordManager getInstance(MediaProjection mMediaProjection) {
        if (mInstance == null) {
            synchronized (ScreenRecordManager.class) {
                if (mInstance == null) {
                    mInstance = new ScreenRecordManager(mMediaProjection);
                }
            }
        }
        return mInstance;
    }

    /**
     * 默认分辨率宽高：1920 x 1080，码率：300 kbps，屏幕像素密度：1
     */
    public ScreenRecordManager(MediaProjection mMediaProjection) {
        this(1920, 1080, 300000, 1, mMediaProjection);
    }

    public ScreenRecordManager(int width, int height, int bitrate, int dpi, MediaProjection mediaProjection) {

        mWidth = width;
        mHeight = height;
        mBitRate = bitrate;
        mDpi = dpi;
        mMediaProjection = mediaProjection;
        wp = new WisdomProtocol();
        rbm = RxBusManager.getInstance();
    }

    private void startThread() {
        // The null check keeps a repeated startRecord from starting a second thread.
        if (clientThread == null) {
            clientThread = new Thread(clientRunnable);
            clientThread.start();
        }
    }

    public void startRecord() {
        startThread();
    }

    public void stopRecord() {
        mQuit.set(true);
    }

    private Runnable clientRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                try {
                    // This must run before createVirtualDisplay, because it creates mSurface,
                    // which the display renders into.
                    prepareEncoder();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                if (mVirtualDisplay == null) {
                    // The size here matches the 1280x800 format given to the encoder in
                    // prepareEncoder.
                    mVirtualDisplay = mMediaProjection.createVirtualDisplay("ScreenRecorder-display", 1280, 800, 1 /*dpi*/,
                            DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                            mSurface, null, null);
                }
                recordVirtualDisplay();

            } finally {
                // In finally, so the encoder and projection are released even if preparing or
                // recording throws.
                release();
            }
        }
    };

    private void recordVirtualDisplay() {
        while (!mQuit.get()) {
            // A negative index is a status code, and only an index of zero or more refers to a
            // filled buffer.
            int index = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
            Log.i(TAG, "dequeue output buffer index=" + index);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // should happen before receiving buffers, and should only happen once
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                Log.i(TAG, "retrieving buffers time out!");
                try {
                    // wait 10ms
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // Returns to the loop check so that mQuit is read again.
                    continue;
                }
            } else if (index >= 0) {
                encodeToVideoTrack(index);

                // The buffer must go back to the codec, or the encoder runs out of output buffers.
                mEncoder.releaseOutputBuffer(index, false);
            }
        }
    }

    private void encodeToVideoTrack(int index) {
        // For this index the buffer is positioned at the data offset, so reading mBufferInfo.size
        // bytes copies just this frame.
        ByteBuffer encodedData = mEncoder.getOutputBuffer(index);
        byte[] outData = new byte[mBufferInfo.size];
        encodedData.get(outData);

        // Byte 4 follows a 4-byte Annex B start code, and its low five bits are the NAL unit type.
        Log.e(TAG, (outData[4] & 0x1F) + "-----------" + mBufferInfo.size);
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            mInfo = new byte[outData.length];
            System.arraycopy(outData, 0, mInfo, 0, outData.length);
        } else if ((outData[4] & 0x1F) == 5) {
            // 关键帧，超过最大长度时分包发送
            byte[] keyframe = new byte[mBufferInfo.size];
            System.arraycopy(outData, 0, keyframe, 0, outData.length);

            if (keyframe.length > MAXLENGTH) {
                // For example, a frame of 120000 bytes gives size 2 and remainSize 20000. The loop
                // then sends bytes 0–49999, 50000–99999 and 100000–119999, and every chunk carries
                // a count of 3.
                int size = keyframe.length / MAXLENGTH;
                int remainSize = keyframe.length % MAXLENGTH;
                for (int i = 0; i <= size; i++) {
                    if (i == 0) {
                        byte[] key = new byte[MAXLENGTH];
                        System.arraycopy(keyframe, 0, key, 0, MAXLENGTH);

                        // The first chunk is flagged with the first boolean.
                        rbm.post(new VideoPackEvent(wp.packScreenParam(key, "1", size + 1, true, false)));
                    } else if (i == size) {
                        byte[] key = new byte[remainSize];
                        System.arraycopy(keyframe, i * MAXLENGTH, key, 0, remainSize);
                        // The last chunk takes the remainder and is flagged with the second
                        // boolean.
                        rbm.post(new VideoPackEvent(wp.packScreenParam(key, "1", size + 1, false, true)));
                    } else {
                        byte[] key = new byte[MAXLENGTH];
                        System.arraycopy(keyframe, i * MAXLENGTH, key, 0, MAXLENGTH);
                        rbm.post(new VideoPackEvent(wp.packScreenParam(key, "1", size + 1, false, false)));
                    }
                }
            } else {
                // A frame that fits in one packet sets both boolean flags and a count of 1.
                rbm.post(new VideoPackEvent(wp.packScreenParam(keyframe, "1", 1, true, true)));
                Log.e(TAG, (keyframe[0] & 0x1F) + "," + (keyframe[1] & 0x1F) + "," + (keyframe[2] & 0x1F) + "," + (keyframe[3] & 0x1F) + "," + (keyframe[4] & 0x1F)
                        + "," + (keyframe[5] & 0x1F) + "----------------");
            }
        } else {
            byte[] otherframe = new byte[mBufferInfo.size];
            System.arraycopy(outData, 0, otherframe, 0, outData.length);
            rbm.post(new VideoPackEvent(wp.packScreenParam(otherframe, "0", 1, true, true)));

        }
    }

    private void prepareEncoder() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, 1280, 800);
        // The surface color format means input comes from the Surface created below rather than
        // from byte buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        format.setInteger(MediaFormat.KEY_PRIORITY, 0);
        format.setInteger(MediaFormat.KEY_COMPLEXITY, 0);

        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The MediaCodec API requires the input surface to be created after configure and before
        // start.
        mSurface = mEncoder.createInputSurface();
        mEncoder.start();
    }


    private void release() {
        if (mEncoder != null) {
            // An encoder is stopped before it is released, and it is nulled so a second release
            // call skips it.
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }

        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
        }

        if (mMediaProjection != null) {
            mMediaProjection.stop();
        }
    }
}
