/*
 * Plays video in a portrait screen through a YSVideoPlayer built on the layout's surface view and
 * seek bar. onCreate attaches the three buttons and the seek bar to the inner listeners, creates
 * the player, and plays the string under "VideoUrl" at once if the starting intent carries extras.
 * The play button opens the bundled asset test.mp4, while pause and stop go straight to the
 * player. The listeners reach the player through the outer field, so they depend on onCreate
 * having assigned it.
 */
package com.telvito.webapp;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.telvito.examacd.R;
import com.zrd.common.ZrdCommon.ZrdLog;

import java.io.IOException;

public class Activity_VideoView extends Activity {

	private YSVideoPlayer player;

	private SurfaceView surfaceView;

	private Button btnPlayUrl;

	private Button btnPause;
	private Button btnStop;
	private SeekBar skbProgress;

	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		/**
		 * Target position in milliseconds, kept between onProgressChanged and onStopTrackingTouch
		 * so the seek happens once, when the thumb is released.
		 */
		int progress;

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			try {
				// Scales bar position to media time: with duration 120000 ms, max 100 and progress
				// 25, the target is 120000*25/100 = 30000 ms; multiplying first keeps integer
				// division from dropping the fraction.
				this.progress = player.mediaPlayer.getDuration() * progress
						/ seekBar.getMax();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			player.mediaPlayer.seekTo(progress);
		}
	}

	class ClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Each button gets its own ClickEvent, and the action is chosen by comparing the
			// clicked view with the stored button fields.
			if (v == btnPause) {
				player.pause();
			} else if (v == btnPlayUrl) {
				AssetManager am = v.getContext().getAssets();
				try {
					String strFileName = "test.mp4";
					// A missing asset throws IOException, which is only printed and logged, so
					// nothing plays.
					AssetFileDescriptor afd = am.openFd(strFileName);
					player.playAsset(afd);
				} catch (IOException e) {
					e.printStackTrace();
					Log.i("ZRD", "open asset file error:"); 
				}

			} else if (v == btnStop) {
				player.stop();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		ZrdLog.Log("32");

		surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView1);
		btnPlayUrl = (Button) this.findViewById(R.id.btnPlayUrl);
		btnPlayUrl.setOnClickListener(new ClickEvent());
		btnPause = (Button) this.findViewById(R.id.btnPause);
		btnPause.setOnClickListener(new ClickEvent());
		btnStop = (Button) this.findViewById(R.id.btnStop);
		btnStop.setOnClickListener(new ClickEvent());
		skbProgress = (SeekBar) this.findViewById(R.id.skbProgress);
		skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		ZrdLog.Log("46");
		// Created after the listeners are attached.
		player = new YSVideoPlayer(this.surfaceView, skbProgress);

		ZrdLog.Log("48");
		Bundle bd = getIntent().getExtras();
		// Without extras the screen waits for the play button; with extras but no VideoUrl key,
		// getString returns null and that null is passed to playYSUrl.
		if(bd != null){
			String src = bd.getString("VideoUrl");
			player.playYSUrl(src);
		}
	}

}
