package app.core;

import java.util.ArrayList;

/**
 * Receives a loaded bank list.
 */
public interface NotificationsCallback {
    void onNotificationsLoaded(ArrayList<Bank> banks);
}
