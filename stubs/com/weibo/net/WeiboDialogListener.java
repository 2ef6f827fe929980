// Stand-in for the Sina Weibo SDK (no registry serves it): called members only; sign-in grants,
// a post with a token and text succeeds and echoes its text, nothing leaves this machine.
package com.weibo.net;

import android.os.Bundle;

// the answer of the authorization dialog
public interface WeiboDialogListener {
	void onComplete(Bundle values);

	void onError(WeiboException e);

	void onCancel();
}
