/*
 * Stores the running Application in a static field during onCreate, so getInstance reaches it
 * anywhere; it returns null before that.
 */
package com.telvito.webapp;

import android.app.Application;

public class CrashApplication extends Application {
	private static CrashApplication m_instance = null;

	public static CrashApplication getInstance() {
		return m_instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		m_instance = this;
	}
}
