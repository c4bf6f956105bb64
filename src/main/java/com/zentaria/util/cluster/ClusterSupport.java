package com.zentaria.util.cluster;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.CsAbstractPlugin;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.internal.CsPlugin;
import com.zentaria.util.license.LicenseType;
import com.zentaria.util.methods.PluginUtil;

import java.io.File;
import java.util.Map;

/**
 * Static entry points for running code on multiple nodes in a cluster.
 * <p>
 * The calls are delegated to the {@link ClusterContributor} found at the
 * cluster contributor extension point. Outside of cluster mode most methods
 * do nothing or return a local default value.
 */
public class ClusterSupport {
	/**
	 * Built on the first call in cluster mode and reused afterwards.
	 */
	private static String clusterDescription = null;
	private ClusterSupport() {} // static class only

	/**
	 * Set only by getContributor. Every other method reads this field directly, so in cluster mode
	 * getContributor must already have found a contributor, or those methods throw.
	 */
	private static ClusterContributor contributor = null;
	
	/**
	 * Looks up the extension point once and keeps only the first contributor found; any others are
	 * ignored. With optional false and none registered this throws. With optional true it returns
	 * null and leaves the field null, so a later call searches again.
	 */
	public static ClusterContributor getContributor(boolean optional) {
		if (contributor == null) {
			final ClusterContributor[] contributors = PluginUtil.getExtensionObjects("com.zentaria.util.clustercontributor", ClusterContributor.class);
			if (contributors.length == 0 && ! optional) {
				throw new RuntimeException("Could not find any cluster contributor (IClusterContributor)");
			}
			if (contributors.length > 0) {
				contributor = contributors[0];
			}
		}
		return contributor;
	}
	
	/**
	 * Runs a cluster operation through the cluster contributor.
	 */
	public static void runClusterOperation(Object obj, byte[] operations, byte[] str, Object ob) {
		// There is no cluster-mode check here, so this throws whenever no contributor is set, even
		// when standalone.
		if (contributor == null) {
			throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
		}
		contributor.runClusterOperation(obj, operations, str, ob);
	}
	
	/**
	 * This method checks status of the application and returns whether it is the 
	 * root node of the cluster and the application is running in the cluster mode.
	 * 
	 * @return true if this node is the root node in the cluster
	 */
	public static boolean isClusterRootNode() {
		// The contributor is consulted only in cluster mode. Standalone yields false here, while
		// isRoot yields true.
		if (SystemUtil.isCluster() && contributor.isClusterRoot() ) {
			return true;
		} 
		return false;
	}
	
	/** Run a method and let all nodes know that you finish by calling this method.
	 * See also {@link #checkNodeErrors(Throwable e) checkNodeErrors(Throwable e)}.
	 * @param e Exception caught or null if no exceptions occurred
	 */
	public static void checkErrors(Throwable e) {
		if (!SystemUtil.isCluster()) {
			return;
		} 
		contributor.checkErrors(e);	
	}
	
	/**
	 * There is no cluster-mode check here either; without a contributor this throws even when
	 * standalone.
	 */
	public static void loadModelDb(final File dbFile, final String tag, final String version, boolean loadPara, 
			final Map<String, Map<String, String>> optionsMap, boolean loadMeshOnly) {
		if (contributor == null) {
			throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
		}
		contributor.loadModelDb(dbFile, tag, version, loadPara, optionsMap, loadMeshOnly);
	} 

	public static void clearModel(String tag) {
		if (!SystemUtil.isCluster()) {
			return;
		} 
		if (contributor == null) {
			throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
		}
		contributor.clearModel(tag);
	} 

	/** 
	 * Change the model tag. 
	 * 
	 * @param oldTag old model tag (ZENTARIA internal name). 
	 * @param newTag new model tag internal name. 
	 */
	public static void changeModelTag(final String oldTag, final String newTag) {
		if (!SystemUtil.isCluster()) {
			return;
		} 
		if (contributor == null) {
			throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
		}
		contributor.changeModelTag(oldTag, newTag);
	} 

	/**
	 * Used to check on all nodes that they are in sync. An exception may be
	 * thrown from this method.
	 * 
	 * @param className
	 *            A check will only be done on this class to ensure
	 *            synchronization.
	 * 
	 */
	public static void checkStatus(final String className) {
		checkStatusOrReport(className, false);
	}
	
	/**
	 * Used to check on all nodes that they are in sync. If dontThrow is set,
	 * a failure is logged instead of being thrown from this method.
	 * 
	 * @param className
	 *            A check will only be done on this class to ensure
	 *            synchronization.
	 * 
	 */
	public static void checkStatusOrReport(final String className, boolean dontThrow) {
		if (!SystemUtil.isCluster()) {
			return;
		} 
		if (contributor == null) {
			throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
		}
		if (dontThrow) {   // make sure we don't throw before doing a regular checkStatus
			try {
				// This path checks with className as well. Any Throwable from
				// the check is logged as out of synch instead of propagating.
				contributor.checkStatus(className);
			} catch (Throwable t) {
				CsPlugin.log(CsAbstractPlugin.LogLevel.ERROR, "Nodes are out of synch.", t);
			}
		} else {
			contributor.checkStatus(className);
		}
	}
  
	/**
	 * This method checks whether this node is the root node.
	 * 
	 * In the cluster mode, each node executes the application using the same
	 * sequence of operations. Only the root node have access to the user
	 * interface, and receive actions given by the user. The worker nodes do
	 * not receive information or events from the user interface.
	 * 
	 * @return true if this is the root node or the application is not running in cluster mode
	 */
	public static boolean isRoot() {
		if (!SystemUtil.isCluster()) {
			return true;	// standalone counts as root
		} 
		if (contributor == null) {
			throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
		}
		return contributor.isRoot();
	}
	
	/**
	 * @return the name of this host node.
	 */
	public static String getNodeName() {
		if (!SystemUtil.isCluster()) {
			// Standalone runs report the node name "0".
			return "0";
		} 
		if (contributor == null) {
			throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
		}
		return contributor.getNodeName();
	}
  
	/**
	 * This method is used to return the node name and the progress bar instance. 
	 * 
	 * @Obj - The progress bar object to be updated with the node name
	 * @return - An array containing the node name followed by the progress bar object,
	 * or null when not running in cluster mode.
	 */
	public static Object[] getProgressInfo(Object Obj) {
		if (!SystemUtil.isCluster()) {
			// Callers must handle null, which is what standalone runs get.
			return null;
		} 
		if (contributor == null) {
			throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
		}
		return contributor.getProgressInfo(Obj);	    
	}
	
	/**
	 * This method sets the pipe to be used by the cluster operations.
	 * @param pipeid - id for the pipe
	 */
	public static int pushlibComm(final int pipeid) {
		if (!SystemUtil.isCluster()) {
			// Standalone runs get 0 and no pipe is selected.
			return 0;
		} 
		if (contributor == null) {
			throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
		}
		return contributor.pushlibComm(pipeid);
	}
	
	/**
	 * This method restores the pipe on a thread to resume cluster communication.
	 */
	public static void poplibComm() {
		if (!SystemUtil.isCluster()) {
			return;
		} 
		if (contributor == null) {
			throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
		}
		contributor.poplibComm();
	} 

	/**
	 * Check if execution is on the root of a one way operation.
	 */
	public static boolean getClusterRootOnlyOperation() {
		if (!SystemUtil.isCluster()) {
			// Standalone execution counts as root-only.
			return true;
		} 
		if (contributor == null) {
			throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
		}
		return contributor.getClusterRootOnlyOperation();
	}
	
	/**
	 * Set if the operation is run once on all nodes (false) or only on the root node (true).
	 * @param value
	 */
	public static void setClusterRootOnlyOperation(boolean value) {
		if (!SystemUtil.isCluster()) {
			return;
		} 
		if (contributor == null) {
			throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
		}
		// Set to true to only run on root.
		contributor.setClusterRootOnlyOperation(value);
	}
	
	/**
	 * Block other communication to ensure that other messages are not sent to the node while running.
	 */
	public static void blocklibComm() {
		if (!SystemUtil.isCluster()) {
			return;
		} 
		if (contributor == null) {
			throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
		}
		contributor.blocklibComm();
	} 

	/**
	 * Unblock the communication blocked by {@link #blocklibComm()}.
	 */
	public static void unblocklibComm() {
		if (!SystemUtil.isCluster()) {
			return;
		} 
		if (contributor == null) {
			throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
		}
		contributor.unblocklibComm();
	} 

	/**
	 * @return The number of nodes in the cluster.
	 */
	public static int getNrNodes() {
		if (!SystemUtil.isCluster()) {
			// A standalone run counts as a single node.
			return 1;
		} 
		if (contributor == null) {
			throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
		}
		return contributor.getNrNodes();
	}

	public static void setPipe(boolean pipe) {
		if (!SystemUtil.isCluster()) { 
			return;
		} 
		if (contributor == null) {
			throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
		}
		contributor.setPipe(pipe);		
	}
	
	/**
	 * On all nodes, the method passes an object to gather up into a list of objects coming from the nodes.
	 * @return the gathered objects; outside cluster mode an array holding only the given object.
	 */
	public static Object[] allGatherObjects(final Object object) {
		if (!SystemUtil.isCluster()) {
			return new Object[] {object};
		} 
		if (contributor == null) {
			throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
		}
		return contributor.allGatherObjects(object);
	}
	
	/**
	 * Method to check if a node threw an exception. If one did, a FlException is thrown.
	 * @param e Exception caught or null if no exceptions occurred
	 */
	public static void checkNodeErrors(Throwable e) {
		if (!SystemUtil.isCluster()) {
			return;
		} 
		// Every node must reach this gather, the failing one included, before anything is thrown.
		// Throwing first would leave the other nodes waiting in the collective call. Each node
		// sends whether it failed.
		Object[] results = safeAllGatherObjects(e != null);
		if (e != null) {
			// The local error is rethrown as it is if it is already an FlException, otherwise
			// wrapped in one.
			throw (e instanceof FlException) ? (FlException) e : new FlException(e);
		}
		// Each entry is one node's Boolean flag. With three nodes where node 2 failed, the
		// gathered array is {false, true, false}: node 2 has already thrown its own error above,
		// and nodes 1 and 3 throw Error_detected_on_node here.
		for (Object o : results) {
			if ((Boolean) o) {
				throw new FlException("Error_detected_on_node");
			}
		}
	}
	
	/**
	 * Like allGatherObjects() but thread safe (non blocking).
	 * @return the gathered objects; outside cluster mode an array holding only the given object.
	 */
	public static Object[] safeAllGatherObjects(final Object object) {
		if (!SystemUtil.isCluster()) {
			return new Object[] {object};
		} 
		if (contributor == null) {
			throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
		}
		return contributor.safeAllGatherObjects(object);
	}
	
	/**
	 * The method sets the id for the group of methods that should not be executed
	 * on multiple nodes.
	 * 
	 * @param disabledCheck methodID that are restricted to be execute on multiple
	 * nodes
	 */
	public static void setDisabledCheck(final int disabledCheck) {
		if (!SystemUtil.isCluster()) {
			return;
		} 
		if (contributor == null) {
			throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
		}
		contributor.setDisabledCheck(disabledCheck);
	}

	/**
	 * <b>All</b> nodes must make the call to broadcastToWorkers() in the same order for
	 * the root node (where the GUI is running) and <b> all</b> worker nodes.
	 * On worker nodes the object is received through {@link #safeBroadcastObject(Object, int) safeBroadcastObject()}. 
	 * 
	 * @param obj The object to broadcast.
	 * @param orgTag The id of the geometry.
	 * @return The broadcasted data on worker nodes, the original object on root node.
	 */
	public static Object broadcastToWorkers(Object obj, final int orgTag) {
		// All nodes go through safeBroadcastObject. The root and standalone runs return obj.
		Object data = safeBroadcastObject(obj, orgTag);
		return isClusterRootNode() ? obj : data;
	}
	
	/**
	 * Like broadcastObject(Object, int) but thread safe (non blocking).
	 * See also {@link #broadcastObject(Object, int) broadcastObject()}. 
	 * 
	 * @param obj The object to broadcast.
	 * @param orgTag The id of the geometry.
	 * @return The broadcasted data; outside cluster mode the original object.
	 */
	public static Object safeBroadcastObject(Object obj, final int orgTag) {
		if (!SystemUtil.isCluster()) {
			return obj;
		} 
		if (contributor == null) {
			throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
		}
		return contributor.safeBroadcastObject(obj, orgTag);
	}

	/** 
	 * <b>All</b> nodes must make the call to broadcastObject() in the same order for
	 * the root node (where the GUI is running) and <b> all</b> worker nodes. 
	 * See also {@link #safeBroadcastObject(Object, int) safeBroadcastObject()}. 
	 * 
	 * @param obj The object to broadcast.
	 * @param orgTag The id of the geometry.
	 * @return The broadcasted data; outside cluster mode the original object.
	 */
	public static Object broadcastObject(Object obj, final int orgTag) {
		if (!SystemUtil.isCluster()) {
			return obj;
		} 
		if (contributor == null) {
			throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
		}
		return contributor.broadcastObject(obj, orgTag);
	}

	/** 
	 * See {@link #transferFile(File filePath, boolean shared)} 
	 * @param filePath The file to transfer
	 * @return The new file path to the file on the local node
	 */
	public static File transferFile(File filePath) {
		// Transfers the file as not shared.
		return transferFile(filePath, false);
	}

	/**
	 * Indicate the start of a group of files transfer to one or more 
	 * nodes. The files are sent later by {@link #sendDelayedTransfers()}.
	 * @param delayedTransfer Set to true if the following transfers shall 
	 * be scheduled for later delivery. 
	 * 
	 */
	public static void setDelayTransfer(boolean delayedTransfer) {
		if (!SystemUtil.isCluster()) {
			return;
		} 
		if (contributor == null) {
			throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
		}
		contributor.setDelayTransfer(delayedTransfer);
	}
	
	/**
	 * Indicate to the root node to send out all files slated for all nodes
	 * advertised by {@link #setDelayTransfer(boolean delayedTransfer)}.
	 * 
	 */
	public static void sendDelayedTransfers()  {
		if (!SystemUtil.isCluster()) {
			return;
		} 
		if (contributor == null) {
			throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
		}
		contributor.sendDelayedTransfers();
	}

	/**
	 * Clear data from sendDelayedTransfers in case an exception was thrown.
	 */
	public static void clearDelayedTransfers() {
		if (!SystemUtil.isCluster()) {
			return;
		} 
		if (contributor == null) {
			throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
		}
		contributor.clearDelayedTransfers();		
	}
	
	/**
	 * <b>All</b> nodes must make the call to transferFile() in the same order for
	 * the root node (where the GUI is running) and <b> all</b> worker nodes.
	 * 
	 * @param filePath The file to transfer
	 * @param shared File is visible for other nodes
	 * @return The new file path to the file on the local node
	 */
	public static File transferFile(File filePath, boolean shared) {
		if (!SystemUtil.isCluster()) {
			return filePath;
		} 
		if (contributor == null) {
			throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
		}
		return contributor.transferFile(filePath, shared);
	}
	
	/**
	 * <b>All</b> nodes must make the call to transferFileToRoot() in the same order for
	 * the root node (where the GUI is running) and <b> all</b> worker nodes.
	 * 
	 * @param filePath The file to transfer
	 * @param fromNode The node that shall have the file to send to root node
	 * @return The new file path to the file on the local node
	 */
	public static File transferFileToRoot(File filePath, int fromNode) {
		if (!SystemUtil.isCluster()) {
			return filePath;
		} 
		if (contributor == null) {
			throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
		}
		return contributor.transferFileToRoot(filePath, fromNode);
	}
	
	/**
	 * Sends a FlSerializable object to all nodes.
	 * 
	 * @param serializedObj
	 */
	public static void broadcastFlSerializable(Object serializedObj, int type) {
		if (!SystemUtil.isCluster()) {
			return;
		} 
		if (contributor == null) {
			throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
		}
		contributor.broadcastFlSerializable(serializedObj, type);
	}
	
	public static void firePreferenceChanged(final String prefName, final String prefValue) {
		if (!SystemUtil.isCluster()) {
			return;
		} 
		if (contributor == null) {
			throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
		}
		contributor.firePreferenceChanged(prefName, prefValue);
	}

	/** @return A description of the cluster, or null when not running in cluster mode. */
	public static String getClusterDescription() {
		if (clusterDescription == null && SystemUtil.isCluster()) {
			// The node count is read once and the text cached. For example, 4 nodes gives
			// "Running_in_cluster_mode_using_X_nodes#4". Outside cluster mode nothing is cached
			// and null is returned.
			clusterDescription = "Running_in_cluster_mode_using_X_nodes#" + getNrNodes();
		}
		return clusterDescription;
	}
	
	/**
	 * Set the licenses to be blocked on all other than root node in a cluster setup
	 */
	public static void setLicensesToBlock(LicenseType[] nodeLicenses, LicenseType[] licensesToBlock) {
		if (!SystemUtil.isCluster()) {
			return;
		} 
		if (contributor == null) {
			throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
		}
		contributor.setLicensesToBlock(nodeLicenses, licensesToBlock);
	}

	/**
	 * Loads a native object from the given file through the cluster contributor.
	 */
	public static void loadNativeObject(File dbFile, String file, String type) {
		// There is no cluster-mode check; without a contributor this throws even when standalone.
		if (contributor == null) {
			throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
		}
		contributor.loadNativeObject(dbFile, file, type);
	}
	
	/** @return If shall use MPI I/O or not. */
	public static boolean getMPIIO() {
		if (!SystemUtil.isCluster()) {
			return false;
		} 
		if (contributor == null) {
			throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
		}
		return contributor.getMPIIO();
	}

	/**
	 * Forces solver models to load their corresponding parameter model on non-root nodes.
	 * @param tag The tag of the solver sol model. 
	 */
	public static void ensureSpModels(String tag) {
		// isRoot returns true outside cluster mode, so this throws when standalone as well; only
		// worker nodes get past it.
		if (isRoot()) {
			throw new RuntimeException("ensureSpModels may not be called on the root node.");
		}
		if (contributor == null) {
			throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
		}
		contributor.ensureSpModels(tag);
	}

	/**
	 * Loads a model from the database on the cluster nodes.
	 * @param tag The tag for the model
	 */
	public static void loadModelFromDatabase(String tag, String origin) {
		if (!SystemUtil.isCluster()) {
			return;
		} 
		if (contributor == null) {
			throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
		}
		contributor.loadModelFromDatabase(tag, origin);
	} 

	/**
	 * Runs a root only operation with *no* communications over the cluster pipe 
	 * (except the synch at the start).
	 */
	public static void synchRootOnlyOperation(final Runnable runner) {
		// A worker node throws here, before any synch or pipe change.
		if (SystemUtil.isCluster() && !isClusterRootNode()) {
			throw new IllegalStateException("synchRootOnlyOperation may only be called on the root node.");
		}
		// The synch runs first, while the pipe is still on, because it is the one communication
		// allowed. Only then is the pipe turned off.
		if (SystemUtil.isCluster()) {
			if (contributor == null) {
				throw new RuntimeException("Trying to run a cluster operation without a cluster contributor.");
			}
			contributor.synchRootOnlyOperation();
		}
		// Turn off the pipe while the root only operation runs
		setPipe(false);

		try {
			// The finally block turns the pipe back on even if the runner throws. Outside cluster
			// mode both setPipe calls return at once and the runner simply runs.
			runner.run();
		} finally {
			// Turn the pipe on again
			setPipe(true); 
		}
	}

	public static void registerRootTagToSavePoint(final String tag, final String origName, final String newName) {		
		// origName must not be null. Equal names return before cluster mode is checked.
		if (origName.equals(newName)) {
			return; // No change
		}
		// Forwarded only on worker nodes in cluster mode; the root and standalone runs record
		// nothing.
		if (SystemUtil.isCluster() && !isRoot()) {
			contributor.registerRootTagToSavePoint(tag, origName, newName);
		}
	}
	
}
