// Stand-in for the iFlytek cloud speech SDK (no registry serves it): called members only. Login
// needs a connected network and an appid; speech reports begin, progress by the text's length and
// end on the main thread, and makes no sound.
package com.iflytek.cloud.speech;

public class SpeechError {
	private int m_code;
	private String m_description;

	public SpeechError(int code, String description) {
		m_code = code;
		m_description = description;
	}

	public int getErrorCode() {
		return m_code;
	}

	public String getErrorDescription() {
		return m_description;
	}
}
