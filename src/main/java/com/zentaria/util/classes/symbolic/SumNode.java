/*
 * Represents a sum as a list of terms plus a separate numeric constant, kept flat by folding
 * nested sums, unary signs, binary plus/minus nodes and constants into that pair. The constructors
 * and flatten/flattenInto mutate `constant` and `terms` in place while building. foldConstants
 * merges like terms, then tries to pull out a shared coefficient or shared factors, returning a
 * product term when it succeeds. replaceChildrenC turns the flat form back into a balanced tree of
 * binary PLUS nodes, and findVarNode solves the sum equal to zero for one variable.
 */
package com.zentaria.util.classes.symbolic;

import com.zentaria.util.classes.IntList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

public class SumNode extends SymbNode {

   /**
    * Running numeric summand; flatten and flattenInto add or subtract into it, so its value
    * changes while the node is being built.
    */
   private Number constant;
   /**
    * Summands other than the constant; after flatten, entries taken from non-sum children are
    * identifiers or TERM nodes, while entries copied from a nested SumNode are taken as that sum
    * already holds them.
    */
   private NodeList2 terms;

   /**
    * Takes the given list and constant, then flatten moves any nested sums, signs or constants
    * found in the list into `terms` and `constant`.
    */
   SumNode(SymbNodeFactory factory, NodeList2 term, Number con) {
      super(factory, SymbNodeType.SUM);
      terms = new NodeList2();
      constant = con;
      terms = new NodeList2(term);
      this.precedence = 80;
      flatten();
   }

   /**
    * Starts from constant 0 and walks one expression tree; for a-(b+3) this yields terms a and a
    * negated SymbTerm for b, with constant -3.
    */
   SumNode(SymbNodeFactory factory, SymbNode n) {
      super(factory, SymbNodeType.SUM);
      terms = new NodeList2();
      constant = new Number(0.0D);
      this.precedence = 80;
      this.flattenInto(n, false, this.terms);
   }

   @Override
   int childCount() {
      return this.terms.size();
   }

   @Override
   SymbNode getChild(int i) {
      return this.terms.get(i);
   }

   @Override
   void setChild(int i, SymbNode n) {
      this.terms.set(i, n);
   }

   Number getConstant() {
      return this.constant;
   }

   @Override
   int computeHash() {
      // Child hashes are sorted before mixing, so the result does not depend on the order of the
      // terms.
      int[] hashes = this.terms.hashCodes();
      Arrays.sort(hashes);
      // The seed mixes the node type and the constant, and each sorted hash is then folded in with
      // multiplier 69069.
      int h = this.type.hash ^ this.constant.hash();
      int[] sorted = hashes;
      int count = hashes.length;

      for(int j = 0; j < count; ++j) {
         int x = sorted[j];
         h = h * 69069 + x;
      }

      return h;
   }

   @Override
   boolean equivalentTo(SymbNode o) {
      boolean v = false;
      // Only another SUM can match; it needs an equal constant and the same terms per
      // sameElements.
      if(o.getType() == SymbNodeType.SUM) {
         SumNode x = (SumNode)o;
         v = this.constant.isEqual(x.constant) && this.terms.sameElements(x.terms);
      }

      return v;
   }

   @Override
   SymbNode replaceChildrenD() {
      super.replaceChildrenD();
      // Replaced children may themselves be sums or sign nodes, so the list is flattened again
      // before simplifying.
      this.flatten();
      // An empty sum collapses to its constant, and a single term with a zero constant collapses
      // to that term; otherwise the node stays as it is.
      if(this.terms.size() == 0) {
         return this.context.node(this.constant);
      } else {
         return this.terms.size() == 1 && this.constant.equalsValue(0.0D)?this.terms.get(0):this;
      }
   }

   @Override
   SymbNode.Result foldConstants(boolean done) {
      // Children are folded first; if any changed, they may now be sums or constants that must be
      // merged back in.
      boolean changed = super.foldConstants(done).changed;
      if(changed) {
         this.flatten();
      }

      // merge terms that differ only in their coefficient
      if(this.terms.size() >= 2) {
         // One termHash per term; a non-TERM child is wrapped in a temporary SymbTerm so
         // identifiers and terms are hashed the same way.
         IntList hashes = new IntList(this.terms.size());

         for(int i = 0; i < this.terms.size(); ++i) {
            SymbTerm term;
            if(this.terms.get(i).getType() == SymbNodeType.TERM) {
               term = (SymbTerm)this.terms.get(i);
            } else {
               term = new SymbTerm(this.context, this.terms.get(i), false);
            }

            hashes.add(i, term.termHash());
         }

         // After this, hashes is read in sorted order, and order[j] is used as the original index
         // of the j-th sorted hash.
         int[] order = hashes.sort();
         int groupStart = 0;
         boolean[] removed = new boolean[this.terms.size()];
         Arrays.fill(removed, false);

         // Scans runs of equal hashes; groupEnd equal to the size closes the last run. For sorted
         // hashes [5,5,9] the runs are [0,2) and [2,3).
         for(int groupEnd = 1; groupEnd <= this.terms.size(); ++groupEnd) {
            if(groupEnd == this.terms.size() || hashes.get(groupEnd) != hashes.get(groupEnd - 1)) {
               // A run of one term has nothing to merge with.
               if(groupEnd > groupStart + 1) {
                  Number coefficient = null;
                  NodeList2 numerator = null;
                  NodeList2 denominator = null;
                  boolean canRemove = false;

                  // The first member of a run sets the reference factor lists; a later member with
                  // the same numerator and denominator adds its coefficient and is marked removed.
                  // A member whose hash collides but whose factors differ is left in place.
                  for(int j = groupStart; j < groupEnd; ++j) {
                     int index = order[j];
                     Number termCoefficient;
                     NodeList2 n = new NodeList2();
                     NodeList2 d = new NodeList2();
                     if(this.terms.get(index).getType() == SymbNodeType.TERM) {
                        SymbTerm term = (SymbTerm)this.terms.get(index);
                        termCoefficient = term.getCoefficient();
                        n.addAll(term.getNumerator());
                        d.addAll(term.getDenominator());
                     } else {
                        termCoefficient = new Number(1.0D);
                        n.add(this.terms.get(index));
                     }

                     if(j == groupStart) {
                        coefficient = termCoefficient;
                        numerator = n;
                        denominator = d;
                     } else if(numerator.sameElements(n) && denominator.sameElements(d)) {
                        coefficient = coefficient.add(termCoefficient);
                        removed[index] = true;
                        canRemove = true;
                     }
                  }

                  if(canRemove) {
                     // For 2*x and 3*x the first is replaced here by 5*x and the second is dropped
                     // below; the original indices stay valid because nothing is removed until the
                     // scan ends.
                     this.terms.set(order[groupStart], new SymbTerm(this.context, numerator, denominator, coefficient));
                  }
               }

               groupStart = groupEnd;
            }
         }

         boolean anyRemoved = false;

         // Removal is deferred to here so that order[] still points at the right entries during
         // the grouping scan.
         for(int i = 0; i < removed.length; ++i) {
            anyRemoved = anyRemoved || removed[i];
         }

         if(anyRemoved) {
            changed = true;
            NodeList2 remaining = new NodeList2();

            for(int i = 0; i < this.terms.size(); ++i) {
               if(!removed[i]) {
                  remaining.add(this.terms.get(i));
               }
            }

            this.terms = remaining;
         }
      }

      // factor out a coefficient shared (up to sign) by all terms and the constant
      if(this.terms.size() >= 2 || this.terms.size() == 1 && !this.constant.equalsValue(0.0D)) {
         Number common = null;
         Number negCommon = null;
         boolean factorable = true;

         for(int i = 0; i < this.terms.size(); ++i) {
            // Every term must be a TERM whose coefficient equals the first coefficient c or -c;
            // any other child disables factoring.
            if(this.terms.get(i).getType() != SymbNodeType.TERM) {
               factorable = false;
               break;
            }

            SymbTerm term = (SymbTerm)this.terms.get(i);
            if(i == 0) {
               common = term.getCoefficient();
               negCommon = common.negate();
               // A first coefficient of 1 or -1 is never factored out.
               if(common.equalsValue(1.0D) || negCommon.equalsValue(1.0D)) {
                  factorable = false;
                  break;
               }
            } else if(!term.getCoefficient().isEqual(common) && !term.getCoefficient().isEqual(negCommon)) {
               factorable = false;
               break;
            }
         }

         if(factorable) {
            double value = common.toDouble();
            // Zero, infinite and NaN coefficients are rejected before any factoring.
            factorable = value != 0.0D && !Double.isInfinite(value) && !Double.isNaN(value);
         }

         if(factorable) {
            // A nonzero constant must also be c or -c; in the example, constant 6 equals c, so
            // constantSign is 1.
            if(!this.constant.equalsValue(0.0D)) {
               factorable = this.constant.isEqual(common) || this.constant.isEqual(negCommon);
            }

            if(factorable) {
               int constantSign;
               if(this.constant.isEqual(common)) {
                  constantSign = 1;
               } else if(this.constant.isEqual(negCommon)) {
                  constantSign = -1;
               } else {
                  // Reached only when the constant is zero, because the check above has already
                  // required a nonzero constant to be c or -c.
                  constantSign = 0;
               }

               NodeList2 factored = new NodeList2();

               for(int i = 0; i < this.terms.size(); ++i) {
                  SymbTerm term = (SymbTerm)this.terms.get(i);
                  // The loop above guaranteed each coefficient is c or -c, so anything not equal
                  // to c gets -1.
                  int sign = term.getCoefficient().isEqual(common)?1:-1;
                  factored.add(new SymbTerm(this.context, term.getNumerator(), term.getDenominator(), new Number(sign)));
               }

               SumNode inner = new SumNode(this.context, factored, new Number(constantSign));
               NodeList2 product = new NodeList2();
               product.add(new ConstantNode(this.context, common));
               product.add(inner);
               // Returns at once as a product term, so the shared-factor pass below does not run
               // on this call.
               return new SymbNode.Result(new SymbTerm(this.context, product), true);
            }
         }
      }

      // factor out numerator and denominator factors shared by all terms
      if(this.terms.size() >= 2 && this.constant.equalsValue(0.0D)) {
         NodeList2 firstNum;
         NodeList2 firstDen;
         if(this.terms.get(0).getType() == SymbNodeType.TERM) {
            SymbTerm first = (SymbTerm)this.terms.get(0);
            firstNum = first.getNumerator();
            firstDen = first.getDenominator();
         } else {
            firstNum = new NodeList2(this.terms.get(0));
            firstDen = new NodeList2();
         }

         // Maps a factor's hash to its position in the first term; if two factors of the first
         // term share a hash, the later index overwrites the earlier one, so the earlier one is
         // never counted past 1.
         HashMap numIndex = new HashMap();

         for(int i = 0; i < firstNum.size(); ++i) {
            numIndex.put(firstNum.get(i).computeHash(), Integer.valueOf(i));
         }

         HashMap denIndex = new HashMap();

         for(int i = 0; i < firstDen.size(); ++i) {
            denIndex.put(firstDen.get(i).computeHash(), Integer.valueOf(i));
         }

         int[] numCount = new int[firstNum.size()];
         Arrays.fill(numCount, 1);
         int[] denCount = new int[firstDen.size()];
         Arrays.fill(denCount, 1);
         boolean[] numFound = new boolean[firstNum.size()];
         boolean[] denFound = new boolean[firstDen.size()];
         boolean noneShared = false;

         // For each later term, found flags mark which candidates it contains (hash match
         // confirmed by identicalOrEquals); a factor repeated in one term still counts once for
         // that term.
         for(int i = 1; i < this.terms.size(); ++i) {
            Arrays.fill(numFound, false);
            Arrays.fill(denFound, false);
            NodeList2 num;
            NodeList2 den;
            if(this.terms.get(i).getType() == SymbNodeType.TERM) {
               SymbTerm term = (SymbTerm)this.terms.get(i);
               num = term.getNumerator();
               den = term.getDenominator();
            } else {
               num = new NodeList2(this.terms.get(i));
               den = new NodeList2();
            }

            Integer index;
            int j;
            for(j = 0; j < num.size(); ++j) {
               index = (Integer)numIndex.get(num.get(j).computeHash());
               if(index != null && identicalOrEquals(num.get(j), firstNum.get(index.intValue()))) {
                  numFound[index.intValue()] = true;
               }
            }

            for(j = 0; j < den.size(); ++j) {
               index = (Integer)denIndex.get(den.get(j).computeHash());
               if(index != null && identicalOrEquals(den.get(j), firstDen.get(index.intValue()))) {
                  denFound[index.intValue()] = true;
               }
            }

            // If a term shares no candidate, no factor can be common to every term, so the scan
            // stops early.
            noneShared = true;

            for(j = 0; j < firstNum.size(); ++j) {
               if(numFound[j]) {
                  ++numCount[j];
                  noneShared = false;
               }
            }

            for(j = 0; j < firstDen.size(); ++j) {
               if(denFound[j]) {
                  ++denCount[j];
                  noneShared = false;
               }
            }

            if(noneShared) {
               break;
            }
         }

         if(!noneShared) {
            boolean[] numCommon = new boolean[firstNum.size()];
            Arrays.fill(numCommon, false);
            boolean hasCommon = false;

            int i;
            // A candidate is common only if every term contained it. Example: 2*x*y+3*x*z gives
            // counts x=2, y=1, so only x is factored, giving x*(2*y+3*z).
            for(i = 0; i < numCount.length; ++i) {
               if(numCount[i] == this.terms.size()) {
                  numCommon[i] = true;
                  hasCommon = true;
               }
            }

            boolean[] denCommon = new boolean[firstDen.size()];
            Arrays.fill(denCommon, false);

            for(i = 0; i < denCount.length; ++i) {
               if(denCount[i] == this.terms.size()) {
                  denCommon[i] = true;
                  hasCommon = true;
               }
            }

            if(hasCommon) {
               NodeList2 commonNum = new NodeList2();

               for(i = 0; i < numCommon.length; ++i) {
                  if(numCommon[i]) {
                     commonNum.add(firstNum.get(i));
                  }
               }

               NodeList2 commonDen = new NodeList2();

               for(i = 0; i < denCommon.length; ++i) {
                  if(denCommon[i]) {
                     commonDen.add(firstDen.get(i));
                  }
               }

               SymbTerm commonTerm = new SymbTerm(this.context, commonNum, commonDen, new Number(1.0D));
               NodeList2 reduced = new NodeList2();
               // The used flags let each common factor be removed at most once per term, so x*x*y
               // with common x keeps one x.
               boolean[] numUsed = new boolean[firstNum.size()];
               boolean[] denUsed = new boolean[firstDen.size()];

               for(i = 0; i < this.terms.size(); ++i) {
                  Number coefficient;
                  NodeList2 num;
                  NodeList2 den;
                  if(this.terms.get(i).getType() == SymbNodeType.TERM) {
                     SymbTerm term = (SymbTerm)this.terms.get(i);
                     coefficient = term.getCoefficient();
                     num = term.getNumerator();
                     den = term.getDenominator();
                  } else {
                     coefficient = new Number(1.0D);
                     num = new NodeList2(this.terms.get(i));
                     den = new NodeList2();
                  }

                  Arrays.fill(numUsed, false);
                  NodeList2 restNum = new NodeList2();

                  for(int j = 0; j < num.size(); ++j) {
                     boolean keep = true;
                     Integer index = (Integer)numIndex.get(num.get(j).computeHash());
                     if(index != null) {
                        int k = index.intValue();
                        if(numCommon[k] && !numUsed[k] && identicalOrEquals(num.get(j), firstNum.get(k))) {
                           numUsed[k] = true;
                           keep = false;
                        }
                     }

                     if(keep) {
                        restNum.add(num.get(j));
                     }
                  }

                  Arrays.fill(denUsed, false);
                  NodeList2 restDen = new NodeList2();

                  for(int j = 0; j < den.size(); ++j) {
                     boolean keep = true;
                     Integer index = (Integer)denIndex.get(den.get(j).computeHash());
                     if(index != null) {
                        int k = index.intValue();
                        if(denCommon[k] && !denUsed[k] && identicalOrEquals(den.get(j), firstDen.get(k))) {
                           denUsed[k] = true;
                           keep = false;
                        }
                     }

                     if(keep) {
                        restDen.add(den.get(j));
                     }
                  }

                  reduced.add(new SymbTerm(this.context, restNum, restDen, coefficient));
               }

               // The constant is zero here, since that was required to enter this pass.
               SumNode rest = new SumNode(this.context, reduced, this.constant);
               NodeList2 product = new NodeList2();
               product.add(commonTerm);
               product.add(rest);
               return new SymbNode.Result(new SymbTerm(this.context, product), true);
            }
         }
      }

      // Nothing was factored; changed reflects only the child folding and the merging of like
      // terms.
      return new SymbNode.Result(this, changed);
   }

   @Override
   SymbNode replaceChildrenC() {
      super.replaceChildrenC();
      // Converts to binary form: an empty sum becomes its constant node, and otherwise the terms
      // form a balanced PLUS tree.
      if(this.terms.size() == 0) {
         return this.context.node(this.constant);
      } else {
         SymbNode s = this.buildSum(0, this.terms.size());
         // The constant becomes the left operand of an extra PLUS when nonzero; a NaN constant
         // also passes this test.
         if(this.constant.toDouble() != 0.0D) {
            s = new BinaryNode(this.context, SymbNodeType.PLUS, this.context.node(this.constant), s);
         }

         return s;
      }
   }

   @Override
   SymbNode substitute(SymbVar var) {
      // With no terms the result is a zero constant; otherwise each term is substituted and the
      // new SumNode constructor flattens the results.
      if(this.terms.size() == 0) {
         return this.context.constant(0.0D);
      } else {
         NodeList2 m = new NodeList2();
         Iterator i = this.terms.iterator();

         while(i.hasNext()) {
            SymbNode x = (SymbNode)i.next();
            m.add(x.substitute(var));
         }

         return new SumNode(this.context, m, new Number(0.0D));
      }
   }

   @Override
   SymbNode unwrap() {
      // Builds a new node over a copy of the term list with the same constant; the constructor
      // flattens it again.
      return new SumNode(this.context, new NodeList2(this.terms), this.constant);
   }

   @Override
   void appendExpr(StringBuilder sb) {
      boolean isFirst = true;
      // The constant is written first when it is nonzero or NaN, and also when there are no terms,
      // so an empty sum prints its constant.
      if(this.constant.toDouble() != 0.0D || Double.isNaN(this.constant.toDouble()) || this.terms.size() == 0) {
         this.constant.appendTo(sb);
         isFirst = false;
      }

      SymbTerm t;
      Iterator it = this.terms.iterator();

      while(it.hasNext()) {
         SymbNode x = (SymbNode)it.next();
         if(x.getType() == SymbNodeType.TERM) {
            t = (SymbTerm)x;
            double v = t.getCoefficient().toDouble();
            // A '+' goes before a TERM only when its coefficient is non-negative or NaN; a
            // negative coefficient gets no separator here. For constant 2 and terms x and -3*y,
            // separators are written before x only.
            if(!isFirst && (v >= 0.0D || Double.isNaN(v))) {
               sb.append('+');
            }

            x.appendWithPrecedence(sb, this.precedence);
         } else {
            if(!isFirst) {
               sb.append('+');
            }

            // Non-term children are written at precedence 80, the same value the constructors give
            // this node.
            x.appendWithPrecedence(sb, 80);
         }

         isFirst = false;
      }

   }

   /**
    * Uses two parallel stacks of nodes and negation flags instead of recursion; children are
    * pushed right to left so they pop left to right and keep their order in the list.
    */
   private void flattenInto(SymbNode sn, boolean isNeg, NodeList2 terms) {
      Stack nodeStack = new Stack();
      Stack negStack = new Stack();
      nodeStack.push(sn);
      negStack.push(Boolean.valueOf(isNeg));

      while(!nodeStack.empty()) {
         SymbNode curNode = (SymbNode)nodeStack.pop();
         isNeg = ((Boolean)negStack.pop()).booleanValue();
         switch(curNode.getType()) {
         case UPLUS:
            nodeStack.push(curNode.getChild(0));
            negStack.push(Boolean.valueOf(isNeg));
            continue;
         // Unary minus flips the sign for its whole subtree.
         case UMINUS:
            nodeStack.push(curNode.getChild(0));
            negStack.push(Boolean.valueOf(!isNeg));
            continue;
         case PLUS:
            for(int i = 1; i >= 0; --i) {
               nodeStack.push(curNode.getChild(i));
               negStack.push(Boolean.valueOf(isNeg));
            }
            continue;
         case MINUS:
            // isNeg is toggled on each push, so the right child gets the flipped sign and the left
            // child gets the original sign back.
            for(int i = 1; i >= 0; --i) {
               nodeStack.push(curNode.getChild(i));
               isNeg = !isNeg;
               negStack.push(Boolean.valueOf(isNeg));
            }
            continue;
         case SUM:
            SumNode curSum = (SumNode)curNode;
            // A nested sum's constant is folded into this node's constant with the current sign,
            // and its terms are walked again under that sign.
            if(isNeg) {
               this.constant = this.constant.subtract(curSum.getConstant());
            } else {
               this.constant = this.constant.add(curSum.getConstant());
            }

            for(int i = curNode.childCount() - 1; i >= 0; --i) {
               nodeStack.push(curSum.terms.get(i));
               negStack.push(Boolean.valueOf(isNeg));
            }
            continue;
         case IDENTIFIER:
            // A positive identifier is kept as it is; a negated one falls through and is wrapped
            // as a negated SymbTerm.
            if(!isNeg) {
               terms.add(curNode);
               continue;
            }
            break;
         case CONSTANT:
            if(isNeg) {
               // Constants never become terms; they only change this node's constant.
               this.constant = this.constant.subtract(curNode.toNumber());
            } else {
               this.constant = this.constant.add(curNode.toNumber());
            }
            continue;
         default:
            break;
         }

         // Every node not consumed above, including TERM nodes, is wrapped in a SymbTerm carrying
         // the current sign.
         terms.add(new SymbTerm(this.context, curNode, isNeg));
      }
   }

   void flatten() {
      boolean needFull = false;

      // When every entry is already an identifier or a TERM, the list is left untouched.
      for(int i = 0; i < this.terms.size(); ++i) {
         SymbNodeType t = this.terms.get(i).getType();
         if(t != SymbNodeType.IDENTIFIER && t != SymbNodeType.TERM) {
            needFull = true;
            break;
         }
      }

      if(needFull) {
         NodeList2 flat = new NodeList2();

         for(int i = 0; i < this.terms.size(); ++i) {
            SymbNode n = this.terms.get(i);
            SymbNodeType type = n.getType();
            switch(type) {
            // A nested sum is spliced in by adding its constant and copying its terms directly,
            // without walking them again.
            case SUM:
               SumNode s = (SumNode)n;
               this.constant = this.constant.add(s.getConstant());

               for(int j = 0; j < s.terms.size(); ++j) {
                  flat.add(s.terms.get(j));
               }
               break;
            case TERM:
            case IDENTIFIER:
               flat.add(n);
               break;
            default:
               // Any other node type goes through flattenInto, which may also change the constant.
               this.flattenInto(n, false, flat);
            }
         }

         this.terms = flat;
      }

   }

   /**
    * Builds a balanced tree by splitting the range in half. For [0,5), mid is 2, giving [0,2) and
    * [2,5), and [2,5) splits at 3. An empty range yields constant 0.
    */
   SymbNode buildSum(int start, int pastEnd) {
      int size = pastEnd - start;
      if(size <= 0) {
         return this.context.constant(0.0D);
      } else {
         if(size == 1) {
            return this.terms.get(start);
         } else {
            int mid = (start + pastEnd) / 2;
            SymbNode left = this.buildSum(start, mid);
            SymbNode right = this.buildSum(mid, pastEnd);
            return new BinaryNode(this.context, SymbNodeType.PLUS, left, right);
         }
      }
   }

   // Solves this == 0 for v when v occurs linearly in one term and nowhere else.
   @Override
   SymbNode findVarNode(SymbVar v) {
      // Flattened first so that nested sums cannot hide a candidate term.
      this.flatten();
      // With one term and no constant, solving the term itself equal to zero is the same problem.
      if(this.terms.size() == 1 && this.constant.equalsValue(0.0D)) {
         return this.terms.get(0).findVarNode(v);
      } else {
         // A candidate is either v itself (coefficient 1) or a TERM with exactly one numerator
         // factor, v, no denominator and a nonzero coefficient.
         for(int i = 0; i < this.terms.size(); ++i) {
            SymbNode cof = this.terms.get(i);
            Number l;
            if(cof.getType() == SymbNodeType.IDENTIFIER) {
               IdentifierNode ldv = (IdentifierNode)cof;
               if(ldv.getVariable() != v) {
                  continue;
               }

               l = new Number(1.0D);
            } else {
               if(cof.getType() != SymbNodeType.TERM) {
                  continue;
               }

               SymbTerm term = (SymbTerm)cof;
               if(term.numeratorCount() != 1 || term.denominatorCount() != 0) {
                  continue;
               }

               SymbNode n = cof.getChild(0);
               if(n.getType() != SymbNodeType.IDENTIFIER || ((IdentifierNode)n).getVariable() != v) {
                  continue;
               }

               l = term.getCoefficient();
               if(l.equalsValue(0.0D)) {
                  continue;
               }
            }

            NodeList2 rest = new NodeList2();

            for(int c = 0; c < this.terms.size(); ++c) {
               if(c != i) {
                  rest.add(this.terms.get(c));
               }
            }

            // The remaining terms and the constant form the right-hand side. For 2*v+x+4 this
            // gives l=2 and the result -0.5*(x+4).
            rest.add(this.context.node(this.constant));
            SumNode restSum = new SumNode(this.context, rest, new Number(0.0D));
            ConstantNode factor = new ConstantNode(this.context, (new Number(-1.0D)).divide(l));
            Iterator it = rest.iterator();

            // If v appears as a leaf anywhere in the rest, v is not isolated and the result is
            // null; only the first candidate term is ever tried.
            label105:
            while(it.hasNext()) {
               SymbNode others = (SymbNode)it.next();
               Iterator leaves = LeafCollector.collectLeaves(others).iterator();

               SymbNode leaf;
               do {
                  if(!leaves.hasNext()) {
                     continue label105;
                  }

                  leaf = (SymbNode)leaves.next();
               } while(!leaf.getType().equals(SymbNodeType.IDENTIFIER) || !((IdentifierNode)leaf).getVariable().equals(v));

               return null;
            }

            return new BinaryNode(this.context, SymbNodeType.TIMES, factor, restSum);
         }

         // No term has v in linear form.
         return null;
      }
   }

   @Override
   SymbNode renameVars(ArrayList<Map<SymbVar, SymbVar>> renaming, String renameTo) {
      // The identity check lets an unchanged list return this node itself instead of a new sum.
      NodeList2 l = renameAll(this.terms, renaming, renameTo);
      return l == this.terms?this:new SumNode(this.context, l, this.constant);
   }
}
