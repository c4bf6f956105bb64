package com.zentaria.util.classes;

/**
 * This class represents a document label and holds various types of data associated with that label.
 */
public class DocLabel implements Cloneable
{
    /**
     * The type of a label cell.
     */
    public enum Type { none, associated, dividertag, fixed, labeltag, symbol, symboltag }

    /**
     * Single-cell labels keep column type none, so the column getters return null and toString
     * prints no column lines.
     */
    private Type rowType = Type.none;
    private String rowData;

    private Type columnType = Type.none;
    private String columnData;

    private boolean flagged;

    /**
     * Constructs a new singe-cell label with the given type and data. The data can be <code>null</code>.
     * 
     * @param rowType the type of the label
     * @param rowData the associated data
     */
    public DocLabel(Type rowType, String rowData)
    {
        // rowType must be non-null, because the typed getters and toString call methods on it or
        // switch on it. Only isAssociated compares with == and tolerates null.
        this.rowType = rowType;
        this.rowData = rowData;
    }
    
    /**
     * Constructs a new two-cell label. The column data may be <code>null</code>.
     * 
     * @param rowType the type of the label
     * @param rowData the associated data for the label (first column)
     * @param columnType the type of the second column
     * @param columnData the associated data for the second column
     */
    public DocLabel(Type rowType, String rowData, Type columnType, String columnData)
    {
        this.rowType = rowType;
        this.rowData = rowData;
        this.columnType = columnType;
        this.columnData = columnData;
    }

    /**
     * Returns true if the label is associated.
     * 
     * @return <code>true</code> if associated
     */
    public boolean isAssociated()
    {
        if (rowType == Type.associated) return true;
        return false;
    }
    
    /**
     * Returns the row type of the label.
     * 
     * @return the row type
     */
    public Type getRowType()
    {
        return rowType;
    }

    /**
     * Returns the column type of the label.
     * 
     * @return the column type
     */
    public Type getColumnType()
    {
        return columnType;
    }

    /**
     * Returns the row label. If the type of the label is {@link Type#labeltag labeltag}, the 
     * data is returned; otherwise, <code>null</code> is returned.
     * 
     * @return the label or <code>null</code> if the type is not {@link Type#labeltag labeltag}
     */
    public String getRowLabel()
    {
        // Each row getter returns the shared rowData only for its own type, so for one label only
        // the getters for that type give non-null. Symbol rows are served by both getRowSymbol and
        // getRowSymbolValue.
        if (rowType.equals(Type.labeltag)) return rowData;
        return null;
    }

    /**
     * Returns the divider text. If the type of the row label is  {@link Type#dividertag dividertag}, the 
     * data is returned; otherwise, <code>null</code> is returned.
     * 
     * @return the text if the type is  {@link Type#dividertag dividertag}; otherwise null
     */
    public String getDivider()
    {
        if (rowType.equals(Type.dividertag)) return rowData;
        return null;        
    }

    /**
     * Returns the row data if the type is {@link Type#associated associated} 
     * or {@link Type#fixed fixed}; otherwise, <code>null</code> is returned.
     * 
     * @return the row text if the type is {@link Type#associated associated} 
     * or {@link Type#fixed fixed}; otherwise null
     */
    public String getRowText()
    {
        // Both associated and fixed rows expose rowData as text; switching on a null rowType
        // throws NullPointerException.
        switch (rowType) {
        case associated:
        case fixed:
            return rowData;
        default:
            return null;
        }
    }

    /**
     * Returns the row symbol if the type is {@link Type#symbol symbol}; otherwise, <code>null</code> is returned.
     * 
     * @return the row symbol if the type is {@link Type#symbol symbol}; otherwise null
     */
    public String getRowSymbol()
    {
        if (rowType.equals(Type.symbol)) return rowData;
        return null;
    }

    /**
     * Returns the row symbol tag if the type is {@link Type#symboltag symboltag}; otherwise, <code>null</code> is 
     * returned.
     * 
     * @return the row symbol tag if the type is {@link Type#symboltag symboltag}; otherwise <code>null</code>  
     */
    public String getRowSymbolTag()
    {
        if (rowType.equals(Type.symboltag)) return rowData;
        return null;
    }

    /**
     * Returns the column label if the type is {@link Type#labeltag labeltag}; otherwise, <code>null</code> is 
     * returned. 
     * 
     * @return the column label or <code>null</code> if the type is not {@link Type#labeltag labeltag}
     */
    public String getColumnLabel()
    {
        if (columnType.equals(Type.labeltag)) return columnData;
        return null;
    }

    /**
     * Returns the column data if the row type is {@link Type#fixed fixed}; otherwise, <code>null</code> is 
     * returned.
     * 
     * @return the column data if the row type is {@link Type#fixed fixed}; otherwise <code>null</code>
     */
    public String getColumnFixedValue()
    {
        // Gated on the row type, not the column type: a fixed row returns its column data whatever
        // columnType is.
        if (rowType.equals(Type.fixed)) return columnData;
        return null;        
    }

    /**
     * Returns the row symbol if the row type is {@link Type#symbol symbol}; otherwise, <code>null</code> is 
     * returned.
     * 
     * @return the symbol if the type is {@link Type#symbol symbol}; otherwise <code>null</code>
     */
    public String getRowSymbolValue()
    {
        if (rowType.equals(Type.symbol)) return rowData;
        return null;
    }

    /**
     * Returns the column symbol tag if the type is {@link Type#symboltag symboltag}; otherwise, <code>null</code>
     * is returned.
     * 
     * @return the symbol tag if the type is {@link Type#symboltag symboltag}; otherwise <code>null</code>
     */
    public String getColumnSymbolTag()
    {
        if (columnType.equals(Type.symboltag)) return columnData;
        return null;
    }

    /**
     * Flags the label if <code>flagged</code> is <code>true</code>.
     * 
     * @param flagged the flagged status
     * @return this
     */
    public DocLabel setFlagged(boolean flagged)
    {
        // Returns this so it can be chained onto a constructor call; constructors leave the flag
        // false.
        this.flagged = flagged;
        return this;
    }

    /**
     * Returns flagged status.
     * 
     * @return <code>true</code> if flagged
     */
    public boolean isFlagged()
    {
        return flagged;
    }
    
    /**
     * Produces a new copy of this label.
     * 
     * @return a copy of the label
     */
    public DocLabel copy()
    {
        try {
            // A field-by-field copy that includes the flag. All fields are enums, strings or a
            // boolean, so the copy shares nothing that can change. DocLabel implements Cloneable,
            // so the catch branch is not reached.
            return (DocLabel) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
    
    /**
     * Produces a readable representation of the label.
     */
    @Override
    public String toString()
    {
        StringBuilder ss = new StringBuilder();
        ss.append(("Row label type: " + rowType + "\n"));
        ss.append(("Row label data:  " + rowData + "\n"));
        // Column lines appear only for two-cell labels whose column type is not none; null data
        // prints as "null".
        if (!columnType.equals(Type.none)) {
            ss.append(("Column label type:" + columnType + "\n"));
            ss.append(("Column label data" + columnData + "\n"));
        }
        return ss.toString();
    }

    // Delegates to copy()
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Returns copy(), so it never throws CloneNotSupportedException despite the signature.
        return copy();
    }
}
