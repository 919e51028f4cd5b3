package connector;

import android.os.Bundle;

/**
 * The analytics service, handed in by the caller.
 */
public interface AnalyticsSource {
    /**
     * Returns null when a listener for the origin cannot be registered.
     */
    Registration registerListener(String origin, Listener listener);

    void logEvent(String origin, String name, Bundle params);

    interface Listener {
        void onMessage(int id, Bundle extras);
    }

    interface Registration {
    }
}
