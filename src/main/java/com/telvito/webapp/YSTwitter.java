/*
 * Posts a status update through twitter4j and authorizes first when no access token is stored.
 * Send reads the token; without one, Auth fetches a request token on a worker thread and passes it
 * to the UI thread. There ShowAuthDialog loads the authorization page in a WebView. When that
 * WebView starts loading the callback URL, a worker thread exchanges the verifier for an access
 * token, saves it and calls Send again, which now finds the token and posts. Every step reports to
 * the same Handler.
 */
package com.telvito.webapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvito.examacd.R;
import com.zrd.common.ZrdCommon;

import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Posts to Twitter over OAuth 1.0a. The token pair is stored in token.txt next to the Weibo keys.
 * The handler gets 0 on success, 1 when the post fails, 2 when authorization fails.
 */
public class YSTwitter {
	// Twitter开放平台申请应用后获得的参数
	public static final String CONSUMER_KEY = "xxxxxxx";
	public static final String CONSUMER_SECRET = "xxxxxxxxxxxxxxxxxxxxxxxxx";
	/**
	 * Matched only as a prefix of each URL the dialog's WebView starts. It must be the same value
	 * passed when the request token is fetched.
	 */
	public static final String CALLBACK_URL = "http://callback.example/twitter/callback";

	private static Twitter GetTwitter() {
		// Each call builds a new instance and configures it with the consumer key pair.
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		return twitter;
	}

	// the network calls run on threads of their own, as Android takes none on the main thread; the dialog opens on it
	public static void Send(Context ct, final String msg, final Handler h) {
		// The token is read on the calling thread; only the post runs on the worker.
		final AccessToken token = ReadTwitterToken(ct);
		if (token == null) {
			// Auth ends by calling Send again once it has saved the token.
			Auth(ct, msg, h);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				Twitter twitter = GetTwitter();
				twitter.setOAuthAccessToken(token);
				try {
					twitter.updateStatus(msg);
					// The Handler delivers on the looper it is bound to, not on this worker
					// thread.
					h.sendEmptyMessage(0);
				} catch (Exception e) {
					ZrdCommon.ZrdLog.Log("twitter send error!", e.getMessage());
					h.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	// the authorization page in the twitter_auth dialog; its callback URL carries oauth_verifier
	static void Auth(final Context ct, final String msg, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				final Twitter twitter = GetTwitter();
				final RequestToken requestToken;
				try {
					// This request token and this twitter instance stay together: ShowAuthDialog
					// later uses both to fetch the access token.
					requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
				} catch (Exception e) {
					ZrdCommon.ZrdLog.Log("twitter auth err!", e.getMessage());
					handler.sendEmptyMessage(2);
					return;
				}
				((Activity) ct).runOnUiThread(new Runnable() {
					public void run() {
						// The dialog and its WebView are created on the UI thread, so ct must be
						// an Activity.
						ShowAuthDialog(ct, msg, handler, twitter, requestToken);
					}
				});
			}
		}.start();
	}

	private static void ShowAuthDialog(final Context ct, final String msg, final Handler handler, final Twitter twitter,
			final RequestToken requestToken) {
		Activity ac = (Activity) ct;
		final View dialog_layout = ac.getLayoutInflater().inflate(R.layout.twitter_auth,
				(ViewGroup) ac.findViewById(R.id.layoutAuthDialog));
		final Dialog ds = new Dialog(ct);
		ds.setContentView(dialog_layout);
		ds.setTitle("Twitter Authorize");
		WebView wv = (WebView) dialog_layout.findViewById(R.id.wvAuth);
		wv.getSettings().setJavaScriptEnabled(true);
		// Closing only dismisses the dialog and sends nothing to the handler.
		dialog_layout.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ds.dismiss();
			}
		});
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, final String url, Bitmap favicon) {
				// After the user grants access, the page redirects to the callback, and the dialog
				// closes as soon as that load starts. For example, CALLBACK_URL followed by
				// "?oauth_token=t&oauth_verifier=v" yields the verifier v.
				if (url.startsWith(CALLBACK_URL)) {
					ds.dismiss();
					new Thread() {
						@Override
						public void run() {
							try {
								// Parsing and the token exchange run off the UI thread because
								// getOAuthAccessToken makes a network call.
								String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
								AccessToken token = twitter.getOAuthAccessToken(requestToken, verifier);
								// The result of the write is ignored. If nothing was saved, the
								// Send below reads no token and opens authorization again.
								WriteTwitterToken(ct, token);
								Send(ct, msg, handler);
							} catch (Exception e) {
								ZrdCommon.ZrdLog.Log("twitter OAuth err!", e.getMessage());
								handler.sendEmptyMessage(2);
							}
						}
					}.start();
				}
				// Every page start, including the callback, is still passed to the default client.
				super.onPageStarted(view, url, favicon);
			}
		});
		// These run on the UI thread, where Auth posted this method.
		wv.loadUrl(requestToken.getAuthorizationURL());
		ds.show();
	}

	private static boolean WriteTwitterToken(Context ct, AccessToken token) {
		String path = "token.txt";
		JSONObject js;
		try {
			// Parsing the existing file first keeps other keys already in token.txt. A missing
			// file or one that fails to parse starts a new object.
			js = new JSONObject(PClass.ReadTextFile(ct, path));
		} catch (Exception e) {
			js = new JSONObject();
		}
		try {
			js.put("Twitter_oauth_Token", token.getToken());
			js.put("Twitter_oauth_Secret", token.getTokenSecret());
		} catch (Exception e) {
			ZrdCommon.ZrdLog.Log("twitter write token err!", e.getMessage());
			return false;
		}
		// The whole object is written back, replacing the file.
		return PClass.WriteTextFile(ct, path, js.toString());
	}

	// null when token.txt holds no Twitter token
	public static AccessToken ReadTwitterToken(Context ct) {
		try {
			JSONObject js = new JSONObject(PClass.ReadTextFile(ct, "token.txt"));
			// Both keys must be present; if either is missing this throws and returns null, which
			// Send treats as not authorized.
			return new AccessToken(js.getString("Twitter_oauth_Token"), js.getString("Twitter_oauth_Secret"));
		} catch (Exception e) {
			return null;
		}
	}
}
