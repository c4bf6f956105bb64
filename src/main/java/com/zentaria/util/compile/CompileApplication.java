/*
 * Runs the Java compile command: doStart passes the raw arguments unchanged to
 * ClassCompiler.compile and returns null, doStop does nothing, and doDisplayHelp prints the option
 * summary.
 */
package com.zentaria.util.compile;

import com.zentaria.util.application.CsBaseApplication;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CompileApplication extends CsBaseApplication
{
  @Override
  protected Object doStart(String[] args) throws Exception
  {
    ClassCompiler.compile(args);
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
    w.println("Compile options:");
    w.println();
    w.println("   -jdkroot <path>              Path to the JDK root");
    w.println("   -classpathadd <classpath>    Additional classpath");
    w.println("   -verbose                     Verbose");
    w.println();
    w.println("Example:");
    w.println();
    w.println("   zentaria compile -jdkroot <path> file.java");
    w.println();
    // Closing the PrintWriter flushes its text into the buffer, which must happen before the
    // buffer is printed below.
    w.close();

    System.out.println(buffer.toString());
  }
}
