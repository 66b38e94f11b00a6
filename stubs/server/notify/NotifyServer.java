/*
 * Stand-in for the game's notify server, on the JDK's HTTP server at a loopback port.
 * Notices come from a text file, one "id|language|text" a line, read at each request.
 * For /website/notify/notify.php it answers the newest notice in the asked language, unless its
 * id is the asked "last", as {"msg": text, "": "id"}; else an empty body.
 * Run: java stubs/server/notify/NotifyServer.java PORT NOTICES_FILE
 */
package notify;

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

public class NotifyServer {

	public static HttpServer start(int port, final Path notices) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/website/notify/notify.php", exchange -> {
			byte[] body = answer(query(exchange.getRequestURI().getRawQuery()), notices).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	static String answer(Map<String, String> query, Path notices) throws IOException {
		String language = query.getOrDefault("language", "");
		long newest = -1;
		String text = null;
		for (String line : Files.readAllLines(notices, StandardCharsets.UTF_8)) {
			String[] notice = line.split("\\|", 3);
			if (notice.length == 3 && notice[1].equals(language) && Long.parseLong(notice[0].trim()) > newest) {
				newest = Long.parseLong(notice[0].trim());
				text = notice[2];
			}
		}
		if (text == null || String.valueOf(newest).equals(query.get("last"))) {
			return "";
		}
		return "{\"msg\":\"" + escape(text) + "\",\"\":\"" + newest + "\"}";
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private static String escape(String text) {
		StringBuilder out = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("notify server on 127.0.0.1:" + server.getAddress().getPort());
	}
}
