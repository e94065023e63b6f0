// Backend stand-in: request, reply and route-table helpers of the stand-in server (on com.sun.net.httpserver).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Http {
	public interface Handler {
		/** Returns a String (text/plain), a fastjson value (application/json) or a {@link Reply}. */
		Object handle(Req q) throws Exception;
	}

	public static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	/** Thrown by a handler to answer with a status, e.g. 404 for an unknown guid. */
	public static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		public Fail(int status, String text) {
			super(text);
			this.status = status;
		}
	}

	/** The value, or a 404 answer when it is null. */
	public static <T> T need(T v, String what) {
		if (v == null) {
			throw new Fail(404, "unknown " + what);
		}
		return v;
	}

	public static Reply status(int status, String text) {
		return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	/** One uploaded part of a multipart body. */
	public static final class Part {
		public String name, fileName;
		public byte[] data;
	}

	public static final class Req {
		public final String method, host, path, query;
		public final byte[] raw;
		final String contentType;
		final com.sun.net.httpserver.Headers headers;
		String[] g;

		Req(HttpExchange ex, String path, byte[] raw) {
			method = ex.getRequestMethod();
			host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
			query = ex.getRequestURI().getRawQuery();
			contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			headers = ex.getRequestHeaders();
			this.path = path;
			this.raw = raw;
		}

		/** The i-th path parameter (0-based). */
		public String p(int i) {
			return g[i];
		}

		public int i(int i) {
			return Integer.parseInt(g[i].trim());
		}

		/** A request header, or null. */
		public String header(String name) {
			return headers.getFirst(name);
		}

		public String body() {
			return new String(raw, StandardCharsets.UTF_8);
		}

		public JSONObject json() {
			JSONObject o = JSON.parseObject(body());
			return o == null ? new JSONObject() : o;
		}

		public String query(String name) {
			if (query != null) {
				for (String kv : query.split("&")) {
					int e = kv.indexOf('=');
					if (e > 0 && kv.substring(0, e).equals(name)) {
						return decode(kv.substring(e + 1).replace("+", "%20"));
					}
				}
			}
			return null;
		}

		/** Parts of a multipart/form-data body. */
		public List<Part> parts() {
			List<Part> out = new ArrayList<Part>();
			Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
			if (!b.find()) {
				return out;
			}
			String all = new String(raw, StandardCharsets.ISO_8859_1);
			for (String chunk : all.split("--" + Pattern.quote(b.group(1)))) {
				int head = chunk.indexOf("\r\n\r\n");
				if (head < 0) {
					continue;
				}
				String headers = new String(chunk.substring(0, head).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				String body = chunk.substring(head + 4);
				if (body.endsWith("\r\n")) {
					body = body.substring(0, body.length() - 2);
				}
				Part p = new Part();
				p.name = attr(headers, "name");
				p.fileName = attr(headers, "filename");
				p.data = body.getBytes(StandardCharsets.ISO_8859_1);
				out.add(p);
			}
			return out;
		}

		private static String attr(String headers, String name) {
			Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
			return m.find() ? m.group(1) : null;
		}
	}

	static String decode(String s) {
		return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	/** Route table: "Area/Name/*\/*" patterns, one path segment per '*', matched case-insensitively. */
	public static final class Routes {
		private final Map<Pattern, Object[]> routes = new LinkedHashMap<Pattern, Object[]>();
		Handler fallback;

		public void get(String pattern, Handler h) {
			add("GET", pattern, h);
		}

		public void post(String pattern, Handler h) {
			add("POST", pattern, h);
		}

		private void add(String method, String pattern, Handler h) {
			StringBuilder re = new StringBuilder();
			String[] lit = pattern.split("\\*", -1);
			for (int i = 0; i < lit.length; i++) {
				re.append(i > 0 ? "([^/]*)" : "").append(lit[i].isEmpty() ? "" : Pattern.quote(lit[i]));
			}
			routes.put(Pattern.compile(re + "/?", Pattern.CASE_INSENSITIVE), new Object[] { method, h });
		}

		void dispatch(HttpExchange ex, Object lock) {
			Reply r;
			try {
				byte[] raw = readAll(ex.getRequestBody());
				// doubled slashes collapse; each segment is URL-decoded (UTF-8)
				StringBuilder path = new StringBuilder();
				java.net.URI uri = ex.getRequestURI();
				String rawPath = uri.getRawPath();
				if (uri.getScheme() == null && uri.getRawAuthority() != null) {
					rawPath = "//" + uri.getRawAuthority() + rawPath; // "//Area/Name" was read as an authority
				}
				if (rawPath.chars().anyMatch(c -> c > 0x7f) && rawPath.chars().allMatch(c -> c <= 0xff)) {
					rawPath = new String(rawPath.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8); // unencoded UTF-8
				}
				for (String seg : rawPath.split("/+")) {
					if (!seg.isEmpty()) {
						path.append(path.length() > 0 ? "/" : "").append(decode(seg));
					}
				}
				Req q = new Req(ex, path.toString(), raw);
				Handler h = find(q);
				try {
					synchronized (lock) {
						r = toReply(h == null ? null : h.handle(q));
					}
				} catch (Fail f) {
					r = status(f.status, f.getMessage());
				}
				System.out.println("[stub] " + q.method + " /" + q.path + (q.query == null ? "" : "?" + q.query) + " -> " + r.status);
			} catch (Exception e) {
				e.printStackTrace();
				r = status(500, "server error: " + e);
			}
			try {
				ex.getResponseHeaders().set("Content-Type", r.type);
				ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
				OutputStream os = ex.getResponseBody();
				os.write(r.body);
				os.close();
			} catch (Exception e) {
				ex.close();
			}
		}

		private Handler find(Req q) {
			for (Map.Entry<Pattern, Object[]> e : routes.entrySet()) {
				Matcher m = e.getKey().matcher(q.path);
				if (m.matches() && e.getValue()[0].equals(q.method)) {
					q.g = new String[m.groupCount()];
					for (int i = 0; i < q.g.length; i++) {
						q.g[i] = m.group(i + 1);
					}
					return (Handler) e.getValue()[1];
				}
			}
			return "GET".equals(q.method) ? fallback : null;
		}

		private static Reply toReply(Object out) {
			if (out == null) {
				return status(404, "not found");
			}
			if (out instanceof Reply) {
				return (Reply) out;
			}
			if (out instanceof String) {
				return status(200, (String) out);
			}
			return new Reply(200, "application/json; charset=utf-8", JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8));
		}
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}
}
