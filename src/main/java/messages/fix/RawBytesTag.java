package messages.fix;

import utils.Logger;
import com.connection.util.HexCodec;

/**
 * Holds raw bytes and writes them as hex text. An empty hex string is skipped on write.
 */
public class RawBytesTag extends FixTag {
    private final byte[] value;
    
    public RawBytesTag(FixTags.Definition tagdef, byte[] val) {
        super(tagdef);
        value = val;
    }

    public byte[] getValue() {
        return value;
    }

    @Override
    public void appendTo(StringBuffer text) {
        appendString(text, HexCodec.encode(value));
    }

    /**
     * Null or empty text gives null instead of an empty array.
     */
    public static byte[] decodeBytes(String encoded) {
        return Logger.isNotEmpty(encoded) ? HexCodec.decode(encoded) : null;
    }

    @Override
    protected String valueToString() {
        // The bytes are decoded with the platform's default charset.
        return new String(value);
    }
}
