/*
 * Stand-in for Sina Weibo (the sign-in and social service), for the calls of the app's WeiboService:
 * sign-in, the user's profile, statuses/update with picture and place, a reader listing of a user's statuses,
 * and friendships/friends. Served at http://api.weibo.example.
 * State is in memory (pictures too) and starts empty; an account's first sign-in creates it.
 */
import java.awt.Color;
import java.io.IOException;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers Weibo API paths from in-memory lists. handle serves picture paths itself and sends every
 * other path to call under the object's lock, turning a thrown Fail into a JSON error body. Tokens
 * map to accounts, and statuses refer to their account. The picture URLs in replies point back to
 * the /img and /pic paths served here.
 */
public class WeiboStub {
	static final String BASE = "http://api.weibo.example";
	static final int EXPIRES_IN = 30 * 24 * 3600;

	static class Account {
		long id;
		String account, password, screenName, gender;
	}

	static class Status {
		long id;
		Account user;
		String text, time;
		Double lat, lng;
		byte[] pic;
	}

	private final List<Account> accounts = new ArrayList<>();
	private final Map<String, Account> tokens = new HashMap<>();
	private final List<Status> statuses = new ArrayList<>();
	private final SecureRandom random = new SecureRandom();
	private long nextId = 1000000001L, nextStatus = 1000000001L;

	/** Thrown to answer with a Weibo error. */
	static class Fail extends RuntimeException {
		final int http, code;

		Fail(int http, int code, String text) {
			super(text);
			this.http = http;
			this.code = code;
		}
	}

	/** The uid whose live access token this is, or null; the app server's stand-in checks Sina sign-ins with it. */
	synchronized Long uidOf(String token) {
		Account a = token == null ? null : tokens.get(token);
		return a == null ? null : a.id;
	}

	void handle(Stubs.Req q) throws IOException {
		if (q.path.startsWith("/img/")) {
			// /img/<uid>_<size>.png: a placeholder profile picture, a disc in the account's colour
			String[] n = q.path.substring(5).replace(".png", "").split("_");
			int size = Math.min(Math.max(Stubs.toInt(n.length > 1 ? n[1] : null, 50), 16), 400);
			Stubs.send(q.ex, 200, "image/png", Stubs.image("png", size, size, Color.WHITE, Stubs.colorOf(n[0]), 0));
			return;
		}
		if (q.path.startsWith("/pic/")) {
			byte[] pic = picture(q.path.substring(5).replaceAll("\\..*", ""));
			if (pic == null) Stubs.send(q.ex, 404, "text/plain", "not found".getBytes());
			else Stubs.send(q.ex, 200, Stubs.imageType(pic), pic);
			return;
		}
		Object reply;
		try {
			synchronized (this) {
				reply = call(q);
			}
		} catch (Fail f) {
			Stubs.sendJson(q.ex, f.http, Stubs.obj("error_code", f.code, "error", f.getMessage(), "request", q.path));
			return;
		}
		Stubs.sendJson(q.ex, 200, reply);
	}

	private synchronized byte[] picture(String id) {
		for (Status s : statuses) if (String.valueOf(s.id).equals(id)) return s.pic;
		return null;
	}

	private Object call(Stubs.Req q) {
		switch (q.path) {
		case "/oauth2/access_token": {
			String account = need(q, "account"), password = need(q, "password");
			Account a = byAccount(account);
			if (a == null) {
				a = new Account();
				a.id = nextId++;
				a.account = account;
				a.password = password;
				a.screenName = q.p("screen_name") != null ? q.p("screen_name") : account;
				a.gender = "f".equals(q.p("gender")) ? "f" : "m";
				accounts.add(a);
			} else if (!a.password.equals(password)) {
				throw new Fail(400, 21302, "username or password error");
			}
			byte[] t = new byte[16];
			random.nextBytes(t);
			String token = String.format("%032x", new java.math.BigInteger(1, t));
			tokens.put(token, a);
			return Stubs.obj("access_token", token, "uid", String.valueOf(a.id), "expires_in", EXPIRES_IN,
					"remind_in", String.valueOf(EXPIRES_IN));
		}
		case "/2/users/show.json": {
			Account me = auth(q);
			return user(q.p("uid") == null ? me : byUid(q.p("uid")), false);
		}
		case "/2/statuses/update.json": {
			Status s = new Status();
			s.user = auth(q);
			s.text = need(q, "status");
			s.lat = Stubs.toDouble(q.p("lat"));
			s.lng = Stubs.toDouble(q.p("long"));
			s.pic = q.files.get("pic");
			if (s.pic == null && q.p("pic") != null) {
				try {
					s.pic = Base64.getMimeDecoder().decode(q.p("pic").replace(' ', '+'));
				} catch (IllegalArgumentException e) {
					throw new Fail(400, 10016, "pic is not base64");
				}
			}
			if (s.pic != null && s.pic.length == 0) s.pic = null;
			s.id = nextStatus++;
			s.time = Stubs.now();
			statuses.add(s);
			return status(s);
		}
		case "/2/statuses/user_timeline.json": {
			Account a = q.p("uid") != null ? byUid(q.p("uid")) : auth(q);
			List<Object> list = new ArrayList<>();
			for (int i = statuses.size() - 1; i >= 0; i--) if (statuses.get(i).user == a) list.add(status(statuses.get(i)));
			int count = Math.max(1, Stubs.toInt(q.p("count"), 20)), page = Math.max(1, Stubs.toInt(q.p("page"), 1));
			return Stubs.obj("statuses", Stubs.page(list, String.valueOf(count), String.valueOf((page - 1) * count)),
					"total_number", list.size());
		}
		case "/2/friendships/friends.json": {
			Account me = auth(q);
			Account a = q.p("uid") == null ? me : byUid(q.p("uid"));
			// Every other account counts as a friend here, whereas Weibo lists only the users that
			// the given user follows.
			List<Account> friends = new ArrayList<>(accounts);
			friends.remove(a);
			int count = Math.max(1, Stubs.toInt(q.p("count"), 50)), cursor = Math.max(0, Stubs.toInt(q.p("cursor"), 0));
			boolean trim = !"0".equals(q.p("trim_status"));
			List<Object> users = new ArrayList<>();
			for (Account f : Stubs.page(friends, String.valueOf(count), String.valueOf(cursor))) users.add(user(f, !trim));
			return Stubs.obj("users", users, "next_cursor", cursor + count < friends.size() ? cursor + count : 0,
					"previous_cursor", Math.max(cursor - count, 0), "total_number", friends.size());
		}
		default:
			throw new Fail(404, 10014, "no such api: " + q.path);
		}
	}

	private static String need(Stubs.Req q, String key) {
		String v = q.p(key);
		if (v == null) throw new Fail(400, 10016, "miss required parameter (" + key + ")");
		return v;
	}

	private Account auth(Stubs.Req q) {
		Account a = tokens.get(q.p("access_token"));
		if (a == null) throw new Fail(401, 21332, "invalid_access_token");
		return a;
	}

	private Account byAccount(String account) {
		for (Account a : accounts) if (a.account.equals(account)) return a;
		return null;
	}

	private Account byUid(String uid) {
		for (Account a : accounts) if (String.valueOf(a.id).equals(uid.trim())) return a;
		throw new Fail(400, 20003, "user does not exists");
	}

	private Map<String, Object> user(Account a, boolean withStatus) {
		Map<String, Object> u = Stubs.obj("id", a.id, "idstr", String.valueOf(a.id), "screen_name", a.screenName,
				"name", a.screenName, "gender", a.gender,
				"profile_image_url", BASE + "/img/" + a.id + "_50.png", "avatar_large", BASE + "/img/" + a.id + "_180.png");
		if (withStatus) {
			for (int i = statuses.size() - 1; i >= 0; i--) {
				if (statuses.get(i).user == a) {
					Map<String, Object> s = status(statuses.get(i));
					s.remove("user");
					u.put("status", s);
					break;
				}
			}
		}
		return u;
	}

	private Map<String, Object> status(Status s) {
		return Stubs.obj("id", s.id, "idstr", String.valueOf(s.id), "created_at", s.time, "text", s.text,
				"lat", s.lat == null ? null : new BigDecimal(String.valueOf(s.lat)),
				"long", s.lng == null ? null : new BigDecimal(String.valueOf(s.lng)),
				"pic_url", s.pic == null ? "" : BASE + "/pic/" + s.id + (Stubs.imageType(s.pic).equals("image/png") ? ".png" : ".jpg"),
				"user", user(s.user, false));
	}
}
