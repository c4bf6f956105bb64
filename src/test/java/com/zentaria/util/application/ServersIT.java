/*
 * Launches each server mode as a child process through the built launcher and probes it over HTTP
 * on the loopback address. start points preferences and temp files under target/it-servers and
 * sends all output to a per-server log. status and portFile poll, since the child needs time to
 * come up. Each test destroys its process in a finally, so a failed assertion leaves no server
 * running.
 */
package com.zentaria.util.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

/** Starts the server mains through the install launcher bin/<arch>/zentaria (Tomcat in child JVMs, on 127.0.0.1). */
class ServersIT {
	private static final Path DIR = Path.of("target/it-servers").toAbsolutePath();

	private static Process start(String name, String... args) throws IOException {
		List<String> cmd = new ArrayList<>(List.of("target/zentaria/bin/glnxa64/zentaria"));
		cmd.addAll(List.of(args));
		cmd.addAll(List.of("-prefsdir", DIR.resolve(name).toString(), "-tmpdir", DIR.resolve("tmp").toString()));
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(DIR.resolve(name + ".log").toFile());
		// The help settings root reaches the child through the JAVA_OPTS environment variable
		// rather than as a launcher argument.
		pb.environment().put("JAVA_OPTS", "-Dcs.helpsettingsroot=" + DIR.resolve("help"));
		Files.createDirectories(DIR);
		return pb.start();
	}

	private static int freePort() throws IOException {
		// Binding port 0 lets the OS choose an unused loopback port, which is read and then
		// released for the server to take.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	/** The HTTP status of the page, once the server answers (20 s at most). */
	private static int status(int port, String path) throws Exception {
		// Only ConnectException is retried: 101 attempts 200 ms apart, about 20 s. Any HTTP
		// answer, 404 included, ends the loop with its status.
		for (int i = 0;; i++) {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
				return c.getResponseCode();
			} catch (ConnectException e) {
				if (i == 100)
					throw e;
				Thread.sleep(200);
			}
		}
	}

	private static int portFile(Path file) throws Exception {
		// Waits up to 100 × 200 ms for the file to exist and be non-empty, then parses its whole
		// content as the port. If it never fills, the read or parse throws.
		for (int i = 0; i < 100 && (!Files.exists(file) || Files.size(file) == 0); i++)
			Thread.sleep(200);
		return Integer.parseInt(Files.readString(file));
	}

	@Test
	void mphserverTakesARandomFreePortWritesItAndListens() throws Exception {
		Path portFile = DIR.resolve("mph.port");
		Files.deleteIfExists(portFile);
		// With port 0 the server picks a port itself and writes it to the port file. The 404 on /
		// only shows that it is listening.
		Process p = start("mph", "mphserver", "-port", "0", "-portfile", portFile.toString());
		try {
			assertEquals(404, status(portFile(portFile), "/"));
		} finally {
			p.destroy();
		}
	}

	@Test
	void serviceMovesOffABusyPortByItsStride() throws Exception {
		Path portFile = DIR.resolve("service.port");
		Files.deleteIfExists(portFile);
		// Holding this socket open keeps the port busy. The service is expected to move exactly
		// 100 higher and report that port in its file.
		try (ServerSocket busy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			int port = busy.getLocalPort();
			Process p = start("service", "server", "-serviceport", "" + port, "-portfile", portFile.toString());
			try {
				assertEquals(port + 100, portFile(portFile));
				assertEquals(404, status(port + 100, "/"));
			} finally {
				p.destroy();
			}
		}
	}

	@Test
	void dbserverListensOnItsPortAndLogsUnderTheSettings() throws Exception {
		int port = freePort();
		Process p = start("db", "modelmanagerserver", "-port", "" + port);
		try {
			// Putting the port in the path makes this request's access-log line unique in the logs
			// folder.
			assertEquals(404, status(port, "/x" + port));
			Path log;
			try (var logs = Files.list(DIR.resolve("db/logs"))) {
				log = logs.filter(f -> f.getFileName().toString().startsWith("modelmanagerserver.")).findFirst().orElseThrow();
			}
			String line = "\"GET /x" + port + " HTTP/1.1\" 404";
			// The log can lag the response, so it is polled up to 50 × 100 ms before the final
			// check.
			for (int i = 0; i < 50 && !Files.readString(log).contains(line); i++)
				Thread.sleep(100);
			assertTrue(Files.readString(log).contains(line));
		} finally {
			p.destroy();
		}
	}

	@Test
	void docserverStartServesTheDocRootAndStopEndsIt() throws Exception {
		Path help = DIR.resolve("docroot/help");
		// Copies the built help config folders into a fresh doc root, then adds a static page and
		// a one-entry war, so both kinds of content can be fetched.
		for (String conf : new String[] { "conf", "solr/conf" })
			try (var files = Files.list(Path.of("target/zentaria/doc/help", conf))) {
				for (Path f : (Iterable<Path>) files::iterator)
					Files.copy(f, Files.createDirectories(help.resolve(conf)).resolve(f.getFileName()),
							java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
		Files.writeString(Files.createDirectories(help.resolve("wtpwebapps/ROOT/doc")).resolve("index.html"), "<p>docs</p>");
		try (var war = new ZipOutputStream(Files.newOutputStream(help.resolve("wtpwebapps/docserver.war")))) {
			war.putNextEntry(new ZipEntry("index.html"));
			war.write("<p>docserver</p>".getBytes());
		}
		String port = "" + freePort();
		String[] doc = { "-docroot", help.getParent().toString(), "-docaddress", "localhost", "-docsearch", "off" };
		Process p = start("doc", "docserver", "start", "-docport", port, doc[0], doc[1], doc[2], doc[3], doc[4], doc[5]);
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		assertEquals(200, status(Integer.parseInt(port), "/doc/index.html"));
		assertEquals(200, status(Integer.parseInt(port), "/docserver/index.html"));
		// After stop returns, a new connection to the port must be refused.
		assertTrue(start("doc", "docserver", "stop", port, doc[0], doc[1]).waitFor(30, TimeUnit.SECONDS));
		assertThrows(ConnectException.class,
				() -> new URL("http://127.0.0.1:" + port + "/").openConnection().getInputStream());
	}
}
