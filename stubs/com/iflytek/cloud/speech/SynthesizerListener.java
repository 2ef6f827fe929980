// Stand-in for the iFlytek cloud speech SDK (no registry serves it): called members only. Login
// needs a connected network and an appid; speech reports begin, progress by the text's length and
// end on the main thread, and makes no sound.
package com.iflytek.cloud.speech;

public interface SynthesizerListener {
	void onBufferProgress(int progress, int beginPos, int endPos, String info);

	void onCompleted(SpeechError error);

	void onSpeakBegin();

	void onSpeakPaused();

	void onSpeakProgress(int progress, int beginPos, int endPos);

	void onSpeakResumed();
}
