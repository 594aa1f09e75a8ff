package app.parse;

//+------------------------------------------------------------------+
//| A named entry with its values, flags and groups                  |
//+------------------------------------------------------------------+
public class TaskRecord extends NameValue{

    //+------------------------------------------------------------------+
    //| Constructor                                                  |
    //+------------------------------------------------------------------+
    public TaskRecord(String name){
        // The name given here is held by NameValue; the lists are filled later through update.
        super(name);
    }
    //+------------------------------------------------------------------+
    //| Member  m_names methods                                                    |
    //+------------------------------------------------------------------+
    public TagList getNames(){
        // All three getters return null until update has been called.
        return m_names;
    }
    //+------------------------------------------------------------------+
    //| Member  m_flags methods                                                    |
    //+------------------------------------------------------------------+

    public EntryList getFlags(){
        return m_flags;
    }
    //+------------------------------------------------------------------+
    //| Member  groups method                                                     |
    //+------------------------------------------------------------------+
    public ItemList getGroups(){
        return groups;
    }

    //+------------------------------------------------------------------+
    //| Update request data                                               |
    //+------------------------------------------------------------------+
    public void update(TagList values,EntryList flags,ItemList groups){
        // Replaces all three lists together, keeping the caller's objects, so later changes to the
        // passed lists show through the getters.
        m_names=values;
        m_flags=flags;
        this.groups=groups;
    }
    // private members
    private TagList m_names;
    private EntryList m_flags;
    private ItemList groups;

    /**
     * The instrument's code (its name).
     */
    public String getCode(){
        return getName();
    }

    /**
     * The instrument's exchanges (its groups).
     */
    public ItemList getExchanges(){
        return getGroups();
    }

    /**
     * The scanner's filters (its flags, each an option list).
     */
    public EntryList getFilters(){
        return getFlags();
    }
}
