/*
 * Serves each form route from in-memory maps, looking up a handler by request path. It answers
 * unknown paths with 404 and an empty body, and handle is synchronized, so requests run one at a
 * time. Encrypted fields go through decode, which yields "" on any failure, so a missing or bad id
 * matches no member. Tests read and seed the public maps directly.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's own web server (JDK only, state in memory). It answers the form POSTs the
 * app sends with the bodies the app parses. Run alone: java stubs/server/AppServer.java [port]
 */
public class AppServer {

	/** AES256Cipher's key: fields the app encrypts are decoded with it. */
	private static final byte[] KEY = "zaltetecmasterqrscanneraeskey256".getBytes(StandardCharsets.UTF_8);

	/** The newest app version this server offers. */
	public volatile String latestVersion = "1.1";
	/** Members by id: password, nick, level, status ("2": level-up waiting), intro, and the tel and mail of a level-up request. */
	public final Map<String, Map<String, String>> members = new HashMap<>();
	/** Hashtags each member follows. */
	public final Map<String, Set<String>> hashFollows = new HashMap<>();
	/** Follow groups by category_no: id (the member), title. */
	public final Map<String, Map<String, String>> groups = new HashMap<>();
	/** Image subscriptions by member id + "/" + image_no: category_no, new ("Y" while unseen). */
	public final Map<String, Map<String, String>> imageSubscriptions = new HashMap<>();
	private int lastGroup;
	private final SecureRandom random = new SecureRandom();
	/** Mails the server would send, each with "to" (the member id) and "password" (a new one). */
	public final List<Map<String, String>> outbox = new ArrayList<>();
	/** Uploaded images, each with its member, links and hashtags. */
	public final List<Map<String, String>> uploads = new ArrayList<>();

	private final Map<String, Function<Map<String, String>, String>> routes = new HashMap<>();
	private HttpServer http;

	public AppServer() {
		routes.put("/version.mobile", f -> "<VER>" + latestVersion + "</VER>");
		routes.put("/runindexAll.mobile", f -> "<RET>" + uploads.size() + "</RET>");
		routes.put("/idchk.mobile", f -> ret(!members.containsKey(decode(f.get("idchk")))));
		routes.put("/nickchk.mobile", f -> ret(members.values().stream().noneMatch(m -> m.get("nick").equals(f.get("nickchk")))));
		routes.put("/insert.mobile", f -> {
			String id = decode(f.get("id"));
			if (id.isEmpty() || members.containsKey(id)) {
				return ret(false);
			}
			Map<String, String> member = new HashMap<>();
			member.put("password", decode(f.get("password")));
			member.put("nick", f.getOrDefault("nick", ""));
			member.put("level", f.getOrDefault("level", "1"));
			member.put("status", "1");
			member.put("intro", "");
			members.put(id, member);
			return ret(true);
		});
		routes.put("/login.mobile", f -> {
			Map<String, String> member = members.get(decode(f.get("id")));
			if (member == null || !member.get("password").equals(decode(f.get("password")))) {
				return ret(false);
			}
			return ret(true) + "<NICK>" + member.get("nick") + "</NICK><STATUS>" + member.get("status") + "</STATUS><INTRO>" + member.get("intro") + "</INTRO>";
		});
		routes.put("/findpwd.mobile", f -> {
			String id = decode(f.get("id"));
			Map<String, String> member = members.get(id);
			if (member == null) {
				return ret(false);
			}
			Map<String, String> mail = new HashMap<>();
			mail.put("to", id);
			mail.put("password", Long.toString(random.nextLong() & Long.MAX_VALUE, 36));
			member.put("password", mail.get("password"));
			outbox.add(mail);
			return ret(true);
		});
		routes.put("/pwchange.mobile", f -> {
			Map<String, String> member = members.get(decode(f.get("id")));
			if (member == null || !member.get("password").equals(decode(f.get("password")))) {
				return ret(false);
			}
			member.put("password", decode(f.get("ch_password")));
			return ret(true);
		});
		routes.put("/deleteUser.mobile", f -> ret(members.remove(decode(f.get("id"))) != null));
		routes.put("/updateIntro.mobile", f -> update(f, "intro", f.get("intro")));
		routes.put("/hashFollow.mobile", f -> {
			String id = decode(f.get("id"));
			String tag = f.get("hashtag");
			if (!members.containsKey(id) || tag == null) {
				return ret(false);
			}
			Set<String> tags = hashFollows.computeIfAbsent(id, k -> new TreeSet<>());
			return ret("1".equals(f.get("option")) ? tags.remove(tag) : tags.add(tag));
		});
		routes.put("/followGroupMake.mobile", f -> {
			String id = decode(f.get("id"));
			String name = f.getOrDefault("group_name", "");
			if (!members.containsKey(id) || name.isEmpty() || group(id, null, name) != null) {
				return ret(false);
			}
			Map<String, String> group = new HashMap<>();
			group.put("id", id);
			group.put("title", name);
			groups.put(String.valueOf(++lastGroup), group);
			return ret(true);
		});
		routes.put("/followCategoryTitle.mobile", f -> {
			Map<String, String> group = group(decode(f.get("id")), f.get("category_no"), null);
			return group == null ? "" : group.get("title");
		});
		routes.put("/updateFollowCategoryTitle.mobile", f -> {
			Map<String, String> group = group(decode(f.get("id")), f.get("category_no"), null);
			String title = f.getOrDefault("category_title", "");
			if (group == null || title.isEmpty() || group(decode(f.get("id")), null, title) != null) {
				return ret(false);
			}
			group.put("title", title);
			return ret(true);
		});
		routes.put("/deleteFollowCategory.mobile", f -> {
			Map<String, String> group = group(decode(f.get("id")), f.get("category_no"), null);
			return ret(group != null && groups.values().remove(group));
		});
		routes.put("/imageSubscribeStop.mobile", f -> ret(imageSubscriptions.remove(decode(f.get("id")) + "/" + f.get("image_no")) != null));
		routes.put("/setNewImageOff.mobile", f -> {
			Map<String, String> subscription = imageSubscriptions.get(decode(f.get("id")) + "/" + f.get("image_no"));
			if (subscription == null) {
				return ret(false);
			}
			subscription.put("new", "N");
			return ret(true);
		});
		routes.put("/imgupload.mobile", f -> {
			if (!members.containsKey(decode(f.get("id"))) || f.getOrDefault("image", "").isEmpty()) {
				return ret(false);
			}
			Map<String, String> upload = new HashMap<>(f);
			upload.put("id", decode(f.get("id")));
			uploads.add(upload);
			return ret(true);
		});
		routes.put("/askuploader.mobile", f -> {
			Map<String, String> member = members.get(decode(f.get("id")));
			String tel = decode(f.get("tel"));
			String mail = decode(f.get("mail"));
			if (member == null || tel.isEmpty() || mail.isEmpty()) {
				return ret(false);
			}
			member.put("tel", tel);
			member.put("mail", mail);
			member.put("status", "2");
			return ret(true);
		});
	}

	private static String ret(boolean ok) {
		return "<RET>" + (ok ? "T" : "F") + "</RET>";
	}

	/** The member's group with that number, or with that title (null: any number or title). */
	private Map<String, String> group(String id, String number, String title) {
		for (Map.Entry<String, Map<String, String>> group : groups.entrySet()) {
			if (group.getValue().get("id").equals(id) && (number == null || group.getKey().equals(number))
					&& (title == null || group.getValue().get("title").equals(title))) {
				return group.getValue();
			}
		}
		return null;
	}

	/** Sets a field of the member named by the AES field id. */
	private String update(Map<String, String> form, String field, String value) {
		Map<String, String> member = members.get(decode(form.get("id")));
		if (member == null || value == null) {
			return ret(false);
		}
		member.put(field, value);
		return ret(true);
	}

	/** Starts a server on the port (0: any free one). */
	public static AppServer start(int port) throws IOException {
		AppServer server = new AppServer();
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.http.createContext("/", server::handle);
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Function<Map<String, String>, String> route = routes.get(exchange.getRequestURI().getPath());
		byte[] body = (route == null ? "" : route.apply(form(exchange))).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(route == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The urlencoded body and query of a request. */
	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	/** Decodes a field that AES256Cipher encoded; "" when it is missing or not such text. */
	static String decode(String text) {
		try {
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(KEY, 0, 16));
			return new String(c.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	public static void main(String[] args) throws IOException {
		AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("AppServer on http://localhost:" + server.port());
	}
}
