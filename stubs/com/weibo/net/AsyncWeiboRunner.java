// Stand-in for the Sina Weibo SDK (no registry serves it): called members only; sign-in grants,
// a post with a token and text succeeds and echoes its text, nothing leaves this machine.
package com.weibo.net;

import java.io.IOException;

public class AsyncWeiboRunner {
	public interface RequestListener {
		void onComplete(String response);

		void onIOException(IOException e);

		void onError(WeiboException e);
	}
}
