/*
 * Prints each line it receives, as a ProcessRunner.OutputListener, to an output or error
 * PrintStream and flushes after every line so the text shows at once.
 */
package com.zentaria.util.classes;

import java.io.PrintStream;

public class ConsolePrinter implements ProcessRunner.OutputListener {

    /**
     * Captured when the class loads, so a later System.setErr or System.setOut does not change
     * where printers write.
     */
    private static final PrintStream defaultErr = System.err;
    private PrintStream errStream = defaultErr;
    private static final PrintStream defaultOut = System.out;
    private PrintStream outStream = defaultOut;

    public ConsolePrinter() {

    }

    /**
     * A null argument keeps the default for that stream.
     */
    public ConsolePrinter(PrintStream aOutStream, PrintStream aErrStream) {

        if (aOutStream != null) {
            outStream = aOutStream;
        }
        if (aErrStream != null) {
            errStream = aErrStream;
        }

    }

    public void err(String aS) {

        errStream.println(aS);
        errStream.flush();
    }

    public void out(String aS) {

        outStream.println(aS);
        outStream.flush();
    }

}
