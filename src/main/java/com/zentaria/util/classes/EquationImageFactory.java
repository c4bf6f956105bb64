/*
 * Contract that renders an expression into an equation image file.
 */
package com.zentaria.util.classes;

public interface EquationImageFactory
{
	public EquationImage createEquationImageFile(String format, String outFileName, String expression, int fontSize, int color);
}
