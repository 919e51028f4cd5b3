/*
 * Sends a named event and its Bundle of parameters onward to be logged.
 */
package events;

import android.os.Bundle;

public interface EventLogger {
    void logEvent(String name, Bundle params);
}
