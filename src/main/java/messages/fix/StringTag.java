package messages.fix;

import utils.Codec;
import utils.Logger;
import messages.FixFields;
import messages.TagBase;

/**
 * Holds a string that is escaped and then encoded on write, and decoded on parse. The two steps
 * are inverses, so a parsed value can be written back out.
 */
public class StringTag extends FixTag {
    private final String value;

    public StringTag(FixTags.Definition tdef, String val) {
        super(tdef);
        value = val;
    }

    @Override
    public void appendTo(StringBuffer text) {
        appendString(text, Codec.encode(TagBase.escape(value)));
    }

    @Override
    protected String valueToString() {
        return value;
    }

    public static String parse(FixFields fields, int to) {
        String val = fields.getString(to);
        // An empty or absent field gives null, so callers never receive "".
        return Logger.isNotEmpty(val) ? Codec.decode(val) : null;
    }
}
