/*
 * Stand-in for the app's server: the ops of http://v.vidshare.example/app/api and http://f.vidshare.example:8087/app/api
 * (both hosts, one store; GET or POST form, dispatch on "op"), the upload protocol of interfaces/file/Uploader
 * (checkUploadVidFile, uploadVideo on the same /app/api), and the media that replies point to (/media/...).
 * State is in memory; uploaded videos and portraits are files under the data dir. Accounts get an XMPP user, and
 * events (comments, replies, fans, ...) go to the accounts concerned as XMPP messages (Xmpp).
 * Every reply is HTTP 200 {"errno":int,"result":...,"Token":string}; errors carry "result":[].
 */
import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {
	static final String MEDIA = "http://v.vidshare.example/media/";
	static final String[] BADGES = {"首次登录", "来一小段", "影坛新秀", "恰到好处", "拍遍四方", "微拍控", "微拍超人", "微拍达人", "一拍成名", "剪辑控"};

	static class User {
		String account, password, nick, sex = "0", userType = "0", authType = "0", registTime, portraitUrl;
		int portraitVersion, plays;
		Set<LocalDate> loginDays = new TreeSet<>();
		Set<Integer> badges = new LinkedHashSet<>();
	}

	static class Video {
		String id, uploader, name, desc, shotTime, address, uploadTime, resolution, commentAccess;
		int duration, orientation, plays;
		double lng, lat;
		long seq;
	}

	static class Comment {
		int num;
		String videoId, account, first, content, time;
	}

	static class Follow {
		String from, to, group, time;
		boolean seen;
	}

	static class Place {
		String account, name;
		double lng, lat;
	}

	/** An answer with an error code. */
	static class Err extends RuntimeException {
		final int errno, http;

		Err(int errno) {
			this(errno, 400);
		}

		/** http: the status of an upload piece's answer (the ops always answer 200). */
		Err(int errno, int http) {
			super("errno " + errno);
			this.errno = errno;
			this.http = http;
		}
	}

	private final WeiboStub weibo;
	private final Xmpp xmpp = new Xmpp();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, Video> videos = new LinkedHashMap<>();
	private final List<String[]> favourites = new ArrayList<>(); // {account, videoId}, oldest first
	private final List<Comment> comments = new ArrayList<>();
	private final List<Follow> follows = new ArrayList<>();
	private final Map<String, Set<String>> groups = new HashMap<>();
	private final List<Place> places = new ArrayList<>();
	private final List<String[]> reports = new ArrayList<>(); // {account, videoId, type, remark, time}
	private final List<String[]> feedback = new ArrayList<>(); // {account, nick, content, time}
	private final List<String[]> resetLinks = new ArrayList<>(); // {account, link, time}: the lost-password mails "sent"
	private final SecureRandom random = new SecureRandom();
	private long seq;
	private int commentNum;
	private final File videoDir = new File(Stubs.dataDir, "v"), partDir = new File(Stubs.dataDir, "up"),
			portraitDir = new File(Stubs.dataDir, "portrait");

	AppServer(WeiboStub weibo) {
		this.weibo = weibo;
		videoDir.mkdirs();
		partDir.mkdirs();
		portraitDir.mkdirs();
	}

	void handle(Stubs.Req q) throws IOException {
		if (q.path.startsWith("/media/")) {
			media(q);
			return;
		}
		if (!q.path.equals("/app/api")) {
			Stubs.send(q.ex, 404, "text/plain", "not found".getBytes());
			return;
		}
		String op = q.p("op");
		if ("uploadVideo".equals(op)) {
			upload(q);
			return;
		}
		Map<String, Object> reply;
		synchronized (this) {
			String token = q.p("Token") != null && tokens.containsKey(q.p("Token")) ? q.p("Token") : "";
			try {
				reply = call(op == null ? "" : op, q);
			} catch (Err e) {
				reply = Stubs.obj("errno", e.errno, "result", new ArrayList<>(), "Token", token);
			}
			reply.putIfAbsent("Token", token);
		}
		Stubs.sendJson(q.ex, 200, reply);
	}

	private static Map<String, Object> ok(Object result) {
		return Stubs.obj("errno", 0, "result", result);
	}

	private Map<String, Object> call(String op, Stubs.Req q) {
		String account = q.p("UserAccount");
		switch (op) {
		// ---- accounts ----
		case "regist": {
			if (account == null) throw new Err(-25);
			if (q.p("Password") == null) throw new Err(-26);
			if (users.containsKey(account)) throw new Err(-36);
			User u = new User();
			u.account = account;
			u.password = q.p("Password");
			u.nick = q.p("NickName") != null ? q.p("NickName") : account;
			u.sex = "1".equals(q.p("Sex")) ? "1" : "0";
			String portrait = q.p("Portrait");
			boolean sent = portrait != null && !portrait.startsWith("http") && !portrait.equals("0");
			byte[] img = sent ? image(portrait) : null;
			if (portrait != null && portrait.startsWith("http")) u.portraitUrl = portrait;
			createAccount(u);
			if (sent) savePortrait(u, img);
			return login(u);
		}
		case "login": {
			if (account == null) throw new Err(-25);
			User u = users.get(account);
			if ("1".equals(q.p("AuthType"))) {
				// Sina Weibo sign-in: UserAccount is the Weibo uid, Password a live access token of it.
				Long uid = weibo.uidOf(q.p("Password"));
				if (uid == null || !String.valueOf(uid).equals(account)) throw new Err(-4);
				if (u == null) {
					u = new User();
					u.account = account;
					u.authType = "1";
					u.userType = q.p("UserType") != null ? q.p("UserType") : "0";
					u.nick = q.p("NickName") != null ? q.p("NickName") : account;
					u.sex = "1".equals(q.p("Sex")) ? "1" : "0";
					u.portraitUrl = q.p("Portrait");
					createAccount(u);
				}
			} else {
				if (u == null) throw new Err(-17);
				if (u.password == null || !u.password.equals(q.p("Password"))) throw new Err(-4);
			}
			return login(u);
		}
		case "logOut":
			auth(q, true);
			tokens.remove(q.p("Token"));
			return Stubs.obj("errno", 0, "result", new ArrayList<>(), "Token", "");
		case "modifyPassword": {
			User u = users.get(auth(q, true));
			if (q.p("PasswordNew") == null) throw new Err(-26);
			if (u.password == null || !u.password.equals(q.p("PasswordOld"))) throw new Err(-4);
			u.password = q.p("PasswordNew");
			return ok(new ArrayList<>());
		}
		case "modifyUserBaseInfo": {
			User u = users.get(auth(q, true));
			if (q.p("NickName") != null && !q.p("NickName").equals("0")) u.nick = q.p("NickName");
			if ("0".equals(q.p("Sex")) || "1".equals(q.p("Sex"))) u.sex = q.p("Sex");
			if (q.p("Portrait") != null && !q.p("Portrait").equals("0")) savePortrait(u, image(q.p("Portrait")));
			return ok(Stubs.obj("portrait_url", portraitUrl(u)));
		}
		case "getUserBaseInfo":
			return ok(List.of(userJson(user(account))));
		case "getBadgeList": {
			User u = user(account);
			awardBadges(u);
			List<Object> list = new ArrayList<>();
			for (int t : u.badges) list.add(Stubs.obj("badge_type", t, "badge_name", BADGES[t - 1], "badge_url", MEDIA + "badge/" + t + "_0.png"));
			return ok(Stubs.page(list, q.p("PageItem"), q.p("StartPos")));
		}
		case "createSendLinker": {
			optionalAuth(q);
			String email = q.p("Email");
			if (email == null || !email.matches("[^@\\s]+@[^@\\s]+")) throw new Err(-40);
			if (!users.containsKey(email)) throw new Err(-41);
			resetLinks.add(new String[] {email, MEDIA + "reset/" + UUID.randomUUID(), Stubs.now()});
			return ok(new ArrayList<>());
		}
		case "feedback": {
			String me = auth(q, true);
			if (q.p("Content") == null) throw new Err(-2);
			feedback.add(new String[] {me, q.p("NickName"), q.p("Content"), Stubs.now()});
			return ok(new ArrayList<>());
		}
		// ---- videos ----
		case "getPopularVideo": {
			List<Video> list = newestFirst(v -> true);
			list.sort(Comparator.comparingInt((Video v) -> -v.plays).thenComparingInt(v -> -favouriteCount(v)));
			return ok(videoList(list, q));
		}
		case "getLatestVideo":
			return ok(videoList(newestFirst(v -> true), q));
		case "getVideoBaseInfo":
			return ok(List.of(videoJson(video(q.p("VideoId")))));
		case "getUploadVideoList":
			return ok(videoList(newestFirst(v -> v.uploader.equals(account)), q));
		case "getFavoriteVideoList": {
			List<Video> list = new ArrayList<>();
			for (int i = favourites.size() - 1; i >= 0; i--)
				if (favourites.get(i)[0].equals(account)) list.add(videos.get(favourites.get(i)[1]));
			return ok(videoList(list, q));
		}
		case "getFollowPeopleVideo": {
			String me = auth(q, true);
			String group = q.p("GroupName");
			Set<String> followed = new LinkedHashSet<>();
			for (Follow f : follows) if (f.from.equals(me) && inGroup(f, group)) followed.add(f.to);
			return ok(videoList(newestFirst(v -> followed.contains(v.uploader)), q));
		}
		case "getLocVideoListRadius": {
			auth(q, false);
			Double lng = Stubs.toDouble(q.p("Longitude")), lat = Stubs.toDouble(q.p("Latitude"));
			Double radius = Stubs.toDouble(q.p("Radius"));
			if (lng == null || lat == null) throw new Err(-2);
			double r = radius == null ? 1000 : radius;
			return ok(videoList(newestFirst(v -> metres(lng, lat, v.lng, v.lat) <= r), q));
		}
		case "getLocationVideo": {
			String me = optionalAuth(q);
			double[] box = box(q);
			List<Object> annt = new ArrayList<>();
			for (int i = places.size() - 1; i >= 0; i--) {
				Place p = places.get(i);
				if (p.account.equals(me) && inBox(box, p.lng, p.lat)) annt.add(placeJson(p));
			}
			Map<String, Object> r = ok(videoList(newestFirst(v -> inBox(box, v.lng, v.lat)), q));
			r.put("annt", annt);
			return r;
		}
		case "getLocVideoList": {
			optionalAuth(q);
			double[] box = box(q);
			Double lng = Stubs.toDouble(q.p("Longitude")), lat = Stubs.toDouble(q.p("Latitude"));
			List<Video> list = newestFirst(v -> inBox(box, v.lng, v.lat));
			if (lng != null && lat != null) list.sort(Comparator.comparingDouble(v -> metres(lng, lat, v.lng, v.lat)));
			return ok(videoList(list, q));
		}
		case "submitConsumptionInfo": {
			String me = optionalAuth(q);
			Video v = video(q.p("VideoId"));
			v.plays++;
			if (me != null) users.get(me).plays++;
			return ok(v.plays);
		}
		case "addFavoriteVideo": {
			String me = auth(q, true);
			Video v = video(q.p("VideoId"));
			boolean removed = favourites.removeIf(f -> f[0].equals(me) && f[1].equals(v.id));
			if (!removed) favourites.add(new String[] {me, v.id});
			push(v.uploader, removed ? "06" : "01", users.get(me), v, removed ? "取消了赞" : "赞了你的视频");
			return ok(favouriteCount(v));
		}
		case "checkFavoriteStatus": {
			String me = auth(q, true);
			String id = video(q.p("VideoId")).id;
			int n = 0;
			for (String[] f : favourites) if (f[0].equals(me) && f[1].equals(id)) n = 1;
			return ok(List.of(Stubs.obj("count", n)));
		}
		case "delateVideo": {
			String me = auth(q, true);
			Video v = video(q.p("VideoId"));
			for (String[] r : reports) if (r[0].equals(me) && r[1].equals(v.id)) throw new Err(-23);
			reports.add(new String[] {me, v.id, q.p("Type"), q.p("Remark"), Stubs.now()});
			push(v.uploader, "12", users.get(me), v, "举报了你的视频");
			return ok(new ArrayList<>());
		}
		case "modifyVideoDesc": {
			Video v = ownVideo(auth(q, true), q.p("VideoId"));
			if (q.params.get("VideoDesc") == null) throw new Err(-2);
			v.desc = q.params.get("VideoDesc");
			return ok(new ArrayList<>());
		}
		case "delVideo": {
			Video v = ownVideo(auth(q, true), q.p("VideoId"));
			videos.remove(v.id);
			favourites.removeIf(f -> f[1].equals(v.id));
			comments.removeIf(c -> c.videoId.equals(v.id));
			new File(videoDir, v.id + ".mp4").delete();
			return ok(new ArrayList<>());
		}
		// ---- comments ----
		case "getVideoComment": {
			String id = video(q.p("VideoId")).id;
			List<Object> list = new ArrayList<>();
			for (int i = comments.size() - 1; i >= 0; i--) if (comments.get(i).videoId.equals(id)) list.add(commentJson(comments.get(i)));
			return ok(Stubs.page(list, q.p("PageItem"), q.p("StartPos")));
		}
		case "commentVideo":
		case "replayComment": {
			String me = auth(q, true);
			Video v = video(q.p("VideoId"));
			String first = op.equals("replayComment") ? q.p("UserAccountFirst") : null;
			if (op.equals("replayComment")) {
				if (me.equals(first)) throw new Err(-45);
				user(first);
			}
			if (!"1".equals(v.commentAccess)) throw new Err(-9);
			if (q.p("VideoCommentContent") == null || q.p("VideoCommentContent").trim().isEmpty()) throw new Err(-10);
			Comment c = new Comment();
			c.num = ++commentNum;
			c.videoId = v.id;
			c.account = me;
			c.first = first;
			c.content = q.p("VideoCommentContent");
			c.time = Stubs.now();
			comments.add(c);
			User from = users.get(me);
			if (first == null) {
				push(v.uploader, "08", from, v, c.content);
				for (String to : mentions(q)) if (!to.equals(v.uploader)) push(to, "04", from, v, c.content);
			} else {
				push(first, "05", from, v, c.content);
				if (!v.uploader.equals(first)) push(v.uploader, "11", from, v, c.content);
			}
			return ok(new ArrayList<>());
		}
		case "delComment": {
			String me = auth(q, true);
			Comment c = null;
			for (Comment k : comments) if (String.valueOf(k.num).equals(q.p("Num"))) c = k;
			if (c == null) throw new Err(-2);
			Video v = videos.get(c.videoId);
			if (!me.equals(c.account) && (v == null || !me.equals(v.uploader))) throw new Err(-9);
			comments.remove(c);
			if (v != null) push(me.equals(c.account) ? v.uploader : c.account, "09", users.get(me), v, c.content);
			return ok(new ArrayList<>());
		}
		// ---- people: follows, fans, groups ----
		case "getFollowPeopleList": {
			String group = q.p("GroupName");
			List<Object> list = new ArrayList<>();
			for (int i = follows.size() - 1; i >= 0; i--) {
				Follow f = follows.get(i);
				if (f.from.equals(account) && inGroup(f, group)) list.add(followJson(f, f.to));
			}
			return ok(Stubs.page(list, q.p("PageItem"), q.p("StartPos")));
		}
		case "getFollowerList": {
			auth(q, false);
			List<Object> list = new ArrayList<>();
			for (int i = follows.size() - 1; i >= 0; i--) {
				Follow f = follows.get(i);
				if (f.to.equals(account)) list.add(followJson(f, f.from));
			}
			return ok(Stubs.page(list, q.p("PageItem"), q.p("StartPos")));
		}
		case "addFollowPeople": {
			String me = auth(q, true);
			String target = user(q.p("FollowPeopleName")).account;
			if (target.equals(me)) throw new Err(-2);
			if (follow(me, target) != null) throw new Err(-1);
			Follow f = new Follow();
			f.from = me;
			f.to = target;
			f.group = q.p("GroupName") == null ? "" : q.p("GroupName");
			f.time = Stubs.now();
			follows.add(f);
			if (!f.group.isEmpty()) groups(me).add(f.group);
			push(target, "07", users.get(me), null, "关注了你");
			return ok(new ArrayList<>());
		}
		case "delFollowPeople": {
			Follow f = follow(auth(q, true), q.p("FollowPeopleName"));
			if (f == null) throw new Err(-2);
			follows.remove(f);
			push(f.to, "07", users.get(f.from), null, "取消了对你的关注");
			return ok(new ArrayList<>());
		}
		case "checkFollowPeopleStatus":
			return ok(List.of(Stubs.obj("count", follow(auth(q, true), q.p("FollowPeopleName")) == null ? 0 : 1)));
		case "getNewFollowerCount": {
			String me = auth(q, true);
			int unseen = 0, total = 0;
			for (Follow f : follows) {
				if (!f.to.equals(me)) continue;
				total++;
				if (!f.seen) unseen++;
			}
			return ok(List.of(Stubs.obj("count", unseen, "count_total", total)));
		}
		case "setFollowersLooked": {
			String me = auth(q, true);
			String names = q.p("FollowersNameList");
			List<String> list = names == null || names.equals("0") ? null : List.of(names.split("\\s*,\\s*"));
			for (Follow f : follows) if (f.to.equals(me) && (list == null || list.contains(f.from))) f.seen = true;
			return ok(new ArrayList<>());
		}
		case "getFollowGroupList": {
			List<Object> list = new ArrayList<>();
			for (String g : groups(auth(q, true))) list.add(Stubs.obj("follow_group_name", g));
			return ok(Stubs.page(list, q.p("PageItem"), q.p("StartPos")));
		}
		case "addGroup": {
			String name = q.p("FollowGroupName");
			Set<String> mine = groups(auth(q, true));
			if (name == null) throw new Err(-2);
			if (!mine.add(name)) throw new Err(-14);
			return ok(new ArrayList<>());
		}
		case "changeFollowGroup": {
			String me = auth(q, true);
			String dst = q.p("GroupDstName");
			if (dst == null || !groups(me).contains(dst)) throw new Err(-39);
			int moved = 0;
			Matcher m = Pattern.compile("\"FollowKey\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(String.valueOf(q.p("FollowNameList")));
			while (m.find()) {
				Follow f = follow(me, m.group(1));
				if (f != null) {
					f.group = dst;
					moved++;
				}
			}
			if (moved == 0) throw new Err(-2);
			return ok(new ArrayList<>());
		}
		case "checkRegistStatus": {
			String me = auth(q, true);
			Map<String, Object> result = new LinkedHashMap<>();
			for (String uid : String.valueOf(q.p("UserAccountList")).split(",")) {
				uid = uid.trim();
				if (uid.isEmpty() || uid.equals("null")) continue;
				result.put(uid, !users.containsKey(uid) ? 0 : follow(me, uid) != null ? 1 : 2);
			}
			return ok(result);
		}
		// ---- places ----
		case "getFollowLocationList": {
			optionalAuth(q);
			List<Object> list = new ArrayList<>();
			for (int i = places.size() - 1; i >= 0; i--) if (places.get(i).account.equals(account)) list.add(placeJson(places.get(i)));
			return ok(Stubs.page(list, q.p("PageItem"), q.p("StartPos")));
		}
		case "addFollowLocation": {
			String me = auth(q, true);
			Double lng = Stubs.toDouble(q.p("Longitude")), lat = Stubs.toDouble(q.p("Latitude"));
			if (lng == null || lat == null) throw new Err(-2);
			if (place(me, null, lng, lat) != null) throw new Err(-11);
			Place p = new Place();
			p.account = me;
			p.name = q.p("FollowLocationName") == null ? "" : q.p("FollowLocationName");
			p.lng = lng;
			p.lat = lat;
			places.add(p);
			return ok(List.of(placeJson(p)));
		}
		case "delFollowLocation": {
			String me = auth(q, true);
			Place p = place(me, q.p("FollowLocationName"), Stubs.toDouble(q.p("Longitude")), Stubs.toDouble(q.p("Latitude")));
			if (p == null) throw new Err(-19);
			places.remove(p);
			return ok(new ArrayList<>());
		}
		// ---- upload, step 1: how much of the file is stored ----
		case "checkUploadVidFile": {
			User u = user(account);
			String md5 = md5Param(q.p("Md5"));
			Video v = videos.get(md5);
			if (v != null) {
				if (!v.uploader.equals(u.account)) throw new Err(-12);
				return ok(Stubs.obj("Content-Length", -1));
			}
			return ok(Stubs.obj("Content-Length", part(u.account, md5).length()));
		}
		default:
			throw new Err(-2);
		}
	}

	// ---- accounts and tokens ----

	/** Every account is created here (regist, first Sina sign-in). */
	private void createAccount(User u) {
		u.registTime = Stubs.now();
		users.put(u.account, u);
		Xmpp.register(xmppUser(u.account), xmppUser(u.account));
	}

	/** The account's XMPP user name, which is also its XMPP password (as the app logs in). */
	private static String xmppUser(String account) {
		return account.replace("@", "wpk");
	}

	/** Sends `to` the message of type about an act of `from` (keys as the app's MessageService reads them); none to oneself. */
	private void push(String to, String type, User from, Video v, String content) {
		if (to == null || to.equals(from.account) || !users.containsKey(to)) return;
		xmpp.send(xmppUser(to), Stubs.json(Stubs.obj("type", type, "videoId", v == null ? "" : v.id,
				"videoDesc", v == null || v.desc == null ? "" : v.desc, "userAccount", from.account, "nickName", from.nick,
				"portrait", portraitUrl(from), "content", content, "time", Stubs.now())));
	}

	/** The accounts of a comment's UserAccountList, [{"UserAccount":"bob"},...]. */
	private static Set<String> mentions(Stubs.Req q) {
		Set<String> list = new LinkedHashSet<>();
		Matcher m = Pattern.compile("\"UserAccount\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(String.valueOf(q.p("UserAccountList")));
		while (m.find()) list.add(m.group(1));
		return list;
	}

	private Map<String, Object> login(User u) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		String token = String.format("%032x", new java.math.BigInteger(1, b));
		tokens.put(token, u.account);
		u.loginDays.add(LocalDate.now());
		return Stubs.obj("errno", 0, "result", List.of(userJson(u)), "Token", token);
	}

	/** The token's account; with own, it must also be UserAccount (when sent). A bad token gives -31. */
	private String auth(Stubs.Req q, boolean own) {
		String me = q.p("Token") == null ? null : tokens.get(q.p("Token"));
		if (me == null || own && q.p("UserAccount") != null && !q.p("UserAccount").equals(me)) throw new Err(-31);
		return me;
	}

	/** For ops whose token may be absent (anonymous use): null then, else as auth. */
	private String optionalAuth(Stubs.Req q) {
		return q.p("Token") == null ? null : auth(q, true);
	}

	private User user(String account) {
		User u = account == null ? null : users.get(account);
		if (u == null) throw new Err(-17);
		return u;
	}

	/** A portrait sent as base64 text (a form may have turned '+' into ' '). */
	private static byte[] image(String base64) {
		try {
			byte[] img = Base64.getMimeDecoder().decode(base64.replace(' ', '+'));
			if (img.length > 0) return img;
		} catch (IllegalArgumentException e) {
			// falls through to -44
		}
		throw new Err(-44);
	}

	/** Each portrait gets a new URL (the app caches images by URL). */
	private void savePortrait(User u, byte[] img) {
		u.portraitVersion++;
		try {
			Files.write(new File(portraitDir, Stubs.encode(u.account) + "_" + u.portraitVersion + ".jpg").toPath(), img);
		} catch (IOException e) {
			throw new Err(-44);
		}
		u.portraitUrl = null;
	}

	private String portraitUrl(User u) {
		if (u.portraitUrl != null) return u.portraitUrl;
		return MEDIA + "portrait/" + Stubs.encode(u.account) + "_" + u.portraitVersion + (u.portraitVersion == 0 ? ".png" : ".jpg");
	}

	// ---- counts, badges, levels ----

	private int count(List<Follow> list, boolean from, String account) {
		int n = 0;
		for (Follow f : list) if ((from ? f.from : f.to).equals(account)) n++;
		return n;
	}

	private int favouriteCount(Video v) {
		int n = 0;
		for (String[] f : favourites) if (f[1].equals(v.id)) n++;
		return n;
	}

	private int commentCount(Video v) {
		int n = 0;
		for (Comment c : comments) if (c.videoId.equals(v.id)) n++;
		return n;
	}

	private List<Video> uploads(String account) {
		return newestFirst(v -> v.uploader.equals(account));
	}

	/** Awards the badges of activity/user/badge/BadgeActivity whose conditions the stored counts meet; badges stay. */
	private void awardBadges(User u) {
		List<Video> up = uploads(u.account);
		int comments = 0, favoured = 0;
		for (Comment c : this.comments) if (c.account.equals(u.account)) comments++;
		Set<String> addresses = new LinkedHashSet<>();
		boolean famous = false;
		for (Video v : up) {
			favoured += favouriteCount(v);
			if (v.address != null && !v.address.isEmpty()) addresses.add(v.address);
			famous |= v.plays >= 200 && commentCount(v) >= 50 && favouriteCount(v) >= 20;
		}
		int run = 0, best = 0;
		LocalDate last = null;
		for (LocalDate d : u.loginDays) {
			run = last != null && last.plusDays(1).equals(d) ? run + 1 : 1;
			best = Math.max(best, run);
			last = d;
		}
		boolean[] met = {
				!u.loginDays.isEmpty(),                     // 1 first login
				up.size() >= 1,                             // 2 first upload
				up.size() >= 10,                            // 3 ten uploads
				comments >= 20,                             // 4 twenty comments
				addresses.size() >= 4,                      // 5 videos shot at four places
				best >= 7 && up.size() >= 1,                // 6 seven days in a row, and a video
				up.size() >= 200,                           // 7 two hundred uploads
				up.size() >= 50 && count(follows, true, u.account) >= 50 && count(follows, false, u.account) >= 50
						&& favoured >= 50,                  // 8 50 videos, 50 follows, 50 fans, favoured 50 times
				famous,                                     // 9 a video with 200 plays, 50 comments, 20 favourites
				false};                                     // 10 ten edited videos: the stand-in stores no edits
		for (int i = 0; i < met.length; i++) if (met[i]) u.badges.add(i + 1);
	}

	private Map<String, Object> userJson(User u) {
		awardBadges(u);
		int comments = 0, favourites = 0, places = 0;
		for (Comment c : this.comments) if (c.account.equals(u.account)) comments++;
		for (String[] f : this.favourites) if (f[0].equals(u.account)) favourites++;
		for (Place p : this.places) if (p.account.equals(u.account)) places++;
		int uploads = uploads(u.account).size();
		// Experience: 10 a video, 2 a comment, 1 a day of sign-in; points add 5 a badge; a level every 100.
		int experience = 10 * uploads + 2 * comments + u.loginDays.size();
		int degree = 1 + experience / 100;
		return Stubs.obj("user_type", u.userType, "regist_time", u.registTime, "portrait_url", portraitUrl(u),
				"sex", u.sex, "nick_name", u.nick,
				"follow_people_count", count(follows, true, u.account), "follow_location_count", places,
				"followers_count", count(follows, false, u.account), "upload_video_count", uploads,
				"favorite_video_count", favourites, "comment_video_count", comments, "play_video_count", u.plays,
				"download_video_count", 0, "user_points", experience + 5 * u.badges.size(), "user_experience", experience,
				"degree", degree, "degree_name", "Lv" + degree, "badge_count", u.badges.size(),
				"modify_status", u.portraitVersion > 0 ? 1 : 0);
	}

	// ---- videos ----

	private Video video(String id) {
		Video v = id == null ? null : videos.get(id);
		if (v == null) throw new Err(-18);
		return v;
	}

	private Video ownVideo(String me, String id) {
		Video v = video(id);
		if (!v.uploader.equals(me)) throw new Err(-2);
		return v;
	}

	private List<Video> newestFirst(java.util.function.Predicate<Video> which) {
		List<Video> list = new ArrayList<>();
		for (Video v : videos.values()) if (which.test(v)) list.add(v);
		list.sort(Comparator.comparingLong((Video v) -> -v.seq));
		return list;
	}

	private List<Object> videoList(List<Video> list, Stubs.Req q) {
		List<Object> out = new ArrayList<>();
		for (Video v : Stubs.page(list, q.p("PageItem"), q.p("StartPos"))) out.add(videoJson(v));
		return out;
	}

	private Map<String, Object> videoJson(Video v) {
		User u = users.get(v.uploader);
		boolean reported = false;
		for (String[] r : reports) reported |= r[1].equals(v.id);
		return Stubs.obj("video_id", v.id, "uploader_account", v.uploader, "portrait_url", portraitUrl(u), "nick_name", u.nick,
				"video_name", v.name, "shot_time", v.shotTime, "shot_address", v.address, "upload_time", v.uploadTime,
				"charges", 0, "duration_time", v.duration, "play_count", v.plays, "favorite_count", favouriteCount(v),
				"download_count", 0, "comment_count", commentCount(v), "longitude", degrees(v.lng), "latitude", degrees(v.lat),
				"video_desc", v.desc, "first_frame_url", MEDIA + "v/" + v.id + "_vga_0.jpg", "video_url", MEDIA + "v/" + v.id + ".mp4",
				"orientation", v.orientation, "resolution", v.resolution, "delate_status", reported ? "1" : "0",
				"comment_access", v.commentAccess, "encode_status", "1");
	}

	private static String degrees(double d) {
		return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
	}

	private Map<String, Object> commentJson(Comment c) {
		User u = users.get(c.account), first = c.first == null ? null : users.get(c.first);
		return Stubs.obj("num", String.valueOf(c.num), "user_account", c.account, "nick_name", u.nick, "portrait_url", portraitUrl(u),
				"comment_content", c.content, "comment_time", c.time,
				"user_account_first", c.first == null ? "" : c.first, "nick_name_first", first == null ? "" : first.nick);
	}

	// ---- follows and places ----

	private Follow follow(String from, String to) {
		for (Follow f : follows) if (f.from.equals(from) && f.to.equals(to)) return f;
		return null;
	}

	/** "all" (or none) matches every follow; the app shows an empty group as "其他". */
	private static boolean inGroup(Follow f, String group) {
		return group == null || group.equals("all") || group.equals(f.group) || group.equals("其他") && f.group.isEmpty();
	}

	private Set<String> groups(String account) {
		return groups.computeIfAbsent(account, k -> new LinkedHashSet<>());
	}

	/** The person's data (portrait, nick, counts) is that of `who`. */
	private Map<String, Object> followJson(Follow f, String who) {
		User u = users.get(who);
		Map<String, Object> m = Stubs.obj("user_account", f.from, "follow_account", f.to, "follow_time", f.time,
				"portrait_url", portraitUrl(u), "nick_name", u.nick, "follow_group_name", f.group);
		Map<String, Object> counts = userJson(u);
		for (String k : new String[] {"play_video_count", "download_video_count", "favorite_video_count", "upload_video_count"})
			m.put(k, counts.get(k));
		return m;
	}

	private Place place(String account, String name, Double lng, Double lat) {
		for (Place p : places) {
			if (!p.account.equals(account)) continue;
			if (name != null ? p.name.equals(name)
					: lng != null && lat != null && Math.abs(p.lng - lng) < 1e-5 && Math.abs(p.lat - lat) < 1e-5) return p;
		}
		return null;
	}

	private static Map<String, Object> placeJson(Place p) {
		return Stubs.obj("follow_location_name", p.name, "follow_location_longitude", degrees(p.lng),
				"follow_location_latitude", degrees(p.lat));
	}

	/** {minLng, minLat, maxLng, maxLat} from the RT/LB corners. */
	private static double[] box(Stubs.Req q) {
		Double a = Stubs.toDouble(q.p("LongitudeRT")), b = Stubs.toDouble(q.p("LatitudeRT")),
				c = Stubs.toDouble(q.p("LongitudeLB")), d = Stubs.toDouble(q.p("LatitudeLB"));
		if (a == null || b == null || c == null || d == null) throw new Err(-2);
		return new double[] {Math.min(a, c), Math.min(b, d), Math.max(a, c), Math.max(b, d)};
	}

	private static boolean inBox(double[] box, double lng, double lat) {
		return lng >= box[0] && lat >= box[1] && lng <= box[2] && lat <= box[3];
	}

	private static double metres(double lng1, double lat1, double lng2, double lat2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	// ---- upload, step 2: the pieces ----

	private static String md5Param(String md5) {
		if (md5 == null || !md5.toLowerCase().matches("[0-9a-f]{32}")) throw new Err(-2);
		return md5.toLowerCase();
	}

	private File part(String account, String md5) {
		return new File(partDir, md5 + "_" + Stubs.encode(account) + ".part");
	}

	/**
	 * One piece of a file (headers carry the fields, the body one multipart part "video"). A piece that is not the
	 * last gets 200 with no use for the body; the last one gets {"errno":0,"result":VIDEO}. A piece that does not
	 * start where the stored part ends gets 409, other faults 400: the client then fails and later resyncs through
	 * checkUploadVidFile.
	 */
	private void upload(Stubs.Req q) throws IOException {
		Object reply;
		int status = 200;
		synchronized (this) {
			try {
				reply = piece(q);
			} catch (Err e) {
				status = e.http;
				reply = Stubs.obj("errno", e.errno, "result", new ArrayList<>(), "Token", "");
			}
		}
		Stubs.sendJson(q.ex, status, reply);
	}

	private Object piece(Stubs.Req q) throws IOException {
		User u = user(q.header("UploaderAccount"));
		String md5 = md5Param(q.header("Md5"));
		Video done = videos.get(md5);
		if (done != null && !done.uploader.equals(u.account)) throw new Err(-12);
		if (done != null) return Stubs.obj("errno", 0, "result", videoJson(done), "Token", "");
		long offset = Stubs.toInt(q.header("Length"), -1), total = Stubs.toInt(q.header("FileLen"), -1);
		byte[] data = q.files.get("video");
		if (data == null || offset < 0 || total <= 0 || data.length != Stubs.toInt(q.header("DataLen"), -1)
				|| offset + data.length > total) throw new Err(-2);
		File part = part(u.account, md5);
		if (part.length() != offset) throw new Err(-13, 409);
		try (FileOutputStream out = new FileOutputStream(part, true)) {
			out.write(data);
		}
		if (part.length() < total) return Stubs.obj("errno", 0, "result", Stubs.obj("Content-Length", part.length()), "Token", "");
		if (!md5Of(part).equals(md5)) {
			part.delete();
			throw new Err(-13);
		}
		Files.move(part.toPath(), new File(videoDir, md5 + ".mp4").toPath());
		Video v = new Video();
		v.id = md5;
		v.uploader = u.account;
		v.name = q.header("VideoName");
		v.desc = Stubs.decode(String.valueOf(q.header("VideoDesc") == null ? "" : q.header("VideoDesc")));
		v.address = Stubs.decode(String.valueOf(q.header("SiteName") == null ? "" : q.header("SiteName")));
		Double lng = Stubs.toDouble(q.header("Longitude")), lat = Stubs.toDouble(q.header("Latitude"));
		v.lng = lng == null ? 0 : lng;
		v.lat = lat == null ? 0 : lat;
		v.duration = Stubs.toInt(q.header("DurationTime"), 0);
		v.orientation = Stubs.toInt(q.header("Orientation"), 0);
		v.resolution = q.header("Resolution") == null ? "vga" : q.header("Resolution");
		v.commentAccess = "0".equals(q.header("VideoCommentAccess")) ? "0" : "1";
		v.uploadTime = Stubs.now();
		v.shotTime = q.header("ShotTime") == null ? v.uploadTime : q.header("ShotTime");
		v.seq = ++seq;
		videos.put(md5, v);
		return Stubs.obj("errno", 0, "result", videoJson(v), "Token", "");
	}

	private static String md5Of(File f) throws IOException {
		try (InputStream in = Files.newInputStream(f.toPath())) {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[65536];
			for (int n; (n = in.read(buf)) > 0; ) md.update(buf, 0, n);
			return String.format("%032x", new java.math.BigInteger(1, md.digest()));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	// ---- media ----

	/**
	 * /media/v/ID.mp4 and ID_vga.mp4: the uploaded file (with Range); ID_vga_N.jpg, ID_cif_N.jpg: placeholder frames;
	 * /media/portrait/ACCOUNT_N.jpg: the portrait the user sent, ACCOUNT_0.png a placeholder;
	 * /media/badge/T_0.png (small), T_1.png (large).
	 */
	private void media(Stubs.Req q) throws IOException {
		String path = q.path.substring("/media/".length());
		Matcher m;
		if ((m = Pattern.compile("v/([0-9a-f]{32})(_vga)?\\.mp4").matcher(path)).matches()) {
			Stubs.sendFile(q.ex, new File(videoDir, m.group(1) + ".mp4"), "video/mp4");
		} else if ((m = Pattern.compile("v/([0-9a-f]{32})_(vga|cif)_([0-3])\\.jpg").matcher(path)).matches() && hasVideo(m.group(1))) {
			boolean vga = m.group(2).equals("vga");
			Stubs.send(q.ex, 200, "image/jpeg", Stubs.image("jpg", vga ? 640 : 352, vga ? 480 : 288, Color.DARK_GRAY,
					Stubs.colorOf(m.group(1)), 1));
		} else if ((m = Pattern.compile("portrait/([^/]+)_0\\.png").matcher(path)).matches() && hasUser(Stubs.decode(m.group(1)))) {
			Stubs.send(q.ex, 200, "image/png", Stubs.image("png", 64, 64, Color.WHITE, Stubs.colorOf(Stubs.decode(m.group(1))), 0));
		} else if ((m = Pattern.compile("portrait/([^/]+_[0-9]+\\.jpg)").matcher(path)).matches()) {
			File f = new File(portraitDir, m.group(1));
			Stubs.send(q.ex, f.isFile() ? 200 : 404, "image/jpeg", f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0]);
		} else if ((m = Pattern.compile("badge/([0-9]+)_([01])\\.png").matcher(path)).matches()
				&& Stubs.toInt(m.group(1), 0) >= 1 && Stubs.toInt(m.group(1), 0) <= BADGES.length) {
			int size = m.group(2).equals("0") ? 64 : 200;
			Stubs.send(q.ex, 200, "image/png", Stubs.image("png", size, size, Color.WHITE,
					Color.getHSBColor(Stubs.toInt(m.group(1), 0) / 10f, 0.7f, 0.8f), 0));
		} else {
			Stubs.send(q.ex, 404, "text/plain", "not found".getBytes());
		}
	}

	private synchronized boolean hasVideo(String id) {
		return videos.containsKey(id);
	}

	private synchronized boolean hasUser(String account) {
		return users.containsKey(account);
	}
}
