package messages;

/**
 * One field of a received message: tag number and value, in the order the message holds them.
 */
public class TagValue implements MessageField, FixElement {
    private final int tag;
    private final String value;

    public TagValue(int tag, String value) {
        this.tag = tag;
        this.value = value;
    }

    @Override
    public int getTag() {
        return tag;
    }

    @Override
    public int getId() {
        return tag;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return tag + "=" + value;
    }
}
