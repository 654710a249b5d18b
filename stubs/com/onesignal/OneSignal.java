// Stands in for the OneSignal push SDK (com.onesignal.OneSignal), which no registry serves here. It talks to no
// server and delivers no push; init() only keeps the handler that an opened notification goes to.
package com.onesignal;

import android.content.Context;

public class OneSignal {

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    private static NotificationOpenedHandler openedHandler;

    /**
     * The context is dropped here, while OneSignal's own startInit keeps it for the later init()
     * call.
     */
    public static Builder startInit(Context context) {
        return new Builder();
    }

    // Stands for the user opening a notification. The app never calls it; a test does.
    public static void openNotification(OSNotificationOpenResult result) {
        if (openedHandler != null) openedHandler.notificationOpened(result);
    }

    public static class Builder {

        private NotificationOpenedHandler handler;

        Builder() {
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        // A subscription setting that the app turns on; with no subscription here it changes nothing.
        public Builder a(boolean enabled) {
            return this;
        }

        public void init() {
            openedHandler = handler;
        }
    }
}
