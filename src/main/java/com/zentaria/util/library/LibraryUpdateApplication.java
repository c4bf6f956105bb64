/*
 * Runs a background helper that exposes a LibraryUpdateInstallerUAC bean over a password-checked
 * JMX connector on a local RMI registry. doStart reads port, role, password and lock-file path
 * from its arguments, starts the server, writes "ready" into the lock file, then polls once a
 * second until the bean reports completion, the lock file disappears, or an hour passes past the
 * time held in the bean.
 */
package com.zentaria.util.library;

import com.zentaria.util.application.CsBaseApplication;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FlFileUtil;
import com.zentaria.util.usermanager.e;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.rmi.registry.LocateRegistry;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXPrincipal;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

public class LibraryUpdateApplication extends CsBaseApplication {
  private static final int TIMEOUT_SECONDS = 3600;

  @Override
  protected Object doStart(String[] args) throws Exception {
    // Fewer than four arguments, or none, make doStart return null at once; a fifth argument is
    // optional.
    if (!(args == null || args.length <= 3)) {
      File lockFile = null;
      String appType = "application";
      // The applications root takes precedence; only when it is unset does the parts root apply,
      // with appType switched to "part".
      String partsroot = System.getProperty("cs.applicationsroot");
      if (partsroot == null) {
        appType = "part";
        partsroot = System.getProperty("cs.partsroot");
      }
      String docroot = System.getProperty("cs.docroot");
      // A non-numeric port throws NumberFormatException out of doStart.
      int port = Integer.valueOf(args[0]).intValue();
      String cred = args[1];
      String password = args[2];
      String force = args.length > 4 ? args[4] : null;
      LibraryUpdateInstallerUAC mbean = new LibraryUpdateInstallerUAC(appType, partsroot, docroot, force);
      mbean.a_3 = startJmxServer(mbean, port, cred, password);
      // The lock file is set only when the server started, so on failure it stays null and the
      // polling loop below never runs.
      if (mbean.a_3) {
        lockFile = new File(args[3]);
        if (lockFile.exists()) {
          boolean ok = false;
          int attempts = 0;
          // Post-increment allows five passes; an unwritable file still uses a pass but without
          // the 200 ms wait, and a write error is logged only on the first pass.
          while (!ok && attempts++ < 5) {
            if (lockFile.canWrite()) {
              try {
                FlFileUtil.a(lockFile, LibraryUpdateInstaller.a_3, new String[]{"ready"});
                ok = true;
              } catch (FlException e) {
                if (attempts == 1) {
                  com.zentaria.util.b.a.d("Failed to write to lock file: " + e.getMessage());
                }
                Thread.sleep(200);
              }
            } else {
              com.zentaria.util.b.a.c("Cannot write to lock file.");
            }
          }
        }
      }
      // Keep running while the lock file exists; shut down after an hour without activity
      while (!mbean.a() && lockFile != null && lockFile.exists()) {
        // 3600000 ms equals TIMEOUT_SECONDS times 1000; a non-positive mbean.b skips the check.
        if (mbean.b > 0 && System.currentTimeMillis() - mbean.b > 3600000) {
          mbean.shutDown();
        }
        Thread.sleep(1000);
      }
    }
    return null;
  }

  @Override
  protected void doStop() {
  }

  @Override
  public void doDisplayHelp(StringWriter helpString) {
    PrintWriter writer = new PrintWriter(helpString);
    writer.println("Not to be run as a standalone application.");
    writer.println();
    writer.close();
    System.out.println(helpString.toString());
  }

  /**
   * Any exception during setup is logged and turns the result into false; the bean is registered
   * only after the connector has started.
   */
  private boolean startJmxServer(LibraryUpdateInstallerUACMBean mbean, int port, final String role, final String password) {
    boolean succeeded = true;
    try {
      MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
      LocateRegistry.createRegistry(port);
      JMXServiceURL url = new JMXServiceURL(LibraryUpdateInstaller.a("localhost", port));
      Map<String, JMXAuthenticator> env = new HashMap<>();
      // Accepts a single successful login with the given role and password
      env.put("jmx.remote.authenticator", new JMXAuthenticator() {
        // The flag is set on the first accepted login, after which every later attempt fails even
        // with correct credentials.
        volatile boolean used = false;

        @Override
        public synchronized Subject authenticate(Object credentials) {
          String user = ((String[]) credentials)[0];
          String secret = ((String[]) credentials)[1];
          if (!used && role.equals(user) && password.equals(new String(e.a_3.a(secret.toCharArray())))) {
            used = true;
            // A read-only subject holding just one principal named after the role and no
            // credentials.
            return new Subject(true, Collections.singleton(new JMXPrincipal(role)), Collections.emptySet(), Collections.emptySet());
          }
          throw new SecurityException("Failed to authenticate role " + role + ".");
        }
      });
      JMXConnectorServer cs = JMXConnectorServerFactory.newJMXConnectorServer(url, env, mbs);
      cs.start();
      mbs.registerMBean(mbean, LibraryUpdateInstallerUAC.getObjectName());
    } catch (Exception e) {
      succeeded = false;
      com.zentaria.util.b.a.c("Failed to start ZENTARIA Library Update Installer.",e);
    }
    return succeeded;
  }


}
