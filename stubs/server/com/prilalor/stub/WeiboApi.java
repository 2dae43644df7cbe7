/*
 * Stand-in for the Sina Weibo API (sign-in and social), under <base>/weibo/ (= com.prilalor.sian.Weibo.SERVER):
 * - GET  oauth2/authorize?client_id=..&redirect_uri=..  issues a token and redirects (302) to
 *        redirect_uri#access_token=<token>&expires_in=86400
 * - POST statuses/update.json (form: source, status; header "Authorization: OAuth2 <token>") keeps the post
 *        and answers it as JSON {"id":..,"text":..}; an unknown token answers 401 {"error":"invalid_access_token"}.
 */
package com.prilalor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WeiboApi implements HttpHandler {
	/** Tokens issued by the authorize step. */
	static final Set<String> TOKENS = Collections.synchronizedSet(new HashSet<String>());
	/** Posts kept by statuses/update.json: id, status. */
	public static final List<Map<String, String>> POSTS = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/weibo/".length());
		Map<String, String> p = form(ex.getRequestURI().getRawQuery());
		// Unlike Weibo, which shows a sign-in and consent page and checks client_id, this stub
		// issues a token at once for any client_id, or none, as long as redirect_uri is given.
		if (path.equals("oauth2/authorize") && p.get("redirect_uri") != null) {
			String token = "token" + (TOKENS.size() + 1);
			TOKENS.add(token);
			ex.getResponseHeaders().set("Location", p.get("redirect_uri") + "#access_token=" + token + "&expires_in=86400");
			ex.sendResponseHeaders(302, -1);
			ex.close();
			return;
		}
		if (path.equals("statuses/update.json") && ex.getRequestMethod().equals("POST")) {
			p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String token = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).replaceFirst("^OAuth2 ", "");
			if (!TOKENS.contains(token)) {
				answer(ex, 401, "{\"error\":\"invalid_access_token\"}");
				return;
			}
			Map<String, String> post = new HashMap<String, String>();
			synchronized (POSTS) {
				post.put("id", String.valueOf(POSTS.size() + 1));
				post.put("status", String.valueOf(p.get("status")));
				POSTS.add(post);
			}
			// Weibo answers with a full status object, with fields such as created_at and user,
			// while this stub sends only id and text.
			answer(ex, 200, "{\"id\":" + post.get("id") + ",\"text\":\"" + esc(post.get("status")) + "\"}");
			return;
		}
		answer(ex, 404, "{\"error\":\"not found\"}");
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<String, String>();
		if (s != null) {
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return m;
	}

	private static String esc(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static void answer(HttpExchange ex, int code, String json) throws IOException {
		byte[] b = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}
}
