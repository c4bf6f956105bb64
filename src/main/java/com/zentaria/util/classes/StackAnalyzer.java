/*
 * Samples the stack traces of all live threads on a background thread at a fixed interval, and
 * keeps only the newest samples in a bounded buffer that logSamples writes out later.
 * logCurrentStacks formats one capture at once. All state sits in static fields shared by every
 * caller. The sample and time lists stay index-aligned and are changed only while holding the
 * samples list's lock. startRecording has no effect while a recording runs, and stopRecording only
 * clears the flag that the sampler checks after each wait.
 */
package com.zentaria.util.classes;

import com.zentaria.util.internal.CsPlugin;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * StackAnalyzer is a tool for capturing thread stacks for the
 * purpose of logging or displaying programs' internal behavior,
 * so it can be studied and analysed after the fact.
 *
 * All threads are recorded and sampled, so expect a runtime overhead.
 * The recorded samples are written with logSamples().
 *
 * By default, 50 stack samples are recorded with a 100ms interval
 * between samples. Both of these parameters can be changed with the
 * "alternative" startRecording() method.
 */
public class StackAnalyzer {

    private static final int DEFAULT_SAMPLE_COUNT = 50;
    private static final long DEFAULT_INTERVAL_MS = 100L;
    private static int sampleCount = DEFAULT_SAMPLE_COUNT;
    private static long intervalMs = DEFAULT_INTERVAL_MS;
    /**
     * One map per sample, as returned by captureStacks; sampleTimes holds that sample's capture
     * time in milliseconds at the same index.
     */
    private static List<Object> samples = new ArrayList<>(sampleCount);
    private static List<Long> sampleTimes = new ArrayList<>(sampleCount);
    /**
     * These are volatile so the sampler thread sees a stop or a restart made from another thread.
     */
    private static volatile boolean recording = false;
    private static volatile Thread analyzerThread;

    private StackAnalyzer () {}

    public static void stopRecording() { recording = false; }
    public static void startDefaultRecording() {
        startRecording(DEFAULT_SAMPLE_COUNT, DEFAULT_INTERVAL_MS);
    }
    public static void startRecording(int _sampleCount, long _intervalMs) {
        if (!recording) {
            recording = true;
            sampleCount = _sampleCount;
            intervalMs = _intervalMs;
            // Fresh lists replace the old ones, so a new recording discards earlier samples. With
            // the defaults (50 samples, 100 ms), the buffer covers roughly the last five seconds.
            samples = new ArrayList<>(sampleCount);
            sampleTimes = new ArrayList<>(sampleCount);
            analyzerThread = new Thread("Thread stack analyzer") {
                @Override
                public void run() {
                    try {
                        CsPlugin.log(CsAbstractPlugin.LogLevel.DEBUG, "Warning! Thread stack analyzer recording.");

                        while (recording) {

                            synchronized (this) {
                                // A stop is noticed only after this wait returns, so it can take
                                // effect up to one interval late.
                                this.wait (intervalMs);
                            }
                            // The identity check ends an older sampler that was stopped and
                            // restarted within one interval, once analyzerThread already points at
                            // the newer thread, so that only one thread keeps adding samples.
                            if (!recording || analyzerThread != this) {
                                break;
                            }

                            synchronized (samples) {
                                // Once the buffer is full, the oldest entry is dropped from both
                                // lists together, so at most sampleCount samples are kept and the
                                // indexes still line up.
                                if (samples.size() >= sampleCount) {
                                    samples.remove(0);
                                    sampleTimes.remove(0);
                                }
                                sampleTimes.add(System.currentTimeMillis());
                                samples.add(captureStacks ());
                            }
                        }
                    } catch (InterruptedException ex) { /* Ignored. End Gracefully on interruption */ }
                    CsPlugin.log(CsAbstractPlugin.LogLevel.DEBUG, "Warning! Thread stack analyzer stopped recording.");
                }
            };
            analyzerThread.start();
        } else {
            CsPlugin.log(CsAbstractPlugin.LogLevel.DEBUG, "Warning! Thread stack analyzer recording.");
        }
    }
    public static void logSamples(boolean useZentariaLogging, CsAbstractPlugin.LogLevel level) {
        String s;
        // The lock keeps the sampler from adding or dropping entries while the lists are read;
        // nothing is logged when there are no samples.
        synchronized (samples) {
            if (samples.size() > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("\nThread stack analyzer stack samples: ");
                for (int i =0; i<samples.size(); ++i) {
                    sb.append(formatStacks((Map<Thread, StackTraceElement[]>) samples.get(i), new Date(sampleTimes.get(i))));
                }
                s = sb.toString();
                log (useZentariaLogging, s, level);
            }
        }
    }
    public static void logCurrentStacks(boolean useZentariaLogging, CsAbstractPlugin.LogLevel level) {
        log (useZentariaLogging, formatStacks(captureStacks (), new Date(System.currentTimeMillis())), level);
    }
    private static String formatStacks(Map<Thread, StackTraceElement[]> stacks, Date date) {
        StringBuilder sb = new StringBuilder();
        sb.append("\n\nThread stack analyzer current stack: ");
        sb.append ("\n\n at time " + date.toString() + ": ");

        // The thread keys are taken as a snapshot. A thread whose entry fails to format is skipped
        // by the empty catch, and the others are still written.
        Object[] threads = stacks.keySet().toArray();
        for (int i=0; i < threads.length; ++i) {
            try {
                sb.append ("\n\n   Stack trace of thread " + threads[i] + ": ");
                StackTraceElement[] s = stacks.get(threads[i]);
                for (int j=0; j < s.length; ++j) {
                    sb.append ("\n         at " + s[j].toString());
                }
            } catch (Throwable ex) {}
        }
        return sb.toString();
    }
    private static void log (boolean useZentariaLogging, String s, CsAbstractPlugin.LogLevel level) {
        if (useZentariaLogging) {
            CsPlugin.log (level, s);
        } else {
            // Without ZENTARIA logging, output goes to standard output and level is ignored.
            System.out.println(s);
        }
    }
    private static Map<Thread, StackTraceElement[]> captureStacks () {
        return Thread.getAllStackTraces();
    }
}
