/*
 * Polls a supplier in a loop that advances Robolectric's paused main looper by 50 ms of looper
 * time and then sleeps 10 ms of real time. This lets main-thread callbacks run and gives
 * background threads real time to finish. The deadline is measured with System.currentTimeMillis
 * rather than the looper's clock, so it limits wall-clock time.
 */
package com.minovex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.Supplier;

/**
 * Waits for the outcome of a job that also runs on real threads (server requests, the database):
 * the main looper runs on while the background work gets real time, up to a real-time limit, so a
 * busy machine doesn't fail the test.
 */
public final class JobTestWait {

    private JobTestWait() {
    }

    /** The supplier's first non-null value, or null after about 15 s of real time. */
    public static <T> T until(Supplier<T> supplier) {
        return until(supplier, 15_000);
    }

    /** The supplier's first non-null value, or null after about the given real time. */
    public static <T> T until(Supplier<T> supplier, long millis) {
        // Each pass costs at least 10 ms of real time plus the work run, so 15,000 ms allows at
        // most about 1,500 polls, each moving the looper clock on by 50 ms.
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            T value = supplier.get();
            if (value != null) {
                return value;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and leaves the loop; the supplier is still asked one
                // last time below.
                Thread.currentThread().interrupt();
                break;
            }
        }
        // One final check after the deadline, so a value that appeared during the last sleep is
        // still returned; if the supplier still gives null, so does this method.
        return supplier.get();
    }
}
