/*
 * Provides Android file helpers that resolve names under the app's package folder, either on
 * external storage or under /data/data plus the package name, and an HTTP download that runs on
 * its own thread. DownloadFile builds the full path with FileFullPath_InSDCard and creates the
 * parent folders with CreateDirectory. It then streams the response into a .tmp file and moves
 * that file into place with MoveFile, reporting progress and outcome as Handler messages.
 * DownloadFileStop clears a volatile flag that the download loop checks, and the size getters read
 * fields that the same loop updates.
 */
package com.telvito.webapp;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.os.Handler;

import com.zrd.common.ZrdCommon;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class YSFile
{
	
	/**
	 * Message what codes for the download: Downing carries the bytes written so far as an Integer,
	 * Start carries the content length as a Long, and the others carry no object.
	 */
	public static final int Handler_Msg_Download_Downing = 1;
	public static final int Handler_Msg_Download_Suc = 2;
	public static final int Handler_Msg_Download_Err = 3;
	public static final int Handler_Msg_Download_Stop = 4;
	
	/**
	 * Sent once the temp file is open and before any byte is read; a response with no content
	 * stream never sends it.
	 */
	public static final int Handler_Msg_Download_Start = 0;
	private Context m_ct;
	//----------------------------------------------------------------------------------------
	public YSFile(Context ct)
	{
		m_ct = ct;
	}
	
	/**
	 * Prefixes subPath with the package folder on external storage when it is mounted, or with
	 * /data/data plus the package name otherwise. For package com.x and subPath mp3/a.mp3, the
	 * result is the external root followed by /com.x/mp3/a.mp3. subPath is appended as given, so a
	 * leading slash produces a double slash.
	 */
	public static String FileFullPath_InSDCard(Context ct,String subPath)
	{
		String basePath ="";
		String fullPath ="";
		
		if(SDCardExist())
			basePath  = Environment.getExternalStorageDirectory().getPath() + "/" + ct.getPackageName() + "/";
		 else
			 basePath = "/data/data/"+ ct.getPackageName() + "/";
		
		fullPath = basePath + subPath;
		return fullPath;
	}
	
	//----------------------------------------------------------------------------------------
	private volatile boolean m_ThreadIsRun = false;
	/**
	 * Both sizes are whole kilobytes from integer division by 1024. They are written on the
	 * download thread and read without locking, and a content length of -1 (unknown) gives 0.
	 */
	private long m_downloadFileSizeTotal=0;
	private long m_downloadFileSizeDone=0;
	public long GetDownloadSizeTotal()
	{
		return m_downloadFileSizeTotal ;
	}
	
	public long GetDownloadSizeDone()
	{
		return m_downloadFileSizeDone ;
	}
	//----------------------------------------------------------------------------------------
	private String m_downFilePathName;
	//Download file
	public void DownloadFile(final String url, String filePathName,final Handler handler) {
		m_ThreadIsRun = true;
	  m_downFilePathName = YSFile.FileFullPath_InSDCard(m_ct, filePathName);
		
		// Creates every folder above the file name; the file itself is not created here.
		CreateDirectory(m_downFilePathName);
		
		// Bytes go to name.tmp first so a partly downloaded file never sits at the final path;
		// MoveFile copies it over only after the stream has ended.
		String tempPathName = m_downFilePathName + ".tmp";//临时文件
		final String downFilePathName = m_downFilePathName;

		Thread t = new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				InputStream instream = null;
				FileOutputStream outstream = null;
				try {
					HttpResponse response = client.execute(get);
					ZrdCommon.ZrdLog.Log("response=",response.getStatusLine().getStatusCode());
					// Any status other than 200 is reported as an error; the finally block still
					// shuts the client down.
					if(response.getStatusLine().getStatusCode() != 200)
					{
						handler.sendMessage(handler.obtainMessage(Handler_Msg_Download_Err, null));
						return;
					}
					
					//获取文件大小
					HttpEntity file = response.getEntity();
					long fileSize=file.getContentLength();
					
					m_downloadFileSizeTotal = fileSize/1024; 
					
					instream = file.getContent();
					if (instream != null) {
						outstream = new FileOutputStream(new File(tempPathName));
						handler.sendMessage(handler.obtainMessage(Handler_Msg_Download_Start,fileSize));
						
						byte[] buf = new byte[512];
						int     len=0;
						int     pos=0;
						int sendMsgCount = 0;
						// Reads until read returns -1; a read of 0 bytes still counts as one pass
						// of the loop.
						while (instream != null) {
							len = instream.read(buf);//读取文件流
							if (len >=0)
							{
								outstream.write(buf, 0, len);
							}else
							{
								break;
							}
							pos+=len;
							
							//进度条
							if(sendMsgCount > 100)
							{
								m_downloadFileSizeDone = pos/1024;
								handler.sendMessage(handler.obtainMessage(Handler_Msg_Download_Downing,pos));
								sendMsgCount = 0;
							}else
								sendMsgCount++;
							
							// The flag is checked only after a write, so a blocked read delays the
							// stop. On stop the partial .tmp is deleted and no move takes place.
							if(!m_ThreadIsRun)
							{
								//手动停止下载
								outstream.close();
								new File(tempPathName).delete();
								handler.sendMessage(handler.obtainMessage(Handler_Msg_Download_Stop, null));
								instream.close();
								return;
							}
						}
						//传输结束
						instream.close();
					}
					// With no content stream, outstream stays null and no temp file exists, so
					// MoveFile returns false and the caller gets an error message.
					if (outstream != null) {
						outstream.flush();
						outstream.close();
					}
					if (YSFile.MoveFile(tempPathName, downFilePathName))
						handler.sendMessage(handler.obtainMessage(Handler_Msg_Download_Suc, null));
					else
						handler.sendMessage(handler.obtainMessage(Handler_Msg_Download_Err, null));
					
				} catch (Exception e) {
					// Either stream may still be null, depending on where the exception was
					// thrown; CloseQuietly skips nulls.
					CloseQuietly(instream);
					CloseQuietly(outstream);
					handler.sendMessage(handler.obtainMessage(Handler_Msg_Download_Err, null));
					ZrdCommon.ZrdLog.Log("file err="+ e.getMessage());
				} finally {
					// Runs on every exit path, including the early returns for a bad status or a
					// stop.
					client.getConnectionManager().shutdown();
				}
			}
		};
		t.start();
	}
	
	public void DownloadFileStop()
	{
		// A stop requested while the request is still connecting is seen only after the first
		// chunk is written. A call made before DownloadFile is undone, because DownloadFile sets
		// the flag back to true.
		m_ThreadIsRun = false;
	}
	//Create Directory
	public static boolean CreateDirectory(String fullPathName) {
	    boolean success = true;
	    
	    ArrayList<String> dir = new ArrayList<String>();
	    
	    if(fullPathName==null || fullPathName.length()==0)
	    {
	    	success = false;
	    }else
	    {
	    	int index = fullPathName.indexOf("/");
	    	while(index >=0 )
	    	{
	    		// Leading and doubled slashes are stripped one at a time, so empty segments never
	    		// reach the list.
	    		if(index ==0)
	    		{
	    			fullPathName= fullPathName.substring(1);
	    		}else
	    		{
	    			dir.add(fullPathName.substring(0,index));
	    			// Keeps the slash at the front so the next pass strips it before searching
	    			// again.
	    			fullPathName= fullPathName.substring(index);
	    		}
	    		index = fullPathName.indexOf("/");
	    	}
	    	
	    	String path ="";
	    	for(int i = 0; i < dir.size(); i++)
	    	{
	    		path += "/" + dir.get(i);
	    		File myPath = new File(path);
	    		if(!myPath.exists())
	    		{
	    			myPath.mkdir();
	    			ZrdCommon.ZrdLog.Log("CreateDirectory path="+ path);
	    		}
	    	}	    	
	    }
	    return success;
	}//Create Directory
	
	/**
	 * Returns bare file names, not paths. An extension matches when it occurs anywhere in the
	 * name, so .mp3 also accepts a.mp3.bak, while * accepts every name. A trailing slash is
	 * removed first, which makes an empty sDirPath throw StringIndexOutOfBoundsException.
	 */
	public static ArrayList<String> GetFileList(Context ct,String sDirPath,String sFileExtension,boolean isInAPK){
	    ArrayList<String> lstFile = new ArrayList<String>();
	    
	    if(sDirPath.substring(sDirPath.length() -1).equals("/"))
    		sDirPath = sDirPath.substring(0,sDirPath.length() -1);
    	
	    if(isInAPK)
	    {
	    	String[] fileList = null;
	       /* 读取Assets中文件的目录 */
	       try {
	   		// An IOException leaves fileList null, which yields an empty result.
	   		fileList = ct.getAssets().list(sDirPath);
	   		} catch (IOException e) {
	   			e.printStackTrace();
	   			ZrdCommon.ZrdLog.Log("GetAssetFileList err!log="+e.getMessage());
	   		}
	       
	       if(fileList!=null)
	       {
	        for(int i = 0; i<fileList.length; i++){    
	        	String FilePathName = fileList[i];
	        	if(FilePathName.indexOf(sFileExtension) >=0 || sFileExtension.equals("*"))
	        		lstFile.add(FilePathName);
	        }
	       }     
	    }else //Get file list in SDCard
	    {
	    	//SDCard File
	    	File newPath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + ct.getPackageName()+"/" + sDirPath);
	    	if(newPath.exists() && newPath.isDirectory())
	    	{
	    		File[] files = newPath.listFiles();
	    		for(int i=0;i<files.length;i++)
	    		{
	    			// Sub folders are skipped; only plain files are listed.
	    			if(files[i].isFile())
	    			{
	    				String FilePathName = files[i].getName(); 
	    				if(FilePathName.indexOf(sFileExtension) >=0 || sFileExtension.equals("*"))
	    					lstFile.add(FilePathName);
	    			}	    			
	    		}
	    	}
	    	
	    	//System File
	    	File newPath2 = new File("/data/data/" + ct.getPackageName()+ "/" + sDirPath);
	    	// External names come first, then those in the internal folder, so a name present in
	    	// both appears twice.
	    	if(newPath2.exists() && newPath2.isDirectory())
	    	{
	    		File[] files = newPath2.listFiles();
	    		for(int i=0;i<files.length;i++)
	    		{
	    			if(files[i].isFile())
	    			{
	    				String FilePathName = files[i].getName(); 
	    				if(FilePathName.indexOf(sFileExtension) >=0 || sFileExtension.equals("*"))
	    					lstFile.add(FilePathName);
	    			}	    			
	    		}
	    	}
	    }
	    return lstFile;   
	}

	
	public static boolean SDCardExist(){   
		  return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);    
	}
	/**
	 * Returns the external storage root as a string, or an empty string when it is not mounted.
	 * Unlike FileFullPath_InSDCard, it adds no package folder.
	 */
	public static String getSDPath()
	{ 
		  File sdDir = null; 
		  boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在
		  if(sdCardExist)   
		  {                               
		     sdDir = Environment.getExternalStorageDirectory();//获取根目录
		  }   
		  return sdDir == null ? "" : sdDir.toString(); 
	} 
	/**
	 * Looks in assets when isInAPK is set. Otherwise it checks the external package folder first
	 * and /data/data second, returning the first length found. A result of 0 means missing or
	 * unreadable, so an empty file and an absent one look the same.
	 */
	public static long FileLength(Context ct,String fileName,boolean isInAPK){
		long length = 0;
		if(isInAPK)
		{
			try{
				// openFd works only for assets stored uncompressed in the APK; otherwise it throws
				// and the length stays 0.
				AssetFileDescriptor afd = ct.getAssets().openFd(fileName);
				length  = afd.getLength();
				afd.close();
			}catch (IOException e)
			{
				e.printStackTrace();
			}
		}else
		{
			File newPath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + ct.getPackageName()+ "/" + fileName);
			if(newPath.exists())
			{
				length  = newPath.length();
			}else
			{
				//Get file in system
				File newPath2 = new File("/data/data/" + ct.getPackageName()+ "/" + fileName);
				if(newPath2.exists())
				{
					length  = newPath2.length();
				}
			}
			
		}
		return length;
	}
	
	//Judge file is exist or not;
	public static boolean FileExist(Context ct,String fileName,boolean isInAPK){
		boolean result = false;
		if(isInAPK)
		{
			try{
				// Opening the descriptor is the existence test and it is closed at once, so a
				// compressed asset reports false.
				ct.getAssets().openFd(fileName).close();
				result = true;
			}catch (IOException e)
			{
				e.printStackTrace();
				result = false;
			}
		}else
		{
			File newPath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + ct.getPackageName()+ "/" + fileName);
			if(newPath.exists())
			{
				result = true;
			}else
			{
				//Get file in system
				File newPath2 = new File("/data/data/" + ct.getPackageName()+ "/" + fileName);
				if(newPath2.exists())
				{
					result = true;
				}
			}			
		}
		return result;
	}
	
	//Copy oldPath to newPath, then delete oldPath; false when oldPath is missing or the copy fails
	public static boolean MoveFile(String oldPath, String newPath) {
		InputStream inStream = null;
		FileOutputStream fs = null;
		try{
			int bytesum = 0;
			int byteread = 0;
			File file = new File(oldPath);
			if(!file.exists())
			{
				return false;
			}
			inStream = new FileInputStream(oldPath); //读入原文件
			// Copies rather than renames, and FileOutputStream overwrites any file already at
			// newPath.
			fs = new FileOutputStream(newPath);
			byte[] buffer = new byte[1444];
			while ( (byteread = inStream.read(buffer)) != -1) {
				bytesum += byteread; //字节数 文件大小
				fs.write(buffer, 0, byteread);
			}
			inStream.close();
			fs.close();
			// The source is removed only after both streams have closed without error; the delete
			// result is not checked.
			file.delete();
		}catch (Exception e) {
			ZrdCommon.ZrdLog.Log("复制单个文件操作出错");
			 e.printStackTrace();
			 CloseQuietly(inStream);
			 CloseQuietly(fs);
			 return false;
		}
		return true;
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	//CopyFile From Asset to there(ct,from,to)
	public static boolean CopyAssetFile(Context ct, String filename, String savePathName) throws IOException {  
		  OutputStream myOutput = null;
		  InputStream myInput = null;
		  try {
			  // The output file is created before the asset is opened, so a missing asset leaves
			  // an empty file at savePathName.
			  myOutput = new FileOutputStream(savePathName);
			  myInput = ct.getAssets().open(filename);
			  byte[] buffer = new byte[1024];//数组可以设定缓冲区大小  
			  int length;
			  // The loop stops on a read of 0 or -1.
			  while ((length = myInput.read(buffer)) > 0) {
				  myOutput.write(buffer, 0, length);  
			  }
			  myOutput.flush();//清空数据流
			  myInput.close();
			  myOutput.close();  
		  } catch (IOException e) {
			  e.printStackTrace();
			  ZrdCommon.ZrdLog.Log("CopyAssetFile Err:"+e.getMessage()+";*****FileName="+filename);
			  CloseQuietly(myInput);
			  CloseQuietly(myOutput);
			  return false;
		  }
		  return true;  
	}	

	//Delete the files directly inside the path; sub folders are left alone. True when the folder is there and each of its files went.
	public static boolean DelPath(String sDirPath){
		boolean rtn = false;
		// An empty sDirPath throws StringIndexOutOfBoundsException here.
		sDirPath = sDirPath.substring(sDirPath.length() -1).equals("/") ? sDirPath:sDirPath+"/"; //sDirPath must have "/" on last
		ZrdCommon.ZrdLog.Log("delete path="+ sDirPath);
		
		File newPath = new File(sDirPath);
		if(newPath.exists() && newPath.isDirectory())
		{
			rtn = true;
			File[] files = newPath.listFiles();
			for(int i=0;i<files.length;i++)
			{
				if(files[i].isFile())
				{
					if (!files[i].delete())
						rtn = false;
				}
			}
		}
		return rtn;
	}

	/**
	 * Skips null and logs instead of throwing, so it can run in catch blocks where a stream may
	 * never have been opened.
	 */
	public static void CloseQuietly(Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
		
}
