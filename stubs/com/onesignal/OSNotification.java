// Stands in for OneSignal's notification (com.onesignal.OSNotification), which no registry serves here.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
