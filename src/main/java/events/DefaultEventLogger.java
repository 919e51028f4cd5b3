package events;

import android.os.Bundle;

import logging.CrashLog;

/**
 * Stands in before the analytics source arrives: events are dropped.
 */
public class DefaultEventLogger implements EventLogger {
    @Override
    public void logEvent(String name, Bundle params) {
        CrashLog.getLogger().debug("Analytics source not available; dropped event " + name);
    }
}
