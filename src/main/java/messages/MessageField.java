package messages;

/**
 * A received field as the contract parsers read it: its tag number and value.
 */
public interface MessageField {
    int getId();

    String getValue();
}
