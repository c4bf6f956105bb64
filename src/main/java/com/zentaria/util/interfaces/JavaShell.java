package com.zentaria.util.interfaces;

/**
 * The Java shell view.
 */
public interface JavaShell {

	/**
	 * Listener of a Java shell view, notified by {@link com.zentaria.util.updates.UpdateManager}.
	 */
	public interface ShellListener {

		public void update(boolean deep);

		public void importNotCollapsed();

		public void resetHistory();
	}
}
