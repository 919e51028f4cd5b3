/*
 * Accepts an incoming event given by name with its Bundle of parameters.
 */
package events;

import android.os.Bundle;

public interface EventReceiver {
    void onEvent(String name, Bundle params);
}
