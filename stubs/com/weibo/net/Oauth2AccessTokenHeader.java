// Stand-in for the Sina Weibo SDK (no registry serves it): called members only; sign-in grants,
// a post with a token and text succeeds and echoes its text, nothing leaves this machine.
package com.weibo.net;

// marks requests as signed with an OAuth 2.0 access token
public class Oauth2AccessTokenHeader {
}
