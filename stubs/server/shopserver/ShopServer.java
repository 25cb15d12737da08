/*
 * Every request goes through handle on a pool of four daemon threads: a leading /api/v1 is removed
 * from the path, GET /files/ names are served first from uploaded bytes and then from the files
 * folder beside the seed, and POST /upload keeps the first multipart file part under a fresh key.
 * Any other request merges its query with a non-multipart POST body and passes both to
 * Shop.answer. A null answer gives a 404 JSON error, and a RuntimeException gives a 500.
 */
package shopserver;

// Stand-in for the shop's API server: HTTP on 127.0.0.1, uploads and picture files; the rules live in Shop.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ShopServer {
	private final HttpServer http;
	private final ExecutorService pool;
	private final Path files;
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	private final Shop shop;

	private ShopServer(int port, Path seed) throws IOException {
		if (System.getProperty("sun.net.httpserver.nodelay") == null) System.setProperty("sun.net.httpserver.nodelay", "true");
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		files = seed.toAbsolutePath().resolveSibling("files");
		shop = new Shop(seed, "http://127.0.0.1:" + http.getAddress().getPort());
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "shop-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	public static ShopServer start(int port) throws IOException {
		return start(port, Paths.get("stubs/server/seed.json"));
	}

	public static ShopServer start(int port, Path seed) throws IOException {
		return new ShopServer(port, seed);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return shop.base;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json"));
		System.out.println(s.baseUrl());
		Thread.currentThread().join();
	}

	static Map<String, String> parse(String query) {
		Map<String, String> p = new HashMap<>();
		if (query == null) return p;
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return p;
	}

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
			if (path.startsWith("/api/v1/")) path = path.substring(7);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (method.equals("GET") && path.startsWith("/files/")) {
				String name = path.substring(7);
				byte[] data = uploads.get(name);
				Path f = files.resolve(name);
				if (data == null && name.matches("[\\w.-]+") && Files.isRegularFile(f)) data = Files.readAllBytes(f);
				if (data == null) send(ex, 404, "application/json; charset=utf-8", "{\"error\":404}".getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, name.endsWith(".png") ? "image/png" : name.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream", data);
				return;
			}
			Object out;
			if (method.equals("POST") && path.equals("/upload")) {
				out = upload(type, body);
			} else {
				Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
				if (method.equals("POST") && !type.startsWith("multipart/")) p.putAll(parse(new String(body, StandardCharsets.UTF_8)));
				out = shop.answer(method, path, p);
			}
			String json = out == null ? "{\"error\":404}" : shop.gson.toJson(out);
			send(ex, out == null ? 404 : 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", "{\"error\":500}".getBytes(StandardCharsets.UTF_8));
		}
	}

	private Object upload(String type, byte[] body) {
		byte[] data = body;
		String ext = ".jpg";
		int b = type.indexOf("boundary=");
		if (b >= 0) {
			String boundary = "--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim();
			String all = new String(body, StandardCharsets.ISO_8859_1);
			data = null;
			for (int at = all.indexOf(boundary); at >= 0 && data == null; ) {
				int next = all.indexOf("\r\n" + boundary, at + boundary.length());
				int headEnd = all.indexOf("\r\n\r\n", at);
				if (next < 0 || headEnd < 0 || headEnd > next) break;
				String head = all.substring(at, headEnd);
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"[^\"]*?(\\.\\w+)?\"").matcher(head);
				if (m.find()) {
					data = all.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
					if (m.group(1) != null) ext = m.group(1).toLowerCase();
				}
				at = next + 2;
			}
		}
		if (data == null || data.length == 0) return Shop.obj("error", 1);
		String name = "up_" + shop.key() + ext;
		uploads.put(name, data);
		return Shop.obj("image_url", shop.base + "/files/" + name);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}
}
