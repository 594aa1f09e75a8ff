package encoding;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of values sent in one FIX field, comma separated.
 */
public class ValueEncoder {

    private final List<String> m_values = new ArrayList<String>();

    public static ValueEncoder fromList(List<?> values) {
        ValueEncoder encoder = new ValueEncoder();
        for (Object value : values) {
            encoder.m_values.add(String.valueOf(value));
        }
        return encoder;
    }

    public static String encode(ValueEncoder encoder) {
        return String.join(",", encoder.m_values);
    }
}
