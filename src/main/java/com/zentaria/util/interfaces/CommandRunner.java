/*
 * Runs a named command with any number of string arguments and returns an untyped result.
 */
package com.zentaria.util.interfaces;

public interface CommandRunner {
    public Object execute(String aCommand, String ... aArgs);
}
