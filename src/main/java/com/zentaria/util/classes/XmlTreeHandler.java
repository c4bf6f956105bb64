/*
 * Forwards SAX parsing events to an XmlElementSink to build a tree: text runs become children, and
 * the start and end of each element with no namespace go to the sink, whose return value becomes
 * the sink for later events. With preserveCase false, element names, attribute names and attribute
 * values are uppercased using English locale rules. Sink errors are rethrown as SAXException.
 */
package com.zentaria.util.classes;

import com.zentaria.util.exceptions.FlException;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.zentaria.util.interfaces.XmlElementSink;

public class XmlTreeHandler extends DefaultHandler {
	
	private XmlElementSink builder;
	
	/**
	 * Stays true when the one-argument constructor is used.
	 */
	private boolean preserveCase = true;
	
	public XmlTreeHandler(XmlElementSink builder) throws FlException {
		this.builder = builder;
	}

	public XmlTreeHandler(XmlElementSink builder, boolean preserveCase) throws FlException {
		this.builder = builder;
		
		this.preserveCase = preserveCase;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		try {
			// SAX may split one text run over several calls, so the sink can receive several
			// adjacent text children.
			builder.addChild(String.copyValueOf(ch, start, length));
		} catch (FlException e) {
			throw new SAXException(e);
		}
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		try {
			// Elements with a namespace URI are skipped, and so are their end tags, but text
			// inside them is still passed on.
			if ("".equals(uri)) {
				// LinkedHashMap keeps the attributes in document order.
				Map<String, String> attMap = new LinkedHashMap<>();
				if (preserveCase) {
					for (int i = 0; i < attributes.getLength(); i++) {
						attMap.put(attributes.getQName(i), attributes.getValue(i));
					}
					builder = builder.startElement(name, attMap);
				} else {
					for (int i = 0; i < attributes.getLength(); i++) {
						attMap.put(attributes.getQName(i).toUpperCase(Locale.ENGLISH), attributes.getValue(i).toUpperCase(Locale.ENGLISH));
					}
					builder = builder.startElement(name.toUpperCase(Locale.ENGLISH), attMap);
				}
			}
		} catch (FlException e) {
			// Unlike the other handlers, this passes on only the niceString message, not the
			// exception itself.
			throw new SAXException(e.niceString());
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		try {
			if ("".equals(uri)) {
				if (preserveCase) {
					builder = builder.endElement(name);
				} else {
					builder = builder.endElement(name.toUpperCase(Locale.ENGLISH));
				}
			}
		} catch (FlException e) {
			throw new SAXException(e);
		}
	}
		
}
