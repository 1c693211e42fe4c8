// Shared by the audio stand-ins (com.czt.mp3recorder, com.tt, com.xs): the WAV header they write and the
// loudness score they compute from 16-bit little-endian mono PCM.
package standin;

public final class Pcm {

    public static final int WAV_HEADER_SIZE = 44;

    private Pcm() {
    }

    /** The 44-byte header of a 16-bit mono PCM WAV file holding dataSize bytes of samples. */
    public static byte[] wavHeader(int sampleRate, int dataSize) {
        byte[] h = new byte[WAV_HEADER_SIZE];
        System.arraycopy("RIFF".getBytes(), 0, h, 0, 4);
        putInt(h, 4, 36 + dataSize);
        System.arraycopy("WAVEfmt ".getBytes(), 0, h, 8, 8);
        putInt(h, 16, 16);
        h[20] = 1; // PCM
        h[22] = 1; // mono
        putInt(h, 24, sampleRate);
        putInt(h, 28, sampleRate * 2);
        h[32] = 2; // block align
        h[34] = 16; // bits per sample
        System.arraycopy("data".getBytes(), 0, h, 36, 4);
        putInt(h, 40, dataSize);
        return h;
    }

    /** The sum of the squared samples in the first length bytes. */
    public static double sumSquares(byte[] pcm, int length) {
        double sum = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += (double) sample * sample;
        }
        return sum;
    }

    /**
     * 0..1 from the RMS level: -50 dBFS and below gives 0, -20 dBFS and above 1, linear in dB
     * between.
     */
    public static double loudness(double sumSquares, long samples) {
        if (samples == 0) {
            return 0;
        }
        double rms = Math.sqrt(sumSquares / samples) / 32768.0;
        double db = 20 * Math.log10(Math.max(rms, 1e-9));
        return Math.min(1, Math.max(0, (db + 50) / 30));
    }

    /**
     * 0..100: the loudness times the share of 1.5 s the recording lasted (longer counts fully).
     */
    public static int score(double sumSquares, long samples, double seconds) {
        return (int) Math.round(100 * loudness(sumSquares, samples) * Math.min(1, seconds / 1.5));
    }

    private static void putInt(byte[] b, int offset, int value) {
        b[offset] = (byte) value;
        b[offset + 1] = (byte) (value >> 8);
        b[offset + 2] = (byte) (value >> 16);
        b[offset + 3] = (byte) (value >> 24);
    }
}
