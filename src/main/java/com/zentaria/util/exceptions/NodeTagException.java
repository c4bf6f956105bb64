/*
 * Signals a lookup of a node tag that is absent from a named tree, and keeps both tags available
 * beside the formatted message.
 */
package com.zentaria.util.exceptions;

public class NodeTagException extends IllegalArgumentException {

  private final String nodeTag;
  private final String treeTag;

  public NodeTagException(String nodeTag, String treeTag) {
    super("There is no node with the tag '" + nodeTag + "' in '" + treeTag + "'.");
    this.nodeTag = nodeTag;
    this.treeTag = treeTag;
  }

  public String getNodeTag() {
    return nodeTag;
  }

  public String getTreeTag() {
    return treeTag;
  }

}
