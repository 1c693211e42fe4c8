/*
 * Stand-in for the device's media decoder: the host's MediaPlayer plays only sources it was told about.
 * This tells it every source: a WAV stream (what the recorder stand-in writes) lasts as long as its
 * samples, any other file or address 10 s; a missing local file fails to prepare. Its H.264 video decoder
 * (MediaCodec) takes the frames and keeps (and logs) the surface it was configured to show them on; it decodes nothing,
 * so no picture comes out.
 */
package device;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public final class MediaDecoder {

    /** Length given to sources that are not WAV streams. */
    public static final int DEFAULT_DURATION = 10_000;

    private MediaDecoder() {
    }

    /** The surface the last video decoder was configured on. */
    private static volatile Surface videoSurface;

    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(MediaDecoder::info);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(512 * 1024, 0, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                in.position(in.limit());
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                videoSurface = surface;
                Log.i("MediaDecoder", "H.264 decoder configured on " + surface);
            }
        }));
    }

    public static Surface videoSurface() {
        return videoSurface;
    }

    private static ShadowMediaPlayer.MediaInfo info(DataSource source) {
        String name = name(source);
        if (name.startsWith("/")) {
            File file = new File(name);
            if (!file.isFile()) {
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(DEFAULT_DURATION, 0);
                info.scheduleErrorAtOffset(0, 1, -1004);
                return info;
            }
            int wav = wavDuration(file);
            if (wav >= 0) {
                return new ShadowMediaPlayer.MediaInfo(wav, 0);
            }
        }
        return new ShadowMediaPlayer.MediaInfo(DEFAULT_DURATION, 0);
    }

    /** Duration in ms of a WAV file from its header, or -1 when it is not one. */
    private static int wavDuration(File file) {
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            byte[] h = new byte[44];
            if (f.read(h) < 44 || h[0] != 'R' || h[1] != 'I' || h[8] != 'W') {
                return -1;
            }
            long byteRate = le(h, 28);
            // a header still saying 0 belongs to a recording being written: count what is there
            long dataSize = le(h, 40) == 0 ? f.length() - 44 : Math.min(le(h, 40), f.length() - 44);
            return byteRate <= 0 ? -1 : (int) (dataSize * 1000 / byteRate);
        } catch (IOException e) {
            return -1;
        }
    }

    private static long le(byte[] b, int at) {
        return (b[at] & 0xffL) | (b[at + 1] & 0xffL) << 8 | (b[at + 2] & 0xffL) << 16 | (b[at + 3] & 0xffL) << 24;
    }

    private static String name(DataSource source) {
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return String.valueOf(f.get(source));
        } catch (ReflectiveOperationException e) {
            return String.valueOf(source);
        }
    }
}
