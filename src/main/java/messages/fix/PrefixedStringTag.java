/*
 * Writes a string escaped, encoded, and marked with a leading "$". Because the "$" is added before
 * appendString's emptiness check, this field is written even when the encoded part is empty.
 */
package messages.fix;

import utils.Codec;
import messages.TagBase;

public class PrefixedStringTag extends FixTag {
    private final String value;
    
    public PrefixedStringTag(FixTags.Definition tagdef, String val) {
        super(tagdef);
        value = val;
    }

    @Override
    public void appendTo(StringBuffer text) {
        appendString(text, "$" + Codec.encodePrefixed(TagBase.escape(value)));
    }

    @Override
    protected String valueToString() {
        return value;
    }
}
