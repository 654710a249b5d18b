// Stands in for OneSignal's notification content (com.onesignal.OSNotificationPayload), which no registry serves
// here. Only the extra data that Levis reads.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject additionalData;
}
