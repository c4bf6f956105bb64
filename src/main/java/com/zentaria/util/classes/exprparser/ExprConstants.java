/*
 * Adds negative sentinel type codes; isErrorNode compares against ERROR_TYPE.
 */
package com.zentaria.util.classes.exprparser;

public interface ExprConstants extends ExprParserConstants
{
    int ERROR_TYPE = -1;
    int UNKNOWN_TYPE = -2;
}
