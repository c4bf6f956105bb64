package com.zentaria.util.classes.exprparser;

import com.zentaria.util.exceptions.FlException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * The node ids such as START and OR, and the tokenImage table passed to ParseException, are not
 * declared in this class, so they come from the two implemented constants interfaces.
 */
public class ExprParser implements ExprTokenConstants, ExprParserConstants {
    /**
     * Shared by every rule method. Each one opens a mark here before parsing its operands and
     * closes or unwinds it before returning, so the marks nest the same way the calls do. The
     * reinit methods clear it, but parse and parseBlock do not.
     */
    protected NodeStack nodeScope = new NodeStack();
    /**
     * Supplies tokens on demand. consumeToken, advanceToken, getTokenAt, peekTokenKind and
     * scanNextToken all read from it, and each appends what it reads to the next chain of the last
     * cached token, so later reads reuse those tokens instead of reading again.
     */
    public ExprTokenManager tokenManager;
    /**
     * Null when the instance is built from a token manager alone. reinitReader creates one in that
     * case, but reinitStream does not.
     */
    CharStream charStream;
    /**
     * The last consumed token. It starts as an empty Token placed before the first real token.
     * Tokens read ahead for lookahead hang off its next chain, and a failed consumeToken restores
     * it so that error reports start from the last accepted token.
     */
    public Token currentToken;
    /**
     * Set by peekTokenKind to the value currentToken.next had before that call.
     */
    public Token peekToken;
    /**
     * Holds the kind last returned by peekTokenKind. It is set back to -1 by every advance, by the
     * constructors and by the reinit methods.
     */
    private int jjNewStateCnt;
    /**
     * The cursor of the running predicate scan. Predicates save it and restore it to try several
     * alternatives from the same token, so it can fall behind scanToken.
     */
    private Token lookaheadToken;
    /**
     * The furthest token the running scan has reached. While lookaheadToken equals it, each scan
     * step reads a new token and uses up one unit of lookaheadDepth. While lookaheadToken is
     * behind it, scan steps only re-walk tokens that were already read.
     */
    private Token scanToken;
    /**
     * The number of new tokens the running scan may still read. Each lookahead method sets it to
     * the requested depth. When it reaches 0 on a matching token at the frontier, scanNextToken
     * throws lookaheadSuccess to end the scan as a match.
     */
    private int lookaheadDepth;
    /**
     * The number of tokens consumed since construction or the last reinit. recordState and
     * generateLookaheadSet compare ParseState.depth with it to tell which recorded lookaheads
     * reached past the current token.
     */
    private int tokenPosition;

    /**
     * Reads one line from standard input, parses it with ExpressionUtil.parseExpression, and
     * prints the tree dump followed by the prefix form. If parsing fails, it prints the
     * FlException text instead.
     */
    public static void main(String[] args) {
        System.out.print("Expression: ");
        StringBuilder stringBuilder = new StringBuilder();
        while (true) {
            int ch;
            try {
                ch = System.in.read();
            } catch (IOException e) {
                break;
            }
            // Any code below 32 ends the input. This covers line breaks and also the -1 that read
            // returns at end of stream. Example: for the input 1+2 followed by a newline, the text
            // is 1+2 and the newline is not appended.
            if (ch < 32) {
                break;
            }
            stringBuilder.append((char) ch);
        }
        try {
            // If parseExpression throws FlException, neither dumpTree nor the prefix line runs,
            // and only the exception text is printed.
            ExprNode2 expressionNode = ExpressionUtil.parseExpression(stringBuilder.toString(), true);
            expressionNode.dumpTree("");
            StringBuilder stringBuilder2 = new StringBuilder();
            // appendPrefix writes into the builder it is given, and the builder is then printed
            // after the label.
            expressionNode.appendPrefix(stringBuilder2);
            System.out.println(new StringBuilder("Prefix: ").append((Object) stringBuilder2).toString());
        } catch (FlException flException) {
            System.out.println(flException.toString());
        }
    }

    /**
     * Stamps the node with the line and column of the next unconsumed token, which is where the
     * rule is about to start reading. getTokenAt(1) may read that token from the token manager and
     * cache it. Each node passed in must be an ExprNode2, or the cast throws ClassCastException.
     */
    private void pushNode(ExprNode exprNode) {
        Token nextToken = getTokenAt(1);
        ((ExprNode2) exprNode).setPosition(nextToken.beginLine, nextToken.beginColumn);
    }

    private void popNode(ExprNode exprNode) {
    }

    /**
     * Parses one expression with an optional kind-1 token on either side, then requires kind 0.
     * Returns the ParenthesizedNode built with id 0.
     */
    public final ParenthesizedNode parse() throws ParseException {
        // This node is the root that parse returns to its caller.
        ParenthesizedNode parenthesizedNode = new ParenthesizedNode(START);
        // True while this node's scope is still open on nodeScope. The catch and finally blocks
        // read it to choose between unwinding the scope, popping it, or closing it.
        boolean jjtc000 = true;
        nodeScope.openMark(parenthesizedNode);
        pushNode(parenthesizedNode);
        try {
            // Each optional token has its own lookahead method, and the number in its name also
            // selects the parseStates slot in which its scan is recorded.
            if (lookahead0(2)) {
                consumeToken(1);
            }
            // At least one expression is required. On empty input, parseValue finds no alternative
            // and throws from inside this call.
            parseExpression();
            if (lookahead1(2)) {
                consumeToken(1);
            }
            // Any token other than kind 0 after the expression and the optional kind-1 token raises
            // a ParseException.
            consumeToken(0);
            // The scope is closed before the return and the flag is cleared, so the finally block
            // does not close it a second time.
            nodeScope.reduceOrDiscard(parenthesizedNode, true);
            jjtc000 = false;
            if (nodeScope.isReduced()) {
                popNode(parenthesizedNode);
            }
            if ("" != null) {
                return parenthesizedNode;
            }
        } catch (Throwable th) {
            // If the scope was still open, it is unwound with unwindMark and the flag is cleared
            // so that finally leaves it alone. Otherwise the scope had already been closed, and
            // nodeScope.pop() is called instead.
            if (jjtc000) {
                nodeScope.unwindMark(parenthesizedNode);
                jjtc000 = false;
            } else {
                nodeScope.pop();
            }
            // Rethrows the exception with its original type. The only checked exception the try
            // body can throw is ParseException, so anything that is neither a RuntimeException nor
            // a ParseException reaches the last line as an Error.
            if (th instanceof RuntimeException) {
                throw ((RuntimeException) th);
            }
            if (th instanceof ParseException) {
                throw ((ParseException) th);
            }
            throw ((Error) th);
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(parenthesizedNode, true);
                if (nodeScope.isReduced()) {
                    popNode(parenthesizedNode);
                }
            }
        }
        throw new Error("Missing return statement in function");
    }

    /**
     * Parses one or more expressions separated by kind-2 tokens, with an optional kind-1 token at
     * each end, then requires kind 0.
     */
    public final ExprSequenceNode parseBlock() throws ParseException {
        ExprSequenceNode exprSequenceNode = new ExprSequenceNode(LIST_START);
        boolean jjtc000 = true;
        nodeScope.openMark(exprSequenceNode);
        pushNode(exprSequenceNode);
        try {
            // Uses lookahead2, a slot separate from parse's lookahead0, even though both test for
            // the same single kind-1 token.
            if (lookahead2(2)) {
                consumeToken(1);
            }
            // As in parse, an input with no expression fails here. An empty block is rejected.
            parseExpression();
            // Two tokens are checked: kind 2 and the start of an expression. A kind-2 token not
            // followed by an expression ends the loop, and kind 0 then fails on it.
            while (lookahead3(2)) {
                consumeToken(2);
                parseExpression();
            }
            // Example with kinds 27, 2, 27, 0: the first expression reads the 27, lookahead3 sees
            // 2 then 27 and runs the loop once, the loop check then sees 0 and stops, and kind 0
            // is consumed below.
            if (lookahead4(2)) {
                consumeToken(1);
            }
            consumeToken(0);
            nodeScope.reduceOrDiscard(exprSequenceNode, true);
            jjtc000 = false;
            if (nodeScope.isReduced()) {
                popNode(exprSequenceNode);
            }
            if ("" != null) {
                return exprSequenceNode;
            }
        } catch (Throwable th) {
            if (jjtc000) {
                nodeScope.unwindMark(exprSequenceNode);
                jjtc000 = false;
            } else {
                nodeScope.pop();
            }
            if (th instanceof RuntimeException) {
                throw ((RuntimeException) th);
            }
            if (th instanceof ParseException) {
                throw ((ParseException) th);
            }
            throw ((Error) th);
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(exprSequenceNode, true);
                if (nodeScope.isReduced()) {
                    popNode(exprSequenceNode);
                }
            }
        }
        throw new Error("Missing return statement in function");
    }

    /**
     * This is the top of the rule chain. parse, parseBlock, parseUnitModifier,
     * parseParenthesizedExpression and parseFunctionCall all come back here for nested
     * expressions.
     */
    public final void parseExpression() throws ParseException {
        parseOrExpression();
    }

    /**
     * Vector elements differ from ordinary expressions only at the additive level.
     * parseAdditiveExpressionInVector takes no kind-1 token before its operator, which leaves that
     * token free to act as an element separator in parseVector.
     */
    public final void parseVectorElement() throws ParseException {
        parseOrExpressionInVector();
    }

    /**
     * parseAndExpression, then zero or more operator pairs: parseOrOperator followed by
     * parseAndExpression, with kind 1 optional around each operator. All pairs are read inside the
     * same node scope.
     */
    public final void parseOrExpression() throws ParseException {
        boolean jjtc000 = true;
        // The loop below reads its operands through parseAndExpression, so operators of the lower
        // levels are always grouped before any kind-9 operator is considered.
        LogicalOrNode logicalOrNode = new LogicalOrNode(OR);
        nodeScope.openMark(logicalOrNode);
        pushNode(logicalOrNode);
        try {
            parseAndExpression();
            // lookahead5 follows optional kind 1, kind 9, optional kind 1 and the start of an
            // and-expression, but stops after two tokens. Example: for kinds 9 then 0, the second
            // token fits nothing, so the loop ends and the 9 is left for the caller. For kinds 1,
            // 9, 5, both checked tokens match, so the loop is entered and any later mismatch
            // throws inside the body instead of ending the loop.
            while (lookahead5(2)) {
                if (lookahead6(2)) {
                    consumeToken(1);
                }
                parseOrOperator();
                if (lookahead7(2)) {
                    consumeToken(1);
                }
                parseAndExpression();
            }
        } catch (Throwable th) {
            // This catch follows the same pattern as in parse. Here the try block never clears the
            // flag, so an exception always takes the unwindMark branch.
            if (jjtc000) {
                nodeScope.unwindMark(logicalOrNode);
                jjtc000 = false;
            } else {
                nodeScope.pop();
            }
            if (th instanceof RuntimeException) {
                throw ((RuntimeException) th);
            }
            if (th instanceof ParseException) {
                throw ((ParseException) th);
            }
            throw ((Error) th);
        } finally {
            // In these loop rules the try block never closes the scope. The scope is therefore
            // closed here on a normal return, while on an exception the catch has already cleared
            // the flag.
            if (jjtc000) {
                nodeScope.reduceOrDiscard(logicalOrNode, true);
                if (nodeScope.isReduced()) {
                    popNode(logicalOrNode);
                }
            }
        }
    }

    /**
     * Same shape as parseOrExpression, over parseAndExpressionInVector and also with kind-9
     * operators from parseOrOperator. It is reached only through parseVectorElement, which
     * parseVector uses for its elements.
     */
    public final void parseOrExpressionInVector() throws ParseException {
        boolean jjtc000 = true;
        LogicalOrNode logicalOrNode = new LogicalOrNode(OR);
        nodeScope.openMark(logicalOrNode);
        pushNode(logicalOrNode);
        try {
            parseAndExpressionInVector();
            // Uses its own slots 8 to 10. Their predicates reach down through the in-vector rules,
            // so the two-token checks follow the vector grammar.
            while (lookahead8(2)) {
                if (lookahead9(2)) {
                    consumeToken(1);
                }
                parseOrOperator();
                if (lookahead10(2)) {
                    consumeToken(1);
                }
                parseAndExpressionInVector();
            }
        } catch (Throwable th) {
            if (jjtc000) {
                nodeScope.unwindMark(logicalOrNode);
                jjtc000 = false;
            } else {
                nodeScope.pop();
            }
            if (th instanceof RuntimeException) {
                throw ((RuntimeException) th);
            }
            if (th instanceof ParseException) {
                throw ((ParseException) th);
            }
            throw ((Error) th);
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(logicalOrNode, true);
                if (nodeScope.isReduced()) {
                    popNode(logicalOrNode);
                }
            }
        }
    }

    /**
     * Consumes kind 9 without opening a node, so the operator's text is not stored on any node by
     * this rule.
     */
    public final void parseOrOperator() throws ParseException {
        consumeToken(9);
    }

    /**
     * parseRelationalExpression, then zero or more kind-10 operators from parseAndOperator, each
     * followed by parseRelationalExpression. Kind 1 is optional around the operator.
     */
    public final void parseAndExpression() throws ParseException {
        boolean jjtc000 = true;
        AndOperator andOperator = new AndOperator(AND);
        nodeScope.openMark(andOperator);
        pushNode(andOperator);
        try {
            parseRelationalExpression();
            // lookahead11 follows optional kind 1, kind 10, optional kind 1 and the start of a
            // relational expression, and stops after two tokens.
            while (lookahead11(2)) {
                if (lookahead12(2)) {
                    consumeToken(1);
                }
                parseAndOperator();
                if (lookahead13(2)) {
                    consumeToken(1);
                }
                parseRelationalExpression();
            }
        } catch (Throwable th) {
            if (jjtc000) {
                nodeScope.unwindMark(andOperator);
                jjtc000 = false;
            } else {
                nodeScope.pop();
            }
            if (th instanceof RuntimeException) {
                throw ((RuntimeException) th);
            }
            if (th instanceof ParseException) {
                throw ((ParseException) th);
            }
            throw ((Error) th);
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(andOperator, true);
                if (nodeScope.isReduced()) {
                    popNode(andOperator);
                }
            }
        }
    }

    /**
     * Same shape as parseAndExpression, over parseRelationalExpressionInVector. It is used from
     * parseOrExpressionInVector.
     */
    public final void parseAndExpressionInVector() throws ParseException {
        boolean jjtc000 = true;
        AndOperator andOperator = new AndOperator(AND);
        nodeScope.openMark(andOperator);
        pushNode(andOperator);
        try {
            parseRelationalExpressionInVector();
            // Uses slots 14 to 16, whose predicates reach into the vector forms of the lower
            // rules.
            while (lookahead14(2)) {
                if (lookahead15(2)) {
                    consumeToken(1);
                }
                parseAndOperator();
                if (lookahead16(2)) {
                    consumeToken(1);
                }
                parseRelationalExpressionInVector();
            }
        } catch (Throwable th) {
            if (jjtc000) {
                nodeScope.unwindMark(andOperator);
                jjtc000 = false;
            } else {
                nodeScope.pop();
            }
            if (th instanceof RuntimeException) {
                throw ((RuntimeException) th);
            }
            if (th instanceof ParseException) {
                throw ((ParseException) th);
            }
            throw ((Error) th);
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(andOperator, true);
                if (nodeScope.isReduced()) {
                    popNode(andOperator);
                }
            }
        }
    }

    /**
     * Like parseOrOperator, this consumes kind 10 without opening a node.
     */
    public final void parseAndOperator() throws ParseException {
        consumeToken(10);
    }

    /**
     * parseAdditiveExpression, then zero or more pairs of parseRelationalOperator and
     * parseAdditiveExpression. parseRelationalOperator accepts kinds 11 to 16.
     */
    public final void parseRelationalExpression() throws ParseException {
        boolean jjtc000 = true;
        ExprCompareChain exprCompareChain = new ExprCompareChain(REL);
        nodeScope.openMark(exprCompareChain);
        pushNode(exprCompareChain);
        try {
            parseAdditiveExpression();
            // Example with kinds 29, 11, 29, 12, 29: each pass of the loop consumes one operator
            // through parseRelationalOperator and one operand, so both comparisons are read while
            // the single exprCompareChain scope is open.
            while (lookahead17(2)) {
                if (lookahead18(2)) {
                    consumeToken(1);
                }
                parseRelationalOperator();
                if (lookahead19(2)) {
                    consumeToken(1);
                }
                parseAdditiveExpression();
            }
        } catch (Throwable th) {
            if (jjtc000) {
                nodeScope.unwindMark(exprCompareChain);
                jjtc000 = false;
            } else {
                nodeScope.pop();
            }
            if (th instanceof RuntimeException) {
                throw ((RuntimeException) th);
            }
            if (th instanceof ParseException) {
                throw ((ParseException) th);
            }
            throw ((Error) th);
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(exprCompareChain, true);
                if (nodeScope.isReduced()) {
                    popNode(exprCompareChain);
                }
            }
        }
    }

    /**
     * Same shape as parseRelationalExpression, over parseAdditiveExpressionInVector.
     */
    public final void parseRelationalExpressionInVector() throws ParseException {
        boolean jjtc000 = true;
        ExprCompareChain exprCompareChain = new ExprCompareChain(REL);
        nodeScope.openMark(exprCompareChain);
        pushNode(exprCompareChain);
        try {
            parseAdditiveExpressionInVector();
            // lookahead20 runs predicate75, which reads its additive operands in the vector form.
            while (lookahead20(2)) {
                if (lookahead21(2)) {
                    consumeToken(1);
                }
                parseRelationalOperator();
                if (lookahead22(2)) {
                    consumeToken(1);
                }
                parseAdditiveExpressionInVector();
            }
        } catch (Throwable th) {
            if (jjtc000) {
                nodeScope.unwindMark(exprCompareChain);
                jjtc000 = false;
            } else {
                nodeScope.pop();
            }
            if (th instanceof RuntimeException) {
                throw ((RuntimeException) th);
            }
            if (th instanceof ParseException) {
                throw ((ParseException) th);
            }
            throw ((Error) th);
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(exprCompareChain, true);
                if (nodeScope.isReduced()) {
                    popNode(exprCompareChain);
                }
            }
        }
    }

    /**
     * Opens its own node, consumes one of kinds 11 to 16 chosen by lookaheads tried in that order
     * (slots 23 to 28), and stores the token text on the node after its scope is closed.
     */
    public final void parseRelationalOperator() throws ParseException {
        boolean jjtc000 = true;
        ExprRelOp exprRelOp = new ExprRelOp(REL_OP);
        nodeScope.openMark(exprRelOp);
        pushNode(exprRelOp);
        try {
            Token token;
            if (lookahead23(2)) {
                token = consumeToken(11);
            } else if (lookahead24(2)) {
                token = consumeToken(12);
            } else if (lookahead25(2)) {
                token = consumeToken(13);
            } else if (lookahead26(2)) {
                token = consumeToken(14);
            } else if (lookahead27(2)) {
                token = consumeToken(15);
            } else {
                // Kind -1 is passed so that, for any token whose kind is not -1, consumeToken
                // fails and throws the exception built by generateParseException. Because
                // expectedKind is then -1, only the replayed lookaheads supply the expected
                // sequences.
                if (!lookahead28(2)) {
                    consumeToken(-1);
                    throw new ParseException();
                }
                token = consumeToken(16);
            }
            nodeScope.reduceOrDiscard(exprRelOp, true);
            jjtc000 = false;
            if (nodeScope.isReduced()) {
                popNode(exprRelOp);
            }
            // Reached only after a token has been consumed. On the failure path the exception
            // skips this line.
            exprRelOp.setText(token.image);
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(exprRelOp, true);
                if (nodeScope.isReduced()) {
                    popNode(exprRelOp);
                }
            }
        }
    }

    /**
     * parseMultiplicativeExpression, then zero or more pairs of parseAdditiveOperator and
     * parseMultiplicativeExpression. parseAdditiveOperator takes kind 18 or 19.
     */
    public final void parseAdditiveExpression() throws ParseException {
        boolean jjtc000 = true;
        ExprConditional exprConditional = new ExprConditional(ADD);
        nodeScope.openMark(exprConditional);
        pushNode(exprConditional);
        try {
            parseMultiplicativeExpression();
            // lookahead29 allows a kind-1 token before the additive operator, which the vector
            // variant does not.
            while (lookahead29(2)) {
                if (lookahead30(2)) {
                    consumeToken(1);
                }
                parseAdditiveOperator();
                if (lookahead31(2)) {
                    consumeToken(1);
                }
                parseMultiplicativeExpression();
            }
        } catch (Throwable th) {
            if (jjtc000) {
                nodeScope.unwindMark(exprConditional);
                jjtc000 = false;
            } else {
                nodeScope.pop();
            }
            if (th instanceof RuntimeException) {
                throw ((RuntimeException) th);
            }
            if (th instanceof ParseException) {
                throw ((ParseException) th);
            }
            throw ((Error) th);
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(exprConditional, true);
                if (nodeScope.isReduced()) {
                    popNode(exprConditional);
                }
            }
        }
    }

    /**
     * Like parseAdditiveExpression, but a kind-1 token is optional only after the operator, not
     * before it.
     */
    public final void parseAdditiveExpressionInVector() throws ParseException {
        boolean jjtc000 = true;
        ExprConditional exprConditional = new ExprConditional(ADD);
        nodeScope.openMark(exprConditional);
        pushNode(exprConditional);
        try {
            parseMultiplicativeExpression();
            // No kind-1 token may come before the operator here. Example inside a vector with
            // kinds 27, 1, 19, 27: the loop does not start, so the kind-1 token is left to
            // parseVector as a separator and the kind-19 token opens a new element as a prefix
            // sign.
            while (lookahead32(2)) {
                parseAdditiveOperator();
                if (lookahead33(2)) {
                    consumeToken(1);
                }
                parseMultiplicativeExpression();
            }
        } catch (Throwable th) {
            if (jjtc000) {
                nodeScope.unwindMark(exprConditional);
                jjtc000 = false;
            } else {
                nodeScope.pop();
            }
            if (th instanceof RuntimeException) {
                throw ((RuntimeException) th);
            }
            if (th instanceof ParseException) {
                throw ((ParseException) th);
            }
            throw ((Error) th);
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(exprConditional, true);
                if (nodeScope.isReduced()) {
                    popNode(exprConditional);
                }
            }
        }
    }

    /**
     * Accepts kinds 18 and 19, which also start a prefix in parseUnaryOperator. After an operand,
     * the additive loop tests them first, so there they are read as binary operators.
     */
    public final void parseAdditiveOperator() throws ParseException {
        boolean jjtc000 = true;
        AddSubOperator addSubOperator = new AddSubOperator(ADD_OP);
        nodeScope.openMark(addSubOperator);
        pushNode(addSubOperator);
        try {
            Token token;
            // Tried in the order 18 then 19, using slots 34 and 35.
            if (lookahead34(2)) {
                token = consumeToken(18);
            } else {
                if (!lookahead35(2)) {
                    consumeToken(-1);
                    throw new ParseException();
                }
                token = consumeToken(19);
            }
            nodeScope.reduceOrDiscard(addSubOperator, true);
            jjtc000 = false;
            if (nodeScope.isReduced()) {
                popNode(addSubOperator);
            }
            addSubOperator.setText(token.image);
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(addSubOperator, true);
                if (nodeScope.isReduced()) {
                    popNode(addSubOperator);
                }
            }
        }
    }

    /**
     * parseUnitExpression, then zero or more pairs of parseMultiplicativeOperator and
     * parseUnitExpression.
     */
    public final void parseMultiplicativeExpression() throws ParseException {
        boolean jjtc000 = true;
        ExprMultOpNode exprMultOpNode = new ExprMultOpNode(MULT);
        nodeScope.openMark(exprMultOpNode);
        pushNode(exprMultOpNode);
        try {
            parseUnitExpression();
            // lookahead36 follows optional kind 1, one of the five operator kinds, optional kind 1
            // and the start of a unit expression, and stops after two tokens.
            while (lookahead36(2)) {
                if (lookahead37(2)) {
                    consumeToken(1);
                }
                parseMultiplicativeOperator();
                if (lookahead38(2)) {
                    consumeToken(1);
                }
                parseUnitExpression();
            }
        } catch (Throwable th) {
            if (jjtc000) {
                nodeScope.unwindMark(exprMultOpNode);
                jjtc000 = false;
            } else {
                nodeScope.pop();
            }
            if (th instanceof RuntimeException) {
                throw ((RuntimeException) th);
            }
            if (th instanceof ParseException) {
                throw ((ParseException) th);
            }
            throw ((Error) th);
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(exprMultOpNode, true);
                if (nodeScope.isReduced()) {
                    popNode(exprMultOpNode);
                }
            }
        }
    }

    /**
     * Accepts kinds 20, 21, 24, 25 and 26. Kinds 22 and 23 are handled by parsePowerOperator and
     * parsePostfixOperator.
     */
    public final void parseMultiplicativeOperator() throws ParseException {
        boolean jjtc000 = true;
        ExprMultOp exprMultOp = new ExprMultOp(MULT_OP);
        nodeScope.openMark(exprMultOp);
        pushNode(exprMultOp);
        try {
            Token token;
            // The alternatives are tried in the order 20, 21, 24, 25, 26, each with its own slot
            // from 39 to 43.
            if (lookahead39(2)) {
                token = consumeToken(20);
            } else if (lookahead40(2)) {
                token = consumeToken(21);
            } else if (lookahead41(2)) {
                token = consumeToken(24);
            } else if (lookahead42(2)) {
                token = consumeToken(25);
            } else {
                if (!lookahead43(2)) {
                    consumeToken(-1);
                    throw new ParseException();
                }
                token = consumeToken(26);
            }
            nodeScope.reduceOrDiscard(exprMultOp, true);
            jjtc000 = false;
            if (nodeScope.isReduced()) {
                popNode(exprMultOp);
            }
            exprMultOp.setText(token.image);
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(exprMultOp, true);
                if (nodeScope.isReduced()) {
                    popNode(exprMultOp);
                }
            }
        }
    }

    /**
     * parseUnaryExpression, followed by zero or more unit modifiers, each optionally preceded by a
     * kind-1 token.
     */
    public final void parseUnitExpression() throws ParseException {
        boolean jjtc000 = true;
        UnitMultiplyNode unitMultiplyNode = new UnitMultiplyNode(UNIT);
        nodeScope.openMark(unitMultiplyNode);
        pushNode(unitMultiplyNode);
        try {
            parseUnaryExpression();
            // Example with kinds 29, 5, 27, 6: the number is read as the unary operand,
            // lookahead44 sees 5 then 27 and enters the loop, and parseUnitModifier consumes the
            // 5, the variable and the 6.
            while (lookahead44(2)) {
                if (lookahead45(2)) {
                    consumeToken(1);
                }
                parseUnitModifier();
            }
        } catch (Throwable th) {
            if (jjtc000) {
                nodeScope.unwindMark(unitMultiplyNode);
                jjtc000 = false;
            } else {
                nodeScope.pop();
            }
            if (th instanceof RuntimeException) {
                throw ((RuntimeException) th);
            }
            if (th instanceof ParseException) {
                throw ((ParseException) th);
            }
            throw ((Error) th);
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(unitMultiplyNode, true);
                if (nodeScope.isReduced()) {
                    popNode(unitMultiplyNode);
                }
            }
        }
    }

    /**
     * Kind 5, a full expression, then kind 6, with kind 1 optional inside both ends. The
     * expression re-enters the top of the rule chain.
     */
    public final void parseUnitModifier() throws ParseException {
        boolean jjtc000 = true;
        UnitBracketNode unitBracketNode = new UnitBracketNode(UNIT_MODIFIER);
        nodeScope.openMark(unitBracketNode);
        pushNode(unitBracketNode);
        try {
            parseLeftBracket();
            if (lookahead46(2)) {
                consumeToken(1);
            }
            // Because this re-enters parseExpression, unit modifiers can nest: the expression
            // inside a modifier can carry its own modifiers, each adding another call level.
            parseExpression();
            if (lookahead47(2)) {
                consumeToken(1);
            }
            parseRightBracket();
        } catch (Throwable th) {
            if (jjtc000) {
                nodeScope.unwindMark(unitBracketNode);
                jjtc000 = false;
            } else {
                nodeScope.pop();
            }
            if (th instanceof RuntimeException) {
                throw ((RuntimeException) th);
            }
            if (th instanceof ParseException) {
                throw ((ParseException) th);
            }
            throw ((Error) th);
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(unitBracketNode, true);
                if (nodeScope.isReduced()) {
                    popNode(unitBracketNode);
                }
            }
        }
    }

    /**
     * Consumes kind 5 in its own LBRACKET node and stores its text there. As in every single-token
     * rule, a mismatch leaves the flag set, and finally closes the scope before the exception
     * propagates.
     */
    public final void parseLeftBracket() throws ParseException {
        boolean jjtc000 = true;
        ExprNegationNode exprNegationNode = new ExprNegationNode(LBRACKET);
        nodeScope.openMark(exprNegationNode);
        pushNode(exprNegationNode);
        try {
            Token token = consumeToken(5);
            nodeScope.reduceOrDiscard(exprNegationNode, true);
            jjtc000 = false;
            if (nodeScope.isReduced()) {
                popNode(exprNegationNode);
            }
            exprNegationNode.setText(token.image);
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(exprNegationNode, true);
                if (nodeScope.isReduced()) {
                    popNode(exprNegationNode);
                }
            }
        }
    }

    /**
     * Consumes kind 6 in its own RBRACKET node. parseUnitModifier calls it last, so a missing
     * closing token fails here.
     */
    public final void parseRightBracket() throws ParseException {
        boolean jjtc000 = true;
        ExprBlank exprBlank = new ExprBlank(RBRACKET);
        nodeScope.openMark(exprBlank);
        pushNode(exprBlank);
        try {
            Token token = consumeToken(6);
            nodeScope.reduceOrDiscard(exprBlank, true);
            jjtc000 = false;
            if (nodeScope.isReduced()) {
                popNode(exprBlank);
            }
            exprBlank.setText(token.image);
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(exprBlank, true);
                if (nodeScope.isReduced()) {
                    popNode(exprBlank);
                }
            }
        }
    }

    /**
     * This is right-recursive. Each leading prefix token from parseUnaryOperator opens one more
     * SignedUnaryNode scope and one more call frame, and the recursion ends at
     * parsePowerExpression. Example: kinds 18 and 19 before a value open three SignedUnaryNode
     * scopes, the innermost around parsePowerExpression.
     */
    public final void parseUnaryExpression() throws ParseException {
        boolean jjtc000 = true;
        SignedUnaryNode signedUnaryNode = new SignedUnaryNode(UNARY);
        nodeScope.openMark(signedUnaryNode);
        pushNode(signedUnaryNode);
        try {
            // lookahead49 succeeds when a kind 18, 19 or 17 is followed by an optional kind 1 and
            // the start of another unary expression.
            if (lookahead49(2)) {
                parseUnaryOperator();
                if (lookahead48(2)) {
                    consumeToken(1);
                }
                parseUnaryExpression();
            } else {
                // lookahead50 checks for the start of a power expression, which always begins with
                // a value.
                if (!lookahead50(2)) {
                    consumeToken(-1);
                    throw new ParseException();
                }
                parsePowerExpression();
            }
        } catch (Throwable th) {
            if (jjtc000) {
                nodeScope.unwindMark(signedUnaryNode);
                jjtc000 = false;
            } else {
                nodeScope.pop();
            }
            if (th instanceof RuntimeException) {
                throw ((RuntimeException) th);
            }
            if (th instanceof ParseException) {
                throw ((ParseException) th);
            }
            throw ((Error) th);
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(signedUnaryNode, true);
                if (nodeScope.isReduced()) {
                    popNode(signedUnaryNode);
                }
            }
        }
    }

    /**
     * Opens a UNARY_OP node, consumes a kind 18, 19 or 17, and stores its text. It is shared by
     * parseUnaryExpression and parseExponent.
     */
    public final void parseUnaryOperator() throws ParseException {
        boolean jjtc000 = true;
        SignNode signNode = new SignNode(UNARY_OP);
        nodeScope.openMark(signNode);
        pushNode(signNode);
        try {
            Token token;
            // The order is 18, 19, 17 (slots 51 to 53), the same order that predicate22 tests in
            // the prefix checks.
            if (lookahead51(2)) {
                token = consumeToken(18);
            } else if (lookahead52(2)) {
                token = consumeToken(19);
            } else {
                if (!lookahead53(2)) {
                    consumeToken(-1);
                    throw new ParseException();
                }
                token = consumeToken(17);
            }
            nodeScope.reduceOrDiscard(signNode, true);
            jjtc000 = false;
            if (nodeScope.isReduced()) {
                popNode(signNode);
            }
            signNode.setText(token.image);
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(signNode, true);
                if (nodeScope.isReduced()) {
                    popNode(signNode);
                }
            }
        }
    }

    /**
     * parsePostfixExpression, then zero or more groups: kind 22 from parsePowerOperator followed by
     * parseExponent, with kind 1 optional around the kind-22 token.
     */
    public final void parsePowerExpression() throws ParseException {
        boolean jjtc000 = true;
        ExprPower exprPower = new ExprPower(POWER);
        nodeScope.openMark(exprPower);
        pushNode(exprPower);
        try {
            parsePostfixExpression();
            // Example with kinds 29, 22, 19, 29: the base is 29, lookahead54 sees 22 then 19, and
            // parseExponent reads the 19 as a prefix sign before the value 29.
            while (lookahead54(2)) {
                if (lookahead55(2)) {
                    consumeToken(1);
                }
                parsePowerOperator();
                if (lookahead56(2)) {
                    consumeToken(1);
                }
                parseExponent();
            }
        } catch (Throwable th) {
            if (jjtc000) {
                nodeScope.unwindMark(exprPower);
                jjtc000 = false;
            } else {
                nodeScope.pop();
            }
            if (th instanceof RuntimeException) {
                throw ((RuntimeException) th);
            }
            if (th instanceof ParseException) {
                throw ((ParseException) th);
            }
            throw ((Error) th);
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(exprPower, true);
                if (nodeScope.isReduced()) {
                    popNode(exprPower);
                }
            }
        }
    }

    /**
     * The same right recursion as parseUnaryExpression, but it ends at parseValue. After a kind-22
     * token only a single, optionally prefixed value is accepted, not a postfix expression.
     */
    public final void parseExponent() throws ParseException {
        boolean jjtc000 = true;
        PlainUnaryNode plainUnaryNode = new PlainUnaryNode(UNARY_POWER_ARG);
        nodeScope.openMark(plainUnaryNode);
        pushNode(plainUnaryNode);
        try {
            if (lookahead58(2)) {
                parseUnaryOperator();
                if (lookahead57(2)) {
                    consumeToken(1);
                }
                parseExponent();
            } else {
                if (!lookahead59(2)) {
                    consumeToken(-1);
                    throw new ParseException();
                }
                // This calls parseValue, not parsePostfixExpression, so a kind-23 token right
                // after the exponent is not taken here. parsePowerExpression's loop only looks for
                // kind 22, so such a token is left for the callers.
                parseValue();
            }
        } catch (Throwable th) {
            if (jjtc000) {
                nodeScope.unwindMark(plainUnaryNode);
                jjtc000 = false;
            } else {
                nodeScope.pop();
            }
            if (th instanceof RuntimeException) {
                throw ((RuntimeException) th);
            }
            if (th instanceof ParseException) {
                throw ((ParseException) th);
            }
            throw ((Error) th);
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(plainUnaryNode, true);
                if (nodeScope.isReduced()) {
                    popNode(plainUnaryNode);
                }
            }
        }
    }

    /**
     * Consumes kind 22 in its own POWER_OP node and stores the token text.
     */
    public final void parsePowerOperator() throws ParseException {
        boolean jjtc000 = true;
        ExprPrimary exprPrimary = new ExprPrimary(POWER_OP);
        nodeScope.openMark(exprPrimary);
        pushNode(exprPrimary);
        try {
            Token token = consumeToken(22);
            nodeScope.reduceOrDiscard(exprPrimary, true);
            jjtc000 = false;
            if (nodeScope.isReduced()) {
                popNode(exprPrimary);
            }
            exprPrimary.setText(token.image);
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(exprPrimary, true);
                if (nodeScope.isReduced()) {
                    popNode(exprPrimary);
                }
            }
        }
    }

    public final void parsePostfixExpression() throws ParseException {
        boolean jjtc000 = true;
        ExprBinaryNode exprBinaryNode = new ExprBinaryNode(POST_UNARY);
        nodeScope.openMark(exprBinaryNode);
        pushNode(exprBinaryNode);
        try {
            parseValue();
            // Each pass reads one kind-23 token, optionally preceded by a kind-1 token, so any
            // number of them may follow the value.
            while (lookahead60(2)) {
                if (lookahead61(2)) {
                    consumeToken(1);
                }
                parsePostfixOperator();
            }
        } catch (Throwable th) {
            if (jjtc000) {
                nodeScope.unwindMark(exprBinaryNode);
                jjtc000 = false;
            } else {
                nodeScope.pop();
            }
            if (th instanceof RuntimeException) {
                throw ((RuntimeException) th);
            }
            if (th instanceof ParseException) {
                throw ((ParseException) th);
            }
            throw ((Error) th);
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(exprBinaryNode, true);
                if (nodeScope.isReduced()) {
                    popNode(exprBinaryNode);
                }
            }
        }
    }

    /**
     * Consumes kind 23 in its own POST_UNARY_OP node and stores the token text.
     */
    public final void parsePostfixOperator() throws ParseException {
        boolean jjtc000 = true;
        ExprCallNode exprCallNode = new ExprCallNode(POST_UNARY_OP);
        nodeScope.openMark(exprCallNode);
        pushNode(exprCallNode);
        try {
            Token token = consumeToken(23);
            nodeScope.reduceOrDiscard(exprCallNode, true);
            jjtc000 = false;
            if (nodeScope.isReduced()) {
                popNode(exprCallNode);
            }
            exprCallNode.setText(token.image);
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(exprCallNode, true);
                if (nodeScope.isReduced()) {
                    popNode(exprCallNode);
                }
            }
        }
    }

    /**
     * Alternatives are checked in order: number, string, vector, parenthesized expression, function
     * call, variable. The function call must come before the variable: both start with kind 27, and
     * the variable check accepts any kind-27 token, so testing it first would leave
     * parseFunctionCall unreachable.
     */
    public final void parseValue() throws ParseException {
        if (lookahead62(2)) {
            parseNumber();
        } else if (lookahead63(2)) {
            parseString();
        } else if (lookahead64(2)) {
            parseVector();
        } else if (lookahead65(2)) {
            parseParenthesizedExpression();
        } else if (lookahead66(3)) {
            parseFunctionCall();
        } else {
            // Nothing that can start a value is next, so consumeToken(-1) throws, as in
            // parseRelationalOperator.
            if (!lookahead67(2)) {
                consumeToken(-1);
                throw new ParseException();
            }
            parseVariable();
        }
    }

    /**
     * Kind 3, optional kind 1, one required expression, optional kind 1, then kind 4. Unlike
     * parseFunctionCall, an empty argument list is rejected.
     */
    public final void parseParenthesizedExpression() throws ParseException {
        boolean jjtc000 = true;
        PowerNode powerNode = new PowerNode(PAREN);
        nodeScope.openMark(powerNode);
        pushNode(powerNode);
        try {
            parseLeftParen();
            // lookahead68 and lookahead69 cover the optional kind-1 tokens just inside kinds 3 and
            // 4.
            if (lookahead68(2)) {
                consumeToken(1);
            }
            parseExpression();
            if (lookahead69(2)) {
                consumeToken(1);
            }
            parseClose();
        } catch (Throwable th) {
            if (jjtc000) {
                nodeScope.unwindMark(powerNode);
                jjtc000 = false;
            } else {
                nodeScope.pop();
            }
            if (th instanceof RuntimeException) {
                throw ((RuntimeException) th);
            }
            if (th instanceof ParseException) {
                throw ((ParseException) th);
            }
            throw ((Error) th);
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(powerNode, true);
                if (nodeScope.isReduced()) {
                    popNode(powerNode);
                }
            }
        }
    }

    /**
     * Shared by parseParenthesizedExpression and parseFunctionCall. It consumes kind 3 in an
     * LPAREN node.
     */
    public final void parseLeftParen() throws ParseException {
        boolean jjtc000 = true;
        ExprArgSeparatorNode exprArgSeparatorNode = new ExprArgSeparatorNode(LPAREN);
        nodeScope.openMark(exprArgSeparatorNode);
        pushNode(exprArgSeparatorNode);
        try {
            Token token = consumeToken(3);
            nodeScope.reduceOrDiscard(exprArgSeparatorNode, true);
            jjtc000 = false;
            if (nodeScope.isReduced()) {
                popNode(exprArgSeparatorNode);
            }
            exprArgSeparatorNode.setText(token.image);
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(exprArgSeparatorNode, true);
                if (nodeScope.isReduced()) {
                    popNode(exprArgSeparatorNode);
                }
            }
        }
    }

    /**
     * The closing rule shared by both callers. In a parenthesized expression, a kind-2 token
     * before it makes this consume fail, because only one expression is allowed there.
     */
    public final void parseClose() throws ParseException {
        boolean jjtc000 = true;
        ExprPlaceholder exprPlaceholder = new ExprPlaceholder(RPAREN);
        nodeScope.openMark(exprPlaceholder);
        pushNode(exprPlaceholder);
        try {
            Token token = consumeToken(4);
            nodeScope.reduceOrDiscard(exprPlaceholder, true);
            jjtc000 = false;
            if (nodeScope.isReduced()) {
                popNode(exprPlaceholder);
            }
            exprPlaceholder.setText(token.image);
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(exprPlaceholder, true);
                if (nodeScope.isReduced()) {
                    popNode(exprPlaceholder);
                }
            }
        }
    }

    /**
     * Kind 7, optional kind 1, then zero or more vector elements separated by kind 1 or kind 2, an
     * optional kind 1, then kind 8.
     */
    public final void parseVector() throws ParseException {
        boolean jjtc000 = true;
        MatrixNode matrixNode = new MatrixNode(VECTOR);
        nodeScope.openMark(matrixNode);
        pushNode(matrixNode);
        try {
            parseLeftBrace();
            if (lookahead70(2)) {
                consumeToken(1);
            }
            // If no vector element starts here, the vector is empty and parseRightBrace must come
            // next.
            if (lookahead75(2)) {
                // The first element is read without a separator before it.
                parseVectorElement();
                // The check is two tokens deep. A separator followed by the start of an element
                // continues the loop. A kind-1 token followed by anything else ends it and is
                // taken by the optional check after the loop.
                while (lookahead71(2)) {
                    // Kind 1 is checked before kind 2, and either one separates elements.
                    if (lookahead72(2)) {
                        consumeToken(1);
                    } else {
                        if (!lookahead73(2)) {
                            consumeToken(-1);
                            throw new ParseException();
                        }
                        consumeToken(2);
                    }
                    parseVectorElement();
                }
                // A trailing kind 1 is taken here. A trailing kind 2 is not: for kinds 7, 27, 2,
                // 8, the loop check finds no element after the 2, and parseRightBrace then fails
                // on that 2.
                if (lookahead74(2)) {
                    consumeToken(1);
                }
            }
            // For an empty vector such as kinds 7, 8 or kinds 7, 1, 8, the element branch is
            // skipped and this consumes the 8 directly.
            parseRightBrace();
        } catch (Throwable th) {
            if (jjtc000) {
                nodeScope.unwindMark(matrixNode);
                jjtc000 = false;
            } else {
                nodeScope.pop();
            }
            if (th instanceof RuntimeException) {
                throw ((RuntimeException) th);
            }
            if (th instanceof ParseException) {
                throw ((ParseException) th);
            }
            throw ((Error) th);
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(matrixNode, true);
                if (nodeScope.isReduced()) {
                    popNode(matrixNode);
                }
            }
        }
    }

    /**
     * Consumes kind 7 in an LBRACE node and stores its text.
     */
    public final void parseLeftBrace() throws ParseException {
        boolean jjtc000 = true;
        ExprConstantNode exprConstantNode = new ExprConstantNode(LBRACE);
        nodeScope.openMark(exprConstantNode);
        pushNode(exprConstantNode);
        try {
            Token token = consumeToken(7);
            nodeScope.reduceOrDiscard(exprConstantNode, true);
            jjtc000 = false;
            if (nodeScope.isReduced()) {
                popNode(exprConstantNode);
            }
            exprConstantNode.setText(token.image);
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(exprConstantNode, true);
                if (nodeScope.isReduced()) {
                    popNode(exprConstantNode);
                }
            }
        }
    }

    /**
     * Consumes kind 8 in an RBRACE node. It is reached for both empty and non-empty vectors.
     */
    public final void parseRightBrace() throws ParseException {
        boolean jjtc000 = true;
        ExprStringLiteral exprStringLiteral = new ExprStringLiteral(RBRACE);
        nodeScope.openMark(exprStringLiteral);
        pushNode(exprStringLiteral);
        try {
            Token token = consumeToken(8);
            nodeScope.reduceOrDiscard(exprStringLiteral, true);
            jjtc000 = false;
            if (nodeScope.isReduced()) {
                popNode(exprStringLiteral);
            }
            exprStringLiteral.setText(token.image);
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(exprStringLiteral, true);
                if (nodeScope.isReduced()) {
                    popNode(exprStringLiteral);
                }
            }
        }
    }

    /**
     * Kind 27, kind 3, optional kind 1, then optionally one or more expressions separated by kind 2
     * with an optional trailing kind 1, then kind 4. Unlike parseParenthesizedExpression, zero
     * arguments are allowed.
     */
    public final void parseFunctionCall() throws ParseException {
        boolean jjtc000 = true;
        FunctionCallNode functionCallNode = new FunctionCallNode(FUNCTION);
        nodeScope.openMark(functionCallNode);
        pushNode(functionCallNode);
        try {
            // The name is read by parseVariable, so it gets its own VARIABLE node, opened while
            // the FUNCTION scope is open.
            parseVariable();
            parseLeftParen();
            if (lookahead76(2)) {
                consumeToken(1);
            }
            // lookahead79 runs the whole argument-list predicate but stops after two tokens.
            // Example for kinds 27, 3, 4: the check fails on the 4 at once, so the call has no
            // arguments and parseClose consumes the 4.
            if (lookahead79(2)) {
                parseExpression();
                // Only kind 2 separates arguments here. Kind 1 is not a separator, as it is in
                // parseVector.
                while (lookahead77(2)) {
                    consumeToken(2);
                    parseExpression();
                }
                // A trailing kind 1 after the last argument is allowed. A trailing kind 2 makes
                // parseClose fail, just as in parseVector.
                if (lookahead78(2)) {
                    consumeToken(1);
                }
            }
            parseClose();
        } catch (Throwable th) {
            if (jjtc000) {
                nodeScope.unwindMark(functionCallNode);
                jjtc000 = false;
            } else {
                nodeScope.pop();
            }
            if (th instanceof RuntimeException) {
                throw ((RuntimeException) th);
            }
            if (th instanceof ParseException) {
                throw ((ParseException) th);
            }
            throw ((Error) th);
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(functionCallNode, true);
                if (nodeScope.isReduced()) {
                    popNode(functionCallNode);
                }
            }
        }
    }

    /**
     * Accepts kind 29 or kind 30, the same two kinds that predicate60 tests. It stores the raw
     * token image as text, and no numeric conversion happens here.
     */
    public final void parseNumber() throws ParseException {
        boolean jjtc000 = true;
        ComplexConstNode complexConstNode = new ComplexConstNode(NUMERIC);
        nodeScope.openMark(complexConstNode);
        pushNode(complexConstNode);
        try {
            Token token;
            if (lookahead80(2)) {
                token = consumeToken(29);
            } else {
                if (!lookahead81(2)) {
                    consumeToken(-1);
                    throw new ParseException();
                }
                token = consumeToken(30);
            }
            nodeScope.reduceOrDiscard(complexConstNode, true);
            jjtc000 = false;
            if (nodeScope.isReduced()) {
                popNode(complexConstNode);
            }
            complexConstNode.setText(token.image);
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(complexConstNode, true);
                if (nodeScope.isReduced()) {
                    popNode(complexConstNode);
                }
            }
        }
    }

    /**
     * Consumes kind 27. It is used both for plain variables and for the name part of
     * parseFunctionCall.
     */
    public final void parseVariable() throws ParseException {
        boolean jjtc000 = true;
        UnitNameNode unitNameNode = new UnitNameNode(VARIABLE);
        nodeScope.openMark(unitNameNode);
        pushNode(unitNameNode);
        try {
            Token token = consumeToken(27);
            nodeScope.reduceOrDiscard(unitNameNode, true);
            jjtc000 = false;
            if (nodeScope.isReduced()) {
                popNode(unitNameNode);
            }
            unitNameNode.setText(token.image);
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(unitNameNode, true);
                if (nodeScope.isReduced()) {
                    popNode(unitNameNode);
                }
            }
        }
    }

    public final void parseString() throws ParseException {
        boolean jjtc000 = true;
        StringLiteralNode stringLiteralNode = new StringLiteralNode(STRING);
        nodeScope.openMark(stringLiteralNode);
        pushNode(stringLiteralNode);
        try {
            Token token = consumeToken(31);
            nodeScope.reduceOrDiscard(stringLiteralNode, true);
            jjtc000 = false;
            if (nodeScope.isReduced()) {
                popNode(stringLiteralNode);
            }
            // strip the surrounding quotes and unescape doubled single quotes
            stringLiteralNode.setText(token.image.substring(1, token.image.length() - 1).replace("''", "'"));
            // The recorded length is that of the raw image, including the quotes and doubled
            // quotes. Example: the image 'it''s' has 7 characters, the text becomes it's with 4
            // characters, and the stored length is 7. An image shorter than 2 characters would
            // make substring throw.
            stringLiteralNode.setTextLength(token.image.length());
        } finally {
            if (jjtc000) {
                nodeScope.reduceOrDiscard(stringLiteralNode, true);
                if (nodeScope.isReduced()) {
                    popNode(stringLiteralNode);
                }
            }
        }
    }

    /**
     * Each lookahead method starts a scan at currentToken with the given depth, runs one
     * predicate, and inverts its result, because predicates return true on a mismatch. A
     * LookaheadSuccess thrown once the depth is used up also counts as a match. The finally block
     * records the scan whether it matched or not. Slot 0 serves parse's optional leading kind 1.
     */
    private boolean lookahead0(int i) {
        // Setting both cursors to currentToken makes the first scanNextToken read the token after
        // the last consumed one.
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            // The result is also true when the predicate matches completely in fewer tokens than
            // the depth, as a single kind-1 token does here with depth 2.
            return !predicate18();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(0, i);
        }
    }

    /**
     * Slot 1 is parse's optional kind 1 just before the final kind 0.
     */
    private boolean lookahead1(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate12();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(1, i);
        }
    }

    /**
     * Slot 2 is parseBlock's optional leading kind 1.
     */
    private boolean lookahead2(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate13();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(2, i);
        }
    }

    /**
     * Slot 3 is parseBlock's loop check: kind 2 followed by the start of an expression.
     */
    private boolean lookahead3(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate3();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(3, i);
        }
    }

    /**
     * Slot 4 is parseBlock's optional kind 1 before the final kind 0.
     */
    private boolean lookahead4(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate106();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(4, i);
        }
    }

    /**
     * Slot 5 is parseOrExpression's loop check through predicate109.
     */
    private boolean lookahead5(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate109();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(5, i);
        }
    }

    /**
     * Slot 6 is parseOrExpression's optional kind 1 before the kind-9 operator.
     */
    private boolean lookahead6(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate108();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(6, i);
        }
    }

    /**
     * Slot 7 is parseOrExpression's optional kind 1 after the operator.
     */
    private boolean lookahead7(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate99();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(7, i);
        }
    }

    /**
     * Slot 8 is parseOrExpressionInVector's loop check through predicate101.
     */
    private boolean lookahead8(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate101();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(8, i);
        }
    }

    /**
     * Slot 9 is the optional kind 1 before the operator in the vector or-loop.
     */
    private boolean lookahead9(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate100();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(9, i);
        }
    }

    /**
     * Slot 10 is the optional kind 1 after the operator in the vector or-loop.
     */
    private boolean lookahead10(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate92();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(10, i);
        }
    }

    /**
     * Slot 11 is parseAndExpression's loop check through predicate96.
     */
    private boolean lookahead11(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate96();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(11, i);
        }
    }

    /**
     * Slot 12 is the optional kind 1 before kind 10 in parseAndExpression.
     */
    private boolean lookahead12(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate95();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(12, i);
        }
    }

    /**
     * Slot 13 is the optional kind 1 after kind 10 in parseAndExpression.
     */
    private boolean lookahead13(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate86();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(13, i);
        }
    }

    /**
     * Slot 14 is parseAndExpressionInVector's loop check through predicate88.
     */
    private boolean lookahead14(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate88();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(14, i);
        }
    }

    /**
     * Slot 15 is the optional kind 1 before kind 10 in the vector and-loop.
     */
    private boolean lookahead15(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate87();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(15, i);
        }
    }

    /**
     * Slot 16 is the optional kind 1 after kind 10 in the vector and-loop.
     */
    private boolean lookahead16(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate77();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(16, i);
        }
    }

    /**
     * Slot 17 is parseRelationalExpression's loop check through predicate84.
     */
    private boolean lookahead17(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate84();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(17, i);
        }
    }

    /**
     * Slot 18 is the optional kind 1 before a relational operator.
     */
    private boolean lookahead18(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate83();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(18, i);
        }
    }

    /**
     * Slot 19 is the optional kind 1 after a relational operator.
     */
    private boolean lookahead19(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate72();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(19, i);
        }
    }

    /**
     * Slot 20 is parseRelationalExpressionInVector's loop check through predicate75.
     */
    private boolean lookahead20(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate75();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(20, i);
        }
    }

    /**
     * Slot 21 is the optional kind 1 before the operator in the vector relational loop.
     */
    private boolean lookahead21(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate73();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(21, i);
        }
    }

    /**
     * Slot 22 is the optional kind 1 after the operator in the vector relational loop.
     */
    private boolean lookahead22(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate64();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(22, i);
        }
    }

    /**
     * Slot 23 is parseRelationalOperator's first alternative, kind 11.
     */
    private boolean lookahead23(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate78();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(23, i);
        }
    }

    /**
     * Slot 24 is the kind-12 alternative of parseRelationalOperator.
     */
    private boolean lookahead24(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate70();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(24, i);
        }
    }

    /**
     * Slot 25 is the kind-13 alternative of parseRelationalOperator.
     */
    private boolean lookahead25(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate59();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(25, i);
        }
    }

    /**
     * Slot 26 is the kind-14 alternative of parseRelationalOperator.
     */
    private boolean lookahead26(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate50();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(26, i);
        }
    }

    /**
     * Slot 27 is the kind-15 alternative of parseRelationalOperator.
     */
    private boolean lookahead27(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate40();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(27, i);
        }
    }

    /**
     * Slot 28 is the last alternative of parseRelationalOperator, kind 16. If it fails, that
     * method throws.
     */
    private boolean lookahead28(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate35();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(28, i);
        }
    }

    /**
     * Slot 29 is parseAdditiveExpression's loop check through predicate67, which allows a leading
     * kind 1.
     */
    private boolean lookahead29(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate67();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(29, i);
        }
    }

    /**
     * Slot 30 is the optional kind 1 before an additive operator outside vectors.
     */
    private boolean lookahead30(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate66();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(30, i);
        }
    }

    /**
     * Slot 31 is the optional kind 1 after an additive operator outside vectors.
     */
    private boolean lookahead31(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate53();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(31, i);
        }
    }

    /**
     * Slot 32 is parseAdditiveExpressionInVector's loop check through predicate58, whose first
     * token must be the operator itself.
     */
    private boolean lookahead32(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate58();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(32, i);
        }
    }

    /**
     * Slot 33 is the optional kind 1 after the operator in the vector additive loop.
     */
    private boolean lookahead33(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate52();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(33, i);
        }
    }

    /**
     * Slot 34 is the kind-18 alternative of parseAdditiveOperator.
     */
    private boolean lookahead34(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate57();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(34, i);
        }
    }

    /**
     * Slot 35 is the kind-19 alternative of parseAdditiveOperator. If it fails, that method
     * throws.
     */
    private boolean lookahead35(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate48();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(35, i);
        }
    }

    /**
     * Slot 36 is parseMultiplicativeExpression's loop check through predicate45.
     */
    private boolean lookahead36(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate45();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(36, i);
        }
    }

    /**
     * Slot 37 is the optional kind 1 before a multiplicative operator.
     */
    private boolean lookahead37(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate43();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(37, i);
        }
    }

    /**
     * Slot 38 is the optional kind 1 after a multiplicative operator.
     */
    private boolean lookahead38(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate36();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(38, i);
        }
    }

    /**
     * Slot 39 is the kind-20 alternative of parseMultiplicativeOperator.
     */
    private boolean lookahead39(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate44();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(39, i);
        }
    }

    /**
     * Slot 40 is the kind-21 alternative of parseMultiplicativeOperator.
     */
    private boolean lookahead40(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate37();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(40, i);
        }
    }

    /**
     * Slot 41 is the kind-24 alternative of parseMultiplicativeOperator.
     */
    private boolean lookahead41(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate28();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(41, i);
        }
    }

    /**
     * Slot 42 is the kind-25 alternative of parseMultiplicativeOperator.
     */
    private boolean lookahead42(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate25();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(42, i);
        }
    }

    /**
     * Slot 43 is the kind-26 alternative, the last one tried in parseMultiplicativeOperator.
     */
    private boolean lookahead43(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate20();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(43, i);
        }
    }

    /**
     * Slot 44 is parseUnitExpression's loop check through predicate32.
     */
    private boolean lookahead44(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate32();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(44, i);
        }
    }

    /**
     * Slot 45 is the optional kind 1 before each unit modifier.
     */
    private boolean lookahead45(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate31();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(45, i);
        }
    }

    /**
     * Slot 46 is parseUnitModifier's optional kind 1 after kind 5.
     */
    private boolean lookahead46(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate29();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(46, i);
        }
    }

    /**
     * Slot 47 is parseUnitModifier's optional kind 1 before kind 6.
     */
    private boolean lookahead47(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate26();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(47, i);
        }
    }

    /**
     * Slot 48 is the optional kind 1 between a prefix sign and the rest of a unary expression.
     */
    private boolean lookahead48(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate19();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(48, i);
        }
    }

    /**
     * Slot 49 is parseUnaryExpression's prefixed branch through predicate24.
     */
    private boolean lookahead49(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate24();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(49, i);
        }
    }

    /**
     * Slot 50 is parseUnaryExpression's power-expression branch through predicate11.
     */
    private boolean lookahead50(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate11();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(50, i);
        }
    }

    /**
     * Slot 51 is the kind-18 alternative of parseUnaryOperator.
     */
    private boolean lookahead51(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate21();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(51, i);
        }
    }

    /**
     * Slot 52 is the kind-19 alternative of parseUnaryOperator.
     */
    private boolean lookahead52(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate15();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(52, i);
        }
    }

    /**
     * Slot 53 is the kind-17 alternative, the last one tried in parseUnaryOperator.
     */
    private boolean lookahead53(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate6();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(53, i);
        }
    }

    /**
     * Slot 54 is parsePowerExpression's loop check through predicate10.
     */
    private boolean lookahead54(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate10();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(54, i);
        }
    }

    /**
     * Slot 55 is the optional kind 1 before kind 22.
     */
    private boolean lookahead55(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate8();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(55, i);
        }
    }

    /**
     * Slot 56 is the optional kind 1 after kind 22.
     */
    private boolean lookahead56(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate1();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(56, i);
        }
    }

    /**
     * Slot 57 is the optional kind 1 after a prefix sign inside parseExponent.
     */
    private boolean lookahead57(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate7();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(57, i);
        }
    }

    /**
     * Slot 58 is parseExponent's prefixed branch through predicate16.
     */
    private boolean lookahead58(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate16();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(58, i);
        }
    }

    /**
     * Slot 59 is parseExponent's value branch. If it fails, that method throws.
     */
    private boolean lookahead59(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate110();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(59, i);
        }
    }

    /**
     * Slot 60 is parsePostfixExpression's loop check: optional kind 1, then kind 23.
     */
    private boolean lookahead60(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate116();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(60, i);
        }
    }

    /**
     * Slot 61 is the optional kind 1 before a kind-23 token.
     */
    private boolean lookahead61(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate115();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(61, i);
        }
    }

    /**
     * Slot 62 is parseValue's number alternative, kind 29 or 30.
     */
    private boolean lookahead62(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate113();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(62, i);
        }
    }

    /**
     * Slot 63 is parseValue's string alternative, kind 31.
     */
    private boolean lookahead63(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate105();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(63, i);
        }
    }

    /**
     * Slot 64 is parseValue's vector alternative through predicate89.
     */
    private boolean lookahead64(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate97();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(64, i);
        }
    }

    /**
     * Slot 65 is parseValue's parenthesized alternative through predicate107.
     */
    private boolean lookahead65(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate90();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(65, i);
        }
    }

    /**
     * Slot 66 is parseValue's function-call alternative. It is called with depth 3, so the scan
     * can reach a third token.
     */
    private boolean lookahead66(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate80();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(66, i);
        }
    }

    /**
     * Slot 67 is parseValue's variable alternative, kind 27. If it fails, parseValue throws.
     */
    private boolean lookahead67(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate62();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(67, i);
        }
    }

    /**
     * Slot 68 is the optional kind 1 just after kind 3 in a parenthesized expression.
     */
    private boolean lookahead68(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate102();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(68, i);
        }
    }

    /**
     * Slot 69 is the optional kind 1 just before kind 4 in a parenthesized expression.
     */
    private boolean lookahead69(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate93();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(69, i);
        }
    }

    /**
     * Slot 70 is parseVector's optional kind 1 after kind 7.
     */
    private boolean lookahead70(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate81();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(70, i);
        }
    }

    /**
     * Slot 71 is parseVector's loop check: a separator followed by an element.
     */
    private boolean lookahead71(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate65();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(71, i);
        }
    }

    /**
     * Slot 72 selects kind 1 as the vector separator.
     */
    private boolean lookahead72(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate63();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(72, i);
        }
    }

    /**
     * Slot 73 selects kind 2 as the vector separator when kind 1 did not match.
     */
    private boolean lookahead73(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate55();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(73, i);
        }
    }

    /**
     * Slot 74 is parseVector's optional trailing kind 1 before kind 8.
     */
    private boolean lookahead74(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate33();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(74, i);
        }
    }

    /**
     * Slot 75 decides whether the vector has any elements at all, through predicate76.
     */
    private boolean lookahead75(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate76();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(75, i);
        }
    }

    /**
     * Slot 76 is parseFunctionCall's optional kind 1 after kind 3.
     */
    private boolean lookahead76(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate49();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(76, i);
        }
    }

    /**
     * Slot 77 is parseFunctionCall's argument loop check: kind 2, then an expression.
     */
    private boolean lookahead77(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate39();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(77, i);
        }
    }

    /**
     * Slot 78 is parseFunctionCall's optional kind 1 after the last argument.
     */
    private boolean lookahead78(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate27();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(78, i);
        }
    }

    /**
     * Slot 79 decides whether the function call has any arguments, through predicate42.
     */
    private boolean lookahead79(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate42();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(79, i);
        }
    }

    /**
     * Slot 80 is the kind-29 alternative of parseNumber.
     */
    private boolean lookahead80(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate56();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(80, i);
        }
    }

    /**
     * Slot 81 is the kind-30 alternative of parseNumber. If it fails, that method throws.
     */
    private boolean lookahead81(int i) {
        this.lookaheadDepth = i;
        scanToken = currentToken;
        lookaheadToken = currentToken;
        try {
            return !predicate47();
        } catch (LookaheadSuccess unused) {
            return true;
        } finally {
            recordState(81, i);
        }
    }

    private boolean predicate0() {
        return scanNextToken(23);
    }

    private boolean predicate1() {
        return scanNextToken(1);
    }

    /**
     * A vector element: an or-expression in the vector form, through predicate111.
     */
    private boolean predicate2() {
        return predicate111();
    }

    /**
     * Because true means failure, a || b reads as "a followed by b": here kind 2, then the
     * expression predicate. Evaluation stops at the first mismatch.
     */
    private boolean predicate3() {
        return scanNextToken(2) || predicate5();
    }

    /**
     * The value predicate comes first, then zero or more kind-23 postfix operators. The do loop
     * saves the position before each attempt and restores it after the attempt that fails, so a
     * half-matched operator leaves the scan where it was. Once the value matches, this always
     * returns false.
     */
    private boolean predicate4() {
        if (predicate112()) {
            return true;
        }
        Token token;
        do {
            token = lookaheadToken;
        } while (!predicate116());
        lookaheadToken = token;
        return false;
    }

    /**
     * A full expression, matching what parseExpression consumes, through predicate114.
     */
    private boolean predicate5() {
        return predicate114();
    }

    private boolean predicate6() {
        return scanNextToken(17);
    }

    private boolean predicate7() {
        return scanNextToken(1);
    }

    private boolean predicate8() {
        return scanNextToken(1);
    }

    private boolean predicate9() {
        return scanNextToken(22);
    }

    /**
     * One power step, as in parsePowerExpression's loop: optional kind 1, kind 22, optional kind
     * 1, then the exponent predicate14. Each optional token that mismatches puts the cursor back,
     * so the next check starts on the same token.
     */
    private boolean predicate10() {
        Token token = lookaheadToken;
        if (predicate8()) {
            lookaheadToken = token;
        }
        if (predicate9()) {
            return true;
        }
        Token token2 = lookaheadToken;
        if (predicate1()) {
            lookaheadToken = token2;
        }
        return predicate14();
    }

    /**
     * The start of a power expression, through predicate17.
     */
    private boolean predicate11() {
        return predicate17();
    }

    private boolean predicate12() {
        return scanNextToken(1);
    }

    private boolean predicate13() {
        return scanNextToken(1);
    }

    /**
     * These are the two alternatives of parseExponent: a prefixed exponent, or else a value.
     * The second is tried from the same token after rewinding.
     */
    private boolean predicate14() {
        Token token = lookaheadToken;
        if (predicate16()) {
            lookaheadToken = token;
            return predicate110();
        }
        return false;
    }

    private boolean predicate15() {
        return scanNextToken(19);
    }

    /**
     * A prefixed exponent: a prefix kind from predicate22, optional kind 1, then predicate14
     * again, mirroring parseExponent's recursive branch.
     */
    private boolean predicate16() {
        if (predicate22()) {
            return true;
        }
        Token token = lookaheadToken;
        if (predicate7()) {
            lookaheadToken = token;
        }
        return predicate14();
    }

    /**
     * A power expression: a postfix expression (predicate4) followed by zero or more power steps
     * (predicate10), using the same save-and-restore loop as predicate4.
     */
    private boolean predicate17() {
        if (predicate4()) {
            return true;
        }
        Token token;
        do {
            token = lookaheadToken;
        } while (!predicate10());
        lookaheadToken = token;
        return false;
    }

    private boolean predicate18() {
        return scanNextToken(1);
    }

    private boolean predicate19() {
        return scanNextToken(1);
    }

    private boolean predicate20() {
        return scanNextToken(26);
    }

    private boolean predicate21() {
        return scanNextToken(18);
    }

    /**
     * The prefix kinds 18, 19 and 17, in parseUnaryOperator's order. Each alternative restarts
     * from the saved token, and the result is true only when all three mismatch.
     */
    private boolean predicate22() {
        Token token = lookaheadToken;
        if (predicate21()) {
            lookaheadToken = token;
            if (predicate15()) {
                lookaheadToken = token;
                return predicate6();
            }
        }
        return false;
    }

    /**
     * predicate23 and predicate24 follow parseUnaryExpression: either a prefixed
     * parseUnaryExpression, or the parsePowerExpression predicate after rewinding.
     */
    private boolean predicate23() {
        Token token = lookaheadToken;
        if (predicate24()) {
            lookaheadToken = token;
            return predicate11();
        }
        return false;
    }

    private boolean predicate24() {
        if (predicate22()) {
            return true;
        }
        Token token = lookaheadToken;
        if (predicate19()) {
            lookaheadToken = token;
        }
        return predicate23();
    }

    private boolean predicate25() {
        return scanNextToken(25);
    }

    private boolean predicate26() {
        return scanNextToken(1);
    }

    private boolean predicate27() {
        return scanNextToken(1);
    }

    private boolean predicate28() {
        return scanNextToken(24);
    }

    private boolean predicate29() {
        return scanNextToken(1);
    }

    private boolean predicate30() {
        return scanNextToken(5);
    }

    private boolean predicate31() {
        return scanNextToken(1);
    }

    private boolean predicate32() {
        // An optional kind 1, then kind 5 and the rest of a unit modifier (predicate34).
        Token token = lookaheadToken;
        if (predicate31()) {
            lookaheadToken = token;
        }
        return predicate34();
    }

    private boolean predicate33() {
        return scanNextToken(1);
    }

    /**
     * Kind 5, optional kind 1, then an expression. The closing kind 6 is not part of this check.
     */
    private boolean predicate34() {
        if (predicate30()) {
            return true;
        }
        Token token = lookaheadToken;
        if (predicate29()) {
            lookaheadToken = token;
        }
        return predicate5();
    }

    private boolean predicate35() {
        return scanNextToken(16);
    }

    private boolean predicate36() {
        return scanNextToken(1);
    }

    private boolean predicate37() {
        return scanNextToken(21);
    }

    /**
     * A unit expression: a unary expression (predicate23) followed by zero or more unit-modifier
     * steps (predicate32).
     */
    private boolean predicate38() {
        if (predicate23()) {
            return true;
        }
        Token token;
        do {
            token = lookaheadToken;
        } while (!predicate32());
        lookaheadToken = token;
        return false;
    }

    /**
     * One function-call argument step: kind 2 followed by an expression. It is the same sequence
     * as predicate3, but it is recorded in its own slot.
     */
    private boolean predicate39() {
        return scanNextToken(2) || predicate5();
    }

    private boolean predicate40() {
        return scanNextToken(15);
    }

    private boolean predicate41() {
        return scanNextToken(31);
    }

    /**
     * An expression, then zero or more pairs of kind 2 and an expression, then an optional kind 1.
     * Once the first expression matches, the rest is optional and the result is false.
     */
    private boolean predicate42() {
        if (predicate5()) {
            return true;
        }
        Token token;
        do {
            token = lookaheadToken;
        } while (!predicate39());
        lookaheadToken = token;
        Token token2 = lookaheadToken;
        if (predicate27()) {
            lookaheadToken = token2;
        }
        return false;
    }

    private boolean predicate43() {
        return scanNextToken(1);
    }

    private boolean predicate44() {
        return scanNextToken(20);
    }

    private boolean predicate45() {
        // This follows the parseMultiplicativeExpression loop: optional kind 1, a multiplicative
        // operator kind, optional kind 1, then a unit expression.
        Token token = lookaheadToken;
        if (predicate43()) {
            lookaheadToken = token;
        }
        if (predicate46()) {
            return true;
        }
        Token token2 = lookaheadToken;
        if (predicate36()) {
            lookaheadToken = token2;
        }
        return predicate38();
    }

    private boolean predicate46() {
        // Five alternatives, kinds 20, 21, 24, 25 and 26. They mirror parseMultiplicativeOperator
        // and are tried in the same order.
        Token token = lookaheadToken;
        if (predicate44()) {
            lookaheadToken = token;
            if (predicate37()) {
                lookaheadToken = token;
                if (predicate28()) {
                    lookaheadToken = token;
                    if (predicate25()) {
                        lookaheadToken = token;
                        return predicate20();
                    }
                    return false;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    private boolean predicate47() {
        return scanNextToken(30);
    }

    private boolean predicate48() {
        return scanNextToken(19);
    }

    private boolean predicate49() {
        return scanNextToken(1);
    }

    private boolean predicate50() {
        return scanNextToken(14);
    }

    private boolean predicate51() {
        return scanNextToken(27);
    }

    private boolean predicate52() {
        return scanNextToken(1);
    }

    private boolean predicate53() {
        return scanNextToken(1);
    }

    /**
     * A multiplicative expression: a unit expression followed by zero or more multiplicative steps
     * (predicate45).
     */
    private boolean predicate54() {
        if (predicate38()) {
            return true;
        }
        Token token;
        do {
            token = lookaheadToken;
        } while (!predicate45());
        lookaheadToken = token;
        return false;
    }

    private boolean predicate55() {
        return scanNextToken(2);
    }

    private boolean predicate56() {
        return scanNextToken(29);
    }

    private boolean predicate57() {
        return scanNextToken(18);
    }

    /**
     * The additive step inside vectors. The operator comes first with no optional kind 1 before
     * it, followed by an optional kind 1 and a multiplicative expression.
     */
    private boolean predicate58() {
        if (predicate61()) {
            return true;
        }
        Token token = lookaheadToken;
        if (predicate52()) {
            lookaheadToken = token;
        }
        return predicate54();
    }

    private boolean predicate59() {
        return scanNextToken(13);
    }

    /**
     * A number: kind 29, or kind 30 after rewinding.
     */
    private boolean predicate60() {
        Token token = lookaheadToken;
        if (predicate56()) {
            lookaheadToken = token;
            return predicate47();
        }
        return false;
    }

    /**
     * The additive operator kinds: 18, or 19 after rewinding.
     */
    private boolean predicate61() {
        Token token = lookaheadToken;
        if (predicate57()) {
            lookaheadToken = token;
            return predicate48();
        }
        return false;
    }

    /**
     * A variable: a single kind-27 token.
     */
    private boolean predicate62() {
        return predicate51();
    }

    private boolean predicate63() {
        return scanNextToken(1);
    }

    private boolean predicate64() {
        return scanNextToken(1);
    }

    private boolean predicate65() {
        // The separator is kind 1, or kind 2 if kind 1 fails. A vector element must follow
        // (predicate2).
        Token token = lookaheadToken;
        if (predicate63()) {
            lookaheadToken = token;
            if (predicate55()) {
                return true;
            }
        }
        return predicate2();
    }

    private boolean predicate66() {
        return scanNextToken(1);
    }

    /**
     * The additive step outside vectors: optional kind 1, operator kind 18 or 19, optional kind 1,
     * then a multiplicative expression.
     */
    private boolean predicate67() {
        Token token = lookaheadToken;
        if (predicate66()) {
            lookaheadToken = token;
        }
        if (predicate61()) {
            return true;
        }
        Token token2 = lookaheadToken;
        if (predicate53()) {
            lookaheadToken = token2;
        }
        return predicate54();
    }

    private boolean predicate68() {
        // Kind 27, kind 3, optional kind 1, an optional argument list, then kind 4. This is the
        // same sequence parseFunctionCall consumes.
        if (predicate51()) {
            return true;
        }
        if (predicate104()) {
            return true;
        }
        Token token = lookaheadToken;
        if (predicate49()) {
            lookaheadToken = token;
        }
        Token token2 = lookaheadToken;
        if (predicate42()) {
            lookaheadToken = token2;
        }
        return predicate94();
    }

    /**
     * An additive expression in a vector: a multiplicative expression followed by zero or more
     * vector-style additive steps (predicate58).
     */
    private boolean predicate69() {
        if (predicate54()) {
            return true;
        }
        Token token;
        do {
            token = lookaheadToken;
        } while (!predicate58());
        lookaheadToken = token;
        return false;
    }

    private boolean predicate70() {
        return scanNextToken(12);
    }

    /**
     * An additive expression outside vectors: a multiplicative expression followed by zero or more
     * predicate67 steps.
     */
    private boolean predicate71() {
        if (predicate54()) {
            return true;
        }
        Token token;
        do {
            token = lookaheadToken;
        } while (!predicate67());
        lookaheadToken = token;
        return false;
    }

    private boolean predicate72() {
        return scanNextToken(1);
    }

    private boolean predicate73() {
        return scanNextToken(1);
    }

    private boolean predicate74() {
        return scanNextToken(8);
    }

    /**
     * A relational step in a vector: optional kind 1, a relational operator kind, optional kind 1,
     * then an additive expression in the vector form (predicate69).
     */
    private boolean predicate75() {
        Token token = lookaheadToken;
        if (predicate73()) {
            lookaheadToken = token;
        }
        if (predicate79()) {
            return true;
        }
        Token token2 = lookaheadToken;
        if (predicate64()) {
            lookaheadToken = token2;
        }
        return predicate69();
    }

    private boolean predicate76() {
        // A vector element, then any number of separator-plus-element steps, then an optional
        // kind 1. This is the body of parseVector between its brace tokens.
        if (predicate2()) {
            return true;
        }
        Token token;
        do {
            token = lookaheadToken;
        } while (!predicate65());
        lookaheadToken = token;
        Token token2 = lookaheadToken;
        if (predicate33()) {
            lookaheadToken = token2;
        }
        return false;
    }

    private boolean predicate77() {
        return scanNextToken(1);
    }

    private boolean predicate78() {
        return scanNextToken(11);
    }

    private boolean predicate79() {
        // Kinds 11 to 16 in the same order as parseRelationalOperator. Each failure rewinds before
        // the next kind is tried.
        Token token = lookaheadToken;
        if (predicate78()) {
            lookaheadToken = token;
            if (predicate70()) {
                lookaheadToken = token;
                if (predicate59()) {
                    lookaheadToken = token;
                    if (predicate50()) {
                        lookaheadToken = token;
                        if (predicate40()) {
                            lookaheadToken = token;
                            return predicate35();
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean predicate80() {
        return predicate68();
    }

    private boolean predicate81() {
        return scanNextToken(1);
    }

    private boolean predicate82() {
        return scanNextToken(7);
    }

    private boolean predicate83() {
        return scanNextToken(1);
    }

    /**
     * A relational step outside vectors, as in parseRelationalExpression's loop: optional kind 1,
     * operator, optional kind 1, then an additive expression (predicate71).
     */
    private boolean predicate84() {
        Token token = lookaheadToken;
        if (predicate83()) {
            lookaheadToken = token;
        }
        if (predicate79()) {
            return true;
        }
        Token token2 = lookaheadToken;
        if (predicate72()) {
            lookaheadToken = token2;
        }
        return predicate71();
    }

    /**
     * A relational expression in a vector: predicate69 followed by zero or more predicate75 steps.
     */
    private boolean predicate85() {
        if (predicate69()) {
            return true;
        }
        Token token;
        do {
            token = lookaheadToken;
        } while (!predicate75());
        lookaheadToken = token;
        return false;
    }

    private boolean predicate86() {
        return scanNextToken(1);
    }

    private boolean predicate87() {
        return scanNextToken(1);
    }

    /**
     * An and step in a vector: optional kind 1, kind 10, optional kind 1, then a relational
     * expression in the vector form (predicate85).
     */
    private boolean predicate88() {
        Token token = lookaheadToken;
        if (predicate87()) {
            lookaheadToken = token;
        }
        if (scanNextToken(10)) {
            return true;
        }
        Token token2 = lookaheadToken;
        if (predicate77()) {
            lookaheadToken = token2;
        }
        return predicate85();
    }

    /**
     * A vector: kind 7, optional kind 1, an optional body (predicate76) that is undone if it
     * fails, then kind 8. Unlike predicate107, this one checks the closing token.
     */
    private boolean predicate89() {
        if (predicate82()) {
            return true;
        }
        Token token = lookaheadToken;
        if (predicate81()) {
            lookaheadToken = token;
        }
        Token token2 = lookaheadToken;
        if (predicate76()) {
            lookaheadToken = token2;
        }
        return predicate74();
    }

    private boolean predicate90() {
        return predicate107();
    }

    /**
     * A relational expression: predicate71 followed by zero or more predicate84 steps.
     */
    private boolean predicate91() {
        if (predicate71()) {
            return true;
        }
        Token token;
        do {
            token = lookaheadToken;
        } while (!predicate84());
        lookaheadToken = token;
        return false;
    }

    private boolean predicate92() {
        return scanNextToken(1);
    }

    private boolean predicate93() {
        return scanNextToken(1);
    }

    private boolean predicate94() {
        return scanNextToken(4);
    }

    private boolean predicate95() {
        return scanNextToken(1);
    }

    /**
     * An and step: optional kind 1, kind 10, optional kind 1, then a relational expression
     * (predicate91).
     */
    private boolean predicate96() {
        Token token = lookaheadToken;
        if (predicate95()) {
            lookaheadToken = token;
        }
        if (scanNextToken(10)) {
            return true;
        }
        Token token2 = lookaheadToken;
        if (predicate86()) {
            lookaheadToken = token2;
        }
        return predicate91();
    }

    private boolean predicate97() {
        return predicate89();
    }

    /**
     * An and expression in a vector: predicate85 followed by zero or more predicate88 steps.
     */
    private boolean predicate98() {
        if (predicate85()) {
            return true;
        }
        Token token;
        do {
            token = lookaheadToken;
        } while (!predicate88());
        lookaheadToken = token;
        return false;
    }

    private boolean predicate99() {
        return scanNextToken(1);
    }

    private boolean predicate100() {
        return scanNextToken(1);
    }

    /**
     * An or step in a vector: optional kind 1, kind 9, optional kind 1, then an and expression in
     * the vector form (predicate98).
     */
    private boolean predicate101() {
        Token token = lookaheadToken;
        if (predicate100()) {
            lookaheadToken = token;
        }
        if (scanNextToken(9)) {
            return true;
        }
        Token token2 = lookaheadToken;
        if (predicate92()) {
            lookaheadToken = token2;
        }
        return predicate98();
    }

    private boolean predicate102() {
        return scanNextToken(1);
    }

    /**
     * An and expression: predicate91 followed by zero or more predicate96 steps.
     */
    private boolean predicate103() {
        if (predicate91()) {
            return true;
        }
        Token token;
        do {
            token = lookaheadToken;
        } while (!predicate96());
        lookaheadToken = token;
        return false;
    }

    private boolean predicate104() {
        return scanNextToken(3);
    }

    private boolean predicate105() {
        return predicate41();
    }

    private boolean predicate106() {
        return scanNextToken(1);
    }

    private boolean predicate107() {
        // Kind 3, optional kind 1, then an expression. This is parseParenthesizedExpression's
        // opening; the closing kind 4 is not checked here.
        if (predicate104()) {
            return true;
        }
        Token token = lookaheadToken;
        if (predicate102()) {
            lookaheadToken = token;
        }
        return predicate5();
    }

    private boolean predicate108() {
        return scanNextToken(1);
    }

    /**
     * An or step: optional kind 1, kind 9, optional kind 1, then an and expression (predicate103).
     */
    private boolean predicate109() {
        Token token = lookaheadToken;
        if (predicate108()) {
            lookaheadToken = token;
        }
        if (scanNextToken(9)) {
            return true;
        }
        Token token2 = lookaheadToken;
        if (predicate99()) {
            lookaheadToken = token2;
        }
        return predicate103();
    }

    private boolean predicate110() {
        return predicate112();
    }

    /**
     * An or expression in the vector form: predicate98 followed by zero or more predicate101
     * steps. predicate2, and so every vector element check, goes through it.
     */
    private boolean predicate111() {
        if (predicate98()) {
            return true;
        }
        Token token;
        do {
            token = lookaheadToken;
        } while (!predicate101());
        lookaheadToken = token;
        return false;
    }

    private boolean predicate112() {
        // Value alternatives in the same order as parseValue. The function call check (predicate80)
        // must stay before the variable check (predicate62).
        Token token = lookaheadToken;
        if (predicate113()) {
            lookaheadToken = token;
            if (predicate105()) {
                lookaheadToken = token;
                if (predicate97()) {
                    lookaheadToken = token;
                    if (predicate90()) {
                        lookaheadToken = token;
                        if (predicate80()) {
                            lookaheadToken = token;
                            return predicate62();
                        }
                        return false;
                    }
                    return false;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    private boolean predicate113() {
        return predicate60();
    }

    /**
     * An or expression: predicate103 followed by zero or more predicate109 steps. It is the top of
     * the expression predicates, reached through predicate5. Because scanNextToken throws once the
     * depth is used up, a check this deep normally stops after two tokens.
     */
    private boolean predicate114() {
        if (predicate103()) {
            return true;
        }
        Token token;
        do {
            token = lookaheadToken;
        } while (!predicate109());
        lookaheadToken = token;
        return false;
    }

    private boolean predicate115() {
        return scanNextToken(1);
    }

    /**
     * A postfix step: optional kind 1, then kind 23.
     */
    private boolean predicate116() {
        Token token = lookaheadToken;
        if (predicate115()) {
            lookaheadToken = token;
        }
        return predicate0();
    }

    private final int[] emptyIntArray = new int[0];
    private static int[] staticIntArray;

    private static void initStaticIntArray() {
        staticIntArray = new int[0];
    }

    /**
     * Holds one chain of ParseState records for each lookahead slot, 82 in all, indexed by the
     * number each lookahead method passes to recordState. Adding a lookahead means enlarging this
     * array, the loop bound in generateLookaheadSet and its switch, all together.
     */
    private final ParseState[] parseStates = new ParseState[82];
    /**
     * True only while generateLookaheadSet replays scans. While it is set, scanNextToken reports
     * every kind it tests to recordExpected.
     */
    private boolean trackingErrors = false;
    /**
     * Counts successful consumeToken calls since the last sweep of stale ParseState tokens. The
     * sweep runs when the count passes 100.
     */
    private int tokenCounter = 0;
    /**
     * A single shared instance, thrown by scanNextToken to stop a scan as soon as enough tokens
     * have matched.
     */
    private static final LookaheadSuccess lookaheadSuccess;

    /**
     * Delegates with a null encoding name.
     */
    public ExprParser(InputStream inputStream) {
        this(inputStream, null);
    }

    public ExprParser(InputStream inputStream, String str) {
        try {
            this.charStream = new CharStream(inputStream, str, 1, 1);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        this.tokenManager = new ExprTokenManager(this.charStream);
        // An empty token stands before the first real token, and reading fills in its next field.
        this.currentToken = new Token();
        this.jjNewStateCnt = -1;
        this.tokenPosition = 0;
        // Every slot gets a head record, because recordState dereferences parseStates[i] without a
        // null check.
        for (int i = 0; i < this.parseStates.length; i++) {
            this.parseStates[i] = new ParseState();
        }
    }

    /**
     * Delegates with a null encoding name.
     */
    public void reinitStream(InputStream inputStream) {
        reinitStream(inputStream, null);
    }

    /**
     * Reuses the existing character stream and token manager, and resets the parse state,
     * including nodeScope. charStream must not be null, which it is for an instance built from a
     * token manager alone.
     */
    public void reinitStream(InputStream inputStream, String str) {
        try {
            this.charStream.reInit(inputStream, str, 1, 1);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        this.tokenManager.reInit(this.charStream);
        this.currentToken = new Token();
        this.jjNewStateCnt = -1;
        this.nodeScope.clear();
        this.tokenPosition = 0;
        for (int i = 0; i < 0; i++) {
            this.emptyIntArray[i] = -1;
        }
        // Fresh ParseState objects drop every record from earlier input, so error replay cannot
        // reach old tokens.
        for (int i2 = 0; i2 < this.parseStates.length; i2++) {
            this.parseStates[i2] = new ParseState();
        }
    }

    /**
     * The same setup as the stream constructor but with no encoding step, so nothing needs
     * wrapping.
     */
    public ExprParser(Reader reader) {
        this.charStream = new CharStream(reader, 1, 1);
        this.tokenManager = new ExprTokenManager(this.charStream);
        this.currentToken = new Token();
        this.jjNewStateCnt = -1;
        this.tokenPosition = 0;
        for (int i = 0; i < this.parseStates.length; i++) {
            this.parseStates[i] = new ParseState();
        }
    }

    /**
     * Unlike reinitStream, this creates the character stream and the token manager when they are
     * missing, so it also works after the token-manager constructor.
     */
    public void reinitReader(Reader reader) {
        if (this.charStream == null) {
            this.charStream = new CharStream(reader, 1, 1);
        } else {
            this.charStream.reInit(reader, 1, 1);
        }
        if (this.tokenManager == null) {
            this.tokenManager = new ExprTokenManager(this.charStream);
        }
        this.tokenManager.reInit(this.charStream);
        this.currentToken = new Token();
        this.jjNewStateCnt = -1;
        this.nodeScope.clear();
        this.tokenPosition = 0;
        for (int i = 0; i < this.parseStates.length; i++) {
            this.parseStates[i] = new ParseState();
        }
    }

    /**
     * No character stream is created here. reinitReader can add one later.
     */
    public ExprParser(ExprTokenManager exprTokenManager) {
        this.tokenManager = exprTokenManager;
        this.currentToken = new Token();
        this.jjNewStateCnt = -1;
        this.tokenPosition = 0;
        for (int i = 0; i < this.parseStates.length; i++) {
            this.parseStates[i] = new ParseState();
        }
    }

    /**
     * Only the token manager is swapped. charStream keeps pointing at the old stream.
     */
    public void reinitTokenManager(ExprTokenManager exprTokenManager) {
        this.tokenManager = exprTokenManager;
        this.currentToken = new Token();
        this.jjNewStateCnt = -1;
        this.nodeScope.clear();
        this.tokenPosition = 0;
        for (int i = 0; i < this.parseStates.length; i++) {
            this.parseStates[i] = new ParseState();
        }
    }

    /**
     * Advances to the next token, reusing one already read ahead if there is one, and returns it
     * if its kind is i. On a mismatch it moves back, records i as the expected kind, and throws
     * the exception built by generateParseException. Example: with currentToken at a kind-27 token
     * whose next token has kind 4, consumeToken(4) returns that token and raises tokenPosition by
     * one.
     */
    private Token consumeToken(int i) throws ParseException {
        Token token = this.currentToken;
        if (this.currentToken.next != null) {
            this.currentToken = this.currentToken.next;
        } else {
            this.currentToken = this.currentToken.next = tokenManager.getNextToken();
        }
        // Any earlier peekTokenKind result no longer applies after moving.
        this.jjNewStateCnt = -1;
        if (this.currentToken.kind == i) {
            this.tokenPosition++;
            // Example: the 101st match since the last sweep raises tokenCounter to 101, which
            // passes 100, so the counter is reset to 0 and the sweep runs.
            if (++this.tokenCounter > 100) {
                // periodically drop cached lookahead tokens that are no longer reachable
                this.tokenCounter = 0;
                for (int i3 = 0; i3 < this.parseStates.length; i3++) {
                    for (ParseState parseState = this.parseStates[i3]; parseState != null; parseState = parseState.next) {
                        // A record whose depth is below tokenPosition can never pass the depth >
                        // tokenPosition test in generateLookaheadSet, so its token reference is no
                        // longer needed.
                        if (parseState.depth < this.tokenPosition) {
                            parseState.token = null;
                        }
                    }
                }
            }
            return this.currentToken;
        }
        // Restoring currentToken keeps the mismatched token unconsumed, and tokenPosition is left
        // unchanged, so the exception is built from the last accepted token.
        this.currentToken = token;
        this.expectedKind = i;
        throw generateParseException();
    }

    /**
     * Extends Error so that it can pass through predicate methods that declare no exceptions. It
     * is caught by the lookahead methods and by generateLookaheadSet.
     */
    private static final class LookaheadSuccess extends Error {
        private LookaheadSuccess() {
        }

        /**
         * Returning this skips capturing a stack trace, so throwing the shared instance costs
         * little.
         */
        @Override
        public Throwable fillInStackTrace() {
            return this;
        }
    }

    // Advances the lookahead scan by one token; returns true when its kind does not match.
    private boolean scanNextToken(int i) {
        // At the frontier, a step moves both cursors forward and uses up one unit of depth even if
        // the kind then mismatches. Behind the frontier, only lookaheadToken moves, along tokens
        // already read. New tokens are appended to the shared next chain, so consumeToken reuses
        // them later.
        if (lookaheadToken == scanToken) {
            this.lookaheadDepth--;
            if (lookaheadToken.next == null) {
                Token token = lookaheadToken;
                Token nextToken = tokenManager.getNextToken();
                token.next = nextToken;
                lookaheadToken = nextToken;
                scanToken = nextToken;
            } else {
                scanToken = lookaheadToken = lookaheadToken.next;
            }
        } else {
            lookaheadToken = lookaheadToken.next;
        }
        // While replaying for an error report, the distance from currentToken to the token just
        // tested is counted, and the kind is recorded at that offset. Example: testing the first
        // token after currentToken gives an offset of 1.
        if (this.trackingErrors) {
            int i2 = 0;
            Token token;
            for (token = this.currentToken; token != null && token != lookaheadToken; token = token.next) {
                i2++;
            }
            // token is null only when lookaheadToken is not on the chain after currentToken, such
            // as a replayed scan position lying behind it. In that case nothing is recorded.
            if (token != null) {
                recordExpected(i, i2);
            }
        }
        if (lookaheadToken.kind != i) {
            return true;
        }
        // A match throws only when it used up the last allowed token and that token was just read
        // at the frontier. Example: with depth 2, the second newly read token, if it matches, ends
        // the scan. A match while re-walking older tokens never ends it.
        if (this.lookaheadDepth == 0 && lookaheadToken == scanToken) {
            throw lookaheadSuccess;
        }
        return false;
    }

    /**
     * Moves one token forward with no kind check, counting the move in tokenPosition but not in
     * tokenCounter, and returns the new current token.
     */
    public final Token advanceToken() {
        if (this.currentToken.next != null) {
            this.currentToken = this.currentToken.next;
        } else {
            this.currentToken = this.currentToken.next = tokenManager.getNextToken();
        }
        this.jjNewStateCnt = -1;
        this.tokenPosition++;
        return this.currentToken;
    }

    /**
     * Returns the token i places after currentToken without consuming anything, reading and
     * caching tokens as needed. An i of 0 returns currentToken itself. Example: on a fresh parser,
     * getTokenAt(2) reads two tokens and returns the second.
     */
    public final Token getTokenAt(int i) {
        Token token = this.currentToken;
        for (int i2 = 0; i2 < i; i2++) {
            if (token.next != null) {
                token = token.next;
            } else {
                token = token.next = tokenManager.getNextToken();
            }
        }
        return token;
    }

    /**
     * Returns the kind of the token after currentToken, reading that token first if it has not
     * been read yet, and stores the kind in jjNewStateCnt.
     */
    private int peekTokenKind() {
        if ((this.peekToken = this.currentToken.next) == null) {
            return this.jjNewStateCnt = (this.currentToken.next = tokenManager.getNextToken()).kind;
        }
        return this.jjNewStateCnt = this.peekToken.kind;
    }

    /**
     * The token-kind sequences gathered for the current error report. Each generateParseException
     * call rebuilds it from empty.
     */
    private List<int[]> expectedTokens = new ArrayList<>();
    /**
     * A scratch array, the one most recently built for expectedTokens.
     */
    private int[] expectedSequence;
    /**
     * The kind passed to the last failing consumeToken, or -1. generateParseException reads it
     * once and then resets it.
     */
    private int expectedKind = -1;
    /**
     * Holds the kinds tested at offsets 1, 2, and so on from currentToken during replay, stored at
     * index offset minus 1. Offsets of 100 and above are ignored, so the fixed 100 slots are
     * enough.
     */
    private int[] tokenPath = new int[100];
    /**
     * The number of valid leading entries in tokenPath.
     */
    private int tokenPathLength;
    private boolean hasError;

    static {
        initStaticIntArray();
        // Created once and shared by all parser instances.
        lookaheadSuccess = new LookaheadSuccess();
    }

    /**
     * During replay, builds the path of kinds tested at consecutive offsets from currentToken. A
     * kind at one past the end of the path extends it. Any other offset first hands the current
     * path on as a candidate sequence, then cuts the path back so this kind sits at its own
     * offset. With an empty path, only offset 1 starts one. Example: offsets 1, 2, 3 in a row
     * build a three-kind path, and a following offset 2 leaves it two kinds long with the new kind
     * second.
     */
    private void recordExpected(int i, int i2) {
        if (i2 >= 100) {
            return;
        }
        if (i2 == this.tokenPathLength + 1) {
            this.tokenPath[this.tokenPathLength++] = i;
        } else if (this.tokenPathLength != 0) {
            this.expectedSequence = new int[this.tokenPathLength];
            for (int i3 = 0; i3 < this.tokenPathLength; i3++) {
                this.expectedSequence[i3] = this.tokenPath[i3];
            }
            for (int[] iArr : this.expectedTokens) {
                if (iArr.length == this.expectedSequence.length) {
                    boolean z = true;
                    for (int i4 = 0; i4 < this.expectedSequence.length; i4++) {
                        if (iArr[i4] != this.expectedSequence[i4]) {
                            z = false;
                            break;
                        }
                    }
                    if (z) {
                        this.expectedTokens.add(this.expectedSequence);
                        break;
                    }
                }
            }
            // Offset 0, used by generateParseException's final call, hands on the pending path
            // without starting a new one.
            if (i2 != 0) {
                this.tokenPathLength = i2;
                this.tokenPath[i2 - 1] = i;
            }
        }
    }

    /**
     * Collects the expected token sequences and wraps them, together with currentToken and
     * tokenImage, in a ParseException. The kind from a failed consumeToken becomes a one-element
     * sequence, followed by the sequences found by replaying lookaheads.
     */
    public ParseException generateParseException() {
        this.expectedTokens.clear();
        // One flag per kind, so expectedKind must be below 32 to fit.
        boolean[] zArr = new boolean[32];
        if (this.expectedKind >= 0) {
            zArr[this.expectedKind] = true;
            this.expectedKind = -1;
        }
        for (int i = 0; i < 0; i++) {
            if (this.emptyIntArray[i] == this.tokenPosition) {
                for (int i2 = 0; i2 < 32; i2++) {
                    if ((staticIntArray[i] & (1 << i2)) != 0) {
                        zArr[i2] = true;
                    }
                }
            }
        }
        // Each flagged kind becomes its own one-element sequence.
        for (int i3 = 0; i3 < 32; i3++) {
            if (zArr[i3]) {
                this.expectedSequence = new int[1];
                this.expectedSequence[0] = i3;
                this.expectedTokens.add(this.expectedSequence);
            }
        }
        // The path is cleared before replay so that recordExpected starts again from offset 1.
        this.tokenPathLength = 0;
        generateLookaheadSet();
        recordExpected(0, 0);
        // Copied into an array with one row per sequence, in the order the sequences were
        // gathered.
        int[][] iArr = new int[this.expectedTokens.size()][];
        for (int i4 = 0; i4 < this.expectedTokens.size(); i4++) {
            iArr[i4] = this.expectedTokens.get(i4);
        }
        return new ParseException(this.currentToken, iArr, tokenImage);
    }

    public final boolean hasParseError() {
        return this.hasError;
    }

    public final void enableTracing() {
    }

    public final void disableTracing() {
    }

    // Replays the recorded lookaheads with error tracking on to collect the expected token sequences.
    private void generateLookaheadSet() {
        this.trackingErrors = true;
        for (int i = 0; i < 82; i++) {
            // The try covers the whole chain of slot i. A LookaheadSuccess therefore ends the
            // replay of that slot's remaining records, and the loop moves on to slot i + 1.
            try {
                ParseState parseState = this.parseStates[i];
                do {
                    // Only records whose scan reached past the current position are replayed. Each
                    // restarts from its saved token with its saved depth, and the switch runs the
                    // same predicate that lookahead method i uses.
                    if (parseState.depth > this.tokenPosition) {
                        this.lookaheadDepth = parseState.level;
                        this.scanToken = this.lookaheadToken = parseState.token;
                        switch (i) {
                            case 0:
                                predicate18();
                                break;
                            case 1:
                                predicate12();
                                break;
                            case 2:
                                predicate13();
                                break;
                            case 3:
                                predicate3();
                                break;
                            case 4:
                                predicate106();
                                break;
                            case 5:
                                predicate109();
                                break;
                            case 6:
                                predicate108();
                                break;
                            case 7:
                                predicate99();
                                break;
                            case 8:
                                predicate101();
                                break;
                            case 9:
                                predicate100();
                                break;
                            case 10:
                                predicate92();
                                break;
                            case 11:
                                predicate96();
                                break;
                            case 12:
                                predicate95();
                                break;
                            case 13:
                                predicate86();
                                break;
                            case 14:
                                predicate88();
                                break;
                            case 15:
                                predicate87();
                                break;
                            case 16:
                                predicate77();
                                break;
                            case 17:
                                predicate84();
                                break;
                            case 18:
                                predicate83();
                                break;
                            case 19:
                                predicate72();
                                break;
                            case 20:
                                predicate75();
                                break;
                            case 21:
                                predicate73();
                                break;
                            case 22:
                                predicate64();
                                break;
                            case 23:
                                predicate78();
                                break;
                            case 24:
                                predicate70();
                                break;
                            case 25:
                                predicate59();
                                break;
                            case 26:
                                predicate50();
                                break;
                            case 27:
                                predicate40();
                                break;
                            case 28:
                                predicate35();
                                break;
                            case 29:
                                predicate67();
                                break;
                            case 30:
                                predicate66();
                                break;
                            case 31:
                                predicate53();
                                break;
                            case 32:
                                predicate58();
                                break;
                            case 33:
                                predicate52();
                                break;
                            case 34:
                                predicate57();
                                break;
                            case 35:
                                predicate48();
                                break;
                            case 36:
                                predicate45();
                                break;
                            case 37:
                                predicate43();
                                break;
                            case 38:
                                predicate36();
                                break;
                            case 39:
                                predicate44();
                                break;
                            case 40:
                                predicate37();
                                break;
                            case 41:
                                predicate28();
                                break;
                            case 42:
                                predicate25();
                                break;
                            case 43:
                                predicate20();
                                break;
                            case 44:
                                predicate32();
                                break;
                            case 45:
                                predicate31();
                                break;
                            case 46:
                                predicate29();
                                break;
                            case 47:
                                predicate26();
                                break;
                            case 48:
                                predicate19();
                                break;
                            case 49:
                                predicate24();
                                break;
                            case 50:
                                predicate11();
                                break;
                            case 51:
                                predicate21();
                                break;
                            case 52:
                                predicate15();
                                break;
                            case 53:
                                predicate6();
                                break;
                            case 54:
                                predicate10();
                                break;
                            case 55:
                                predicate8();
                                break;
                            case 56:
                                predicate1();
                                break;
                            case 57:
                                predicate7();
                                break;
                            case 58:
                                predicate16();
                                break;
                            case 59:
                                predicate110();
                                break;
                            case 60:
                                predicate116();
                                break;
                            case 61:
                                predicate115();
                                break;
                            case 62:
                                predicate113();
                                break;
                            case 63:
                                predicate105();
                                break;
                            case 64:
                                predicate97();
                                break;
                            case 65:
                                predicate90();
                                break;
                            case 66:
                                predicate80();
                                break;
                            case 67:
                                predicate62();
                                break;
                            case 68:
                                predicate102();
                                break;
                            case 69:
                                predicate93();
                                break;
                            case 70:
                                predicate81();
                                break;
                            case 71:
                                predicate65();
                                break;
                            case 72:
                                predicate63();
                                break;
                            case 73:
                                predicate55();
                                break;
                            case 74:
                                predicate33();
                                break;
                            case 75:
                                predicate76();
                                break;
                            case 76:
                                predicate49();
                                break;
                            case 77:
                                predicate39();
                                break;
                            case 78:
                                predicate27();
                                break;
                            case 79:
                                predicate42();
                                break;
                            case 80:
                                predicate56();
                                break;
                            case 81:
                                predicate47();
                                break;
                            default:
                                break;
                        }
                    }
                    parseState = parseState.next;
                } while (parseState != null);
            } catch (LookaheadSuccess unused) {
            }
        }
        // Turned off again so that ordinary lookaheads during later parsing do not record
        // anything.
        this.trackingErrors = false;
    }

    // Remembers where lookahead i started so it can be replayed when building error messages.
    private void recordState(int i, int i2) {
        ParseState parseState;
        // Records whose scan still reaches past the current position are kept. The first record
        // that does not is reused, or a new one is appended when every record in the chain is
        // still live. Example: with tokenPosition 7, a head record with depth 9 is skipped.
        for (parseState = this.parseStates[i]; parseState.depth > this.tokenPosition; parseState = parseState.next) {
            if (parseState.next == null) {
                parseState = parseState.next = new ParseState();
                break;
            }
        }
        // depth marks how far the scan reached: the requested depth minus what was left. Example:
        // at tokenPosition 5, a two-token lookahead that read one token and then failed leaves
        // lookaheadDepth at 1, giving 5 + 2 - 1 = 6. A scan that used both tokens gives 7.
        parseState.depth = (this.tokenPosition + i2) - this.lookaheadDepth;
        parseState.token = this.currentToken;
        parseState.level = i2;
    }

    /**
     * One saved lookahead. depth is the token position its scan reached, token is the currentToken
     * it started from, level is the requested depth, and next is the following record for the same
     * slot.
     */
    static final class ParseState {
        int depth;
        Token token;
        int level;
        ParseState next;

        ParseState() {
        }
    }
}
