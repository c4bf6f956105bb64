/*
 * Checks update dispatch: while suspend guards are open, entity updates and add/remove passes are
 * held back but stack frames and shell updates run at once; closing the outer guard runs the held
 * updates, then the add/remove passes.
 */
package com.zentaria.util.updates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zentaria.util.interfaces.JavaShell;
import com.zentaria.util.interfaces.ModelUpdateListener;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class UpdateManagerTest {

	@Test
	void suspendGuardPostponesEntityUpdatesAndShellListenersHearUpdates() {
		List<String> log = new ArrayList<>();
		ModelUpdateListener entity = new ModelUpdateListener() {
			public void update() { log.add("update"); }
			public void setStackFrame() { log.add("frame"); }
			public void updateAddRemoveEntityListeners() { log.add("addRemove"); }
		};
		ModelUpdateListener second = new ModelUpdateListener() {
			public void update() { }
			public void setStackFrame() { }
			public void updateAddRemoveEntityListeners() { log.add("addRemove 2"); }
		};
		JavaShell.ShellListener shell = new JavaShell.ShellListener() {
			public void update(boolean deep) { log.add("shell " + deep); }
			public void importNotCollapsed() { }
			public void resetHistory() { log.add("reset"); }
		};
		UpdateManager.addEntityListener(entity);
		UpdateManager.addEntityListener(second);
		UpdateManager.addUpdateListener(shell);
		try {
			// Guards nest: held work is released when the outer guard closes, not the inner one.
			try (UpdateManager.SuspendGuard outer = new UpdateManager.SuspendGuard()) {
				try (UpdateManager.SuspendGuard inner = new UpdateManager.SuspendGuard()) {
					UpdateManager.runEntityAddRemoveUpdates();
					UpdateManager.prepareStackFrames();
					UpdateManager.fireUpdate(true);
				}
				// Inside the guards only the stack frame and the shell's deep update have run.
				assertEquals(List.of("frame", "shell true"), log);
			}
			assertEquals(List.of("frame", "shell true", "update", "addRemove", "addRemove 2"), log);
			UpdateManager.resetHistories();
			// resetHistories reaches the shell listener, adding reset as the sixth entry.
			assertEquals("reset", log.get(5));
		} finally {
			// Listeners are static state, so they are removed in finally to keep them out of other
			// tests.
			UpdateManager.removeEntityListener(entity);
			UpdateManager.removeEntityListener(second);
			UpdateManager.removeUpdateListener(shell);
		}
	}
}
