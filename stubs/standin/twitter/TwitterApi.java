// Stand-in for Twitter's API, which can't be reached here: a small HTTP server on 127.0.0.1 (port
// from the system property twitterapi.port, default 18081) with the four endpoints twitter4j uses
// to authorize and post. twitter4j is pointed at it through its own system properties (pom.xml).
// Tokens are issued from what is sent, and a posted status echoes its text.
package standin.twitter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telvito.webservice.WebService;

import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class TwitterApi {
	private static boolean m_started = false;
	private static long m_next = 1;
	private static final Set<String> m_requestTokens = new HashSet<String>();
	private static final Set<String> m_accessTokens = new HashSet<String>();

	public static synchronized void Start() throws Exception {
		if (m_started)
			return;
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("twitterapi.port", 18081)), 0);
			server.createContext("/", TwitterApi::Handle);
			server.start();
		} catch (BindException e) {
			System.out.println("twitterapi: the port is taken, the service there is kept");
		}
		m_started = true;
	}

	// the fields of the OAuth Authorization header and of the form
	private static Map<String, String> Params(HttpExchange ex) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		for (String field : (auth == null ? "" : auth.replaceFirst("^OAuth ", "")).split(",\\s*"))
			if (field.contains("="))
				params.put(field.substring(0, field.indexOf('=')), URLDecoder.decode(field.substring(field.indexOf('=') + 1).replace("\"", ""), "UTF-8"));
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
			if (pair.contains("="))
				params.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
		return params;
	}

	private static synchronized void Handle(HttpExchange ex) {
		try {
			Map<String, String> params = Params(ex);
			String path = ex.getRequestURI().getPath();
			String token = params.get("oauth_token");
			int code = 200;
			String answer;
			long n = m_next++;
			// Any consumer key is accepted, and no branch here checks oauth_signature, while
			// Twitter's API rejects a request whose OAuth 1.0a signature does not verify.
			if (path.equals("/oauth/request_token") && params.containsKey("oauth_consumer_key")) {
				m_requestTokens.add("rt" + n);
				answer = "oauth_token=rt" + n + "&oauth_token_secret=rs" + n + "&oauth_callback_confirmed=true";
			} else if (path.equals("/oauth/access_token") && m_requestTokens.remove(token)
					&& params.getOrDefault("oauth_verifier", "").length() > 0) {
				// The verifier only has to be non-empty here, while Twitter accepts only the
				// verifier it issued for that request token.
				m_accessTokens.add(n + "-at" + n);
				answer = "oauth_token=" + n + "-at" + n + "&oauth_token_secret=as" + n + "&user_id=" + n + "&screen_name=user" + n;
			} else if (path.equals("/1.1/statuses/update.json") && m_accessTokens.contains(token)) {
				answer = new JSONObject().put("id", n).put("id_str", "" + n).put("text", params.get("status"))
						.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(new Date()))
						.put("user", new JSONObject().put("id", token.substring(0, token.indexOf('-'))).put("screen_name", "user")).toString();
				System.out.println("twitterapi: status " + answer);
			} else {
				code = 401;
				answer = "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}";
			}
			WebService.Answer(ex, code, answer);
		} catch (Exception e) {
			System.out.println("twitterapi: " + e);
			ex.close();
		}
	}
}
