// Stand-in for the mediasoup Android client and its demo room library (org.mediasoup.droid): not available from Maven Central; needs WebRTC's native code, so consumers are looked up by id.
package org.mediasoup.droid.lib.model;

import java.util.HashMap;
import java.util.Map;

import org.mediasoup.droid.Consumer;

public class Consumers {

    private final Map<String, ConsumerWrapper> mConsumers = new HashMap<>();

    public ConsumerWrapper getConsumer(String consumerId) {
        return mConsumers.get(consumerId);
    }

    public static class ConsumerWrapper {

        private final Consumer mConsumer;

        public ConsumerWrapper(Consumer consumer) {
            mConsumer = consumer;
        }

        public Consumer getConsumer() {
            return mConsumer;
        }
    }
}
