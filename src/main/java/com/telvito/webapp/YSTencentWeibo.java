/*
 * Posts to Tencent Weibo and follows an account using OAuth 1.0 tokens kept in the shared
 * "token.txt" JSON file. Send reads the stored token and, without one, calls Auth. Auth gets a
 * request token, shows the authorization page in a WebView dialog, takes the verifier from a
 * redirect URL and exchanges it for an access token. It then saves that token, follows
 * FriendUserName and calls Send again, which now finds the token. Network calls run on worker
 * threads and the dialog on the UI thread, so ct must be an Activity when authorization is needed.
 * Results reach the Handler as 0 (posted), 1 (post failed) or 2 (authorization failed).
 */
package com.telvito.webapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvito.app_package.R_App;
import com.telvito.examacd.R;
import com.tencent.weibo.api.FriendsAPI;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.oauthv1.OAuthV1Client;
import com.zrd.common.ZrdCommon;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class YSTencentWeibo
{
    /**
     * Holds the request token, then the verifier and access token, as Auth's worker threads and
     * page callback hand it along.
     */
    private static OAuthV1 m_OAuth;
    /**
     * Passed as the callback to each OAuthV1 this class builds.
     */
    private static String oauthCallback = "null"; // oob or callback url
    // 注册应用获取的参数
    private static String AppKey = R_App.ad_account_info.TencentWeiboAppKey;
    private static String AppSecret = R_App.ad_account_info.TencentWeiboAppSecret;
    public static String AppUserName=R_App.ad_account_info.TencentWeiboAppUserName;
    /**
     * Account that a completed authorization follows; SetAppFriend changes it.
     */
    public static String FriendUserName=AppUserName;

	/**
	 * A null or empty uid resets the value to the app's own account.
	 */
	public static void SetAppFriend(String uid)
	{
		if(uid!=null && uid.length()>0)
			FriendUserName = uid;
		else
			FriendUserName = AppUserName;
	}
    /*发送微博
     * ct:Context
     * msg：发送内容
     * picPath: 图片路径,不带图片用""
     * 结果通过handler返回0成功，1失败
     * */
    public static void Send(Context ct,String msg,String picPath,Handler h)
	{
    	// With no stored token, the authorization dialog opens and posts afterwards. Otherwise the
    	// post runs on a thread of its own, as Android takes no network call on the main thread.
    	final OAuthV1 oauth = ReadTencentWeiboToken(ct);
    	// null means the file holds no readable Tencent token, so authorization runs first and the
    	// post follows it.
    	if(oauth==null)
    	{
    		Auth(ct,msg,picPath,AppUserName,h);
    	}else
    	{
    	  new Thread()
    	  {
    	   @Override
    	   public void run()
    	   {
    	    TAPI tAPI = new TAPI("1.0");
    	    String response="";
    	    int ret=-1,errCode=-1;
    	    String errmsg="";
    	    try
    	    {
    	    	 // A path naming no existing file, such as "", posts text only.
    	    	 if((new File(picPath)).exists())
    	    	 {
    	    		 // The loopback address is sent as the client IP argument.
    	    		 response = tAPI.addPic(oauth,"json",msg,"127.0.0.1",picPath);
    	    	 }else
    	    	 {
    	    		 response=tAPI.add(oauth, "json", msg, "127.0.0.1");
    	    	 }
                 // The reply must contain "ret", "msg" and "errcode"; a missing key or a non-JSON
                 // reply lands in the catch and counts as failure.
                 JSONObject js=new JSONObject(response);
                 ret=js.getInt("ret");
                 errmsg=js.getString("msg");
                 errCode=js.getInt("errcode");
			} catch (Exception e)
			{
		    		e.printStackTrace();
		    		ZrdCommon.ZrdLog.Log("tencent send error!"+e.getMessage());
		    		errmsg="";
		    		errCode=-1;
		    		ret=-1;
			} finally
			{
				// The connection is closed on success and failure alike.
				tAPI.shutdownConnection();
			}
    	    // Both ret and errcode must be 0 for code 0; anything else sends 1.
    	    if(ret==0&&errCode==0)
    	    	h.sendEmptyMessage(0);
    	    else
    	    {
    	    	ZrdCommon.ZrdLog.Log("tencent send error!errcode="+Integer.toString(errCode)+";msg="+errmsg);
    	    	h.sendEmptyMessage(1);
    	    }
    	   }
    	  }.start();
    	}
	}
    /*添加微博好友
     * ct:Context
     * friend:帐号
     * */
    public static boolean AddFriend(Context ct,String friend)
    {
    	// The network calls here run on the calling thread; Auth calls this from a worker thread.
    	OAuthV1 oauth = ReadTencentWeiboToken(ct);
	    int err=-1;
	    int code=-1;
	    String info="";
    	if(oauth==null)
    	{
    		ZrdCommon.ZrdLog.Log("tencent addfriend err!No OAuth");
    		return false;
    	}else
    	{
    		// An account already followed counts as success without another request.
    		if(CheckFriend(oauth,friend))
    		{
    			ZrdCommon.ZrdLog.Log("tencent addfriend suc!Is friend");
    			return true;
    		}else
    		{
    	    	FriendsAPI fa=new FriendsAPI("1.0");
			    try
		    	{
		    		 String  response=fa.add(oauth,"json",friend,"");
		    		 JSONObject js=new JSONObject(response);
		    		 err=js.getInt("ret");
		    		 code=js.getInt("errcode");
		    		 info=js.getString("msg");
		    	}catch(Exception e)
		    	{
		    		e.printStackTrace();
		    		ZrdCommon.ZrdLog.Log("tencent addfriend error!="+e.getMessage());
		    		info="";
		    		code=-1;
		    		err=-1;
		    	}
		    	fa.shutdownConnection();
		    	// Success needs both ret and errcode to be 0; a parse failure set both to -1
		    	// above.
		    	if(err!=0||code!=0)
		    		{
		    			ZrdCommon.ZrdLog.Log("tencent addfriend error!errcode="+Integer.toString(code)+";msg="+info);
		    			return false;
		    		}
		    	else
		    	{
		    		ZrdCommon.ZrdLog.Log("tencent addfriend suc!");
		    		return true;
		    	}
    		}
	    }
    }
    /*检查是否是好友
     * */
    private static boolean CheckFriend(OAuthV1 oauth,String friend)
    {
    	// Returns the boolean stored under the friend's name in the reply's "data" object. A
    	// nonzero ret or any exception gives false, which makes AddFriend go on to the add
    	// request.
    	String response="";
	    int err=-1;
	    FriendsAPI fa=new FriendsAPI("1.0");
	    boolean b=false;
    	try
    	{
    		 response=fa.check(oauth,"json",friend,"","1");
    		 JSONObject js=new JSONObject(response);
    		 err=js.getInt("ret");
    		 if(err==0)
    		 {
    			 JSONObject jData=js.getJSONObject("data");
    			 b=jData.getBoolean(friend);
    		 }
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	fa.shutdownConnection();
    	return b;
    }
    
    /**
     * friend only decides whether the follow-up AddFriend runs, and msg whether the follow-up Send
     * runs.
     */
    static void Auth(final Context ct,final String msg,final  String picPath,final String friend,final Handler handler)
	{
	    // Each authorization starts a new OAuthV1 carrying the app's consumer key and secret.
	    m_OAuth = new OAuthV1(oauthCallback);
	    m_OAuth.setOauthConsumerKey(AppKey);
	    m_OAuth.setOauthConsumerSecret(AppSecret);
	    // The token calls run off the main thread, which takes no network call; the dialog opens on it.
	  new Thread()
	  {
	   @Override
	   public void run()
	   {
		// 获取OAuth请求Token
	    try
	    {
			// If this call throws, no dialog opens and the handler gets code 2.
			m_OAuth=OAuthV1Client.requestToken(m_OAuth);
	    }catch(Exception e)
	    {
	    	e.printStackTrace();
	    	ZrdCommon.ZrdLog.Log("tencent auth err!"+e.getMessage());
	    	handler.sendEmptyMessage(2);
	    	return;
	    }
	    
	   ((Activity) ct).runOnUiThread(new Runnable()
	   {
	    // Views and dialogs must be created on the UI thread, so this part is posted there once
	    // the request token is ready.
	    public void run()
	    {
	    Activity ac=(Activity) ct;
		LayoutInflater inflater = ac.getLayoutInflater();  
		final View dialog_layout = inflater.inflate(R.layout.twitter_auth, (ViewGroup) ac.findViewById(R.id.layoutAuthDialog));
		final Dialog ds=new Dialog(ct);
		ds.setContentView(dialog_layout);
		ds.setTitle("Tencent Weibo Authorize");
		
	    final WebView wv=(WebView)dialog_layout.findViewById(R.id.wvAuth);
	    //添加WEBVIEW支持js
	    WebSettings ws=wv.getSettings();
	    ws.setJavaScriptEnabled(true);
	    ws.setSupportZoom(true);
	    wv.requestFocus();
	    //加载认证网页 
		wv.loadUrl("https://open.t.qq.com/cgi-bin/authorize?oauth_token="+m_OAuth.getOauthToken());
		
	    //关闭
	    dialog_layout.findViewById(R.id.ivClose).setOnClickListener
	    (
	    		new View.OnClickListener()
	    		{
					@Override
					public void onClick(View v)
					{
						ds.dismiss();
					}
	    		}
	    );
	    ds.show();
	    wv.setWebViewClient(new WebViewClient()
		{
			@Override
			 public void onPageStarted(WebView view, String url,Bitmap favicon)
			{
			     // 授权页跳转的地址中带有6位验证码
			     if(url.indexOf("checkType=verifycode")!=-1)
			     {
					// The verifier is the six characters after the 23-character marker
					// "checkType=verifycode&v=". For "...checkType=verifycode&v=123456&..." x
					// points at the 1, and sv is "123456".
					int x=url.indexOf("checkType=verifycode&v=")+23;
					String sv=url.substring(x, x+6);
					m_OAuth.setOauthVerifier(sv);
					// The dialog has done its part; closing it keeps a later page start from running the exchange again.
					ds.dismiss();
				  new Thread()
				  {
				   @Override
				   public void run()
				   {
					try
			        {
						m_OAuth = OAuthV1Client.accessToken(m_OAuth);
						// Saving the token lets the Send below take its posting branch instead of
						// authorizing again. The account followed is FriendUserName, not the
						// friend argument.
						WriteTencentWeiboToken(ct, m_OAuth);
						//添加好友
						if(friend!=null && friend.length()>0)
							AddFriend(ct,FriendUserName);
						//发微博
						if(msg!=null && msg.length()>0)
							Send(ct,msg,picPath,handler);
			        }catch(Exception e)
			        {
			        	e.printStackTrace();
			        	ZrdCommon.ZrdLog.Log("OAuth err!"+e.getMessage());
			        	// A failure in the exchange, the save or the follow-up calls sends code 2.
			        	handler.sendEmptyMessage(2);
			        }
				   }
				  }.start();
			     }
			     super.onPageStarted(view, url, favicon);
		     }
		 });
	    }
	   });
	   }
	  }.start();
	}
    /**
     * Adds or replaces the two Tencent keys in the shared JSON object, and an unreadable file
     * starts a new object. Returns WriteTextFile's result, or false if a put fails.
     */
    private static boolean WriteTencentWeiboToken(Context ct,OAuthV1 oauth)
	{
		boolean b=false;
		String path = "token.txt";
		String tt = PClass.ReadTextFile(ct, path);
		JSONObject js = null;
		try
		{
			JSONTokener jt = new JSONTokener(tt);
			js = (JSONObject) jt.nextValue();
		} catch (JSONException e)
		{
			ZrdCommon.ZrdLog.Log("tencent WriteToken Err log=", e.getMessage());
			js = new JSONObject();
		}
		try
		{
			String oauthToken = oauth.getOauthToken();
			String oauthTokenSecret = oauth.getOauthTokenSecret();
			js.put("TencentWeibo_oauth_Token",oauthToken);
			js.put("TencentWeibo_oauth_Secret",oauthTokenSecret);
			b= PClass.WriteTextFile(ct, path, js.toString());
		} catch (JSONException e)
		{
			e.printStackTrace();
			ZrdCommon.ZrdLog.Log("tencent write token err!"+e.getMessage());
		}
		return b;
	}
    
    /**
     * Builds an OAuthV1 with the app's consumer key and secret plus the stored token and secret.
     * It returns null when the file does not parse or either key is missing.
     */
    public static OAuthV1 ReadTencentWeiboToken(Context ct)
	{
		String path = "token.txt";
		String tt = PClass.ReadTextFile(ct, path);
		OAuthV1 oAuthV1 = new OAuthV1(oauthCallback);
	    oAuthV1.setOauthConsumerKey(AppKey);
	    oAuthV1.setOauthConsumerSecret(AppSecret);
		JSONObject js = null;
		try
		{
			JSONTokener jt = new JSONTokener(tt);
			js = (JSONObject) jt.nextValue();
			String oauthToken=js.getString("TencentWeibo_oauth_Token");
			String oauthTokenSecret = js.getString("TencentWeibo_oauth_Secret");
			oAuthV1.setOauthToken(oauthToken);
			oAuthV1.setOauthTokenSecret(oauthTokenSecret);
			return oAuthV1;
			
		} catch (JSONException e)
		{
			e.printStackTrace();
			ZrdCommon.ZrdLog.Log("Twitter read token=null");
			return null;
		}
	}

}
