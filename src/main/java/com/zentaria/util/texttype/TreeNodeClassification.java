/*
 * Classifies a tree node as input, output or neither.
 */
package com.zentaria.util.texttype;

public enum TreeNodeClassification {

	INPUT, OUTPUT, NONE;
	
}
