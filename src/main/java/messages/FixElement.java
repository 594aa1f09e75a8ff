package messages;

/**
 * A received field as the combo parser reads it: its tag number and value.
 */
public interface FixElement {
    int getTag();

    String getValue();
}
