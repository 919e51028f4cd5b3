/*
 * Receives raw analytics messages, pulls out the event name and params, and routes each event by
 * its "_o" origin param. Events with "clx" go to the crashlytics sink and all others to the
 * default sink. A sink that has not been set yet drops the event.
 */
package analytics.bridge;

import android.os.Bundle;

import connector.AnalyticsSource;

import events.EventReceiver;

import logging.CrashLog;

import java.util.Locale;

class AnalyticsListener implements AnalyticsSource.Listener {
    private EventReceiver crashlyticsSink;
    private EventReceiver defaultSink;

    private static void dispatch(EventReceiver sink, String name, Bundle params) {
        if (sink == null) {
            return;
        }
        sink.onEvent(name, params);
    }

    private void route(String name, Bundle params) {
        EventReceiver sink;
        if ("clx".equals(params.getString("_o"))) {
            sink = crashlyticsSink;
        } else {
            sink = defaultSink;
        }
        dispatch(sink, name, params);
    }

    @Override
    public void onMessage(int id, Bundle extras) {
        CrashLog.getLogger().verbose(String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", id, extras));
        // Messages without extras or without a "name" are ignored. A missing params bundle becomes
        // an empty one, so route can read "_o" without a null check.
        if (extras == null) {
            return;
        }
        String name = extras.getString("name");
        if (name != null) {
            Bundle params = extras.getBundle("params");
            route(name, params == null ? new Bundle() : params);
        }
    }

    public void setDefaultSink(EventReceiver sink) {
        this.defaultSink = sink;
    }

    public void setCrashlyticsSink(EventReceiver sink) {
        this.crashlyticsSink = sink;
    }
}
