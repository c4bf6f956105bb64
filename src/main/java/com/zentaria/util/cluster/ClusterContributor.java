package com.zentaria.util.cluster;

import com.zentaria.util.license.LicenseType;

import java.io.File;
import java.util.Map;

/**
 * Extension point to contribute cluster support to a plug-in. The cluster is
 * started by {@link #startCluster()} and stopped by {@link #stopCluster()}.
 */
public interface ClusterContributor {

	/**
	 * Start the cluster.
	 */
	public void startCluster();
	
	/**
	 * Stop the cluster communication.
	 */
	public void stopCluster();
	
	/**
	 * Used to check on all nodes that they are in sync. An exception may be
	 * thrown from this method.
	 * 
	 * @param className
	 *            A check will only be done on this class to ensure
	 *            synchronization.
	 * 
	 */
	public void checkStatus(String className);
	
	/**
	 * Runs a cluster operation.
	 */
	public void runClusterOperation(Object obj, byte[] operations, byte[] str, Object ob);

  /**
	 * This method checks status of the application and returns whether it is the 
	 * root node of the cluster.
	 * 
	 * @return true if this node is the root node in the cluster
	 */
	public boolean isClusterRoot();

	/**
	 * ClusterSupport.checkErrors calls this only in cluster mode, passing the caught Throwable or
	 * null when no error occurred.
	 */
	public void checkErrors(Throwable e);
	
	/**
	 * Used to load a file in database format into a model.
	 * 
	 * @param dbFile The path of the file to load
	 * @param tag The tag to assign to the loaded model
	 * @param format The load format
	 * @param loadPara Returns true if the data also is to be loaded.
	 * @param optionsMap a set of options to adjust the loading behavior for this model
	 * @param loadMeshOnly Returns true if only mesh data is to be loaded.
	 */
	public void loadModelDb(File dbFile, String tag, String format, boolean loadPara,
			 Map<String, Map<String, String>> optionsMap, boolean loadMeshOnly); 
 
	/**
	 * Clears the model with the given tag.
	 * @param tag The tag for the model
	 */
	public void clearModel(String tag); 

	/**
	 * ClusterSupport.loadModelFromDatabase passes its origin argument as dbFile, and only in
	 * cluster mode.
	 */
	public void loadModelFromDatabase(String tag, String dbFile);
	
	/**
	 * This method checks whether this node is the root node.
	 * 
	 * In the cluster mode, each node executes the application using the same
	 * sequence of operations. Only the root node have access to the user
	 * interface, and receive actions given by the user.
	 * 
	 * @return true if this node is the root node
	 */
	public boolean isRoot();

	/**
	 * @return the name of this host node.
	 */
	public String getNodeName();
  
	/**
	 * This method is used to return the node name and the progress bar instance. 
	 * 
	 * @Obj - The progress bar object to be updated with the node name
	 * @return - An array containing the node name followed by the progress bar object.
	 */
	public Object[] getProgressInfo(Object Obj);

	/**
	 * This method sets the pipe to be used by the cluster operations.
	 * @param pipeid - id for the pipe
	 */
	public int pushlibComm(final int pipeid);

	/**
	 * This method restores the pipe on a thread to resume cluster communication.
	 */
	public void poplibComm();

	/**
	 * Check if execution is on the root of a one way operation.
	 */
	public boolean getClusterRootOnlyOperation();

	/**
	 * Set if the operation is run once on all nodes (false) or only on the root node (true).
	 * @param value
	 */
	public void setClusterRootOnlyOperation(boolean value);

	/**
	 * @return The number of nodes in the cluster.
	 */
	public int getNrNodes();

	/**
	 * ClusterSupport.synchRootOnlyOperation calls this with false after synchRootOnlyOperation()
	 * and with true once the root-only work ends, also when that work throws.
	 */
	public void setPipe(boolean pipe);

	/**
	 * Indicate the start of a group of files transfer to one or more 
	 * nodes. The files are sent later by {@link #sendDelayedTransfers()}.
	 * @param delayedTransfer Set to true if the following transfers shall 
	 * be scheduled for later delivery. 
	 * 
	 */
	public void setDelayTransfer(boolean delayedTransfer);
	
	/**
	 * Indicate to the root node to send out files slated for all nodes
	 * advertised by {@link #setDelayTransfer(boolean delayedTransfer)}.
	 * 
	 */

	public void sendDelayedTransfers();
	
	/**
	 * Clear data from sendDelayedTransfers in case an exception was thrown.
	 */
	public void clearDelayedTransfers();

	/**
	 * On all nodes, the method passes an object to gather up into a list of objects coming from the nodes.
	 * @return the gathered objects.
	 */
	public Object[] allGatherObjects(final Object object);

	/**
	 * Like allGatherObjects() but thread safe (non blocking).
	 * @return the gathered objects.
	 */
	public Object[] safeAllGatherObjects(final Object object);

	/**
	 * The method sets the id for the group of methods that should not be executed
	 * on multiple nodes.
	 * 
	 * @param disabledCheck methodID that are restricted to be execute on multiple
	 * nodes
	 */
	public void setDisabledCheck(final int disabledCheck);

	/**
	 * <b>All</b> nodes must make the call to broadcastObject() in the same order for
	 * the root node (where the GUI is running) and <b> all</b> worker nodes.
	 * 
	 * @param obj The object to broadcast.
	 * @param orgTag The id of the geometry.
	 * @return The broadcast data.
	 */
	public Object broadcastObject(Object obj, final int orgTag);

	/**
	 * Like broadcastObject() but thread safe (non blocking). 
	 * 
	 * @param obj The object to broadcast.
	 * @param orgTag The id of the geometry.
	 * @return The broadcast data.
	 */
	public Object safeBroadcastObject(Object obj, final int orgTag);

	/**
	 * <b>All</b> nodes must make the call to transferFile() in the same order for
	 * the root node (where the GUI is running) and <b> all</b> worker nodes.
	 * 
	 * @param filePath The file to transfer
	 * @param shared File is visible for other nodes
	 * @return The new file path to the file on the local node
	 */
	public File transferFile(File filePath, boolean shared);

	/**
	 * <b>All</b> nodes must make the call to transferFileToRoot() in the same order for
	 * the root node (where the GUI is running) and <b> all</b> worker nodes.
	 * 
	 * @param filePath The file to transfer
	 * @param fromNode The node that shall have the file to send to root node
	 * @return The new file path to the file on the local node
	 */
	public File transferFileToRoot(File filePath, int fromNode);
	
	/**
	 * Sends the object to all nodes. ClusterSupport calls this only in cluster mode.
	 */
	public void broadcastFlSerializable(Object serializedObj, int type);
	
	
	/**
	 * Blocks other communication so no other messages reach the node while running. ClusterSupport
	 * forwards this only in cluster mode.
	 */
	public void blocklibComm();

	/**
	 * Lifts the block set by blocklibComm.
	 */
	public void unblocklibComm(); 

	/**
	 * ClusterSupport forwards the preference name and value only in cluster mode.
	 */
	public void firePreferenceChanged(final String prefName, final String prefValue);

	/**
	 * ClusterSupport calls this only in cluster mode, with the old tag first.
	 */
	public void changeModelTag(final String oldTag, final String newTag);

	/**
	 * The licenses in licensesToBlock are to be blocked on every node except the root.
	 * ClusterSupport forwards them only in cluster mode.
	 */
	public void setLicensesToBlock(LicenseType[] nodeLicenses, LicenseType[] licensesToBlock);

	/**
	 * Loads a native object from the given file.
	 */
	public void loadNativeObject(File dbFile, String file, String type);
	
	/** @return If shall use MPI I/O or not. */
	public boolean getMPIIO();

	/**
	 * Forces solver models to load their corresponding parameter model on non-root nodes.
	 * @param tag The tag of the solver sol model. 
	 */
	public void ensureSpModels(String tag);

	// Synch a "Root only operation" with the other nodes
	public void synchRootOnlyOperation();

	/**
	 * Transfer relations between DOF names and distributed solutions.
	 * @param soltag Distributed solution tag (ZENTARIA tag internal).
	 * @param oldRootTag Root model tag (ZENTARIA tag internal).
	 * @param newRootTag New model tag (ZENTARIA tag internal).
	 */
	public void registerRootTagToSavePoint(final String soltag, final String oldRootTag, final String newRootTag);
}
