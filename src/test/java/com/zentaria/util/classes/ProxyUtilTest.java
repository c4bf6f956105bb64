/*
 * Runs a local HTTP server behind Basic authentication and reads from it. A connection opened with
 * manual proxy configuration and no credentials gets the server's challenge back. A read that
 * supplies an authenticator gets the content with platform line endings, and a missing path gives
 * empty text.
 */
package com.zentaria.util.classes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpServer;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class ProxyUtilTest {

	@Test
	void readsHttpContentWithAuthenticationFromThisMachine() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/doc", exchange -> {
			byte[] body = "a\r\nb".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		}).setAuthenticator(new BasicAuthenticator("doc") {
			public boolean checkCredentials(String user, String password) {
				return user.equals("u") && password.equals("p");
			}
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort(), url = base + "/doc";
			Authenticator auth = new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication("u", "p".toCharArray());
				}
			};
			// With cs.proxyconfig set to manual and a null second argument, the connection is
			// expected to return the server's 401 unanswered.
			System.setProperty("cs.proxyconfig", "manual");
			HttpURLConnection c = (HttpURLConnection) ProxyUtil.openConnectionWithAuth(new URL(url), null);
			assertEquals(401, c.getResponseCode());
			// The property is cleared before the reads below so that they run without it.
			System.clearProperty("cs.proxyconfig");
			String sep = System.lineSeparator();
			// The CRLF in the body comes back as the platform separator, and the last line also
			// gets one.
			assertEquals("a" + sep + "b" + sep, LocalFileService.readUrlContent(url, auth, 2000, true));
			// The unknown path answers 404, which readUrlContent is expected to turn into empty
			// text rather than an exception.
			assertEquals("", LocalFileService.readUrlContent(base + "/missing", auth, 2000, true));
		} finally {
			// Resets the process-wide default authenticator and stops the server even when an
			// assertion fails.
			Authenticator.setDefault(null);
			server.stop(0);
		}
	}
}
