/*
 * Builds and parses FIX-style tag=value messages separated by the SOH control character.
 * buildMessage writes a header with a placeholder body length, lets subclasses add fields through
 * appendBody and appendCustomFields, then patches the real length into the header and ends with a
 * checksum field. Values written through appendField have flagged characters rewritten, and the
 * onInvalidField hook is called when that happens. parseMessage splits a received message and
 * hands each field to a FieldHandler.
 */
package com.connection.fix;

import com.connection.util.FieldReader;
import utils.Logger;
import com.connection.util.StringUtils;

public abstract class FixUtils {

    private static final char[] SOH_CHARS = new char[] { 0x1 };

    public static final char SOH_CHAR = SOH_CHARS[0];
    public static final String SOH = new String(SOH_CHARS);
    public static final String RS = new String(new char[] { 0x1e });
    public static final String GS = new String(new char[] { 0x1d });
    private static final String UNSAFE_CHARS = "\t\b\n\r\f'\"\\" + GS + RS;

    /**
     * True for any char at or above 0x80, and for any char at or below 0x1f that is not listed in
     * UNSAFE_CHARS. So SOH (0x1) is flagged while tab, newline, GS and RS pass; the quote and
     * backslash entries are above 0x1f and never reach the list check.
     */
    private static boolean isUnsafeChar(char c) {
        return (c >= 0x80) || (c <= 0x1f && UNSAFE_CHARS.indexOf(c) == -1);
    }

    protected abstract void appendBody(StringBuffer sb);

    protected void appendCustomFields(StringBuffer sb) {
    }

    protected abstract void onInvalidField();

    public static class NoneUnicodeSymbolException extends IllegalArgumentException {

        private final int position;

        public int getPosition() {
            return position;
        }

        public NoneUnicodeSymbolException(int pos) {
            position = pos;
        }
    }

    /**
     * validates field
     * 
     * @throws NoneUnicodeSymbolException
     *             if field contains unsafe symbol
     * @return value if input will be valid
     */
    public static String validateField(int tag, String value) {
        int unsafeIdx = findUnsafeIndex(value);
        if (unsafeIdx >= 0) {
            Logger.warn("Fix Message contains Unicode/control chars. Field=" + tag + " Value=[" + value + "]@" + unsafeIdx);
            throw new NoneUnicodeSymbolException(unsafeIdx);
        }
        return value;
    }

    private static int findUnsafeIndex(String originalValue) {
        int len = originalValue.length();
        for (int i = 0; i < len; i++) {
            char c = originalValue.charAt(i);
            if (isUnsafeChar(c)) {
                return i;
            }
        }
        return -1;
    }

    public static String sanitize(String value) {
        if (StringUtils.isEmpty(value)) {
            value = "";
        } else {
            int unsafeIdx = findUnsafeIndex(value);
            if (unsafeIdx >= 0) {
                value = replaceUnsafeChars(value, unsafeIdx).toString();
            }
        }
        return value;
    }

    /**
     * @param value
     *            String to be truncated and sanitized
     * @param length
     *            Size of truncation, if value < 0 truncates the in beginning
     *            otherwise in the end of the String parameter
     */
    public static String truncate(String value, int length) {
        // Replacement happens first and the cut comes after, so a collapsed '?' counts toward the
        // limit. A positive length keeps the first length chars and a negative one keeps the last:
        // for "abcdef", -2 deletes 0 to 6 + (-2) = 4 and returns "ef", while 4 returns "abcd". A
        // length of 0 only sanitizes.
        String result;
        if (StringUtils.isEmpty(value) || length == 0) {
            result = sanitize(value);
        } else {
            StringBuffer sb;
            int unsafeIdx = findUnsafeIndex(value);
            if (unsafeIdx >= 0) {
                sb = replaceUnsafeChars(value, unsafeIdx);
            } else {
                sb = new StringBuffer(value);
            }

            if (sb.length() > Math.abs(length)) {
                if (length > 0) {
                    sb.setLength(length);
                } else {
                    sb.delete(0, sb.length() + length);
                }
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * Copies the prefix before initialIndex, then writes one '?' for each run of consecutive
     * flagged chars; e.g. "a", SOH, SOH, "b" from index 1 gives "a?b". initialIndex must lie in
     * 0..length.
     */
    protected static StringBuffer replaceUnsafeChars(String originalValue, int initialIndex) {
        StringBuffer sb = new StringBuffer(originalValue.substring(0, initialIndex));
        int len = originalValue.length();
        boolean preUnsafe = false;
        for (int i = initialIndex; i < len; i++) {
            char c = originalValue.charAt(i);
            if (isUnsafeChar(c)) {
                if (!preUnsafe) {
                    sb.append('?');
                }
                preUnsafe = true;
            } else {
                sb.append(c);
                preUnsafe = false;
            }
        }
        return sb;
    }

    /**
     * Null or empty values are skipped entirely, so neither the tag nor the separator is written.
     */
    protected void appendField(StringBuffer sb, int tag, String value) {
        if (!StringUtils.isEmpty(value)) {
            sb.append(tag);
            sb.append('=');

            String validField;
            try {
                validField = validateField(tag, value);
            } catch (NoneUnicodeSymbolException e) {
                Logger.warn("Fix Message contains Unicode/control chars. Field=" + tag + " Value=[" + value + "]@" + e.getPosition());
                onInvalidField();
                validField = replaceUnsafeChars(value, e.getPosition()).toString();
            }
            sb.append(validField);

            sb.append(SOH);
        }
    }

    public String buildMessage(String messageType) {
        StringBuffer sb = new StringBuffer();

        // These three header fields must come first with exactly these values: "8=FIX.4.1" plus
        // SOH fills indices 0–9, "9=" sits at 10–11, the placeholder "0000" at 12–15 and its SOH
        // at 16.
        appendField(sb, 8, "FIX.4.1");
        appendField(sb, 9, "0000");
        appendField(sb, 35, messageType);

        appendBody(sb);
        appendCustomFields(sb);

        // Body length counts everything after index 16, the SOH that ends tag 9; e.g. a 57-char
        // buffer gives 40, padded to "0040", which replaces indices 12–15.
        String bodyLength = StringUtils.zeroPad(sb.length() - 17, 4);
        sb.delete(12, 16);
        sb.insert(12, bodyLength);

        appendChecksum(sb, sb.toString());

        return sb.toString();
    }

    private void appendChecksum(StringBuffer buffer, String message) {
        int len = message.length();
        int sum = 0;
        for (int i = 0; i < len; i++) {
            sum += message.charAt(i);
        }
        // Sums the char values of the whole patched buffer and reduces the sum mod 256; e.g. a sum
        // of 1234 gives 210.
        appendField(buffer, 10, StringUtils.zeroPad((sum % 256), 3));
    }

    public interface FieldHandler {

        void onField(int tag, String value);
    }

    public static void parseMessage(String data, FieldHandler handler) {
        FieldReader reader = new FieldReader(data, SOH);
        int dataLen = 0;
        while (reader.hasNext()) {
            String field = reader.next();
            int eq = field.indexOf('=');
            if (eq > 0) {
                int tag = Integer.parseInt(field.substring(0, eq));
                String value = field.substring(eq + 1);

                // After a tag 95 field, dataLen holds its value as the expected byte length
                // (default charset) of the next field. If that field's bytes differ because its
                // data contained SOH and was split, the following pieces are consumed and counted,
                // each with one SOH, until the lengths match or the input ends. E.g. 95=5 then
                // "96=ab", SOH, "cd": 2 differs, "cd" adds 1 + 2 = 5 and the loop stops. The
                // consumed pieces are not added to value.
                int valueLen = value.getBytes().length;
                while (dataLen != 0 && // for binary fields
                        valueLen != dataLen && reader.hasNext()) {
                    valueLen += SOH.length() + reader.next().getBytes().length;
                    // still could be detlimiter (rawdata contains SOH)
                }
                // dataLen applies only to the field right after tag 95; any other tag resets it.
                if (tag == 95) {
                    dataLen = Integer.parseInt(value);
                } else {
                    dataLen = 0;
                }
                if (tag != 96) { // skip rawdata for now
                    handler.onField(tag, new String(value));// must clone
                }
            }
        }
    }
}
