/*
 * Marks a tree node's content as code or text.
 */
package com.zentaria.util.texttype;

public enum TreeNodeContentType {

	CODE,TEXT;
	
}
