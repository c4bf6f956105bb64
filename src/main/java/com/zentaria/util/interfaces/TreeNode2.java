/*
 * Builds a mutable tree of typed nodes, each holding an insertion-ordered map of string
 * parameters, and can sort, compare, copy and write it as XML through CsXMLWriter. addChild and
 * removeChild keep each child's parent pointer in step with the parent's children list, and toXML,
 * sortTree, copy and nodeEquals all recurse over that list. When writing XML, a node with children
 * becomes a section around its children and a leaf becomes a single element; a SkipFilter can cut
 * out subtrees, optionally leaving a placeholder. Comparators built by createTreeNodeComparator
 * feed sortTree.
 */
package com.zentaria.util.interfaces;

import com.zentaria.util.classes.CsXMLWriter;
import com.zentaria.util.classes.NaturalOrderComparator;
import com.zentaria.util.methods.ArrayUtil;
import com.zentaria.util.methods.FlLocale;

import java.io.BufferedWriter;
import java.io.StringWriter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

public class TreeNode2 implements Comparable<TreeNode2> {
    
    /**
     * skip is asked about each node before it is written, given the writer's current indent. On
     * true, neither the node nor anything below it is written, and reportSkipped (true by default)
     * decides whether a placeholder element is written instead.
     */
    public interface SkipFilter {
        boolean skip(TreeNode2 aNode, int aIndent);
        default boolean reportSkipped() {
            return true;
        }
    }
    
    /**
     * Orders first by the integer in the "sort" parameter, with a missing value counting as 0, so
     * a node with sort "2" follows one without it; a non-numeric value makes Integer.parseInt
     * throw NumberFormatException. Ties go to the type, via NaturalOrderComparator, then to the
     * name from aGetItemNameFunc, compared with a Collator for FlLocale's locale.
     */
    public static Comparator<TreeNode2> createTreeNodeComparator(Function<? super TreeNode2, String> aGetItemNameFunc) {
        return Comparator.comparingInt((TreeNode2 aItem) -> {
                    String sortString = aItem.get("sort");
                    return sortString != null ? Integer.parseInt(sortString) : 0;
                })
                .thenComparing(Comparator.comparing(TreeNode2::getType, new NaturalOrderComparator<>(Comparator.naturalOrder())))
                .thenComparing(aGetItemNameFunc, new NaturalOrderComparator<>(Collator.getInstance(FlLocale.getLocale())));
    }
    
    /**
     * Uses the "description" parameter, passed through FlLocale.getString, as the name for the
     * last tie-break.
     */
    public static final Comparator<TreeNode2> typeDescriptionComparator() {
        return createTreeNodeComparator((TreeNode2 item) -> {
            final String desc = item.get("description");
            return FlLocale.getString(desc);
        });
    }
    
    /**
     * Set by the constructor and addChild, cleared by removeChild. A node built with a parent is
     * not in that parent's children list until addChild is called.
     */
    private TreeNode2 parent = null;
    /**
     * getChildList hands out this very list, so changes made through it skip the parent-pointer
     * upkeep in addChild and removeChild.
     */
    protected final List<TreeNode2> children = new ArrayList<>();
    private final String type;
    /**
     * LinkedHashMap keeps first-insertion order, which fixes the attribute order in
     * getParameterValuePairs and in the XML; calling set again on an existing key keeps its
     * original position.
     */
    private final Map<String, String> parameters = new LinkedHashMap<>();
    
    public TreeNode2(String aType, TreeNode2 aParent) {
        parent = aParent;
        type = aType;
    }
    
    public TreeNode2 getParent() {
        return parent;
    }
    
    public String getType() {
        return type;
    }
    
    /**
     * requireNonNull throws before the list changes. The child is not taken out of any earlier
     * parent's list; only its parent pointer moves to this node.
     */
    public void addChild(TreeNode2 aChild) {
        children.add(Objects.requireNonNull(aChild));
        aChild.parent = this;
    }
    
    /**
     * List.add throws IndexOutOfBoundsException unless aIndex is between 0 and the child count,
     * inclusive.
     */
    public void addChild(TreeNode2 aChild, int aIndex) {
        children.add(aIndex, Objects.requireNonNull(aChild));
        aChild.parent = this;
    }
    
    /**
     * TreeNode2 does not override equals, so this removes by identity; the parent is cleared only
     * if the child was found.
     */
    public void removeChild(TreeNode2 aChild) {
        if (children.remove(aChild)) {
            aChild.parent = null;
        }
    }
    
    /**
     * A bad index throws IndexOutOfBoundsException. The null check can only matter for a null
     * element, which addChild never inserts.
     */
    public void removeChild(int aIndex) {
        TreeNode2 child = children.remove(aIndex);
        if (child != null) {
            child.parent = null;
        }
    }
    
    public int getNoOfChildren() {
        return children.size();
    }
    
    /**
     * Returns a fresh array, so callers that iterate it, such as toXML, are not affected by later
     * changes to the list.
     */
    public TreeNode2[] getAllChildren() {
        return children.toArray(new TreeNode2[0]);
    }
    
    public List<TreeNode2> getChildList() {
       return children; 
    }
    
    /**
     * Objects.equals lets a null aType match nodes whose type is null.
     */
    public TreeNode2[] getChildrenOfType(String aType) {
        return children.stream().filter((t) -> Objects.equals(t.getType(), aType)).toArray(TreeNode2[]::new);
    }
    
    public void set(String aParameter, String aValue) {
        parameters.put(aParameter, aValue);
    }
    
    public String get(String aParameter) {
        return parameters.get(aParameter);
    }
    
    public String remove(String aParameter) {
        return parameters.remove(aParameter);
    }
    
    /**
     * Flattens the map into alternating key and value slots in insertion order: after set("a","1")
     * and set("b","2") the result is {"a","1","b","2"}. No parameters gives an empty array.
     */
    public String[] getParameterValuePairs() {
        int i = 0;
        String[] pairs = new String[2*parameters.size()];
        for(Iterator<String> it = parameters.keySet().iterator();
            it.hasNext();
        ) {
            pairs[i] = it.next();
            pairs[i+1] = parameters.get(pairs[i]);
            i += 2;
        }
        return pairs;
    }
    
    public int getNoOfParameters() {
        return parameters.size();
    }
    
    public String[] getParameters() {
        return parameters.keySet().toArray(new String[parameters.size()]);
    }
    
    public String[] getTags() {
        return getParameters();
    }
    
    public String[] getValues() {
        return parameters.values().toArray(new String[parameters.size()]);
    }
    
    /**
     * Compares by type alone, so nodes of the same type compare as 0 whatever their parameters or
     * children.
     */
    @Override
    public int compareTo(TreeNode2 anotherTreeNode2) {
        return type.compareTo(anotherTreeNode2.type);
    }
    
    /**
     * Walks up the parent chain, prefixing each ancestor's type with ">": a "block" under a
     * "model" root gives "model>block".
     */
    @Override
    public String toString() {
        String middleStr = getType();
        TreeNode2 par = getParent();
        while (par != null) {
            middleStr = par.getType()+">"+middleStr;
            par = par.getParent();
        }
        return middleStr;
    }
    
    /**
     * Recurses depth-first over a snapshot of the children, writing each child inside its parent's
     * section before endSection closes it.
     */
    public void toXML(CsXMLWriter aXMLWriter) {
        TreeNode2[] childArr = getAllChildren();
        if (childArr.length != 0) {
            aXMLWriter.startSection(type, this.getParameterValuePairs());
            for (TreeNode2 child : childArr) {
                child.toXML(aXMLWriter);
            }
            aXMLWriter.endSection();
        } else {
            aXMLWriter.writeElement(type, getParameterValuePairs());
        }
    }
    
    /**
     * Sorts this node's children in place, then recurses, so every level of the subtree ends up
     * ordered by the same comparator.
     */
    public void sortTree(Comparator<? super TreeNode2> aComparator) {
        children.sort(aComparator);
        for (TreeNode2 child : children) {
            child.sortTree(aComparator);
        }
    }
    
    /**
     * The filter is asked before the children are read, so a skipped node's subtree is never
     * visited. The placeholder carries the node's own parameters plus a "skip-reason" pair with
     * the value "filtered".
     */
    public void toXML(CsXMLWriter aXMLWriter, SkipFilter aSkipFilter) {
        if (aSkipFilter.skip(this, aXMLWriter.getIndent())) {
            if (aSkipFilter.reportSkipped()) {
                aXMLWriter.writeElement(type, ArrayUtil.concatPairs(getParameterValuePairs(), new String [] {"skip-reason", "filtered"}));
            }
            return;
        }
        TreeNode2[] childArr = getAllChildren();
        if (childArr.length != 0) {
            aXMLWriter.startSection(type, this.getParameterValuePairs());
            for (TreeNode2 child : childArr) {
                child.toXML(aXMLWriter, aSkipFilter);
            }
            aXMLWriter.endSection();
        } else {
            aXMLWriter.writeElement(type, getParameterValuePairs());
        }
    }
    
    /**
     * Flushes before reading the StringWriter, since the BufferedWriter between the two may still
     * hold text; without the flush the result could be empty or cut short.
     */
    public String getXMLString() {
        StringWriter xmlW = new StringWriter();
        CsXMLWriter xmlWriter = new CsXMLWriter(new BufferedWriter(xmlW));
        this.toXML(xmlWriter);
        xmlWriter.flush();
        return xmlW.toString();
    }
    
    public TreeNode2 copy(boolean aDeepCopy) {
        return copy(getType(), aDeepCopy);
    }
    
    /**
     * The copy starts with no parent and is built by newInstance, so a subclass can return its own
     * type. A shallow copy gets only the parameters; a deep one adds copies of every child through
     * addChild, which sets their parents, and each child keeps its own type.
     */
    public TreeNode2 copy(String aType, boolean aDeepCopy) {
        TreeNode2 newTree = newInstance(aType);
        copyParametersTo(newTree);
        if (aDeepCopy) {
            for (TreeNode2 aChild : this.getChildList()) {
                newTree.addChild(aChild.copy(true));
            }
        }
        return newTree;
    }
    
    /**
     * Overridable factory used by copy; the new node has no parent.
     */
    public TreeNode2 newInstance(String aType) {
        return new TreeNode2(aType, null);
    }
    
    /**
     * putAll overwrites any key the copy already has, and copies the value strings' references.
     */
    protected void copyParametersTo(TreeNode2 aCopy) {
        aCopy.parameters.putAll(parameters);
    }
    
    /**
     * Walks the parent chain upward, so a node counts as contained by itself; a node with no
     * parent that is not the ancestor gives false.
     */
    public boolean isContainedBy(TreeNode2 aPossibleAncestor) {
        if (this == aPossibleAncestor) {
            return true;
        } else if (this.getParent() == null) {
            return false;
        } else {
            return this.getParent().isContainedBy(aPossibleAncestor);
        }
    }
    
    /**
     * Compares parameter count, child count and each parameter value; types are not compared, so
     * nodes of different types with equal parameters match. A null parameter value here throws
     * NullPointerException. Without aRecurseDeep, children are only counted, not compared.
     */
    public boolean nodeEquals(TreeNode2 aOther, boolean aRecurseDeep) {
        if (this == aOther) {
            return true;
        }
        if (parameters.size() != aOther.parameters.size()) {
            return false;
        }
        if (children.size() != aOther.children.size()) {
            return false;
        }
        for (Map.Entry<String, String> entry: parameters.entrySet()) {
            if (!entry.getValue().equals(aOther.get(entry.getKey()))) {
                return false;
            }
        }
        if (aRecurseDeep) {
            for (int i = 0; i < children.size(); ++i) {
                if (!children.get(i).nodeEquals(aOther.children.get(i), true)) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }
}
