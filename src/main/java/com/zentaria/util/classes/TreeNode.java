/*
 * A generic tree in which each node carries directory data, an ordered list of child nodes and a
 * list of terminal values. Children are created only through addChild, which links each child back
 * to its parent, so a node built with the public constructor is a root. forEachNode walks the tree
 * depth-first, visiting each node before its descendants.
 */
package com.zentaria.util.classes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public class TreeNode<DirectoryDataClass,TerminalDataClass> {
	private final DirectoryDataClass data;
	private final TreeNode<DirectoryDataClass,TerminalDataClass> parent;
	private final List<TreeNode<DirectoryDataClass,TerminalDataClass>> children
			= new ArrayList<>();
	private final List<TerminalDataClass> terminals = new ArrayList<>();
	
	public TreeNode(DirectoryDataClass data) {
		this.data = data;
		this.parent = null;
	}
	
	/**
	 * Protected, so that only addChild or a subclass can attach a parent.
	 */
	protected TreeNode(DirectoryDataClass data,
			TreeNode<DirectoryDataClass,TerminalDataClass> parent) {
		this.data = data;
		this.parent = parent;
	}
	
	public TreeNode<DirectoryDataClass,TerminalDataClass> addChild(
			DirectoryDataClass data) {
		TreeNode<DirectoryDataClass,TerminalDataClass> child
				= new TreeNode<>(data,this);
		children.add(child);
		return child;
	}
	
	public void addTerminal(TerminalDataClass data) {
		terminals.add(data);
	}
	
	public TreeNode<DirectoryDataClass,TerminalDataClass> getParent() {
		return parent;
	}
	
	public DirectoryDataClass getData() {
		return data;
	}
	
	/**
	 * Returns a read-only view that reflects later additions but rejects changes from callers.
	 */
	public List<TreeNode<DirectoryDataClass,TerminalDataClass>> getChildren() {
		return Collections.unmodifiableList(children);
	}
	
	public List<TerminalDataClass> getTerminals() {
		return Collections.unmodifiableList(terminals);
	}
	
	public void forEachNode(
			Consumer<TreeNode<DirectoryDataClass,TerminalDataClass>> action) {
		action.accept(this);
		// Children are visited in the order they were added.
		children.stream().forEach(c -> c.forEachNode(action));
	}
}
