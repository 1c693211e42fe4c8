// Stand-in for the KSY streamer SDK log reporting (com.ksyun.media.*): not available from Maven Central; only the listener type the app uses.
package com.ksyun.media.streamer.logstats;

public class StatsLogReport {

    public interface OnLogEventListener {
        void onLogEvent(StringBuilder singleLogContent);
    }
}
