// Stand-in for the Sina Weibo SDK (no registry serves it): called members only; sign-in grants,
// a post with a token and text succeeds and echoes its text, nothing leaves this machine.
package com.weibo.net;

public class AccessToken {
	private String m_token;
	private String m_secret;

	public AccessToken(String token, String secret) {
		m_token = token;
		m_secret = secret;
	}

	public String getToken() {
		return m_token;
	}

	public String getSecret() {
		return m_secret;
	}
}
