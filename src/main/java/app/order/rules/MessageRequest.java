package app.order.rules;

import java.util.Hashtable;

import messages.FeaturesMessage;
import messages.FixFields;
import messages.FixMessageBuffer;
import messages.fix.FixTags;

/**
 * An order request, or an order update read from a reply: its request id is the key, its sub type
 * the value, and its fields are kept by tag number.
 */
public class MessageRequest extends FixMessageBuffer {
    private String key;
    private String value;
    private Hashtable<Integer, String> fields;

    public MessageRequest(String type) {
        super(type);
    }

    public MessageRequest(FeaturesMessage message) {
        super(message.getType());
        FixFields f = message.getFields();
        key = FixTags.REQUEST_ID.get(f);
        value = FixTags.SUB_TYPE.get(f);
        fields = new Hashtable<Integer, String>();
        for (int i = 0; i < f.size(); i++) {
            fields.put(f.tagAt(i), f.stringAt(i));
        }
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public Hashtable getFieldTable() {
        return fields;
    }

    /**
     * Milliseconds to wait for the reply; 0 waits as long as the session's default.
     */
    public long getTimeout() {
        return 0L;
    }
}
