// Stand-in for the maker's web service (points, cloud values, reports), which can't be had here:
// one small HTTP server on 127.0.0.1 at the ports of the system property webservice.ports (default
// 18080, where strings.xml points the app). It computes each answer from what it is sent.
package com.telvito.webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebService {
	private static boolean m_started = false;
	// per device and bundle: the total and the spends so far
	private static final Map<String, Long> m_sums = new HashMap<String, Long>();
	private static final Map<String, JSONArray> m_spends = new HashMap<String, JSONArray>();

	public static synchronized void Start() throws Exception {
		if (m_started)
			return;
		for (String port : System.getProperty("webservice.ports", "18080").split(",")) {
			try {
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(port.trim())), 0);
				server.createContext("/", WebService::Handle);
				server.start();
			} catch (BindException e) {
				System.out.println("webservice: port " + port + " is taken, the service there is kept");
			}
		}
		m_started = true;
	}

	private static void Handle(HttpExchange ex) {
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String query = ex.getRequestURI().getRawQuery();
			Map<String, String> form = Form(body + "&" + (query == null ? "" : query));
			String path = ex.getRequestURI().getPath();
			int code = 200;
			String answer;
			if (path.equals("/points.php")) {
				answer = Points(form);
			} else if (path.equals("/cloudvar.php")) {
				String data = new String(Files.readAllBytes(Paths.get(System.getProperty("webservice.data", "stubs/cloudvar.json"))), StandardCharsets.UTF_8);
				JSONObject values = new JSONObject(data).optJSONObject(String.valueOf(form.get("BundleID")));
				code = values == null ? 404 : 200;
				answer = values == null ? "no cloud values for this bundle" : values.toString();
			} else if (path.equals("/web_uploadinfo.php") || path.equals("/web_uploadlog.php")) {
				answer = path + " " + new JSONObject(form);
				System.out.println("webservice: " + answer);
			} else {
				code = 404;
				answer = "not found: " + path;
			}
			Answer(ex, code, answer);
		} catch (Exception e) {
			System.out.println("webservice: " + e);
			ex.close();
		}
	}

	public static void Answer(HttpExchange ex, int code, String answer) throws Exception {
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static Map<String, String> Form(String s) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.length() > 0)
				form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	// each detail row: Fld_Action 1 adds Fld_Points, 2 spends them, 3 sets the total; a malformed row is not applied
	private static synchronized String Points(Map<String, String> form) throws Exception {
		String key = form.get("_DevID") + "/" + form.get("_BundleID");
		long sum = m_sums.containsKey(key) ? m_sums.get(key) : 0;
		JSONArray spends = m_spends.containsKey(key) ? m_spends.get(key) : new JSONArray();
		int applied = 0;
		JSONArray rows;
		try {
			rows = new JSONArray(form.get("_PointsDetail"));
		} catch (Exception e) {
			rows = new JSONArray();
		}
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			long points;
			try {
				points = Long.parseLong(row.getString("Fld_Points").trim());
			} catch (Exception e) {
				continue;
			}
			String action = row.optString("Fld_Action");
			if (action.equals("1")) {
				sum += points;
			} else if (action.equals("2")) {
				sum -= points;
				spends.put(row);
			} else if (action.equals("3")) {
				sum = points;
			} else {
				continue;
			}
			applied++;
		}
		m_sums.put(key, sum);
		m_spends.put(key, spends);
		return new JSONObject().put("UpdatePointsDetail", applied).put("SumPts", sum)
				.put("Purchased", spends.length() == 0 ? "null" : spends.toString()).toString();
	}
}
