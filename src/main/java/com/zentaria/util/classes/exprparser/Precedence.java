/*
 * Precedence levels used when printing, where higher binds tighter, from MAX down through
 * function, power, multiply, add, compare, OR, AND, conditional and assign to NONE.
 */
package com.zentaria.util.classes.exprparser;

public interface Precedence
{
	int PRECEDENCE_MAX = 1000; 

	int PRECEDENCE_FUNCTION = 110;
	
	int PRECEDENCE_POWER = 100;
	
	int PRECEDENCE_MULTIPLY = 95;

	int PRECEDENCE_ADD = 90;
	
	int PRECEDENCE_COMPARE = 80;
	
	int PRECEDENCE_OR = 60;

	int PRECEDENCE_AND = 50;

	int PRECEDENCE_CONDITIONAL = 40;
	
	int PRECEDENCE_ASSIGN = 10;
	
	int PRECEDENCE_NONE = 0;
	
	
}
