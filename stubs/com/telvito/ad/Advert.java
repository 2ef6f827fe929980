// Stand-in for the maker's banner-ad wrapper: the container stays empty, no ad network is reached.
package com.telvito.ad;

import android.content.Context;

import com.zrd.common.ZrdCommon;

public class Advert {
	public static void SetAdvertLayoutHeight(Context ct, int layoutId) {
		ZrdCommon.ZrdLog.Log("Advert.SetAdvertLayoutHeight", layoutId);
	}

	public static void AdvertInit(Context ct, int layoutId) {
		ZrdCommon.ZrdLog.Log("Advert.AdvertInit", layoutId);
	}
}
