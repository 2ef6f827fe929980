// Stand-in for the Alipay billing wrapper: no payment service is reached, every purchase answers
// unpaid (1). Only a test's own call to SetPaidForTest makes it answer paid (0).
package com.telvito.ali;

import android.content.Context;
import android.os.Handler;

import com.zrd.common.ZrdCommon;

public class AliComm {
	private static boolean m_paidForTest = false;

	public static void SetPaidForTest(boolean paid) {
		m_paidForTest = paid;
	}

	public static void AliBuy(Context ct, String productName, String price, Handler handler) {
		ZrdCommon.ZrdLog.Log("AliBuy " + productName + " " + price + " paid=" + m_paidForTest);
		handler.sendEmptyMessage(m_paidForTest ? 0 : 1);
	}
}
