/*
 * Lists processes by running tasklist.exe on Windows or ps on macOS and Linux through runCommand,
 * which yields trimmed non-empty output lines or null on failure. getCurrentProcessName looks up
 * this JVM's own process name and caches it in a static field. findProcessIds parses each
 * platform's output its own way to collect ids of other matching processes, returning null as soon
 * as a command fails. removePreloadEnv strips native-library preload variables from a
 * ProcessBuilder.
 */
package com.zentaria.util.methods;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.CsPermission;
import com.zentaria.util.classes.ProcessRunner;
import com.zentaria.util.logger.FlLogger;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

public class ProcessUtil {

    /**
     * Stays null until a lookup yields a value. A null result, such as on a platform no branch
     * covers, makes the next call look up again, while the empty string from a missing class is
     * cached.
     */
    private static String processName = null;

    public static String getCurrentProcessName() {

        if (processName == null) {

            CsPermission.check(CsPermission.DO_PRIVILEGED);

            processName = (String) AccessController.doPrivileged(new PrivilegedAction() {

                public String readProcessName() {

                    String processName = null;

                    long pid = SystemUtil.getCurrentPid();
                    try {
                        if (SystemUtil.isWindows) {
                            // /nh drops the header and /FI limits the output to this PID, so the
                            // first token of the first line is the image name, e.g. "java.exe 4312
                            // Console ..." gives "java.exe".
                            List<String> lines = runCommand("tasklist.exe", new String[] { "/nh", "/v", "/FI", "PID eq " + pid });
                            if (lines != null && lines.size() > 0) {
                                String[] matches = lines.get(0).split("\\s+");
                                if (matches.length > 0) {
                                    processName = matches[0];
                                }
                            }
                        } else if (SystemUtil.isMacOSX) {
                            // ps prints a header line here, so the name is read from the second
                            // line.
                            List<String> lines = runCommand("ps", new String[] { "-p", Long.toString(pid), "-o", "comm" });
                            if (lines != null && lines.size() > 1) {
                                processName = lines.get(1);
                            }
                        } else if (SystemUtil.isLinux) {
                            // --no-headers puts the name on the first line, and --cols 1024 widens
                            // the output so ps does not cut the name to the terminal width.
                            List<String> lines = runCommand("ps", new String[] { "-p", Long.toString(pid), "-o", "comm", "--no-headers", "--cols", "1024" });
                            if (lines != null && lines.size() > 0) {
                                processName = lines.get(0);
                            }
                        }
                    } catch (NoClassDefFoundError err) {
                        processName = "";
                    }

                    return processName;
                }

                @Override
                public Object run() {
                    return readProcessName();
                }
            });
        }

        return processName;
    }

    /**
     * Return the ids of the running ZENTARIA and Java processes, other than the current one.
     * 
     * @param processExceptions
     *            Additional process names to look for.
     * @return Set of process ids, or null if a command failed.
     */
    public static Set<String> findProcessIds(String[] processExceptions) {

        Set<String> pids = new HashSet<String>();

        if (SystemUtil.isWindows) {
            String[] processesNames = new String[] { "zentaria.exe", "comsolxpl.exe", "comsolmphserver.exe", "comsolbatch.exe", "comsolcluster.exe", "comsolclusterxpl.exe", "comsolclusterbatch.exe", "javaw.exe", "java.exe" };
            processesNames = ArrayUtil.union(processesNames, processExceptions);

            Set<String> validProcesses = new HashSet<String>();
            List<String> lines = new ArrayList<String>();
            for (String process : processesNames) {
                // Runs one tasklist call per name, and any failed call makes the whole method
                // return null. Only lines beginning with the name are kept, which drops any
                // message printed when nothing matches.
                List<String> l = runCommand("tasklist.exe", new String[] { "/nh", "/v", "/FI", "IMAGENAME eq " + process });
                if (l == null)
                    return null;
                boolean hadMatches = false;
                for (String line : l) {
                    if (line.startsWith(process)) {
                        lines.add(line);
                        hadMatches = true;
                    }
                }

                if (hadMatches)
                    validProcesses.add(process);
            }

            // The first field is the image name and the second is the PID, e.g. "javaw.exe 5120
            // Console ..." yields "5120". The name must exactly equal one that produced matches.
            for (String line : lines) {
                String[] fields = line.split("\\s+");
                if (fields.length > 1 && validProcesses.contains(fields[0]))
                    pids.add(fields[1]);
            }
        } else if (SystemUtil.isMacOSX) {
            List<String> lines = runCommand("ps", new String[] { "-A", "-o", "pid,ppid,comm" });
            if (lines == null)
                return null;
            for (String line : lines) {
                // A limit of three fields keeps a command path containing spaces whole; shorter
                // lines are skipped.
                String[] strings = line.split("\\s+", 3);
                if (strings.length <= 2)
                    continue;
                // Matches a command path containing "/zentaria", a develop build run from
                // distr/java/mac, or a name that FlStringUtil.contains finds in processExceptions.
                if (strings[2].contains("/zentaria") || (SystemUtil.isDevelop() && strings[2].contains("distr/java/mac")) || FlStringUtil.contains(processExceptions, strings[2]))
                    pids.add(strings[0]);
            }
        } else if (SystemUtil.isLinux) {
            List<String> lines = runCommand("ps", new String[] { "-A", "-o", "pid,ppid,comm", "--no-headers", "--cols", "1024" });
            if (lines == null)
                return null;
            // Maps each PID to its parent and to its command, so a comsollauncher is kept only
            // when its parent process is named zentaria; exception names match regardless of
            // parent.
            Map<String, String> parents = new HashMap<String, String>();
            Map<String, String> processNames = new HashMap<String, String>();
            parsePsOutput(lines, parents, processNames);
            for (Map.Entry<String, String> entry : parents.entrySet()) {
                String processName = processNames.get(entry.getKey());
                String parentPID = entry.getValue();
                if ((processName.equals("comsollauncher") && processNames.containsKey(parentPID) && processNames.get(parentPID).equals("zentaria")) || FlStringUtil.contains(processExceptions, processName))
                    pids.add(entry.getKey());
            }
        }

        // Applied on every platform so the current JVM is never reported.
        pids.remove(Long.toString(SystemUtil.getCurrentPid()));

        return pids;
    }

    /**
     * Each line needs at least three whitespace-separated fields. Padding before a right-aligned
     * PID is already gone because runCommand trims every line.
     */
    private static void parsePsOutput(List<String> lines, Map<String, String> parents, Map<String, String> processNames) {
        for (String line : lines) {
            String[] strings = line.split("\\s+", 3);
            parents.put(strings[0], strings[1]);
            processNames.put(strings[0], strings[2]);
        }
    }

    /**
     * Runs a command line program with the given name and a list of
     * arguments.
     * 
     * @return List of the non-empty, trimmed output lines of the program, or
     *         null if running it failed.
     */
    public static List<String> runCommand(String command, String[] args) {

        List<String> outLines = new ArrayList<String>();

        try {
            String outputString = ProcessRunner.runCommand(
                    command,
                    10,
                    args)
                    .getStdout();
            // Trimming also removes a trailing "\r" from Windows output, and blank lines are
            // dropped so callers can index the first data line directly.
            String[] lines = outputString.split("\n");

            for (int i = 0; i < lines.length; ++i) {
                String line = lines[i].trim();
                if (!line.isEmpty())
                    outLines.add(line);
            }
        } catch (TimeoutException r) {
            FlLogger.logException(r);
            return null;
        } catch (RuntimeException r) {
            FlLogger.logException(r);
            // Ignore this. Just return null instead.
            return null;
        }

        return outLines;
    }

    /**
     * Remove environment variables that are used to preload native
     * libraries.
     */
    public static void removePreloadEnv(ProcessBuilder builder) {
        // Only the builder's environment copy changes, so the current process keeps these
        // variables while the child starts without them. Nothing is removed on Windows.
        if (SystemUtil.isLinux) {
            builder.environment().remove("LD_PRELOAD");
        } else if (SystemUtil.isMacOSX) {
            builder.environment().remove("DYLD_INSERT_LIBRARIES");
            builder.environment().remove("DYLD_FORCE_FLAT_NAMESPACE");
        }
    }
}
