/*
 * Parses and validates a server location made of host, port, optional base path and a secure flag,
 * and builds HTTP and WebSocket URIs from it. Callers go through of, parse or
 * fromSystemProperties. parse turns the port text into an int, and of splits the server text at
 * the first slash into host and path. The private constructor then rejects nulls, and validate
 * checks the port range, host syntax and path syntax, throwing FlException on failure.
 */
package com.zentaria.util.classes;

import com.zentaria.util.exceptions.FlException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerAddress {
	private final String host;
	private final int port;
	private final String basePath; // a leading /, or empty string

	private final boolean secure;

	private ServerAddress(String host, int port, String basePath, boolean secure) {
		if (host == null) {
			throw new NullPointerException("host");
		}
		if (basePath == null) {
			throw new NullPointerException("basePath");
		}

		this.host = host;
		this.port = port;
		this.basePath = basePath;
		this.secure = secure;

		validate();
	}

	private void validate() {
		// Accepts ports 1 through 65535.
		if ((port <= 0) || (port > 65535)) {
			FlException e = new FlException("The_port_must_be_an_integer_between_0_and_65535");
			e.addParameterPair("Port", port);
			throw e;
		}
		if (host.isEmpty()) {
			throw new FlException("Empty_host");
		}
		try {
			// Parses the host behind a dummy scheme and requires the parsed host to equal the text
			// exactly; "h:8080" is rejected, because getHost returns only "h".
			URI uri = new URI("scheme://" + host);
			if (!("scheme".equals(uri.getScheme())) || !(host.equals(uri.getHost()))) {
				throw new URISyntaxException(host, "Failed to parse host");
			}
		} catch (URISyntaxException e) {
			FlException ex = new FlException("Incorrect_host");
			ex.addParameterPair("Host", host);
			// The Error parameter is added only when the parser gave a non-empty reason.
			if (!e.getReason().isEmpty()) {
				ex.addParameterPair("Error", e.getReason());
			}

			throw ex;
		}
		if (!(basePath.isEmpty())) {
			try {
				// A fixed host is put in front so only the path is tested. Requiring the raw path
				// to equal basePath rejects a query or fragment: "/app?x" parses to the raw path
				// "/app".
				URI uri = new URI("scheme://host" + basePath);
				if (!("scheme".equals(uri.getScheme()))
						|| !("host".equals(uri.getHost()))
						|| !(basePath.equals(uri.getRawPath()))) {
					throw new URISyntaxException(basePath, "Failed to parse path");
				}
			} catch (URISyntaxException e) {
				FlException ex = new FlException("Incorrect_path");
				ex.addParameterPair("Path", basePath);
				if (!e.getReason().isEmpty()) {
					ex.addParameterPair("Error", e.getReason());
				}

				throw ex;
			}
		}
	}

	public static ServerAddress of(String serverText, int port, boolean secure) {
		if (serverText == null) {
			throw new NullPointerException("serverText");
		}

		// A one-element array lets splitHostAndPath return the path while replacing the element
		// with the host.
		String[] serverArray = new String[] { serverText };
		String basePath = splitHostAndPath(serverArray);
		String host = serverArray[0];

		return new ServerAddress(host, port, basePath, secure);
	}

	public static ServerAddress parse(String serverText, String portText, boolean secure) {
		if (portText == null) {
			throw new NullPointerException("portText");
		}
		int port;
		try {
			port = Integer.parseInt(portText);
		} catch (NumberFormatException e) {
			FlException ex = new FlException("Incorrect_port_number", e);
			ex.addParameterPair("Port", portText);

			throw ex;
		}

		return of(serverText, port, secure);
	}

	public static ServerAddress fromSystemProperties() {
		String serverText = System.getProperty("cs.server");
		if (serverText == null) {
			serverText = System.getProperty("cs.host");
		}
		String portText = System.getProperty("cs.port");
		// Encryption is on whenever cs.encryption is set, whatever its value.
		boolean secure = System.getProperty("cs.encryption") != null;

		// Returns null rather than throwing when the server or port is unset; cs.server takes
		// precedence over cs.host.
		if (serverText == null || portText == null) {
			return null;
		}

		return parse(serverText, portText, secure);
	}

	public static void clearSystemProperties() {
		System.clearProperty("cs.server");
		System.clearProperty("cs.host");
		System.clearProperty("cs.port");
		System.clearProperty("cs.encryption");
	}

	public String getHostAndPath() {
		return host + basePath;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public boolean isSecure() {
		return secure;
	}

	public URI getHttpUri() {
		String path = basePath;
		// Ensures a trailing slash, so an empty base path yields "/" and "/app" yields "/app/".
		if (!(path.endsWith("/"))) {
			path += "/";
		}

		if (port != (secure ? 443 : 80)) {
			return URI.create((secure ? "https://" : "http://") + host + ":" + port + path);
		}
		else {
			return URI.create((secure ? "https://" : "http://") + host + path);
		}
	}

	public URI getWebSocketUri() {
		String path = basePath;
		if (!(path.endsWith("/"))) {
			path += "/";
		}

		if (port != (secure ? 443 : 80)) {
			return URI.create((secure ? "wss://" : "ws://") + host + ":" + port + path + "webbridge/websocket");
		}
		else {
			return URI.create((secure ? "wss://" : "ws://") + host + path + "webbridge/websocket");
		}
	}

	public String getDisplayName() {
		// With no base path the port is set off by spaces, as "h : 8080"; with one it reads
		// "h:8080/app".
		return "".equals(basePath) ?
				host + " : " + Integer.toString(port) :
					host + ":" + Integer.toString(port) + basePath;
	}

	private static String splitHostAndPath(String[] serverText) {
		if (serverText[0] == null) {
			return null;
		}

		// The first group takes everything before the first slash and the second takes the rest:
		// "h/app/x" splits into "h" and "/app/x", and "h" splits into "h" and "".
		Pattern pattern = Pattern.compile("^([^/]*)(.*)$");
		Matcher matcher = pattern.matcher(serverText[0]);
		if (matcher.matches()) {
			serverText[0] = matcher.group(1);
			return matcher.group(2);
		}
		else {
			throw new IllegalArgumentException(
					"Internal error: Failed to parse host and base path in " + serverText[0]);
		}
	}
}
