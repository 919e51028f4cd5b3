package handlers;

/**
 * Stands in before the analytics source arrives: handlers are not registered here (the bridge
 * keeps them until then).
 */
public class PendingHandlerRegistry implements HandlerRegistry {
    @Override
    public void register(EventHandler handler) {
    }
}
