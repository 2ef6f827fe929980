/*
 * Checks the points, payment, fetch and cloud-data commands, each sent as one command and read
 * back from its latest cb reply by Points. Balances move by each detail added, so the expected
 * totals can be worked out by hand. Tests that change shared state, such as the paid flag or the
 * webservice.data property, restore it in finally.
 */
package com.telvito.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telvito.ali.AliComm;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
	private static JSONObject Points(String cmd) throws Exception {
		AppRun.Cmd(cmd);
		return Page.Reply("cb");
	}

	@Test
	public void pointsAddSpendSetAndRefresh() throws Exception {
		AppRun.Start();
		assertEquals("1", Points("cmd:Points_Add^cb^20^3^1^telvito^start").getString("result"));
		assertEquals("1", Points("cmd:Points_Add^cb^10^1^1^telvito^add").getString("result"));
		assertEquals("1", Points("cmd:Points_Add^cb^4^2^1^shop^pen").getString("result"));
		JSONObject refresh = Points("cmd:Points_Refresh^cb");
		// 20 from the start detail, plus 10, less the 4 spent on the pen, gives 26.
		assertEquals(26, refresh.getLong("points"));
		// The spending detail is listed under Purchased with its note.
		assertEquals("pen", refresh.getJSONArray("Purchased").getJSONObject(0).getString("Fld_Note"));
	}

	@Test
	public void malformedDetailIsNotApplied() throws Exception {
		AppRun.Start();
		Points("cmd:Points_Add^cb^5^3^1^telvito^start");
		// A non-numeric amount is refused with 0.
		assertEquals("0", Points("cmd:Points_Add^cb^five^1^1^telvito^bad").getString("result"));
		// So is a detail type of 9.
		assertEquals("0", Points("cmd:Points_Add^cb^5^9^1^telvito^bad").getString("result"));
		// Neither refused detail changed the balance of 5.
		assertEquals(5, Points("cmd:Points_Refresh^cb").getLong("points"));
	}

	@Test
	public void alipayUnpaidThenPaid() throws Exception {
		AppRun.Start();
		Points("cmd:Points_Add^cb^0^3^1^telvito^start");
		// Without a paid order, the purchase reports 0 and adds no points.
		assertEquals(0, Points("cmd:Points_AlixPay^cb^x^Gold^6^60^ext").getInt("result"));
		AliComm.SetPaidForTest(true);
		try {
			assertEquals(1, Points("cmd:Points_AlixPay^cb^x^Gold^6^60^ext").getInt("result"));
		} finally {
			// The paid flag is static, so it is reset and later tests see unpaid orders.
			AliComm.SetPaidForTest(false);
		}
		assertEquals(60, Points("cmd:Points_Refresh^cb").getLong("points"));
	}

	@Test
	public void getDataByUrlPostsAndReportsRefusal() throws Exception {
		AppRun.Start();
		JSONObject ok = Points("cmd:GetDataByUrl^cb^http://127.0.0.1:18080/web_uploadlog.php^q%3D%E4%BD%A0");
		assertEquals(1, ok.getInt("result"));
		// The posted body q=你 comes back URL-encoded in the response, under _Data.
		assertTrue(URLDecoder.decode(ok.getString("response"), "UTF-8").contains("\"_Data\":\"q=你\""));
		JSONObject refused = Points("cmd:GetDataByUrl^cb^http://127.0.0.1:1/x^q");
		assertEquals(0, refused.getInt("result"));
		// Nothing listens on port 1, so the connection is refused and the error text says so.
		assertTrue(refused.getString("error").contains("refused"));
	}

	@Test
	public void cloudRefreshAnswersTheBundlesValuesOrNothing() throws Exception {
		AppRun.Start();
		assertEquals("Welcome\nGood luck", Points("cmd:Cloud_Refresh^cb").getJSONObject("data").getString("notice"));
		File empty = File.createTempFile("cloudvar", ".json");
		Files.write(empty.toPath(), "{}".getBytes());
		// The property points the cloud data at a file holding an empty object, which answers 0.
		System.setProperty("webservice.data", empty.getPath());
		try {
			assertEquals(0, Points("cmd:Cloud_Refresh^cb").getInt("result"));
		} finally {
			System.clearProperty("webservice.data");
			empty.delete();
		}
	}

	@Test
	public void newVersionIsNotStoredWhenTheLogServiceIsUnreachable() throws Exception {
		Activity_WebView activity = AppRun.Start();
		// No version was stored, so bundleVer reads as the default empty string.
		assertEquals("", activity.getSharedPreferences("AppInfo", Context.MODE_PRIVATE).getString("bundleVer", ""));
	}
}
