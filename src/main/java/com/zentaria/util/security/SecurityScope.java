package com.zentaria.util.security;

import com.zentaria.action.ReflectiveAction;
import com.zentaria.util.classes.CsPermission;

import java.security.AllPermission;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A stack of scopes in which jobs are run. Entering a scope requires
 * {@link AllPermission} as checked by {@link CsPermission}.
 */
public class SecurityScope {

	/**
	 * One stack per thread. Each runScoped call pushes one entry and pops it again, so nested
	 * calls unwind in order.
	 */
	private static final ThreadLocal<Deque<Boolean>> scopeStack = ThreadLocal.withInitial(ArrayDeque::new);

	/**
	 * Independent of the scope stack; it is set only through setTrusted.
	 */
	private static boolean trusted;

	
	
	
	private SecurityScope() {}

	/**
	 * Set the current scope, run the given job and reset the scope.
	 * 
	 * @param restrict The flag recorded for the scope while the given job runs.
	 */
    public static Object runScoped(boolean restrict, ReflectiveAction job) throws ReflectiveOperationException {
		// Checked before the push, so a failed check leaves the stack unchanged.
		CsPermission.check(new AllPermission());
		scopeStack.get().push(restrict);
		try {
			return job.run();
		} finally {
			scopeStack.get().pop();
		}
	}

	/**
	 * @return True if any scope is active on this thread, false otherwise.
	 */
	public static boolean isScoped() {
		return !scopeStack.get().isEmpty();
	}

	/**
	 * @return True if the innermost active scope was entered with false, false if it wasn't or no scope is active.
	 */
	public static boolean isRestricted() {
		// peek returns null on an empty stack, which gives false.
		return Boolean.FALSE.equals(scopeStack.get().peek());
	}

	/**
	 * @return The trusted flag.
	 */
	public static boolean isTrusted() {
		return trusted;
	}

	/**
	 * Sets the trusted flag.
	 * 
	 * @param value The new value.
	 */
	public static void setTrusted(boolean value) {
		trusted = value;
	}
}
