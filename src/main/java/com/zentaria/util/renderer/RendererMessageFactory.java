/*
 * Creates a renderer message for a given integer message type.
 */
package com.zentaria.util.renderer;

public interface RendererMessageFactory {

	RendererMessage createMessage(int type);

}
