/*
 * Answers two device questions for the uploads from the given context, reading system state on
 * every call.
 */
package effects;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

/**
 * Screen class and id of the device, sent with the effect uploads.
 */
public class DeviceInfo {

	Context context;

	public DeviceInfo(Context context) {
		this.context = context;
	}

	/** Large and extra-large screens count as tablets. */
	public boolean isTablet() {
		// The masked size values are ordered, so large and xlarge pass while small and normal
		// fail.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public String getDeviceId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
