/*
 * Plays a video from an asset, a local file or a URL on a SurfaceView through one MediaPlayer, and
 * moves a SeekBar along with playback. The constructor registers for surface callbacks so that the
 * player draws on the surface once it exists. Each play path resets the player and sets the
 * source. start then prepares synchronously, begins playback and starts a progress loop on the
 * constructing thread's Handler that runs every 200 ms.
 */
package com.telvito.webapp;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import com.zrd.common.ZrdCommon;

// Plays a video on the SurfaceView and keeps the SeekBar at position/duration while playing
public class YSVideoPlayer implements SurfaceHolder.Callback {
	public MediaPlayer mediaPlayer = new MediaPlayer();
	private SeekBar m_skbProgress;
	private Context m_ct;
	/**
	 * Bound to the thread that constructs the player, which must have a Looper; progress updates
	 * run on that thread.
	 */
	private Handler m_handler = new Handler();

	private Runnable m_updateProgress = new Runnable() {
		public void run() {
			if (mediaPlayer.isPlaying()) {
				int duration = mediaPlayer.getDuration();
				// Progress is scaled to the bar's max. At 30000 ms of a 120000 ms video with max
				// 100, 100*30000/120000 gives 25. Multiplying first keeps the integer division
				// from rounding down to 0.
				if (duration > 0)
					m_skbProgress.setProgress(m_skbProgress.getMax() * mediaPlayer.getCurrentPosition() / duration);
				// The loop reposts only while playing, so pausing or stopping ends it and the bar
				// stays where it was.
				m_handler.postDelayed(this, 200);
			}
		}
	};

	public YSVideoPlayer(SurfaceView surfaceView, SeekBar skbProgress) {
		m_ct = surfaceView.getContext();
		m_skbProgress = skbProgress;
		surfaceView.getHolder().addCallback(this);
	}

	public void playAsset(AssetFileDescriptor afd) {
		try {
			// reset lets the same player take a new source whatever state it is in.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			start();
		} catch (Exception e) {
			ZrdCommon.ZrdLog.Log("playAsset err=", e.toString());
		}
	}

	// the name resolves as YSPlayer.Init does: local file, else asset, else the string as a URL
	public void playYSUrl(String url) {
		YSPlayer player = new YSPlayer(m_ct);
		try {
			if (player.Init(url) && player.m_FileMode.equals("Asset")) {
				playAsset(m_ct.getAssets().openFd(player.m_Mp3FileName));
				return;
			}
			mediaPlayer.reset();
			// A name that is neither local nor an asset goes to the player as the original url
			// string.
			mediaPlayer.setDataSource(player.m_FileMode.equals("Local") ? player.m_Mp3FileName : url);
			start();
		} catch (Exception e) {
			ZrdCommon.ZrdLog.Log("playYSUrl err=", e.toString());
		}
	}

	private void start() throws Exception {
		// prepare blocks until the source is ready, which for a URL means network I/O on the
		// calling thread.
		mediaPlayer.prepare();
		mediaPlayer.start();
		m_handler.post(m_updateProgress);
	}

	public void pause() {
		if (mediaPlayer.isPlaying())
			mediaPlayer.pause();
	}

	public void stop() {
		if (mediaPlayer.isPlaying())
			mediaPlayer.stop();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		mediaPlayer.setDisplay(holder);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
