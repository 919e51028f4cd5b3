/*
 * Passes each incoming event to every registered handler, in the order they were registered.
 */
package events;

import android.os.Bundle;

import handlers.EventHandler;
import handlers.HandlerRegistry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each event to every registered handler.
 */
public class ListenerEventReceiver implements EventReceiver, HandlerRegistry {
    /**
     * CopyOnWriteArrayList lets handlers register from another thread, or during a dispatch,
     * without breaking a loop already running. That loop sees only the handlers present when it
     * started.
     */
    private final List<EventHandler> handlers = new CopyOnWriteArrayList<>();

    @Override
    public void register(EventHandler handler) {
        handlers.add(handler);
    }

    @Override
    public void onEvent(String name, Bundle params) {
        for (EventHandler handler : handlers) {
            handler.handle(name, params);
        }
    }
}
