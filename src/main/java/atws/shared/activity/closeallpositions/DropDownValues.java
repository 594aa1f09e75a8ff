package atws.shared.activity.closeallpositions;

/**
 * A close all positions editor whose value is saved and shown as text: the text shown for the
 * current value, and the value a saved text stands for (null when none does).
 */
public interface DropDownValues {

    String getDisplayValue();

    Object findValue(String name);
}
