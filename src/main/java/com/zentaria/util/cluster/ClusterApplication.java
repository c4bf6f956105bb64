/*
 * A command-line application whose only action on start is to print help for the mpd subcommands,
 * such as boot, trace and ringtest. The help text is built into a caller-supplied StringWriter and
 * then printed to standard output. Stopping does nothing.
 */
package com.zentaria.util.cluster;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.application.CsBaseApplication;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ClusterApplication extends CsBaseApplication  {

    public ClusterApplication(){
        super();
    }

    public void doDisplayHelp(StringWriter sw){

      // The writer is closed only inside the Linux branch; on other systems nothing is written
      // through it.
      PrintWriter pw = new PrintWriter(sw);
      
      // Usage text is produced only on Linux. Elsewhere the writer keeps whatever it already held,
      // possibly nothing, and that is still printed below.
      if(SystemUtil.isLinux) {
      	pw.println("Usage: zentaria [options] mpd [mpd command] [mpd arguments]");
      	pw.println();
      	pw.println("   zentaria mpd [mpd command] -h  Display the mpd command help");			
      	pw.println();
      	pw.println("MPD commands:");
      	pw.println();

      	pw.println("   boot                         Run mpdboot command");
      	pw.println("   mpd                          Run mpd command");
      	pw.println("   exit                         Run mpdexit command");
      	pw.println("   allexit                      Run mpdallexit command");
      	pw.println("   cleanup                      Run mpdcleanup command");
      	pw.println("   trace                        Run mpdtrace command");
      	pw.println("   check                        Run mpdcheck command");
      	pw.println("   ringtest                     Run mpdringtest command");
      	pw.println("   listjobs                     Run mpdlistjobs command");
      	pw.println("   sigjob                       Run mpdsigjob command");
      	pw.println("   killjobs                     Run mpdkilljobs command");
      	pw.println("   mpitest                      Run mpitest command");
      	pw.println("   tune                         Run mpdtune command");
      	pw.println("   help                         Run mpdhelp command");
      	pw.println();
      	pw.println("Example:");
      	pw.println();
      	pw.println("   zentaria mpd mpd");
      	pw.println();
      	pw.close();
      }

      // Prints the whole buffer, including any text the caller put there before this call.
      System.out.println(sw.toString());
    }

    /**
     * No resources are held, so there is nothing to release.
     */
    protected void doStop() {

    }

    protected Object doStart(String[] args) throws Exception {

      // Any arguments are ignored and the help is printed every time; null is returned as the
      // start result.
      printHelp();
      return null;
    }  
}
