/*
 * Hosts the app's HTML front end in one WebView and connects it to native code through YSHtml.
 * onCreate stores the launch parameter and picks the start page: a bundled asset, or a development
 * server when the channel id string matches one of three values. It then configures the WebView,
 * empties the WebView cache directory, loads the page and reports a new bundle version. Each
 * lifecycle callback forwards its own numeric code to the page through YSHtml.CallHtmlAppAction.
 * The WebView and the context sit in static fields so that RunWebViewCmd and GetWebViewContext can
 * reach the live page from elsewhere.
 */
package com.telvito.webapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CacheManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvito.ad.ADScore;
import com.telvito.ad.Advert;
import com.telvito.examacd.R;
import com.zrd.common.ZrdCommon.ZrdLog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_WebView extends Activity {
	JSONObject m_jsonMap;
	ProgressDialog m_proDialog;
	/**
	 * Static so that RunWebViewCmd can run script without an instance; null until onCreate looks
	 * up the view.
	 */
	static WebView m_WebView = null;
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {

			// Downloads are handed to whichever app handles ACTION_VIEW for the URL, instead of
			// being saved by the WebView.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);

		}
	}
	/**
	 * Set to this activity in onCreate and used by the anonymous clients for dialogs, logging and
	 * network calls.
	 */
	static Context m_ct = null;
	String m_url;
	/**
	 * Asset URL prefix that the start page is resolved against unless a development server is
	 * chosen.
	 */
	final String f_urlBase = "file:///android_asset/";

	@Override
	protected void onDestroy() {
		ADScore.Destroy(this);
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		YSHtml.CallHtmlAppAction(m_WebView, 6);
		Log.i("ZRD", "###:onLowMemory");
	}

	/**
	 * Empties a directory tree depth-first: files are deleted directly and each subdirectory is
	 * emptied by recursion and then deleted, so the directory passed in remains and only its
	 * contents go. A null, missing or non-directory path does nothing.
	 */
	public void DeletePath(File path) {
		if (path == null)
			return;

		if (path.exists() && path.isDirectory()) {

			for (File file : path.listFiles()) {
				if (file.isFile()) {
					file.delete();
				} else {
					// 递规的方式删除文件夹
					DeletePath(file);
					file.delete();
				}
			}
		}
	}

	public static Context GetWebViewContext() {
		return m_ct;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// When an intent is present, a missing RunParam extra is stored as the string none, so
		// YSHtml.m_runParam is not set to null here.
		ZrdLog.SetLevel(1);
		// 接收参数
		Intent intent = this.getIntent();
		if (intent != null) {
			String runParam = intent.getStringExtra("RunParam");
			if (runParam == null)
				runParam = "none";

			ZrdLog.Log("RunParam=" + runParam);

			YSHtml.m_runParam = runParam;
		} else {
			ZrdLog.Log("RunIntent is null");
		}

		super.onCreate(savedInstanceState);

		YSTest.CheckWebContext(this);

		ZrdLog.SetLevel(1);

		ZrdLog.Log("**************Start1**********************");

		setContentView(R.layout.webview);

		YSWeChat.regToWx(this);

		// GOOGLE 广告监测
		ADScore.GoogleCheck(this);

		m_ct = this;

		m_url = f_urlBase + "release/code/html/indexAndroid.html";

		// 连接到测试服务器
		int tagDebug = 0;
		String ip = "";
		String bid = "";
		String cid = "";
		bid = m_ct.getPackageName();
		cid = m_ct.getString(R.string.app_CHANEL_ID);
		ZrdLog.Log("bid=" + bid + ";cid=" + cid);
		if (cid.equals("102")) {
			tagDebug++;
			ZrdLog.Log("tagDebug=2");
			ip = "192.168.2.55";
		} else if (cid.equals("101")) {
			tagDebug++;
			ZrdLog.Log("tagDebug=2");
			ip = "192.168.2.180";
		} else if (cid.equals("108")) {
			tagDebug++;
			ZrdLog.Log("tagDebug=2");
			ip = "192.168.2.182";
		} else {
			ZrdLog.Log("tagDebug 108");
		}

		if (tagDebug >= 1) {
			String path = "";

			// The server folder comes from the package name: three packages map to fixed folder
			// names, and any other package becomes its name with the leading prefix removed by the
			// replace call.
			if (bid.equals("com.telvito.chengyu")) {
				path = "ChengYuStudy";
			} else if (bid.equals("com.zrd.yueyu")) {
				path = "YueYuStudy";
			} else if (bid.equals("com.telvito.yueyusong")) {
				path = "YSSong";
			} else {
				path = bid.replace("com.telvito.", "");
			}
			// The ~ip and ~path placeholders are filled by string replacement, then the same
			// relative page path as in the asset case is appended.
			m_url = "http://~ip/~path/"
					.replace("~ip", ip).replace("~path", path) + "release/code/html/indexAndroid.html";
		}

		YSHtml.SetWorkPath(m_ct.getPackageName());

		// 广告
		Advert.SetAdvertLayoutHeight(m_ct, R.id.Advert);

		YSHtml.AppDecodeFile(m_ct, "release/res/jsmap");

		m_WebView = (WebView) findViewById(R.id.webview);
		m_WebView.requestFocusFromTouch();

		// Webview的各项设置
		WebSettings webSettings = m_WebView.getSettings();

		// 缓存参数
			webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
			String appCachePath = getApplicationContext().getDir("cache",
					Context.MODE_PRIVATE).getPath();
			webSettings.setAppCachePath(appCachePath);
			ZrdLog.Log("AppCachePath:" + appCachePath);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBuiltInZoomControls(false);
			webSettings.setAllowFileAccess(true);
	
			webSettings.setGeolocationEnabled(true);
			webSettings.setSavePassword(false);
	
			webSettings.setDomStorageEnabled(true);
			webSettings.setDatabaseEnabled(true);
	
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	
			webSettings
					.setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级

		m_WebView.setVerticalScrollBarEnabled(false);
		m_WebView.setHorizontalScrollBarEnabled(false);
		m_WebView.setDownloadListener(new MyWebViewDownLoadListener());
		m_WebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		m_WebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				ZrdLog.Log("UrlLoading url=" + url);

				YSHtml.SendLog( m_ct, "shouldOverrideUrlLoading", url);
				
				// Takes the first seven characters, or the whole URL when it is shorter, so the
				// prefix check cannot throw on short URLs.
				String pre7 = url.substring(0, Math.min(7, url.length()));
				if (pre7.equals("mailto:")) {
					// mailto links are ignored
				} else {
					YSHtml.UrlLoad(m_ct, view, url);
				}

				// Returning true keeps the WebView from navigating by itself: every non-mailto
				// link goes through YSHtml.UrlLoad and mailto links are dropped.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				ZrdLog.Log("###onPageFinished" + url);
				YSHtml.SendLog( m_ct, "onPageFinished", url);
				// 清除路径下所有文件
				File aCacheDir = CacheManager.getCacheFileBaseDir();
				if (aCacheDir != null && aCacheDir.exists()) {
					ZrdLog.Log(String.format("###[%s]", aCacheDir.getAbsolutePath()));
					File aCacheDir2 = new File(aCacheDir.getParent());
					ZrdLog.Log(String.format("###[%s]", aCacheDir2.getAbsolutePath()));
					DeletePath(aCacheDir2);
				}
			}
		});

		m_WebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onConsoleMessage(String message, int lineNumber,
					String sourceID) {
				super.onConsoleMessage(message, lineNumber, sourceID);
				Log.i("ZRD", String.format("%s[%d]:%s", sourceID, lineNumber, message));
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Turns script alerts into native dialogs that cannot be cancelled. The page waits
				// until OK calls result.confirm(), because returning true tells the WebView the
				// alert is handled here.
				AlertDialog.Builder b = new AlertDialog.Builder(m_ct);
				b.setTitle("Alert");
				b.setMessage(message);
				b.setPositiveButton(android.R.string.ok,
						new AlertDialog.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						});
				b.setCancelable(false);
				b.create();
				b.show();
				return true;
			}

		});

		// Exposes ShowLog to page script under the name android, so script can call
		// android.ShowLog to write to the native log.
		m_WebView.addJavascriptInterface(new Object() {
			public void ShowLog(String log) {
				ZrdLog.Log("********************************");
				ZrdLog.Log("Javascript Log=" + log);
			}
		}, "android");

		// Long presses are consumed after the hit-test type is logged, which suppresses the
		// WebView's default long-press handling.
		m_WebView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				WebView aWebView = (WebView) v;
				WebView.HitTestResult hr = aWebView.getHitTestResult();
				ZrdLog.Log(String.format("hitTestResult[%d]", hr.getType()));
				return true;
			}
		});

		try {
			File aCacheDir = CacheManager.getCacheFileBaseDir();
			if (aCacheDir != null && aCacheDir.exists()) {
				ZrdLog.Log(String.format("###[%s]", aCacheDir.getAbsolutePath()));
				File aCacheDir2 = new File(aCacheDir.getParent());
				ZrdLog.Log(String.format("###[%s]", aCacheDir2.getAbsolutePath()));
				DeletePath(aCacheDir2);
				// The startup pass also deletes the emptied directory and logs whether it is gone.
				aCacheDir2.delete();
				if (!aCacheDir2.exists()) {
					ZrdLog.Log("###delete ok");
				} else {
					ZrdLog.Log("###delete no ok");
				}
			}
			
			ZrdLog.Log(String.format("LoadUrl:[%s]", m_url));
			m_WebView.loadUrl(m_url);
			YSHtml.SendLog( m_ct, "loadUrl", m_url);
			
			SendActiveNewVersion();
		} catch (Exception e) {
			// Any exception from cleanup, loading or version reporting is printed and swallowed,
			// so onCreate still completes.
			e.printStackTrace();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		ZrdLog.Log("###:onPause");
		// Each lifecycle callback sends a different code to the page; what a code means is up to
		// the page's handler.
		YSHtml.CallHtmlAppAction(m_WebView, 3);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		YSHtml.CallHtmlAppAction(m_WebView, 5);
		ZrdLog.Log("###:onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();

		ZrdLog.Log("###:onResume");
		YSHtml.CallHtmlAppAction(m_WebView, 4);
		YSTest.ClearWebContext();
	}

	@Override
	protected void onStart() {
		super.onStart();
		ZrdLog.Log("###:onStart");

		YSHtml.CallHtmlAppAction(m_WebView, 1);

	}

	@Override
	protected void onStop() {
		super.onStop();
		YSHtml.CallHtmlAppAction(m_WebView, 2);

		YSTest.onWebViewStop(m_ct);
	}

	/**
	 * Reports the installed bundle version once per new version. The last successfully reported
	 * version is kept in the AppInfo preferences under bundleVer, and only when it differs from
	 * the current one is the upload URL built and requested. The stored value changes only when
	 * the reply has RetCode 1, so a failed report is attempted again the next time onCreate runs.
	 */
	public void SendActiveNewVersion() {

		// 上一个版本
		SharedPreferences aSaf = this.getSharedPreferences("AppInfo", 0);
		// The empty default compares unequal to any non-empty current version, so a first run
		// sends a report.
		String aPreVer = aSaf.getString("bundleVer", "");
		JSONObject json = YSHtml.AppSystemInfoJSon(m_ct);
		String aUrl;
		String aUrl2 = "http://log.example/web_uploadinfo.php";
		String aCurVer;
		try {
			aCurVer = json.getString("bundleVer");
			ZrdLog.Log("pre ver = " + aPreVer);
			ZrdLog.Log("cur ver = " + aCurVer);
			if (!aPreVer.equals(aCurVer)) {
				aUrl = aUrl2 + "?Platform=" + json.getString("platform") + "&BundleId="
						+ json.getString("bundleId") + "&BundleVer=" + aCurVer
						+ "&ChannelId=" + json.getString("channelId") + "&DevId="
						+ json.getString("devId");

				final String curVer = aCurVer;
				final SharedPreferences saf = aSaf;

				// Created on the UI thread in onCreate, so replies are handled there. msg.obj is
				// cast to a Bundle that carries RetCode.
				Handler aHd = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);

						Bundle bundle = (Bundle) msg.obj;
						int aRetCode = bundle.getInt("RetCode");
						ZrdLog.Log("RetCode = " + aRetCode);
						if (aRetCode == 1) {
							SharedPreferences.Editor edit = saf.edit();
							edit.putString("bundleVer", curVer);
							edit.commit();
						}
					}
				};

				YSHtml.GetDataByUrl_Run(m_ct, aUrl, null, aHd);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	public static void RunWebViewCmd(String cmd) {
		if (m_WebView != null) {
			// Runs the command and then the page's g_callApp.onReturn(); for cmd foo(1) the loaded
			// URL is javascript:foo(1);g_callApp.onReturn();. Nothing runs before onCreate has set
			// the WebView.
			String aUrl = String.format("javascript:%s;g_callApp.onReturn();", cmd);
			ZrdLog.Log("**RunWebViewCmd=" + cmd);
			m_WebView.loadUrl(aUrl);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys adjust the music stream and show the system volume UI.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		}

		// 屏蔽物理按键的
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Back goes to the page only on the first press, not on auto-repeats, and only after
			// YSHtml reports that initialization has finished.
			if (YSHtml.GetInitFinished() == 1) {
				YSHtml.CallHtmlGoBack(m_WebView);
			}
		}
		// Every key is reported as handled, so back never finishes the activity through the
		// default path and no key reaches super.onKeyDown.
		return true;
	}
}
