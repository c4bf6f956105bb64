/*
 * Enumerates three undo states; the constants carry no data or behavior.
 */
package com.zentaria.util.classes;

public enum UndoType {
	CANUNDO, 
	NOUNDO, 
	NOTHING_TO_UNDO;
}
