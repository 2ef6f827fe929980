/*
 * Shares plain text through the WeChat SDK. regToWx creates and registers the shared IWXAPI, and
 * Send then uses it to build a text request for the chosen scene. regToWx must run first; until it
 * does, Send reports 1.
 */
package com.telvito.webapp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zrd.common.ZrdCommon;

// Shares text through WeChat: scene 0 session, 1 timeline, 2 favourites
public class YSWeChat {
	// 微信开放平台申请应用后获得的AppID
	public static final String APP_ID = "wxxxxxxxxxxxxxxxxx";
	private static IWXAPI m_api = null;

	public static void regToWx(Activity ac) {
		m_api = WXAPIFactory.createWXAPI(ac, APP_ID, false);
		m_api.registerApp(APP_ID);
	}

	// the handler gets 0 when the SDK took the request, else 1
	public static void Send(Context ct, String text, Handler handler, int scene) {
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The timestamp gives each request its own transaction id.
		req.transaction = "text" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		// This short-circuits: with no api or WeChat not installed, sendReq is never called.
		boolean sent = m_api != null && m_api.isWXAppInstalled() && m_api.sendReq(req);
		ZrdCommon.ZrdLog.Log("wechat send=" + sent);
		handler.sendEmptyMessage(sent ? 0 : 1);
	}
}
