package com.zentaria.util.classes;

/**
 * An {@link AutoCloseable} whose close method throws no checked exceptions,
 * usable in try-with-resources statements. {@link #NO_OP} does nothing when
 * closed.
 */

public interface NoOpCloseable extends AutoCloseable {
    public static NoOpCloseable NO_OP = new NoOpCloseable() {
        public void close() {
        }
    };
    /**
     * Redeclared without throws, so try-with-resources needs no catch block.
     */
    public void close();
}
