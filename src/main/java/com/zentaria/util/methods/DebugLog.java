/*
 * Formats any mix of values, including null and primitive arrays, into one space-separated line
 * through joinValues, for console output or appending to log files. traceLog adds the caller's
 * class, method and line. writeLog and writeNamedLog append timestamped lines under logDir, fall
 * back to a randomly named error file, and finally fall back to traceLog.
 */
package com.zentaria.util.methods;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;

public class DebugLog {

    public static void print(Object... stuff) {
        System.out.println(joinValues(stuff));
    }

    public static void printf(String string, Object... stuff) {
        String outString = format2(string, stuff);
        System.out.println(outString);
    }

    /**
     * Replaces each '%' with the next argument rendered by joinValues and copies every other
     * character, including any letter after the '%'. For example, format2("x=% y=%d", 1, 2) gives
     * "x=1 y=2d". A '%' directly followed by another '%' is copied as is. When arguments run out,
     * an error line is printed and that '%' is dropped; extra arguments are ignored.
     */
    public static String format2(String string, Object... stuff) {
        StringBuilder stringBuffer = new StringBuilder();
        int counter = 0;
        int length = string.length();

        for (int i = 0; i < length; i++) {
            if (string.charAt(i) == '%' && (i + 1 >= string.length() || string.charAt(i + 1) != '%')) {
                if (counter < stuff.length)
                    stringBuffer.append(joinValues(stuff[counter++]));
                else
                    print("ERROR: Not enough arguments to printf2");
            } else
                stringBuffer.append(string.charAt(i));
        }
        return stringBuffer.toString();
    }

    /**
     * Always false, so joinValues never indents continuation lines.
     */
    private static boolean indentEnabled() {
        return false;
    }

    /**
     * Null becomes "null", arrays (primitive ones too) go through Arrays.deepToString so nested
     * arrays are expanded, and anything else uses toString. For example, joinValues("n", new
     * int[]{1, 2}, null) gives "n [1, 2] null".
     */
    public static String joinValues(Object... stuff) {
        StringBuilder outString = new StringBuilder();
        for (int i = 0; i < stuff.length; i++) {
            if (i > 0)
                outString.append(" ");
            if (stuff[i] == null) {
                outString.append("null");
            } else if (!stuff[i].getClass().isArray()) {
                outString.append(stuff[i].toString());
            } else {
                outString.append(Arrays.deepToString(toObjectArray(stuff[i])));
            }
        }
        if (indentEnabled())
            return outString.toString().replace("\n", "\n  ");
        else
            return outString.toString();

    }

    /**
     * Arrays.deepToString accepts only Object[], so an Object[] is returned as is and a primitive
     * array is copied with each element boxed by Array.get.
     */
    private static Object[] toObjectArray(Object object) {
        Object[] outArray;
        if (!object.getClass().isArray()) {
            return null;
        } else if (object instanceof Object[])
            return (Object[]) object;
        else
            outArray = new Object[Array.getLength(object)];

        for (int i = 0; i < outArray.length; i++) {
            outArray[i] = Array.get(object, i);
        }
        return outArray;
    }

    public static void traceLog(Object... stuff) {

        // Index 0 is getStackTrace and 1 is traceLog, so index 2 is the method that called
        // traceLog.
        StackTraceElement ste = Thread.currentThread().getStackTrace()[2];
        String timeParsed = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        String fullClassPath = ste.getClassName();
        // Keeps the simple class name, e.g. com.zentaria.util.methods.ProcessUtil becomes
        // ProcessUtil.
        String[] arr = fullClassPath.split("\\.");
        String leaf = arr[arr.length - 1];
        String method = ste.getMethodName();
        int lineNumber = ste.getLineNumber();

        String firstString = timeParsed + ":  " + leaf + " . " + method + " @ line " + lineNumber;

        print(ArrayUtil.concat(new Object[] { firstString }, stuff));

    }

    private static String logDir = "C:\\Users\\devuser\\Desktop\\models\\log";

    /**
     * Opens log.txt in append mode on every call and writes one "[HH:mm:ss] values" line.
     */
    public static void writeLog(Object... stuff) {
        String time = new SimpleDateFormat("HH:mm:ss").format(new Date());
        try {
            String filename = logDir + "\\log.txt";
            PrintWriter pw = new PrintWriter(new FileOutputStream(filename, true));

            pw.println("[" + time + "] " + joinValues(stuff));

            pw.close();

        } catch (Exception e) {

            // The entry goes to a new file named like error_14-05-09_4821337; colons are replaced
            // because Windows forbids them in file names, and the seven-digit random id separates
            // calls made within the same second.
            try {
                String randomID = Integer.toString(
                        ThreadLocalRandom
                                .current()
                                .nextInt(1000000, 10000000));
                String filename = logDir + "\\error_" + time.replace(':', '-') + "_" + randomID;
                PrintWriter pw = new PrintWriter(new FileOutputStream(filename, true));

                pw.println("[" + time + "] " + joinValues(stuff));

                pw.close();

            } catch (Exception f) {
                // Because traceLog reads its caller from the stack, this message reports writeLog
                // as the method.
                traceLog("Something went wrong when trying to log!");
            }

        }
    }

    /**
     * Uses the same fallback chain as writeLog, but the primary file is name inside logDir.
     */
    public static void writeNamedLog(String name, Object... stuff) {
        String time = new SimpleDateFormat("HH:mm:ss").format(new Date());
        try {
            name = logDir + "\\" + name;
            PrintWriter pw = new PrintWriter(new FileOutputStream(name, true));

            pw.println("[" + time + "] " + joinValues(stuff));

            pw.close();

        } catch (Exception e) {

            try {
                String randomID = Integer.toString(
                        ThreadLocalRandom
                                .current()
                                .nextInt(1000000, 10000000));
                String filename = logDir + "\\error_" + time.replace(':', '-') + "_" + randomID;
                PrintWriter pw = new PrintWriter(new FileOutputStream(filename, true));

                pw.println("[" + time + "] " + joinValues(stuff));

                pw.close();

            } catch (Exception f) {
                traceLog("Something went wrong when trying to log!");
            }

        }
    }

    public static void printAndLog(Object... stuff) {
        print(stuff);
        writeLog(stuff);
    }

}
