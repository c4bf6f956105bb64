package com.zentaria.util.classes;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.ProcessUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Captures a process's stdout and stderr streams.
 */
public class ProcessRunner {
    /** A container for functionality that receives output from a process
     */
    public interface OutputListener {

        /**
         * This method will be called by the ProcessRunner when it captures a line of output
         * to the process's standard output
         *
         * @param line The line of output
         */
        public void out(String line);

        /**
         * This method will be called by the ProcessRunner when it captures a line of output
         * to the process's standard error
         *
         * @param line The line of output
         */
        public void err(String line);
    }

    /**
     * Cached pools shared by all runners. Idle threads are reused, and the pool threads are not
     * daemons.
     */
    static ExecutorService stdoutPool = Executors.newCachedThreadPool();
    static ExecutorService stderrPool = Executors.newCachedThreadPool();
    static ExecutorService waitPool = Executors.newCachedThreadPool();

    public static ProcessResult runCommand(
            String path,
            int timeoutSeconds,
            String... args) throws TimeoutException {
        // With this overload a process that times out is left running.
        return runCommand(path, timeoutSeconds, false, args);
    }

    public static ProcessResult runCommand(
        String path,
        int timeoutSeconds,
        boolean destroyOnFinish,
        String... args) throws TimeoutException {
        ProcessBuilder pb = new ProcessBuilder();
        // The path goes first, then the args unchanged; no shell parses them.
        List<String> command = new LinkedList<>();
        command.add(path);
        command.addAll(Arrays.asList(args));
        pb.command(command);
        sanitizeEnvironment(pb);
        // StringBuffer because reader threads append while this thread reads the text after
        // waitFor.
        final StringBuffer stdout = new StringBuffer();
        final StringBuffer stderr = new StringBuffer();
        final OutputListener listener = new OutputListener() {
            @Override
            public void err(String line)
            {
                stderr.append(line);
                stderr.append("\n");
            }

            @Override
            public void out(String line)
            {
                stdout.append(line);
                stdout.append("\n");
            }
        };

        Process process;
        ProcessRunner processRunner = null;
        try {
            try {
                process = pb.start();
            } catch (IOException e) {
                throw new FlException("Error_starting_OS_command_execution", e);
            }
            processRunner = new ProcessRunner(process, listener);
            // Example: 30 seconds becomes 30000 ms. Zero or a negative timeout waits without
            // limit.
            int exitCode = processRunner.waitFor(TimeUnit.MILLISECONDS.convert((long) timeoutSeconds, TimeUnit.SECONDS));
            String stdoutString = stdout.toString();
            String stderrString = stderr.toString();
            return new ProcessResult(exitCode, stdoutString, stderrString);
        } catch (TimeoutException e) {
            throw e;
        } catch (Exception e) {
            // Unchecked exceptions propagate unchanged. A checked exception wrapping an Error,
            // such as an ExecutionException from a future, rethrows the Error. Everything else is
            // wrapped in FlException.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            } else if (e.getCause() != null && e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            } else {
                throw new FlException("Error_in_OS_command_execution", e);
            }
        } finally {
            // processRunner is null only when the start failed, so there is nothing to destroy.
            if (destroyOnFinish && processRunner != null) {
                processRunner.destroy();
            }
        }
    }

    public static class ProcessResult
    {
        private final int exitCode;
        private final String stdout;
        private final String stderr;

        public ProcessResult(int exitCode, String stdout, String stderr)
        {
            this.exitCode = exitCode;
            this.stdout = stdout;
            this.stderr = stderr;
        }

        public int getExitCode()
        {
            return exitCode;
        }

        public String getStdout()
        {
            return stdout;
        }

        public String getStderr() { return stderr; }
    }


    // Class fields and properties
    private final Process process;

    private volatile Future<Integer> exitFuture = null;
    private volatile Future<?> stdoutFuture = null;
    private volatile Future<?> stderrFuture = null;
    private volatile Exception failure = null;

    private final boolean daemon;

    private Thread stdoutThread;
    private Thread stderrThread;
    private Thread waitThread;

    public ProcessRunner(
        Process       process    // The process being captured
    ) {
        this(process, null);
    }


    public ProcessRunner(
        Process        process,    // The process being captured
        OutputListener listener    // The listener to receive its output
    ) {
        this.process = process;
        this.daemon = false;
        // Readers start at construction so the child's pipes are drained even before waitFor. A
        // child writing more than the pipe buffer would otherwise block.
        startReaders(process, listener);
    }

    /**
     * Daemon version runs its readers and waiter in plain daemon threads instead of the shared pools
     */
    public ProcessRunner(
            Process        process,    // The process being captured
            OutputListener listener,    // The listener to receive its output
            boolean        daemon) {    // flag to run/daemonnize this in thread and not submit to pool
        this.process = process;
        this.daemon = daemon;
        startReaders(process, listener);
    }

    private void startReaders(
        Process        process,
        OutputListener listener) {
        if (! daemon) {
            stdoutFuture = stdoutPool.submit(new StreamReader(process.getInputStream(), listener, true));
            stderrFuture = stderrPool.submit(new StreamReader(process.getErrorStream(), listener, false));
        } else {
            stdoutThread = new Thread(new StreamReader(process.getInputStream(), listener, true));
            stderrThread = new Thread(new StreamReader(process.getErrorStream(), listener, false));
            stdoutThread.setDaemon(true);
            stderrThread.setDaemon(true);
            stdoutThread.start();
            stderrThread.start();
        }
    }

    /**
     * Waits for the process to complete, causing output events to be fired, then
     * returns the exit code that was received.
     *
     * @return The exit code
     * @throws Exception (may throw all sorts of exceptions here)
     */
    public int waitFor() throws Exception {
            return waitFor(0L);
    }

    /**
     * Each call starts a new waiter. The timeout covers the exit and both readers together.
     */
    public int waitFor(long timeoutMillis) throws Exception {
        if (! daemon) {
            exitFuture = waitPool.submit(new Callable<Integer>() {
                Integer exitCode() {
                    return waitForExit();
                }

                @Override public Integer call() throws Exception {
                    return exitCode();
                }
            });
        } else {
            waitThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    waitForExit();
                }
            });
            waitThread.setDaemon(true);
            waitThread.start();
        }

        final int result;

        if (! daemon) {
            if (timeoutMillis > 0) {
                long startMillis = System.currentTimeMillis();
                // Throws TimeoutException if the process outlives the timeout. The process is not
                // stopped here.
                result = exitFuture.get(timeoutMillis, TimeUnit.MILLISECONDS);
                long duration = System.currentTimeMillis() - startMillis;
                // The readers get what is left of the budget. Example: with a 5000 ms timeout and
                // exit after 1200 ms, stdout may wait 3800 ms more, never less than 0.
                stdoutFuture.get(Math.max(0, timeoutMillis - duration), TimeUnit.MILLISECONDS);
                duration = System.currentTimeMillis() - startMillis;
                stderrFuture.get(Math.max(0, timeoutMillis - duration), TimeUnit.MILLISECONDS);
            } else {
                result = exitFuture.get();
                stdoutFuture.get();
                stderrFuture.get();
            }
        } else {
            if (timeoutMillis > 0) {
                long startMillis = System.currentTimeMillis();
                // join with a timeout returns silently, so daemon mode never throws
                // TimeoutException.
                waitThread.join(timeoutMillis);
                long duration = System.currentTimeMillis() - startMillis;
                stdoutThread.join(Math.max(0, timeoutMillis - duration));
                duration = System.currentTimeMillis() - startMillis;
                stderrThread.join(Math.max(0, timeoutMillis - duration));
            } else {
                waitThread.join();
                stdoutThread.join();
                stderrThread.join();
            }
            result = 0; // exit status is not collected in daemon mode
        }

        // Failures from the readers or the waiter surface here, after all waits, as the first one
        // recorded.
        rethrowFailure();

        return result;
    }

    /**
     * Destroy the process being run.
     * Also cancel the future task so waitFor does not wait forever.
     */
    public synchronized void destroy() {
        // Cancelling with interrupt makes a pending exitFuture.get throw CancellationException
        // instead of blocking. In daemon mode there is no future to cancel.
        process.destroy();
        if (exitFuture != null) {
            exitFuture.cancel(true);
        }
    }

    private class StreamReader implements Runnable {
        private final InputStream stream;
        private final OutputListener listener;
        private boolean stdout;

        /**
         * Constructor
         *
         * @param in The InputStream from which to receive data from the process
         * @param listener The listener to receive the process's output
         * @param stdout true if the stream is standard output, false for standard error
         */
        public StreamReader(InputStream in, OutputListener listener, boolean stdout)
        {
            this.stream = in;
            this.listener = listener;
            this.stdout = stdout;
        }

        /**
         * @see java.lang.Runnable#run()
         */
        public void run()
        {
            try
            {
                String input;
                // Output is decoded as UTF-8 regardless of the platform charset.
                BufferedReader stdoutReader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                while ((input = stdoutReader.readLine()) != null)
                {
                    // With no listener, lines are still read and dropped so the child never blocks
                    // on a full pipe.
                    if (listener != null)
                    {
                        // Locking on the listener keeps out and err calls for one listener from
                        // running at the same time.
                        synchronized (listener)
                        {
                            if (stdout) {
                                listener.out(input);
                            } else {
                                listener.err(input);
                            }
                        }
                    }
                }

            } catch (IOException e) {
                recordFailure(e);
            }
        }
    }

    synchronized private void recordFailure(Exception e) {
        // Only the first failure is kept; later ones are dropped.
        if (failure == null) {
            failure = e;
        }
    }

    synchronized private void rethrowFailure() throws Exception {
        if (failure != null) {
            throw failure;
        }
    }
    private Integer waitForExit() {
        try {
            return process.waitFor();

        } catch (Exception e) {
            recordFailure(e);
        } catch (Throwable t) {
            recordFailure(new Exception(t));
        }
        // 0 is returned on failure. Callers see the recorded failure through waitFor instead.
        return 0;
    }

    public static void sanitizeEnvironment(final ProcessBuilder pb) {
        // The permission check runs before the privileged block, so callers without the permission
        // are stopped first.
        CsPermission.check(CsPermission.DO_PRIVILEGED);
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            public Object run() {
                ProcessUtil.removePreloadEnv(pb);

                if (SystemUtil.isLinux) {
                    // Removed so the child does not start with the parent's library search path.
                    pb.environment().remove("LD_LIBRARY_PATH");
                }

                if (SystemUtil.isMacOSX) {
                    pb.environment().remove("DYLD_LIBRARY_PATH");
                }
                return null;
            }
        });
    }

    private static final Pattern pidPattern = Pattern.compile(".*pid=([\\d]+)\\,.*");

    /** Retrieve the PID of this ProcessRunner.
     *
     * @return the process's PID
     */
    synchronized public String getPid() {
        if (process != null)
        {
            // Relies on Process.toString containing "pid=<digits>,". If it does not, null is
            // returned.
            final Matcher matcher = pidPattern.matcher(process.toString());
            if (matcher.find())
            {
                return matcher.group(1);
            }
        }
        return null;
    }
}
