package com.telvito.webapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.WebView;


import com.telvito.examacd.R;
import com.telvito.webservice.WebService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.twitter.TwitterApi;

/**
 * The host's part: starts the app as Android does, Robolectric being the device, feeds the page's
 * URLs from the system property cmds to the WebView's client (auth:URL to the authorization
 * dialog's WebView, as its page redirecting there; key:CODE as a key pressed), then closes the
 * activity as the device does when the app is left, and prints what the app does:
 * each URL it loads into a WebView, each activity it starts, toasts and dialogs.
 * mvn -q test -Dtest=AppRun -Dcmds="cmd:getSystemInfo^cb"
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
	// every URL the app loads into a WebView, in order
	public static final List<String> Loaded = Collections.synchronizedList(new ArrayList<String>());
	public static final List<Intent> Started = new ArrayList<Intent>();
	public static final List<String> Toasts = new ArrayList<String>();
	public static final List<Dialog> Dialogs = new ArrayList<Dialog>();
	private static ActivityController<? extends Activity_WebView> Launched;

	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		@Implementation
		protected void loadUrl(String url) {
			// as the device's WebView, which takes calls on the main thread only
			if (Looper.myLooper() != Looper.getMainLooper())
				throw new IllegalStateException("A WebView method was called on thread " + Thread.currentThread().getName());
			Loaded.add(url);
			System.out.println("loadUrl: " + url);
			super.loadUrl(url);
		}
	}

	// the device's recorder, which ends at the maximum duration
	@Implements(MediaRecorder.class)
	public static class TimedMediaRecorder extends ShadowMediaRecorder {
		@RealObject
		private MediaRecorder m_real;

		@Implementation
		protected void start() {
			super.start();
			if (getMaxDuration() > 0)
				new Handler(Looper.getMainLooper()).postDelayed(() -> {
					if (getState() == STATE_RECORDING && getInfoListener() != null)
						getInfoListener().onInfo(m_real, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
				}, getMaxDuration());
		}
	}

	// the stand-ins of the web service and Twitter's API, the device's id, SD card and media (a second each), then the manifest's launcher
	// activity through create, start and resume
	public static Activity_WebView Start() throws Exception {
		Loaded.clear();
		Started.clear();
		Toasts.clear();
		Dialogs.clear();
		WebService.Start();
		TwitterApi.Start();
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity_WebView> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity_WebView.class);
		Launched = Robolectric.buildActivity(launcher, launch).setup();
		Idle();
		return Launched.get();
	}

	// a URL the page navigates to, as the WebView hands it to its client
	public static void Cmd(String url) {
		Navigate(url);
		Idle();
	}

	// the same, without waiting for what the app does with it
	public static void Navigate(String url) {
		WebView wv = Activity_WebView.m_WebView;
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
	}

	// the authorization page in the last dialog navigating to url, as its WebView tells its client
	public static void Auth(String url) {
		WebView wv = (WebView) Dialogs.get(Dialogs.size() - 1).findViewById(R.id.wvAuth);
		shadowOf(wv).getWebViewClient().onPageStarted(wv, url, null);
		Idle();
	}

	// a key pressed and released on the device
	public static void Key(int keyCode) {
		Activity_WebView ac = (Activity_WebView) Activity_WebView.m_ct;
		ac.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		ac.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		Idle();
	}

	// runs the main looper, time going on, until the app has been quiet for a second
	public static void Idle() {
		int seen = -1;
		for (int quiet = 0, i = 0; quiet < 20 && i < 1200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
			int now = Loaded.size() + Report();
			quiet = now == seen ? quiet + 1 : 0;
			seen = now;
		}
	}

	private static int Report() {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; Started.add(i))
			System.out.println("startActivity: " + i + " " + i.getExtras());
		if (Toasts.size() < ShadowToast.shownToastCount()) {
			Toasts.add(ShadowToast.getTextOfLatestToast());
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = Dialogs.size(); i < dialogs.size(); i++) {
			Dialog d = dialogs.get(i);
			Dialogs.add(d);
			System.out.println("dialog: " + shadowOf(d).getTitle()
					+ (d instanceof AlertDialog ? " " + shadowOf((AlertDialog) d).getMessage() : ""));
		}
		return Started.size() + Toasts.size() + Dialogs.size();
	}

	@Test
	public void run() throws Exception {
		Start();
		for (String url : System.getProperty("cmds", "").trim().split("\\s+")) {
			if (url.startsWith("auth:"))
				Auth(url.substring(5));
			else if (url.startsWith("key:"))
				Key(Integer.parseInt(url.substring(4)));
			else if (url.length() > 0)
				Cmd(url);
		}
		Launched.pause().stop().destroy();
		Idle();
		assertTrue(Loaded.contains("file:///android_asset/release/code/html/indexAndroid.html"));
	}
}
