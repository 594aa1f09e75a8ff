package messages;

import com.connection.fix.FixUtils;

import utils.Logger;
import utils.ObjectList;

import messages.fix.FixTag;
import messages.fix.FixTags;

/**
 * An outgoing FIX message: its type (tag 35) and its fields, in the order they were added.
 * Subclasses may write fixed parts of the body in writeBody or writeFields; prepare runs them and
 * starts the field list anew. buildMessage (FixUtils) gives the whole text, with header, body
 * length and checksum.
 */
public class FixMessageBuffer extends FixUtils {
    private final String type;
    private final ObjectList fields = new ObjectList();
    private String preparedBody = "";

    public FixMessageBuffer(String type) {
        this.type = type;
    }

    /** A copy with the same type and fields. */
    public FixMessageBuffer(FixMessageBuffer source) {
        this(source.type);
        preparedBody = source.preparedBody;
        fields.addAll(source.fields);
    }

    public String getType() {
        return type;
    }

    /** The id of the logged in session the messages go in: the token the server gave it (null before the login). */
    public static String sessionId() {
        return account2.Control.instance().getSessionToken();
    }

    /** Writes fixed parts of the body; prepare calls it. */
    public void writeBody(StringBuffer out) {
    }

    /** Writes fixed fields after the body; prepare calls it. */
    public void writeFields(StringBuffer out) {
    }

    /** Starts the message anew: the body from writeBody and writeFields, and no added fields. */
    public void prepare() {
        StringBuffer sb = new StringBuffer();
        writeBody(sb);
        writeFields(sb);
        preparedBody = sb.toString();
        fields.removeAllElements();
    }

    public void init() {
        prepare();
    }

    public void initHeader() {
        prepare();
    }

    public void build() {
        prepare();
    }

    /** The field list, which callers may read and extend. */
    public ObjectList getFields() {
        return fields;
    }

    public ObjectList getTags() {
        return fields;
    }

    public void add(FixTag tag) {
        fields.add(tag);
    }

    public void addField(FixTag tag) {
        add(tag);
    }

    /** Puts the tag in place of an earlier one of the same number, else adds it. */
    public void set(FixTag tag) {
        int index = indexOf(tag.getTagNumber());
        if (index >= 0) {
            fields.set(index, tag);
        } else {
            fields.add(tag);
        }
    }

    /** Merges the other message's fields: each one replaces this message's field of its number. */
    public void add(FixMessageBuffer other) {
        for (int i = 0; i < other.fields.size(); i++) {
            set((FixTag) other.fields.get(i));
        }
    }

    private int indexOf(int number) {
        for (int i = 0; i < fields.size(); i++) {
            if (((FixTag) fields.get(i)).getTagNumber() == number) {
                return i;
            }
        }
        return -1;
    }

    /** The first field of that number, or null. */
    public FixTag getTag(int number) {
        int index = indexOf(number);
        return index < 0 ? null : (FixTag) fields.get(index);
    }

    public FixTag getTag(FixTags.Definition definition) {
        return getTag(definition.getNumber());
    }

    public void addTag(FixTag tag) {
        add(tag);
    }

    public void replaceTag(FixTag tag) {
        set(tag);
    }

    /** The value of the field as text, or null when the message holds no such field. */
    public String getValue(int number) {
        FixTag tag = getTag(number);
        return tag == null ? null : tag.getValueString();
    }

    @Override
    protected void appendBody(StringBuffer sb) {
        sb.append(preparedBody);
        for (int i = 0; i < fields.size(); i++) {
            ((FixTag) fields.get(i)).appendTo(sb);
        }
    }

    @Override
    protected void onInvalidField() {
        Logger.warning("FixMessageBuffer: invalid field in message " + type);
    }

    /** The whole FIX text of the message. */
    public String encodeValue() {
        return buildMessage(type);
    }

    /** The body fields as they are sent. */
    public String getBodyText() {
        StringBuffer sb = new StringBuffer();
        appendBody(sb);
        return sb.toString();
    }

    @Override
    public String toString() {
        return "FixMessageBuffer[35=" + type + "|" + getBodyText().replace(SOH_CHAR, '|') + "]";
    }
}
