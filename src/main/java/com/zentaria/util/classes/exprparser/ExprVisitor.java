/*
 * Declares one visit overload per concrete expression node class, giving double dispatch over a
 * parsed tree. Each node's accept calls visitor.visit(this, data); because this has the node's own
 * static type, Java binds the matching overload at compile time, as ExprBinaryNode and
 * ExprCallNode show. D is the context the caller passes through a walk, and R is what each visit
 * returns.
 */
package com.zentaria.util.classes.exprparser;

/**
 * Every method is abstract, so an implementer must handle all node classes, and adding a node
 * class means adding an overload here and in every implementer.
 */
public interface ExprVisitor <D, R>
{
   public abstract R visit (BaseNode node, D data);
   public abstract R visit (ParenthesizedNode node, D data);
   public abstract R visit (ExprSequenceNode node, D data);
   public abstract R visit (LogicalOrNode node, D data);
   public abstract R visit (AndOperator node, D data);
   public abstract R visit (ExprCompareChain node, D data);
   public abstract R visit (ExprRelOp node, D data);
   public abstract R visit (ExprConditional node, D data);
   public abstract R visit (AddSubOperator node, D data);
   public abstract R visit (ExprMultOpNode node, D data);
   public abstract R visit (ExprMultOp node, D data);
   public abstract R visit (UnitMultiplyNode node, D data);
   public abstract R visit (UnitBracketNode node, D data);
   public abstract R visit (ExprNegationNode node, D data);
   public abstract R visit (ExprBlank node, D data);
   public abstract R visit (SignedUnaryNode node, D data);
   public abstract R visit (SignNode node, D data);
   public abstract R visit (ExprPower node, D data);
   public abstract R visit (PlainUnaryNode node, D data);
   public abstract R visit (ExprPrimary node, D data);
   public abstract R visit (ExprBinaryNode node, D data);
   public abstract R visit (ExprCallNode node, D data);
   public abstract R visit (PowerNode node, D data);
   public abstract R visit (ExprArgSeparatorNode node, D data);
   public abstract R visit (ExprPlaceholder node, D data);
   public abstract R visit (MatrixNode node, D data);
   public abstract R visit (ExprConstantNode node, D data);
   public abstract R visit (ExprStringLiteral node, D data);
   public abstract R visit (FunctionCallNode node, D data);
   public abstract R visit (ComplexConstNode node, D data);
   public abstract R visit (UnitNameNode node, D data);
   public abstract R visit (StringLiteralNode node, D data);
   public abstract R visit (DiffOperator node, D data);
}
