package com.zentaria.action;

/**
 * A job that may fail with a reflective exception; SecurityScope.runScoped runs it.
 */
@FunctionalInterface
public interface ReflectiveAction {

	Object run() throws ReflectiveOperationException;
}
