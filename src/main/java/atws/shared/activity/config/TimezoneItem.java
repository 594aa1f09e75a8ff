package atws.shared.activity.config;

/**
 * A time zone in the selector: a regular zone by its id, the device's zone (auto) or the
 * contract's rolling zone; the chosen one is selected.
 */
public class TimezoneItem {

    public enum ItemType { REGULAR, AUTO, CONTRACT_ROLLING }

    private final String m_value;
    private final ItemType m_type;
    private final String m_info;
    private boolean m_selected;

    public TimezoneItem(String value, ItemType type) {
        this(value, type, null);
    }

    public TimezoneItem(String value, ItemType type, String info) {
        m_value = value;
        m_type = type;
        m_info = info;
    }

    public String getValue() {
        return m_value;
    }

    public ItemType getType() {
        return m_type;
    }

    public String getInfo() {
        return m_info;
    }

    public boolean isSelected() {
        return m_selected;
    }

    public void setSelected(boolean selected) {
        m_selected = selected;
    }
}
