// Stand-in for the iFlytek cloud speech SDK (no registry serves it): called members only. Login
// needs a connected network and an appid; speech reports begin, progress by the text's length and
// end on the main thread, and makes no sound.
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private final Map<String, String> m_params = new HashMap<String, String>();
	private String m_text = null;
	private SynthesizerListener m_listener = null;
	private boolean m_speaking = false;

	public static SpeechSynthesizer createSynthesizer(Context ct) {
		return new SpeechSynthesizer();
	}

	public void setParameter(String key, String value) {
		m_params.put(key, value);
	}

	public boolean isSpeaking() {
		return m_speaking;
	}

	public void stopSpeaking() {
		m_handler.removeCallbacksAndMessages(null);
		m_speaking = false;
	}

	// begin, then progress after each character in time with the speed, then end
	public void startSpeaking(String text, final SynthesizerListener listener) {
		stopSpeaking();
		m_text = text;
		m_listener = listener;
		if (text.trim().length() == 0) {
			m_handler.post(new Runnable() {
				public void run() {
					listener.onCompleted(new SpeechError(10118, "no text to speak"));
				}
			});
			return;
		}
		m_speaking = true;
		int speed = 50;
		try {
			speed = Math.max(1, Integer.parseInt(m_params.get("speed")));
		} catch (Exception e) {
		}
		final int len = text.length();
		final long charMs = 100L * 50 / speed;
		m_handler.post(new Runnable() {
			public void run() {
				listener.onSpeakBegin();
				listener.onSpeakProgress(0, 0, 0);
			}
		});
		for (int i = 1; i <= len; i++) {
			final int pos = i;
			m_handler.postDelayed(new Runnable() {
				public void run() {
					listener.onSpeakProgress(100 * pos / len, pos - 1, pos);
					if (pos == len) {
						m_speaking = false;
						listener.onCompleted(null);
					}
				}
			}, charMs * i);
		}
	}

	public void replaySpeaking() {
		if (m_text != null)
			startSpeaking(m_text, m_listener);
	}

	public void destroy() {
		stopSpeaking();
	}
}
