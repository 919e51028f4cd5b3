/*
 * Makes logging wait for confirmation: logEvent sends the event, then blocks until onEvent reports
 * an event back or the timeout runs out.
 */
package events;

import android.os.Bundle;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Logs through the given logger, then waits up to the timeout for the event to come back on
 * onEvent.
 */
public class TimedEventLogger implements EventLogger, EventReceiver {
    private final EventLogger logger;
    private final int timeout;
    private final TimeUnit unit;
    /**
     * lock makes logEvent calls wait for each other, so only one latch is pending at a time.
     * onEvent takes no lock, so it can release a waiter while logEvent holds the lock.
     */
    private final Object lock = new Object();
    private volatile CountDownLatch latch;

    public TimedEventLogger(EventLogger logger, int timeout, TimeUnit unit) {
        this.logger = logger;
        this.timeout = timeout;
        this.unit = unit;
    }

    @Override
    public void logEvent(String name, Bundle params) {
        synchronized (lock) {
            // The latch is created before the event is sent, so a reply delivered during
            // logger.logEvent itself still counts and await then returns at once.
            latch = new CountDownLatch(1);
            logger.logEvent(name, params);
            try {
                // Any event reaching onEvent ends the wait, not only the one just sent. An
                // interrupt also ends it early and sets the thread's interrupt flag again.
                latch.await(timeout, unit);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            latch = null;
        }
    }

    @Override
    public void onEvent(String name, Bundle params) {
        // The volatile field is read once, so clearing it in logEvent cannot cause a null between
        // the check and the countDown. An event that arrives while nothing waits is ignored.
        CountDownLatch current = latch;
        if (current != null) {
            current.countDown();
        }
    }
}
