package com.zentaria.util.renderer;

/**
 * Marker interface for renderer objects.
 */
public interface RenderMarker {

	
	
}
