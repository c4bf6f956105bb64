// Stand-in for Apache Solr, the outside search server that HelpServer runs from <root>/ext/solr/solr
// (bin/solr start|create_core|stop). It is not a search engine: it answers the calls HelpServer makes so that
// its start, ping and stop run. Run as a source file: java SolrStandIn.java <command> [-p port] [-c core] [-d dir] [-s home]
//   start        serves on SOLR_JETTY_HOST (or 127.0.0.1):port until stopped: "/" a page, /solr/<core>/admin/ping
//                {"status":"OK"} once the core has its conf; cores live in the -s home
//   create_core  copies the conf of the -d folder into <home>/<core>/conf (through the running server)
//   stop         stops the server on the port
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SolrStandIn {
	public static void main(String[] args) throws Exception {
		Map<String, String> opts = new HashMap<>();
		for (int i = 1; i + 1 < args.length; i += 2)
			opts.put(args[i], args[i + 1]);
		String port = opts.getOrDefault("-p", "8983");
		switch (args.length > 0 ? args[0] : "") {
			case "start":
				start(Integer.parseInt(port), Paths.get(opts.getOrDefault("-s", ".")));
				break;
			case "create_core":
				System.out.println(get(port, "/solr/admin/cores?action=CREATE&name=" + encode(opts.get("-c"))
						+ "&configSet=" + encode(opts.get("-d"))));
				break;
			case "stop":
				try {
					get(port, "/solr/admin/stop");
				} catch (IOException e) {
					System.err.println("No Solr stand-in on port " + port + ": " + e.getMessage());
				}
				break;
			default:
				System.err.println("Usage: solr start|create_core|stop [-p port] [-c core] [-d dir] [-s home]");
				System.exit(1);
		}
	}

	private static void start(int port, Path home) throws IOException {
		String host = System.getenv().getOrDefault("SOLR_JETTY_HOST", "127.0.0.1");
		HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = query(exchange.getRequestURI());
			String[] parts = path.split("/");
			if (path.equals("/solr/admin/stop")) {
				reply(exchange, 200, "{\"status\":\"OK\"}");
				new Thread(() -> server.stop(0)).start();
			} else if (path.equals("/solr/admin/cores") && "CREATE".equals(query.get("action"))) {
				Path source = Paths.get(query.get("configSet"));
				source = Files.isDirectory(source.resolve("conf")) ? source.resolve("conf") : source;
				copy(source, home.resolve(query.get("name")).resolve("conf"));
				reply(exchange, 200, "{\"responseHeader\":{\"status\":0},\"core\":\"" + query.get("name") + "\"}");
			} else if (parts.length == 5 && path.endsWith("/admin/ping") && Files.isDirectory(home.resolve(parts[2]).resolve("conf"))) {
				reply(exchange, 200, "{\"responseHeader\":{\"status\":0},\"status\":\"OK\"}");
			} else if (path.equals("/") || path.equals("/solr/")) {
				reply(exchange, 200, "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" "
						+ "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\"><html><body>Solr stand-in</body></html>");
			} else {
				reply(exchange, 404, "{\"error\":\"not found: " + path + "\"}");
			}
		});
		server.start();
		System.out.println("Solr stand-in listening on " + host + ":" + port + ", home " + home);
	}

	private static void copy(Path source, Path target) throws IOException {
		List<Path> files = Files.walk(source).collect(Collectors.toList());
		for (Path file : files) {
			Path to = target.resolve(source.relativize(file).toString());
			if (Files.isDirectory(file))
				Files.createDirectories(to);
			else
				Files.copy(file, to, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private static Map<String, String> query(URI uri) {
		Map<String, String> map = new HashMap<>();
		if (uri.getRawQuery() != null)
			for (String pair : uri.getRawQuery().split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return map;
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	private static String get(String port, String path) throws IOException {
		try (InputStream in = URI.create("http://127.0.0.1:" + port + path).toURL().openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
