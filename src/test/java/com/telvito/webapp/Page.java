package com.telvito.webapp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

// What the page gets: the JSON of the app's javascript:CALLBACK('...') calls
public class Page {
	// the calls to callback among the URLs loaded from index on
	public static List<JSONObject> Replies(String callback, int index) throws Exception {
		String head = "javascript:" + callback + "('";
		List<JSONObject> replies = new ArrayList<JSONObject>();
		for (String url : new ArrayList<String>(AppRun.Loaded.subList(index, AppRun.Loaded.size()))) {
			if (url.startsWith(head)) {
				String literal = url.substring(head.length(), url.lastIndexOf("');g_callApp.onReturn();"));
				// the page reads the literal as JavaScript does, then parses it as JSON, which takes no raw control character
				String text = (String) new JSONTokener("'" + literal + "'").nextValue();
				if (text.matches("(?s).*\\p{Cntrl}.*"))
					throw new JSONException("a raw control character in " + text);
				replies.add(new JSONObject(text));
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
