/*
 * Accepts an event handler to be registered for events.
 */
package handlers;

public interface HandlerRegistry {
    void register(EventHandler handler);
}
