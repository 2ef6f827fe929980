// Stand-in for the Tencent Weibo SDK (no registry serves it): called members only; sign-in grants,
// posts and follows answer from their input, nothing leaves this machine.
package com.tencent.weibo.oauthv1;

public class OAuthV1Client {
	// a request token for the consumer key
	public static OAuthV1 requestToken(OAuthV1 oauth) throws Exception {
		if (oauth.getOauthConsumerKey() == null || oauth.getOauthConsumerKey().length() == 0)
			throw new Exception("no consumer key");
		oauth.setOauthToken("req." + Long.toHexString(System.nanoTime()));
		oauth.setOauthTokenSecret(Long.toHexString(System.nanoTime()));
		return oauth;
	}

	// the request token and a six-character verifier give the access token
	public static OAuthV1 accessToken(OAuthV1 oauth) throws Exception {
		if (!oauth.getOauthToken().startsWith("req.") || oauth.getOauthVerifier().length() != 6)
			throw new Exception("invalid request token or verifier");
		oauth.setOauthToken("acc." + oauth.getOauthVerifier() + "." + Long.toHexString(System.nanoTime()));
		oauth.setOauthTokenSecret(Long.toHexString(System.nanoTime()));
		return oauth;
	}
}
