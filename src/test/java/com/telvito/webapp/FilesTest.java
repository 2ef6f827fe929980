/*
 * Runs the app's file, download, unzip, banner and app-wall commands end to end. Each test starts
 * the launcher activity through AppRun and sends cmd: URLs as the page would. It then reads the
 * JSON reply for the named callback through Page.Reply. Results are checked directly, either in
 * the app's files folder WORK or through YSFile's SD paths. cleanUp removes the files these tests
 * leave in WORK, and the last test calls YSHtml and YSFile directly.
 */
package com.telvito.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
	/**
	 * The app's internal files folder under Robolectric, where decoded data, copied assets and the
	 * banner flag end up.
	 */
	private static final String WORK = "/data/data/com.telvito.examacd/files/";
	private Activity_WebView m_ac;

	/**
	 * Writes a UTF-8 file at a path relative to the app's SD folder and creates its folders first.
	 * AppRun.Start has already mounted the card.
	 */
	private File Sd(String name, String text) throws Exception {
		File f = new File(YSFile.FileFullPath_InSDCard(m_ac, name));
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	/**
	 * Sends cmd, lets AppRun.Cmd wait until the app is quiet, then takes the reply recorded for
	 * cb, so cmd must name cb as its callback.
	 */
	private static JSONObject Reply(String cmd) throws Exception {
		AppRun.Cmd(cmd);
		return Page.Reply("cb");
	}

	@After
	public void cleanUp() {
		// Each test starts the app again, so this output is removed between tests. Files go before
		// their folders because File.delete fails on a folder that is not empty.
		new File(WORK + "test.mp4").delete();
		new File(WORK + "sd/note.dat").delete();
		new File(WORK + "sd/1").delete();
		new File(WORK + "sd").delete();
		new File(WORK + "NoBalance").delete();
	}

	@Test
	public void decodeCopyAndClear() throws Exception {
		m_ac = AppRun.Start();
		File stale = new File(WORK + "release/res/stale.dat");
		// This file predates the decode below, which must remove it.
		Files.write(stale.toPath(), "old".getBytes());
		// With release/res/1 deleted, the first assertion below expects decodeData to clear the
		// folder, including stale.dat.
		new File(WORK + "release/res/1").delete();
		AppRun.Cmd("cmd:decodeData^cb^release/res/map.dat");
		assertFalse("a new version clears the folder", stale.exists());
		// Compared after trim, so trailing whitespace in the decoded file is allowed.
		assertEquals("{}", new String(Files.readAllBytes(new File(WORK + "release/res/map.dat").toPath())).trim());
		Sd("sd/note.dat", "from the card");
		AppRun.Cmd("cmd:decodeData^cb^sd/note.dat");
		// A name found only in the SD folder is copied unchanged into WORK.
		assertEquals("from the card", new String(Files.readAllBytes(new File(WORK + "sd/note.dat").toPath())));
		AppRun.Cmd("cmd:copyAssetFile^cb^test.mp4");
		// 1803 matches the filesize that File_IsExist reports for the test.mp4 asset, so the copy
		// must be complete.
		assertEquals(1803, new File(WORK + "test.mp4").length());
		AppRun.Cmd("cmd:clearCacheData^cb");
		// clearCacheData removes decoded files, files copied from SD and copied assets alike.
		assertFalse(new File(WORK + "release/res/map.dat").exists());
		assertFalse(new File(WORK + "sd/note.dat").exists());
		assertFalse(new File(WORK + "test.mp4").exists());
	}

	@Test
	public void listsAndExistence() throws Exception {
		m_ac = AppRun.Start();
		Sd("lists/a.txt", "a");
		Sd("lists/b.log", "bb");
		// The last field filters by extension: txt keeps a.txt and drops b.log.
		JSONObject list = Reply("cmd:File_GetPathList^cb^lists^txt");
		// Matches from the SD folder come back under filelist1 and, as the release/res case shows,
		// those from WORK under filelist0.
		assertEquals("[\"a.txt\"]", list.getJSONArray("filelist1").toString());
		// With * both files are listed, under filelist.
		assertEquals(2, Reply("cmd:File_GetPathList^cb^lists^*").getJSONArray("filelist").length());
		assertEquals("[\"map.dat\"]", Reply("cmd:File_GetPathList^cb^release/res^dat").getJSONArray("filelist0").toString());
		JSONObject asset = Reply("cmd:File_IsExist^cb^test.mp4");
		// An asset reports pathtype res and its size; an SD file reports user; a missing file
		// gives result 0.
		assertEquals("res", asset.getString("pathtype"));
		assertEquals(1803, asset.getLong("filesize"));
		assertEquals("user", Reply("cmd:File_IsExist^cb^lists/b.log").getString("pathtype"));
		assertEquals("0", Reply("cmd:File_IsExist^cb^lists/none.txt").getString("result"));
	}

	@Test
	public void downloadsFinishFailAndStop() throws Exception {
		m_ac = AppRun.Start();
		// Port 0 lets the system pick a free port, which is read back for the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/file", ex -> {
			// 300 KiB in 4096-byte chunks is exactly 75 writes, so the loop never writes past the
			// end of the body.
			byte[] body = new byte[300 * 1024];
			boolean slow = ex.getRequestURI().getPath().endsWith("slow");
			// A path ending in missing returns 404 with a full body, so the app must fail on the
			// status rather than on the size.
			ex.sendResponseHeaders(ex.getRequestURI().getPath().endsWith("missing") ? 404 : 200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				for (int i = 0; i < body.length; i += 4096) {
					os.write(body, i, 4096);
					os.flush();
					// Sleeping 100 ms per chunk makes the slow download take about 7.5 s, so it is
					// still running when progress and stop are requested.
					if (slow)
						Thread.sleep(100);
				}
			} catch (Exception e) {
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/file";
		try {
			assertEquals("finish", Reply("cmd:File_DownloadStart^cb^" + base + "^dl/ok.bin").getString("result"));
			assertEquals(300 * 1024, new File(YSFile.FileFullPath_InSDCard(m_ac, "dl/ok.bin")).length());
			assertEquals("error", Reply("cmd:File_DownloadStart^cb^" + base + "/missing^dl/no.bin").getString("result"));
			// A connection to port 1 on the local host, which is expected to fail, must also
			// report error.
			assertEquals("error", Reply("cmd:File_DownloadStart^cb^http://127.0.0.1:1/x^dl/no.bin").getString("result"));
			// A folder already at the target name must make the download fail instead of writing
			// into it.
			new File(YSFile.FileFullPath_InSDCard(m_ac, "dl/taken")).mkdirs();
			assertEquals("a folder has the name", "error", Reply("cmd:File_DownloadStart^cb^" + base + "^dl/taken").getString("result"));

			// slowcb keeps the slow download's replies separate, because progress and stop both
			// answer on the callback given at start.
			AppRun.Cmd("cmd:File_DownloadStart^slowcb^" + base + "/slow^dl/slow.bin");
			AppRun.Cmd("cmd:File_DownloadProgress^dl/slow.bin");
			JSONObject progress = Page.Reply("slowcb");
			assertEquals("progress", progress.getString("result"));
			// sizeTotal is in KiB: the 307200-byte body gives 300.
			assertEquals(300, progress.getLong("sizeTotal"));
			AppRun.Cmd("cmd:File_DownloadStop^cb^dl/slow.bin");
			assertEquals("stop", Page.Reply("slowcb").getString("result"));
		} finally {
			// The server stops without delay even when an assertion fails, so its socket does not
			// outlive the test.
			server.stop(0);
		}
	}

	@Test
	public void unzipExtractsNestedFolders() throws Exception {
		m_ac = AppRun.Start();
		File zip = new File(YSFile.FileFullPath_InSDCard(m_ac, "pack.zip"));
		zip.getParentFile().mkdirs();
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
			zos.putNextEntry(new ZipEntry("top.txt"));
			zos.write("top".getBytes());
			// No folder entries are written, so the unzip must create inner/deep from the file's
			// own path.
			zos.putNextEntry(new ZipEntry("inner/deep/leaf.txt"));
			zos.write("leaf".getBytes());
		}
		// Both paths are relative to the SD folder, and result "1" means success.
		assertEquals("1", Reply("cmd:Unzip^cb^pack.zip^out").getString("result"));
		File leaf = new File(YSFile.FileFullPath_InSDCard(m_ac, "out/inner/deep/leaf.txt"));
		assertEquals("leaf", new String(Files.readAllBytes(leaf.toPath())));
	}

	@Test
	public void bannerFlagFollowsSetBanner() throws Exception {
		m_ac = AppRun.Start();
		// SetBanner 0 creates the NoBalance flag in WORK and 1 deletes it; GetBanner reports the
		// same digit back.
		AppRun.Cmd("cmd:SetBanner^cb^0");
		assertTrue(new File(WORK + "NoBalance").exists());
		assertEquals("0", Reply("cmd:GetBanner^cb").getString("result"));
		AppRun.Cmd("cmd:SetBanner^cb^1");
		assertFalse(new File(WORK + "NoBalance").exists());
		assertEquals("1", Reply("cmd:GetBanner^cb").getString("result"));
	}

	@Test
	public void wallListsAndInstalls() throws Exception {
		m_ac = AppRun.Start();
		PackageInfo other = new PackageInfo();
		other.packageName = "com.telvito.other";
		// Installs a second com.telvito. package so that both wall lists have another entry to
		// show.
		shadowOf(m_ac.getPackageManager()).installPackage(other);
		// The APK sits in the SD folder YSWall/, where Install looks for jo.apk.
		Sd("YSWall/game.apk", "apk");
		JSONObject info = Reply("cmd:YSWall_AllInfo^cb");
		assertTrue(info.getString("YSAllApp").contains(",com.telvito.other,"));
		assertTrue(info.getString("DevAllApp").contains(",com.telvito.other,"));
		// DownloadApk uses the same leading- and trailing-comma form as the package lists.
		assertEquals(",game.apk,", info.getString("DownloadApk"));
		// The argument is {"apk":"game.apk"} percent-encoded twice; with the file present, Install
		// opens it as a package archive.
		AppRun.Cmd("cmd:YSWall_Install^cb^%257B%2522apk%2522%253A%2522game.apk%2522%257D");
		Intent install = AppRun.Started.get(AppRun.Started.size() - 1);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// With no apk field, Install falls back to opening jo.url.
		AppRun.Cmd("cmd:YSWall_Install^cb^%257B%2522url%2522%253A%2522http%253A%252F%252Fapps.example%252Fx%2522%257D");
		assertEquals("http://apps.example/x", AppRun.Started.get(AppRun.Started.size() - 1).getDataString());
	}

	@Test
	public void publicFileAndPackageCalls() throws Exception {
		m_ac = AppRun.Start();
		// Text survives a write and read by folder and file name, non-ASCII text included.
		YSHtml.TextFile_Write("ysdir", "note.txt", "你好");
		assertEquals("你好", YSHtml.TextFile_Read("ysdir", "note.txt"));
		// An unknown package gives null info, and a null info gives an empty label.
		assertEquals("examacd", YSHtml.Pkg_Label(YSHtml.Pkg_Info("com.telvito.examacd")));
		assertNull(YSHtml.Pkg_Info("com.example.none"));
		assertEquals("", YSHtml.Pkg_Label(null));
		assertEquals(0, YSHtml.GetHtmlMap(m_ac).length());

		File sub = new File(YSFile.FileFullPath_InSDCard(m_ac, "a/b/c.txt"));
		assertTrue(YSFile.CreateDirectory(sub.getPath()));
		assertTrue(sub.getParentFile().isDirectory());
		Files.write(sub.toPath(), "x".getBytes());
		// After the move, nothing is left at the old path.
		YSFile.MoveFile(sub.getPath(), sub.getPath() + ".moved");
		assertFalse(sub.exists());
		assertTrue(YSFile.FileExist(m_ac, "a/b/c.txt.moved", false));
		// DelPath on the grandparent folder leaves the file inside a/b alone; only DelPath on a/b
		// itself removes it.
		YSFile.DelPath(sub.getParentFile().getParent());
		assertTrue("sub folders are left alone", YSFile.FileExist(m_ac, "a/b/c.txt.moved", false));
		YSFile.DelPath(sub.getParent());
		assertFalse(YSFile.FileExist(m_ac, "a/b/c.txt.moved", false));

		// With the card unmounted, getSDPath returns an empty string.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals("no SD card", "", YSFile.getSDPath());
	}
}
