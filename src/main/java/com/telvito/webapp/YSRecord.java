/*
 * Records microphone audio to a file with MediaRecorder and reports start, end and errors to a
 * Handler. Init stores the folder, the file name and the maximum length. Record stops any earlier
 * recorder, prepares a new one and ends it itself once the maximum length is reached, while Stop
 * ends it early.
 */
package com.telvito.webapp;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import com.zrd.common.ZrdCommon;

import java.io.File;

public class YSRecord {
	MediaRecorder m_recorder = null;
	Context m_ct;
	String m_filePath;
	String m_fileName;
	int m_recDur;
	
	public void Init(Context ct,String filePath,String fileName,String duration_Seconds)
	{
		m_ct = ct;
		m_filePath = filePath;
		m_fileName = fileName;
		// Seconds may have a fraction, so 2.5 gives 2500 ms; a non-numeric string throws
		// NumberFormatException.
		m_recDur = (int) (1000 * Float.parseFloat(duration_Seconds));
		
	}
	
	public static final int m_HandleMsg_Start = 0;
	public static final int m_HandleMsg_End = 2;
	public static final int m_HandleMsg_Err = 3;
	public void Record(final Handler handler) {
		// a recording still running is stopped and released before the new one takes the microphone
		Stop();
		// mkdir creates only the last folder, so its parent must already exist.
		File path = new File(m_filePath);
		if (!path.exists()) {
			 path.mkdir();
		}
		
		
		try {
			m_recorder = new MediaRecorder();
			// MediaRecorder needs the source, then the format, then the encoder, in this order
			// before prepare.
			m_recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			m_recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			m_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			m_recorder.setMaxDuration(m_recDur);
			
			// Folder and name are joined without a separator, so m_filePath needs a trailing
			// slash.
			File file = new File(m_filePath + m_fileName);
			
			// An existing file is deleted and recreated empty so the new recording replaces it.
			if (!file.exists()) {
				file.createNewFile();
			}else
			{
				file.delete();
				file.createNewFile();
			}
			
			
			m_recorder.setOutputFile(m_filePath + m_fileName);

			m_recorder.prepare();
			m_recorder.start();
			handler.sendEmptyMessage(m_HandleMsg_Start);
		}catch(Exception e)
		{
			if (m_recorder != null)
				m_recorder.release();
			m_recorder = null;
			ZrdCommon.ZrdLog.Log("Recode Err:"+e.getMessage());
			handler.sendEmptyMessage(m_HandleMsg_Err);
			return ;
		}
		
	
		// Each handled case stops and releases the recorder and clears the field, so a later Stop
		// does nothing; Record's own max duration is what triggers the first case.
		m_recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {	
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				switch (what) {
				case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
					m_recorder.stop();
					m_recorder.release();
					 m_recorder = null;
					 handler.sendEmptyMessage(m_HandleMsg_End);
					break;
				case MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN:
					m_recorder.stop();
					m_recorder.release();
					 m_recorder = null;
					 handler.sendEmptyMessage(m_HandleMsg_End);
					 break;
				case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
					m_recorder.stop();
					m_recorder.release();
					 m_recorder = null;
					 handler.sendEmptyMessage(m_HandleMsg_End);
					break;
				default:
					break;
				}				
			}
		});
	}
	
	//Stop and release the recorder
	public void Stop(){
		if(m_recorder != null)
		{
			m_recorder.stop();
			m_recorder.release();
			m_recorder = null;
		}
	}

	private MediaRecorder GetMediaRecorder(){
		return m_recorder;
	}
}
