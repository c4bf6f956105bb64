package com.zentaria.util.classes;

import com.zentaria.util.methods.FlStringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The <code>ClassSpec</code> entity holds all data about
 * a MPH-file replacing class.
 *
 * A class can consists of any number of parameters
 * and topics. A class does not parse this data from
 * a xml-file nor write the data to a xml-file.
 */
public class ClassSpec
{

    // Description of class 
    private String name;
    private String type;
    private String descr;
    private String topic;
    private String summary;
    private String title;

    // Map of class parameters identified by name
    private HashMap<String,ParamSpec> params;
    
    // Map of parameters topics identified by name
    private HashMap<String,Topic> topics;
    
    /**
     * Create a class
     * @param name      Name
     * @param type      Type
     * @param descr     Description
     * @param topic     Parameter topic
     */
    public ClassSpec(String name, String type, String descr, String topic)
    {
        // Summary starts as an empty string while title stays null until setTitle is called, so
        // getSummary returns "" by default but getTitle may return null.
        this.summary = "";
        
        // Both maps are keyed by name, so a later entry with the same name replaces the earlier
        // one. HashMap order is not defined, so every listing method below sorts names first.
        this.params = new HashMap<String,ParamSpec>();
        this.topics = new HashMap<String,Topic>();        
        
        this.name = name;
        this.type = type; 
        this.descr = descr; 
        this.topic = topic;
    }
    
    
    /**
     * Set title
     * @param title
     */ 
     public void setTitle(String title)
     {
         this.title = title;
     }

     /**
      * Get title
      * @return
      */
     public String getTitle()
     {
         return this.title;
     }
    
    /**
     * Set summary
     * @param summary
     */
    public void setSummary(String summary)
    {
        this.summary = summary;
    }
    
    public String getSummary()
    {
        return this.summary;
    }
    

    /**
     * Add a parameter to this class.
     *
     * If another parameter with the same name already
     * exists it will be replaced with the given parameter.
     *
     * Returns this ClassSpec.
     * @param param
     * @return
     */
    ClassSpec addParam(ParamSpec param)
    {
        this.params.put(param.getName(), param);

        return this;
    }

    /**
     * Parse attributes from a xml element
     * and add to this ClassSpec
     * @param attributes
     * @return this ClassSpec
     */
    ClassSpec parseParam(String[] attributes)
    {
        // Elements without a name attribute are skipped silently. A name already present is
        // overwritten with the newly parsed parameter.
        String name = FlStringUtil.getAttributeValue("name", attributes);
        if (name != null)
        {
            this.params.put(name, createParam(name,attributes));
        }

        return this;
    }

    /**
     * Parse a list of attributes from xml parameters
     * and add to this ClassSpec
     * @param list
     * @return this ClassSpec
     */
    public ClassSpec parseParams(java.util.List<String[]> list)
    {
        // A null list empties the map, but a non-null list only adds or replaces entries, and an
        // empty list leaves the map unchanged. To replace all parameters, call with null first.
        if (list != null)
        {
            for (int i = 0; i < list.size(); i++)
            {
                parseParam(list.get(i));
            }
        }
        else
        {
            this.params.clear();
        }

        return this;
    }

    /**
     * Add a topic to this class.
     *
     * If another topic with the same name already
     * exists it will be replaced with the given topic.
     *
     * Returns this ClassSpec.
     * @param topic
     * @return
     */
    ClassSpec addTopic(Topic topic)
    {
        this.topics.put(topic.getName(), topic);

        return this;
    }

    /**
     * Parse attributes from a xml element
     * and add to this ClassSpec
     * @param attributes
     * @return this ClassSpec
     */
    ClassSpec parseTopic(String[] attributes)
    {
        String topic = FlStringUtil.getAttributeValue("name", attributes);
        if (topic != null)
        {
            this.topics.put(topic, createTopic(topic,attributes));
        }

        return this;
    }

    /**
     * Parse a list of attributes from xml parameters
     * and add to this ClassSpec
     * @param list
     * @return this ClassSpec
     */
    public ClassSpec parseTopics(java.util.List<String[]> list)
    {
        // Same rule as parseParams: null clears the topics, and a list merges into them.
        if (list != null)
        {
            for (int i = 0; i < list.size(); i++)
            {
                parseTopic(list.get(i));
            }
        }
        else
        {
            this.topics.clear();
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

    public String getTopicName()
    {
        return this.topic;
    }

    
    public String[][] getParamAttributes()
    {
        // One attribute array per parameter, in ascending name order, so the output does not
        // depend on HashMap ordering.
        List list = collectParamAttributes();
        return (String[][]) list.toArray(new String[list.size()][]);
    }
    
    
    public boolean hasParams()
    {
        if (this.params.size() > 0) return true; else return false;        
    }

    public String[][] getTopicAttributes()
    {
        List list = collectTopicAttributes();
        return (String[][]) list.toArray(new String[list.size()][]);
    }
    
    
    public boolean hasTopics()
    {
        if (this.topics.size() > 0) return true; else return false;
    }


    public String[] getParamNames()
    {
        // Returns a sorted copy; changing the array does not change the map.
        String[] keys = this.params.keySet().toArray(new String[this.params.size()]);
        Arrays.sort(keys);
        
        return keys;
    }

    
    /**
     * Returns null for a name that was never added.
     */
    public ParamSpec getParam(String name)
    {
        return this.params.get(name);
    }
    
    
    /**
     * Create parameter
     * @param name
     * @param attributes
     * @return
     */
    private static ParamSpec createParam(String name, String[] attributes)
    {
        String type = FlStringUtil.getAttributeValue("type",attributes);
        String descr = FlStringUtil.getAttributeValue("descr",attributes);
        String def = FlStringUtil.getAttributeValue("default",attributes);
        String isref = FlStringUtil.getAttributeValue("isref",attributes);

        ParamSpec param = new ParamSpec(name, type, descr, def, isref);

        // Descriptions are read only when values are present; a descrs attribute on its own is
        // ignored.
        String values = FlStringUtil.getAttributeValue("values",attributes);
        if (values != null)
        {
            String descrs = FlStringUtil.getAttributeValue("descrs",attributes);
            param.setValues(values,descrs);
        }

        return param;
    }

    
    public String[] getTopicNames()
    {
        String[] topics = this.topics.keySet().toArray(new String[this.topics.size()]);
        Arrays.sort(topics);        
        return topics;
    }
    
    
    public Topic getTopic(String topic)
    {
        return this.topics.get(topic);
    }
    
    
    /**
     * Create topic
     * @param topic     Name of topic
     * @param attributes
     * @return
     */
    private static Topic createTopic(String topic, String[] attributes)
    {
        String id = FlStringUtil.getAttributeValue("id",attributes);
        String descr = FlStringUtil.getAttributeValue("descr",attributes);
        // The topic attribute becomes the group of the new Topic. Its name comes from the name
        // attribute, passed in as topic.
        String group = FlStringUtil.getAttributeValue("topic",attributes);
        
        Topic t= new Topic(topic,id,descr,group);
        
        // Passed even when the attribute is absent, so the Topic may receive null here.
        t.setTopicDescription(FlStringUtil.getAttributeValue("topicdescription",attributes));

        return t;
    }


    /**
     * Collect attributes of parameters.
     *
     * @return list of parameter attributes
     */
    private List<String[]> collectParamAttributes()
    {
        String[] keys = getParamNames();
        List attributes = new ArrayList(keys.length);

        for (int i = 0; i < keys.length; i++)
        {
            // Keys come from getParamNames, so each lookup finds an entry.
            attributes.add(this.params.get(keys[i]).toAttributes());
        }

        return attributes;
    }

    /**
     * Collect attributes of parameters topics.
     *
     * @return list of topic attributes
     */
    private List<String[]> collectTopicAttributes()
    {
        String[] keys = getTopicNames();
        List attributes = new ArrayList(keys.length);

        for (int i = 0; i < keys.length; i++)
        {
            attributes.add(this.topics.get(keys[i]).toAttributes());
        }

        return attributes;
    }
    
    
    
}
