package com.zentaria.util.methods;

import com.zentaria.util.exceptions.FlException;

import java.lang.management.ManagementFactory;
import java.util.Map;
import java.util.TreeMap;

/**
 * Class to measure time summations or start-stop-times.
 * 
 */
public class TimerUtil {

    /**
     * A positive value means the timer is running and holds its start time in ms. Zero or negative
     * means stopped, holding the negated total. 1.5 s of running then a stop stores -1500.
     */
    private static TreeMap<String, Long> timers = new TreeMap<String, Long>();

    private static long uptimeBase = 0;

    public static void startDefaultTimer() {
        startTimer("default");
    }

    public static void printDefaultTimer(String timerName) {
        double time = TimerUtil.stopTimer("default");
        System.out.println(timerName + ": " + time);
    }

    public static double defaultElapsed() {
        return elapsedTime("default");
    }

    public static void startTimer(String timerName) {
        long time = System.currentTimeMillis();
        // Any total gathered so far is discarded.
        timers.put(timerName, time);
    }

    public static void resumeTimer(String timerName) {
        long time = System.currentTimeMillis();
        Long oldTime = timers.get(timerName);
        if (oldTime != null)
        {
            if (oldTime > 0)
            {
                // The timer is already started, don't resume it.
                return;
            }
            // now + (-total) moves the start back by the stored total, so timing continues from
            // it. Stopped at -1500 and resumed at t stores t-1500.
            time += oldTime;
        }
        timers.put(timerName, time);
    }

    public static double stopTimer(String timerName) {
        long time = System.currentTimeMillis();
        Long start = timers.get(timerName);
        if (start == null)
        {
            throw new FlException("Unknown timer: " + timerName);
        }
        // A running timer stores -(elapsed) and returns the elapsed seconds. A stopped timer stays
        // unchanged, and its total is returned.
        if (start > 0)
            timers.put(timerName, start - time);
        else
            time = 0;
        return 0.001 * (time - start);
    }

    /**
     * Used to artificially increase or decrease the measured time in the timer.
     * 
     * @param timerName
     *            The name of the timer to modify.
     * @param seconds
     *            The number of seconds to adjust the time with. May be
     *            negative.
     */
    public static void adjustTimer(String timerName, double seconds) {
        Long start = timers.get(timerName);
        // Subtracting works in both states. It moves a running timer's start earlier, or makes a
        // stopped timer's total larger. A new entry starts stopped.
        if (start == null)
            start = 0l; // Create the entry in the timers.
        timers.put(timerName, start - (long) (seconds * 1000));
    }

    /**
     * Sets the time offset of a timer, used to start a timer at some arbitrary
     * value.
     * 
     * @param timerName
     *            The name of the timer to modify.
     * @param offset
     *            The amount of seconds the timer should show at presently.
     */
    public static void setTimerOffset(String timerName, double offset) {
        // The timer is left stopped at offset seconds. It starts counting only after resumeTimer.
        timers.put(timerName, -(long) (offset * 1000));
    }

    public static void printTimer(String timerName) {
        double time = TimerUtil.stopTimer(timerName);
        System.out.println(timerName + ": " + time);
    }

    public static void removeTimer(String timerName) {
        timers.remove(timerName);
    }

    public static double elapsedTime(String timerName) {
        long time = System.currentTimeMillis();
        Long start = timers.get(timerName);
        if (start == null)
        {
            throw new FlException("Unknown timer: " + timerName);
        }
        // For a stopped timer, this returns the stored total.
        if (start <= 0)
            time = 0;
        return 0.001 * (time - start);
    }

    public static void printAllTimers() {
        long currentTime = System.currentTimeMillis();
        for (Map.Entry<String, Long> entry : timers.entrySet())
        {
            long time = entry.getValue();
            if (time > 0)
            {
                System.out.println(entry.getKey() + " (running): " + 0.001 * (currentTime - time));
            }
            else
            {
                System.out.println(entry.getKey() + ": " + 0.001 * (-time));
            }
        }
    }

    public static void printUpTime(String text) {
        long uptime = ManagementFactory.getRuntimeMXBean().getStartTime();
        uptime = System.currentTimeMillis() - uptime;
        // The first call fixes the base, so the second figure is the time since that call.
        if (uptimeBase == 0)
        {
            uptimeBase = uptime;
        }
        System.out.println("Up time (" + text + "): " + 0.001 * uptime + " ; " + 0.001 * (uptime - uptimeBase));
    }
}
