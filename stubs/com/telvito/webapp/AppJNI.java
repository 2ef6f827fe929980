// Stand-in for the app's native library: it holds no web key (the key is empty) and no decoder
// (DecodeFile copies the file unchanged).
package com.telvito.webapp;

import com.zrd.common.ZrdCommon;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class AppJNI {
	public static String JNIGetWebKey() {
		return "";
	}

	public static void DecodeFile(String src, String dst) {
		try {
			Files.copy(new File(src).toPath(), new File(dst).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			ZrdCommon.ZrdLog.Log("DecodeFile err=", e.toString());
		}
	}
}
