/*
 * Represents a two-operand symbolic expression (arithmetic, comparison, logic, vector products and
 * the SQSUM form) and implements each rewriting pass of the symbolic engine for it. The
 * constructor sets the operator precedence that appendExpr uses to decide brackets.
 * simplifyChildren spreads scalar-vector operations over the vector elements and hands sums and
 * products to SumNode and SymbTerm. replaceChildrenC and replaceChildrenD rewrite both operands
 * first and then fold the node itself, and foldConstants merges nested powers and squared square
 * roots. substitute builds derivative expressions by the usual rules, and several passes overwrite
 * the two operand fields in place before returning either this node or a new one.
 */
package com.zentaria.util.classes.symbolic;

import com.zentaria.util.exceptions.FlException;

import java.util.ArrayList;
import java.util.Map;

public class BinaryNode extends SymbNode {

    /**
     * Operands, read and written as indices 0 and 1 by getChild and setChild; the simplification
     * passes replace them in place.
     */
    private SymbNode left;
    private SymbNode right;

    BinaryNode(SymbNodeFactory ctx, SymbNodeType nodeType, SymbNode lft, SymbNode rgt) {
        super(ctx, nodeType);
        left = lft;
        right = rgt;

        // Higher values bind tighter: POWER 110; TIMES, DIVIDE, CROSS, DOT and DBLDOT 90; PLUS,
        // MINUS and SQSUM 80; comparisons 60; AND 50; OR 40. Any other type is rejected, so only
        // these operators can be built here.
        switch (nodeType) {
            case PLUS:
            case MINUS:
            case SQSUM:
                precedence = 80;
                break;

            case TIMES:
            case DIVIDE:
            case CROSS:
                precedence = 90;
                break;

            case AND:
                precedence = 50;
                break;

            case OR:
                precedence = 40;
                break;

            case LT:
            case GT:
            case LE:
            case GE:
            case EQ:
            case NE:
                precedence = 60;
                break;

            case DOT:
            case DBLDOT:
                precedence = 90;
                break;

            case POWER:
                precedence = 110;
                break;

            default:
                throw new FlException("Internal_error_symbolic_processing");
        }
    }

    @Override
    int childCount() {
        return 2;
    }

    @Override
    SymbNode getChild(int ix) {
        if (ix == 0)
            return left;
        if (ix == 1)
            return right;
        // Only indices 0 and 1 exist, matching childCount.
        throw new IndexOutOfBoundsException();
    }

    @Override
    void setChild(int ix, SymbNode node) {
        if (ix == 0) left = node;
        else if (ix == 1) right = node;
        else throw new IndexOutOfBoundsException();
    }

    @Override
    public SymbNode simplifyChildren() {
        // A scalar constant combined with a vector is spread over the elements, e.g. 2*[a,b]
        // becomes [2*a,2*b]. This happens for every operator type, comparisons included, and the
        // resulting vector is simplified again.
        if (left.type == SymbNodeType.CONSTANT && right.type == SymbNodeType.VECTOR) {
            NodeList2 elements = new NodeList2();
            for (int i = 0; i < right.childCount(); i++) {
                elements.add(new BinaryNode(context, type,
                        left, right.getChild(i)));
            }
            return new VectorNode(context, elements).simplifyChildren();
        }
        // Mirror case with the vector on the left, e.g. [a,b]-1 becomes [a-1,b-1].
        if (left.type == SymbNodeType.VECTOR && right.type == SymbNodeType.CONSTANT) {
            NodeList2 elements = new NodeList2();
            for (int i = 0; i < left.childCount(); i++) {
                elements.add(new BinaryNode(context, type,
                        left.getChild(i), right));
            }
            return new VectorNode(context, elements).simplifyChildren();
        }
        // Sums and differences, and products and quotients, are rebuilt as their dedicated node
        // types. Every other operator keeps this node and only simplifies its operands in place.
        switch (type) {
            case PLUS:
            case MINUS:
                return new SumNode(context, flattenAssoc());

            case TIMES:
            case DIVIDE:
                return new SymbTerm(context, normalizeSign(), false);
        }
        left = left.simplifyChildren();
        right = right.simplifyChildren();
        return this;
    }

    @Override
    SymbNode replaceChildrenC() {
        // Operands are rewritten first, so squares they produce are seen by the check below.
        left = left.replaceChildrenC();
        right = right.replaceChildrenC();
        // x^2+y^2, with both exponents the constant 2, collapses into a single SQSUM(x,y). Other
        // shapes, such as x^2-y^2 or x^3+y^2, are returned unchanged.
        if (type == SymbNodeType.PLUS &&
                left.getType() == SymbNodeType.POWER &&
                right.getType() == SymbNodeType.POWER) {
            BinaryNode leftPow = (BinaryNode) left;
            BinaryNode rightPow = (BinaryNode) right;
            SymbNode leftExp = leftPow.getChild(1);
            SymbNode rightExp = rightPow.getChild(1);
            if (leftExp.getType() == SymbNodeType.CONSTANT && leftExp.toNumber().equalsValue(2.0) &&
                    rightExp.getType() == SymbNodeType.CONSTANT && rightExp.toNumber().equalsValue(2.0)) {
                return new BinaryNode(context, SymbNodeType.SQSUM,
                        leftPow.getChild(0), rightPow.getChild(0));
            }
        }
        return this;
    }

    @Override
    SymbNode replaceChildrenD() {

        left = left.replaceChildrenD();
        right = right.replaceChildrenD();

        SymbNodeType lt = left.getType();
        SymbNodeType rt = right.getType();

        String str_lt = null;
        String str_rt = null;
        Number num_lt = null;
        Number num_rt = null;

        // Folding needs at least one constant or string operand; two symbolic operands leave the
        // node as it is.
        if (lt != SymbNodeType.CONSTANT && rt != SymbNodeType.CONSTANT &&
                lt != SymbNodeType.STRING && rt != SymbNodeType.STRING)
            return this;
        // Only the field matching the operand's kind is filled, so a null str_ or num_ value means
        // that operand is of another kind.
        switch (lt) {
            case STRING:
                str_lt = ((TextNode) left).getText();
                break;

            case CONSTANT:
                num_lt = left.toNumber();
        }
        switch (rt) {
            case STRING:
                str_rt = ((TextNode) right).getText();
                break;

            case CONSTANT:

                num_rt = right.toNumber();
        }
        // When either side is text, EQ and NE fold to 1 or 0. A string compared with a non-string
        // counts as unequal, so "a"==3 gives 0 and "a"!=3 gives 1. Other operators fall through to
        // the checks below.
        if (str_lt != null || str_rt != null) {
            final boolean eq = str_lt != null && str_lt.equals(str_rt);
            switch (type) {
                case EQ:
                    return context.constant(eq ? 1 : 0);

                case NE:
                    return context.constant(eq ? 0 : 1);
            }
        }
        switch (type) {
            case POWER:
                // Identity exponents: x^0 becomes 1, x^1 becomes x and x^-1 becomes 1/x, whatever
                // x is.
                if (rt == SymbNodeType.CONSTANT) {
                    double y = num_rt.toDouble();
                    if (y == 0)
                        return context.constant(1.0);
                    if (y == 1)
                        return left;
                    if (y == -1)
                        return new BinaryNode(context, SymbNodeType.DIVIDE,
                                context.constant(1.0), left);
                }

                if (lt == SymbNodeType.CONSTANT &&
                        rt == SymbNodeType.CONSTANT) {
                    // Both sides are constant, so the power is evaluated, e.g. 2^3 becomes the
                    // constant 8. If the power operation throws, the node is left symbolic.
                    try {
                        return new ConstantNode(context, num_lt.power(num_rt));
                    } catch (FlException ex) {}
                }

                break;

            case LT:
            case GT:
            case LE:
            case GE:
            case EQ:
            case NE:
                // Comparisons fold only when both sides are constant, giving 1 for true and 0 for
                // false, e.g. 2<3 gives 1.
                if (lt != SymbNodeType.CONSTANT ||
                        rt != SymbNodeType.CONSTANT)
                    return this;
                boolean cmpResult = false;
                switch (type) {
                    case LT:
                        cmpResult = num_lt.isLess(num_rt);
                        break;

                    case GT:
                        cmpResult = num_lt.isGreater(num_rt);
                        break;

                    case LE:
                        cmpResult = num_lt.isNotGreater(num_rt);
                        break;

                    case GE:
                        cmpResult = num_lt.isNotLess(num_rt);
                        break;

                    case EQ:
                        cmpResult = num_lt.isEqual(num_rt);
                        break;

                    case NE:
                        cmpResult = !num_lt.isEqual(num_rt);
                        break;
                }
                return context.constant(cmpResult ? 1 : 0);

            case AND:
            case OR:
                // One constant operand can be enough to decide the result.
                if (lt != SymbNodeType.CONSTANT && rt != SymbNodeType.CONSTANT)
                    return this;

                Boolean leftVal = !context.isZero(left);
                Boolean rightVal = !context.isZero(right);

                // A NaN constant has no truth value, so the node stays.
                if (num_lt != null && num_lt.isNaN() ||
                        num_rt != null && num_rt.isNaN())
                    return this;

                boolean boolResult = false;
                switch (type) {
                    // A true constant cannot decide AND against a symbolic operand, so 1&&x stays.
                    // 0&&x folds to 0, and two constants fold fully.
                    case AND:
                        if ((leftVal && rt != SymbNodeType.CONSTANT) ||
                                (rightVal && lt != SymbNodeType.CONSTANT))
                            return this;
                        boolResult = leftVal && rightVal;
                        break;

                    case OR:
                        // Mirror of AND: a false constant leaves 0||x unchanged, while 1||x folds
                        // to 1.
                        if ((!leftVal && rt != SymbNodeType.CONSTANT) ||
                                (!rightVal && lt != SymbNodeType.CONSTANT))
                            return this;
                        boolResult = leftVal || rightVal;
                        break;
                }
                return context.constant(boolResult ? 1 : 0);
        }

        return this;
    }

    @Override
    SymbNode.Result foldConstants(boolean logicOperands) {
        // Operands are folded first, and the node reports a change if either operand changed.
        Result leftRes = left.foldConstants(logicOperands);
        Result rightRes = right.foldConstants(logicOperands);
        boolean changed = leftRes.changed || rightRes.changed;
        left = leftRes.node;
        right = rightRes.node;

        // (a^m)^n, with m and n integer-valued constants, becomes a^(m*n), e.g. (x^2)^3 becomes
        // x^(2*3). A fractional or symbolic exponent blocks the merge.
        if (type == SymbNodeType.POWER &&
                left.getType() == SymbNodeType.POWER) {

            boolean canSimplify = true;

            for (SymbNode op : new SymbNode[] {left.getChild(1), right}) {
                if (op.getType() == SymbNodeType.CONSTANT) {
                    double aval = op.toNumber().toDouble();
                    canSimplify = canSimplify && aval == Math.round(aval);
                } else {
                    canSimplify = false;
                }
            }

            if (canSimplify) {
                BinaryNode exp = new BinaryNode(context, SymbNodeType.TIMES,
                        left.getChild(1), right);
                BinaryNode node = new BinaryNode(context, SymbNodeType.POWER,
                        left.getChild(0), exp);
                return new Result(node, true);
            }
        }

        // sqrt(x)^n, with a single argument and an even integer n, becomes x^(n/2), e.g. sqrt(x)^4
        // gives x^2. sqrt(x)^2 becomes x itself.
        if (type == SymbNodeType.POWER &&
                left.getType() == SymbNodeType.FUNC_CALL &&
                right.getType() == SymbNodeType.CONSTANT) {
            FunctionCallNode lf = (FunctionCallNode) left;
            boolean canSimplify = lf.childCount() == 1;
            canSimplify = canSimplify && "sqrt".equals(lf.getName());
            if (canSimplify) {
                double rval = right.toNumber().toDouble();
                canSimplify = rval == (int) rval && ((int) rval) % 2 == 0;
                // The constant must also compare equal to the Number rebuilt from its double
                // value.
                if (canSimplify && right.toNumber().isEqual(new Number(rval))) {
                    SymbNode arg;

                    if (rval == 2)
                        arg = lf.getChild(0);
                    else
                        arg = new BinaryNode(context, SymbNodeType.POWER,
                                lf.getChild(0),
                                new ConstantNode(context, new Number(rval / 2)));

                    return new Result(arg, true);
                }
            }
        }

        return new Result(this, changed);
    }

    @Override
    SymbNode substitute(SymbVar variable) {
        // Builds the derivative of this node with respect to variable by the usual rules, calling
        // substitute on the operands to get their own derivatives.
        switch (type) {
            // d(a^2+b^2) is built as 2*(a*a'+b*b').
            case SQSUM: {
                SymbNode df_left = left.substitute(variable);
                BinaryNode term_1 = new BinaryNode(context, SymbNodeType.TIMES, left, df_left);
                SymbNode df_right = right.substitute(variable);
                BinaryNode term_2 = new BinaryNode(context, SymbNodeType.TIMES, right, df_right);
                BinaryNode sum = new BinaryNode(context, SymbNodeType.PLUS, term_1, term_2);
                return new BinaryNode(context, SymbNodeType.TIMES, context.constant(2.0), sum);
            }

            case PLUS:
            case MINUS:
            case TIMES:
            case DIVIDE:
                // The node is first converted to its sum or product form, and that form builds the
                // derivative.
                return simplifyChildren().substitute(variable);

            case POWER: {
                // c^0 with a constant base gives 0 directly.
                if (right.getType() == SymbNodeType.CONSTANT &&
                        right.toNumber().equalsValue(0.0) &&
                        left.isConstant())
                    return context.constant(0.0);
                // General power rule d(f^g) = f^g*(g/f*f' + log(f)*g'), reusing this node itself
                // as the f^g factor.
                BinaryNode term1 = new BinaryNode(context, SymbNodeType.DIVIDE, right, left);
                SymbNode df_base = left.substitute(variable);
                BinaryNode mult_1 = new BinaryNode(context, SymbNodeType.TIMES, term1, df_base);

                FunctionCallNode logfunc = new FunctionCallNode(context, "log", left);
                SymbNode df_exp = right.substitute(variable);
                BinaryNode mult_2 = new BinaryNode(context, SymbNodeType.TIMES, logfunc, df_exp);

                BinaryNode sum = new BinaryNode(context, SymbNodeType.PLUS, mult_1, mult_2);
                return new BinaryNode(context, SymbNodeType.TIMES, this, sum);
            }

            // Comparison and logic results are piecewise constant, so their derivative is 0.
            case LT:
            case GT:
            case LE:
            case GE:
            case EQ:
            case NE:
            case AND:
            case OR:
                return context.constant(0.0);
        }

        // CROSS, DOT and DBLDOT have no rule here and throw.
        throw new FlException("Internal_error_symbolic_processing");
    }

    @Override
    SymbNode unwrap() {
        // A new node is always built, even when the operands come back unchanged.
        return new BinaryNode(context, type, left.unwrap(), right.unwrap());
    }

    @Override
    void appendExpr(StringBuilder sb) {
        // SQSUM prints back as a^2+b^2, with each operand bracketed as a power base would be.
        if (type == SymbNodeType.SQSUM) {
            left.appendWithPrecedence(sb, 110);
            sb.append("^2+");
            right.appendWithPrecedence(sb, 110);
            sb.append("^2");
        } else {
            // The right operand is given one more than this node's precedence, so equal-precedence
            // operators print as left-associative: a-(b-c) needs its brackets where (a-b)-c does
            // not. This also holds for POWER.
            left.appendWithPrecedence(sb, precedence);

            String op = "";
            switch (type) {
                case PLUS:
                    op = "+";
                    break;
                case MINUS:
                    op = "-";
                    break;

                case TIMES:
                    op = "*";
                    break;
                case DIVIDE:
                    op = "/";
                    break;
                case POWER:
                    op = "^";
                    break;

                case LT:
                    op = "<";
                    break;
                case GT:
                    op = ">";
                    break;
                case LE:
                    op = "<=";
                    break;
                case GE:
                    op = ">=";
                    break;
                case EQ:
                    op = "==";
                    break;
                case NE:
                    op = "!=";
                    break;

                case AND:
                    op = "&&";
                    break;
                case OR:
                    op = "||";
                    break;

                case CROSS:
                    op = "\u00D7";
                    break;
                case DOT:
                    op = "\u00B7";
                    break;
                case DBLDOT:
                    op = ":";
                    break;

                default:
                    break;
            }

            sb.append(op);
            right.appendWithPrecedence(sb, precedence + 1);
        }
    }

    @Override
    SymbNode renameVars(ArrayList<Map<SymbVar, SymbVar>> symbRulesses, String ddler) {
        SymbNode newLeft = left.renameVars(symbRulesses, ddler);
        SymbNode newRight = right.renameVars(symbRulesses, ddler);

        // This node is returned when neither operand was renamed, so unchanged subtrees stay
        // shared.
        if (newLeft == left && newRight == right)
            return this;
        return new BinaryNode(context, getType(), newLeft, newRight);
    }
}
