/*
 * Bridges a WebView page to native Android features. The page loads URLs of the form
 * "cmd:name^callback^arg...", and UrlLoad splits them on carets and dispatches by name to a
 * handler. Each handler answers by running the named JavaScript callback through CallHtmlFun,
 * which ends with g_callApp.onReturn(). The handlers cover decoding or copying packaged assets
 * into the app's private "files/" tree, speech, audio play and record, downloads, points and
 * payments, sharing, banners and cloud settings. State lives in static fields shared by all calls:
 * the work path, the list of generated files, the download tasks, the media objects and the init
 * and banner flags.
 */
package com.telvito.webapp;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.webkit.CacheManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvito.ad.ADScore;
import com.telvito.ad.Advert;
import com.telvito.ali.AliComm;
import com.telvito.examacd.R;
import com.zrd.common.ZrdCommon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YSHtml {
    // base path
    private static final String f_HtmlDescPath = "files/";
    /**
     * Asset path of the JSON map that GetHtmlMap reads whole.
     */
    private static final String f_HtmlMapName = "release/res/map.dat";
    private static final String f_platform = "android";
    /**
     * Prefix of every private file path; it stays empty until SetWorkPath runs, so a path built
     * earlier is relative to the process's current directory.
     */
    private static String f_WorkPath = "";

    // init
    private static int m_nInitFinished = 0;

    // html
    private static ArrayList<String> m_ArrDecode = new ArrayList<String>();

    /**
     * Created lazily by AppTtsStart and reused afterwards, so AppTtsStop has nothing to stop until
     * some speech has started.
     */
    private static YSTTS m_ysTTS = null;
    /**
     * Created lazily by AppPlayStart with the first context passed in, then shared by every later
     * play and stop.
     */
    private static YSPlayer m_ysPlayer = null;
    /**
     * One recorder serves every recording; AppRecordStart re-initialises it before each one.
     */
    private static YSRecord m_ysRecord = new YSRecord();
    private static long m_fileLen = 0;

    public static Thread m_downThread = null;
    /**
     * Active downloads, one per File_DownloadStart and keyed by the local file name; an entry
     * leaves the list when its download reports success, error or stop.
     */
    public static ArrayList<YSHtml.DownloadTask> m_downloadTaskList = new ArrayList<YSHtml.DownloadTask>();

    /**
     * File name under the external directory where AppPoints_ShowWall persists m_scorePerInstall.
     */
    public static String File_ScorePerInstall = "klasdhfnk";
    /**
     * Last value the page passed as field 3 of Points_ShowInterstitial or Points_ShowWall; starts
     * as "0".
     */
    public static String m_scorePerInstall = "0";

    // RunParam
    public static String m_runParam = "none";

    //alixpay相关
    public static String alixPay_productName = null,
                         alixPay_price = null,
                         alixPay_points = null,
                         alixPay_extdata = null;
    /**
     * AppPoints_AlixPay copies the purchase details into these fields before the purchase starts,
     * so code outside its handler can read them; they keep the last purchase's values until the
     * next one.
     */
    public static Context alixPay_context = null;

    /**
     * Together with hasBanner, caches the answer of GetBanner; AppSetBanner clears this flag so
     * the next GetBanner reads the marker file again.
     */
    private static boolean hasInitBanner = false;
    private static boolean hasBanner = false;

    /**
     * Example: "a.b" gives "/data/data/a.b/", so decoded files land under "/data/data/a.b/files/".
     */
    public static void SetWorkPath(String strPackName)
    {
        f_WorkPath = "/data/data/" + strPackName + "/";
    }

    /**
     * One download in progress. id is the local file name, ysFile performs and measures the
     * transfer, and callback is the JavaScript function given at start, reused later when the page
     * asks for progress.
     */
    private static class DownloadTask
    {
        String id;
        YSFile ysFile;
        String callback;
    }

    /**
     * Scans the list from the front and returns the first task whose id matches, or null; with
     * duplicate ids the oldest entry wins.
     */
    public static DownloadTask SearchTaskList(String id)
    {
        for (int i=0;i<m_downloadTaskList.size();i++)
        {
            if (m_downloadTaskList.get(i).id.equals(id))
            {
                return m_downloadTaskList.get(i);
            }
        }

        return null;
    }

    /**
     * Removes only the first matching task and reports whether one was found.
     */
    public static boolean RemoveTaskList(String id)
    {
        for (int i=0;i<m_downloadTaskList.size();i++)
        {
            if (m_downloadTaskList.get(i).id.equals(id))
            {
                m_downloadTaskList.remove(i);
                return true;
            }
        }

        return false;
    }

    /**
     * Handles every URL the page loads. A "cmd:" URL is split on "^": field 0 is the function
     * name, field 1 the JavaScript callback, and later fields the arguments that each handler
     * reads by index. Any other URL is opened by the system with ACTION_VIEW. Returns the function
     * name, or "" for a non-command URL.
     */
    public static String UrlLoad(final Context context,final WebView wV,String strUrl)
    {
        String url = strUrl;
        String fun = "";

        try {
            // GetDataByUrl URLs stay encoded, so a caret encoded inside the data payload does not
            // turn into a field separator; GetDataByUrl decodes its data field itself. On a decode
            // error the raw URL is used.
            if (url.indexOf("GetDataByUrl") < 0)
                url = URLDecoder.decode(strUrl,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ZrdCommon.ZrdLog.Log("decode url err");
        }
        ZrdCommon.ZrdLog.Log("UrlLoad=" + url);

        if (url.startsWith("cmd:"))
        {
            //取方法参数
            String temp = url.substring(4);
            int idx = 0;
            ArrayList<String> arr = new ArrayList<String>();

            // Example: "cmd:ttsStart^onTts^hello" yields ["ttsStart", "onTts", "hello"]. A string
            // with no caret yields a one-element list, and two carets in a row give an empty
            // field.
            idx = temp.indexOf("^");
            while (idx >= 0)
            {
                String field = temp.substring(0,idx);
                temp = temp.substring(idx + 1);
                idx = temp.indexOf("^");

                arr.add(field);
            }
            // The text after the last caret is the final field.
            arr.add(temp);

            //取方法名
            fun = arr.get(0);
            ZrdCommon.ZrdLog.Log("UrlLoad fun=" + fun);

            //调用方法处理
            if (fun.equals("getSystemInfo"))
            {
                AppGetSystemInfo(context,wV,arr);
            }
            if (fun.equals("decodeData"))
            {
                AppDecodeData(context,wV,arr);
            }
            if (fun.equals("copyAssetFile"))
            {
                CopyAssetFile(context,wV,arr);
            }
            if (fun.equals("clearCacheData"))
            {
                APPClearCacheData(context,wV,arr);
            }
            if (fun.equals("playVideoStart"))
            {
                AppPlayVideoStart(context,wV,arr,false);
            }
            if (fun.equals("ttsStart"))
            {
                AppTtsStart(context, wV, arr);
            }
            if (fun.equals("ttsStop"))
            {
                AppTtsStop(context, wV, arr);
            }
            if (fun.equals("playStart"))
            {
                AppPlayStart(context, wV, arr, false);
            }
            if (fun.equals("playStop"))
            {
                AppPlayStop(context, wV, arr);
            }
            if (fun.equals("recordStart"))
            {
                AppRecordStart(context, wV, arr);
            }
            if (fun.equals("recordStop"))
            {
                AppRecordStop(context, wV, arr);
            }
            if (fun.equals("recordPlay"))
            {
                AppPlayStart(context, wV, arr, true);
            }
            if (fun.equals("File_GetPathList"))
            {
                AppFile_GetPathList(context, wV, arr);
            }
            if (fun.equals("File_IsExist"))
            {
                AppFile_IsExist(context, wV, arr);
            }
            if (fun.equals("File_DownloadStart"))
            {
                AppFile_DownloadStart(context, wV, arr);
            }
            if (fun.equals("File_DownloadProgress"))
            {
                AppFile_DownloadProgress(context, wV, arr);
            }
            if (fun.equals("File_DownloadStop"))
            {
                AppFile_DownloadStop(context, wV, arr);
            }
            if (fun.equals("Points_ShowInterstitial"))
            {
                AppPoints_ShowInterstitial(context,wV,arr);
            }
            if (fun.equals("Points_ShowWall"))
            {
                AppPoints_ShowWall(context,wV,arr);
            }
            if (fun.equals("Points_Refresh"))
            {
                AppPoints_Refresh(context,wV,arr);
            }
            if (fun.equals("YSWall_AllInfo"))
            {
                YSWall_AllInfo(context,wV,arr);
            }
            if (fun.equals("YSWall_Install"))
            {
                YSWall_Install(context,wV,arr);
            }
            if (fun.equals("GetDataByUrl"))
            {
                GetDataByUrl(context,wV,arr);
            }
            if (fun.equals("Points_AlixPay"))
            {
                AppPoints_AlixPay(context,wV,arr);
            }
            if (fun.equals("Points_WeiboSend"))
            {
                AppPoints_WeiboSend(context,wV,arr);
            }
            if (fun.equals("Points_Add"))
            {
                AppPoints_Add(context,wV,arr);
            }
            if (fun.equals("Cloud_Refresh"))
            {
                AppCloud_Refresh(context,wV,arr);
            }
            if (fun.equals("AppInitFinish"))
            {
                AppInitFinish(context,wV,arr);
            }
            // The callback is skipped here: only onReturn goes out before the app quits.
            if (fun.equals("Quit")) {
                CallHtmlFunReturn(wV);
                PClass.AppQuit(context);
            }
            if (fun.equals("moreApp")) {
                // YSTest.onMoreApp gets the first chance. Only when it returns false is the app
                // list opened; otherwise the page just receives onReturn.
                if (! YSTest.onMoreApp(context))
                {
                    AppMoreApp(context,wV,arr);
                }else
                {
                    CallHtmlFunReturn(wV);
                }
            }
            if (fun.equals("OpenBySystem"))
            {
                OpenBySystem(context,wV,arr);
            }
            if (fun.equals("GetBanner")) {
                AppGetBanner(context, wV, arr);

            }
            if (fun.equals("SetBanner"))
            {
                AppSetBanner(context,wV,arr);
            }
            if (fun.equals("RedrawPage"))
            {
                RedrawPage(context,wV,arr);
            }
            // Reloading sends neither a callback nor onReturn.
            if (fun.equals("ReloadApp")) {
                ReloadApp(context,wV,arr);
            }
            if (fun.equals("Unzip"))
            {
                Unzip(context,wV,arr);
            }
        }else
        {
            // Non-command URLs leave the WebView and go to whatever activity handles ACTION_VIEW
            // for that URI.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            context.startActivity(intent);
        }

        return fun;
    }

    /**
     * Reads the map asset line by line and joins the lines with no separator before parsing.
     * Returns null when the asset cannot be read or is not valid JSON, because an empty or broken
     * string makes the JSONObject constructor throw.
     */
    public static JSONObject GetHtmlMap(Context ct)
    {
        //读取map
        String strReturn = "";

        try {
            InputStreamReader inputReader = new InputStreamReader( ct.getResources().getAssets().open(f_HtmlMapName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            LineNumberReader reader = new LineNumberReader(bufReader);
            String line = "";
            int lines = 0;
            line = reader.readLine();
            while (line != null) {
                strReturn += line;
                lines += 1;
                line = reader.readLine();
            }
            reader.close();
            bufReader.close();
        }catch(Exception e)
        {
            e.printStackTrace();
            ZrdCommon.ZrdLog.Log("Err log=" + e.getMessage());
        }

        //转换为JSONObject
        JSONObject joHtmlMap = null;
        try {
            joHtmlMap = new JSONObject(strReturn);
        } catch (JSONException e) {
            e.printStackTrace();
            ZrdCommon.ZrdLog.Log("Err log="+e.getMessage());
        }

        return joHtmlMap;
    }

    /**
     * Drains m_ArrDecode from the front, deleting each recorded file from the private files tree;
     * a name whose file is already gone is simply dropped. Always returns true.
     */
    private static boolean DelDecodeFile()
    {
        boolean rtn = true;

        while (m_ArrDecode.size() > 0)
        {
            String fileName = m_ArrDecode.get(0);
            File f = new File(f_WorkPath + f_HtmlDescPath + fileName);
            if (f.exists())
                f.delete();
            m_ArrDecode.remove(0);
        }

        return rtn;
    }
    /**
     * Decodes every file directly under asset folder strSrc into the matching private folder. A
     * marker file named after the app's versionCode sits in that folder; when it is missing, the
     * folder is wiped and the marker is created, so output left by another version is rebuilt
     * once. Each file goes from the asset to a ".tmp" copy, through AppJNI.DecodeFile, to its
     * final name; an existing ".tmp" skips the copy. Returns true when at least one file got
     * through without an IOException, and false for an empty or unreadable asset folder.
     */
    public static boolean AppDecodeFile(Context ct,String strSrc)
    {
        boolean rtn = false;

        //生成文件夹
        CreateHtmlPath(strSrc + "/");

        //创建版本文件
        PackageManager packageManager = ct.getPackageManager();

        PackageInfo packageInfo = null;

        // Stays 0 when the package lookup fails, and the marker is then named "0".
        int versionCode = 0;
        try {
            packageInfo = packageManager.getPackageInfo(ct.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Example: versionCode 12 and strSrc "res" give "<work path>files/res/12".
        String verFileName = f_WorkPath+f_HtmlDescPath+strSrc+"/"+Integer.toString(versionCode);
        File f = new File(verFileName);
        if(!f.exists())
        {
            //清空目录
            YSFile.DelPath(f_WorkPath+f_HtmlDescPath+strSrc);

            //版本文件
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //获取当前目录的文件列表
        String[] mapList = null;

        try {
            mapList = ct.getAssets().list(strSrc);
        } catch (IOException e) {
            e.printStackTrace();
            ZrdCommon.ZrdLog.Log("GetAssetFileList err!log=" + e.getMessage());
        }

        //解密文件
        if (mapList == null)
            rtn = false;
        else
        {
            for (int i = 0; i < mapList.length; i++) {
                {
                    String fromFileName = strSrc + "/" + mapList[i];
                    String strToFullFile = f_WorkPath + f_HtmlDescPath + strSrc
                            + "/" + mapList[i];
                    try {
                        File f1 = new File(strToFullFile + ".tmp");
                        if (f1.exists()) {
                            AppJNI.DecodeFile(strToFullFile + ".tmp", strToFullFile);
                        } else {
                            if (YSFile.CopyAssetFile(ct, fromFileName, strToFullFile + ".tmp")) {
                                                    AppJNI.DecodeFile(strToFullFile + ".tmp", strToFullFile);
                            }
                        }
                        // The asset-relative name is recorded, and DelDecodeFile later resolves it
                        // to the decoded file, not the ".tmp" copy. It is recorded even when the
                        // copy returned false and nothing was decoded.
                        m_ArrDecode.add(fromFileName);

                        rtn = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        ZrdCommon.ZrdLog.Log("CopyAssetFile Err!log=" + e.getMessage());
                    }
                }
            }
        }

        return  rtn;
    }

    /**
     * Creates, under the private files folder, each folder named by a part of strPath that ends in
     * "/"; the last part counts as a file name and is not created. Example: "a/b/c.html" creates
     * "files/a" and "files/a/b". The loop stops at a slash in position 0, so a path starting with
     * "/" creates only the files folder itself.
     */
    public static void CreateHtmlPath(String strPath)
    {
        ArrayList<String> arr = new ArrayList<String>();
        //取文件夹
        String temp = strPath;
        int idx = temp.indexOf("/");
        while (idx > 0)
        {
            String folder = temp.substring(0,idx);
            temp = temp.substring(idx + 1);
            idx = temp.indexOf("/");
            arr.add(folder);
        }

        //创建
        String strDesc = f_WorkPath + f_HtmlDescPath;
        File f = new File(strDesc);

        //创建files路径
        if (! f.exists()) {
            f.mkdirs();
        }

        //继续创建
        for (int i=0;i<arr.size();i++)
        {
            strDesc = strDesc + "/" + arr.get(i);
            File f1 = new File(strDesc);
            if (! f1.exists())
            {
                f1.mkdirs();
            }
        }
    }
    /**
     * Opens the score display, then sends the callback with no data.
     */
    private static void AppScoreShow(Context ct,WebView wV,ArrayList<String> arr0)
    {
        ADScore.ShowScore(ct);

        //return
        CallHtmlFun(wV,arr0,null);
    }
    /**
     * Sends field 4 as text through the share service named in field 2, with points from field 3.
     * onReturn goes out first, and the result reaches the callback later through the handler. Only
     * "tencent" and "twitter" start a send; for any other value, "sina" included, nothing is sent
     * and the callback is never called.
     */
    private static void AppWeiboRem(Context ct,final WebView wV,final ArrayList<String> arr) {
        //javascript 写入等待
        CallHtmlOnReturn(wV);

        final String weibotype = arr.get(2);
        final String points = arr.get(3);
        final String text = arr.get(4);


        //微薄handler
        Handler wbHandler = new Handler()
        {
           // Messages 0, 1 and 2 mean sent, send failed and authorisation failed. The last two
           // both report status "-1", so the JSON alone does not tell them apart.
           public void handleMessage(Message msg){
                super.handleMessage(msg);
               JSONObject jo = new JSONObject();
               switch (msg.what) {
                   case 0:
                       Toast.makeText(ct, "发送成功！", Toast.LENGTH_SHORT).show();
                       ZrdCommon.ZrdLog.Log("Handler_WBSend_SUC");

                       try {
                           jo.put("status", "1");
                           jo.put("weibotype", weibotype);
                           jo.put("points", points);
                       } catch (JSONException e) {
                           e.printStackTrace();
                       }
                       CallHtmlFun(wV, arr, jo);
                       break;
                   case 1:
                       Toast.makeText(ct, "发送失败", Toast.LENGTH_SHORT).show();
                       ZrdCommon.ZrdLog.Log("Handler_WBSend_ERR");
                       try {
                           jo.put("status", "-1");
                           jo.put("weibotype", weibotype);
                           jo.put("points", points);
                       } catch (JSONException e) {
                           e.printStackTrace();
                       }
                       CallHtmlFun(wV, arr, jo);
                       break;
                   case 2:
                       Toast.makeText(ct, "授权失败", Toast.LENGTH_SHORT).show();
                       ZrdCommon.ZrdLog.Log("Handler_WBSend_ERR");
                       try {
                           jo.put("status", "-1");
                           jo.put("weibotype", weibotype);
                           jo.put("points", points);
                       } catch (JSONException e) {
                           e.printStackTrace();
                       }
                       CallHtmlFun(wV, arr, jo);
                       break;
               }
            }
        };

       if(!weibotype.equals("sina")){
           if (weibotype.equals("tencent")) {
               YSTencentWeibo.Send(ct, text,"",wbHandler);
           } else if (weibotype.equals("twitter")) {
               YSTwitter.Send(ct, text, wbHandler);
           }
       }
    }

    /**
     * Replies with AppSystemInfoJSon's object as the callback argument.
     */
    private static void AppGetSystemInfo(Context ct,WebView wV,ArrayList<String> arr0)
    {
        JSONObject jo = AppSystemInfoJSon(ct);

        //return
        CallHtmlFun(wV,arr0,jo);
    }
    public static String AppSystemInfo(Context ct)
    {
        // system info
        return AppSystemInfoJSon(ct).toString();
    }
    /**
     * Builds the device and app description used by both the page and AppSystemInfo. Any exception
     * stops the filling, and the partly filled object is still returned, so the page must allow
     * for missing keys.
     */
    public static JSONObject AppSystemInfoJSon(Context ct)
    {
        // system info
        JSONObject jo = new JSONObject();

        try {
            //平台
            jo.put("platform", f_platform);

            jo.put("devId", DeviceInfo.GetDeviceID(ct));

            //包
            String strPkName = ct.getPackageName();
            String strAppId = ct.getString(R.string.AppID);
            jo.put("bundleId", strPkName);
            // "bundleVer" carries the AppID string resource; the manifest version goes out
            // separately as verCode and verName.
            jo.put("bundleVer", strAppId);
            jo.put("channelId", ct.getString(R.string.app_CHANEL_ID));

            PackageInfo packageInfo = ct.getPackageManager().getPackageInfo(
                    ct.getPackageName(), 0);
            jo.put("verCode", packageInfo.versionCode);
            jo.put("verName", packageInfo.versionName);

            //语言信息
            String country = Locale.getDefault().getCountry();
            jo.put("lang", Locale.getDefault().getLanguage());
            jo.put("country", country);

            // Whatever was last stored in m_runParam, "none" by default.
            jo.put("RunParam", m_runParam);

            //SDCARD
            jo.put("SDCardPath", YSFile.FileFullPath_InSDCard(ct, ""));

            ZrdCommon.ZrdLog.Log("RunParam:" +m_runParam);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jo;
    }

    /**
     * Produces the private copy of the file named in field 2 and records it for DelDecodeFile. A
     * file of that name in the app's SD card area takes priority and is decoded directly.
     * Otherwise the packaged asset is used through a ".tmp" copy, with the same versionCode marker
     * scheme as AppDecodeFile but applied to the file's own folder. Failures go to SendErrLog, and
     * the callback always gets null whether or not decoding worked.
     */
    private static void AppDecodeData(Context ct,WebView wV,ArrayList<String> arr0)
    {
        String filename = arr0.get(2);
        CreateHtmlPath(filename);
        String strToFullFile = f_WorkPath+f_HtmlDescPath+arr0.get(2);
        String strFromFullFile = YSFile.FileFullPath_InSDCard(ct, arr0.get(2));

        File f1 = new File(strFromFullFile);
        if (f1.exists()) {
            AppJNI.DecodeFile(strFromFullFile, strToFullFile);

            File f2 = new File(strToFullFile);
            if (f2.exists()) {
                ZrdCommon.ZrdLog.Log("decode ok:" + strFromFullFile);
            } else {
                SendErrLog(ct,"AppDecodeData:631",filename);
                ZrdCommon.ZrdLog.Log("decode not ok");
            }

            m_ArrDecode.add(filename);
        } else {
            try {
                File f = new File(strToFullFile+".tmp");
                String verFileName;
                String strFullPath = f.getPath();
                // The folder is the full path with "/name" removed; example
                // "<work>files/res/a.js.tmp" gives "<work>files/res".
                String strPath = strFullPath.replace("/"+f.getName(),"");

                PackageManager packageManager = ct.getPackageManager();

                PackageInfo packageInfo = null;

                int versionCode = 0;
                try {
                    packageInfo = packageManager.getPackageInfo(ct.getPackageName(), 0);
                    versionCode = packageInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                verFileName = strPath+"/"+Integer.toString(versionCode);
                f= new File(verFileName);

                // Only ever shows a toast, and only on the channel that SendLog checks.
                SendLog(ct,"varFileName",verFileName);
                ZrdCommon.ZrdLog.Log(verFileName);
                ZrdCommon.ZrdLog.Log(strPath);

                if(!f.exists())
                {
                    //清空目录
                    YSFile.DelPath(strPath);

                    //版本文件
                    try {
                        f.createNewFile();
                    } catch (IOException e) {
                        SendErrLog(ct, "AppDecodeData:616", e.getMessage());
                        e.printStackTrace();
                    }
                }

                //解密
                ZrdCommon.ZrdLog.Log(filename);
                ZrdCommon.ZrdLog.Log(strToFullFile);

                // A ".tmp" left from an earlier call is decoded again without copying the asset.
                File f2 = new File(strToFullFile+".tmp");
                if (f2.exists()) {
                    ZrdCommon.ZrdLog.Log("f.exists");
                    AppJNI.DecodeFile(strToFullFile + ".tmp", strToFullFile);

                    File f3 = new File(strToFullFile);
                    if (f3.exists()) {
                        ZrdCommon.ZrdLog.Log("decode ok");
                    } else {
                        SendErrLog(ct,"AppDecodeData:631",filename);
                        ZrdCommon.ZrdLog.Log("decode not ok");
                    }
                } else {
                    ZrdCommon.ZrdLog.Log("f.notexists");
                    if (YSFile.CopyAssetFile(ct, filename, strToFullFile + ".tmp")) {
                        AppJNI.DecodeFile(strToFullFile + ".tmp", strToFullFile);

                        File f3 = new File(strToFullFile);
                        if (f3.exists()) {
                            ZrdCommon.ZrdLog.Log("decode ok");
                        } else {
                            SendErrLog(ct,"AppDecodeData:645",filename);
                            ZrdCommon.ZrdLog.Log("decode not ok");
                        }
                    }else
                    {
                        SendErrLog(ct,"AppDecodeData:646",filename);
                    }
                }

                // Recorded even when the copy or the decode failed, so DelDecodeFile may meet
                // names with no file behind them, which it skips.
                m_ArrDecode.add(filename);

            } catch (IOException e) {
                SendErrLog(ct,"AppDecodeData:652",filename + "["+e.getMessage() +"]");
                e.printStackTrace();
            }
        }
        //return
        CallHtmlFun(wV,arr0,null);
    }
    /**
     * Works like AppDecodeData but copies the asset unchanged, with no decoding and no ".tmp"
     * step. A target that already exists is kept. Because the versionCode marker in its folder
     * makes a new app version wipe that folder, the copy is refreshed once per version.
     */
    private static void CopyAssetFile(Context ct,WebView wV,ArrayList<String> arr0)
    {
        String filename = arr0.get(2);
        String strToFullFile = f_WorkPath+f_HtmlDescPath+arr0.get(2);
        CreateHtmlPath(filename);

        try {
            File f = new File(strToFullFile);
            String verFileName;
            String strFullPath = f.getPath();
            String strPath = strFullPath.replace("/"+f.getName(),"");

            PackageManager packageManager = ct.getPackageManager();

            PackageInfo packageInfo = null;

            int versionCode = 0;
            try {
                packageInfo = packageManager.getPackageInfo(ct.getPackageName(), 0);
                versionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            verFileName = strPath+"/"+Integer.toString(versionCode);
            f= new File(verFileName);
            ZrdCommon.ZrdLog.Log(verFileName);
            ZrdCommon.ZrdLog.Log(strPath);

            if(!f.exists())
            {
                //清空目录
                YSFile.DelPath(strPath);

                //版本文件
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            //复制
            ZrdCommon.ZrdLog.Log(filename);
            ZrdCommon.ZrdLog.Log(strToFullFile);

            File f2 = new File(strToFullFile);
            if (f2.exists()) {
                ZrdCommon.ZrdLog.Log("f.exists");
            } else {
                ZrdCommon.ZrdLog.Log("f.notexists");
                if (YSFile.CopyAssetFile(ct, filename, strToFullFile)) {
                    File f3 = new File(strToFullFile);
                    if (f3.exists()) {
                        ZrdCommon.ZrdLog.Log("Copy ok:" + strToFullFile);
                    } else {
                        ZrdCommon.ZrdLog.Log("Copy not ok:" + strToFullFile);
                    }
                }
            }

            m_ArrDecode.add(filename);

        } catch (IOException e) {
            e.printStackTrace();
        }

        //return
        CallHtmlFun(wV,arr0,null);
    }
    /**
     * Deletes every file recorded by the decode and copy handlers, then releases the page with a
     * data-less callback.
     */
    private static void APPClearCacheData(Context ct,WebView wV,ArrayList<String> arr0)
    {
        DelDecodeFile();

        //return
        CallHtmlFun(wV,arr0,null);
    }
    /**
     * The "play" status goes to the callback before the video activity is even started, so it
     * reports the request, not actual playback. Field 2 is the video URL handed to
     * Activity_VideoView.
     */
    private static void AppPlayVideoStart(Context ct,WebView wV,ArrayList<String> arr0,Boolean fromLoc)
    {
        //javascript 写入等待
        JSONObject joWait = new JSONObject();
        try
        {
            joWait.put("cmd", "play");
            joWait.put("status","1");
        }catch(JSONException e)
        {
            e.printStackTrace();
        }
        CallHtmlFun(wV,arr0,joWait);

        //播放视频
        String url = arr0.get(2);
        ZrdCommon.ZrdLog.Log("661:"+url);
        Intent intent = new Intent(ct,Activity_VideoView.class);
        intent.putExtra("VideoUrl", url);
        ct.startActivity(intent);
    }
    /**
     * Starts speech for the fields in arr0 and sends onReturn at once. Start, end, error and
     * progress then arrive on the handler, and each goes to the callback with cmd "play", "end",
     * "play" with status "-1", or "progress".
     */
    private static void AppTtsStart(Context ct,final WebView wV,final ArrayList<String> arr0)
    {
        if (m_ysTTS == null)
        {
            m_ysTTS = new YSTTS();
        }

        //javascript 写入等待
        CallHtmlOnReturn(wV);

        m_ysTTS.StartSpeech(ct, arr0, new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);

                JSONObject joWait = new JSONObject();
                switch (msg.what)
                {
                    case YSTTS.m_HandleMsg_Start :
                        try
                        {
                            joWait.put("cmd", "play");
                            joWait.put("status","1");
                        }catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                        CallHtmlFun(wV,arr0,joWait);
                        break;
                    case YSTTS.m_HandleMsg_End :
                        try
                        {
                            joWait.put("cmd", "end");
                            joWait.put("status","1");
                        }catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                        CallHtmlFun(wV,arr0,joWait);
                        break;
                    case YSTTS.m_HandleMsg_Err :
                        try
                        {
                            joWait.put("cmd", "play");
                            joWait.put("status","-1");
                        }catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                        CallHtmlFun(wV,arr0,joWait);
                        break;
                    case YSTTS.m_HandleMsg_Progress :
                        // Progress comes in the message's data bundle under "progress" and is
                        // passed on unchanged.
                        int progress = msg.getData().getInt("progress");
                        try
                        {
                            joWait.put("cmd", "progress");
                            joWait.put("status","1");
                            joWait.put("progress",progress);
                        }catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                        CallHtmlFun(wV,arr0,joWait);
                        break;
                }
            }
        });
    }
    /**
     * Does nothing, not even onReturn, when no speech was ever started; otherwise it stops the
     * speech and reports cmd "ttsStop".
     */
    private static void AppTtsStop(Context ct,WebView wV,ArrayList<String> arr0)
    {
        if (m_ysTTS == null)
        {
        }else
        {
            m_ysTTS.StopSpeech();

            //return
            JSONObject joWait = new JSONObject();
            try
            {
                joWait.put("cmd", "ttsStop");
                joWait.put("status","1");
            }catch(JSONException e)
            {
                e.printStackTrace();
            }
            CallHtmlFun(wV,arr0,joWait);
        }
    }
    /**
     * Field 2 is the file and field 3 the start time in seconds. For recordPlay (fromLoc true) the
     * file is taken from "files/" and always starts at 0, yet field 3 is still read and must
     * exist. If Init fails, status "-1" is reported at once; otherwise the handler reports start,
     * end or error.
     */
    private static void AppPlayStart(Context ct,final WebView wV,final ArrayList<String> arr0,Boolean fromLoc)
    {
        final String file_name = arr0.get(2);
        //播放
        final String start = arr0.get(3);

        if (m_ysPlayer == null)
            m_ysPlayer = new YSPlayer(ct);

        //initialize Player
        String file = file_name;
        long lstart = 0;
        if (fromLoc) {
            file = "files/" + file;
        } else {
            // Seconds become milliseconds: "2.5" gives 2500. A non-numeric value throws
            // NumberFormatException out of this handler.
            lstart = (long) (Double.parseDouble(start) * 1000);
        }

        if (!m_ysPlayer.Init(file)) {
            JSONObject joWait = new JSONObject();
            ZrdCommon.ZrdLog.Log(file + ":error");
            try {
                joWait.put("cmd", "play");
                joWait.put("status", "-1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CallHtmlFun(wV, arr0, joWait);
        } else {
            //play file
            m_ysPlayer.Play(lstart, 0, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    JSONObject joWait = new JSONObject();
                    switch (msg.what) {
                        case YSPlayer.m_HandleMsg_Start:
                            // The duration in milliseconds becomes seconds as text: 83500 gives
                            // "83.5". start is echoed back exactly as the page sent it.
                            String length = Double.toString(m_ysPlayer.getMediaPlayer().getDuration() / 1000.0);
                            try {
                                joWait.put("cmd", "play");
                                joWait.put("status", "1");
                                joWait.put("start", start);
                                joWait.put("length", length);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            CallHtmlFun(wV, arr0, joWait);
                            break;
                        case YSPlayer.m_HandleMsg_End:
                            try {
                                joWait.put("cmd", "end");
                                joWait.put("status", "1");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            CallHtmlFun(wV, arr0, joWait);
                            break;
                        case YSPlayer.m_HandleMsg_Err:
                            try {
                                joWait.put("cmd", "play");
                                joWait.put("status", "-1");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            CallHtmlFun(wV, arr0, joWait);
                            break;
                    }
                }
            });
        }
    }
    /**
     * Stopping is skipped when nothing ever played, but the "stop" reply is sent either way.
     */
    private static void AppPlayStop(Context ct,WebView wV,ArrayList<String> arr0)
    {
        if (m_ysPlayer != null) m_ysPlayer.stop();

        //return
        JSONObject joWait = new JSONObject();
        try
        {
            joWait.put("cmd", "stop");
            joWait.put("status","1");
        }catch(JSONException e)
        {
            e.printStackTrace();
        }
        CallHtmlFun(wV,arr0,joWait);
    }
    /**
     * Fields 2 and 3 go to YSRecord.Init together with the private files folder; field 3 is also
     * echoed as "max" when recording starts.
     */
    private static void AppRecordStart(Context ct,final WebView wV,final ArrayList<String> arr0)
    {
        m_ysRecord.Init(ct,f_WorkPath+"files/",arr0.get(2),arr0.get(3));

        m_ysRecord.Record(new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);

                JSONObject joWait = new JSONObject();
                switch (msg.what)
                {
                    case YSRecord.m_HandleMsg_Start:
                        try
                        {
                            joWait.put("cmd", "record");
                            joWait.put("status","1");
                            joWait.put("max",arr0.get(3));
                        }catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                        CallHtmlFun(wV,arr0,joWait);
                        break;
                    case YSRecord.m_HandleMsg_End:
                        try
                        {
                            joWait.put("cmd", "end");
                            joWait.put("status","1");
                        }catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                        CallHtmlFun(wV,arr0,joWait);
                        break;
                    case YSRecord.m_HandleMsg_Err:
                        try
                        {
                            joWait.put("cmd", "record");
                            joWait.put("status","-1");
                        }catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                        CallHtmlFun(wV,arr0,joWait);
                        break;
                }
            }
        });
    }
    /**
     * Sends "end" straight after Stop, without waiting for the recorder's own handler.
     */
    private static void AppRecordStop(Context ct,WebView wV,ArrayList<String> arr0)
    {
        m_ysRecord.Stop();

        //return
        JSONObject joWait = new JSONObject();
        try
        {
            joWait.put("cmd", "end");
            joWait.put("status","1");
        }catch(JSONException e)
        {
            e.printStackTrace();
        }
        CallHtmlFun(wV,arr0,joWait);
    }

    /**
     * Lists files in folder field 2 with extension field 3, first on the "res" side (flag true)
     * and then on the "user" side (flag false). "filelist" holds both sides in that order,
     * "filelist0" only the first and "filelist1" only the second. A name found on both sides
     * appears twice in "filelist".
     */
    private static void AppFile_GetPathList(Context ct,WebView wV,ArrayList<String> arr0)
    {
        JSONArray aFile = new JSONArray();
        JSONArray aFile0 = new JSONArray();
        JSONArray aFile1 = new JSONArray();

        String Path = arr0.get(2);
        String extension = arr0.get(3);

        ArrayList<String> arr = new ArrayList<String>();

        arr = YSFile.GetFileList(ct,Path,extension,true);
        for (int i=0;i<arr.size();i++)
        {
            aFile.put(arr.get(i));
            aFile0.put(arr.get(i));
        }

        arr = YSFile.GetFileList(ct,Path,extension,false);
        for (int i=0;i<arr.size();i++)
        {
            aFile.put(arr.get(i));
            aFile1.put(arr.get(i));
        }

        JSONObject joWait = new JSONObject();
        try
        {
            joWait.put("result", "1");
            joWait.put("cmd", "File_GetPathList");
            joWait.put("filelist", aFile);
            joWait.put("filelist0", aFile0);
            joWait.put("filelist1", aFile1);
        }catch(JSONException e)
        {
            e.printStackTrace();
        }
        CallHtmlFun(wV, arr0, joWait);
    }
    /**
     * Asks for the size on the "res" side first, and on the "user" side only when that size is 0
     * or less. Example: a file absent from "res" but 2048 bytes on "user" gives result "1",
     * filesize 2048 and pathtype "user". A file absent from both gives "0" and an empty pathtype,
     * with filesize set to whatever the second lookup returned.
     */
    private static void AppFile_IsExist(Context ct,WebView wV,ArrayList<String> arr0)
    {
        String fileName = arr0.get(2);
        long lFileSize = 0;
        String result = "0";
        String ntype = "";

        lFileSize = YSFile.FileLength(ct, fileName, true);
        if (lFileSize>0) {
            ntype = "res";
            result = "1";
        } else {
            lFileSize = YSFile.FileLength(ct, fileName, false);
        }

        // An empty ntype means the "res" check failed, so a positive size here came from the
        // "user" side.
        if ((lFileSize>0) && ntype.equals(""))
        {
            ntype = "user";
            result = "1";
        }

        JSONObject joWait = new JSONObject();
        try
        {
            joWait.put("result", result);
            joWait.put("cmd", "File_IsExist");
            joWait.put("filesize", lFileSize);
            joWait.put("pathtype", ntype);
        }catch(JSONException e)
        {
            e.printStackTrace();
        }
        CallHtmlFun(wV, arr0, joWait);
    }
    /**
     * Field 2 is the URL and field 3 the local name, which also serves as the task id. The task is
     * listed before the download begins, so progress and stop requests can find it, and "start0"
     * is sent at once. Later events reuse the same callback with "start", "finish", "error" and
     * "stop"; the last three also remove the task. Starting twice with one name adds two tasks,
     * and lookups then find the older one.
     */
    private static void AppFile_DownloadStart(Context ct,final WebView wV,final ArrayList<String> arr0)
    {
        String fileUrl = arr0.get(2);
        //本地路径
        String fileName = arr0.get(3);
        YSFile ysFile = new YSFile(ct);
        DownloadTask nTask = new DownloadTask();
        nTask.id = fileName;
        nTask.ysFile = ysFile;
        nTask.callback = arr0.get(1);
        m_downloadTaskList.add(nTask);

        final String taskId = nTask.id;

        //下载文件
        JSONObject joWait = new JSONObject();
        try
        {
            joWait.put("result", "start0");
            joWait.put("cmd", "File_DownloadStart");
            joWait.put("downloadId",taskId);
        }catch(JSONException e)
        {
            e.printStackTrace();
        }
        CallHtmlFun(wV,arr0,joWait);

        ysFile.DownloadFile(fileUrl,fileName,new Handler(){
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);

                JSONObject joWait1 = new JSONObject();

                try {
                    joWait1.put("cmd", "File_DownloadStart");
                    joWait1.put("downloadId", taskId);
                    // Sizes are read from ysFile on every event, so each reply carries the totals
                    // as they stand when the message is handled.
                    joWait1.put("sizeTotal", ysFile.GetDownloadSizeTotal());
                    joWait1.put("sizeDone", ysFile.GetDownloadSizeDone());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                switch(msg.what)
                {
                    case YSFile.Handler_Msg_Download_Start: //开始
                        try
                        {
                            joWait1.put("result", "start");
                        }catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                        CallHtmlFun(wV,arr0,joWait1);
                        break;

                    case YSFile.Handler_Msg_Download_Suc: //完成
                        try
                        {
                            joWait1.put("result", "finish");
                            // On success sizeDone is overwritten with the total, so a "finish"
                            // reply always shows sizeDone equal to sizeTotal.
                            joWait1.put("sizeDone", ysFile.GetDownloadSizeTotal());
                        }catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                        CallHtmlFun(wV,arr0,joWait1);
                        RemoveTaskList(taskId);
                        break;

                    case YSFile.Handler_Msg_Download_Err: //错误
                        try
                        {
                            joWait1.put("result", "error");
                        }catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                        CallHtmlFun(wV,arr0,joWait1);
                        RemoveTaskList(taskId);
                        break;

                    case YSFile.Handler_Msg_Download_Stop: //停止
                        try
                        {
                            joWait1.put("result", "stop");
                        }catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                        CallHtmlFun(wV,arr0,joWait1);
                        RemoveTaskList(taskId);
                        break;

                    default:
                        break;
                }
            }
        });
    }
    /**
     * Here field 1 holds the task id, not a callback. The reply goes to the callback saved at
     * start, by rebuilding the field list as [name, saved callback]. An unknown id builds a
     * one-field list, which makes CallHtmlFun send only onReturn.
     */
    private static void AppFile_DownloadProgress(Context ct,WebView wV,ArrayList<String> arr0)
    {
        String taskId = arr0.get(1);
        DownloadTask task1 = SearchTaskList(taskId);
        if (task1 != null)
        {
            YSFile ysFile = task1.ysFile;
            String callback = task1.callback;
            JSONObject joWait = new JSONObject();
            try
            {
                joWait.put("cmd", "File_DownloadProgress");
                joWait.put("downloadId", taskId);
                joWait.put("sizeTotal", ysFile.GetDownloadSizeTotal());
                joWait.put("sizeDone", ysFile.GetDownloadSizeDone());
                joWait.put("result", "progress");

            }catch(JSONException e)
            {
                e.printStackTrace();
            }

            ArrayList<String> arrNew = new ArrayList<String>();
            arrNew.add(0,arr0.get(0));
            arrNew.add(1,callback);
            CallHtmlFun(wV,arrNew,joWait);
        }else
        {
            ArrayList<String> arrNew = new ArrayList<String>();
            arrNew.add(0, arr0.get(0));
            CallHtmlFun(wV, arrNew, null);
        }
    }
    /**
     * Unlike the progress query, this takes the task id from field 2. An unknown id is ignored,
     * and a found task stays listed until its download handler reports "stop".
     */
    private static void AppFile_DownloadStop(Context ct,WebView wV,ArrayList<String> arr0)
    {
        DownloadTask task1 = SearchTaskList(arr0.get(2));
        if (task1 != null)
        {
            task1.ysFile.DownloadFileStop();
        }

        CallHtmlFun(wV,arr0,null);
    }
    /**
     * The optional field 3 updates m_scorePerInstall in memory only. The reply's result is
     * whatever ShowInterstitial returns.
     */
    private static void AppPoints_ShowInterstitial(Context ct,WebView wV,ArrayList<String> arr)
    {
        if (arr.size()>=4)
        {
            m_scorePerInstall = arr.get(3);
        }
        int rtn = ADScore.ShowInterstitial(ct);

        JSONObject joWait = new JSONObject();
        try
        {
            joWait.put("cmd", "Points_ShowInterstitial");
            joWait.put("result", rtn);
        }catch(JSONException e)
        {
            e.printStackTrace();
        }
        CallHtmlFun(wV,arr,joWait);
    }
    /**
     * Unlike the interstitial, this also writes a given field 3 to external storage through
     * TextFile_Write. The reply always has result 1.
     */
    private static void AppPoints_ShowWall(Context ct,WebView wV,ArrayList<String> arr)
    {
        if (arr.size()>=4)
        {
            m_scorePerInstall = arr.get(3);
            TextFile_Write("sys.ant.ys",File_ScorePerInstall,m_scorePerInstall);
        }
        ADScore.ShowScore(ct);
        JSONObject joWait = new JSONObject();
        try
        {
            joWait.put("cmd", "Points_ShowWall");
            joWait.put("result", 1);
        }catch(JSONException e)
        {
            e.printStackTrace();
        }
        CallHtmlFun(wV,arr,joWait);
    }
    /**
     * onReturn goes out first, and any callback gets the response later from a background request.
     * Field 2 is the URL or the literal "UploadLog", and field 3 is the URL-encoded data.
     * "UploadLog" forwards the data's LogPos and LogMsg to PClass.SendErr and sends no callback.
     * An empty or "none" callback sends the request without waiting for the answer.
     */
    private static void GetDataByUrl(Context ct,final WebView wV,final ArrayList<String> arr)
    {
        CallHtmlFunReturn(wV);
        String url = arr.get(2);

        String data0 = arr.get(3);
        String data = "";
        if (data0.length()>0) {
            try {
                data = URLDecoder.decode(data0, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else
        {
            data = "";
        }

        if (url.equals("UploadLog"))
        {
            if (data.length()>0) {
                try {
                    JSONObject jo1 = new JSONObject(data);
                    PClass.SendErr(ct,jo1.getString("LogPos"),jo1.getString("LogMsg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else {
            final String callbackname = arr.get(1);

            if ((callbackname.length() == 0) || (callbackname.equals("none"))) {
                GetDataByUrl_Run(ct, url, data, null);
            } else {
                GetDataByUrl_Run(ct, url, data, new Handler() {
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        Bundle bundle = (Bundle) msg.obj;
                        int retCode = bundle.getInt("RetCode");
                        String retString = bundle.getString("RetString");
                        // The marker "YSENDTAG", everything after it, and the one character just
                        // before it are dropped; example "abc\nYSENDTAG..." gives "abc".
                        int idx2 = retString.indexOf("YSENDTAG");
                        if (idx2 >= 0) {
                            ZrdCommon.ZrdLog.Log(retString);
                            retString = retString.substring(0, idx2 - 1);
                            ZrdCommon.ZrdLog.Log(retString);
                        }
                        String errString = bundle.getString("ErrString");

                        JSONObject joWait = new JSONObject();
                        try {
                            // The response reaches the page URL-encoded, and the page has to
                            // decode it.
                            String retString2 = URLEncoder.encode(retString);
                            joWait.put("result", retCode);
                            joWait.put("cmd", "GetDataByUrl");
                            joWait.put("response", retString2);
                            joWait.put("error", errString);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CallHtmlFun(wV, arr, joWait);
                    }
                });
            }
        }
    }
    /**
     * Posts _MaxID "0" and _Data on a new thread, so the caller never waits. When a handler is
     * given, the resulting Bundle is sent to it with what 1 and is handled on the handler's own
     * thread; without a handler the result is discarded.
     */
    static void GetDataByUrl_Run(final Context ct,final String url,String data,final Handler _handler)
    {
        new Thread(){
            @Override
            public void run()
            {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("_MaxID","0"));
                params.add(new BasicNameValuePair("_Data",data));

                super.run();
                Bundle data0 = PClass.GetBundleFromHttpPost(url,params);
                if (_handler != null) {
                    Message msg = _handler.obtainMessage(1, data0);
                    _handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Prefixes the position with "[ERR]" and uploads it through SendLog0.
     */
    public static void SendErrLog(Context ct,String logPos,String logMsg) {
        SendLog0(ct,"[ERR]"+logPos,logMsg);
    }

    /**
     * Despite its name, this only shows a toast, and only when the channel id resource equals one
     * fixed value; otherwise it does nothing.
     */
    public static void SendLog(Context ct,String logPos,String logMsg) {
        String strAppId = ct.getString(R.string.app_CHANEL_ID);
        if (strAppId.equals("102"))
        {
            Toast.makeText(ct, logPos+":"+logMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the placeholders of the log URL in the order ~pos, ~msg, ~bid, ~bver, ~did. It then
     * sends the URL from a background thread without waiting for or reading the reply. Only the
     * message is URL-encoded; the position and the other values go in as they are.
     */
    public static void SendLog0(final Context ct,String logPos,String logMsg) {
        String url1 = "http://logs.example/web_uploadlog.php?LogPos=~pos&LogMsg=[M]~msg&Platform=android&BundleId=~bid&BundleVer=~bver&DevId=~did";
        String url = url1.replace("~pos",logPos);
        String logMsg1 = URLEncoder.encode(logMsg);
        url = url.replace("~msg",logMsg1);
        url = url.replace("~bid",ct.getPackageName());
        url = url.replace("~bver",ct.getString(R.string.AppID));
        url = url.replace("~did",DeviceInfo.GetDeviceID(ct));

        final String logUrl = url;

        ZrdCommon.ZrdLog.Log("SendDataByUrl=" + url);

        new Thread(){
            @Override
            public void run()
            {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("_MaxID","0"));

                super.run();
                PClass.GetStringFromHttpPost(logUrl,params);
            }
        }.start();
    }

    /**
     * Reports three comma lists to the page: all installed packages, the apps that
     * YSWall.YSIns_AllApp returns, and the "apk" files in the "YSWall" user folder. The first and
     * third lists begin and end with a comma, so every name sits between commas, for example
     * ",a.b,c.d,". When either list is empty it is just ",".
     */
    private static void YSWall_AllInfo(Context ct,WebView wV,ArrayList<String> arr0)
    {
        String strDev = ",";
        String strYS = "";
        String strDown = ",";

        PackageManager pkManager = ct.getPackageManager();
        List<PackageInfo> packages = pkManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

        for(PackageInfo pkginfo:packages)
        {
            strDev = strDev+""+pkginfo.packageName + ",";
        }

        //获取已安装的
        strYS = YSWall.YSIns_AllApp(ct);

        //DOWNLOADAPK
        ArrayList<String> arr = new ArrayList<String>();
        arr = YSFile.GetFileList(ct, "YSWall", "apk", false);

        for (int i=0;i<arr.size();i++)
        {
            strDown = strDown + arr.get(i) + ",";
        }

        //回调前台
        JSONObject joWait = new JSONObject();
        try
        {
            joWait.put("result", 1);
            joWait.put("cmd", "YSWall_AllInfo");
            joWait.put("DevAllApp", strDev);
            joWait.put("YSAllApp", strYS);
            joWait.put("DownloadApk", strDown);
        }catch(JSONException e)
        {
            e.printStackTrace();
            ZrdCommon.ZrdLog.Log("Error log="+e.getMessage());
        }
        CallHtmlFun(wV, arr0, joWait);
    }

    /**
     * Field 2 is URL-encoded JSON describing the app to install. The reply, which echoes the
     * decoded text, goes out before YSWall.Install runs. If the text is empty or does not parse,
     * Install receives null.
     */
    private static void YSWall_Install(Context ct,WebView wV,ArrayList<String> arr0){
        JSONObject jo = null;
        String strUrl = "";
        String str = arr0.get(2);
        if (str.length() > 0) {
            try {
                strUrl = URLDecoder.decode(str, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        try {
            jo = new JSONObject(strUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 回调前台
        JSONObject joWait = new JSONObject();
        try {
            joWait.put("result", 1);
            joWait.put("cmd", "YSWall_Install");
            joWait.put("json", strUrl);
        } catch (JSONException e) {
            e.printStackTrace();
            ZrdCommon.ZrdLog.Log("Error log="+e.getMessage());
        }
        CallHtmlFun(wV, arr0, joWait);

        YSWall.Install(ct, jo);

    }
    /**
     * onReturn goes out first, and the score update starts. The refreshed totals then reach the
     * callback as result (from UpdatePointsDetail), points (from SumPts) and Purchased. A
     * "Purchased" value of "null" or empty becomes an empty array. If the reply cannot be parsed,
     * the callback still runs with whatever keys were set before the error.
     */
    private static void AppPoints_Refresh(Context ct,final WebView wV,final ArrayList<String> arr)
    {
        CallHtmlFunReturn(wV);
        ADScore.UpdateScore(ct);
        YSPoints.Refresh(ct,new Handler()
        {
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                JSONObject joWait = new JSONObject();
                String strRtn = (String) msg.obj;
                JSONObject joRtn = null;
                try {
                    joRtn = new JSONObject(strRtn);
                    int nDetail  = joRtn.getInt("UpdatePointsDetail");
                    Long sumPts = joRtn.getLong("SumPts");
                    String sPurchased = joRtn.getString("Purchased");

                    joWait.put("result",nDetail);
                    joWait.put("cmd", "Points_Refresh");
                    joWait.put("points", sumPts);

                    if (sPurchased.equals("null") || (sPurchased.length()==0))
                    {
                        JSONArray jaPurchased = new JSONArray();
                        joWait.put("Purchased", jaPurchased);
                    }else
                    {
                        JSONArray jaPurchased = new JSONArray(sPurchased);
                        joWait.put("Purchased", jaPurchased);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ZrdCommon.ZrdLog.Log("Error log="+e.getMessage());
                }
                CallHtmlFun(wV, arr, joWait);
            }
        });
    }
    /**
     * Fields 3 to 6 are product name, price, points and extra data. The values are kept in the
     * static alixPay fields before the purchase starts. Message 0 adds the points through
     * YSPoints.Add, with a note joining price and points, and replies result 1. Message 1 replies
     * 0, and any other message replies with no result key.
     */
    private static void AppPoints_AlixPay(final Context ct,final WebView wV,final ArrayList<String> arr)
    {
        final String productName = arr.get(3);
        final String price = arr.get(4);
        final String points = arr.get(5);
        final String extData = arr.get(6);
        ZrdCommon.ZrdLog.Log(points);

        //javascript 写入等待
        CallHtmlFunReturn(wV);

        alixPay_productName = productName;
        alixPay_price = price;
        alixPay_points = points;
        alixPay_extdata = extData;
        alixPay_context = ct;

        AliComm.AliBuy(ct,productName,price,new Handler(){
            @Override
            public void handleMessage(Message msg){
                ZrdCommon.ZrdLog.Log("alipay handleMessage msg=" ,msg.what);
                super.handleMessage(msg);
                JSONObject joWait = new JSONObject();

                try {
                    joWait.put("cmd", "Points_AlixPay");
                    joWait.put("points", points);
                    joWait.put("amount", price);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                switch (msg.what){
                    case 0:
                        try {
                            joWait.put("result", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        YSPoints.Add(ct,new Handler(),points,"alipay",price+"元"+points+"分");
                        
                        break;
                    case 1:
                        try {
                            joWait.put("result", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
                CallHtmlFun(wV, arr, joWait);
            }
        });

    }
    /**
     * Field 2 picks the service, and the trimmed field 3 goes to that service's SetAppFriend.
     * Other service values change nothing, and no reply is sent.
     */
    private static void Weibo_SetAppFriend(Context ct,WebView wV,ArrayList<String> arr0)
    {
        String wtype = arr0.get(2);
        String numAuth = arr0.get(3).trim();

        if (wtype.equals("sina"))
        {
            YSSinaWeibo.SetAppFriend(numAuth);
        }else if (wtype.equals("tencent"))
        {
            YSTencentWeibo.SetAppFriend(numAuth);
        }
    }
    /**
     * Fields 2 to 5 are service, text, points and score. An optional number in field 6 is trimmed
     * and handed to SetAppFriend for "sina" or "tencent". onReturn is sent both before and after
     * the send call. The handler adds points only on message 0, while messages 1 and 2 reply
     * result 0. An unknown service sends nothing, so the callback never runs.
     */
    private static void AppPoints_WeiboSend(Context ct,final WebView wV,final ArrayList<String> arr)
    {
        final String weibotype = arr.get(2);
        final String text = arr.get(3);
        final String points = arr.get(4);
        final String score = arr.get(5);
        String numAuth = "";
        if (arr.size()>=7) {
            numAuth = arr.get(6);
        }
        numAuth = numAuth.trim();

        if (weibotype.equals("sina"))
        {
            YSSinaWeibo.SetAppFriend(numAuth);
        }else if (weibotype.equals("tencent"))
        {
            YSTencentWeibo.SetAppFriend(numAuth);
        }


        CallHtmlFunReturn(wV);
        //微薄handler
        Handler wbHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                JSONObject joWait = new JSONObject();
                try {
                    joWait.put("cmd", "Points_WeiboSend");
                    joWait.put("weibotype", weibotype);
                    joWait.put("msg", msg);
                    joWait.put("points", points);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                switch (msg.what)
                {
                    case 0 :
                        try
                        {
                            joWait.put("result", 1);
                        }catch(JSONException e)
                        {
                            e.printStackTrace();
                        }

                        //积分
                        YSPoints.Add(ct,new Handler(),points,score,weibotype);

                        Toast.makeText(ct, "分享成功！", Toast.LENGTH_SHORT).show();
                        break;
                    case 1 :

                        try
                        {
                            joWait.put("result", 0);
                        }catch(JSONException e)
                        {
                            e.printStackTrace();
                        }

                        Toast.makeText(ct, "分享失败！", Toast.LENGTH_SHORT).show();
                        break;
                    case 2 :

                        try
                        {
                            joWait.put("result", 0);
                        }catch(JSONException e)
                        {
                            e.printStackTrace();
                        }

                        Toast.makeText(ct, "授权失败！", Toast.LENGTH_SHORT).show();
                        break;
                }
                CallHtmlFun(wV,arr,joWait);

            }
        };

        if (weibotype.equals("sina"))
        {
            YSSinaWeibo.Send(ct, text, "", wbHandler);
        }else if (weibotype.equals("tencent"))
        {
            YSTencentWeibo.Send(ct, text,"",wbHandler);
        }else if (weibotype.equals("twitter"))
        {
            YSTwitter.Send(ct, text, wbHandler);
        }else if (weibotype.equals("wechat")) {
            YSWeChat.Send(ct,text,wbHandler,0);
        }else if (weibotype.equals("wechat1")) {
            YSWeChat.Send(ct,text,wbHandler,1);
        }else if (weibotype.equals("wechat2")) {
            YSWeChat.Send(ct,text,wbHandler,2);
        }

        CallHtmlOnReturn(wV);
    }
    /**
     * Fields 2 to 6 go to YSPoints.HtmlAdd as detail, amount, pay type, goods name and session.
     * The reply's result starts as "0" and becomes "1" only when the server's UpdatePointsDetail
     * is the string "1"; a parse error keeps "0".
     */
    private static void AppPoints_Add(final Context ct,final WebView wV,final ArrayList<String> arr)
    {
        String strDetail = arr.get(2);
        String strAmount = arr.get(3);
        String strPayType = arr.get(4);
        String strGoodsName = arr.get(5);
        String strSession = arr.get(6);

        CallHtmlFunReturn(wV);
        YSPoints.HtmlAdd(ct, new Handler()
        {
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                //处理消息
                JSONObject joWait = new JSONObject();
                try {
                    joWait.put("cmd", "Points_Add");
                    joWait.put("result", "0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String strRtn = (String) msg.obj;
                JSONObject joRtn = null;
                try {
                    joRtn = new JSONObject(strRtn);
                    String result = joRtn.getString("UpdatePointsDetail");
                    if (result.equals("1")) {
                        joWait.put("result", "1");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                CallHtmlFun(wV, arr, joWait);
            }
        },strDetail,strAmount,strPayType,strGoodsName,strSession);
    }
    /**
     * Runs the advert setup and hides the welcome image only while the init flag is unset, then
     * sets it; nothing is sent to the page. ct must be an Activity whose layout contains
     * ivWelcome.
     */
    public static void AppInitFinish1(Context ct,WebView wV,ArrayList<String> arr0)
    {
        if (GetInitFinished() != 1)
        {
            Advert.AdvertInit(ct,R.id.Advert);

    	    //get view
            Activity activity = (Activity)ct;
            final ImageView ivWelcome = (ImageView)activity.findViewById(R.id.ivWelcome);
            PClass.SetViewHeight(ivWelcome,0);

            // finished
            SetInitFinished();
        }
    }


    // hides the welcome logo
    private static void AppInitFinish(Context ct,WebView wV,ArrayList<String> arr0)
    {
        // delete cach
        File f1 = CacheManager.getCacheFileBaseDir();
        // The files under the parent of the WebView cache folder are removed through the
        // activity's DeletePath, so ct must be an Activity_WebView. A missing cache folder is
        // skipped.
        if ((f1 ==null) || (!f1.exists()))
        {
        }else
        {
            File f2 = new File(f1.getParent());
            ((Activity_WebView) ct).DeletePath(f2);
            f2.delete();
            if (!f2.exists()) {
                ZrdCommon.ZrdLog.Log("###delete ok");
            } else {
                ZrdCommon.ZrdLog.Log("###delete no ok");
            }
        }

        // Unlike AppInitFinish1, this path has no once-only guard. When the banner setting is off,
        // the score float view is hidden too.
        ADScore.Init(ct);
        if (!GetBanner())
            ADScore.HideFloatView(ct);

        Advert.AdvertInit(ct,R.id.Advert);

    	//get view
        Activity activity = (Activity)ct;
        final ImageView ivWelcome = (ImageView)activity.findViewById(R.id.ivWelcome);
        // A height of 0 hides the welcome image.
        PClass.SetViewHeight(ivWelcome,0);

        // finished
        CallHtmlFun(wV,arr0,null);
        // The flag is set only after the callback, and CallHtmlAppAction checks it, so app actions
        // reach the page only once this step has finished.
        SetInitFinished();
    }
    /**
     * Nothing in this class ever clears the flag again.
     */
    public static void SetInitFinished()
    {
        m_nInitFinished = 1;
    }
    public static int GetInitFinished()
    {
        return m_nInitFinished;
    }
    

    // for Balance Advert
    private static void AppSetBanner(Context ct,WebView wV,ArrayList<String> arr){
        // The marker file's presence means the banner is off: "1" in field 2 deletes it, and any
        // other value creates it. Afterwards the cache is cleared, so GetBanner reads the file
        // again.
        File f = new File(f_WorkPath+"files//NoBalance");

        if (arr.get(2).equals("1")) {
            // show
            if (f.exists()) {
                ZrdCommon.ZrdLog.Log("AppSetBanner delete");
                f.delete();
            }
        } else
        {
            if (!f.exists()) {
                try {
                    ZrdCommon.ZrdLog.Log("AppSetBanner create");

                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        hasInitBanner = false;

        // return
        JSONObject joWait = new JSONObject();
        try {
            joWait.put("result", "1");
            joWait.put("cmd", "SetBanner");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CallHtmlFun(wV, arr, joWait);

    }
    /**
     * Replies result "1" or "0" according to GetBanner.
     */
    private static void AppGetBanner(Context ct,WebView wV,ArrayList<String> arr) {
        // return
        JSONObject joWait = new JSONObject();
        try {
            joWait.put("cmd", "GetBanner");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (GetBanner()) {
            // result
            try {
                joWait.put("result", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // result
            try {
                joWait.put("result", "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        CallHtmlFun(wV, arr, joWait);
    }
    /**
     * Checks the marker once and caches the answer until AppSetBanner clears the cache. No
     * "NoBalance" file means true.
     */
    public static boolean GetBanner() {
        boolean rtn = false;

        if (hasInitBanner)
        {
            rtn = hasBanner;
        }else
        {
            File f = new File(f_WorkPath+"files//NoBalance");

            if (f.exists()) {
                rtn = false;
            } else {
                rtn = true;
            }
            hasBanner = rtn;
            hasInitBanner = true;
        }

        return rtn;
    }

    /**
     * Opens field 2 with ACTION_VIEW. onReturn goes out before the activity starts, and the
     * data-less callback after it.
     */
    private static void OpenBySystem(Context ct,WebView wV,ArrayList<String> arr)
	{
        String strPkName = ct.getPackageName();
        String strAppId = ct.getString(R.string.AppID);
        String strUrl = arr.get(2);

        //javascript 写入等待
        CallHtmlFunReturn(wV);

        String url = ct.getString(R.string.URLAppList)+"Platform=ANDROID&BundleID="+strPkName+"&BundleVer="+strAppId;

        Uri uri = Uri.parse(strUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        ct.startActivity(intent);

        CallHtmlFun(wV,arr,null);
	}
    /**
     * postInvalidate may be called from any thread; the redraw is queued and the reply carries no
     * data.
     */
    private static void RedrawPage(Context ct,WebView wV,ArrayList<String> arr){
        wV.postInvalidate();

        // return
        CallHtmlFun(wV,arr,null);
    }
    private static void ReloadApp(Context ct,WebView wV,ArrayList<String> arr)
    {
        wV.reload();
    }
    /**
     * Both paths are resolved inside the app's SD card area. The reply always says "1", whatever
     * FileUnzip did.
     */
    private static void Unzip(Context ct,WebView wV,ArrayList<String> arr)
	{
        String strZip = arr.get(2);
        String strDstPath = arr.get(3);
        ZrdCommon.ZrdLog.Log("strZip="+strZip);
        PClass.FileUnzip(YSFile.FileFullPath_InSDCard(ct,strZip),YSFile.FileFullPath_InSDCard(ct,strDstPath));

        // return
        JSONObject joWait = new JSONObject();

        try {
            joWait.put("cmd", "Unzip");
            joWait.put("zip", strZip);
            joWait.put("result", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CallHtmlFun(wV,arr,joWait);
	}

    /**
     * Opens the app list page, built from the URLAppList resource plus platform, package name and
     * AppID, then replies with no data.
     */
    private static void AppMoreApp(Context ct,WebView wV,ArrayList<String> arr) {

        final String strPkName = ct.getPackageName();
        final String strAppId = ct.getString(R.string.AppID);

        final String url = ct.getString(R.string.URLAppList)+"Platform=ANDROID&BundleID="+strPkName+"&BundleVer="+strAppId;

        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        ct.startActivity(intent);

        CallHtmlFun(wV, arr, null);
    }

    /**
     * Fetches the cloud settings on a new thread. The reply comes back through a handler created
     * on the calling thread, which runs CallHtmlFun there. Empty or unparsable data gives result
     * 0.
     */
    private static void AppCloud_Refresh(final Context ct,final WebView wV, final ArrayList<String> arr0) {
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                CallHtmlFun(wV, arr0, (JSONObject) msg.obj);
            }
        };
        new Thread(){
            @Override
            public void run()
            {
                String strPkName = ct.getPackageName();
                String strAppId = ct.getString(R.string.AppID);

                final String url = ct.getString(R.string.URLCloudVar) + "Platform=ANDROID&BundleID=" + strPkName + "&BundleVer=" + strAppId;
                ZrdCommon.ZrdLog.Log(url);

                String strData = PClass.GetStringFromHttp(url);
                JSONObject jo = null;
                if (strData.length()>0)
                {
                    try {
                        jo = new JSONObject(strData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                JSONObject joWait = new JSONObject();
                try {
                    joWait.put("cmd", "Cloud_Refresh");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jo != null)
                {
                    try {
                        joWait.put("result", 1);
                        joWait.put("data", jo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else
                {
                    try {
                        joWait.put("result", 0);
                        // In org.json, putting a null value removes the key, so a failed fetch
                        // carries no "data" key at all.
                        joWait.put("data", jo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                handler.sendMessage(handler.obtainMessage(1, joWait));
            }
        }.start();
    }

    /**
     * Field 1 names the JavaScript callback. With no field 1, an empty name or "none", only
     * g_callApp.onReturn() runs. Otherwise the callback is called with no argument, or with the
     * JSON text as one single-quoted string. For example, callback "f" with {"a":"it's"} gives
     * javascript:f('{"a":"it\'s"}');g_callApp.onReturn();.
     */
    public static void CallHtmlFun(WebView wV, ArrayList<String> arr0,JSONObject joWait) {
        // retrun func
        String strReturnFun = "";
        if (arr0.size() > 1)
            strReturnFun = arr0.get(1);
        else
            strReturnFun = "";
        if ((strReturnFun.length() > 0) && (! strReturnFun.equals("none"))) {
            String strReturnFun1 = "";
            if (joWait == null) {
                strReturnFun1 = String.format("javascript:%s();g_callApp.onReturn();", strReturnFun);
            }else
            {
                String strWait = joWait.toString();
                // Backslashes are doubled before quotes are escaped; the reverse order would also
                // double the backslash just added in front of each quote.
                strWait = strWait.replace("\\", "\\\\");
                // keep single quotes from ending the JS string literal
                strWait = strWait.replace("'", "\\'");
                strReturnFun1 = String.format("javascript:%s('%s');g_callApp.onReturn();", strReturnFun, strWait);
            }
            ZrdCommon.ZrdLog.Log("**CallHtml="+strReturnFun1);
            wV.loadUrl(strReturnFun1);
        } else
        {
            String strReturnFun1 = String.format("javascript:g_callApp.onReturn();");
            wV.loadUrl(strReturnFun1);
        }
    }
    /**
     * Sends only onReturn; handlers call this before work whose result arrives later through
     * CallHtmlFun.
     */
    private static void CallHtmlFunReturn(WebView wV) {
        // retrun func
        String strReturnFun1 = String.format("javascript:g_callApp.onReturn();");
        ZrdCommon.ZrdLog.Log("**CallHtml="+strReturnFun1);
        wV.loadUrl(strReturnFun1);
    }
    /**
     * Passes a back key press to the page's YSPage.onKeyCodeBack, followed by onReturn.
     */
    public static void CallHtmlGoBack(WebView wV) {
        // retrun func
        String strReturnFun1 = String.format("javascript:YSPage.onKeyCodeBack();g_callApp.onReturn();");
        ZrdCommon.ZrdLog.Log("**CallHtml="+strReturnFun1);
        wV.loadUrl(strReturnFun1);
    }
    /**
     * Does nothing until init has finished, so an action raised earlier never reaches the page;
     * for example, nType 3 loads javascript:YSPage.onAppAction(3); followed by onReturn.
     */
    public static void CallHtmlAppAction(WebView wV,int nType) {
        // 均已初始化后才调用
        if (GetInitFinished() >= 1) {
            // retrun func
            String strReturnFun1 = String.format("javascript:YSPage.onAppAction(%d);g_callApp.onReturn();", nType);
            ZrdCommon.ZrdLog.Log("**CallHtml=" + strReturnFun1);
            wV.loadUrl(strReturnFun1);
        }
    }
    public static void CallHtmlOnReturn(WebView wV) {
        // retrun func
        String strReturnFun1 = String.format("javascript:g_callApp.onReturn();");
        ZrdCommon.ZrdLog.Log("**CallHtml="+strReturnFun1);
        wV.loadUrl(strReturnFun1);
    }
    

    /**
     * Posts one notification with the fixed id 1, so each call replaces the previous one.
     * FLAG_UPDATE_CURRENT makes the pending intent carry the newest RunParam. Tapping opens
     * Activity_WebView, and the notification clears itself.
     */
    public static void Notify2(CharSequence tickerText,CharSequence contTitle,CharSequence contText,CharSequence parma) {
        Context ct = CrashApplication.getInstance().getApplicationContext();

        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNM = (NotificationManager)ct.getSystemService(ns);

        int icon = com.weibo.android.R.drawable.title_logo;
        long when = System.currentTimeMillis();

        Notification notification = new Notification(icon,tickerText,when);
        Intent notificationIntent = new Intent(Activity_WebView.GetWebViewContext() ,Activity_WebView.class);
        notificationIntent.putExtra("RunParam",parma);

        PendingIntent contentIntent = PendingIntent.getActivity(ct, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;

        notification.setLatestEventInfo(ct,contTitle,contText,contentIntent);
        int SIMPLE_NOTFICATION_ID = 1;
        mNM.notify(SIMPLE_NOTFICATION_ID, notification);
    }

    static int m_idxNotice = 0;
    /**
     * Each call takes a new id from m_idxNotice, so notifications pile up instead of replacing
     * each other. When the WebView context is unavailable, the application context is used and the
     * notification opens nothing when tapped.
     */
    public static void Notify(CharSequence tickerText,CharSequence contTitle,CharSequence contText,CharSequence param) {
        m_idxNotice ++;
        Context ct = null;
        boolean bflg = false;
        try {
            ct = Activity_WebView.GetWebViewContext();
        } catch (Exception e) {
            ZrdCommon.ZrdLog.Log("1941:" + e.getMessage());
        }

        if (ct == null) {
            bflg = false;
            ZrdCommon.ZrdLog.Log("1946:ct is null");
            ct = GetAppContext();
        }else
        {
            bflg = true;
        }

        NotificationManager mNM = (NotificationManager)ct.getSystemService(Context.NOTIFICATION_SERVICE);

        int icon = com.weibo.android.R.drawable.title_logo;
        long when = System.currentTimeMillis();

        Notification notification = new Notification(icon,tickerText,when);

        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;

        // The launcher action, launcher category and task flags make the tap behave like a start
        // from the launcher, with RunParam attached.
        if (bflg) {
            Intent notificationIntent = new Intent(Activity_WebView.GetWebViewContext() ,Activity_WebView.class);
            notificationIntent.putExtra("RunParam",param);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent contentIntent = PendingIntent.getActivity(ct, 0, notificationIntent, 0);
            notification.setLatestEventInfo(ct, contTitle, contText, contentIntent);
        }else
        {
            notification.setLatestEventInfo(ct, contTitle, contText, null);
        }

        mNM.notify(m_idxNotice, notification);
    }

    /**
     * Works like Notify but always uses the WebView context, with the fixed id 1 and no default
     * sound. The context must be an Activity, since the log line casts it to one.
     */
    public static void Notify1(CharSequence tickerText,CharSequence contTitle,CharSequence contText) {
        Context ct = Activity_WebView.GetWebViewContext();
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNM = (NotificationManager)ct.getSystemService(ns);

        int icon = com.weibo.android.R.drawable.title_logo;
        long when = System.currentTimeMillis();

        Notification notification = new Notification(icon,tickerText,when);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        Intent notificationIntent = new Intent(Activity_WebView.GetWebViewContext() ,Activity_WebView.class);

        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        android.util.Log.i("ZRD", "PKName:" + ct.getPackageName());
        android.util.Log.i("ZRD", "PKClass:" + ct.getPackageName() + "." + ((Activity)ct).getLocalClassName());

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        PendingIntent contentIntent = PendingIntent.getActivity(ct, 0, notificationIntent, 0);
        notification.setLatestEventInfo(ct, contTitle, contText, contentIntent);
        int SIMPLE_NOTFICATION_ID = 1;
        mNM.notify(SIMPLE_NOTFICATION_ID, notification);
    }

    public static Context GetAppContext() {
        return CrashApplication.getInstance().getApplicationContext();
    }

    /**
     * Returns "" for null; otherwise the application label that the package manager loads.
     */
    public static String Pkg_Label(PackageInfo pkg) {
        String rtn = "";
        if (pkg == null) {
            rtn = "";
        }else
        {
            Context ct = GetAppContext();
            PackageManager pkManager = ct.getPackageManager();

            rtn = (String) pkg.applicationInfo.loadLabel(pkManager);
        }
        return rtn;
    }

    /**
     * Searches all installed packages in order and returns null when none matches the name.
     */
    public static PackageInfo Pkg_Info(String pkName) {
        android.util.Log.i("ZRD", "GetApkInfo=" + pkName);
        PackageInfo rtn = null;
        Context ct = GetAppContext();
        List<PackageInfo> packages = ct.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

        for(PackageInfo pkginfo:packages)
        {
            if (pkginfo.packageName.equals(pkName))
            {
                rtn = pkginfo;
                break;
            }
        }

        return rtn;
    }

    /**
     * mkdir creates only the last folder, so sDir must sit directly under external storage or its
     * parent must already exist. The returned File is only a path; the file itself is not created
     * here.
     */
    public static File TextFile_Init(String sDir,String sFile) {
        String dir = Environment.getExternalStorageDirectory().getPath() + "/" + sDir;
        File filedir = new File(dir);
        if((!filedir.exists())) {
            filedir.mkdir();
            if (!filedir.exists())
                android.util.Log.d("ZRD", "########***190");
        }

        File f = new File(dir+"/"+sFile);
        android.util.Log.d("ZRD", "########***195:" + dir + "/" + sFile);

        return f;
    }

    /**
     * Replaces the whole file content with s, encoded in the platform default charset. On error
     * the stream is closed and the error is only logged.
     */
    public static void TextFile_Write(String sDir,String sFile,String s) {
        ZrdCommon.ZrdLog.Log("TextFile_Write",sDir+"\\"+sFile+":["+s+"]");
        File f = TextFile_Init(sDir, sFile);

        FileOutputStream os = null;
        try {
            os = new FileOutputStream(f);
            os.write(s.getBytes());
            os.close();
        } catch (IOException e) {
            android.util.Log.i("WroteLog err=",e.getMessage());
            YSFile.CloseQuietly(os);
        }
    }

    /**
     * Reads the file in one go and decodes it as UTF-8; a missing file or any other error gives
     * "".
     */
    public static String TextFile_Read(String sDir,String sFile) {
        String rtn = "";
        File f = TextFile_Init(sDir, sFile);

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            byte[] buff = new byte[fis.available()];
            fis.read(buff);
            rtn = EncodingUtils.getString(buff, "UTF-8");
            fis.close();
        } catch (Exception e) {
            android.util.Log.i("ZRD", "140");
            YSFile.CloseQuietly(fis);
        }

        return rtn;
    }
}
