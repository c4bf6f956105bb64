/*
 * Starts this server from system properties. main sets cs.dbserver, passes args through a.a, calls
 * a("tomcat") and refreshes the security policy. It then either prints help, prints the version,
 * or sets the fixed-port and log-prefix properties and starts the server with the list from a.a.
 */
package com.zentaria.util.application;

import com.zentaria.systemutils.SystemUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Policy;
import java.util.List;

public class SpdmServerApplication extends ServerApplication {

	@Override
	public void doDisplayHelp(StringWriter str) {
		// Closing the writer flushes the text into str before it is printed.
		PrintWriter pw = new PrintWriter(str);
		pw.println("ZENTARIA SPDM Server options: ");
		pw.println();
		pw.println("   -port <port>         The server port");
		pw.close();
		System.out.println(str.toString());
	}	

	@Override
	public int getPort() {
		// Used when cs.port is unset or empty, so -Dcs.port=9090 gives 9090; a non-numeric value
		// makes parseInt throw NumberFormatException.
		int port = 8181;
		String prop_port = System.getProperty("cs.port");
		if (prop_port != null)
			if (prop_port.length() > 0)
				port = Integer.parseInt(prop_port);
		return port;
	}
	
	@Override
	protected Path e() throws IOException {
		// Resolves to the cs root joined with bin/servers/dbserver.
		return Paths.get(SystemUtil.getCsRoot(), "bin", "servers", "dbserver");
	}
	
	/**
	 * Starts server application
	 *
	 * @param args
	 *            command-line arguments
	 */
	public static void main(String[] args) {
		System.setProperty("cs.dbserver", "on");
		try {
			final List<String> newArgs = a.a(args);
			a("tomcat");
			Policy.getPolicy().refresh();
			// Only presence is tested, so any value, even empty, selects help, which wins over
			// version.
			if ((System.getProperty("cs.help") != null) || (System.getProperty("cs.h") != null)) {
				SpdmServerApplication server = new SpdmServerApplication();
				server.doDisplayHelp(a.a());
			} else if ((System.getProperty("cs.version") != null) || (System.getProperty("cs.v") != null)) {
				SpdmServerApplication server = new SpdmServerApplication();
				server.doDisplayVersion(a.b());
			} else {
				// Only the normal start path sets these two properties.
				System.setProperty("cs.fixedport", "on");
				System.setProperty("cs.logfileprefix", "dbserver");
				SpdmServerApplication server = new SpdmServerApplication();
				server.a(newArgs.toArray(new String[0]));
			}
		} catch (IllegalStateException e) {
			// Both handlers just print the trace, so main returns without rethrowing.
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
