/*
 * Handles the outcome of the Sina Weibo authorization dialog. On success it saves the uid, token
 * and expiry, sets the shared token, and then shares the message and picture it was built with.
 * Any failure reaches the same Handler as a numbered message.
 */
package com.telvito.webapp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.zrd.common.ZrdCommon;

// Sina Weibo's authorization: stores the token, then shares
public class AuthDialogListener implements WeiboDialogListener {
	private Context m_ct;
	private String m_msg;
	private String m_picPath;
	private Handler m_handler;

	public AuthDialogListener(Context ct, String msg, String picPath, Handler handler) {
		m_ct = ct;
		m_msg = msg;
		m_picPath = picPath;
		m_handler = handler;
	}

	public void onComplete(Bundle values) {
		String token = values.getString("access_token");
		// The token is saved and YSSinaWeibo.TOKEN is set before shareNoActivity runs.
		YSSinaWeibo.WriteToken(m_ct, values.getString("uid"), token, values.getString("expires_in"));
		YSSinaWeibo.TOKEN = token;
		try {
			YSSinaWeibo.shareNoActivity(m_ct, m_msg, m_picPath, m_handler);
		} catch (WeiboException e) {
			ZrdCommon.ZrdLog.Log("sina share err=", e.getMessage());
			// 1 means the share failed after authorization succeeded.
			m_handler.sendEmptyMessage(1);
		}
	}

	public void onError(WeiboException e) {
		ZrdCommon.ZrdLog.Log("sina auth err=", e.getMessage());
		// An error and a cancel both send 2, so the handler cannot tell them apart.
		m_handler.sendEmptyMessage(2);
	}

	public void onCancel() {
		ZrdCommon.ZrdLog.Log("sina auth cancel");
		m_handler.sendEmptyMessage(2);
	}
}
