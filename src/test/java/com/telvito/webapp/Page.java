package com.telvito.webapp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// What the page gets: the JSON of the app's javascript:CALLBACK('...') calls
public class Page {
	// the calls to callback among the URLs loaded from index on
	public static List<JSONObject> Replies(String callback, int index) throws Exception {
		String head = "javascript:" + callback + "('";
		List<JSONObject> replies = new ArrayList<JSONObject>();
		for (String url : new ArrayList<String>(AppRun.Loaded.subList(index, AppRun.Loaded.size()))) {
			if (url.startsWith(head)) {
				String literal = url.substring(head.length(), url.lastIndexOf("');g_callApp.onReturn();"));
				replies.add(new JSONObject(literal.replaceAll("\\\\(.)", "$1")));
			}
		}
		return replies;
	}

	// the last call to callback, or null
	public static JSONObject Reply(String callback) throws Exception {
		List<JSONObject> replies = Replies(callback, 0);
		return replies.isEmpty() ? null : replies.get(replies.size() - 1);
	}
}
