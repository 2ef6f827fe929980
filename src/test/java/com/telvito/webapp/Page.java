package com.telvito.webapp;

import org.json.JSONObject;

// What the page gets: the JSON of the app's last javascript:CALLBACK('...') call
public class Page {
	public static JSONObject Reply(String callback) throws Exception {
		String head = "javascript:" + callback + "('";
		for (int i = AppRun.Loaded.size() - 1; i >= 0; i--) {
			String url = AppRun.Loaded.get(i);
			if (url.startsWith(head)) {
				String literal = url.substring(head.length(), url.lastIndexOf("');g_callApp.onReturn();"));
				return new JSONObject(literal.replaceAll("\\\\(.)", "$1"));
			}
		}
		return null;
	}
}
