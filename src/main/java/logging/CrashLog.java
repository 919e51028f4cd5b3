/*
 * A single shared logger that writes debug, warn and verbose messages to android.util.Log under
 * the tag CrashLog.
 */
package logging;

import android.util.Log;

public class CrashLog {
    private static final CrashLog LOGGER = new CrashLog();

    public static CrashLog getLogger() {
        return LOGGER;
    }

    public void debug(String message) {
        Log.d("CrashLog", message);
    }

    public void warn(String message) {
        Log.w("CrashLog", message);
    }

    public void verbose(String message) {
        Log.v("CrashLog", message);
    }
}
