// Stand-in for the outside SDK's notification observer interface.
package com.ihs.commons.notification;

import com.ihs.commons.utils.NotificationData;

/**
 * Receives the notifications it was added for, on the main thread.
 */
public interface NotificationListener {
    void onReceive(String name, NotificationData data);
}
