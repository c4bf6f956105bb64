/*
 * Models a product as a numeric coefficient times a list of numerator factors divided by a list of
 * denominator factors. The constructors and flatten absorb nested products, quotients, signs and
 * constants, so the lists hold only factors that cannot be split further. The simplification
 * passes then rewrite the lists in place: replaceChildrenD collapses trivial terms, and
 * foldConstants merges powers, moves negative exponents and factors sums. replaceChildrenC
 * rebuilds an equivalent TIMES/DIVIDE/UMINUS tree, substitute combines per-factor substitutes by
 * the product and quotient rules, and appendExpr prints the term. Children are indexed with the
 * numerator first, then the denominator.
 */
package com.zentaria.util.classes.symbolic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.Stack;

class SymbTerm extends SymbNode
{
	private NodeList2 numerator = new NodeList2();
	private NodeList2 denominator = new NodeList2();
	/**
	 * Every constant factor and sign met during flattening is folded into this value, so the lists
	 * never hold CONSTANT nodes after a flatten.
	 */
	private Number coefficient;

	SymbTerm(SymbNodeFactory c, NodeList2 nodes)
	{
		this(c, nodes, new NodeList2(), new Number(1.0));
	}

	/**
	 * The coefficient starts at -1 when neg is set, and flatten may change it further while it
	 * splits node into the two lists.
	 */
	SymbTerm(SymbNodeFactory c, SymbNode node, boolean neg)
	{
		super(c, SymbNodeType.TERM);
		coefficient = new Number(neg ? -1 : 1);
		// Precedence 90 is passed to appendWithPrecedence for each factor, which decides whether a
		// factor is printed in parentheses.
		precedence = 90;
		flatten(node, false, numerator, denominator);
	}

	SymbTerm(SymbNodeFactory c, NodeList2 num, NodeList2 denom, Number coeff)
	{
		super(c, SymbNodeType.TERM);
		numerator.addAll(num);
		denominator.addAll(denom);
		coefficient = coeff;

		precedence = 90;
	}

	int childCount()
	{
		return numerator.size() + denominator.size();
	}

	int numeratorCount()
	{
		return numerator.size();
	}

	int denominatorCount()
	{
		return denominator.size();
	}

	/**
	 * For example, with two numerator factors and one denominator factor, idx 2 maps to
	 * denominator.get(0).
	 */
	SymbNode getChild(int idx)
	{
		if(idx < numerator.size())
			return numerator.get(idx);

		idx -= numerator.size();
		return denominator.get(idx);
	}

	void setChild(int idx, SymbNode node)
	{
		if(idx < numerator.size())
			numerator.set(idx, node);
		else
			denominator.set(idx - numerator.size(), node);
	}

	int computeHash()
	{
		return type.hash ^ coefficient.hash() ^ termHash();
	}

	/**
	 * Sorting the child hashes makes the hash independent of factor order. Each denominator hash
	 * is scaled and offset before mixing, so a factor in the denominator hashes differently from
	 * the same factor in the numerator.
	 */
	int termHash()
	{
		int[] nhash = numerator.hashCodes();
		Arrays.sort(nhash);
		int[] dhash = denominator.hashCodes();
		Arrays.sort(dhash);

		int hash = nhash.length;
		int i;

		for(i=0; i<nhash.length; ++i)
			hash = 0x10DCD * hash + nhash[i];

		for(i=0; i<dhash.length; ++i)
			hash = 0x10DCD * hash + (0x19660D * dhash[i] + 0x3C6EF35F);

		return hash;
	}

	Number getCoefficient()
	{
		return coefficient;
	}

	NodeList2 getNumerator()
	{
		return numerator;
	}

	NodeList2 getDenominator()
	{
		return denominator;
	}

	/**
	 * Matching needs an equal coefficient and sameElements on each list separately, so x/y and y/x
	 * never match; a node that is not a TERM always gives false.
	 */
	boolean equivalentTo(SymbNode node)
	{
		boolean eq = false;
		if(node.getType() == SymbNodeType.TERM)
		{
			SymbTerm other = (SymbTerm) node;
			eq = coefficient.isEqual(other.coefficient)
				&& numerator.sameElements(other.numerator)
				&& denominator.sameElements(other.denominator);
		}

		return eq;
	}

	SymbNode replaceChildrenD()
	{
		super.replaceChildrenD();

		flattenNested();

		// Since && binds tighter than ||, a zero coefficient collapses the term only when every
		// factor is simple, while a term with no factors always collapses to its coefficient.
		if(coefficient.equalsValue(0.0) && numerator.allSimple() && denominator.allSimple()
			|| numerator.size()+denominator.size() == 0)
		{
			return context.node(coefficient);
		}

		if(numerator.size() == 1 && denominator.isEmpty())
		{
			if(coefficient.equalsValue(1.0))
				return numerator.get(0);

			// A coefficient of -1 on a lone SUM is pushed into the sum: TERM children get a
			// negated coefficient, other children are wrapped in UMINUS, and the sum's constant is
			// negated, e.g. -(x*y + z + 3) becomes (-x*y) + (-z) + (-3).
			if(numerator.get(0).getType() == SymbNodeType.SUM && coefficient.toDouble() == -1)
			{
				SumNode node = (SumNode) numerator.get(0);

				NodeList2 terms = new NodeList2();

				int i;

				for(i=0; i<numerator.get(0).childCount(); ++i)
				{
					SymbNode term = numerator.get(0).getChild(i);

					if(term.getType() == SymbNodeType.TERM)
					{
						SymbTerm nt = (SymbTerm) term;
						term = new SymbTerm(context, nt.numerator, nt.denominator, nt.coefficient.negate());
					}
					else
						term = new UnaryNode(context, SymbNodeType.UMINUS, term);

					terms.add(term);
				}

				Number offset = node.getConstant();
				return new SumNode(context, terms, offset.negate());
			}
		}

		return this;
	}

	private static class SortEntry
	{
		/**
		 * For a POWER factor this field is later replaced by its base, so x and x^2 can be grouped
		 * together.
		 */
		public SymbNode node;
		public int order; // positive for numerator, negative for denominator,
							// magnitude determines order (1-based)

		public SortEntry(SymbNode n, int btag)
		{
			node = n;
			order = btag;
		}
	}

	Result foldConstants(boolean isTopNode)
	{
		boolean result = false;

		// If a child changed, it may now be a product or constant, so it is re-flattened into the
		// lists before the passes below.
		result = super.foldConstants(isTopNode).changed;
		if(result)
			flattenNested();

		int i, side;

		// Move exp() function calls from the denominator to the numerator, negated
		NodeList2 negated = new NodeList2();
		// Slots are set to null and removed after the loop so the indexes stay valid while
		// scanning. For example, a/exp(b) becomes a*exp(-b).
		for(i=0; i<denominator.size(); ++i)
		{
			if(denominator.get(i).getType() == SymbNodeType.FUNC_CALL)
			{
				FunctionCallNode f = (FunctionCallNode) denominator.get(i);
				if(f.childCount() == 1 && f.getName().equals("exp"))
				{
					UnaryNode arg = new UnaryNode(context, SymbNodeType.UMINUS, denominator.get(i).getChild(0));
					negated.add(new FunctionCallNode(context, "exp", arg));
					denominator.set(i, null);
				}
			}
		}

		if (negated.size() > 0) {
			NodeList2 newNumerator = new NodeList2(numerator);
			newNumerator.addAll(negated);
			numerator = newNumerator;
			denominator.removeNulls();
		}

		// Powers can only combine when there are at least two factors.
		if (numerator.size() + denominator.size() > 1) {
			// Combine the list
			SortEntry[] entries = new SortEntry[numerator.size() + denominator.size()];
			for (i=0; i<numerator.size(); ++i)
				entries[i] = new SortEntry(numerator.get(i), (i+1));
			for (i=0; i<denominator.size(); ++i)
				entries[i+numerator.size()] = new SortEntry(denominator.get(i), -(i+1));

			for (i=0; i<entries.length; ++i) {
				if (entries[i].node.getType() == SymbNodeType.POWER)
					entries[i].node = entries[i].node.getChild(0);
			}

			// Sort to bring together identical elements
			Comparator comp = new Comparator() {
					public int compare(Object o1, Object o2)
					{
						return compareEntries((SortEntry) o1, (SortEntry) o2);
					}

					private int compareEntries(SortEntry a, SortEntry b)
					{
						int ahash = a.node.hashCode();
						int bhash = b.node.hashCode();

						if(ahash < bhash)
							return -1;
						if(ahash > bhash)
							return 1;

						if(a.order < b.order)
							return -1;
						if(a.order > b.order)
							return 1;

						return 0;
					}
				};
			Arrays.sort(entries, comp);

			// Apply power-law to combine powers
			boolean[] ndel = new boolean[numerator.size()];
			Arrays.fill(ndel, false);
			boolean[] ddel = new boolean[denominator.size()];
			Arrays.fill(ddel, false);

			int begin;
			begin = 0;
			// Runs are found by reference identity of the nodes. Letting i reach entries.length
			// closes the final run.
			for (i=1; i<=entries.length; ++i) {
				if (i != entries.length && entries[i].node == entries[i-1].node)
					continue;

				// Worked case: numerator [x, x^2], denominator [x] with one shared x node gives
				// orders -1, 1, 2. The last entry is in the numerator, so the exponents add to
				// (-(1) + 1) + 2 and x^(...) replaces numerator slot 1, while numerator slot 0 and
				// denominator slot 0 are deleted.
				if (i > begin+1) {
					side = entries[i-1].order > 0 ? 0 : 1; // 0 for numerator, 1 for denominator
					SymbNode args = null;

					// Sum arguments
					for (int j=begin; j<i; ++j) {
						int srcLoc = entries[j].order > 0 ? 0 : 1;
						int idx = Math.abs(entries[j].order)-1;
						SymbNode arg = srcLoc == 0 ? numerator.get(idx) : denominator.get(idx);
						// A factor that is not a POWER contributes exponent 1.
						SymbNode ex = (arg.getType() == SymbNodeType.POWER) ? arg.getChild(1) : context.constant(1.0);

						// If original location was in denominator, and new is in numerator, negate the exponent
						if (srcLoc == 1 && side == 0)
							ex = new UnaryNode(context, SymbNodeType.UMINUS, ex);

						if (j == begin)
							args = ex;
						else
							args = new BinaryNode(context, SymbNodeType.PLUS, args, ex);

						// The slot of the last entry receives the combined power, so only the
						// earlier entries are removed.
						if (j < i-1) { // Mark for deletion if not the last entry
							if (srcLoc == 0)
								ndel[idx] = true;
							else
								ddel[idx] = true;
						}
					}

					SymbNode nodearg = entries[begin].node;
					BinaryNode power = new BinaryNode(context, SymbNodeType.POWER, nodearg, args);
					int endloc = Math.abs(entries[i-1].order)-1;
					if (side == 0) // numerator
						numerator.set(endloc, power);
					else
						denominator.set(endloc, power);
				}

				begin = i;
			}

			for (boolean b : ndel)
				result = result || b;

			for (boolean b : ddel)
				result = result || b;

			// Delete marked elements
			for (side=0; side<2; ++side) {
				NodeList2 nl = (side == 0) ? numerator : denominator;
				boolean[] del = (side == 0) ? ndel : ddel;
				for (i=0; i<nl.size(); ++i)
					if (del[i])
						nl.set(i, null);
				nl.removeNulls();
			}
		}


		// Move negative exponents to the other side
		for(side=0; side<2; ++side)
		{
			// Negative numerator powers move only when a denominator already exists, while
			// negative denominator powers always move, e.g. a / b^-2 becomes a*b^2. Moved powers
			// have positive exponents, so side 1 does not send back what side 0 just moved.
			if(side == 0 && denominator.size() == 0)
				continue;

			NodeList2 nl = (side == 0) ? numerator : denominator;
			NodeList2 opp = (side == 0) ? denominator : numerator;

			NodeList2 del = new NodeList2();

			for(i=0; i<nl.size(); ++i)
			{
				if(nl.get(i).getType() == SymbNodeType.POWER && nl.get(i).getChild(1).getType() == SymbNodeType.CONSTANT)
				{
					Number exp = nl.get(i).getChild(1).toNumber();
					if(exp.toDouble() < 0.0)
					{
						SymbNode flipped = new BinaryNode(context, SymbNodeType.POWER, nl.get(i).getChild(0), context.node(exp.negate()));
						del.add(flipped);
						nl.set(i, null);
					}
				}
			}

			if(del.size() > 0)
			{
				nl.removeNulls();
				opp.addAll(del);
			}
		}

		// Attempt to factor to make product of sum and term
		if(numerator.size() == 2 && denominator.size() == 0)
		{

			for(side=0; side<2; ++side)
			{
				// Breaking to this label leaves only the if statement, so the loop goes on to try
				// the other factor as the sum.
				recombine:

				if(numerator.get(side).getType() == SymbNodeType.SUM)
				{
					SumNode sum = (SumNode) numerator.get(side);

					boolean resetVar = false;

					// resetVar becomes true once some TERM child of the sum has the other factor,
					// compared by reference, among its denominator children (indexes
					// numeratorCount up to childCount).
					for(i=0; i<sum.childCount(); ++i)
					{
						if(resetVar)
							break;

						SymbNode child = sum.getChild(i);
						if(child.getType() == SymbNodeType.TERM)
						{
							SymbTerm nt = (SymbTerm) child;
							boolean found = false;
							for(int j=nt.numeratorCount(); j<nt.childCount(); ++j)
							{
								found = found || (nt.getChild(j) == numerator.get(1-side));
								resetVar = resetVar || found;
							}
						}
					}

					if(!resetVar)
						break recombine;


					NodeList2 nomin = new NodeList2();
					NodeList2 newsum = new NodeList2();

					for(i=0; i<sum.childCount(); ++i)
					{
						int loc = -1;
						SymbNode t = sum.getChild(i);
						NodeList2 subterm = new NodeList2();
						if(t.getType() == SymbNodeType.TERM)
						{
							SymbTerm nt = (SymbTerm) t;
							int j;

							for(j=nt.numeratorCount(); j<nt.childCount(); ++j)
							{
								if(nt.getChild(j) == numerator.get(1-side))
								{
									loc = j;
									break;
								}
							}

							if(loc >= 0)
							{
								for(j=nt.numeratorCount(); j<nt.childCount(); ++j)
									if(j != loc)
										subterm.add(nt.getChild(j));
							}
						}

						if(loc < 0)
							nomin.add(t);
						else
						{
							SymbTerm nt = (SymbTerm) t;
							newsum.add(new SymbTerm(context, nt.numerator, subterm, nt.coefficient));
						}
					}

					// Children without the shared factor keep the sum's constant and are
					// multiplied back by that factor as one new term.
					SymbNode combined = new SumNode(context, nomin, sum.getConstant());

					NodeList2 nt = new NodeList2();
					nt.add(numerator.get(1-side));
					nt.add(combined);

					newsum.add(new SymbTerm(context, nt));
					combined = new SumNode(context, newsum, new Number(0.0));

					if(!coefficient.equalsValue(1.0))
					{
						NodeList2 lp = new NodeList2(combined);
						combined = new SymbTerm(context, lp, new NodeList2(), coefficient);
					}

					return new Result(combined, true);
				}
			}
		}


		// Combine exponents
		for(side=0; side<2; ++side)
		{
			NodeList2 nl = (side == 0) ? numerator : denominator;

			SymbNode exp = null;
			boolean exponentsIdentical = true;
			int numIdentical = 0;

			for(i=0; i<nl.size(); ++i)
			{
				if(nl.get(i).getType() == SymbNodeType.POWER)
				{
					SymbNode e = nl.get(i).getChild(1);
					if(exp == null)
					{
						exp = e;
					}
					else if(exp != e)
					{
						exponentsIdentical = false;
						break;
					}

					++numIdentical;
				}
			}

			if(exponentsIdentical && numIdentical > 1)
			{
				NodeList2 rest = new NodeList2();
				NodeList2 bases = new NodeList2();

				for(i=0; i<nl.size(); ++i)
				{
					SymbNode t = nl.get(i);
					if(t.getType() == SymbNodeType.POWER) {
						bases.add(t.getChild(0));
					} else {
						rest.add(t);
					}
				}

				SymbTerm newTerm = new SymbTerm(context, bases);
				rest.add(new BinaryNode(context, SymbNodeType.POWER, newTerm, exp));

				if(side == 0)
					numerator = rest;
				else
					denominator = rest;

				result = true;
			}
		}

		return new Result(this, result);
	}

	SymbNode replaceChildrenC()
	{
		super.replaceChildrenC();

		boolean leadingMinus = false;
		boolean first = true;

		SymbNode root = null;

		double c = coefficient.toDouble();

		// The coefficient is emitted when it is not 1, or when the numerator is empty so that the
		// division has a dividend, e.g. 1/z.
		if(c != 1.0 || numerator.size() == 0 && denominator.size() != 0)
		{
			// A coefficient of -1 with numerator factors becomes an outer unary minus, so -1, [x,
			// y], [z] gives -((x*y)/z).
			if(c == -1.0 && numerator.size() > 0)
			{
				leadingMinus = true;
			}
			else
			{
				root = context.node(coefficient);
				first = false;
			}
		}

		for(int i=0; i<numerator.size(); ++i)
		{
			if(first)
			{
				root = numerator.get(i);
				first = false;
			}
			else
				root = new BinaryNode(context, SymbNodeType.TIMES, root, numerator.get(i));
		}

		if(denominator.size() != 0)
		{
			SymbNode dterm = denominator.get(0);
			for(int i=1; i<denominator.size(); ++i)
				dterm = new BinaryNode(context, SymbNodeType.TIMES, dterm, denominator.get(i));

			root = new BinaryNode(context, SymbNodeType.DIVIDE, root, dterm);
		}

		if(leadingMinus)
			root = new UnaryNode(context, SymbNodeType.UMINUS, root);

		return root;
	}

	/**
	 * Performs an iterative depth-first walk with a parallel stack of inversion flags. Children
	 * are pushed in reverse so the left child is handled first and factor order is kept. For
	 * example, -(a/(2*b)) gives coefficient -0.5, numerator [a] and denominator [b].
	 */
	private void flatten(SymbNode top, boolean inverse, NodeList2 num, NodeList2 denom)
	{
		Stack stack = new Stack();
		Stack inv = new Stack();

		stack.push(top);
		inv.push(inverse);

		while(!stack.empty())
		{
			SymbNode node = (SymbNode) stack.pop();
			boolean inverted = ((Boolean) inv.pop()).booleanValue();

			switch(node.getType())
			{
			case UPLUS:
				break;

			// Only the sign changes, since 1/(-x) equals -(1/x), so the inversion flag does not
			// matter here; the break below pushes the operand with the same flag.
			case UMINUS:
				coefficient = coefficient.negate();
				break;

			case TIMES:
				for(int i=1; i>=0; --i)
				{
					stack.push(node.getChild(i));
					inv.push(inverted);
				}
				continue;

			// The flag is toggled twice, so the divisor (child 1) is pushed inverted and the
			// dividend (child 0) keeps the incoming flag.
			case DIVIDE:
				for(int i=1; i>=0; --i)
				{
					inverted = !inverted;
					stack.push(node.getChild(i));
					inv.push(inverted);
				}
				continue;

			case TERM:
				SymbTerm term = (SymbTerm) node;
				// An inverted term swaps its lists and divides by its coefficient.
				if(inverted)
				{
					coefficient = coefficient.divide(term.getCoefficient());
					denom.addAll(term.numerator);
					num.addAll(term.denominator);
				}
				else
				{
					coefficient = coefficient.multiply(term.getCoefficient());
					num.addAll(term.numerator);
					denom.addAll(term.denominator);
				}

				continue;

			case CONSTANT:
				if(inverted)
					coefficient = coefficient.divide(node.toNumber());
				else
					coefficient = coefficient.multiply(node.toNumber());
				continue;

			case SUM:
				SumNode sum = (SumNode) node;
				if(node.childCount() == 0)
				{
					if(inverted)
						coefficient = coefficient.divide(sum.getConstant());
					else
						coefficient = coefficient.multiply(sum.getConstant());

					continue;
				}
				else if (node.childCount() == 1 && sum.getConstant().equalsValue(0.0))
				{
					stack.push(node.getChild(0));
					inv.push(inverted);
					continue;
				}
				// fall-through
			default:
				if(inverted)
					denom.add(node);
				else
					num.add(node);

				continue;
			}

			stack.push(node.getChild(0));
			inv.push(inverted);
		}
	}

	/**
	 * Re-flattens only when some factor is of a type flatten can split or absorb. flatten writes
	 * into the coefficient field directly, so the existing coefficient is kept and constants are
	 * folded into it.
	 */
	private void flattenNested()
	{
		boolean need = false;
		int i, side;
		for(side=0; side<2 && !need; ++side)
		{
			NodeList2 nl = (side == 0) ? numerator : denominator;

			for(i=0; i<nl.size() && !need; ++i)
			{
				switch(nl.get(i).getType())
				{
					case UPLUS:
					case UMINUS:
					case TIMES:
					case DIVIDE:
					case SUM:
					case TERM:
					case CONSTANT:
						need = true;
						break;

				default:
					break;
				}
			}
		}

		if(!need)
			return;

		NodeList2 num = new NodeList2();
		NodeList2 denom = new NodeList2();

		for(side=0; side<2; ++side)
		{
			NodeList2 nl = (side == 0) ? numerator : denominator;
			for(i=0; i<nl.size(); ++i)
			{
				// Denominator factors are flattened with the flag inverted, so a nested quotient
				// in the denominator sends its own denominator to the numerator.
				boolean inv = (side == 1);
				flatten(nl.get(i), inv, num, denom);
			}
		}

		numerator = num;
		denominator = denom;
	}

	/**
	 * Builds one term per factor, with that factor replaced by its substitute(v) result and the
	 * other factors unchanged, e.g. [a, b] gives a'*b + a*b'. An empty list gives constant 0.
	 */
	private SymbNode differentiateList(NodeList2 nl, SymbVar v)
	{
		if(nl.size() == 0)
			return context.constant(0.0);

		NodeList2 terms = new NodeList2();

		for(int i=0; i<nl.size(); ++i)
		{
			NodeList2 list = new NodeList2(nl);
			list.set(i, nl.get(i).substitute(v));
			terms.add(new SymbTerm(context, list));
		}

		return new SumNode(context, terms, new Number(0.0));
	}

	SymbNode unwrap()
	{
		// The constructor copies these lists again, so the new term never shares list objects with
		// this one.
		return new SymbTerm(context, new NodeList2(numerator), new NodeList2(denominator), coefficient);
	}

	/**
	 * With a denominator, N and D are rebuilt as coefficient-1 terms and combined as (N'*D - N*D')
	 * / D^2. The coefficient is applied once, outside.
	 */
	SymbNode substitute(SymbVar v)
	{
		if(numerator.size() == 0 && denominator.size() == 0)
			return context.constant(0.0);

		SymbNode diffNum = differentiateList(numerator, v);
		SymbNode diffDenom = null;

		SymbNode all;
		if(denominator.size() == 0)
		{
			all = diffNum;
		}
		else
		{
			diffDenom = differentiateList(denominator, v);

			SymbTerm origNum = new SymbTerm(context, numerator);
			SymbTerm origDenom = new SymbTerm(context, denominator);

			BinaryNode num0 = new BinaryNode(context, SymbNodeType.TIMES, diffNum, origDenom);
			BinaryNode num1 = new BinaryNode(context, SymbNodeType.TIMES, origNum, diffDenom);
			BinaryNode num = new BinaryNode(context, SymbNodeType.MINUS, num0, num1);

			BinaryNode denom2 = new BinaryNode(context, SymbNodeType.POWER, origDenom, context.constant(2.0));

			all = new BinaryNode(context, SymbNodeType.DIVIDE, num, denom2);
		}

		return new BinaryNode(context, SymbNodeType.TIMES, context.node(coefficient), all);
	}

	void appendExpr(StringBuilder s)
	{
		// split[0] is printed before the numerator factors and split[1] within the denominator.
		// For example, if the split is 3 and 2, numerator [x] and denominator [y] print as
		// 3*x/(2*y).
		Number[] split = coefficient.splitFraction();

		boolean first = true;
		boolean leadingMinus = coefficient.toDouble() < 0.0;

		int i;
		if(leadingMinus)
			s.append('-');

		// A numerator part of 1 is printed only when there are no numerator factors, so an empty
		// numerator still gives 1/y.
		if(numerator.size() == 0 || split[0].toDouble() != 1.0)
		{
			split[0].appendTo(s);
			first = false;
		}

		if(numerator.size() > 0)
		{
			for(i=0; i<numerator.size(); ++i)
			{
				if(!first)
					s.append('*');
				first = false;

				numerator.get(i).appendWithPrecedence(s, precedence);
			}
		}

		boolean denomHasCoeff = !split[1].equalsValue(1.0);
		if(denomHasCoeff || denominator.size() > 0)
			s.append('/');

		int denomTerms = denominator.size() + (denomHasCoeff ? 1 : 0);
		// Parentheses are needed once the denominator has more than one item, counting a
		// coefficient part other than 1, so a/b*c is not misread.
		boolean useParens = denomTerms > 1;

		if(useParens)
			s.append('(');

		first = true;

		if(split[1].toDouble() != 1.0)
		{
			split[1].appendTo(s);
			first = false;
		}

		for(i=0; i<denominator.size(); ++i)
		{
			if(!first)
				s.append('*');
			first = false;

			denominator.get(i).appendWithPrecedence(s, precedence);
		}

		if(useParens)
			s.append(')');
	}

	SymbNode findVarNode(SymbVar v)
	{
		// Only a nonzero multiple of a single numerator factor is searched
		if (coefficient.toDouble() != 0.0 && numerator.size() == 1 && denominator.isEmpty())
			return numerator.get(0).findVarNode(v);
		return null;
	}

	SymbNode renameVars(ArrayList<Map<SymbVar, SymbVar>> renameMap, String suffix)
	{
		NodeList2 nu = renameAll(numerator, renameMap, suffix);
		NodeList2 de = renameAll(denominator, renameMap, suffix);
		// The returned lists are compared by reference, and a new term with the same coefficient
		// is built only when either list is a different object.
		if(nu == numerator && de == denominator)
			return this;

		return new SymbTerm(context, nu, de, coefficient);
	}
}
