// Stand-in for the maker's ad and offer-wall SDK wrapper: no ad network is reached, nothing is shown.
package com.telvito.ad;

import android.content.Context;

import com.zrd.common.ZrdCommon;

public class ADScore {
	public static void Init(Context ct) {
		ZrdCommon.ZrdLog.Log("ADScore.Init");
	}

	public static void Destroy(Context ct) {
		ZrdCommon.ZrdLog.Log("ADScore.Destroy");
	}

	public static void GoogleCheck(Context ct) {
		ZrdCommon.ZrdLog.Log("ADScore.GoogleCheck");
	}

	public static void ShowScore(Context ct) {
		ZrdCommon.ZrdLog.Log("ADScore.ShowScore");
	}

	// 0: no interstitial was shown
	public static int ShowInterstitial(Context ct) {
		ZrdCommon.ZrdLog.Log("ADScore.ShowInterstitial");
		return 0;
	}

	public static void UpdateScore(Context ct) {
		ZrdCommon.ZrdLog.Log("ADScore.UpdateScore");
	}

	public static void HideFloatView(Context ct) {
		ZrdCommon.ZrdLog.Log("ADScore.HideFloatView");
	}
}
