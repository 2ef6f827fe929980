/*
 * Returns the device's ANDROID_ID secure setting as its identifier.
 */
package com.telvito.webapp;

import android.content.Context;
import android.provider.Settings;

public class DeviceInfo {
	public static String GetDeviceID(Context ct) {
		return Settings.Secure.getString(ct.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
