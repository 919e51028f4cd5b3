package analytics.bridge;

import android.os.Bundle;

import connector.AnalyticsSource;

import events.EventReceiver;

import logging.CrashLog;

import java.util.Locale;

class AnalyticsListener implements AnalyticsSource.Listener {
    private EventReceiver crashlyticsSink;
    private EventReceiver defaultSink;

    private static void dispatch(EventReceiver sink, String str, Bundle bundle) {
        // A sink that has not been set yet drops the event.
        if (sink == null) {
            return;
        }
        sink.onEvent(str, bundle);
    }

    private void route(String str, Bundle bundle) {
        EventReceiver sink;
        // Only params with "_o" equal to "clx" reach the Crashlytics sink. A missing "_o" goes to
        // the default sink.
        if ("clx".equals(bundle.getString("_o"))) {
            sink = crashlyticsSink;
        } else {
            sink = defaultSink;
        }
        dispatch(sink, str, bundle);
    }

    @Override
    public void onMessage(int i, Bundle bundle) {
        CrashLog.getLogger().verbose(String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", i, bundle));
        if (bundle == null) {
            return;
        }
        // Messages without a name are dropped. Missing params become an empty Bundle so route can
        // read "_o" from it.
        String string = bundle.getString("name");
        if (string != null) {
            Bundle params = bundle.getBundle("params");
            route(string, params == null ? new Bundle() : params);
        }
    }

    public void setDefaultSink(EventReceiver sink) {
        this.defaultSink = sink;
    }

    public void setCrashlyticsSink(EventReceiver sink) {
        this.crashlyticsSink = sink;
    }
}
