/*
 * A command-line application that only prints help for the hydra subcommands. The help text is
 * written into a caller-supplied StringWriter and then sent to standard output. Like the mpd
 * variant, it produces text only on Linux, and it trims the command list on ARM64.
 */
package com.zentaria.util.cluster;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.application.CsBaseApplication;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ClusterHydraApplication extends CsBaseApplication {
        public ClusterHydraApplication(){
		super();
        }

    public void doDisplayHelp(StringWriter sw){
      PrintWriter pw = new PrintWriter(sw);
      
      if(SystemUtil.isLinux) {
      	pw.println("Usage: zentaria [options] hydra [mpi command] [mpi arguments]");
      	pw.println();
      	pw.println("   zentaria hydra [mpi command] -h  Display the hydra command help");			
      	pw.println();
      	pw.println("Hydra commands:");
      	pw.println();

      	// On ARM64 the cpuinfo, fiinfo and fipingpong commands are left out of the list.
      	if(!SystemUtil.isARM64) {
      	pw.println("   cpuinfo                      Run cpuinfo command");
      	pw.println("   fiinfo                       Run fi_info command");
      	pw.println("   fipingpong                   Run fi_pingpong command");
        }
      	pw.println("   help                         Run help command");
      	pw.println("   killjobs                     Run parkill command");
      	// mpitest, tune and tunefast are also listed only on Linux systems that are not ARM64.
      	if(!SystemUtil.isARM64) {
      	pw.println("   mpitest                      Run mpitest command");
      	pw.println("   tune                         Run mpitune command");
        pw.println("   tunefast                     Run mpitune_fast command");
        }
      	pw.println();
      	pw.println("Example:");
      	pw.println();
      	// The example picks a command that is actually listed: cpuinfo normally, help on ARM64.
      	if(!SystemUtil.isARM64) {
      	pw.println("   zentaria hydra cpuinfo");
        } else {
          pw.println("   zentaria hydra help");
        }
      	pw.println();
      	pw.close();
      }

      System.out.println(sw.toString());
    }


    protected void doStop() {

    }

    protected Object doStart(String[] args) throws Exception {

      // Arguments are ignored; starting only prints help and returns null.
      printHelp();
      return null;
    }
}
