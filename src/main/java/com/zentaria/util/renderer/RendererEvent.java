/*
 * An event with a type and a sequence number, read from bytes and written as blocks.
 */
package com.zentaria.util.renderer;

public interface RendererEvent {

    int getType();

    int getSequenceNumber();

    void deserialize(byte[] eventData);

    void dispose();

    BlockSerialization createBlockSerialization();

}
