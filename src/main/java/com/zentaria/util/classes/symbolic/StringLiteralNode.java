/*
 * Prints a string literal in single quotes with inner quotes doubled, and never takes part in
 * variable renaming.
 */
package com.zentaria.util.classes.symbolic;

import java.util.ArrayList;
import java.util.Map;

public class StringLiteralNode extends TextNode {

    /* Methods */

    /**
     * Constructs a new textual string literal.
     */
    StringLiteralNode(SymbNodeFactory factory, String value) {
        super(factory, SymbNodeType.STRING, value);
    }

    @Override
    void appendExpr(StringBuilder sb) {
        sb.append('\'');
        for (int index = 0; index < text.length(); index++) {
            char c = text.charAt(index);
            if (c == '\'')
                sb.append("''");
            else
                sb.append(c);
        }
        sb.append('\'');
    }

    @Override
    SymbNode renameVars(ArrayList<Map<SymbVar, SymbVar>> indices, String wildSuffix) {
        // never a variable name
        return this;
    }

}
