package com.zentaria.util.updates;

import com.zentaria.util.interfaces.JavaShell;
import com.zentaria.util.interfaces.ModelUpdateListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handles all updates relating to changes to the model.
 */
public class UpdateManager {
	
	/**
	 * Listeners that need to be notified after the update of the entity lists.
	 */
	private static final List<JavaShell.ShellListener> updateListeners = new ArrayList<JavaShell.ShellListener>();
	
	/**
	 * Listeners to changes (add/remove) in entity lists maintaned by the model objects. 
	 */
	private static final List<ModelUpdateListener> entityListeners = new ArrayList<ModelUpdateListener>();
	
	/**
	 * A label that can be associated with the current scope of modifications. For debugging purpose. 
	 */
	private static String label = "";
	
	/**
	 * Suspend depth. When larger than 0, postpone all update calls to the listeners.
	 */
	private static int depth = 0;
	 
	/**
	 * Flag indicating a pending call to {@link UpdateManager#runEntityUpdates()}.
	 * Only matters if {@link UpdateManager#depth} is larger than 0.
	 */
	private static boolean pendingUpdate = false;
	
	/**
	 * Flag indicating a pending call to {@link UpdateManager#runEntityAddRemoveUpdates()}.
	 * Only matters if {@link UpdateManager#depth} is larger than 0.
	 */
	private static boolean pendingEntityUpdate = false;
	
	
	
	/**
	 * Adds a listener which will be notified after the entity lists have been updated.
	 */
	public static void addUpdateListener(JavaShell.ShellListener listener) {
		// A listener is registered at most once, so each fireUpdate or resetHistories call reaches
		// it exactly once.
		if (!updateListeners.contains(listener)) {
			updateListeners.add(listener);
		}
	}

	/**
	 * Removes listener from receiving further event notifications
	 * @see UpdateManager#addUpdateListener(ShellListener)
	 */
	public static void removeUpdateListener(JavaShell.ShellListener listener) {
		updateListeners.remove(listener);
	}
	
	/**
	 * Adds a listener which will be notified when changing the model entities.
	 */
	public static void addEntityListener(ModelUpdateListener listener) {
		if (!entityListeners.contains(listener)) {
			entityListeners.add(listener);
		}
	}
	
	/**
	 * Removes listener from receiving further event notifications
	 * @see UpdateManager#addEntityListener(ModelUpdateListener)
	 */
	public static void removeEntityListener(ModelUpdateListener listener) {
		entityListeners.remove(listener);
	}
	
	/**
	 * Sends an update notification to after listeners added with {@link UpdateManager#addUpdateListener(ShellListener)}
	 */
	public static void fireUpdate(boolean deepUpdate) {
		// Not gated by depth: update listeners are notified at once, even inside a SuspendGuard.
		for (JavaShell.ShellListener listener : updateListeners) {
			listener.update(deepUpdate);
		}
	}
	
	
public static void fireImportNotCollapsed() {
		
		for (JavaShell.ShellListener listener : updateListeners) {
			listener.importNotCollapsed();
		}
		
	}
	/**
	 * A guard object that helps to handle accidental update call from nested method calls.
	 * @see UpdateManager#changeDepth(int)
	 */
	public static class SuspendGuard implements AutoCloseable {

		/**
		 * Meant for try-with-resources. With nested guards, only the outermost close brings depth
		 * back to 0 and flushes pending updates.
		 */
		public SuspendGuard() {
			changeDepth(+1);
		}
		
		@Override
		public void close() {
			changeDepth(-1);
		}	
	}
	
	/**
	 * Adjust the edit depth.
	 */
	private static void changeDepth(int n) {
		// A zero step, as from clearDepth at depth 0, neither changes depth nor flushes anything.
		if (n == 0) { 
			return;
		}
		depth += n;
		
		// Flushing happens only when the count lands exactly on 0. Entity updates always run
		// before the add/remove notification.
		if (depth == 0) {
			if (pendingUpdate) {
				runEntityUpdates();
			}
			if (pendingEntityUpdate) {
				runEntityAddRemoveUpdates();
			}			
		}
	}
	
	/**
	 * Sends an update notification after each update of entity lists.
	 */
	public static void runEntityUpdates() {
		if (depth > 0) {
			// update is requested but depth > 0, set the pending update flag to true
			pendingUpdate = true;
			return;
		}

		// for notification of listeners of the update
		// ++depth to prevent those listeners from triggering further update calls.
		++depth;
		// The finally restores depth even if a listener throws; otherwise every later update would
		// stay postponed.
		try {
			for (ModelUpdateListener listener : entityListeners) {
				listener.update();
			}
		} finally {
			--depth;
			// Requests made by listeners during the notification only set this flag, so clearing
			// it here drops them instead of replaying them.
			pendingUpdate = false;
		}
	}
	
	/**
	 * Sends an add/remove update notification to after each update of entity lists.
	 */
	public static void runEntityAddRemoveUpdates() {		
		if (depth > 0) {
			// general update is called but depth > 0, set the pending update flag to true
			pendingEntityUpdate = true;
			return;
		}
		// Depth is not raised here, so an update requested by the notified listener runs at once.
		try {
			// run update method for listeners of add/remove entities
			for(ModelUpdateListener listener : entityListeners) {
				listener.updateAddRemoveEntityListeners();
			}
		} finally {
			// set flag to false
			pendingEntityUpdate = false;
		}
		
	}
	
	  /**
	   * Updates the stack frames of all entities that do have stack frames
	   */
	  public static void prepareStackFrames() {
	    for(ModelUpdateListener listener :entityListeners) {
	      listener.setStackFrame();
	    }
	    // Stack frames are set on every listener first. If depth is above 0, only the notification
	    // is postponed.
	    runEntityUpdates();
	  }
	
	
	  /**
	 * Clear the edit depth and return the old depth.
	 */
	public static int clearDepth() {
		// Example: depth 3 becomes 0, pending updates run, and 3 is returned so the caller can
		// restore it with adjustDepth(3).
		int n = depth;
		changeDepth(-n);
		return n;
	}

	/**
	 * Adjust the edit depth with the given value. 
	 */
	public static void adjustDepth(final int n) {
		changeDepth(n);
	}
	
	/**
	 * Returns a label that can be associated with the current scope of modifications. 
	 */
	public static String getLabel() {
		return label;
	}

	/**
	 * Sets a label that can be associated with the current scope of modifications. 
	 */
	public static void setLabel(final String label) {
		UpdateManager.label = label;
	}
	
	/**
	 * Clear all listener histories, causing the listeners to rebuild their model representation from scratch.
	 */
	public static void resetHistories() {
		for (JavaShell.ShellListener s : updateListeners){
			s.resetHistory();
		}
	}
}
