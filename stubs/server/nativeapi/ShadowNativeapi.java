/*
 * Stand-in for the native library "nativeapi" (libnativeapi.so, the MP3 decoder behind net.fenrezo.Nativeapi),
 * which can't be had. It takes the place of its native methods under Robolectric (robolectric.properties
 * instruments net.fenrezo.Nativeapi and names this shadow). It decodes no audio: it reads the MP3 frame
 * headers (MPEG 1/2/2.5 Layer III) for the sample rate, the channels and the number of frames, and hands
 * out silent samples of the file's length, so that XLSlowVoicePlayer starts and stops as with the real one.
 */
package nativeapi;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import net.fenrezo.Nativeapi;

@Implements(Nativeapi.class)
public class ShadowNativeapi {

    private static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    private int sampleRate;
    /** samples (of all channels) not handed out yet */
    private long remaining;

    /**
     * Opens an MP3 file: 0, or -1 when it cannot be read or holds no Layer III frame.
     */
    @Implementation
    protected int initAudioPlayer(String path, int inSamplerate) {
        byte[] data;
        try {
            data = Files.readAllBytes(Paths.get(path));
        } catch (IOException | RuntimeException e) {
            return -1;
        }
        int pos = 0;
        // an ID3v2 tag: "ID3", version, flags, size in 4 bytes of 7 bits
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
        }
        long samples = 0;
        int rate = 0;
        while (pos + 4 <= data.length) {
            int b1 = data[pos + 1] & 0xff, b2 = data[pos + 2] & 0xff, b3 = data[pos + 3] & 0xff;
            int version = (b1 >> 3) & 3; // 3 MPEG 1, 2 MPEG 2, 0 MPEG 2.5
            int bitrateIndex = b2 >> 4, rateIndex = (b2 >> 2) & 3;
            if ((data[pos] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || version == 1 || ((b1 >> 1) & 3) != 1
                    || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                pos++;
                continue;
            }
            rate = SAMPLE_RATES[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            int bitrate = (version == 3 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex] * 1000;
            int perFrame = version == 3 ? 1152 : 576;
            int channels = (b3 >> 6) == 3 ? 1 : 2;
            samples += (long) perFrame * channels;
            pos += perFrame / 8 * bitrate / rate + ((b2 >> 1) & 1);
        }
        if (samples == 0) {
            return -1;
        }
        sampleRate = rate;
        remaining = samples;
        return 0;
    }

    @Implementation
    protected int getAudioSamplerate() {
        return sampleRate;
    }

    /**
     * Fills up to getsize silent samples; the number filled, 0 at the end of the file.
     */
    @Implementation
    protected int getAudioBuf(short[] getPCM, int getsize) {
        int n = (int) Math.min(Math.min(getsize, getPCM.length), remaining);
        java.util.Arrays.fill(getPCM, 0, Math.max(n, 0), (short) 0);
        remaining -= Math.max(n, 0);
        return Math.max(n, 0);
    }

    @Implementation
    protected void closeAduioFile() {
        remaining = 0;
    }
}
