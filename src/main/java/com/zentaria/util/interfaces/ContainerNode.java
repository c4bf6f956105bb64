/*
 * Base for tree nodes that keep a dot-free tag, a parent and an ordered child list. appendTo
 * writes the node's own content through appendContent and then each child in turn, depth first,
 * and toString collects that into one string. getFullTag joins tags up the parent chain.
 */
package com.zentaria.util.interfaces;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple container {@link TreeNode} implementation with automatic 'id' generation for children.
 *
 * @param <T> The generic type of this {@link ContainerNode} children
 */
public abstract class ContainerNode<T extends TreeNode<T>> implements TreeNode<T> {
  private final String tag;
  private final List<T> children = new ArrayList<>();
  private int nextIdCounter = 0;
  protected String description;
  protected final T parent;

  protected static final int MAX_LENGTH = 10000;
  
  protected abstract void appendContent(StringBuilder sb);
  
  
  @Override
  public void appendTo(StringBuilder sb) {
	appendContent(sb);
    for(TreeNode<T> child : children) {
    	child.appendTo(sb);
    }
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    appendTo(sb);
    return sb.toString();
  }

  public ContainerNode(T parent, String tag) {
	// Tags containing a dot are rejected because getFullTag uses dots as separators.
	if(tag.contains(".")) {
      throw new IllegalStateException("Invalid tag: " + tag);
	}
    this.parent = parent;
    this.tag = tag;
  }

  // dot-separated tags from the root down to this node
  @Override
  public String getFullTag() {
    if (parent == null) {
      return tag;
    }
    return parent.getFullTag() + "." + tag;
  }

  @Override
  public String getShortContent() {
    String _value = getContent();
    // Content longer than MAX_LENGTH is cut to 10000 characters plus "...", so the result can be
    // 10003 characters long.
    if (_value.length() > MAX_LENGTH) {
      _value = _value.substring(0, MAX_LENGTH);
      _value = _value + "...";
    }
    return _value;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public boolean hasChildren() {
    return !children.isEmpty();
  }

  @Override
  public List<T> getChildren() {
    // Returns a copy, so callers may change the list without affecting this node.
    ArrayList<T> childrenCopy = new ArrayList<>();
    childrenCopy.addAll(children);
    return childrenCopy;
  }

  public int nextId() {
    // Post-increment: the first call returns 0, and the counter is per node and independent of
    // addChild.
    return nextIdCounter++;
  }

  public void addChild(T _treeNode) {
    children.add(_treeNode);
  }

  public void removeChild(T _treeNode) {
    children.remove(_treeNode);
  }

  public T getParent() {
    return parent;
  }
}
