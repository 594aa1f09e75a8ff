package app.parse;

//+------------------------------------------------------------------+
//| A named setting with an on/off state                             |
//+------------------------------------------------------------------+
public abstract class Setting{
    //--- get the setting name
    public String getName(){
        return m_name;
    }
    //--- check if the setting is enabled
    public boolean isEnabled(){
        return enabled;
    }
    //--- a setting that is not enabled cannot be changed or removed
    public boolean isReadOnly(){
        return !enabled;
    }
    //--- protected members
    protected void setName(String s){
        m_name=s;
    }
    //--- constructor
    public Setting(boolean en){
        // The enabled state is fixed at construction and has no setter; the name stays null until
        // a subclass calls setName.
        enabled=en;
    }
    //--- private members
    private String m_name;
    private boolean enabled;
}
