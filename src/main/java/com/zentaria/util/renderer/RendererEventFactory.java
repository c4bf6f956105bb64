package com.zentaria.util.renderer;

/**
 * Factory for renderer events.
 */
public interface RendererEventFactory {

    /**
     * Creates a renderer event of the corresponding type.
     * @param type the event type
     * @return the created event
     */
    RendererEvent createRendererEvent(int type);

}
