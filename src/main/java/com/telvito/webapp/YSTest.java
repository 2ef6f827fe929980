package com.telvito.webapp;

import android.app.Activity;
import android.content.Context;

// Hooks the shell calls at its turning points
public class YSTest {
	private static Activity m_webContext = null;

	// false: the shell opens the app list itself
	public static boolean onMoreApp(Context ct) {
		return false;
	}

	public static void CheckWebContext(Activity ac) {
		m_webContext = ac;
	}

	public static void ClearWebContext() {
		m_webContext = null;
	}

	public static void onWebViewStop(Context ct) {
		if (m_webContext == ct)
			m_webContext = null;
	}
}
