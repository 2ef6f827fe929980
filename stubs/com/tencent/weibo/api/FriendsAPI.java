// Stand-in for the Tencent Weibo SDK (no registry serves it): called members only; sign-in grants,
// posts and follows answer from their input, nothing leaves this machine.
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class FriendsAPI {
	// the accounts each token follows, as "token/name"
	private static final Set<String> m_follows = new HashSet<String>();

	public FriendsAPI(String version) {
	}

	static String Answer(int ret, int errcode, String msg) throws Exception {
		return new JSONObject().put("ret", ret).put("errcode", errcode).put("msg", msg).toString();
	}

	public String add(OAuthV1 oauth, String format, String name, String fopenids) throws Exception {
		if (oauth.getOauthToken().length() == 0)
			return Answer(3, 1, "no access token");
		if (name == null || name.length() == 0)
			return Answer(1, 4, "no account");
		synchronized (m_follows) {
			m_follows.add(oauth.getOauthToken() + "/" + name);
		}
		return Answer(0, 0, "ok");
	}

	public String check(OAuthV1 oauth, String format, String names, String fopenids, String flag)
			throws Exception {
		if (oauth.getOauthToken().length() == 0)
			return Answer(3, 1, "no access token");
		JSONObject data = new JSONObject();
		synchronized (m_follows) {
			for (String name : names.split(","))
				data.put(name, m_follows.contains(oauth.getOauthToken() + "/" + name));
		}
		return new JSONObject(Answer(0, 0, "ok")).put("data", data).toString();
	}

	public void shutdownConnection() {
	}
}
