package com.telvito.webapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.zrd.common.ZrdCommon;

import java.io.File;

import org.json.JSONObject;

// The maker's app wall: its installed apps, and installing one of them
public class YSWall {
	// the maker's installed packages as ",a,b,"
	public static String YSIns_AllApp(Context ct) {
		String rtn = ",";
		for (PackageInfo pkginfo : ct.getPackageManager().getInstalledPackages(0)) {
			if (pkginfo.packageName.startsWith("com.telvito."))
				rtn = rtn + pkginfo.packageName + ",";
		}
		return rtn;
	}

	// jo.apk: an APK downloaded to the SD folder YSWall/; else jo.url is opened
	public static void Install(Context ct, JSONObject jo) {
		if (jo == null)
			return;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File apk = new File(YSFile.FileFullPath_InSDCard(ct, "YSWall/" + jo.optString("apk")));
		if (jo.optString("apk").length() > 0 && apk.exists()) {
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		} else {
			intent.setData(Uri.parse(jo.optString("url")));
		}
		ZrdCommon.ZrdLog.Log("YSWall Install=" + intent.getData());
		ct.startActivity(intent);
	}
}
