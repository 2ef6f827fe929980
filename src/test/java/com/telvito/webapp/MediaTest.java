/*
 * Drives the app's media commands through AppRun and checks what the page gets back, as short
 * strings built by Run from the JSON of each callback. Speech, audio playback, recording and the
 * video screen are covered in turn. ShadowMediaPlayer's media info provider sets each clip's
 * length, which decides whether a play has ended by the time its replies are read. Each test first
 * calls AppRun.Start.
 */
package com.telvito.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

import com.telvito.examacd.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	// the cmd values of what the page gets from cmd on
	private static List<String> Run(String cmd) throws Exception {
		// Replies are read from this index on, so callbacks from earlier commands in the same test
		// are not counted.
		int from = AppRun.Loaded.size();
		AppRun.Cmd(cmd);
		List<String> got = new ArrayList<String>();
		for (JSONObject jo : Page.Replies("cb", from))
			got.add(jo.getString("cmd") + "/" + jo.getString("status") + (jo.has("progress") ? "/" + jo.get("progress") : ""));
		return got;
	}

	@Test
	public void speechReportsProgressReplaysAndStops() throws Exception {
		AppRun.Start();
		// The synthesizer reports progress as 100*pos/len; "Hello world" has 11 characters, so 27,
		// 54 and 81 are positions 3, 6 and 9, and only these reach the page after 0 and before
		// end.
		List<String> speech = Arrays.asList("play/1", "progress/1/0", "progress/1/27", "progress/1/54", "progress/1/81", "end/1");
		assertEquals(speech, Run("cmd:ttsStart^cb^Hello%20world^4"));
		// A trailing argument that is not JSON leaves the speech and its replies unchanged.
		assertEquals(speech, Run("cmd:ttsStart^cb^Hello%20world^4^not%20json"));
		assertEquals(Arrays.asList("ttsStop/1"), Run("cmd:ttsStop^cb"));
		// A text of only a space trims to nothing, so the synthesizer completes with an error and
		// the page gets play with status -1.
		assertEquals(Arrays.asList("play/-1"), Run("cmd:ttsStart^cb^%20^4"));
	}

	@Test
	public void failedSpeechLoginAnswersError() throws Exception {
		Activity_WebView ac = AppRun.Start();
		// With no active network the speech login completes with an error.
		shadowOf((ConnectivityManager) ac.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		final List<Integer> got = new ArrayList<Integer>();
		new YSTTS().StartSpeech(ac, new ArrayList<String>(Arrays.asList("ttsStart", "cb", "hi", "4")),
				new Handler(Looper.getMainLooper()) {
					public void handleMessage(android.os.Message msg) {
						got.add(msg.what);
					}
				});
		// The login result is posted to the main looper, so it reaches the handler only after
		// queued work runs.
		AppRun.Idle();
		// The handler gets the error message alone.
		assertEquals(Arrays.asList(YSTTS.m_HandleMsg_Err), got);
	}

	@Test
	public void audioPlaysFromStartAndStops() throws Exception {
		AppRun.Start();
		int from = AppRun.Loaded.size();
		assertEquals(Arrays.asList("play/1", "end/1"), Run("cmd:playStart^cb^test.mp4^0.5"));
		JSONObject play = Page.Replies("cb", from).get(0);
		assertEquals("0.5", play.getString("start"));
		assertEquals("1.0", play.getString("length"));
		assertEquals(Arrays.asList("play/-1"), Run("cmd:playStart^cb^none.mp3^0"));

		// A ten-minute clip is still playing when the replies are read, so only play comes back
		// until playStop.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		assertEquals(Arrays.asList("play/1"), Run("cmd:playStart^cb^test.mp4^0"));
		assertTrue(Run("cmd:playStop^cb").contains("stop/1"));

		// a second play while the first still runs: the first neither stops it nor reports an end
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		from = AppRun.Loaded.size();
		// Navigate sends the command without collecting replies; this player answers under the
		// callback first.
		AppRun.Navigate("cmd:playStart^first^test.mp4^0");
		assertEquals(Arrays.asList("play/1", "end/1"), Run("cmd:playStart^cb^test.mp4^0"));
		assertEquals("the first gets its play and no end", 1, Page.Replies("first", from).size());
	}

	@Test
	public void recordEndsAtMaxOrStopAndPlaysBack() throws Exception {
		AppRun.Start();
		File rec = new File("/data/data/com.telvito.examacd/files/rec.amr");
		try {
			// A maximum of 2 lets the recording end by itself, giving end without a stop, and
			// leaves the file behind.
			assertEquals(Arrays.asList("record/1", "end/1"), Run("cmd:recordStart^cb^rec.amr^2"));
			assertTrue(rec.exists());
			assertEquals(Arrays.asList("play/1", "end/1"), Run("cmd:recordPlay^cb^rec.amr^0"));
			// a second start while the first records: the first's end at its maximum does not stop the second
			int from = AppRun.Loaded.size();
			AppRun.Navigate("cmd:recordStart^first^rec.amr^2");
			// A maximum of 600 keeps this recording going, so only record is reported until
			// recordStop.
			assertEquals(Arrays.asList("record/1"), Run("cmd:recordStart^cb^rec.amr^600"));
			assertEquals(1, Page.Replies("first", from).size());
			assertEquals(Arrays.asList("end/1"), Run("cmd:recordStop^cb"));
		} finally {
			rec.delete();
		}
	}

	@Test
	public void videoScreenPlaysPausesSeeksAndStops() throws Exception {
		AppRun.Start();
		assertEquals(Arrays.asList("play/1"), Run("cmd:playVideoStart^cb^test.mp4"));
		Intent intent = AppRun.Started.get(AppRun.Started.size() - 1);
		assertEquals("test.mp4", intent.getStringExtra("VideoUrl"));

		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		Activity_VideoView video = Robolectric.buildActivity(Activity_VideoView.class, intent).setup().get();
		SeekBar seek = (SeekBar) video.findViewById(R.id.skbProgress);
		// With a 10000 ms clip, 2 s of playback is about 20 on a bar where 50 means half the
		// duration; the range 15 to 25 allows for timing.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		int playing = seek.getProgress();
		assertTrue("the SeekBar follows playback", playing >= 15 && playing <= 25);

		video.findViewById(R.id.btnPause).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(playing, seek.getProgress());

		video.findViewById(R.id.btnPlayUrl).performClick();
		seek.setProgress(50);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		// Seeking to 50 puts playback at 5000 ms, and one more second brings the bar to about 60.
		assertTrue("seeks to half the duration", seek.getProgress() >= 55 && seek.getProgress() <= 65);

		video.findViewById(R.id.btnStop).performClick();
		int stopped = seek.getProgress();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		// After stop the bar no longer advances.
		assertEquals(stopped, seek.getProgress());
	}
}
