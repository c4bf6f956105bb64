/*
 * Receives installer messages at info, warning, error and fatal-error levels; CommandRunner
 * reports failures here.
 */
package com.zentaria.util.installer;

public interface MessageSink {

    public void warning(String txt);

    public void error(String txt);

    public void fatalError(String txt);

    public void warning(Throwable ex);

    public void info(String msg);
}
