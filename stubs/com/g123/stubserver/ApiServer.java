// A small working stand-in for the ecard site's API server (the real one can't be had here).
// It serves the /mobile_api endpoints of the app from the data in stubs/api-data.json, plus
// /icons/... (stubs/icon.png, also each card's picture), on 127.0.0.1 at a free port.
// Every answer is computed from the JSONObject passed to start(), read at request time.
package com.g123.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ApiServer {
	private static final String NO = "No results";
	private static final String MISSING = "Parameter searchtext missing";
	private static final String[] SHARE = {"sharetext", "shareurl", "shareimgurl"};

	private final JSONObject data;
	private final HttpServer server;
	private final ExecutorService pool;
	private final Map<String, Long> tokens = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();

	/** A category (level 0), occasion (1) or subcategory (2) found by id, with its parents. */
	private static final class Node {
		final int level;
		final JSONObject obj;
		final JSONObject cat;
		final JSONObject occ;

		Node(int level, JSONObject obj, JSONObject cat, JSONObject occ) {
			this.level = level;
			this.obj = obj;
			this.cat = cat;
			this.occ = occ;
		}
	}

	private ApiServer(JSONObject data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stub-api-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::handle);
	}

	public static JSONObject loadData() throws IOException {
		String text = new String(Files.readAllBytes(Paths.get("stubs", "api-data.json")), StandardCharsets.UTF_8);
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			throw new IOException("stubs/api-data.json: " + e.getMessage(), e);
		}
	}

	public static ApiServer start(JSONObject data) throws IOException {
		ApiServer s = new ApiServer(data);
		s.server.start();
		return s;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/icons/")) {
				send(ex, 200, "image/png", Files.readAllBytes(Paths.get("stubs", "icon.png")));
			} else {
				Object answer = null;
				if (path.startsWith("/mobile_api/")) {
					answer = api(path.substring(12), query(ex.getRequestURI().getRawQuery()));
				}
				if (answer == null) {
					send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
				} else {
					boolean json = answer instanceof JSONObject;
					send(ex, 200, json ? "application/json; charset=utf-8" : "text/plain; charset=utf-8",
							answer.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) {
			return q;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return q;
	}

	/** The answer for /mobile_api/name: a JSONObject, a plain text String, or null (404). */
	private Object api(String name, Map<String, String> q) throws Exception {
		if (name.equals("get_access_token")) {
			String token = new BigInteger(128, random).toString(16);
			tokens.put(token, System.currentTimeMillis() + data.optLong("token_ttl_seconds", 3600) * 1000);
			return new JSONObject().put("access_token", token);
		}
		if (!List.of("get_extras", "latest_version", "get_categories", "get_mantle", "get_sub_categories",
				"get_card_list", "search_subcats", "search_cards", "get_local_push_events").contains(name)) {
			return null;
		}
		Long expiry = tokens.get(q.getOrDefault("access_token", ""));
		if (expiry == null || expiry < System.currentTimeMillis()) {
			return "Expired access token";
		}
		switch (name) {
			case "get_extras": {
				JSONArray rows = new JSONArray();
				for (JSONObject e : list(data, "extras")) {
					rows.put(obj("name", e.optString("name"), "value", e.optString("value")));
				}
				return obj("extras", rows);
			}
			case "latest_version": {
				String latest = data.optString("latest_version");
				return obj("update", String.valueOf(newer(latest, q.get("ver"))), "version", latest);
			}
			case "get_categories": {
				JSONArray rows = new JSONArray();
				for (JSONObject c : list(data, "categories")) {
					JSONArray occ = new JSONArray();
					for (JSONObject o : list(c, "occasions")) {
						occ.put(obj("categoryid", o.optString("id"), "categoryname", o.optString("name"),
								"categoryicon", abs(o.optString("icon"))));
					}
					rows.put(obj("categoryid", c.optString("id"), "categoryname", c.optString("name"),
							"categorytype", c.optString("kind"), "everydayoccasions", occ));
				}
				return obj("categories", rows);
			}
			case "get_mantle": {
				String type = q.getOrDefault("type", "");
				if (!type.equals("occasions") && !type.equals("holidays")) {
					return NO;
				}
				JSONArray rows = new JSONArray();
				for (JSONObject m : list(data.optJSONObject("mantle"), type)) {
					rows.put(obj("id", m.optString("id"), "name", m.optString("name"),
							"icon", abs(m.optString("icon"))));
				}
				return obj("mantle", rows);
			}
			case "get_sub_categories": {
				Node n = find(q.get("categoryid"));
				if (n == null) {
					return NO;
				}
				if (n.level == 2) {
					return "categoryid is a sub_category";
				}
				JSONArray rows = new JSONArray();
				for (JSONObject child : list(n.obj, n.level == 0 ? "occasions" : "subcategories")) {
					rows.put(row(child, n.level + 1));
				}
				if (rows.length() == 0) {
					return NO;
				}
				return share(obj("subcategories", rows), n.obj.optString("name"), n.obj, n.cat);
			}
			case "get_card_list": {
				String id = q.getOrDefault("categoryid", "");
				for (JSONObject top : list(data, "top_lists")) {
					if (!id.equals(top.optString("id"))) {
						continue;
					}
					String key = top.optString("sortby");
					List<JSONObject[]> cards = cards(data, -1);
					cards.sort((a, b) -> key.equals("date") ? b[0].optString(key).compareTo(a[0].optString(key))
							: Double.compare(b[0].optDouble(key, 0), a[0].optDouble(key, 0)));
					return cardList(cards, top.optString("title"));
				}
				Node n = find(id);
				if (n == null) {
					return NO;
				}
				String title = n.obj.optString(n.level == 2 ? "text" : "name");
				return cardList(cards(n.obj, n.level), title, n.obj, n.occ, n.cat);
			}
			case "search_subcats": {
				String t = q.getOrDefault("searchtext", "").trim().toLowerCase(Locale.ROOT);
				if (t.isEmpty()) {
					return MISSING;
				}
				JSONArray general = new JSONArray();
				JSONArray events = new JSONArray();
				for (JSONObject c : list(data, "categories")) {
					for (JSONObject o : list(c, "occasions")) {
						for (JSONObject s : list(o, "subcategories")) {
							if (s.optString("text").toLowerCase(Locale.ROOT).contains(t)) {
								("events".equals(c.optString("kind")) ? events : general).put(row(s, 2));
							}
						}
					}
				}
				if (general.length() + events.length() == 0) {
					return NO;
				}
				return obj("general", general, "events", events);
			}
			case "search_cards": {
				String text = q.getOrDefault("searchtext", "").trim();
				String t = text.toLowerCase(Locale.ROOT);
				if (t.isEmpty()) {
					return MISSING;
				}
				List<JSONObject[]> found = new ArrayList<>();
				for (JSONObject[] c : cards(data, -1)) {
					String words = c[0].optString("title") + "\n" + c[0].optString("desc") + "\n"
							+ c[1].optString("text");
					if (words.toLowerCase(Locale.ROOT).contains(t)) {
						found.add(c);
					}
				}
				return cardList(found, text);
			}
			default: { // get_local_push_events
				int year = LocalDate.now().getYear();
				JSONArray rows = new JSONArray();
				for (JSONObject e : list(data, "events")) {
					YearMonth ym = YearMonth.of(year, e.optInt("month"));
					if (ym.atDay(Math.min(e.optInt("day"), ym.lengthOfMonth())).isBefore(LocalDate.now())) {
						ym = ym.plusYears(1); // passed: the next one
					}
					String date = ym.atDay(Math.min(e.optInt("day"), ym.lengthOfMonth())).toString();
					rows.put(obj("eventdate", date, "categoryid", e.optString("categoryid"),
							"eventname", e.optString("eventname")));
				}
				return obj("events", rows);
			}
		}
	}

	/** True when version x is newer than v (dotted numeric parts; a non-numeric or empty v counts as older). */
	static boolean newer(String x, String v) {
		String num = "\\d+(\\.\\d+)*";
		x = x == null ? "" : x.trim();
		v = v == null ? "" : v.trim();
		if (!v.matches(num)) {
			return x.matches(num);
		}
		if (!x.matches(num)) {
			return false;
		}
		String[] a = x.split("\\.");
		String[] b = v.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int c = new BigInteger(i < a.length ? a[i] : "0").compareTo(new BigInteger(i < b.length ? b[i] : "0"));
			if (c != 0) {
				return c > 0;
			}
		}
		return false;
	}

	private String abs(String path) {
		return path.startsWith("/") ? baseUrl() + path : path;
	}

	private static List<JSONObject> list(JSONObject o, String key) {
		List<JSONObject> out = new ArrayList<>();
		JSONArray a = o == null ? null : o.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optJSONObject(i) != null) {
				out.add(a.optJSONObject(i));
			}
		}
		return out;
	}

	private static JSONObject obj(Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private Node find(String id) {
		if (id == null || id.isEmpty()) {
			return null;
		}
		for (JSONObject c : list(data, "categories")) {
			if (id.equals(c.optString("id"))) {
				return new Node(0, c, c, null);
			}
			for (JSONObject o : list(c, "occasions")) {
				if (id.equals(o.optString("id"))) {
					return new Node(1, o, c, o);
				}
				for (JSONObject s : list(o, "subcategories")) {
					if (id.equals(s.optString("id"))) {
						return new Node(2, s, c, o);
					}
				}
			}
		}
		return null;
	}

	/**
	 * All cards under node (level -1 = the whole data, 0 category, 1 occasion, 2 subcategory),
	 * each as {card, subcategory}.
	 */
	private static List<JSONObject[]> cards(JSONObject node, int level) {
		List<JSONObject[]> out = new ArrayList<>();
		if (level == 2) {
			for (JSONObject c : list(node, "cards")) {
				out.add(new JSONObject[] {c, node});
			}
		} else {
			String children = level < 0 ? "categories" : level == 0 ? "occasions" : "subcategories";
			for (JSONObject child : list(node, children)) {
				out.addAll(cards(child, level + 1));
			}
		}
		return out;
	}

	/** A subcategory row for an occasion (level 1) or a subcategory (level 2). */
	private static JSONObject row(JSONObject o, int level) throws Exception {
		return obj("subcategoryid", o.optString("id"), "subcategorytext", o.optString(level == 2 ? "text" : "name"),
				"totalcardscount", String.valueOf(cards(o, level).size()));
	}

	private Object cardList(List<JSONObject[]> cards, String title, JSONObject... shareFrom) throws Exception {
		if (cards.isEmpty()) {
			return NO;
		}
		JSONArray rows = new JSONArray();
		for (JSONObject[] e : cards) {
			JSONObject c = e[0];
			rows.put(obj("cardid", c.optString("id"), "cardtitle", c.optString("title"),
					"carddesc", c.optString("desc"), "cardicon", abs(c.optString("icon")),
					"cardviews", String.valueOf(c.optLong("views")), "cardsent", String.valueOf(c.optLong("sent"))));
		}
		return share(obj("cards", rows), title, shareFrom);
	}

	/** Adds the share fields (first of sources having each, else data's "site") and displaytitle. */
	private JSONObject share(JSONObject out, String title, JSONObject... sources) throws Exception {
		for (String k : SHARE) {
			String v = null;
			for (JSONObject s : sources) {
				if (v == null && s != null && s.has(k)) {
					v = s.optString(k);
				}
			}
			if (v == null) {
				v = data.optJSONObject("site") == null ? "" : data.optJSONObject("site").optString(k);
			}
			out.put(k, abs(v));
		}
		return out.put("displaytitle", title);
	}
}
