// Stand-in for the Tencent Weibo SDK (no registry serves it): called members only; sign-in grants,
// posts and follows answer from their input, nothing leaves this machine.
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1;

import java.io.File;

import org.json.JSONObject;

public class TAPI {
	private static long m_postId = 0;

	public TAPI(String version) {
	}

	public String add(OAuthV1 oauth, String format, String content, String clientip) throws Exception {
		return addPic(oauth, format, content, clientip, null);
	}

	public String addPic(OAuthV1 oauth, String format, String content, String clientip, String picpath)
			throws Exception {
		if (oauth.getOauthToken().length() == 0)
			return FriendsAPI.Answer(3, 1, "no access token");
		if (content == null || content.length() == 0)
			return FriendsAPI.Answer(1, 4, "empty content");
		if (picpath != null && !new File(picpath).exists())
			return FriendsAPI.Answer(1, 5, "no picture " + picpath);
		synchronized (TAPI.class) {
			m_postId++;
		}
		return new JSONObject(FriendsAPI.Answer(0, 0, "ok"))
				.put("data", new JSONObject().put("id", m_postId).put("text", content)).toString();
	}

	public void shutdownConnection() {
	}
}
