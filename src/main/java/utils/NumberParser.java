package utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Numbers read from server text, which may carry grouping commas. Text that is not a number reads
 * as unset (MAX_VALUE).
 */
public class NumberParser {
    public enum Rounding {
        APPLY_FLOOR, APPLY_CEIL, APPLY_ROUND
    }

    private static String clean(String text) {
        return text == null ? "" : text.replace(",", "").trim();
    }

    public static Double parseDouble(String text) {
        try {
            return Double.valueOf(clean(text));
        } catch (NumberFormatException e) {
            return Double.MAX_VALUE;
        }
    }

    public static double parse(String text) {
        return parseDouble(text);
    }

    public static long parseLong(String text) {
        try {
            return Long.parseLong(clean(text));
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    public static long parseLong(String text, Rounding rounding) {
        double value = parseDouble(text);
        if (Logger.isUnset(value)) {
            return Long.MAX_VALUE;
        }
        switch (rounding) {
            case APPLY_FLOOR: return (long) Math.floor(value);
            case APPLY_CEIL: return (long) Math.ceil(value);
            default: return Math.round(value);
        }
    }

    public static long round(double value) {
        return Math.round(value);
    }

    /** The value with leading zeros to the length, e.g. (5, 3) gives "005". */
    public static String zeroPad(int value, int length) {
        StringBuilder sb = new StringBuilder(Integer.toString(value));
        while (sb.length() < length) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /** With grouping commas, e.g. 1234567 gives "1,234,567". */
    public static String formatLong(long value) {
        return new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /** Trimmed text, "" for null. */
    public static String normalize(String text) {
        return text == null ? "" : text.trim();
    }
}
