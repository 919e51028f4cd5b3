/*
 * Checks AnalyticsBridge before and after its analytics source arrives through a
 * DeferredComponent. The test's deferred only stores the handler in arrival, so each test chooses
 * when the source shows up by calling arrival.accept. The fake source records registrations and
 * logged events in log and keeps the last listener. It echoes each logged event straight back to
 * that listener as a message.
 */
package analytics.bridge;

import static org.junit.Assert.*;

import android.os.Bundle;

import connector.AnalyticsSource;
import deferred.ComponentProvider;
import deferred.DeferredComponent;
import events.EventLogger;
import handlers.HandlerRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsBridgeTest {
    final List<String> log = new ArrayList<>();
    Consumer<ComponentProvider<AnalyticsSource>> arrival;
    final DeferredComponent<AnalyticsSource> deferred = h -> arrival = h;
    AnalyticsSource.Listener listener;

    /**
     * accepts is the only origin whose registration succeeds; every other origin gets null, which
     * AnalyticsSource allows when a listener cannot be registered.
     */
    AnalyticsSource source(String accepts) {
        return new AnalyticsSource() {
            @Override
            public Registration registerListener(String origin, Listener l) {
                log.add("register " + origin);
                listener = l;
                return origin.equals(accepts) ? new Registration() {} : null;
            }

            @Override
            public void logEvent(String origin, String name, Bundle params) {
                log.add(origin + " " + name);
                // Echoing at once gives a waiting forwarder its reply immediately, which the
                // timing check below relies on.
                listener.onMessage(1, message(name, origin));
            }
        };
    }

    /**
     * Builds a message in the shape the listener receives: the event name, plus a params bundle
     * whose _o entry holds the origin.
     */
    static Bundle message(String name, String origin) {
        Bundle params = new Bundle(), message = new Bundle();
        params.putString("_o", origin);
        message.putString("name", name);
        message.putBundle("params", params);
        return message;
    }

    @Test
    public void movesEarlyHandlersToListenerAndForwardsThroughSource() {
        AnalyticsBridge bridge = new AnalyticsBridge(deferred);
        EventLogger forwarder = bridge.createEventForwarder();
        bridge.createListenerSink().register((name, params) -> log.add("early " + name));
        forwarder.logEvent("before", new Bundle());
        // Before the source arrives, events are dropped with a CrashLog debug line and handlers
        // registered early are held back, so nothing reaches log.
        assertTrue(ShadowLog.getLogsForTag("CrashLog").stream().anyMatch(l -> l.msg.endsWith("dropped event before")));
        assertTrue(log.isEmpty());
        arrival.accept(() -> source("clx"));
        bridge.createListenerSink().register((name, params) -> log.add("late " + name));
        // A message from origin app must reach both handlers, the one registered before arrival
        // and the one after, in that order.
        listener.onMessage(1, message("app_event", "app"));
        long start = System.nanoTime();
        forwarder.logEvent("after", new Bundle());
        // The echo releases the forwarder's wait at once, so this call must finish well under 400
        // ms instead of running into a timeout.
        assertTrue(System.nanoTime() - start < 400_000_000L);
        assertEquals(List.of("register clx", "early app_event", "late app_event", "clx after"), log);
    }

    @Test
    public void fallsBackToCrashAndKeepsFirstSinkWhenBothRefuse() {
        new AnalyticsBridge(deferred).createListenerSink().register((name, params) -> log.add("handler " + name));
        arrival.accept(() -> source("crash"));
        listener.onMessage(1, message("e", null));
        // When clx is refused the bridge tries the crash origin next; once that is accepted, the
        // early handler receives events.
        assertEquals(List.of("register clx", "register crash", "handler e"), log);
        log.clear();
        HandlerRegistry sink = h -> log.add("first sink");
        // With both origins refused, the bridge keeps the sink and logger passed to its
        // constructor, so the late handler goes to the first sink and the event to the first
        // logger.
        AnalyticsBridge bridge = new AnalyticsBridge(deferred, sink, (name, params) -> log.add("first logger " + name));
        arrival.accept(() -> source("none"));
        bridge.createListenerSink().register((name, params) -> log.add("handler " + name));
        bridge.createEventForwarder().logEvent("x", null);
        assertEquals(List.of("register clx", "register crash", "first sink", "first logger x"), log);
    }
}
