// Stand-in for the Tencent Weibo SDK (no registry serves it): called members only; sign-in grants,
// posts and follows answer from their input, nothing leaves this machine.
package com.tencent.weibo.oauthv1;

public class OAuthV1 {
	private String m_consumerKey = "";
	private String m_token = "";
	private String m_tokenSecret = "";
	private String m_verifier = "";

	// the callback is not used: the verifier comes from the authorization page
	public OAuthV1(String callback) {
	}

	public void setOauthConsumerKey(String key) {
		m_consumerKey = key;
	}

	// nothing is signed here
	public void setOauthConsumerSecret(String secret) {
	}

	public String getOauthConsumerKey() {
		return m_consumerKey;
	}

	public String getOauthToken() {
		return m_token;
	}

	public void setOauthToken(String token) {
		m_token = token;
	}

	public String getOauthTokenSecret() {
		return m_tokenSecret;
	}

	public void setOauthTokenSecret(String secret) {
		m_tokenSecret = secret;
	}

	public String getOauthVerifier() {
		return m_verifier;
	}

	public void setOauthVerifier(String verifier) {
		m_verifier = verifier;
	}
}
