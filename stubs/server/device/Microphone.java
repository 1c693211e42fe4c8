/*
 * Stand-in for the device's microphone: the host's AudioRecord gives its reader at once as much as it
 * asks for, so a recorder would fill its file as fast as it can write. This source gives 16-bit samples
 * of a 440 Hz tone of the given loudness (0 is silence) at the pace a microphone delivers them (44.1 kHz mono).
 */
package device;

import org.robolectric.shadows.ShadowAudioRecord;

public final class Microphone implements ShadowAudioRecord.AudioRecordSource {

    private static final int SAMPLE_RATE = 44100;
    private final int amplitude;
    private long sample;

    private Microphone(int amplitude) {
        this.amplitude = amplitude;
    }

    /** From now on the microphone hears a tone this loud, 0..32767. */
    public static void install(int amplitude) {
        ShadowAudioRecord.setSource(new Microphone(amplitude));
    }

    private short next() {
        return (short) (amplitude * Math.sin(2 * Math.PI * 440 * sample++ / SAMPLE_RATE));
    }

    private static boolean waitFor(int samples) {
        try {
            Thread.sleep(samples * 1000L / SAMPLE_RATE);
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
        int samples = sizeInBytes / 2;
        if (!waitFor(samples)) return 0;
        for (int i = 0; i < samples; i++) {
            short v = next();
            audioData[offsetInBytes + 2 * i] = (byte) v;
            audioData[offsetInBytes + 2 * i + 1] = (byte) (v >> 8);
        }
        return samples * 2;
    }

    @Override
    public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
        if (!waitFor(sizeInShorts)) return 0;
        for (int i = 0; i < sizeInShorts; i++) {
            audioData[offsetInShorts + i] = next();
        }
        return sizeInShorts;
    }
}
