package com.zentaria.util.classes;

/**
 * The <code>Topic</code> entity holds a MPH-file class parameter topic:
 * a name, id, description and group, and optionally a topic description.
 */
public class Topic
{
    private String name;
    private String id;
    private String descr;
    private String group;
    private String topicDescription;

    public Topic(String name, String id, String descr, String group)
    {
        this.name = name;
        this.id = id;
        this.descr = descr;
        this.group = group;
    }

    public String getName()
    {
        return this.name;
    }

    public void setTopicDescription(String topicDescription)
    {
        this.topicDescription = topicDescription;
    }

    /**
     * @return name/value pairs as ClassSpec.createTopic reads them back
     */
    public String[] toAttributes()
    {
        FlStringList buf = new FlStringList("name",this.name,
                                        "id",this.id,
                                        "descr",this.descr,
                                        "topic",this.group);
        if (this.topicDescription != null) buf.add(new String[]{"topicdescription",this.topicDescription});
        return buf.toArray();
    }
}
