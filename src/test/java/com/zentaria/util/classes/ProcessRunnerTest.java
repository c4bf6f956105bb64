/*
 * Starts operating system commands and checks that their output is collected, either as returned
 * lines or by streaming it through a ConsolePrinter. It also checks that a command which cannot
 * start is reported as a localized FlException.
 */
package com.zentaria.util.classes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.ProcessUtil;

class ProcessRunnerTest {

    @Test
    void runsAnOsCommandAndCapturesItsOutput() throws Exception {
        // Needs an echo on the PATH, and the two arguments come back as one output line joined by
        // a space.
        assertEquals(List.of("a b"), ProcessUtil.runCommand("echo", new String[] { "a", "b" }));
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // waitFor blocks until the process has ended and its output has gone to the printer, so
        // the buffer is complete when it is read.
        new ProcessRunner(new ProcessBuilder("echo", "hi").start(), new ConsolePrinter(new PrintStream(out), null)).waitFor();
        assertEquals("hi" + System.lineSeparator(), out.toString());
        // A path that does not exist cannot be started, and the test expects the FlException to
        // carry this message.
        assertEquals("Error starting the OS command.", assertThrows(FlException.class, () -> ProcessRunner.runCommand("/no/such/command", 5)).getLocalizedMessage());
    }
}
