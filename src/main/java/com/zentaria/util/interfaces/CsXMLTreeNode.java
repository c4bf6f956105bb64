package com.zentaria.util.interfaces;

import com.zentaria.util.classes.CsXMLWriter;

import java.util.EnumSet;
import java.util.Map;

/**
 * Very simple clean tree node suitable for holding contents of an
 * XML file. Accumulates text when parsing XML, so only works reliably
 * in an XML parser writable tree.
 */
public class CsXMLTreeNode extends TreeNode2 implements XmlElementSink {

    public static final String TEXTTAG = "txtelement";
    public static final String COMMENTTAG = "commentelement";

    /**
     * Text collected from the parser across addChild(String) calls. It is kept even when the node
     * also has element children.
     */
    private final StringBuilder textBuffer = new StringBuilder();

    /**
     * Copied into each node made by newInstance when it is created. Flags added later do not reach
     * existing children.
     */
    protected EnumSet<FLAGS> flags = EnumSet.noneOf(FLAGS.class);

    public CsXMLTreeNode(String type, TreeNode2 parent) {
        super(type, parent);
    }

    @Override
    public void addChild(String textContent) {
        textBuffer.append(textContent);
    }

    @Override
    public XmlElementSink endElement(String tag) {
        // A closing tag that differs from this node's type leaves the current node unchanged. For
        // the root, the returned parent may be null.
        if (getType().equals(tag)) {
            // Text becomes a TEXTTAG child only for leaf nodes. Text mixed with child elements
            // stays only in the buffer.
            if (!flags.contains(FLAGS.SKIP_ELEMENT_FOR_TEXT_CONTENT)
                && textBuffer.length() > 0 && getNoOfChildren() == 0) {
                CsXMLTreeNode newChild =
                    new CsXMLTreeNode(TEXTTAG, this);
                newChild.set(newChild.getType(), textBuffer.toString());
                addChild(newChild);
            }

            return (CsXMLTreeNode) getParent();
        } else {
            return this;
        }
    }
    
    /**
     * Keeps the text content of a leaf node as the node's own value instead of
     * wrapping it in a separate text element, and writes it back as the
     * element's text.
     */
    public CsXMLTreeNode skipElementForTextContent() {
    	this.flags.add(FLAGS.SKIP_ELEMENT_FOR_TEXT_CONTENT);
    	return this;
    }
    /**
     * Allows null attribute values to be set instead of removing the attribute.
     */
    public CsXMLTreeNode allowNullAttributes() {
    	this.flags.add(FLAGS.ALLOW_NULL_ATTRIUBUTES);
    	return this;
    }
    /**
     * Writes the text content of a leaf node as an XML comment.
     */
    public CsXMLTreeNode useElementForComments() {
    	this.flags.add(FLAGS.USE_ELEMENT_FOR_XML_COMMENTS);
    	return this;
    }

    @Override
    public XmlElementSink startElement(String tag,
                                       Map<String, String> parameterValuePairs) {
        // newInstance passes this node's flags on, so attribute handling and output mode carry
        // down the tree.
        CsXMLTreeNode newChild = (CsXMLTreeNode) this.newInstance(tag);
        for (Map.Entry<String, String> e : parameterValuePairs.entrySet()) {
            newChild.set(e.getKey(), e.getValue());
        }
        addChild(newChild);
        return newChild;
    }

    public String getStringValue() {
        return textBuffer.toString();
    }

    @Override
    public void set(String parname, String value) {
    	// By default a null value removes the attribute rather than storing null.
    	if(value == null && !flags.contains(FLAGS.ALLOW_NULL_ATTRIUBUTES))
    		remove(parname);
    	else
    		super.set(parname, value);
    }
    
    @Override
    public void toXML(CsXMLWriter writer) {
        // Only leaves with text take these branches. If both flags are set, element-with-text wins
        // over the comment form.
        if (flags.contains(FLAGS.SKIP_ELEMENT_FOR_TEXT_CONTENT)
    		&& textBuffer.length() > 0 && getNoOfChildren() == 0) {
    		writer.writeElement(getType(), getParameterValuePairs(),
    					        textBuffer.toString());
        } else if (flags.contains(FLAGS.USE_ELEMENT_FOR_XML_COMMENTS)
    		&& textBuffer.length() > 0 && getNoOfChildren() == 0) {
        	// Writes only the text; the element's tag and attributes are not written.
        	writer.writeCommentLine(textBuffer.toString());
        } else {
        	super.toXML(writer);
        }
    }

    @Override
    public TreeNode2 newInstance(String newType) {
        CsXMLTreeNode node = new CsXMLTreeNode(newType, null);
        node.flags.addAll(flags);
        return node;
    }

    @Override
    protected void copyParametersTo(TreeNode2 other) {
        // The text is appended, so any text already in the target is kept in front.
        super.copyParametersTo(other);
        ((CsXMLTreeNode) other).textBuffer.append(this.textBuffer);
    }

    @Override
    public boolean nodeEquals(TreeNode2 n2, boolean shallow) {

        if (!(n2 instanceof CsXMLTreeNode)) {
            return false;
        }
        if (this == n2) {
            return true;
        }
        CsXMLTreeNode xn2 = (CsXMLTreeNode) n2;

        // Text is compared after trimming, so whitespace at either end is ignored. Flags must
        // match exactly.
        if (!this.textBuffer.toString().trim().equals(xn2.textBuffer.toString().trim())) {
            return false;
        }
        if(!this.flags.equals(xn2.flags)) {
        	return false;
        }
        return super.nodeEquals(n2, shallow);
    }
    
    private enum FLAGS {
    	SKIP_ELEMENT_FOR_TEXT_CONTENT, ALLOW_NULL_ATTRIUBUTES, USE_ELEMENT_FOR_XML_COMMENTS 
    }

}
