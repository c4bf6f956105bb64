package com.zentaria.util.renderer;

/**
 * Marker interface for renderer event objects.
 */
public interface RenderEventMarker {

	
	
}
