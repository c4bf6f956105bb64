package com.zentaria.util.interfaces;

import com.zentaria.util.classes.Pair2;
import com.zentaria.util.texttype.TreeNodeContentType;

/**
 * Interface implemented by nodes that collect snippet/statement, their console output and eventual error messages.
 */
public interface IJavaShellNode extends TreeNode<IJavaShellNode> {
	
	public static enum ShellNodeType {
		COMPILE_PROBLEM, ELLIPSES, EXCEPTION,  RESULT,  SNIPPET, STDOUT, 
		
		// special types for node representing a session
		SESSION_CONTENT, SESSION_CONTENT_OUTPUT, SESSION_CONTENT_HEADER
		;
		
		/**
		 * Only SNIPPET nodes hold code. Every other type, including the session types, is plain
		 * text.
		 */
		public TreeNodeContentType getContentType() {
			return switch (this) {
			case SNIPPET -> TreeNodeContentType.CODE;
			default -> TreeNodeContentType.TEXT;
			
			};
		}
	}
	public IJavaShellNode.ShellNodeType getShellNodeType();
	/**
	 * @return the shell output pairs associated with this node
	 */
	public Pair2<Integer, String> getOutputPairs();

}
