// Stands in for OneSignal's opened-notification report (com.onesignal.OSNotificationOpenResult), which no registry
// serves here. The two parts that Levis reads.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
