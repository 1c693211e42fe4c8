/*
 * Stand-in for the device's microphone: the host's AudioRecord gives its reader at once as much as it
 * asks for, so a recorder would fill its file as fast as it can write. This source gives 16-bit samples
 * of a 440 Hz tone at the pace a microphone delivers them (44.1 kHz mono).
 */
package device;

import org.robolectric.shadows.ShadowAudioRecord;

public final class Microphone {

    private static final int SAMPLE_RATE = 44100;

    private Microphone() {
    }

    public static void install() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                int samples = sizeInBytes / 2;
                try {
                    Thread.sleep(samples * 1000L / SAMPLE_RATE);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return 0;
                }
                for (int i = 0; i < samples; i++, sample++) {
                    short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / SAMPLE_RATE));
                    audioData[offsetInBytes + 2 * i] = (byte) v;
                    audioData[offsetInBytes + 2 * i + 1] = (byte) (v >> 8);
                }
                return samples * 2;
            }
        });
    }
}
