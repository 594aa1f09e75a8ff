package conditions;

import java.util.ArrayList;
import java.util.List;

/**
 * The kind of an alert condition: its code on the wire, its name, and whether the condition editor can make it.
 * A contract condition (CONTRACT, STANDARD) is a price condition; the margin condition (MARGIN) is the percent one.
 */
public final class ConditionType {

    private static final List<ConditionType> ALL = new ArrayList<>();

    public static final ConditionType PRICE = new ConditionType(1, "Price", true);
    public static final ConditionType TIME = new ConditionType(3, "Time", false);
    public static final ConditionType PERCENT = new ConditionType(4, "Margin cushion %", true);
    public static final ConditionType TRADE = new ConditionType(5, "Trade", false);
    public static final ConditionType UNDERLYING = new ConditionType(8, "Underlying", true);

    public static final ConditionType CONTRACT = PRICE;
    public static final ConditionType STANDARD = PRICE;
    public static final ConditionType MARGIN = PERCENT;

    private final int m_code;
    private final String m_name;
    private final boolean m_hasEditor;

    private ConditionType(int code, String name, boolean hasEditor) {
        m_code = code;
        m_name = name;
        m_hasEditor = hasEditor;
        ALL.add(this);
    }

    public int code() {
        return m_code;
    }

    public int getCode() {
        return m_code;
    }

    public int id() {
        return m_code;
    }

    public int getId() {
        return m_code;
    }

    public String displayName() {
        return m_name;
    }

    public String title() {
        return m_name + " condition";
    }

    public boolean hasEditor() {
        return m_hasEditor;
    }

    /**
     * The types a user can add to an alert (those the condition editor makes).
     */
    public static ConditionType[] all() {
        List<ConditionType> result = new ArrayList<>();
        for (ConditionType type : ALL) {
            if (type.m_hasEditor) {
                result.add(type);
            }
        }
        return result.toArray(new ConditionType[0]);
    }

    /**
     * The type of that code, or null.
     */
    public static ConditionType fromCode(Integer code) {
        if (code != null) {
            for (ConditionType type : ALL) {
                if (type.m_code == code) {
                    return type;
                }
            }
        }
        return null;
    }

    public static ConditionType fromId(Integer id) {
        return fromCode(id);
    }

    /**
     * The type of a code or a name given as text, or null.
     */
    public static ConditionType parse(String value) {
        if (value == null) {
            return null;
        }
        for (ConditionType type : ALL) {
            if (type.m_name.equalsIgnoreCase(value.trim()) || String.valueOf(type.m_code).equals(value.trim())) {
                return type;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return m_name;
    }
}
