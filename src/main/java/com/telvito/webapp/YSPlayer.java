/*
 * Plays an audio file from the app's storage folders or its assets through one MediaPlayer and
 * reports progress through a Handler. Init resolves the name and records whether the source is
 * Local or Asset. Play then loads that source, seeks, starts, and launches a thread that posts a
 * Playing message every 50 ms until playback stops or reaches the end time. m_thread marks the one
 * monitor thread that may stop the player and send End, and Play replaces it while holding the
 * object's lock.
 */
package com.telvito.webapp;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;

import com.zrd.common.ZrdCommon;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class YSPlayer {

	private MediaPlayer mplayer = new MediaPlayer();
	private long m_endTM;

	private volatile Thread m_thread = new Thread();

	Context m_ct;
	String m_Mp3FileName = "";
	String m_FileMode = "";
	Handler m_handler = null;

	public YSPlayer(Context ct) {
		m_ct = ct;
	}

	/**
	 * Checks the external and then the internal package folders before assets, storing the full
	 * path for Local or the asset name for Asset. When it returns false, the previous mode and
	 * name are kept.
	 */
	public boolean Init(String Mp3FileName) {
		boolean b = YSFile.FileExist(m_ct, Mp3FileName, false);
		if (b) {
			File newPath = new File(Environment.getExternalStorageDirectory()
					.getPath()
					+ "/"
					+ m_ct.getPackageName()
					+ "/"
					+ Mp3FileName);
			if (newPath.exists()) {
				m_Mp3FileName = Environment.getExternalStorageDirectory()
						.getPath() + "/" + m_ct.getPackageName() + "/"
						+ Mp3FileName;
			} else {
				// Get file in system
				m_Mp3FileName = "/data/data/" + m_ct.getPackageName() + "/"
						+ Mp3FileName;
			}

			m_FileMode = "Local";
			b = true;
		} else {
			b = YSFile.FileExist(m_ct, Mp3FileName, true);
			if (b) {
				m_FileMode = "Asset";
				m_Mp3FileName = Mp3FileName;
			}
		}
		return b;
	}

	public static final int m_HandleMsg_Start = 0;
	public static final int m_HandleMsg_Playing = 1;
	public static final int m_HandleMsg_End = 2;
	public static final int m_HandleMsg_Err = 3;
	public static final int m_HandleMsg_Stop = 4;

	/**
	 * from and to are in milliseconds, and a to of 0 plays to the file's end. If Init never
	 * succeeded, the mode matches neither branch, prepare throws IllegalStateException and an Err
	 * message is sent.
	 */
	public synchronized void Play(final long from,long to, final Handler handler) {
		// a playback thread still running ends without stopping the player or reporting an end
		m_thread = null;
		if (mplayer.isPlaying())
			mplayer.stop();

		
		m_handler = handler;
		mplayer.reset();
		try {
			if (m_FileMode.equals("Asset")) {

				AssetFileDescriptor afd = m_ct.getAssets().openFd(
						m_Mp3FileName);
				mplayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				afd.close();
			} else if (m_FileMode.equals("Local")) {
				File file = new File(m_Mp3FileName);
				if (!file.exists()) {
					handler.sendEmptyMessage(m_HandleMsg_Err);
					ZrdCommon.ZrdLog.Log("Error file is not exists!file=" + m_Mp3FileName);
					return;
				}
				FileInputStream fis = new FileInputStream(file);
				mplayer.setDataSource(fis.getFD()); 
				fis.close();
			}
			mplayer.prepare();
			mplayer.seekTo((int)from);
			mplayer.start();

			handler.sendEmptyMessage(m_HandleMsg_Start);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			ZrdCommon.ZrdLog.Log("Error log=" + e.getMessage());
			handler.sendEmptyMessage(m_HandleMsg_Err);
			return;
		} catch (IOException e) {
			e.printStackTrace();
			ZrdCommon.ZrdLog.Log("Error log=" + e.getMessage());
			handler.sendEmptyMessage(m_HandleMsg_Err);
			return;
		}
		if(to ==0 )
			m_endTM = mplayer.getDuration();
		else
			m_endTM = to;
		
		m_thread = new Thread() {
			int curPos;

			public void run() {
				// The loop sleeps before testing, so at least one Playing message is sent even
				// when playback ends at once.
				do {
					try {
						sleep(50);//暂停50毫秒
						handler.sendEmptyMessage(m_HandleMsg_Playing);
					} catch (InterruptedException e) {
						e.printStackTrace();
						 ZrdCommon.ZrdLog.Log("mp3player handler error log=" + e.getMessage());
					}
	
				} while (m_thread == this && mplayer.isPlaying() && mplayer.getCurrentPosition() < (int)m_endTM);
				// Holding the lock stops a new Play from swapping m_thread between this check and
				// stopping the player.
				synchronized (YSPlayer.this) {
					if (m_thread == this) {
						mplayer.stop();
						handler.sendEmptyMessage(m_HandleMsg_End);
					}
				}
				super.run();
			}
		};
		m_thread.start();
	}

	public MediaPlayer getMediaPlayer() {
		return mplayer;
	}

	/**
	 * Sends Stop only while playing. The monitor thread then sees that playback has ended and,
	 * since it is still current, also sends End.
	 */
	public void stop() {
		if (mplayer.isPlaying()) {
			mplayer.stop();
			if(m_handler!=null)
				m_handler.sendEmptyMessage(m_HandleMsg_Stop);
		}
	}

	/**
	 * Resets rather than releases the player, so Play can be called again with the stored source.
	 */
	public void destroy() {
		stop();
		mplayer.reset();
	}
}
