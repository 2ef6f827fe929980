// Stand-in for the Sina Weibo SDK (no registry serves it): called members only; sign-in grants,
// a post with a token and text succeeds and echoes its text, nothing leaves this machine.
package com.weibo.net;

public class Utility {
	// every request here is signed with the access token
	public static void setAuthorization(Oauth2AccessTokenHeader auth) {
	}
}
