package net.fenrezo.commons.device.video.configuration;

/**
 * Ready-made resolutions and quality levels for a {@link CaptureConfiguration}.
 */
public class PredefinedCaptureConfigurations {

    public enum CaptureResolution {
        RES_480P(640, 480, new int[]{1000000, 1500000, 2000000});

        public final int width;
        public final int height;
        /**
         * Video bitrate in bit/s per CaptureQuality, indexed by CaptureQuality.index.
         */
        private final int[] bitrates;

        CaptureResolution(int width, int height, int[] bitrates) {
            this.width = width;
            this.height = height;
            this.bitrates = bitrates;
        }

        public int getBitrate(CaptureQuality quality) {
            return bitrates[quality.index];
        }
    }

    public enum CaptureQuality {
        MEDIUM(1);

        public final int index;

        CaptureQuality(int index) {
            this.index = index;
        }
    }
}
