// Stand-in for the iFlytek cloud speech SDK (no registry serves it): called members only. Login
// needs a connected network and an appid; speech reports begin, progress by the text's length and
// end on the main thread, and makes no sound.
package com.iflytek.cloud.speech;

import android.os.Bundle;

public interface SpeechListener {
	void onCompleted(SpeechError error);

	void onData(byte[] data);

	void onEvent(int eventType, Bundle params);
}
