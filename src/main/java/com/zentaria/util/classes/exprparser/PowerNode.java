package com.zentaria.util.classes.exprparser;

//***********************************************************************************
public class PowerNode extends NaryOperator
//***********************************************************************************
{
    // Method
    //----------------------------------------------------------------------
    public PowerNode(int type)
    //----------------------------------------------------------------------
    {
        super(type);
    }

    @Override
    public ExprNode2 newInstance()
    {
        return new PowerNode(PAREN);
    }

    @Override
    public Object accept(ExprVisitor visitor, Object object)
    {
        return visitor.visit(this, object);
    }

    @Override
    public int precedence()
    {
        return 1000;
    }

    @Override
    public void setPositionRecursive(final int positionInParent, final int parserPosition)
    {
        // Unlike the base class, only child 1 is visited. It is then moved into the parent's slot
        // positionInParent, replacing this node there, so a parent is required.
        this.getChildNode(1).setPositionRecursive(1, parserPosition);
        // Moves the second child into the parent at the given index.
        this.getChildNode(1).attachTo(this.getParentNode(), positionInParent);
    }
}
