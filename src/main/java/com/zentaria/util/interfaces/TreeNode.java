package com.zentaria.util.interfaces;

import java.util.List;

/**
 * A node of a tree of text content, such as the nodes of a Java shell session.
 *
 * @param <T> the type of the children
 */
public interface TreeNode<T extends TreeNode<T>> {

  public void appendTo(StringBuilder sb);

  public String getFullTag();

  public String getContent();

  public String getShortContent();

  public String getDescription();

  public boolean hasChildren();

  public List<T> getChildren();
}
