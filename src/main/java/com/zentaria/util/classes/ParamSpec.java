package com.zentaria.util.classes;

import com.zentaria.util.methods.FlStringUtil;

import java.util.HashMap;

/**
 * The <code>ParamSpec</code> entity holds a MPH-file class parameter
 * data. A parameter consists of a name, type, and description.
 * A parameter may optionally contain a default value and
 * an enumeration of a value, value description pairs.
 *
 * A parameter does not parse this data from
 * a xml-file nor write this data to a xml-file.
 */
public class ParamSpec
{
    private String name;
    private String type;
    private String descr;
    private boolean isRef = false;

    // Enumerated values and description
    private String values;
    private String valueDescrs;

    private String defaultValue;

    private HashMap<String,String> valueDescrMap = new HashMap<String,String>();   // Map of value, description pairs
    
    private boolean descrsMatch = false;    // Flag to indicate that number of values matches number of descriptions
    
    /**
     * Create parameter object
     * @param name 
     * @param type
     * @param descr
     * @param defaultValue
     * @param isRef
     */
    public ParamSpec(String name, String type, String descr, String defaultValue, String isRef)
    {
        super();

        this.name = name;
        this.type = type;
        this.descr = descr;                
        this.defaultValue = defaultValue;
        // Only the text true, in any letter case, sets the flag. Null or any other text leaves it
        // false.
        this.isRef = (isRef != null && isRef.equalsIgnoreCase("true"));
    }
    
    /**
     * Set parameter values
     * @param values String med parametervärden separerade med |
     * @param descrs String med parameterbeskrivningar separerade med |
     * @return this ParamSpec
     */
    public ParamSpec setValues(String values, String descrs)
    {
        // The raw strings are kept so toAttributes can write them back exactly as given,
        // independent of the parsed map.
        this.values = values;
        this.valueDescrs = descrs;

         // Parsa parametervärden och beskrivningar

        String[] valueArr = null;
        String[] descrArr = null;

        // With null values, the map and the match flag stay as they were; only the raw strings are
        // replaced.
        if (values == null) return this;

        valueArr = values.split("\\|");
        int n = valueArr.length;

        if (descrs != null)
        {
            descrArr = descrs.split("\\|");
            if (descrs.endsWith("|"))
            {
                // split drops trailing empty strings, so "x|" yields one element; appending ""
                // restores the empty last description. A leading empty description is already
                // kept by split.
                String[] str = {""};
                descrArr = FlStringUtil.concatArrays(descrArr,str);
            }

            // Om antalet värden stämmer med antalet beskrivningar
            // hantera beskrivningarna, annars ignorera dem
            if ((n-descrArr.length) == 0)
            {
                this.descrsMatch = true;
            }
            else
            {
                descrArr = null;
            }
        }

        for (int i = 0; i < n; i++)
        {
            // A repeated value keeps the description of its last occurrence. Values "" give one
            // entry, the empty string.
            this.valueDescrMap.put(valueArr[i], (descrArr != null) ? descrArr[i] : null);
        }
        
        return this;
    }
    
    public String getName()
    {
        return this.name;
    }
    
    public String getType()
    {
        return this.type;
    }
    
    public String getDescr()
    {
        return this.descr;
    }
    
    public String getDefaultValue()
    {
        return this.defaultValue;
    }
    
    public boolean isRef()
    {
        return this.isRef;
    }
    
    public boolean hasValues()
    {
        if (this.valueDescrMap.keySet().size() > 0) return true; else return false;
    }    
    
    public boolean hasMatchingDescrs()
    {
        return this.descrsMatch;
    }
    
    public boolean hasValue(String val)
    {
        return this.valueDescrMap.containsKey(val);
    }

    public String getValueDescr(String val)
    {
        return this.valueDescrMap.get(val);
    }

    /**
     * Get attributes of parameter object
     * @return String[] 
     */
    public String[] toAttributes()
    {
        FlStringList buf = new FlStringList("name",this.name,
                                        "type",this.type,
                                        "descr",this.descr);
        
        // isref is written only when true, and descrs only alongside values, matching what
        // createParam reads back.
        if (this.isRef) buf.add(new String[]{"isref","true"});

        if (this.values != null)
        {
            buf.add(new String[]{"values",this.values});
            if (this.valueDescrs != null) buf.add(new String[]{"descrs",this.valueDescrs});
        }

        return buf.toArray();
    }
}
