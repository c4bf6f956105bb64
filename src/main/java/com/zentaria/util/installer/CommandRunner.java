/*
 * Starts external processes and strips repeated suffixes from paths. runCommand reports failure
 * through a MessageSink and returns a code, while execute throws IOException on failure. Both
 * close the child's standard input and pass its output streams to discard, which drains them on
 * daemon threads so the child is not held up by an unread pipe.
 */
package com.zentaria.util.installer;

import com.zentaria.util.methods.FlStringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class CommandRunner {

    /**
     * Returns the exit code when waitFor is true, 0 when not waiting unless the process has
     * already ended, and -1 when starting or waiting throws; silent hides params from the info log
     * but not from the failure message.
     */
    public static int runCommand(String command, String[] params,
                                 boolean waitFor,
                                 MessageSink msgSink,
                                 String msgType, boolean silent) {
        // Arguments are joined with ", " only for log and error text; the process receives them as
        // separate array entries.
        String cmd = command + " " + FlStringUtil.join(params, ", ");

        int retCode;
        msgSink.info("Executing command " + (silent ? command : cmd));
        try {
            String[] cmdWithParams = new String[1 + params.length];
            cmdWithParams[0] = command;
            for (int i = 0; i < params.length; i++) {
                cmdWithParams[i + 1] = params[i];
            }
            Process process = Runtime.getRuntime().exec(cmdWithParams);
            process.getOutputStream().close();
            discard(process.getInputStream());
            discard(process.getErrorStream());
            if (waitFor) {
                retCode = process.waitFor();
            } else {
                // exitValue throws IllegalThreadStateException while the process is still running,
                // and that case is reported as 0.
                try {
                    retCode = process.exitValue();
                } catch (IllegalThreadStateException e) {
                    retCode = 0;
                }
            }
        } catch (Throwable t) {
            retCode = -1;
            // A null or unrecognised msgType suppresses the message; only "warning", "error" and
            // "fatalerror" are reported.
            if (msgType != null) {
                String msg = "Failed to execute command " + cmd
                        + "\n - Throwable: " + t.toString();
                if (msgType.equals("warning")) {
                    msgSink.warning(msg);
                } else if (msgType.equals("error")) {
                    msgSink.error(msg);
                } else if (msgType.equals("fatalerror")) {
                    msgSink.fatalError(msg);
                }
            }
        }

        return retCode;
    }

    public static int runCommand(String command, String[] argument,
                                 boolean waitFor, MessageSink msgSink,
                                 String msgType) {
        return runCommand(command, argument, waitFor, msgSink, msgType, false);
    }

    /**
     * Removes the suffix repeatedly but stops while the path is still longer than one suffix. For
     * ".txt", "a.txt.txt" goes to "a.txt" (p from 8 to 4) and then "a" (p from 4 to 0), while
     * ".txt" alone stays unchanged; null or empty arguments return path as given.
     */
    public static String stripSuffix(String path, String suffix) {
        if (path != null && suffix != null && path.length() > 0
                && suffix.length() > 0) {
            int p = path.length() - 1;
            while (p >= suffix.length() && path.endsWith(suffix)) {
                p -= suffix.length();
                path = path.substring(0, p + 1);
            }
        }
        return path;
    }

    public static void execute(String[] cmd, File directory, String[] env,
                               boolean debug, MessageSink msgSink)
            throws IOException, InterruptedException {

        // A null directory is allowed and makes the process start in the current working
        // directory.
        if (directory != null && !directory.isDirectory()) {
            throw new IOException("Invalid directory '" +
                    directory.getAbsolutePath() + "'.");
        }
        if (debug) {
            msgSink.info("Install.exec: " + FlStringUtil.join(cmd, " ") +
                    " (in " + directory + ")");
        }
        Process p = Runtime.getRuntime().exec(cmd, env, directory);
        p.getOutputStream().close();
        discard(p.getInputStream());
        // Stderr is read to the end on this thread before waitFor while stdout drains in the
        // background, so neither pipe can fill and block the child.
        StringBuffer traceBuff = new StringBuffer();
        try {
            BufferedReader errorReader =
                    new BufferedReader(new InputStreamReader(p.getErrorStream()));
            try {
                String line = errorReader.readLine();
                while (line != null) {
                    traceBuff.append(line).append('\n');
                    line = errorReader.readLine();
                }
            } finally {
                errorReader.close();
            }
        } catch (Throwable t) {
            // Ignore
        }
        int exitVal = p.waitFor();
        // A nonzero exit fails, and so does any stderr output, so a command that exits 0
        // but writes to stderr still throws.
        if (exitVal != 0 || traceBuff.length() > 0) {
            throw new IOException("Error when executing: "
                    + FlStringUtil.join(cmd, ", ")
                    + "\nTrace:\n" + traceBuff.toString());
        }
    }

    /**
     * Copies the stream into a null sink on a daemon thread and closes it at end of stream; read
     * errors are ignored, and the thread does not keep the JVM alive.
     */
    private static void discard(final InputStream in) {
        Thread t = new Thread(() -> {
            try (in) {
                in.transferTo(OutputStream.nullOutputStream());
            } catch (IOException e) {
                // Ignore
            }
        });
        t.setDaemon(true);
        t.start();
    }
}
