/*
 * Starts an embedded Tomcat through org.apache.catalina.startup.Bootstrap. Command-line options
 * and defaults are turned into system properties, which are the only channel to the launched
 * server. main parses the arguments, fixes the Tomcat settings directory, and then either prints
 * help or version text or calls startServer. startServer copies the arguments to numbered
 * properties, configures logging and the network stack, resolves the port, sets the Catalina
 * properties and invokes Bootstrap.main reflectively. Subclasses change the port choice, port
 * stride, server home and stop behaviour by overriding getPort, getPortStride, getServerHome and
 * stopServer. A failed start goes to forceExitServer, which exits the process in the background
 * only when server mode is on.
 */
package com.zentaria.util.application;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.systemutils.NetUtil;
import com.zentaria.util.classes.CsAbstractPlugin;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.internal.CsPlugin;
import com.zentaria.util.methods.FlFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Policy;
import java.util.List;
import java.util.logging.LogManager;

public class ServerApplication
{
  private static final int MAX_PORT_SCAN = 10000;

  private static final int DEFAULT_PORT_STRIDE = 100;

  /**
   * Static flag that main sets when any argument is matlab or simulink. When it is true,
   * doDisplayHelp appends a second options section.
   */
  private static boolean matlab = false;

  public ServerApplication()
  {
  }

  /**
   * Appends the option text to whatever the buffer already holds, such as the text from
   * buildHelpText, then prints the whole buffer to standard output.
   */
  public void doDisplayHelp(StringWriter version)
  {
    PrintWriter writer = new PrintWriter(version);

    String optionName;
    // The heading word depends on whether the process runs as the application server or as the
    // default server.
    if (SystemUtil.isApplicationServer())
      optionName = "Application";
    else
      optionName = "Multiphysics";

    writer.println(optionName + " Server options:");
    writer.println();

    writer.println("   -graphics                    Display graphics on server");
    writer.println("   -login <{info}|force|        Ask for login information.");
    writer.println("            never|auto>           'info' means that only missing");
    writer.println("                                  information is asked for");
    writer.println("   -mode <batch|{desktop}>      Ignore Batch and Cluster Computing settings");
    writer.println("                                  or use them as desktop settings");
    writer.println("   -multi <on|{off}>            Accept repeated client connections");
    writer.println("   -passwd <reset|nostore>      Resets the password (reset) or resets");
    writer.println("                                  without storing (nostore)");
    writer.println("   -port <port>                 The server port, or 0 for a random free port");
    writer.println("   -portfile <path>             Write the server port to this file");
    writer.println("   -silent                      Do not listen to standard input");
    writer.println("   -user <username>             The user name");
    writer.println();

    writer.println("Example:");
    writer.println();
    // On Windows the command is one word, e.g. "comsolmphserver"; elsewhere it is "zentaria
    // mphserver".
    writer.println("   zentaria" + (SystemUtil.isWindows() ? "" : " ")
        + (SystemUtil.isApplicationServer() ? "appserver" : "mphserver")
        + " -port "+Integer.toString(2036));
    writer.println();

    if (matlab)
    {
      writer.println("Matlab options:");
      writer.println();
      writer.println("   -desktop                  Start with desktop");
      writer.println("   -graphics                 Start the server with graphics libraries.");
      writer.println("                               This enables plotting on the server. Available only");
      writer.println("                               when running zentaria mphserver matlab [<options>].");
      writer.println("   -host <hostname>          Connect to host <hostname>");
      writer.println("   -mlnosplash               Start without matlab splash screen");
      writer.println("   -mlroot <path>            The matlab root directory path <path>");
      writer.println("   -mlstartdir <path>        Start in directory path <path>");
      writer.println("   -nodesktop                Start without desktop");
      writer.println("   -port <port number>       Connect to port <port number>");
      writer.println();
      writer.println("Example:");
      writer.println();
      writer.println("   zentaria matlab -mlroot <path>");
      writer.println();
    }
    writer.close();
    System.out.println(version.toString());
  }

  /**
   * Prints the prebuilt version text unchanged.
   */
  public void doDisplayVersion( StringWriter version )
  {
    System.out.println(version.toString());
  }

  /**
   * Returns null on every path, including the early exit for a misconfigured secondary server;
   * exceptions propagate to the caller. The order matters, because the properties set here are
   * read by later steps and by the server that Bootstrap launches.
   */
  protected Object startServer(String[] arguments) throws Exception
  {
    //
    // Copy arguments to special properties
    //
    System.setProperty("cs.serverapplication", "on");
    // Indices start at 1 and have no gaps, because getInputArguments reads cs.arg1, cs.arg2, ...
    // and stops at the first missing one. Null arguments store nothing.
    if (arguments != null)
    {
      int idx = 1;
      for(String arg: arguments)
      {
        System.setProperty("cs.arg" + idx, arg);
        idx++;
      }
    }

    //
    // Check network stack properties
    //
    configureNetworkStack();

    //
    //  Initialize Tomcat work dir
    //
    Path serverHome = getServerHome();

    // main normally sets cs.tomcatdir through setTomcatDir before this point, so the directory is
    // created on the usual start path.
    String tomcatDir = System.getProperty("cs.tomcatdir"); //$NON-NLS-1$
    if (tomcatDir != null)
    {
      FlFileUtil.ensureDirectory(tomcatDir);
    }
    // The work directory lives under the system temp dir. Files.createDirectories also succeeds
    // when it already exists.
    Path tomcatWork = Paths.get(SystemUtil.getTempDir(), "work"); //$NON-NLS-1$
    Files.createDirectories(tomcatWork);
    System.setProperty("cs.tomcatwork", tomcatWork.toString()); //$NON-NLS-1$

    //   
    //  Initialize Java logging with default settings
    //
    Path loggingConfigPath = serverHome.resolve("conf").resolve("logging.properties"); //$NON-NLS-1$ //$NON-NLS-2$
    // If the server home has no conf/logging.properties, the shared copy under bin/tomcat/conf of
    // the installation root is used.
    if (!Files.exists(loggingConfigPath))
      loggingConfigPath = Paths.get(SystemUtil.getCsRoot(), "bin", "tomcat", "conf", "logging.properties"); //$NON-NLS-1$ //$NON-NLS-2$

    // The finally block closes the stream even when readConfiguration throws; the exception still
    // leaves startServer.
    FileInputStream stream = null;
    try
    {
      stream = new FileInputStream(loggingConfigPath.toFile());
      LogManager.getLogManager().readConfiguration(stream);
    }
    finally
    {
      FlFileUtil.closeQuietly(stream);
    }

    //
    //  Important properties and its default values
    //
    System.setProperty("catalina.base", serverHome.toString());  //  catalina.base is the directory holding "conf"
    
    // getPort returns -1 when no port is to be bound, and that value skips all port resolution.
    // Example: with cs.port and cs.defaultport unset, portNo is 2036; if 2036 is busy, the stride
    // of 1 gives 2037.
    int portNo = getPort();    
    // Port 0 asks for a random free port: the one the system hands out for port 0.
    int fixedPortNo = portNo == -1 ? -1 : getNextAvailablePortNumber(portNo == 0 ? getFreePort() : portNo);
    String port = Integer.toString(fixedPortNo);    
    // cs.specifiedport keeps the requested value, which may be 0 or -1, while cs.port and port
    // hold the resolved one. Because getPort reads cs.port first, any later getPort call returns
    // the resolved port.
    System.setProperty("cs.specifiedport", Integer.toString(portNo)); //$NON-NLS-1$
    System.setProperty("cs.port", port);  //$NON-NLS-1$
    System.setProperty("port", port);  //$NON-NLS-1$
    // A fixed port is never moved to another one, so Catalina is asked to exit when its
    // initialisation fails, for example when the port is taken.
    if ("on".equals(System.getProperty("cs.fixedport")))
    {
      System.setProperty("org.apache.catalina.startup.EXIT_ON_INIT_FAILURE", "true");
    }
    
    //
    //  Specific "secondary" properties 
    //
    if ((System.getProperty("cs.secondary") != null)
        && (System.getProperty("cs.primaryserveruri") == null))
    {
      // A secondary server needs cs.primaryserveruri. Without it the method stops here and the
      // server does not start, but the properties set so far stay in place.
      System.out.println("Configuration error: No primary server uri specified for secondary server.");
      return null;
    }
    
    if (System.getProperty("cs.sshport") != null)
    {
      // When cs.sshport is given, it becomes the SSL port.
      System.setProperty("cs.sslport", System.getProperty("cs.sshport"));
    }
    
    // This step runs after the sshport copy, so with no port and a primary URI it overrides
    // cs.sslport with "-1".
    if ((fixedPortNo == -1 )&&
        (System.getProperty("cs.primaryserveruri") != null))
    {
      System.setProperty("cs.sslport", port);
    }
    
    // A shutdown_port the user supplied is kept; -1 applies only when it is unset.
    if (System.getProperty("shutdown_port") == null)
      System.setProperty("shutdown_port", "-1");

    // catalina.home ends with a separator, unlike catalina.base, which is the server home path.
    System.setProperty("catalina.home", SystemUtil.getCsRoot() + File.separator + "bin" + File.separator + "tomcat" + File.separator);

    //  Treat every proxy as internal by default.
    if (System.getProperty("cs.internalproxies") == null)
    {
      System.setProperty("cs.internalproxies", ".*");
    }

    //  When testing in a web browser, halt 5 sec after shutdown has begun.
    if (SystemUtil.isTestInWebBrowser())
    {
      // The hook only starts the timer thread. That daemon thread halts the JVM five seconds after
      // shutdown begins, even if other hooks are still running.
      Thread hook = new Thread(new Runnable()
      {
        public void run()
        {
          shutdownAfter(5);
        }
      }, "ServerApplication.doStart.shutDownHook");
      Runtime rt = Runtime.getRuntime();
      rt.addShutdownHook(hook);
    }

    // Map the mode option to the batch property.
    if (System.getProperty("cs.mode") != null)
      System.setProperty("cs.batch", Boolean.toString("batch".equals(System.getProperty("cs.mode"))));

    // 
    // Arguments for the tomcat launcher
    //
    FlStringList arguments2 = new FlStringList();
    // start is the Bootstrap command that launches the server.
    arguments2.add("start");

    // Clear policy cache
    Policy.getPolicy().refresh();

    // -portfile: the port goes to this file.
    if (System.getProperty("cs.portfile") != null)
      Files.write(Paths.get(System.getProperty("cs.portfile")), port.getBytes());

    //   Start tomcat
    startBootstrap(arguments2, false);
    return null;
  }

  /**
   * Bootstrap is found by name through Class.forName, so it must be on the class path of this
   * class's loader.
   */
  protected void startBootstrap(FlStringList arguments2, boolean isJUnit) throws Exception
  {
    Class<?> commandLineStarter = Class.forName("org.apache.catalina.startup.Bootstrap");
    Method main = commandLineStarter.getMethod("main", new String[0].getClass());
    // invokeMain takes the array as a plain Object. Method.invoke therefore wraps it as the single
    // String[] parameter of main instead of spreading its elements as separate arguments.
    invokeMain(main, arguments2.toArray(), isJUnit);
  }

  /**
   * Anything thrown inside main reaches this method wrapped in InvocationTargetException, so it
   * takes the Throwable branch. Under JUnit, failures are swallowed so that the test JVM keeps
   * running.
   */
  protected void invokeMain(Method main, Object arguments, boolean isJUnit)
  {
    try
    {
      main.invoke(null, arguments);
    }
    catch (IllegalStateException ignore)
    {
    }
    catch (java.lang.RuntimeException ex)
    {
      if (!isJUnit)
        forceExitServer(ex);
    }
    catch (Throwable ex)
    {
      if (!isJUnit)
        forceExitServer(new java.lang.RuntimeException(ex));
    }
  }

  /**
   * Does nothing here; ServiceApplication overrides it to exit the process.
   */
  protected void stopServer()
  {
    ;
  }

  /**
   * Precedence: cs.port, then cs.defaultport, then 2036. An empty string counts as unset, and a
   * non-numeric value throws NumberFormatException.
   */
  public int getPort()
  {
    int defaultPort = 2036;
    String port = System.getProperty("cs.port");
    if (port != null && port.length() > 0)
    {
      return Integer.parseInt(port);
    }
    else
    {
      String specifiedPort = System.getProperty("cs.defaultport");
      if (specifiedPort != null && specifiedPort.length() > 0)
      {
        return Integer.parseInt(specifiedPort);
      }
      else
      {
          return defaultPort;  
      }
    }
        
  }

  /**
   * With cs.fixedport=on the port is returned untested. Otherwise the candidate advances by
   * getPortStride until NetUtil reports it free. Example with a stride of 100: 2036 busy and 2136
   * free gives 2136.
   */
  public int getNextAvailablePortNumber(int portNo)
  {
    if ("on".equals(System.getProperty("cs.fixedport")))
    {      
       return portNo;      
    }
    
    int candidate = portNo;
    while (!NetUtil.isPortAvailable(candidate))
      candidate += getPortStride();

    return candidate;
  }

  /**
   * try-with-resources closes the socket before the OS-assigned port is returned. startServer then
   * probes that port again through getNextAvailablePortNumber.
   */
  private static int getFreePort() throws IOException
  {
    try (ServerSocket socket = new ServerSocket(0))
    {
      return socket.getLocalPort();
    }
  }

  protected int getPortStride()
  {
    return 1;
  }

  public static void exitServer()
  {
    closeServer(0);
  }

  /**
   * Does nothing unless cs.serverapplication is on, which startServer sets first. The message is
   * printed and logged only when it is non-null or in develop mode; an FlException prints its
   * niceString.
   */
  public static void forceExitServer(java.lang.RuntimeException ex)
  {
    if ("on".equals(System.getProperty("cs.serverapplication", "off")))
    {
      if ((ex.getMessage() != null) || (SystemUtil.isDevelop()))
      {
        String errorMessage = ex.getMessage();
        if (ex instanceof FlException)
          errorMessage = ((FlException)ex).niceString();

        System.out.println(errorMessage);
        CsPlugin.log(CsAbstractPlugin.LogLevel.ERROR, "Force exiting the server", ex);
      }
      // Both threads are daemons, so neither one keeps the JVM alive by itself.
      Thread killServerThread = new Thread(new Runnable()
      {
        public void run()
        {
          closeServer(1);
        }
      });
      killServerThread.setDaemon(true);
      killServerThread.start();
      // Fallback: if closeServer has not ended the process within 50 seconds, halt skips the
      // shutdown hooks and exits with status 1.
      Thread forceHaltThread = new Thread(new Runnable()
      {
        public void run()
        {
          // Give the server 50 seconds to be killed, before doing an hard halt.
          try
          {
            Thread.sleep(50000);
          }
          catch (InterruptedException ignore)
          {
          }
          Runtime.getRuntime().halt(1);
        }
      });
      forceHaltThread.setDaemon(true);
      forceHaltThread.start();
    }
  }

  /**
   * Pauses for up to 100 ms, registers an empty hook, then calls System.exit. If shutdown is
   * already under way, addShutdownHook throws IllegalStateException, so a repeated call skips
   * System.exit.
   */
  public static void closeServer(int exitCode)
  {
    Thread syncWaitThread = Thread.currentThread();
    // wait needs the monitor of the object it waits on; without this synchronized block it would
    // throw IllegalMonitorStateException.
    synchronized (syncWaitThread)
    {
      try
      {
        syncWaitThread.wait(100L);
      }
      catch (InterruptedException ignore)
      {
      }
    }
    try
    {
      Runtime.getRuntime().addShutdownHook(new Thread()
      {
        public void run()
        {
        }
      });
      System.exit(exitCode);
    }
    catch (IllegalStateException ignore)
    {
    }
  }

  /**
   * The halt sits in finally, so it runs even when the sleep is interrupted. The daemon flag keeps
   * this thread from holding the JVM open.
   */
  private void shutdownAfter(final int seconds)
  {
    Thread t = new Thread()
    {
      public void run()
      {
        try
        {
          sleep(seconds * 1000);
        }
        catch (InterruptedException ignore)
        {
        }
        finally
        {
          Runtime.getRuntime().halt(1);
        }
      }
    };
    t.setDaemon(true);
    t.start();
  }

  /**
   * Reads back what startServer stored in cs.arg1, cs.arg2, ..., stopping at the first gap. It
   * returns an empty array when there are no arguments.
   */
  public static String[] getInputArguments()
  {
    int idx = 1;
    FlStringList args = new FlStringList();
    String arg = System.getProperty("cs.arg" + idx);
    while (arg != null)
    {
      args.add(arg);
      idx++;
      arg = System.getProperty("cs.arg" + idx);
    }

    return args.toArray();
  }

  /**
   * Any value of cs.ipv6, even an empty one, stops the IPv4 preference from being set.
   */
  protected void configureNetworkStack()
  {
    if (System.getProperty("cs.ipv6") == null)
      System.setProperty("java.net.preferIPv4Stack", Boolean.toString(true));
  }

  protected Path getServerHome() throws IOException
  {
    return Paths.get(SystemUtil.getCsRoot(), "bin", "servers", "webbridge"); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * Help is checked before version, so it wins when both are given; either one returns without
   * starting the server.
   */
  public static void main(String[] argumentList)
  {
    try
    {
      List<String> arguments = CommandLineArgs.parseArgs(argumentList);

      // This runs before startServer so that cs.tomcatdir is set when the directory is created
      // there.
      setTomcatDir("tomcat");
      
      // Clear policy cache
      Policy.getPolicy().refresh();

      // The flag must be set before doDisplayHelp runs, because help output depends on it.
      for(String arg:arguments)
      {
        if (arg.equals("matlab") || arg.equals("simulink"))
        {
          matlab = true;
          break;
        }
      }
      if ((System.getProperty("cs.help") != null) || (System.getProperty("cs.h") != null))
      {
        new ServerApplication().doDisplayHelp(CommandLineArgs.buildHelpText());
        return;
      }

      if ((System.getProperty("cs.version") != null) || (System.getProperty("cs.v") != null))
      {
        new ServerApplication().doDisplayVersion(CommandLineArgs.getVersionInfo());
        return;
      }

      new ServerApplication().startServer(arguments.toArray(new String[0]));
    }
    catch (IllegalStateException ignore)
    {
    }
    catch (Throwable ex)
    {
      // An IllegalStateException is dropped silently; any other failure prints its stack trace and
      // main returns.
      ex.printStackTrace();
    }
  }

  /**
   * A cs.tomcatdir that is already set wins. Otherwise the name is resolved under the settings
   * directory into an absolute path, for example the settings directory plus /tomcat.
   */
  protected static void setTomcatDir(String catalinaBase)
  {    
    if (System.getProperty("cs.tomcatdir") == null)
      System.setProperty("cs.tomcatdir", Paths.get(SystemUtil.getSettingsDirName(), catalinaBase).toAbsolutePath().toString());    
  }
}
