package net.fenrezo.wisdom.xuelewisdom;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep waits as on a device. Robolectric's clock only moves its time on, so the lock
 * watcher of tcp.LockHelper (a pass each 500 ms, unlock after 7200 passes) would run its hour at
 * once and unlock right after locking. Set for all runs in robolectric.properties.
 */
@Implements(SystemClock.class)
public class RealSleepShadow extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
