// Stands in for OneSignal's notification action (com.onesignal.OSNotificationAction), which no registry serves
// here: how the notification was opened, and the id of the pressed button.
package com.onesignal;

public class OSNotificationAction {

    public enum ActionType {
        Opened, ActionTaken
    }

    public ActionType type;
    public String actionID;
}
