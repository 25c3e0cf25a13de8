/*
 * Entry point and shared HTTP plumbing of the stand-ins in stubs/server: the stand-in for the app's server
 * (AppServer) and the stand-in for Sina Weibo (WeiboStub) run in this one process, on 127.0.0.1 ports 80 and 8087.
 * Usage: java -cp <classes> Stubs <data dir>   (the data dir is emptied at start: the stand-ins start empty)
 * Requests: /app/... and /media/... go to AppServer, /oauth2/ /2/ /img/ /pic/ to WeiboStub.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class Stubs {
	static File dataDir;
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	public static void main(String[] args) {
		System.setProperty("java.awt.headless", "true");
		dataDir = new File(args.length > 0 ? args[0] : "target/stubs-data");
		delete(dataDir);
		dataDir.mkdirs();
		WeiboStub weibo = new WeiboStub();
		AppServer app = new AppServer(weibo);
		List<HttpServer> servers = new ArrayList<>();
		try {
			// Both ports serve plain HTTP on the loopback address with no TLS, whereas Sina
			// Weibo's public API is served over HTTPS.
			for (int port : new int[] {80, 8087}) servers.add(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50));
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
		for (HttpServer s : servers) {
			s.createContext("/", ex -> {
				try {
					Req q = new Req(ex);
					if (q.path.startsWith("/app/") || q.path.startsWith("/media/")) app.handle(q);
					else if (q.path.startsWith("/oauth2/") || q.path.startsWith("/2/") || q.path.startsWith("/img/")
							|| q.path.startsWith("/pic/")) weibo.handle(q);
					else send(ex, 404, "text/plain", "not found".getBytes());
				} catch (Exception e) {
					e.printStackTrace();
					try { send(ex, 500, "text/plain", String.valueOf(e).getBytes()); } catch (IOException ignored) { }
				} finally {
					ex.close();
				}
			});
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		System.out.println("stand-ins listening on 127.0.0.1:80 and :8087, data in " + dataDir);
	}

	/** One request: path, parameters from the query and from a form or multipart body, file parts, headers. */
	static class Req {
		final HttpExchange ex;
		final String path;
		final Map<String, String> params = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		byte[] body;

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			path = ex.getRequestURI().getRawPath();
			form(ex.getRequestURI().getRawQuery(), params);
			body = ex.getRequestBody().readAllBytes();
			String ct = header("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
				for (Part p : multipart(body, ct)) {
					if (p.filename != null) files.put(p.name, p.data);
					else params.put(p.name, new String(p.data, StandardCharsets.UTF_8));
				}
			} else if (body.length > 0) {
				form(new String(body, StandardCharsets.UTF_8), params);
			}
		}

		/** A parameter; missing, empty and the text "null" all count as absent (null). */
		String p(String key) {
			return clean(params.get(key));
		}

		String header(String key) {
			return clean(ex.getRequestHeaders().getFirst(key));
		}

		static String clean(String v) {
			return v == null || v.isEmpty() || v.equals("null") ? null : v;
		}
	}

	static void form(String raw, Map<String, String> into) {
		if (raw == null) return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			into.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	static class Part {
		String name, filename;
		byte[] data;
	}

	static List<Part> multipart(byte[] body, String contentType) {
		List<Part> parts = new ArrayList<>();
		int b = contentType.indexOf("boundary=");
		if (b < 0) return parts;
		String boundary = contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0) break;
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
			if (next < 0) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			Part p = new Part();
			p.name = attr(head, "name");
			p.filename = attr(head, "filename");
			p.data = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
			if (p.name != null) parts.add(p);
			pos = next + 2;
		}
		return parts;
	}

	private static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] a, byte[] what, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) if (a[i + j] != what[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---- replies ----

	static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(status, head ? -1 : data.length == 0 ? -1 : data.length);
		if (!head && data.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(data); }
	}

	static void sendJson(HttpExchange ex, int status, Object value) throws IOException {
		send(ex, status, "application/json; charset=UTF-8", json(value).getBytes(StandardCharsets.UTF_8));
	}

	/** Sends a file, honouring a single "Range: bytes=a-b" request with 206. */
	static void sendFile(HttpExchange ex, File f, String type) throws IOException {
		if (!f.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes());
			return;
		}
		long len = f.length(), from = 0, to = len - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		int status = 200;
		if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
			String[] r = range.substring(6).trim().split("-", -1);
			try {
				if (r[0].isEmpty()) from = Math.max(0, len - Long.parseLong(r[1]));
				else {
					from = Long.parseLong(r[0]);
					if (!r[1].isEmpty()) to = Math.min(Long.parseLong(r[1]), len - 1);
				}
			} catch (NumberFormatException e) {
				from = len;
			}
			if (from >= len || from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
				send(ex, 416, "text/plain", new byte[0]);
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		long n = to - from + 1;
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(n));
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, n);
		try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream o = ex.getResponseBody()) {
			in.seek(from);
			byte[] buf = new byte[65536];
			while (n > 0) {
				int k = in.read(buf, 0, (int) Math.min(buf.length, n));
				if (k < 0) break;
				o.write(buf, 0, k);
				n -= k;
			}
		}
	}

	// ---- JSON ----

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String json(Object v) {
		StringBuilder sb = new StringBuilder();
		json(v, sb);
		return sb.toString();
	}

	private static void json(Object v, StringBuilder sb) {
		if (v == null) sb.append("null");
		else if (v instanceof Number || v instanceof Boolean) sb.append(v);
		else if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first) sb.append(',');
				first = false;
				json(String.valueOf(e.getKey()), sb);
				sb.append(':');
				json(e.getValue(), sb);
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object o : (List<?>) v) {
				if (!first) sb.append(',');
				first = false;
				json(o, sb);
			}
			sb.append(']');
		} else {
			sb.append('"');
			for (char c : v.toString().toCharArray()) {
				if (c == '"' || c == '\\') sb.append('\\').append(c);
				else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
			sb.append('"');
		}
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	/** Pages a list: [start, start+count), empty past the end. */
	static <T> List<T> page(List<T> all, String count, String start) {
		int s = Math.max(0, toInt(start, 0)), n = Math.max(0, toInt(count, all.size()));
		return s >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(s, (int) Math.min(all.size(), (long) s + n)));
	}

	static int toInt(String s, int dflt) {
		try {
			return s == null ? dflt : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	static Double toDouble(String s) {
		try {
			return s == null ? null : Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// ---- placeholder images: one solid shape on a plain ground ----

	private static final Map<String, byte[]> images = new ConcurrentHashMap<>();

	/** shape 0 = disc, 1 = "play" triangle; format "png" or "jpg". */
	static byte[] image(String format, int w, int h, Color ground, Color shape, int kind) {
		return images.computeIfAbsent(format + w + "x" + h + ground.getRGB() + shape.getRGB() + kind, k -> {
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(ground);
			g.fillRect(0, 0, w, h);
			g.setColor(shape);
			int d = Math.min(w, h) * 3 / 5;
			if (kind == 0) g.fillOval((w - d) / 2, (h - d) / 2, d, d);
			else g.fillPolygon(new int[] {(w - d) / 2, (w - d) / 2, (w + d) / 2}, new int[] {(h - d) / 2, (h + d) / 2, h / 2}, 3);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, format.equals("jpg") ? "jpeg" : "png", out);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			return out.toByteArray();
		});
	}

	/** A colour that tells one name from another. */
	static Color colorOf(String name) {
		return Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.6f, 0.75f);
	}

	/** Content type from the first bytes of an image. */
	static String imageType(byte[] d) {
		if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P') return "image/png";
		if (d.length > 3 && d[0] == 'G' && d[1] == 'I') return "image/gif";
		return "image/jpeg";
	}

	static void delete(File f) {
		File[] kids = f.listFiles();
		if (kids != null) for (File k : kids) delete(k);
		f.delete();
	}
}
