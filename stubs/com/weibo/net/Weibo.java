// Stand-in for the Sina Weibo SDK (no registry serves it): called members only; sign-in grants,
// a post with a token and text succeeds and echoes its text, nothing leaves this machine.
package com.weibo.net;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class Weibo {
	private static Weibo m_instance = null;
	private static long m_postId = 0;
	private String m_consumerKey = "";
	private AccessToken m_accessToken = null;

	public static synchronized Weibo getInstance() {
		if (m_instance == null)
			m_instance = new Weibo();
		return m_instance;
	}

	public void setupConsumerConfig(String consumerKey, String consumerSecret) {
		m_consumerKey = consumerKey;
	}

	// sign-in answers at once: no page redirects to it
	public void setRedirectUrl(String redirectUrl) {
	}

	public void setAccessToken(AccessToken token) {
		m_accessToken = token;
	}

	public AccessToken getAccessToken() {
		return m_accessToken;
	}

	// grants at once: the listener gets a new token for this consumer key on the main thread
	public void authorize(Activity activity, final WeiboDialogListener listener) {
		final Bundle values = new Bundle();
		values.putString("uid", Integer.toString(Math.abs(m_consumerKey.hashCode())));
		values.putString("access_token", m_consumerKey + "." + Long.toHexString(System.nanoTime()));
		values.putString("expires_in", "86400");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	public void share2weibo(Activity activity, String token, String secret, String msg, String pic)
			throws WeiboException {
		try {
			post(token, msg, pic);
		} catch (FileNotFoundException e) {
			throw new WeiboException(e.getMessage());
		}
	}

	public void share2weiboNoActivity(Context ct, String token, String secret, String msg, String pic,
			String uid, AsyncWeiboRunner.RequestListener listener) throws WeiboException {
		try {
			listener.onComplete(post(token, msg, pic));
		} catch (FileNotFoundException e) {
			listener.onIOException(e);
		} catch (WeiboException e) {
			listener.onError(e);
		}
	}

	private static synchronized String post(String token, String msg, String pic)
			throws WeiboException, FileNotFoundException {
		if (token == null || token.length() == 0)
			throw new WeiboException("no access token");
		if (msg == null || msg.length() == 0)
			throw new WeiboException("empty text");
		if (pic != null && pic.length() > 0 && !new File(pic).exists())
			throw new FileNotFoundException(pic);
		try {
			return new JSONObject().put("id", ++m_postId).put("text", msg).toString();
		} catch (Exception e) {
			throw new WeiboException(e.getMessage());
		}
	}
}
