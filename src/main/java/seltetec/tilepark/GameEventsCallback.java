/*
 * Receiver for named game events that carry either a string value or a Bundle.
 */
package seltetec.tilepark;

import android.os.Bundle;

public interface GameEventsCallback {
    void onNewGameEvent(final String eventName, final String eventValue);
    void onNewGameEvent(final String eventName, Bundle args);
}
