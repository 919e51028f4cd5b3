/*
 * Connects crash-reporting code to an analytics connector that may only become available later.
 * Until then, registered handlers go to a pending registry and events go to a default logger. When
 * the deferred component delivers the connector, a listener is registered under origin "clx",
 * falling back to "crash". Pending handlers are then replayed into a live receiver, and both
 * volatile fields are swapped under the object's lock. The facades from createEventForwarder and
 * createListenerSink read those fields on every call, so they follow the swap.
 */
package analytics.bridge;

import android.os.Bundle;

import connector.AnalyticsSource;

import deferred.ComponentProvider;
import deferred.DeferredComponent;

import events.ConnectorEventLogger;
import events.DefaultEventLogger;
import events.EventLogger;
import events.ListenerEventReceiver;
import events.TimedEventLogger;

import handlers.EventHandler;
import handlers.HandlerRegistry;
import handlers.PendingHandlerRegistry;

import logging.CrashLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AnalyticsBridge {
    private final DeferredComponent<AnalyticsSource> deferredAnalytics;
    private volatile HandlerRegistry listenerSink;
    private final List<EventHandler> pendingListeners;
    private volatile EventLogger eventForwarder;

    public AnalyticsBridge(DeferredComponent<AnalyticsSource> deferredAnalytics) {
        this(deferredAnalytics, new PendingHandlerRegistry(), new DefaultEventLogger());
    }

    public AnalyticsBridge(DeferredComponent<AnalyticsSource> deferredAnalytics, HandlerRegistry listenerSink, EventLogger eventForwarder) {
        this.deferredAnalytics = deferredAnalytics;
        this.listenerSink = listenerSink;
        this.pendingListeners = new ArrayList<>();
        this.eventForwarder = eventForwarder;
        subscribeToAnalytics();
    }

    private void subscribeToAnalytics() {
        deferredAnalytics.onAvailable(provider -> {
            onConnectorAvailable(provider);
        });
    }

    private void forwardEvent(String name, Bundle params) {
        eventForwarder.logEvent(name, params);
    }

    private void addListener(EventHandler handler) {
        synchronized (this) {
            // Handlers added before the connector is available are kept for re-registration
            if (listenerSink instanceof PendingHandlerRegistry) {
                pendingListeners.add(handler);
            }
            listenerSink.register(handler);
        }
    }

    private void onConnectorAvailable(ComponentProvider<AnalyticsSource> provider) {
        CrashLog.getLogger().debug("AnalyticsConnector now available.");
        AnalyticsSource analyticsSource = provider.get();
        ConnectorEventLogger connectorLogger = new ConnectorEventLogger(analyticsSource);
        AnalyticsListener analyticsListener = new AnalyticsListener();
        if (registerCrashlyticsListener(analyticsSource, analyticsListener) != null) {
            CrashLog.getLogger().debug("Registered Firebase Analytics listener.");
            ListenerEventReceiver receiver = new ListenerEventReceiver();
            TimedEventLogger timedLogger = new TimedEventLogger(connectorLogger, 500, TimeUnit.MILLISECONDS);
            // Replay and swap hold the same lock as addListener. A handler added concurrently is
            // therefore either already in pendingListeners before the replay or registered
            // directly on the new receiver.
            synchronized (this) {
                for (EventHandler handler : this.pendingListeners) {
                    receiver.register(handler);
                }
                // Events whose params carry origin "clx" go to the timed logger; all other events
                // go to the receiver that holds the handlers.
                analyticsListener.setDefaultSink(receiver);
                analyticsListener.setCrashlyticsSink(timedLogger);
                this.listenerSink = receiver;
                this.eventForwarder = timedLogger;
            }
            return;
        }
        // When registration fails nothing is swapped. Handlers stay with the pending registry and
        // events keep going to the default logger.
        CrashLog.getLogger().warn("Could not register Firebase Analytics listener; a listener is already registered.");
    }

    private static AnalyticsSource.Registration registerCrashlyticsListener(AnalyticsSource analyticsSource, AnalyticsListener listener) {
        // A null registration means the source refused the listener for that origin. "crash" is
        // tried second, and success there only adds a warning log.
        AnalyticsSource.Registration registration = analyticsSource.registerListener("clx", listener);
        if (registration == null) {
            CrashLog.getLogger().debug("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            registration = analyticsSource.registerListener("crash", listener);
            if (registration != null) {
                CrashLog.getLogger().warn("A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.");
            }
        }
        return registration;
    }

    public EventLogger createEventForwarder() {
        // The lambda reads eventForwarder on each call rather than capturing it, so a forwarder
        // handed out early switches to the timed logger once the connector arrives.
        return (name, params) -> {
            forwardEvent(name, params);
        };
    }

    public HandlerRegistry createListenerSink() {
        return handler -> {
            addListener(handler);
        };
    }
}
