/*
 * Visitor base in which every visit overload except the BaseNode one hands the node to
 * visitChildren, which walks the children in index order and returns null. Subclasses override the
 * overloads they need and call visitChildren to keep descending. Because children are visited with
 * this same visitor, a subclass's overrides are also reached for nested nodes. Results of child
 * visits are discarded, so a subclass that needs values must gather them in the data argument or
 * in its own fields.
 */
package com.zentaria.util.classes.exprparser;

/**
 * A visitor that by default visits all children of a node and returns null.
 * Visiting a {@link BaseNode} is not supported.
 */
public class DefaultVisitor<D, R> implements ExprVisitor<D, R>
{
    @Override
    public R visit(BaseNode node, D object)
    {
        // A traversal that reaches a BaseNode aborts with this exception unless a subclass
        // overrides this overload.
        throw new UnsupportedOperationException("Method should not be used");
    }

    @Override
    public R visit(ParenthesizedNode node, D object)
    {
        return visitChildren(node, object);
    }

    @Override
    public R visit(ExprSequenceNode node, D object)
    {
        return visitChildren(node, object);
    }

    @Override
    public R visit(LogicalOrNode node, D object)
    {
        return visitChildren(node, object);
    }

    @Override
    public R visit(AndOperator node, D object)
    {
        return visitChildren(node, object);
    }

    @Override
    public R visit(ExprCompareChain node, D object)
    {
        return visitChildren(node, object);
    }

    @Override
    public R visit(ExprRelOp node, D object)
    {
        return visitChildren(node, object);
    }

    @Override
    public R visit(ExprConditional node, D object)
    {
        return visitChildren(node, object);
    }

    @Override
    public R visit(AddSubOperator node, D object)
    {
        return visitChildren(node, object);
    }

    @Override
    public R visit(ExprMultOpNode node, D object)
    {
        return visitChildren(node, object);
    }

    @Override
    public R visit(ExprMultOp node, D object)
    {
        return visitChildren(node, object);
    }

    @Override
    public R visit(UnitMultiplyNode node, D object)
    {
        return visitChildren(node, object);
    }

    @Override
    public R visit(UnitBracketNode node, D object)
    {
        return visitChildren(node, object);
    }

    @Override
    public R visit(ExprNegationNode node, D object)
    {
        return visitChildren(node, object);
    }

    @Override
    public R visit(ExprBlank node, D object)
    {
        return visitChildren(node, object);
    }

    @Override
    public R visit(SignedUnaryNode node, D object)
    {
        return visitChildren(node, object);
    }

    @Override
    public R visit(SignNode node, D object)
    {
        return visitChildren(node, object);
    }

    @Override
    public R visit(ExprPower node, D object)
    {
        return visitChildren(node, object);
    }

    @Override
    public R visit(PlainUnaryNode node, D object)
    {
        return visitChildren(node, object);
    }

    @Override
    public R visit(ExprPrimary node, D object)
    {
        return visitChildren(node, object);
    }

    @Override
    public R visit(ExprBinaryNode node, D object)
    {
        return visitChildren(node, object);
    }

    @Override
    public R visit(ExprCallNode node, D object)
    {
        return visitChildren(node, object);
    }

    @Override
    public R visit(PowerNode node, D object)
    {
        return visitChildren(node, object);
    }

    @Override
    public R visit(ExprArgSeparatorNode node, D object)
    {
        return visitChildren(node, object);
    }

    @Override
    public R visit(ExprPlaceholder node, D object)
    {
        return visitChildren(node, object);
    }

    @Override
    public R visit(MatrixNode node, D object)
    {
        return visitChildren(node, object);
    }

    @Override
    public R visit(ExprConstantNode node, D object)
    {
        return visitChildren(node, object);
    }

    @Override
    public R visit(ExprStringLiteral node, D object)
    {
        return visitChildren(node, object);
    }

    @Override
    public R visit(FunctionCallNode node, D object)
    {
        return visitChildren(node, object);
    }

    /**
     * A constant built by ComplexConstNode has no children, so this returns null at once.
     */
    @Override
    public R visit(ComplexConstNode node, D object)
    {
        return visitChildren(node, object);
    }

    @Override
    public R visit(UnitNameNode node, D object)
    {
        return visitChildren(node, object);
    }

    @Override
    public R visit(StringLiteralNode node, D object)
    {
        return visitChildren(node, object);
    }

    @Override
    public R visit(DiffOperator node, D object)
    {
        return visitChildren(node, object);
    }

    /**
     * Each child's accept dispatches back to the matching visit overload with the same data
     * object; a node without children returns null immediately.
     */
    public R visitChildren(ExprNode2 node, D object)
    {
        for (int i = 0; i < node.childCount(); i++)
            node.getChild(i).accept(this, object);
        // Always null, whatever the children returned; a subclass can override visitChildren to
        // combine child results.
        return null;
    }
}
