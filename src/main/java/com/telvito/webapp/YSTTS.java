/*
 * Speaks text through the iFlytek SpeechSynthesizer and reports each stage to a Handler with the
 * message codes listed in the header. The public StartSpeech reads the text, progress interval and
 * optional JSON parameters from a list and passes them on. The private StartSpeech logs in first,
 * and until login completes it only stores the text, which the login callback then speaks. One
 * synthesizer instance is kept between calls: parameters are set only when it is created, and the
 * text spoken last is replayed instead of synthesized again. With TTS_AUDIO_PATH set, a different
 * text rebuilds the synthesizer so the new file path applies, while the class itself receives the
 * synthesis callbacks and turns them into handler messages.
 */
package com.telvito.webapp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechListener;
import com.iflytek.cloud.speech.SpeechSynthesizer;
import com.iflytek.cloud.speech.SpeechUser;
import com.iflytek.cloud.speech.SynthesizerListener;
import com.zrd.common.ZrdCommon;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * String分解：
 * 			0 地址
 * 			1 发音人
 * 			2 文本
 * 			3 打印间隔百分比
 * 			4 参数字典
 * 						key						释义                   					值
 * 	 					ACCENT					发音口音				常用值：mandarin、cantonese
 *  					VOICE_NAME				发音人					常用值：xiaoyan（普通话-女）、xiaofeng（粤语-女）
 * 						SPEED					发音速度				（0-100）（可选，默认50）
 * 						VOLUME					合成音量				（0-100）（可选，默认100）
 * 						TTS_AUDIO_PATH			音频保存路径			文件名，不需要带路径，系统会自动把文件保存到/sdcard/AndroidTTS/下面
 * 
 * 
 * 发送消息 MsgWhat：
 * 		0 开始播放
 * 		1 正在播放
 * 		2 播放完成
 * 		3 播放错误
 * 		4 播放暂停
 * 		5 进度
 * 		
 * 
 */
public class YSTTS implements SynthesizerListener {
	public static final int m_HandleMsg_Start=0;
	public static final int m_HandleMsg_Playing=1;
	public static final int m_HandleMsg_End=2;
	public static final int m_HandleMsg_Err=3;
	public static final int m_HandleMsg_Stop=4;
	public static final int m_HandleMsg_Progress=5;
	private SpeechSynthesizer mSpeechSynthesizer=null;
	private Handler m_handler=null;
	/**
	 * Login state: 0 not logged in or last login failed, 1 login requested and pending, 2 logged
	 * in.
	 */
	private int m_login=0;
	/**
	 * Text waiting for login to finish; cleared once speech starts.
	 */
	private String m_ttsText="";
	/**
	 * Last text started, compared with each new text to choose between replay and new synthesis.
	 */
	private String m_preText="";
	private JSONObject m_jsonParam=null;
	private Context m_ct=null;
	private int m_intervalSendProgress=0; //每个值间隔发送
	private int m_sentProgress=0;		//已经发送的进度
	

	
	// 登录回调
	private SpeechListener listener=new SpeechListener(){
		@Override
		public void onCompleted(SpeechError err) {
			if(err!=null){
				ZrdCommon.ZrdLog.Log("@@@@@@@ Login err="+err.getErrorDescription());
				m_login=0;
				SendMsg(m_HandleMsg_Err);
 			}else{
				ZrdCommon.ZrdLog.Log("@@@@@@@ Login ok");
				m_login=2;
				if(m_ttsText!=""){
					String ttsText=m_ttsText;
					m_ttsText="";
					// Passing 0 as the interval leaves m_intervalSendProgress as set by the call
					// that started the login.
					StartSpeech(m_ct,ttsText,0,m_handler);
				}
			}
		}

		@Override
		public void onData(byte[] data) {
			ZrdCommon.ZrdLog.Log("@@@@@@@ Login onData");
		}
		@Override
		public void onEvent(int eventType, Bundle params) {
			ZrdCommon.ZrdLog.Log("@@@@@@@ Login onEvent="+eventType);
		}
	};
	
	/**
	 * Returns true only in state 2. From state 0 it stores the context, which is later used for
	 * toasts, and starts an asynchronous login. It then moves to state 1 so that further calls
	 * wait without a second login, and a failed login drops back to 0 so the next call tries
	 * again.
	 */
	public boolean LoginApp(Context ct)
	{
		boolean loggedIn=false;
		switch(m_login)
		{
		case 0:
			m_ct=ct;
			SpeechUser.getUser().login(ct,null,null,"appid=52fb3848",listener);
			m_login=1;
			loggedIn=false;
			break;
		case 1:
			loggedIn=false;
			break;
		case 2:
			loggedIn=true;
			break;
		}
		return loggedIn;
	}
	/**
	 * Looks the key up in m_jsonParam. A missing key, or a null m_jsonParam as left by malformed
	 * JSON, makes the lookup throw, and defVal is returned.
	 */
	private String GetJsonVal(JSONObject js,String key,String defVal)
	{
		String val=defVal;
		try
		{
			val=m_jsonParam.getString(key);
		} catch (Exception e)
		{
			val=defVal;
		}
		return val;
	}
	public void StartSpeech(Context ct,ArrayList<String> array_info,Handler handler)
 	{
 		// The list needs at least four elements, and element 3 must parse as an int; otherwise the
 		// exception propagates to the caller.
 		String ttsText=array_info.get(2);
 		int progress=Integer.parseInt(array_info.get(3));
 		JSONObject jo=null;
 		if(array_info.size()>=5)
 		{
 			try
 			{
 				// Malformed JSON only prints the error and leaves jo null, so every parameter
 				// falls back to its default.
 				jo=new JSONObject(array_info.get(4));
 			} catch (JSONException e)
 			{
 				e.printStackTrace();
 			}
 		}else
 		{
 			jo=new JSONObject();
 		}
 		m_jsonParam=jo;
 		StartSpeech(ct,ttsText,progress, handler);
 	}
	private void StartSpeech(Context ct,String ttsText,int intervalPer,Handler handler)
	{
		// An interval of 20 percent gives a step of 100 / 20 = 5 progress points between reports;
		// 0 or less keeps the previous step.
		if(intervalPer>0)
			m_intervalSendProgress = 100/intervalPer;
		m_handler=handler;
		m_ttsText=ttsText;
		// While not logged in, the text stays in m_ttsText for the login callback.
		if(!LoginApp(ct))return;

		try
		{
			ZrdCommon.ZrdLog.Log("@@@@@@@ StartSpeech:"+ttsText);
			if(mSpeechSynthesizer!=null)
			{
				// With an audio path configured, a new text needs a fresh synthesizer so that the
				// path parameter below is set again.
				if(GetJsonVal(m_jsonParam,"TTS_AUDIO_PATH",null)!=null)
				{
					if(ttsText.compareTo(m_preText)!=0)
					{
						mSpeechSynthesizer.destroy();
						mSpeechSynthesizer=null;
					}
				}
			}
			if(mSpeechSynthesizer==null)
			{
				mSpeechSynthesizer=SpeechSynthesizer.createSynthesizer(ct);
				//设置参数
				String TTS_AUDIO_PATH=GetJsonVal(m_jsonParam,"TTS_AUDIO_PATH",null);
				if(TTS_AUDIO_PATH!=null)
				{
					mSpeechSynthesizer.setParameter("tts_audio_path", String.format("/sdcard/AndroidTTS/%s", TTS_AUDIO_PATH));
				}
				
				// Output format is fixed at 16-bit linear PCM at 8 kHz.
				mSpeechSynthesizer.setParameter("audio_format", "audio/L16;rate=8000");
				
				String ACCENT=GetJsonVal(m_jsonParam,"ACCENT",null);
				if(ACCENT!=null)
					mSpeechSynthesizer.setParameter("accent", ACCENT);
				
				String VOICE_NAME=GetJsonVal(m_jsonParam,"VOICE_NAME",null);
				if(VOICE_NAME!=null)
					mSpeechSynthesizer.setParameter("voice_name", VOICE_NAME);
				
				// The defaults match the header and are never null, so speed and volume are always
				// set.
				String SPEED=GetJsonVal(m_jsonParam,"SPEED","50");
				if(SPEED!=null)
					mSpeechSynthesizer.setParameter("speed", SPEED);
				
				String VOLUME=GetJsonVal(m_jsonParam,"VOLUME","100");
				if(VOLUME!=null)
					mSpeechSynthesizer.setParameter("volume", VOLUME);
			}
			// Stopping first lets the new or replayed text take over at once.
			if(mSpeechSynthesizer.isSpeaking())
				mSpeechSynthesizer.stopSpeaking();
			
			if(ttsText.compareTo(m_preText)==0)
			{
				// Same text as last time: the audio already synthesized is replayed.
				mSpeechSynthesizer.replaySpeaking();
			}else
			{
				// Passing this routes the synthesis callbacks to the methods of this class below.
				mSpeechSynthesizer.startSpeaking(ttsText, this);
			}
			m_ttsText="";
			m_preText=ttsText;
		}catch(Exception e)
		{
			// Any failure reaches the handler as error code 3.
			SendMsg(m_HandleMsg_Err);
		}
	}
	/**
	 * Does nothing.
	 */
	protected void StartSpeech(Context ct,String text,SpeechListener listener)
	{	
	}
	/**
	 * Does nothing when no synthesizer exists or nothing is playing.
	 */
	public void StopSpeech()
	{
		if(mSpeechSynthesizer!=null)
		{
			if(mSpeechSynthesizer.isSpeaking())
			{
				mSpeechSynthesizer.stopSpeaking();
			}
		}
	}
	/**
	 * 消息给主界面
	 */
	private void SendMsg(int arg)
	{
		ZrdCommon.ZrdLog.Log("@@@@@@@ SendMsg=" + String.format("%d", arg));
	    // Before the first StartSpeech there is no handler, and the message is dropped.
	    if(m_handler!=null)
	    {
	    	m_handler.sendEmptyMessage(arg);
 	    }
	}
	private void SendMsg(Message msg)
	{
	    if(m_handler!=null)
	    	m_handler.sendMessage(msg);
	}
	@Override
	public void onBufferProgress(int progress, int beginPos, int endPos,
		String info)
	{
	}
	
	@Override
	public void onCompleted(SpeechError error) 
	{
		if(error==null)
		{
			SendMsg(m_HandleMsg_End);
		}else
		{
			ZrdCommon.ZrdLog.Log(String.format("@@@@@@@ err code=%d, desc=%s", error.getErrorCode(),
					error.getErrorDescription()));
			SendMsg(m_HandleMsg_Err);
			// Uses the context stored by LoginApp.
			Toast.makeText(m_ct,"播放单词错误：" + error.getErrorDescription(), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onSpeakBegin() 
	{
		SendMsg(m_HandleMsg_Start);
	}
	
	@Override
	public void onSpeakPaused() 
	{
		SendMsg(m_HandleMsg_Stop);
	}
	
	@Override
	public void onSpeakProgress(int progress, int beginPos, int endPos) 
	{
		
		boolean send=true;
		// Reports are throttled. With a step of 5 and 10 last sent, 13 is skipped and 15 is sent.
		// Progress 0 is always sent, which also resets the baseline for a new text.
		if(progress>0&&(progress-m_sentProgress)<m_intervalSendProgress)
			send=false;
		if(send)
		{
			ZrdCommon.ZrdLog.Log(String.format("@@@@@@@ Progress=%d", progress));
			Message msg=new Message();
			Bundle b = new Bundle();
			// Receivers read the value from the bundle key "progress".
			b.putInt("progress",progress);
			msg.setData(b);
			msg.what=m_HandleMsg_Progress;
			m_sentProgress=progress;
			SendMsg(msg);
		}
	}
	@Override
	public void onSpeakResumed()
	{
	}
}
