/*
 * Starts the thin client as a separate Java process and waits for it to finish. buildCommandLine
 * assembles the command from several parts: JVM settings taken from this process and from system
 * properties, then a classpath of the working directory, an optional extra path and the allowed
 * plug-in jars, and finally the caller's arguments. If the process cannot be started, or it exits
 * with a nonzero status, launch forces the server to exit and then throws an FlException.
 */
package com.zentaria.util.thinclient;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.application.ServerApplication;
import com.zentaria.util.classes.CommandLineUtil;
import com.zentaria.util.classes.ConsolePrinter;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.classes.ProcessRunner;
import com.zentaria.util.classes.SystemPropertyOverride;
import com.zentaria.util.compile.JarFileFilter;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FlStringUtil;

import java.io.File;
import java.io.IOException;

public class ThinClientLauncher {

    public static void launch(String[] args, boolean pluginsAllowed) {
        final String[] cmd = buildCommandLine(args, pluginsAllowed);
        // Setting cs.verbose to any value prints the full command first.
        if (System.getProperty("cs.verbose") != null) {
            System.out.println("Running thin client with command:");
            System.out.println(FlStringUtil.delimitedString(cmd, " "));
        }
        final ProcessBuilder builder = new ProcessBuilder(cmd);
        //use the current working directory
        builder.directory(null);
        int status;
        try (SystemPropertyOverride prop = new SystemPropertyOverride()) {
            // The property is set through the override object, which this try-with-resources block
            // closes once the child has finished.
            prop.setProperty("jdk.lang.Process.allowAmbiguousCommands", "true");
            final Process process = builder.start();
            status = new ProcessRunner(process, new ConsolePrinter()).waitFor();
        } catch (Exception e) {
            FlException exception = new FlException("Unable_to_start_thin_client", e);
            ServerApplication.forceExitServer(exception);
            throw exception;
        }
        if (status != 0) {
            FlException exception = new FlException("Program_did_not_exit_normally");
            ServerApplication.forceExitServer(exception);
            throw exception;
        }
    }

    private static String[] buildCommandLine(String[] args, boolean pluginsAllowed) {
        //build the java command
        final FlStringList cmd = new FlStringList();
        cmd.add(CommandLineUtil.getJavaExecutable());
        cmd.add("-Xss4m");
        // Passes on this JVM's maximum heap in bytes; for example, a 4 GiB limit gives
        // -Xmx4294967296.
        cmd.add("-Xmx" + Runtime.getRuntime().maxMemory());

        cmd.add("-Dcs.root=" + SystemUtil.getCsRoot());

        boolean containsPrefsDir = false;
        if (args != null) {
            for (String s : args) {
                // This is a substring match: any argument containing prefsdir, such as
                // -Dcs.prefsdir=..., suppresses the default prefsdir option added below.
                if (s.contains("prefsdir")) {
                    containsPrefsDir = true;
                    break;
                }
            }
        }

        if (System.getProperty("cs.tjmxport") != null) {
            final String port = System.getProperty("cs.tjmxport");
            cmd.add("-Dcom.sun.management.jmxremote");
            cmd.add("-Dcom.sun.management.jmxremote.authenticate=false");
            cmd.add("-Dcom.sun.management.jmxremote.port=" + port);
            cmd.add("-Dcom.sun.management.jmxremote.ssl=false");
        }
        // A non-numeric cs.javadebug falls back to port 8000; suspend=y makes the child wait for a
        // debugger before it runs.
        if (System.getProperty("cs.javadebug") != null) {
            int port = 8000;
            try {
                port = Integer.parseInt(System.getProperty("cs.javadebug"));
            } catch (NumberFormatException nfe) {/*use default*/ }
            cmd.add("-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=" + port);
        }

        if (!containsPrefsDir) {
            cmd.add("-Dcs.prefsdir=" + SystemUtil.getSettingsDirName());
        }

        if (SystemUtil.isApplicationServer() || SystemUtil.isService()) {
            cmd.add("-Dcs.service=");
        }

        //build the classpath
        final StringBuilder classpath = new StringBuilder();

        //1st arg - current working directory
        try {
            // Resolving the canonical path can fail; that case is treated like a start failure and
            // ends the server.
            CommandLineUtil.appendArg(classpath, new File(".").getCanonicalPath() + File.separator + '.');
        } catch (IOException e) {
            FlException exception = new FlException("Unable_to_determine_current_directory", e);
            ServerApplication.forceExitServer(exception);
            throw exception;
        }

        //2nd arg - possible additional classpath
        final String addClasspath = System.getProperty("cs.classpathadd");
        if (addClasspath != null) {
            CommandLineUtil.appendArg(classpath, addClasspath);
        }

        //3rd arg - plug-in jars
        final File pluginsDir = new File(SystemUtil.getPluginsDir());
        // The filter receives pluginsAllowed, so which jars are listed depends on the caller; a
        // null array adds nothing.
        final File[] jars = new JarFileFilter(false, pluginsAllowed).listAllowedJars(pluginsDir);
        if (jars != null) {
            for (File jar : jars) {
                CommandLineUtil.appendArg(classpath, jar.getAbsolutePath());
            }
        }

        cmd.add("-classpath");
        // Adds null in place of the classpath when no entry was appended.
        cmd.add(classpath.length() > 0 ? classpath.toString() : null);

        if (args != null) {
            for (String arg : args) {
                // The caller's arguments follow the classpath, so the class name among them comes
                // after all JVM options; arguments equal to test after trimming are dropped.
                if (!"test".equals(arg.trim())) {
                    cmd.add(arg);
                }
            }
        }

        return cmd.toArray();
    }

}
