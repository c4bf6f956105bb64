/*
 * Service-mode variant of ServerApplication that reuses its start sequence with different hooks.
 * It shows different help, reads the port from service-specific properties, uses a configurable
 * port stride (100 by default), uses a service server home, and exits the process on stopServer.
 * Its main adds a stop option and fills default database properties before starting.
 */
package com.zentaria.util.application;

import com.zentaria.systemutils.SystemUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Policy;
import java.util.List;
import java.util.Locale;

public class ServiceApplication extends ServerApplication
{
  public ServiceApplication()
  {}

  @Override
  public void doDisplayHelp(StringWriter version)
  {
    // The secondary option is listed only when the secondary ini file exists under bin/ in the
    // lower-cased architecture folder.
    PrintWriter writer = new PrintWriter(version);
    writer.println("ZENTARIA Server options: ");
    writer.println();
    
    writer.println("   -appdir <path>              Folder for uploaded applications");
    writer.println("   -commondir <path>           Folder for common files");    
    writer.println("   -licensecheck <{on}|off>    On if a check for available licenses should");
    writer.println("                                 be done before launching an application");
    writer.println("   -primaryserveruri           URI used by secondary server to connect");
    writer.println("                                 to primary server e.g. ");
    writer.println("                                 ws://primary.example.com:" + Integer.toString(2036));
    // Locale.ENGLISH keeps the lower-casing of the architecture name independent of the default
    // locale.
    if (Files.exists(Paths.get(SystemUtil.getCsRoot(), "bin", SystemUtil.getArchName().toLowerCase(Locale.ENGLISH), "zentariaserversecondary.ini")))
    {
      writer.println("   -secondary                  Start a secondary server using the default");
      writer.println("                                 initialization file");
    }
    writer.println("   -serviceport <port>         The server port");    
    writer.println("   -userdir <path>             Folder for user files");
    writer.println();

    writer.println("Example:");
    writer.println();
    // On Windows the example is one word with .exe; elsewhere it is two words separated by a
    // space.
    writer.println("   zentaria" + (SystemUtil.isWindows() ? "" : " ") + "server"
        + (SystemUtil.isWindows() ? ".exe " : " ") + "-serviceport " + Integer.toString(2036));
    writer.println();

    // Shows sc commands for installing the service, pointing at the winarm64 or win64 binary
    // folder depending on the CPU.
    if (SystemUtil.isWindows)
    {
      writer.println("Installation as service on Windows:");
      writer.println();
      writer.println("   install:   sc create \"ZentariaService\" binPath=\"" + SystemUtil.getCsRoot() + "\\bin\\"
                     + (SystemUtil.isARM64 ? "winarm64" : "win64") + "\\zentariaservice.exe\"");
      writer.println("   uninstall: sc delete \"ZentariaService\"");
    }

    writer.close();
    System.out.println(version.toString());
  }


  /**
   * Starts at 2036; cs.defaultserviceport replaces it, and cs.serviceport replaces both. cs.port
   * is not consulted. An empty value counts as unset.
   */
  @Override
  public int getPort()
  {
    int port = 2036;

    String specifiedPort = System.getProperty("cs.defaultserviceport");
    if (specifiedPort != null && specifiedPort.length() > 0)
    {
      port = Integer.parseInt(specifiedPort);
    }

    specifiedPort = System.getProperty("cs.serviceport");
    if (specifiedPort != null && specifiedPort.length() > 0)
    {
      port = Integer.parseInt(specifiedPort);
    }
    
    // With a primary server, record the first free port as the default
    // app server port if not already set, and leave this port unspecified.
    if ( System.getProperty("cs.primaryserveruri") != null )
    {
      if (System.getProperty("cs.defaultappserverport") == null )
      {  
        System.setProperty("cs.defaultappserverport",
            Integer.toString(Math.max(2036, getNextAvailablePortNumber(port))));
      }
      // -1 makes startServer skip port resolution and set cs.sslport to -1.
      port = -1;
    }

    return port;
  }


  /**
   * A non-numeric cs.serviceportstride throws NumberFormatException the first time the port search
   * needs it.
   */
  @Override
  protected int getPortStride()
  {
    return Integer.parseInt(System.getProperty("cs.serviceportstride", "100"));
  }

  /**
   * Besides returning the service home, this creates the static folder under cs.tomcatdir when
   * that property is set.
   */
  @Override
  protected Path getServerHome() throws IOException
  {
    String tomcatWorkDir = System.getProperty("cs.tomcatdir");
    if (tomcatWorkDir != null)
      Files.createDirectories(Paths.get(tomcatWorkDir, "static"));

    return Paths.get(SystemUtil.getCsRoot(), "bin", "servers", "service");
  }

  @Override
  protected void stopServer()
  {
    // Exits with status 0 after closeServer's short pause.
    closeServer(0);
  }

  public static void main(String[] argumentList)
  {
    try
    {
      List<String> arguments = CommandLineArgs.parseArgs(argumentList);

      setTomcatDir("tomcat");

      // Clear policy cache
      Policy.getPolicy().refresh();   

      if ((System.getProperty("cs.help") != null) || (System.getProperty("cs.h") != null))
      {
        new ServiceApplication().doDisplayHelp(CommandLineArgs.buildHelpText());
        return;
      }

      if ((System.getProperty("cs.version") != null) || (System.getProperty("cs.v") != null))
      {
        new ServiceApplication().doDisplayVersion(CommandLineArgs.getVersionInfo());
        return;
      }

      // The stop option exits right away, before any server properties are set.
      if (System.getProperty("cs.stop") != null)
      {
        closeServer(0);
        return;
      }      

      // Set only on the start path, after the help, version and stop checks have passed.
      System.setProperty("cs.zentariaserver", "on");

      setDefaultDatabaseProperties();

      new ServiceApplication().startServer(arguments.toArray(new String[0]));
    }
    catch (IllegalStateException ex)
    {
      ex.printStackTrace();
    }
    catch (Throwable ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Connection settings default to empty strings and pool limits to -1, and only for properties
   * that are absent.
   */
  private static void setDefaultDatabaseProperties()
  {
    setDefaultProperty("cs.jdbc.url", "");
    setDefaultProperty("cs.jdbc.driver", "");
    setDefaultProperty("cs.jdbc.username", "");
    setDefaultProperty("cs.jdbc.password", "");
    setDefaultProperty("cs.jdbc.maxactive", "-1");
    setDefaultProperty("cs.jdbc.maxidle", "-1");
    setDefaultProperty("cs.jdbc.maxwait", "-1");
  }

  /**
   * Only an absent key gets the default; a value set to an empty string still counts as given and
   * is kept.
   */
  private static void setDefaultProperty(String key, String defaultValue)
  {
    if (System.getProperty(key) == null)
      System.setProperty(key, defaultValue);
  }
}
