/*
 * Leaf node for a unit or variable name. parseUnits asks the converter to deduce its dimension
 * vector, keeping the first vector and the resolved unit name, which getUnitExponents then prefers
 * over the raw text. checkUnits either rewrites the text to a name from the converter's factor
 * pair or lets the converter reinterpret the node, at most once per node because of the converted
 * flag. The same text drives printing through a symbol map, symbol collection, substitution and
 * data-mask lookup.
 */
package com.zentaria.util.classes.exprparser;

import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.classes.Pair2;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.exceptions.UnitException;
import com.zentaria.util.interfaces.IUnitConverter;
import com.zentaria.util.methods.FlStringUtil;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/** Parser node for unit name. */
public class UnitNameNode extends ExprNode2
{
   /**
    * Unit name from the last successful parseUnits, "1" when the converter returned no unit, and
    * null before any parse.
    */
   private String resolvedName = null;
   /**
    * First vector found; passed back to deduceDim on later parses and deep-copied by clone.
    */
   private int[] cachedDims;
   /**
    * Set once checkUnits has rewritten or reinterpreted the node, so later calls do nothing.
    */
   private boolean converted;
   
   public UnitNameNode()
   {
      super(30);
   }
   
   public UnitNameNode(int tokenId)
   {
      super(tokenId);
   }
   
   public UnitNameNode(String txt)
   {
      super(30);
      setText(txt);
   }
      
   @Override
   public ExprNode2 newInstance()
   {
      return new UnitNameNode();
   }

   
   @Override
   public Object accept(ExprVisitor v, Object data) 
   {
      return v.visit(this, data);
   }
   
   
   @Override
   public Object clone()
   {
      UnitNameNode rv = (UnitNameNode) super.clone();
      // The array is copied so a clone's cached vector is not shared with the original.
      if (cachedDims!=null)
         rv.cachedDims = cachedDims.clone();
      return rv;
   }


   @Override
   protected boolean isPrefixable()
   {
      return true;
   }


   @Override
   public void appendToken(StringBuilder sb)
   {
      if (sb.length()>0)
         sb.append(' ');
      sb.append(this.getText());
   }


   @Override
   public void fillArity(int[] arity)
   {
      // A name has no operands, so every arity entry is 0.
      arity[0] = arity[1] = arity[2] = 0;
   }

   
   /** {@inheritDoc} */
   @Override
   public int[] parseUnits(FlStringList unitVarNames, IUnitConverter unitConv,
                           int pos, boolean verify)
   {
      String varText = getText();
      try
      {
         IUnitConverter.DimensionUnitPair tmp = 
            unitConv.deduceDim(unitVarNames, cachedDims, varText, pos, verify);
         int dim[] = tmp.getDimensions();
         resolvedName = tmp.getUnit()!=null ? tmp.getUnit() : "1";
         // Only the first successful vector is cached; later results are returned but not stored.
         if (cachedDims==null)
            cachedDims = dim;
         return dim;
      }
      catch (UnitException e)
      {
         // A UnitException propagates; any other FlException makes the method return null, meaning
         // no known dimension.
         throw e;
      }
      catch(FlException e) { }
      return null;
   }
   
   
   /** {@inheritDoc} */
   @Override
   public Pair2<String, String> lookupUnit(Function<String, Pair2<String, String>> f)
   {
      return f.apply(getText());
   }

   
   @Override
   public Map<String,Integer> getUnitExponents()
   {
      Map<String,Integer> rv = new LinkedHashMap<>();
      // The resolved name wins over the text. A unit name maps to exponent 1; otherwise a resolved
      // "1" leaves the map empty, and any other text is parsed as an expression whose exponents
      // are returned.
      String varText = resolvedName!=null ? resolvedName : getText();
      if (FlStringUtil.isUnitName(varText))
         rv.put(varText, Integer.valueOf(1));
      else if (!"1".equals(resolvedName))
      {
         rv = ExpressionUtil.parseExpression(varText, true).getUnitExponents();
      }
      return rv;
   }
   

   @Override
   public void checkUnits(int indx, IUnitConverter conv, boolean toSI) 
   {  
      if (converted)
         return;
      if (toSI)
      {
         // For toSI the text is replaced by the first name from addOrGetFactor called with false.
         setText(conv.addOrGetFactor(getText(), false)[0]);
         converted = true;
      }
      else if (conv.handlesSeveralSystems())
      {
         // The flag is set before interpretUnit runs, so the node counts as converted even if that
         // call throws.
         converted = true;
         conv.interpretUnit(this, indx);
      }
   }
   
   
   @Override
   protected int evalUnitOp(int ii, double sc, 
      FlStringList unitVarNames, IUnitConverter unitConv, int toSI)
   {
      int dim[] = parseUnits(unitVarNames, unitConv, toSI, false);
      // No known dimension counts as exponent 0 for component ii.
      if (dim==null)
         return 0;
      return dim[ii];
   }
   

   @Override
   protected IUnitConverter.Dimension getDimensions(IUnitConverter conv)
   {
      try 
      {
         // Parsed with an empty name list and position -1; null maps to undefined and a
         // UnitException to inconsistent.
         int[] dim = parseUnits(new FlStringList(), conv, -1, false);
         conv.handlesSeveralSystems();
         if (dim!=null)
            return new IUnitConverter.Dimension(dim);
         else
            return IUnitConverter.Dimension.undefined();
      }
      catch(UnitException ex)
      {
         return IUnitConverter.Dimension.inconsistent();
      }
   }
   

   @Override
   public void appendTo(StringBuilder sb, Map<String,String> usedSymbols, int toSI)
   {
      // usedSymbols maps the text to a replacement name for output; without an entry the text
      // itself is printed.
      String vname = usedSymbols.get(getText());
      if (vname!=null)
         sb.append(vname);
      else
         sb.append(getText());
   }


   @Override
   protected void collectSymbols(Set<String> collSymbols, 
                                 Set<String> collUnitSymbols, 
                                 Set<ExprNode2> nodes, 
                                 VariableScope varScope)
   {
      String symName = getText();
      // Names defined in the given scope are skipped; with no scope every name is collected, and
      // collUnitSymbols is not touched.
      if (varScope==null || 
          !varScope.containsName(symName) )
         collSymbols.add(symName);
   }


   @Override
   public ExprNode2 substitute(Map<String, String> sym, Map<String, String> units)
   {
      // Only sym is consulted and units is ignored; a hit yields a new node, so this node keeps
      // its text.
      String newUnitName = sym.get(getText());
      if (newUnitName==null)
         return this;
      ExprNode2 substitutedNode = new UnitNameNode();
      substitutedNode.setText(newUnitName);
      return substitutedNode;
   }


   @Override
   public ExprNode2 substituteVars(List<String> names, List<ExprNode2> expressions, String prependFunction)
   {
      // Variable substitution leaves unit names unchanged.
      return this;
   }


   @Override
   public Map<String, boolean[]> collectMasks(
      Map<String, Map<String, boolean[]>> dataVars, 
      Map<String, Integer> fieldLengths,
      Map<String, Function<String, Map<String, boolean[]>>> stringFncnMap, 
      Map<String, Function<String, Map<String, boolean[]>>> stringFncnMap2)
   {
      assert childCount() == 0;
      // Masks are returned as stored in dataVars under the name, and unknown names give an empty
      // map.
      if (dataVars.containsKey(getText()))
      {
         return dataVars.get(getText());
      }
      else
         return Collections.EMPTY_MAP;
   }
}
