package events;

import android.os.Bundle;

import connector.AnalyticsSource;

/**
 * Logs each event to the analytics source with the "clx" origin.
 */
public class ConnectorEventLogger implements EventLogger {
    private final AnalyticsSource source;

    public ConnectorEventLogger(AnalyticsSource source) {
        this.source = source;
    }

    @Override
    public void logEvent(String name, Bundle params) {
        source.logEvent("clx", name, params);
    }
}
