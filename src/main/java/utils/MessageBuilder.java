package utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Text helpers for messages and labels: joining, splitting, ids, and masking of names in logs.
 */
public class MessageBuilder {
    /** The parts' texts one after another; a null part shows as "null". */
    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static String join(Object... parts) {
        return concat(parts);
    }

    public static String build(Object... parts) {
        return concat(parts);
    }

    /** A contract id: "conid@exchange", or the conid alone without an exchange. */
    public static String build(int conid, String exchange) {
        return Logger.isEmpty(exchange) ? Integer.toString(conid) : conid + "@" + exchange;
    }

    /** The texts that are not empty, joined by a space. */
    public static String combine(String first, String second) {
        if (Logger.isEmpty(first)) {
            return Logger.nullToEmpty(second);
        }
        return Logger.isEmpty(second) ? first : first + " " + second;
    }

    public static String buildDisplayName(String fifthName, String firstName) {
        return combine(firstName, fifthName);
    }

    public static boolean hasText(String text) {
        return Logger.isNotEmpty(text);
    }

    /** Splits at each separator (taken literally); empty parts stay. */
    public static StringList split(Object text, String separator) {
        StringList parts = new StringList();
        String s = String.valueOf(text);
        int start = 0;
        int end;
        while ((end = s.indexOf(separator, start)) >= 0) {
            parts.add(s.substring(start, end));
            start = end + separator.length();
        }
        parts.add(s.substring(start));
        return parts;
    }

    public static List<String> splitToList(String text, String separator) {
        return split(text, separator);
    }

    /** Symbols of underlying sessions are kept in upper case. */
    public static String convert(String name) {
        return name == null ? null : name.toUpperCase();
    }

    /** Marks a label whose contract is known. */
    public static String decorate(String label) {
        return label == null ? null : label + " \u2713";
    }

    /**
     * The legs ("ratio name", ';' between) as the legs table reads them: "&lt;br&gt;" between legs, each with its side
     * in front ("BUY 1 AAA&lt;br&gt;SELL 2 BBB" for a buy); a leg of negative ratio takes the other side.
     */
    public static String formatLegs(String legs, char side) {
        StringBuilder sb = new StringBuilder();
        FixGroup parts = split(legs, ";");
        for (int i = 0; i < parts.size(); i++) {
            String leg = parts.getString(i).trim();
            if (Logger.isNotEmpty(leg)) {
                boolean opposite = leg.startsWith("-");
                sb.append(sb.length() > 0 ? "<br>" : "").append((side == 'B') != opposite ? "BUY " : "SELL ")
                        .append(opposite ? leg.substring(1) : leg);
            }
        }
        return sb.toString();
    }

    public static String encode(String text) {
        try {
            return URLEncoder.encode(Logger.nullToEmpty(text), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bytes in reverse order; applied twice it gives the input back. */
    public static byte[] transform(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = data[data.length - 1 - i];
        }
        return out;
    }

    /** A name that stands for the user in keys: the SHA-256 of the lower-case name, in hex. */
    public static String toEncryptedName(String userName) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(Logger.nullToEmpty(userName).toLowerCase().getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps the first and the last letter: "alice" gives "a***e". */
    public static String mask(String value) {
        if (value == null || value.length() < 3) {
            return value == null ? null : "***";
        }
        return value.charAt(0) + "***" + value.charAt(value.length() - 1);
    }

    public static String maskUserName(String userName) {
        return mask(userName);
    }

    /** The text with each occurrence of the value masked. */
    public static String maskValue(String text, String value) {
        return Logger.isEmpty(text) || Logger.isEmpty(value) ? text : text.replace(value, mask(value));
    }
}
