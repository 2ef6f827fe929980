/*
 * Sends the app's point transactions to a server as an HTTP POST on a background thread and hands
 * the reply to a Handler. Each public call builds a JSON array of zero or one detail record and
 * passes it to Update, which adds the device, package, version and channel fields. Refresh sends
 * an empty array, Add and ScoreTotal fix the action code, and HtmlAdd lets the caller pass both
 * action and state.
 */
package com.telvito.webapp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telvito.examacd.R;
import com.zrd.common.ZrdCommon;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YSPoints {
	/**
	 * Static and reassigned by each Update; the worker thread reads this field when it runs rather
	 * than a copy taken at call time.
	 */
	private static List <NameValuePair> params;
	private static final String State = "1";
	private static final String Action_Add = "1";
	private static final String Action_Spend = "2";
	private static final String Action_Total = "3";
	
	public static final String Source_Waps= "waps";
	public static final String Source_Youmi = "youmi";
	public static final String Source_Mogo= "mogo";
	public static final String Source_AliPay= "alipay";
	public static final String Source_BT= "bt";
	public static final String Source_YSWall= "yswall";
	public static final String Source_Weibo_Share = "weiboshare";
	public static final String Source_Weibo_Recommend = "weiborecommend";
	public static final String Source_Telvito = "telvito";
	
	
	private static void Update(final Context ct,JSONArray PointsDetail,final Handler handler)
	{
		params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("_VKey", AppJNI.JNIGetWebKey()));
		params.add(new BasicNameValuePair("_MaxID", "0"));
		params.add(new BasicNameValuePair("_DevID", DeviceInfo.GetDeviceID(ct)));
		params.add(new BasicNameValuePair("_BundleID", ct.getPackageName()));
		params.add(new BasicNameValuePair("_BundleVersion", ct.getString(R.string.AppID)));
		params.add(new BasicNameValuePair("_ChannelID", ct.getString(R.string.app_CHANEL_ID)));
		params.add(new BasicNameValuePair("_PointsDetail", PointsDetail.toString()));
		ZrdCommon.ZrdLog.Log("YSpoints Update PointsDetail="+PointsDetail.toString());
		
		Thread t = new Thread(){
			public void run() {
				super.run();
				// The reply reaches the handler as message what 1 with the response in obj, and it
				// is processed on the thread the handler is bound to.
				String httpResponse=PClass.GetStringFromHttpPost(ct.getString(R.string.URLPoints),params);
				Message msg=handler.obtainMessage(1,httpResponse);
				Log.i("ZRD","65:YSPoints");
				handler.sendMessage(msg);
				Log.i("ZRD","68:YSPoints");
			}
		};
		t.start();
	}
	
	/**
	 * Wraps one record in an array. A JSONException leaves an empty object in its place, so the
	 * array always holds exactly one element. The State parameter shadows the constant of the same
	 * name.
	 */
	private static JSONArray GetPointsDetail(String Points,String Action,String State,String Source,String note)
	{
		JSONArray PointsDetail= new JSONArray();
		JSONObject detailObj = new JSONObject();
		try {
			detailObj.put("Fld_Points", Points);
			detailObj.put("Fld_Action", Action);//1、add  2、spend  3、total
			detailObj.put("Fld_State", State);
			detailObj.put("Fld_Source", Source);
			detailObj.put("Fld_Note", note);		
		} catch (JSONException e) {
			e.printStackTrace();
			ZrdCommon.ZrdLog.Log("Err="+e.getMessage());
			detailObj = new JSONObject();
		}
		PointsDetail.put(detailObj);
		return PointsDetail;
	}
		
	//Get
	public static void Refresh(Context ct,Handler hd){
		JSONArray PointsDetail= new JSONArray();
		Update(ct,PointsDetail,hd);
	}
		
	public static void Add(Context ct,Handler hd,String Points,String Source,String note)
	{
		Update(ct,GetPointsDetail(Points,Action_Add,State,Source,note),hd);
	}
	
	public static void ScoreTotal(Context ct,Handler hd,String Points,String Source,String note)
	{
		Update(ct,GetPointsDetail(Points,Action_Total,State,Source,note),hd);
	}
	
	/**
	 * Action and State come straight from the caller, for example Action 2 to spend, unlike Add
	 * and ScoreTotal, which fix them.
	 */
	public static void HtmlAdd(Context ct,Handler hd,String Points,String Action,String State,String Source,String note)
	{
		Update(ct,GetPointsDetail(Points,Action,State,Source,note),hd);
	}
	
}
