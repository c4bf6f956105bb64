package com.zentaria.util.renderer;

import java.util.List;

/**
 * General interface of a message to the renderer.
 */
public interface RendererMessage {

	
	/**
	 * A message's type id is the value passed to RendererMessageFactory.createMessage to create
	 * it.
	 */
	public RendererMessage moveInstance();
	boolean isBlocking();
	void dispose();
	/**
	 * 
	 * @return the id of the type of this message
	 */
	public int getMessageTypeId();
	public List<byte[]> getDataBlocks();
	/**
	 * 
	 * @return an id to identify messages that can be merged
	 */
	public int getMergeId();
	public RenderMarker createBlockDeserialization();
	
	
	
	
	
}
