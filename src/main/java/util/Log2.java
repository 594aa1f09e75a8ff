package util;

import java.util.Collection;

import utils.Logger;

/**
 * The log and its text checks under the name some callers use; see utils.Logger.
 */
public class Log2 extends Logger {
    /** The items' texts with the separator between them; null gives null. */
    public static String join(Collection items, String separator) {
        if (items == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            sb.append(sb.length() > 0 ? separator : "").append(item);
        }
        return sb.toString();
    }
}
