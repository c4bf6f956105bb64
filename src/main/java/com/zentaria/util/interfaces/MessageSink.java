package com.zentaria.util.interfaces;

/**
 * <p>Object which accepts a message during a callback.</p>
 */
public interface MessageSink {
    /**
     * <p>Handles a message.</p>
     * @param aMessage the message
     */
    public void handleMessage(String aMessage);
    
}
