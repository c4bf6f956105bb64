/*
 * Unchecked wrapper that carries only a cause; its message is derived from that cause.
 */
package com.zentaria.util.exceptions;

public class BridgeRuntimeException extends RuntimeException {

    public BridgeRuntimeException(Throwable cause) {
        super(cause);
    }

    private static final long serialVersionUID = 1L;
}
