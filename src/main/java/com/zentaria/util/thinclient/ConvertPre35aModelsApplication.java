/*
 * Starts the converter for models made before 3.5a through the thin-client launcher. doStart first
 * sets system properties: a compatibility flag, an extra classpath entry for convert35a.jar and,
 * except on Mac OS X, a JRE root inside the 3.5a installation. It then builds the launch arguments
 * with the converter class name first, followed by the caller's arguments. The properties are set
 * before ThinClientLauncher.launch is called, so they are already in place when it runs.
 */
package com.zentaria.util.thinclient;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.application.CsBaseApplication;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConvertPre35aModelsApplication extends CsBaseApplication
{
  @Override
  protected Object doStart(String[] args) throws Exception
  {
    System.setProperty("cs.compat", "1");
    // libraryRoot ends in a separator so the jar name can be appended directly, giving
    // <root>/bin/jar/convert35a.jar.
    String libraryRoot = SystemUtil.getCsRoot() + File.separator + "bin" + File.separator + "jar" + File.separator;
    System.setProperty("cs.classpathadd", libraryRoot + "convert35a.jar");
    if (!SystemUtil.isMacOSX) { // the 3.5a JRE location is only set outside Mac OS X
      String cs35aRoot = SystemUtil.getc35aRoot();
      String subSubDir = SystemUtil.getArchName().toLowerCase(Locale.ENGLISH);
      System.setProperty("cs.jreroot", cs35aRoot + File.separator + "java" + File.separator + subSubDir + File.separator +
          "jre");
    }

    List<String> commandLineOptions = new ArrayList<String>();
    commandLineOptions.add("com.femlab.convertpre35a.ConvertPre35aModels");
    // With null args the list holds only the converter class name.
    if (args != null)
    {
      commandLineOptions.addAll(Arrays.asList(args));
    }
    ThinClientLauncher.launch(commandLineOptions.toArray(new String[commandLineOptions.size()]), false);

    return null;
  }

  @Override
  protected void doStop()
  {
  }

  @Override
  public void doDisplayHelp(StringWriter buffer)
  {
    PrintWriter w = new PrintWriter(buffer);
    w.println("Options for converter of models made in versions before 3.5a:");
    w.println();
    w.println("   -z35aroot <path>             The ZENTARIA 3.5a root directory path <path>");
    w.println("   <input directory>            The directory with the files to convert");
    w.println("   <output directory>           The directory to save the converted files to");
    w.println("   <log file>                   Log file to print information to. If omitted, the information is printed to standard out");
    w.println();
    w.println("Example:");
    w.println();
    w.println("   zentaria convertpre35a -z35aroot <path> <input directory> <output directory> <log file>");
    w.println();
    // Closing the PrintWriter flushes its text into the buffer before the buffer is printed.
    w.close();

    System.out.println(buffer.toString());
  }
}
