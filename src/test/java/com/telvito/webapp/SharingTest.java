/*
 * Exercises the sharing command Points_WeiboSend for each service it accepts, and the token file
 * those services keep in token.txt. Share sends one command and returns the result of the latest
 * cb reply, 1 for a post and 0 for none. TokenFile rereads the stored JSON so a test can compare
 * tokens across shares. Authorization through a page shows a dialog that AppRun.Auth finishes with
 * a callback URL, and a share with a stored token must open no new dialog.
 */
package com.telvito.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.weibo.api.FriendsAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {
	private Activity_WebView m_ac;

	private int Share(String type, String text) throws Exception {
		// The fields after the callback are the service type, the text, 5 and weiboshare, in that
		// order.
		AppRun.Cmd("cmd:Points_WeiboSend^cb^" + type + "^" + text + "^5^weiboshare");
		return Page.Reply("cb").getInt("result");
	}

	private JSONObject TokenFile() throws Exception {
		return new JSONObject(PClass.ReadTextFile(m_ac, "token.txt"));
	}

	@Test
	public void sinaAuthorizesStoresTheTokenSharesAndAddsPoints() throws Exception {
		m_ac = AppRun.Start();
		// The balance starts at 0, so the points checked below come from shares only.
		AppRun.Cmd("cmd:Points_Add^cb^0^3^1^telvito^start");
		assertEquals(1, Share("sina", "hello"));
		JSONObject token = TokenFile();
		// The stored timeout is an absolute time in milliseconds, later than now for a fresh
		// token.
		assertTrue(token.getLong("timeout") > System.currentTimeMillis());
		assertEquals("86400", token.getString("expires_in"));
		assertEquals(1, Share("sina", "again"));
		assertEquals("a stored token is reused", token.getString("token"), TokenFile().getString("token"));
		AppRun.Cmd("cmd:Points_Refresh^cb");
		// Two successful shares after a start of 0 give 10, 5 for each.
		assertEquals(10, Page.Reply("cb").getLong("points"));

		// A timeout of 1 ms after the epoch has long passed, so the next share authorizes again
		// and stores a different token.
		PClass.WriteTextFile(m_ac, "token.txt", token.put("timeout", 1).toString());
		assertEquals(1, Share("sina", "expired"));
		assertNotEquals(token.getString("token"), TokenFile().getString("token"));
	}

	@Test
	public void tokenFileRules() throws Exception {
		m_ac = AppRun.Start();
		PClass.WriteTextFile(m_ac, "token.txt", "{\"timeout\":");
		// A truncated file yields a timeout of 0 rather than an exception.
		assertEquals(0L, (long) YSSinaWeibo.ReadTimeOut(m_ac));
		PClass.WriteTextFile(m_ac, "token.txt", "{\"TencentWeibo_oauth_Token\":\"t\",\"TencentWeibo_oauth_Secret\":\"s\"}");
		// Writing the Sina token keeps the Tencent keys already in the same file.
		assertTrue(YSSinaWeibo.WriteToken(m_ac, "u1", "tok", "60"));
		assertEquals("t", YSTencentWeibo.ReadTencentWeiboToken(m_ac).getOauthToken());
		assertEquals("tok", YSSinaWeibo.ReadToken(m_ac));
		assertFalse(YSSinaWeibo.ReadCreateFriend(m_ac, "f1"));
		// Marking a friend as followed leaves the stored token readable.
		YSSinaWeibo.WriteCreateFriend(m_ac, "f1");
		assertTrue(YSSinaWeibo.ReadCreateFriend(m_ac, "f1"));
		assertEquals("tok", YSSinaWeibo.ReadToken(m_ac));

		YSSinaWeibo.SetAppFriend("u9");
		YSSinaWeibo.SetAppFriend("");
		assertEquals("an empty uid keeps the old one", "u9", YSSinaWeibo.CONSUMER_UID);
		// An empty friend makes the app's own user the friend.
		YSTencentWeibo.SetAppFriend("");
		assertEquals(YSTencentWeibo.AppUserName, YSTencentWeibo.FriendUserName);
	}

	@Test
	public void sinaCancelledAuthorizationReportsFailure() throws Exception {
		m_ac = AppRun.Start();
		final List<Integer> got = new ArrayList<Integer>();
		new AuthDialogListener(m_ac, "m", "", new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				got.add(msg.what);
			}
		}).onCancel();
		AppRun.Idle();
		assertEquals("[2]", got.toString());
	}

	@Test
	public void tencentAuthorizesFollowsAndPosts() throws Exception {
		m_ac = AppRun.Start();
		AppRun.Cmd("cmd:Points_WeiboSend^cb^tencent^hello^5^weiboshare^friend1");
		// With no stored Tencent token, the share first shows an authorization dialog.
		assertTrue(AppRun.Dialogs.get(AppRun.Dialogs.size() - 1).isShowing());
		// A verifycode callback completes authorization, and the pending share then posts.
		AppRun.Auth("http://open.example/cb?checkType=verifycode&v=654321");
		assertEquals(1, Page.Reply("cb").getInt("result"));
		// The extra friend1 argument is followed: the friends check for that name answers true.
		String check = new FriendsAPI("1.0").check(YSTencentWeibo.ReadTencentWeiboToken(m_ac), "json", "friend1", "", "1");
		assertTrue(new JSONObject(check).getJSONObject("data").getBoolean("friend1"));
		int dialogs = AppRun.Dialogs.size();
		assertEquals(1, Share("tencent", "again"));
		assertEquals("a stored token posts at once", dialogs, AppRun.Dialogs.size());
	}

	@Test
	public void twitterAuthorizesPostsAndReportsFailures() throws Exception {
		m_ac = AppRun.Start();
		AppRun.Cmd("cmd:Points_WeiboSend^cb^twitter^hello^5^weiboshare");
		// A callback without oauth_verifier fails authorization with a toast and posts nothing.
		AppRun.Auth(YSTwitter.CALLBACK_URL + "?oauth_token=x");
		assertEquals("no verifier: authorization failed", "授权失败！", AppRun.Toasts.get(AppRun.Toasts.size() - 1));
		AppRun.Cmd("cmd:Points_WeiboSend^cb^twitter^hello^5^weiboshare");
		AppRun.Auth(YSTwitter.CALLBACK_URL + "?oauth_token=x&oauth_verifier=v1");
		assertEquals(1, Page.Reply("cb").getInt("result"));
		int dialogs = AppRun.Dialogs.size();
		assertEquals(1, Share("twitter", "again"));
		assertEquals("a stored token posts at once", dialogs, AppRun.Dialogs.size());

		// A stored token the service does not accept makes the post fail with result 0.
		PClass.WriteTextFile(m_ac, "token.txt", "{\"Twitter_oauth_Token\":\"1-unknown\",\"Twitter_oauth_Secret\":\"s\"}");
		assertEquals(0, Share("twitter", "refused"));
	}

	@Test
	public void wechatSharesToEachSceneOnlyWithWeChat() throws Exception {
		m_ac = AppRun.Start();
		// Without the WeChat package installed, nothing is sent.
		assertEquals(0, Share("wechat", "hi"));
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		wx.signatures = new Signature[] { new Signature("0a0b0c") };
		wx.applicationInfo = new ApplicationInfo();
		wx.applicationInfo.packageName = wx.packageName;
		shadowOf(m_ac.getPackageManager()).installPackage(wx);
		String[] types = { "wechat", "wechat1", "wechat2" };
		// wechat, wechat1 and wechat2 send to scenes 0, 1 and 2, each as a text message started in
		// the WeChat package.
		for (int scene = 0; scene < 3; scene++) {
			assertEquals(1, Share(types[scene], "hi" + scene));
			Intent sent = AppRun.Started.get(AppRun.Started.size() - 1);
			assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
			assertEquals("hi" + scene, sent.getStringExtra("_wxtextobject_text"));
			assertEquals(scene, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
		}
	}
}
