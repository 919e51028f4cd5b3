/*
 * Handles one named event with its parameters.
 */
package handlers;

import android.os.Bundle;

public interface EventHandler {
    void handle(String name, Bundle params);
}
