/*
 * Turns a plain-text math expression into a LaTeX string. toLatex passes the input to tokenize,
 * which reads tokens one at a time through nextToken and reorders them into postfix with the
 * shunting-yard algorithm. evaluateRpn then folds that postfix list into strings, using
 * applyOperator for binary operators and applyFunction for the "d" function. The static tables
 * OPERATORS and FUNCTIONS are filled once in the static initializer and are only read after that,
 * by the scanning helpers. Malformed input makes the code throw FlException.
 */
package com.zentaria.util.classes;

import com.zentaria.util.exceptions.FlException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class EquationDisplayUtil {
	private enum Symbol {
		OPERAND,
		OPERATOR,
		FUNCTION,
		COMMA, 
		LEFT_PARANTHESIS,
		RIGHT_PARANTHESIS
	}
	
	/**
	 * Holds the matched text, its kind and its start index in the input. tokenize resumes scanning
	 * at position plus text length, so both fields must cover exactly the characters that were
	 * consumed.
	 */
	private static class Token {
		public String text;
		public Symbol type;
		protected int position;
		
		public Token(String text, Symbol type, int position) {
			this.text = text;
			this.type = type;
			this.position = position;
		}
		
		public int getPosition() {
			return position;
		}
		
		public void setPosition(int position) {
			this.position = position;
		}
	}
	
	private enum OpSymbol {
		EQUALS,
		LESS,
		GREATER,
		LEQ,
		GEQ,
		PLUS,
		MINUS,
		TIMES,
		DIVIDE,
		SCALAR_PROD,
		CROSS_PROD,
		POW
	}
	
	private enum Associativity {
		RIGHT,
		LEFT
	}
	
	private static class OperatorToken extends Token {
		public OpSymbol op;
		public int precedence;
		public Associativity associativity;

		public OperatorToken(OpSymbol op, int precedence, Associativity associativity, int position) {
			super("", Symbol.OPERATOR, position);
			this.op = op;
			this.precedence = precedence;
			this.associativity = associativity;
		}
		
		public OperatorToken(OpSymbol op, int precedence, Associativity associativity) {
			this(op, precedence, associativity, -1);
		}
		
		/**
		 * nextToken copies the shared table entry through this constructor, so setting position
		 * and text on the copy leaves OPERATORS unchanged.
		 */
		public OperatorToken(OperatorToken other) {
			this(other.op, other.precedence, other.associativity, other.position);
			this.text = other.text;
		}
	}
	
	private static class FunctionToken extends Token {
		public int arity;
		
		public FunctionToken(String name, int arity, int position) {
			super(name, Symbol.FUNCTION, position);
			this.arity = arity;
		}
		
		public FunctionToken(String name, int arity) {
			this(name, arity, -1);
		}
	}
	
	/**
	 * Keyed by source text. Precedence 1 is for relations, 2 for additive, 3 for multiplicative
	 * and 4 for the right-associative power.
	 */
	private static HashMap<String, OperatorToken> OPERATORS = new HashMap<String, OperatorToken>();
	private static HashMap<String, FunctionToken> FUNCTIONS;
	
	static {
		OPERATORS.put("=", new OperatorToken(OpSymbol.EQUALS, 1, Associativity.LEFT));
		OPERATORS.put("<", new OperatorToken(OpSymbol.LESS, 1, Associativity.LEFT));
		OPERATORS.put(">", new OperatorToken(OpSymbol.GREATER, 1, Associativity.LEFT));
		OPERATORS.put("<=", new OperatorToken(OpSymbol.LEQ, 1, Associativity.LEFT));
		OPERATORS.put(">=", new OperatorToken(OpSymbol.GEQ, 1, Associativity.LEFT));
		OPERATORS.put("+", new OperatorToken(OpSymbol.PLUS, 2, Associativity.LEFT));
		OPERATORS.put("-", new OperatorToken(OpSymbol.MINUS, 2, Associativity.LEFT));
		OPERATORS.put("*", new OperatorToken(OpSymbol.TIMES, 3, Associativity.LEFT));
		OPERATORS.put("/", new OperatorToken(OpSymbol.DIVIDE, 3, Associativity.LEFT));
		OPERATORS.put("·", new OperatorToken(OpSymbol.SCALAR_PROD, 3, Associativity.LEFT));
		OPERATORS.put("×", new OperatorToken(OpSymbol.CROSS_PROD, 3, Associativity.LEFT));
		OPERATORS.put("^", new OperatorToken(OpSymbol.POW, 4, Associativity.RIGHT));
		
		FUNCTIONS = new HashMap<String, FunctionToken>();
		// Only the keys of FUNCTIONS are read. readFunction builds a fresh token with a counted
		// arity, so this -1 is never used.
		FUNCTIONS.put("d", new FunctionToken("d", -1));
	}

	// Converts the infix expression into a postfix (RPN) token list using the shunting-yard algorithm.
	private static List<Token> tokenize(String input) {
		List<Token> output = new ArrayList<Token>();
		Stack<Token> stack = new Stack<Token>();
		
		Token token = null;
		char[] chars = input.toCharArray();
		// A function token's text is only its name, so the next scan starts at its '('. That '('
		// then becomes its own left-parenthesis token.
		for (int i = 0; i < chars.length; i = token.getPosition()+token.text.length()) {
			token = nextToken(chars, i, token);
			if (token == null) {
				break;
			} else {
				switch(token.type) {
				case OPERAND:
					output.add(token);
					break;
				case OPERATOR:
					OperatorToken token1 = (OperatorToken) token;
					// Functions on the stack are popped unconditionally. Operators are popped when
					// the new one is left-associative with precedence at or below the top, or
					// right-associative with strictly lower precedence. For "a^b^c" the second '^'
					// does not pop the first, since 4<4 is false, which gives a b c ^ ^.
					while (!stack.isEmpty() && (stack.peek().type == Symbol.OPERATOR || stack.peek().type == Symbol.FUNCTION)) {
						if (stack.peek().type != Symbol.OPERATOR) {
							output.add(stack.pop());
						} else {
							OperatorToken token2 = (OperatorToken) stack.peek();
							if ((token1.associativity == Associativity.LEFT && token1.precedence <= token2.precedence) ||
								(token1.associativity == Associativity.RIGHT && token1.precedence < token2.precedence)) {
								output.add(stack.pop());
							} else {
								break;
							}
						}
					}
					stack.push(token);
					break;
				case FUNCTION:
					stack.push(token);
					break;
				// Pops back to the nearest '(' but leaves it in place for the closing ')'. A comma
				// with no open parenthesis throws.
				case COMMA:
					while (!stack.isEmpty() && stack.peek().type != Symbol.LEFT_PARANTHESIS) {
						output.add(stack.pop());
					}
					if (stack.isEmpty()) {
						throw new FlException("Couldn't_parse_expression. Perhaps mismatched parenthesis?");
					}
					break;
				case LEFT_PARANTHESIS:
					stack.push(token);
					break;
				case RIGHT_PARANTHESIS:
					while (!stack.isEmpty() && stack.peek().type != Symbol.LEFT_PARANTHESIS) {
						output.add(stack.pop());
					} 
					if (stack.isEmpty() || stack.peek().type != Symbol.LEFT_PARANTHESIS) {
						throw new FlException("Couldn't_parse_expression. Perhaps mismatched parenthesis?");
					} else {
						stack.pop();
					}
					break;
				}
			}
		}
		// Any parenthesis still on the stack here was never closed.
		while (!stack.isEmpty()) {
			if (stack.peek().type == Symbol.LEFT_PARANTHESIS || stack.peek().type == Symbol.RIGHT_PARANTHESIS) {
				throw new FlException("Couldn't_parse_expression. Perhaps mismatched parenthesis?");
			}
			output.add(stack.pop());
		}
		
		return output;
	}
	
	// A '-' at the start, after '(' or after another operator is read as part of a negative operand.
	private static Token nextToken(char[] chars, int start, Token lastToken) {
		int i = start;
		// Spaces only separate tokens. Reaching the end returns null, which ends the loop in
		// tokenize.
		while (i < chars.length && chars[i] == ' ') {
			i++;
		}
		
		if (i == chars.length) {
			return null;
		} else {		
			if (startsWithOperator(chars, i)) {
				// The longest match wins, so "<=" is read as one operator rather than "<" followed
				// by "=".
				String operatorText = longestOperatorAt(chars, i);
				if (operatorText.equals("-") && (lastToken == null || lastToken.type == Symbol.LEFT_PARANTHESIS || lastToken.type == Symbol.OPERATOR)) {
					int j = i+1;
					// A unary minus is kept with its operand, which runs to the next space,
					// parenthesis, comma or operator start. In "a*-b" this gives the single
					// operand "-b".
					while (j < chars.length && chars[j] != ' ' && chars[j] != '(' && chars[j] != ')' && chars[j] != ',' && !startsWithOperator(chars, j)) {
						j++;
					}
					char [] arr = new char[j-i];
					System.arraycopy(chars, i, arr, 0, arr.length);
					return new Token(String.copyValueOf(arr), Symbol.OPERAND, i);
				} else {
					OperatorToken token = new OperatorToken(OPERATORS.get(operatorText));
					token.setPosition(i);
					// Table entries carry empty text, and applyOperator prints this text for the
					// additive and relational operators.
					token.text = operatorText;
					return token;
				}
			}
			else if (chars[i] == '(') {
				return new Token(String.valueOf(chars[i]), Symbol.LEFT_PARANTHESIS, i);
			}
			else if (chars[i] == ')') {
				return new Token(String.valueOf(chars[i]), Symbol.RIGHT_PARANTHESIS, i);
			}
			else if (chars[i] == ',') {
				return new Token(String.valueOf(chars[i]), Symbol.COMMA, i);
			} else {
				// A function is recognised only when its name is directly followed by '('.
				if (startsWithFunction(chars, i)) {
					return readFunction(chars, i);
				} else {
					// Any other run of characters forms one operand, so "ab+c" yields "ab" and
					// then "+".
					int j = i+1;
					while (j < chars.length && chars[j] != ' ' && chars[j] != '(' && chars[j] != ')' && chars[j] != ',' && !startsWithOperator(chars, j)) {
						j++;
					}
					char [] arr = new char[j-i];
					System.arraycopy(chars, i, arr, 0, arr.length);
					return new Token(String.copyValueOf(arr), Symbol.OPERAND, i);
				}
			}
		}
	}
	
	private static String evaluateRpn(List<Token> rpn) {
		if (rpn == null) {
			return "";
		} else {
			Stack<String> stack = new Stack<String>();
			
			for (Token token : rpn) {
				switch(token.type) {
				case OPERAND:
					stack.push(replaceMathSymbols(token.text));
					break;
				case OPERATOR:
					// Each operator needs two finished subexpressions on the stack.
					if (stack.size() < 2) {
						throw new FlException("Couldn't_parse_expression");
					} else {
						// The right operand was pushed last, so it is popped first.
						String operand2 = stack.pop();
						String operand1 = stack.pop();
						stack.push(applyOperator(operand1, operand2, (OperatorToken) token));
					}
					break;
				case FUNCTION:
					int arity = ((FunctionToken) token).arity;
					List<String> operands = new ArrayList<String>();
					if (stack.size() < arity) {
						throw new FlException("Couldn't_parse_expression");
					} else {
						// Arguments come off the stack in reverse, so the first argument ends up
						// last in the list.
						for (int i=0; i<arity; i++) {
							operands.add(stack.pop());
						}
						stack.push(applyFunction(operands, token.text));
					}
				}
			}
			
			// Exactly one string must remain. Empty input leaves none and "a b" leaves two, and
			// both throw.
			if (stack.size() == 1) {
				return stack.peek();
			} else {
				throw new FlException("Couldn't_parse_expression");
			}
		}
	}
	
	// Operands arrive in reverse order, so the last entry is the function being differentiated.
	private static String applyFunction(List<String> operands, String functionName) {
		// For d(f,x,x) the list is [x, x, f]. f is removed, the order is 2 and the set is {x},
		// which gives \frac{\partial^2 f}{ \partial x^2}.
		if (functionName.equals("d")) {
			String function = operands.remove(operands.size()-1);
			// The set collapses repeated variables into one entry with an exponent. The
			// denominator follows HashSet iteration order, not argument order.
			Set<String> set = new HashSet<String>(operands);
			int derivativeOrder = operands.size();
			// A function containing a sign is wrapped in \left( \right) so that the partial
			// applies to the whole of it.
			if (function.contains("+") || function.contains("-")) {
				function = "\\left("+function+"\\right) ";
			}
			String retval = "\\frac{\\partial"+(derivativeOrder == 1 ? "" : "^"+String.valueOf(derivativeOrder))
								+" "+function+"}{";
			for (String variable : set) {
				int exponent = Collections.frequency(operands, variable);
				if (variable.contains("+") || variable.contains("-")) {
					variable = "\\left("+variable+"\\right) ";
				}
				retval += " \\partial "+variable+(exponent == 1 ? "" : "^"+String.valueOf(exponent));
			}
			retval += "}";
			return retval;
		} else {
			return null;
		}
	}
	
	private static String replaceMathSymbols(String input) {
		// Each replacement ends in a space or a brace-free suffix so it can sit directly before
		// the following text.
		String x = input.replace("\u2207", "\\nabla ");
		x = x.replace("\u0394", "\\Delta ");
		x = x.replace("\u1D40", "^\\mathrm{T}");
		// This puts a space between a minus and a following command, so "-\nabla " becomes "-
		// \nabla ".
		x = x.replace("-\\", "- \\");
		
		return x;
	}
	
	/**
	 * Returns true when some '+' or '-' lies outside every closed {} or () pair. "a+b" gives true,
	 * while "\frac{a+b}{c}" and "\left(a+b\right)" give false.
	 */
	private static boolean hasUnbracketedSign(String input) {
		for (char ch : new char[] {'+' ,'-'}) {
			int idx = -1;
			while ((idx = input.indexOf(ch, idx+1)) > -1) {
				if (!(isInsideBrackets(input.toCharArray(), idx, '{' , '}') || isInsideBrackets(input.toCharArray(), idx, '(' , ')'))) {
					return true;
				}
			}
		}
		return false;
	}

	private static String applyOperator(String operand1, String operand2, OperatorToken opToken) {
		String latexString = "";
		// Multiplication writes its operands side by side, so a signed operand is wrapped first.
		// a+b times c becomes \left(a+b\right)c.
		if (opToken.op == OpSymbol.TIMES || opToken.op == OpSymbol.SCALAR_PROD || opToken.op == OpSymbol.CROSS_PROD) {
			String[] operands = new String[] {operand1, operand2};
			for (int i=0; i< operands.length; i++) {
				if (hasUnbracketedSign(operands[i])) {
					operands[i] = "\\left("+operands[i]+"\\right)";
				}
			}
			operand1 = operands[0];
			operand2 = operands[1];
		}
		switch(opToken.op) {
			case POW:
				// Only the base is wrapped. The exponent already sits inside braces.
				if (hasUnbracketedSign(operand1)) {
					operand1 = "\\left("+operand1+"\\right)";
				}
				latexString = operand1+"^{"+operand2+"}";
				break;
			case DIVIDE:
				latexString = "\\frac{"+operand1+"}{"+operand2+"}";
				break;
			case LEQ:
				latexString = operand1 + " \\leq "+operand2;
				break;
			case GEQ:
				latexString = operand1 + " \\geq "+operand2;
				break;
			case TIMES:
				latexString = operand1 + operand2;
				break;
			case CROSS_PROD:
				latexString = operand1 + " \\times{"+operand2+"}";
			    break;
			case SCALAR_PROD:
				latexString = operand1 + " \\cdot{"+operand2+"}";
			    break;
			case PLUS:
			case MINUS:
			case EQUALS:
			case LESS:
			case GREATER:
				// Only the right side of a subtraction needs parentheses, so a-(b+c) renders as a
				// - \left(b+c\right).
				if (opToken.op == OpSymbol.MINUS && hasUnbracketedSign(operand2)) {
					operand2 = "\\left("+operand2+"\\right)";
				}
				latexString = operand1 + " "+opToken.text+" "+operand2;
				break;
		}
		
		return latexString;
	}
	
	// Scans left until an unmatched opening bracket is found, then right to see whether it gets closed.
	private static boolean isInsideBrackets(char[] chars, int index, char openBrackets, char closedBrackets) {
		// Walks left from just before index, counting openers as +1 and closers as -1. The first
		// positive balance marks an unmatched opener, and the walk then turns right from that
		// opener. Returning to zero means the opener is closed after index. In "(a+b" the right
		// pass reaches the end without closing, so '+' counts as outside.
		int i = index-1;
		int bracketBalance = 0;
		int step = -1;
		
		while(i>-1 && i<chars.length) {
			if (chars[i] == openBrackets) {
				bracketBalance++;
			} else if (chars[i] == closedBrackets) {
				bracketBalance--;
			}
			
			if (bracketBalance > 0 && step == -1) {
				step = 1;
			} else if (bracketBalance == 0 && step == 1) {
				return true;
			}
			
			i += step;
		}
		
		return false;
	}

	private static boolean startsWithFunction(char[] chars, int index) {
		for (String funcName : FUNCTIONS.keySet()) {
			String startPattern = funcName + "(";
			
			boolean startsWith = true;
			for (int i=0; i<startPattern.length(); i++) {
				// The whole "name(" must fit inside the input, or the match fails.
				if (i+index >= chars.length || chars[index+i] != startPattern.toCharArray()[i]) {
					startsWith = false;
					break;
				}
			}
			if (startsWith) {
				return true;
			}
		}
		return false;
	}
	
	private static String matchFunctionName(char[] chars, int index) {
		for (String funcName : FUNCTIONS.keySet()) {
			String startPattern = funcName + "(";
			
			boolean startsWith = true;
			// readFunction calls this only after startsWithFunction has matched, so the full
			// "name(" is present.
			for (int i=0; i+index < chars.length && i<startPattern.length(); i++) {
				if (chars[index+i] != startPattern.toCharArray()[i]) {
					startsWith = false;
					break;
				}
			}
			if (startsWith) {
				return funcName;				
			}
		}
		return null;
	}
	
	// The arity is the number of top-level commas plus one, up to the closing parenthesis.
	private static Token readFunction(char[] chars, int index) {
		String funcName = matchFunctionName(chars, index);
		int arity = 1;
		// Scanning starts just past the '(' at depth 1. Only commas at that depth count, so
		// "d(f,(a,b),x)" gets arity 3.
		int bracketBalance = 1;
		int i = index+funcName.length()+1;
		// If the closing ')' is missing, the count stops at the end of the input.
		while (i < chars.length && bracketBalance != 0) {
			if (chars[i] == ',' && bracketBalance == 1) {
				arity++;
			} else if (chars[i] == ')') {
				bracketBalance--;
			} else if (chars[i] == '(') {
				bracketBalance++;
			}
			i++;
		}
		return new FunctionToken(funcName, arity, index);
	}
	
	private static boolean startsWithOperator(char[] chars, int index) {
		for (String operator : OPERATORS.keySet()) {
			boolean startsWith = true;
			// Only the characters that remain in the input are compared.
			for (int i=0; i+index < chars.length && i<operator.length(); i++) {
				if (chars[index+i] != operator.toCharArray()[i]) {
					startsWith = false;
					break;
				}
			}
			if (startsWith) {
				return true;
			}
		}
		return false;
	}
	
	private static String longestOperatorAt(char[] chars, int index) {
		String maxOperator = "";
		for (String operator : OPERATORS.keySet()) {
			boolean startsWith = true;
			for (int i=0; i+index < chars.length && i<operator.length(); i++) {
				if (chars[index+i] != operator.toCharArray()[i]) {
					startsWith = false;
					break;
				}
			}
			if (startsWith && operator.length() > maxOperator.length()) {
				maxOperator = operator;
			}
		}
		return maxOperator;
	}


	/**
	 * Entry point. For example, "a/b" gives \frac{a}{b}, and malformed input throws FlException.
	 */
	public static String toLatex(String expression) {
		return evaluateRpn(tokenize(expression));
	}

}
