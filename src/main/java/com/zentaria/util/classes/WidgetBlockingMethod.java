/*
 * Enumerates three widget blocking modes; the constants carry no data or behavior.
 */
package com.zentaria.util.classes;

public enum WidgetBlockingMethod {
	DEFAULT_NON_BLOCKED,
	NON_BLOCKED,
	BLOCKED
}
