// Stand-in for the app's HTTP backend: answers the app's requests (sent through it as an HTTP proxy) by their path.
package xygg.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import xygg.backend.Store.Rec;

public final class Backend {
	static final String ROOT = System.getProperty("xygg.root", "http://app.campus-service.example/");
	static final String SERVICE = ROOT + "index.php/webservice/index/";

	/** A refused request: the reply carries msg and error_code. */
	static final class Fail extends Exception {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** A full reply, returned by handlers that choose their own success message. */
	static final class Reply extends LinkedHashMap<String, Object> {
	}

	interface Handler {
		Object run(Req q) throws Fail;
	}

	/** One request: its form fields, uploaded file parts and the caller (null when no token was sent). */
	static final class Req {
		final Store st;
		final Map<String, String> p;
		final Map<String, byte[]> files = new HashMap<>();
		final Map<String, String> fileNames = new HashMap<>();
		Rec me;
		String token = "";

		Req(Store st, Map<String, String> p) {
			this.st = st;
			this.p = p;
		}

		String p(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		/** The value, or "" when absent, empty or the app's "无" (none). */
		String opt(String k) {
			String v = p(k);
			return v.equals("无") ? "" : v;
		}

		String need(String k, String what) throws Fail {
			String v = opt(k);
			if (v.isEmpty())
				throw new Fail(1, "请输入" + what);
			return v;
		}

		Rec me() throws Fail {
			if (me == null)
				throw new Fail(102, "请先登录");
			return me;
		}

		String meId() {
			return me == null ? "" : me.s("id");
		}

		int page() {
			try {
				return Math.max(0, Integer.parseInt(p("page")));
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	static Reply reply(boolean ok, String msg, int code, Object infor) {
		Reply r = new Reply();
		r.put("success", ok);
		r.put("msg", msg);
		r.put("error_code", code);
		if (infor != null)
			r.put("infor", infor);
		return r;
	}

	static Reply msg(String msg) {
		return reply(true, msg, 0, null);
	}

	static Reply msg(String msg, Object infor) {
		return reply(true, msg, 0, infor);
	}

	static List<Object> one(Object o) {
		List<Object> l = new ArrayList<>();
		l.add(o);
		return l;
	}

	static int pageSize(Store st) {
		int n = st.sys.n("sys_pagesize");
		return n > 0 ? n : 10;
	}

	/** Page envelope: totalCount of all items and the items of the requested 0-based page. */
	static Map<String, Object> page(Req q, List<?> items) {
		int size = pageSize(q.st), from = Math.min(items.size(), q.page() * size);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("totalCount", items.size());
		m.put("listItems", new ArrayList<>(items.subList(from, Math.min(items.size(), from + size))));
		return m;
	}

	/** Newest first: by regdate, then by (numeric) id. */
	static final Comparator<Rec> NEWEST = Comparator.comparing((Rec r) -> r.s("regdate"))
			.thenComparing(r -> r.s("id").length()).thenComparing(r -> r.s("id")).reversed();

	static String url(String name) {
		if (name == null || name.isEmpty() || name.startsWith("http"))
			return name == null ? "" : name;
		return ROOT + "uploads/" + name;
	}

	static String flag(boolean b) {
		return b ? "1" : "0";
	}

	static Rec must(Rec r, String what) throws Fail {
		if (r == null)
			throw new Fail(404, what + "不存在");
		return r;
	}

	// ---------------------------------------------------------------- server

	private final HttpServer server;
	final Store st;
	private final Map<String, Handler> handlers = new HashMap<>();
	private final Map<String, byte[]> placeholders = new HashMap<>();

	private Backend(int port, Store st) throws IOException {
		this.st = st;
		Accounts.register(handlers);
		Blogs.register(handlers);
		People.register(handlers);
		Orgs.register(handlers);
		Shop.register(handlers);
		// The server listens only on the loopback address, so only this machine can reach it.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 64);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
	}

	public static Backend start(int port) throws IOException {
		// Each start reads the seed file into a new Store, so nothing the app changed carries over
		// to the next start.
		String seed = System.getProperty("xygg.seed", "stubs/backend/seed.json");
		return new Backend(port, new Store(Paths.get(seed)));
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Whether userId names a user whose password is password: the chat server's login check. */
	public boolean checkPassword(String userId, String password) {
		synchronized (st) {
			Rec u = st.user(userId);
			return u != null && password != null && !password.isEmpty() && u.s("password").equals(password);
		}
	}

	public void stop() {
		server.stop(0);
		((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("xygg backend stand-in on 127.0.0.1:" + b.port() + " (use it as HTTP proxy for " + ROOT + ")");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path == null)
				path = "/";
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/uploads/")) {
				String name = path.substring(9);
				byte[] data;
				synchronized (st) {
					data = st.files.get(name);
				}
				String type = type(name);
				// The seed has no picture files, so an uploads name beginning with "seed" and not
				// in files gets a generated coloured PNG instead of a 404.
				if (data == null && name.startsWith("seed")) {
					data = placeholder(name);
					type = "image/png";
				}
				send(ex, data == null ? 404 : 200, data == null ? "text/plain" : type, data == null ? "not found".getBytes() : data);
				return;
			}
			if (path.endsWith("webview/parm/aboutus") || path.endsWith("webview/parm/developer")) {
				boolean about = path.endsWith("aboutus");
				send(ex, 200, "text/html; charset=utf-8", html(about ? st.sys.s("app_name") : "开发者",
						st.sys.s(about ? "about_html" : "developer_html")));
				return;
			}
			// Any path under /download/ gives only an HTML page naming the latest version, and no
			// installation file.
			if (path.startsWith("/download/")) {
				send(ex, 200, "text/html; charset=utf-8", html(st.sys.s("app_name") + " " + st.sys.s("sys_last_version"),
						"最新版本 " + st.sys.s("sys_last_version") + "（此处没有安装包）"));
				return;
			}
			String end = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
			if (end.endsWith(".php"))
				end = end.substring(0, end.length() - 4);
			Handler h = handlers.get(end);
			Object out;
			Req q = new Req(st, new LinkedHashMap<>());
			if (ex.getRequestURI().getRawQuery() != null)
				form(ex.getRequestURI().getRawQuery(), q.p);
			String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (ct.startsWith("multipart/form-data"))
				multipart(body, ct, q);
			else
				form(new String(body, StandardCharsets.UTF_8), q.p);
			synchronized (st) {
				out = run(h, q, end);
			}
			if (out == null) {
				send(ex, 404, "text/plain", ("no such endpoint: " + path).getBytes());
				return;
			}
			send(ex, 200, "application/json; charset=utf-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private Object run(Handler h, Req q, String end) {
		if (h == null)
			return null;
		try {
			if (q.p.containsKey("token") && !q.p("token").isEmpty()) {
				q.token = q.p("token");
				q.me = st.user(st.tokens.get(q.token));
				if (q.me == null)
					throw new Fail(102, "登录已失效，请重新登录");
			}
			Object r = h.run(q);
			return r instanceof Reply ? r : reply(true, "操作成功", 0, r);
		} catch (Fail f) {
			return reply(false, f.getMessage(), f.code, null);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return reply(false, "服务器错误：" + e, 500, null);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(data);
		}
	}

	private static byte[] html(String title, String body) {
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title
				+ "</h2><p>" + body + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
	}

	static String type(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png"))
			return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg"))
			return "image/jpeg";
		if (n.endsWith(".gif"))
			return "image/gif";
		if (n.endsWith(".mp3"))
			return "audio/mpeg";
		if (n.endsWith(".amr"))
			return "audio/amr";
		if (n.endsWith(".mp4") || n.endsWith(".3gp"))
			return "video/mp4";
		return "application/octet-stream";
	}

	/** A plain coloured PNG (a light disc on a colour from the name) for the seed's image names: the seed has no picture files. */
	private byte[] placeholder(String name) throws IOException {
		synchronized (placeholders) {
			byte[] b = placeholders.get(name);
			if (b != null)
				return b;
			int n = 120, h = name.hashCode();
			int[] bg = { 120 + (h & 0x7f), 120 + (h >> 8 & 0x7f), 120 + (h >> 16 & 0x7f) };
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < n; y++) {
				raw.write(0);
				for (int x = 0; x < n; x++) {
					boolean disc = (x - n / 2) * (x - n / 2) + (y - n / 2) * (y - n / 2) < n * n / 9;
					for (int c : bg)
						raw.write(disc ? 250 : c);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(n).putInt(n).put((byte) 8).put((byte) 2);
			chunk(png, "IHDR", ihdr.array());
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
				raw.writeTo(d);
			}
			chunk(png, "IDAT", z.toByteArray());
			chunk(png, "IEND", new byte[0]);
			placeholders.put(name, b = png.toByteArray());
			return b;
		}
	}

	private static void chunk(ByteArrayOutputStream o, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		crc.update(t);
		crc.update(data);
		o.write(ByteBuffer.allocate(4).putInt(data.length).array());
		o.write(t);
		o.write(data);
		o.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	private static void form(String s, Map<String, String> p) {
		for (String kv : s.split("&")) {
			if (kv.isEmpty())
				continue;
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static void multipart(byte[] body, String ct, Req q) {
		String b = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
		byte[] sep = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, sep, 0);
		while (at >= 0) {
			int start = at + sep.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			int next = indexOf(body, sep, start);
			if (next < 0)
				break;
			int head = indexOf(body, "\r\n\r\n".getBytes(), start);
			if (head > 0 && head < next) {
				String h = new String(body, start, head - start, StandardCharsets.UTF_8);
				int end = next - 2 >= head + 4 ? next - 2 : next;
				byte[] data = java.util.Arrays.copyOfRange(body, head + 4, end);
				String name = attr(h, "name"), file = attr(h, "filename");
				if (file != null) {
					q.files.put(name, data);
					q.fileNames.put(name, file);
				} else if (name != null)
					q.p.put(name, new String(data, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static String attr(String head, String key) {
		for (String part : head.split("[;\r\n]")) {
			part = part.trim();
			if (part.startsWith(key + "="))
				return part.substring(key.length() + 1).replace("\"", "");
		}
		return null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
