// Stand-in for the iFlytek cloud speech SDK (no registry serves it): called members only. Login
// needs a connected network and an appid; speech reports begin, progress by the text's length and
// end on the main thread, and makes no sound.
package com.iflytek.cloud.speech;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class SpeechUser {
	private static SpeechUser m_user = null;

	public static synchronized SpeechUser getUser() {
		if (m_user == null)
			m_user = new SpeechUser();
		return m_user;
	}

	// the listener gets null on success, else the error, on the main thread
	public void login(Context ct, String user, String pwd, String params, final SpeechListener listener) {
		NetworkInfo net = ((ConnectivityManager) ct.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		final SpeechError error;
		if (net == null || !net.isConnected())
			error = new SpeechError(20001, "no network");
		else if (params == null || !params.matches(".*appid=\\w+.*"))
			error = new SpeechError(10407, "no appid");
		else
			error = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onCompleted(error);
			}
		});
	}
}
