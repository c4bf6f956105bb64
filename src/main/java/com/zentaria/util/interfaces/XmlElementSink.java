package com.zentaria.util.interfaces;

import java.util.Map;

/**
 * Receives element start and end events and child data while XML is parsed.
 * The event methods return the sink that receives the events of the next level.
 */
public interface XmlElementSink {
    XmlElementSink startElement(String aElementName, Map<String, String> aAttributes);
    XmlElementSink endElement(String aElementName);

    /**
     * Child data arrives as a plain string, separate from the element events.
     */
    void addChild(String aChild);
}
