package app.core;

import java.util.ArrayList;

/**
 * Receives the loaded list of notification entries.
 */
public interface NotificationsCallback {
    void onNotificationsLoaded(ArrayList<MemberReportSearchListener> list);
}
