/*
 * Static helpers shared by the app: form POSTs and GETs over Apache's DefaultHttpClient, UTF-8
 * text files in private storage, zip extraction, view height and error reporting. The network and
 * file helpers catch their own exceptions and return an empty string, false or a RetCode of 0
 * instead of throwing. All of them except ReadTextFile log the error through ZrdLog.
 * GetStringFromHttpPost is a narrow view over GetBundleFromHttpPost, which also carries the status
 * and the error text.
 */
package com.telvito.webapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zrd.common.ZrdCommon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PClass {
	// form POST; the body, or "" on any error
	public static String GetStringFromHttpPost(String url, List<NameValuePair> params) {
		// Since RetString is filled before the status check, this returns the body even for a
		// non-200 response.
		return GetBundleFromHttpPost(url, params).getString("RetString");
	}

	// RetCode 1 on HTTP 200 else 0, RetString the body, ErrString the error text
	public static Bundle GetBundleFromHttpPost(String url, List<NameValuePair> params) {
		Bundle bundle = new Bundle();
		int retCode = 0;
		String retString = "";
		String errString = "";
		try {
			HttpPost post = new HttpPost(url);
			// Parameters are form-encoded as UTF-8, and an encoding failure lands in the catch
			// with RetCode 0.
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = new DefaultHttpClient().execute(post);
			// The body is read before the status is checked. A 404 page therefore still comes back
			// in RetString, with RetCode 0 and the status line in ErrString.
			retString = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() == 200)
				retCode = 1;
			else
				errString = response.getStatusLine().toString();
		} catch (Exception e) {
			ZrdCommon.ZrdLog.Log("HttpPost err=", e.toString());
			errString = e.toString();
		}
		// All three keys are always set; after an exception RetString stays "" and ErrString holds
		// the exception text.
		bundle.putInt("RetCode", retCode);
		bundle.putString("RetString", retString);
		bundle.putString("ErrString", errString);
		return bundle;
	}

	// GET; the body, or "" on any error
	public static String GetStringFromHttp(String url) {
		try {
			// Unlike the POST, a non-200 response returns "" without reading the body, so a
			// failure looks the same as an empty body.
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() == 200)
				return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			ZrdCommon.ZrdLog.Log("HttpGet err=", e.toString());
		}
		return "";
	}

	// a file in the app's private folder; "" when missing
	public static String ReadTextFile(Context ct, String name) {
		try {
			FileInputStream fis = ct.openFileInput(name);
			// The buffer is sized by available() and filled by one read. A missing file throws and
			// returns "" without logging.
			byte[] buff = new byte[fis.available()];
			fis.read(buff);
			fis.close();
			return new String(buff, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean WriteTextFile(Context ct, String name, String text) {
		try {
			// MODE_PRIVATE replaces any earlier content instead of appending to it.
			FileOutputStream fos = ct.openFileOutput(name, Context.MODE_PRIVATE);
			fos.write(text.getBytes("UTF-8"));
			fos.close();
			return true;
		} catch (Exception e) {
			ZrdCommon.ZrdLog.Log("WriteTextFile err=", e.toString());
			return false;
		}
	}

	/**
	 * ct must be an Activity, because the cast fails for any other Context.
	 */
	public static void AppQuit(Context ct) {
		((Activity) ct).finish();
	}

	public static void SendErr(Context ct, String pos, String msg) {
		YSHtml.SendErrLog(ct, pos, msg);
	}

	public static void SetViewHeight(View v, int height) {
		// v must already have layout params, otherwise lp is null. setLayoutParams is what makes
		// the view lay out again with the new height.
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.height = height;
		v.setLayoutParams(lp);
	}

	// extracts every entry of the zip under dstDir, creating its folders
	public static boolean FileUnzip(String zipPath, String dstDir) {
		try {
			ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
			ZipEntry entry;
			byte[] buf = new byte[4096];
			while ((entry = zis.getNextEntry()) != null) {
				// Entry names are resolved under dstDir as they are, so "inner/deep/leaf.txt" is
				// written to dstDir/inner/deep/leaf.txt.
				File f = new File(dstDir, entry.getName());
				if (entry.isDirectory()) {
					f.mkdirs();
					continue;
				}
				// Parents are created for every file because an archive need not list folder
				// entries, as in the zip that FilesTest builds.
				f.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(f);
				int len;
				while ((len = zis.read(buf)) > 0)
					os.write(buf, 0, len);
				os.close();
			}
			zis.close();
			// A failure partway through returns false but keeps the files already written.
			return true;
		} catch (Exception e) {
			ZrdCommon.ZrdLog.Log("FileUnzip err=", e.toString());
			return false;
		}
	}
}
