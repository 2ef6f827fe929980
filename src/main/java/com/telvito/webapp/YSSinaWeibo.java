/*
 * Posts a text, with an optional picture, to Sina Weibo through the com.weibo.net SDK. It reuses
 * an OAuth2 access token cached in the app file "token.txt" while the stored timeout lies in the
 * future, and otherwise opens the SDK's authorization dialog. The file holds one JSON object, and
 * the write methods parse it, add or replace their own keys and write the whole object back, so
 * keys stored there by other code survive. Send loads the static TOKEN field before the share
 * methods read it. A background post reports to the caller's Handler with message 0 on success and
 * 1 on failure.
 */
package com.telvito.webapp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.weibo.net.AccessToken;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.Oauth2AccessTokenHeader;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.zrd.common.ZrdCommon;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class YSSinaWeibo {
	// 新浪微博开放平台申请应用后获得的App Key
	public static final String CONSUMER_KEY = "xxxxxxx";
	// 新浪微博开放平台申请应用后获得的App Secret
	public static final String CONSUMER_SECRET = "xxxxxxxxxxxxxxxxxxxxxxxxx";
	public static final String WEIBO_CALLBACKURL = "http://callback.example/sina_weibo/sina_weibo_shouquan.php";
	/**
	 * Account passed to share2weiboNoActivity with each background post; SetAppFriend can replace
	 * it at runtime.
	 */
	public static String CONSUMER_UID = "xxxxxxx";
	/**
	 * Filled by Send from the token file and read by the share methods when they build the SDK's
	 * AccessToken.
	 */
	public static String TOKEN = "";

	/**
	 * A null or empty uid keeps the current value rather than resetting it.
	 */
	public static void SetAppFriend(String uid) {
		if (uid != null && uid.length() > 0)
			CONSUMER_UID = uid;
	}

	public static void Send(Context ct, String msg, String picPath,
			final Handler handler) {
		// ReadTimeOut yields 0 when the file cannot be parsed or has no "timeout" key, so the
		// comparison fails and the authorization branch runs. A token saved with expires_in "3600"
		// at time T stays usable until T + 3,600,000 ms.
		Long timeout = ReadTimeOut(ct);
		Long now = System.currentTimeMillis();
		TOKEN = ReadToken(ct);
		if (now <= timeout && TOKEN != null && TOKEN.length() > 0) {

			try {
				shareNoActivity(ct, msg, picPath, handler);
			} catch (WeiboException e) {
				// A WeiboException here is only printed, and the handler receives no message.
				e.printStackTrace();
			}
		} else {
			// This branch needs ct to be an Activity; any other Context makes the cast throw
			// ClassCastException.
			Activity ac = (Activity) ct;
			Weibo weibo = Weibo.getInstance();
			weibo.setupConsumerConfig(CONSUMER_KEY, CONSUMER_SECRET);
			weibo.setRedirectUrl(WEIBO_CALLBACKURL);
			weibo.authorize(ac, new AuthDialogListener(ct, msg, picPath,
					handler));
		}
	}

	// 跳转到分享界面1
	private static void shareActivity(Context ct, String msg, String pic)
			throws WeiboException {
		Activity ac = (Activity) ct;
		Weibo weibo = Weibo.getInstance();
		weibo.setupConsumerConfig(CONSUMER_KEY, CONSUMER_SECRET);
		weibo.setRedirectUrl(WEIBO_CALLBACKURL);
		// 使用OAuth2.0认证
		Utility.setAuthorization(new Oauth2AccessTokenHeader());
		String accessToken = TOKEN;
		String secret = CONSUMER_SECRET;
		// The SDK token object pairs the cached token with the app secret as its secret.
		AccessToken accessTokenObj = new AccessToken(accessToken, secret);
		Weibo.getInstance().setAccessToken(accessTokenObj);
		weibo.share2weibo(ac, weibo.getAccessToken().getToken(), weibo
				.getAccessToken().getSecret(), msg, pic);
	}

	// 后台
	public static boolean shareNoActivity(final Context ct, final String msg,
			final String pic, final Handler handler) throws WeiboException {
		final Weibo weibo = Weibo.getInstance();
		weibo.setupConsumerConfig(CONSUMER_KEY, CONSUMER_SECRET);
		weibo.setRedirectUrl(WEIBO_CALLBACKURL);
		// 使用OAuth2.0认证
		Utility.setAuthorization(new Oauth2AccessTokenHeader());
		final String accessToken = TOKEN;
		String secret = CONSUMER_SECRET;
		AccessToken accessTokenObj = new AccessToken(accessToken, secret);
		Weibo.getInstance().setAccessToken(accessTokenObj);
		// The post runs on a new thread so the caller is not blocked; its outcome arrives only
		// through the listener callbacks below.
		Thread t = new Thread() {
			public void run() {
				super.run();
				try {
					weibo.share2weiboNoActivity(ct, weibo.getAccessToken()
							.getToken(), weibo.getAccessToken().getSecret(),
							msg, pic, CONSUMER_UID,
							new AsyncWeiboRunner.RequestListener() {
								public void onComplete(String response) {
									ZrdCommon.ZrdLog.Log("sina send onComplete" + response);
									handler.sendEmptyMessage(0);
								}

								public void onIOException(IOException e) {
									ZrdCommon.ZrdLog.Log("sina send onIOException"
											+ e.getMessage());
									handler.sendEmptyMessage(1);
								}

								public void onError(WeiboException e) {
									ZrdCommon.ZrdLog.Log("sina send onError"
											+ e.getMessage());
									handler.sendEmptyMessage(1);
								}
							});

				} catch (WeiboException e) {
					// A WeiboException thrown by the call itself is logged but sends no handler
					// message, so the caller gets no result in that case.
					e.printStackTrace();
					ZrdCommon.ZrdLog.Log("Err,log=", e.getMessage());
				}
			}
		};
		t.start();
		// true means only that the thread started, not that the post succeeded.
		return true;
	}

	// =================读取Token===============
	public static String ReadToken(Context ct) {
		String token = "";
		String path = "token.txt";
		String tt = "";
		// Any JSONException, from unparsable text or a missing "token" key, leaves the empty
		// string, which Send treats as no token.
		tt = PClass.ReadTextFile(ct, path);
		JSONObject js = null;
		try {
			JSONTokener jt = new JSONTokener(tt);
			js = (JSONObject) jt.nextValue();
			token = js.getString("token");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return token;
	}

	public static Long ReadTimeOut(Context ct) {
		Long timeout = 0L;
		String path = "token.txt";
		String tt = "";
		tt = PClass.ReadTextFile(ct, path);
		JSONObject js = null;
		try {
			JSONTokener jt = new JSONTokener(tt);
			js = (JSONObject) jt.nextValue();
			// Milliseconds since the epoch, as computed by WriteToken.
			timeout = js.getLong("timeout");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return timeout;
	}

	// =================写入Token===============
	public static boolean WriteToken(Context ct, String uid, String token,
			String expires_in) {

		Long now = System.currentTimeMillis();
		boolean b = false;
		String path = "token.txt";
		String tt = PClass.ReadTextFile(ct, path);
		JSONObject js = null;
		try {
			JSONTokener jt = new JSONTokener(tt);
			js = (JSONObject) jt.nextValue();
		} catch (JSONException e) {
			ZrdCommon.ZrdLog.Log("WriteToken Err log=", e.getMessage());
			// An unreadable or empty file starts a fresh object, so only the keys below are
			// written.
			js = new JSONObject();
		}
		try {
			// expires_in is in seconds: "7200" written at time now gives a timeout of now +
			// 7,200,000 ms, the value Send later compares against the clock.
			Long timeout = now + Long.parseLong(expires_in) * 1000L;
			js.put("uid", uid);
			js.put("token", token);
			js.put("expires_in", expires_in);
			js.put("timeout", timeout);
			b = PClass.WriteTextFile(ct, path, js.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return b;
	}

	public static boolean WriteCreateFriend(Context ct, String friend) {
		boolean b = false;
		String path = "token.txt";
		String tt = PClass.ReadTextFile(ct, path);
		JSONObject js = null;
		try {
			JSONTokener jt = new JSONTokener(tt);
			js = (JSONObject) jt.nextValue();
		} catch (JSONException e) {
			e.printStackTrace();
			js = new JSONObject();
		}
		try {
			// The friend name itself is the key, in the same object as the token keys, with "1" as
			// the marker.
			js.put(friend, "1");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The file is written even when put failed, saving the parsed object unchanged.
		b = PClass.WriteTextFile(ct, path, js.toString());
		return b;
	}

	public static boolean ReadCreateFriend(Context ct, String friend) {
		boolean b = false;
		String path = "token.txt";
		String tt = PClass.ReadTextFile(ct, path);
		JSONObject js = null;
		try {
			JSONTokener jt = new JSONTokener(tt);
			js = (JSONObject) jt.nextValue();
			// A missing key makes getString throw, and the catch turns that into false.
			if (js.getString(friend).equals("1"))
				b = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return b;
	}

}
