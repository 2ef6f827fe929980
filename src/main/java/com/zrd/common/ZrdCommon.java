/*
 * Sends every log line to android.util.Log at info level under the ZRD tag, gated by a static
 * level that starts at 1.
 */
package com.zrd.common;

public class ZrdCommon {
	public static class ZrdLog {
		private static int m_level = 1;

		// 0 turns logging off; 1 and above log
		public static void SetLevel(int level) {
			m_level = level;
		}

		public static void Log(String msg) {
			if (m_level >= 1)
				android.util.Log.i("ZRD", msg);
		}

		public static void Log(String msg, int val) {
			Log(msg + val);
		}

		public static void Log(String msg, String val) {
			Log(msg + val);
		}
	}
}
