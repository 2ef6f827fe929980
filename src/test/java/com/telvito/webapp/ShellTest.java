/*
 * Checks the activity shell around the page: start-up and WebView setup, lifecycle and key events,
 * external links, alerts, shell commands and notifications. What reaches the page is read from
 * AppRun.Loaded, either as YSPage actions through ActionsFrom or as callback replies through Page.
 * Activities and intents the app starts are read from AppRun.Started. The init-finished flag is
 * static and shared across tests, so tests that depend on it reset it first through
 * NotInitialized.
 */
package com.telvito.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.telvito.examacd.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
	// the app's init flag is static: each test here starts from a page that has not finished init
	private static void NotInitialized() throws Exception {
		// The field is reached through reflection; 0 means init has not finished, and
		// GetInitFinished reads 1 after AppInitFinish.
		Field f = YSHtml.class.getDeclaredField("m_nInitFinished");
		f.setAccessible(true);
		f.setInt(null, 0);
	}

	private static List<String> ActionsFrom(int index) {
		List<String> got = new ArrayList<String>();
		for (String url : AppRun.Loaded.subList(index, AppRun.Loaded.size()))
			if (url.startsWith("javascript:YSPage."))
				got.add(url.substring(18, url.indexOf(';')));
		return got;
	}

	private static Intent LastStarted() {
		return AppRun.Started.get(AppRun.Started.size() - 1);
	}

	@Test
	public void startUpPassesRunParamAndSetsUpTheWebView() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppRun.Start();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("RunParam", "notice7");
		// The activity built from this launch intent is the one whose RunParam getSystemInfo
		// reports below.
		Robolectric.buildActivity(Activity_WebView.class, launch).setup();
		AppRun.Cmd("cmd:getSystemInfo^cb");
		assertEquals("notice7", Page.Reply("cb").getString("RunParam"));
		assertEquals("com.telvito.examacd", Page.Reply("cb").getString("bundleId"));
		assertEquals("1.0", Page.Reply("cb").getString("verName"));

		WebView wv = Activity_WebView.m_WebView;
		assertTrue(wv.getSettings().getJavaScriptEnabled());
		assertTrue(wv.getSettings().getDomStorageEnabled());
		assertNotNull(shadowOf(wv).getWebChromeClient());
		// Start-up sends WeChat's app-register broadcast.
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(i.getAction())));

		Object js = shadowOf(wv).getJavascriptInterface("android");
		Method showLog = js.getClass().getMethod("ShowLog", String.class);
		showLog.setAccessible(true);
		// ShowLog is the page's log bridge; its text is logged under tag ZRD with a "Javascript
		// Log=" prefix.
		showLog.invoke(js, "from the page");
		// Console messages are logged as source[line]:message.
		shadowOf(wv).getWebChromeClient().onConsoleMessage("console line", 3, "page.js");
		String log = ShadowLog.getLogsForTag("ZRD").toString();
		assertTrue(log.contains("Javascript Log=from the page"));
		assertTrue(log.contains("page.js[3]:console line"));
	}

	@Test
	public void lifecycleKeysAndInitReachThePageOnlyAfterInit() throws Exception {
		NotInitialized();
		Activity_WebView ac = AppRun.Start();
		ActivityController<Activity_WebView> ctl = Robolectric.buildActivity(Activity_WebView.class).setup();
		ac = ctl.get();
		AppRun.Key(KeyEvent.KEYCODE_BACK);
		// Before init finishes, even the back key sends nothing to the page.
		assertEquals(Arrays.asList(), ActionsFrom(0));

		AppRun.Cmd("cmd:AppInitFinish^none");
		// Finishing init collapses the welcome image to height 0.
		assertEquals(0, ac.findViewById(R.id.ivWelcome).getLayoutParams().height);
		assertEquals(1, YSHtml.GetInitFinished());
		int from = AppRun.Loaded.size();
		ctl.pause().stop().restart().resume();
		ac.onLowMemory();
		AppRun.Key(KeyEvent.KEYCODE_BACK);
		// Each lifecycle step from pause through resume, and then the low-memory call, reaches the
		// page as onAppAction with its own code, in call order, before the back key.
		assertEquals(Arrays.asList("onAppAction(3)", "onAppAction(2)", "onAppAction(5)", "onAppAction(1)",
				"onAppAction(4)", "onAppAction(6)", "onKeyCodeBack()"), ActionsFrom(from));

		AudioManager am = (AudioManager) ac.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Volume keys move the music stream by one step each way and are consumed.
		assertTrue(ac.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(volume + 1, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(ac.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(volume, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue("every key is consumed", ac.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
	}

	@Test
	public void initFinish1DoesTheSameWithoutAds() throws Exception {
		NotInitialized();
		Activity_WebView ac = AppRun.Start();
		// Earlier log lines are cleared, so the ad check below sees only this init.
		ShadowLog.clear();
		YSHtml.AppInitFinish1(ac, Activity_WebView.m_WebView, new ArrayList<String>());
		assertEquals(1, YSHtml.GetInitFinished());
		assertEquals(0, ac.findViewById(R.id.ivWelcome).getLayoutParams().height);
		// No ADScore.Init line means this init path did not start ads.
		assertFalse(ShadowLog.getLogsForTag("ZRD").toString().contains("ADScore.Init"));
	}

	@Test
	public void linksOpenOutsideTheApp() throws Exception {
		AppRun.Start();
		AppRun.Cmd("http://example.com/page");
		// An http link is handed to an outside activity rather than loaded in the WebView.
		assertEquals("http://example.com/page", LastStarted().getDataString());
		int started = AppRun.Started.size();
		AppRun.Cmd("mailto:someone@example.com");
		assertEquals("mailto is ignored", started, AppRun.Started.size());
		// A download is also handed out as a view of its URL.
		shadowOf(Activity_WebView.m_WebView).getDownloadListener().onDownloadStart("http://example.com/f.zip", "", "", "", 1);
		AppRun.Idle();
		assertEquals("http://example.com/f.zip", LastStarted().getDataString());
		AppRun.Cmd("cmd:OpenBySystem^cb^http%3A%2F%2Fexample.com%2Fsys");
		assertEquals(Intent.ACTION_VIEW, LastStarted().getAction());
		assertEquals("http://example.com/sys", LastStarted().getDataString());
		// With an empty callback field, the URL is still read from the third field.
		AppRun.Cmd("cmd:OpenBySystem^^http%3A%2F%2Fexample.com%2Fnocallback");
		assertEquals("an empty callback keeps the argument in place", "http://example.com/nocallback", LastStarted().getDataString());
		// tel:1 is shorter than the seven characters of mailto:, and is still opened.
		AppRun.Cmd("tel:1");
		assertEquals("a link shorter than mailto:", "tel:1", LastStarted().getDataString());
		AppRun.Cmd("cmd:moreApp^cb");
		// The app list URL carries the platform, bundle id and version.
		assertEquals("http://127.0.0.1:18080/applist.php?Platform=ANDROID&BundleID=com.telvito.examacd&BundleVer=1.0",
				LastStarted().getDataString());
	}

	@Test
	public void alertWaitsForOk() throws Exception {
		AppRun.Start();
		final boolean[] confirmed = { false };
		JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
		WebView wv = Activity_WebView.m_WebView;
		// Returning true means the app takes over the alert and shows its own dialog.
		assertTrue(shadowOf(wv).getWebChromeClient().onJsAlert(wv, "file:///x", "Saved", result));
		AppRun.Idle();
		AlertDialog dialog = (AlertDialog) AppRun.Dialogs.get(AppRun.Dialogs.size() - 1);
		assertEquals("Saved", shadowOf(dialog).getMessage().toString());
		// The page's alert is not confirmed until OK is pressed.
		assertFalse(confirmed[0]);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.Idle();
		assertTrue(confirmed[0]);
	}

	@Test
	public void wallInterstitialQuitRedrawReloadAndCommands() throws Exception {
		Activity_WebView ac = AppRun.Start();
		AppRun.Cmd("cmd:Points_ShowWall^cb^x^50");
		assertEquals(1, Page.Reply("cb").getInt("result"));
		// The wall's last argument, 50, is stored as the score per install in sys.ant.ys.
		assertEquals("50", YSHtml.TextFile_Read("sys.ant.ys", YSHtml.File_ScorePerInstall));
		AppRun.Cmd("cmd:Points_ShowInterstitial^cb");
		// The interstitial answers 0, the value ADScore.ShowInterstitial returns when it shows
		// nothing.
		assertEquals(0, Page.Reply("cb").getInt("result"));
		AppRun.Cmd("cmd:RedrawPage^cb");
		// RedrawPage calls the callback with no argument and then g_callApp.onReturn, as the other
		// replies do.
		assertEquals("javascript:cb();g_callApp.onReturn();", AppRun.Loaded.get(AppRun.Loaded.size() - 1));
		AppRun.Cmd("cmd:ReloadApp^cb");
		assertEquals(1, shadowOf(Activity_WebView.m_WebView).getReloadInvocations());
		Activity_WebView.RunWebViewCmd("YSPage.refresh(2)");
		// RunWebViewCmd wraps any script in the same javascript: form ending with
		// g_callApp.onReturn().
		assertEquals("javascript:YSPage.refresh(2);g_callApp.onReturn();", AppRun.Loaded.get(AppRun.Loaded.size() - 1));
		AppRun.Cmd("cmd:Quit^none");
		assertTrue(ac.isFinishing());
	}

	// the notification's icon is the title logo and its tap opens the web view
	private static Intent Tap(Notification n) {
		assertEquals(com.weibo.android.R.drawable.title_logo, n.icon);
		// The saved intent is what the notification's PendingIntent would start.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Activity_WebView.class.getName(), tap.getComponent().getClassName());
		return tap;
	}

	@Test
	public void notificationsOpenTheAppOnTap() throws Exception {
		AppRun.Start();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		YSHtml.Notify("tick", "Title", "Text", "fromNotify");
		assertEquals("fromNotify", Tap(shadowOf(nm).getNotification(YSHtml.m_idxNotice)).getStringExtra("RunParam"));
		YSHtml.Notify1("tick", "Title1", "Text1");
		// Notify1 and Notify2 both post under id 1, so the second replaces the first.
		Tap(shadowOf(nm).getNotification(1));
		YSHtml.Notify2("tick", "Title2", "Text2", "fromNotify2");
		assertEquals("fromNotify2", Tap(shadowOf(nm).getNotification(1)).getStringExtra("RunParam"));

		// Without a stored activity context, the notification is posted with no tap intent.
		Activity_WebView.m_ct = null;
		YSHtml.Notify("tick", "Title", "Text", "x");
		assertNull("no activity: no tap action", shadowOf(nm).getNotification(YSHtml.m_idxNotice).contentIntent);
	}
}
