package utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;

/**
 * The program's log, written to standard output as "LEVEL: text" (debug, trace and verbose lines
 * only while debug logging is on), with the small null-safe text and value checks that its callers
 * use beside it. Unset numbers are the MAX_VALUE of their type.
 */
public class Logger {
    private static volatile boolean s_debug = false;

    /** Turns the debug (extended) log on or off. */
    public static void setDebug(boolean debug) { s_debug = debug; }
    public static boolean isDebugEnabled() { return s_debug; }
    public static boolean isDebug() { return s_debug; }
    public static boolean isTraceEnabled() { return s_debug; }
    public static boolean isVerbose() { return s_debug; }
    public static boolean isLoggable() { return s_debug; }
    public static boolean isInfoEnabled() { return true; }
    public static boolean isErrorEnabled() { return true; }
    public static boolean isLoggingEnabled() { return true; }

    static void write(String level, Object text, Throwable t) {
        StringBuilder sb = new StringBuilder(level).append(": ").append(text);
        if (t != null) {
            sb.append('\n').append(stackTrace(t));
        }
        System.out.println(sb);
    }

    public static void debug(String text) { if (s_debug) write("D", text, null); }
    /** Logs when debug logging is on, or when the caller's own flag asks for it. */
    public static void debug(String text, boolean force) { if (force || s_debug) write("D", text, null); }
    public static void trace(String text) { debug(text); }
    public static void verbose(String text) { debug(text); }
    public static void logDebug(String text) { debug(text); }

    public static void log(Object text) { write("I", text, null); }
    /** The flag asks to report the line as a non-fatal event too; here the line is all there is. */
    public static void log(String text, boolean report) { write("I", text, null); }
    public static void log(String text, Throwable t) { write("I", text, t); }
    public static void info(String text) { write("I", text, null); }
    public static void info(String text, boolean report) { write("I", text, null); }
    public static void logInfo(String text) { write("I", text, null); }
    public static void logInfo(String text, boolean report) { write("I", text, null); }
    public static void logAction(String text, boolean report) { write("I", text, null); }

    public static void warn(String text) { write("W", text, null); }
    public static void warning(String text) { write("W", text, null); }
    public static void logWarning(String text) { write("W", text, null); }

    public static void error(String text) { write("E", text, null); }
    public static void error(String text, boolean report) { write("E", text, null); }
    public static void error(String text, Throwable t) { write("E", text, t); }
    public static void error(Throwable t) { write("E", describe(t), t); }
    public static void err(String text) { write("E", text, null); }
    public static void err(String text, Throwable t) { write("E", text, t); }
    public static void err(Throwable t) { write("E", describe(t), t); }
    public static void logError(String text) { write("E", text, null); }
    public static void logError(String text, boolean report) { write("E", text, null); }
    public static void logError(String text, Throwable t) { write("E", text, t); }
    public static void logException(Throwable t) { write("E", describe(t), t); }
    public static void logException(String text, Throwable t) { write("E", text, t); }
    public static void exception(String text, Throwable t) { write("E", text, t); }
    public static void logFailure(String text, Throwable t) { write("E", text, t); }
    public static void fail(String text) { write("E", text, null); }
    public static void severe(String text) { write("E", text, null); }
    public static void critical(String text) { write("E", text, null); }

    /** "Class: message" for a throwable, else the value as text. */
    public static String describe(Object o) {
        if (o instanceof Throwable) {
            Throwable t = (Throwable) o;
            return t.getClass().getSimpleName() + ": " + t.getMessage();
        }
        return String.valueOf(o);
    }

    public static String stackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static String stackTraceOf(Throwable t) { return stackTrace(t); }

    // --- text and value checks ---

    public static boolean isEmpty(CharSequence s) { return s == null || s.length() == 0; }
    public static boolean isEmpty(Collection c) { return c == null || c.isEmpty(); }
    public static boolean isEmpty(Map m) { return m == null || m.isEmpty(); }
    public static boolean isNotEmpty(CharSequence s) { return !isEmpty(s); }
    public static boolean isNotEmpty(Collection c) { return !isEmpty(c); }
    public static boolean isNotEmpty(Map m) { return !isEmpty(m); }
    /** A count is "not empty" when it is above zero. */
    public static boolean isNotEmpty(int count) { return count > 0; }
    public static boolean notEmpty(CharSequence s) { return !isEmpty(s); }
    public static boolean isEmptyText(CharSequence s) { return isEmpty(s); }
    public static boolean isNullOrEmpty(CharSequence s) { return isEmpty(s); }
    public static boolean isNullOrEmpty(Collection c) { return isEmpty(c); }
    public static boolean isEmptyList(Collection c) { return isEmpty(c); }
    public static boolean isEmptyCollection(Collection c) { return isEmpty(c); }
    public static boolean isEmptyArray(JSONArray a) { return a == null || a.length() == 0; }
    /** A value is empty when it is null or shows as empty text. */
    public static boolean isEmptyValue(Object o) { return o == null || isEmpty(o.toString()); }
    public static boolean isNull(CharSequence s) { return isEmpty(s); }
    public static boolean isNotNull(CharSequence s) { return !isEmpty(s); }

    public static boolean isBlank(CharSequence s) { return isEmpty(s) || s.toString().trim().length() == 0; }
    public static boolean isNotBlank(CharSequence s) { return !isBlank(s); }

    public static String nullToEmpty(String s) { return s == null ? "" : s; }
    public static String notNull(String s) { return nullToEmpty(s); }
    public static String emptyIfNull(String s) { return nullToEmpty(s); }
    public static String asString(Object o) { return o == null ? "" : o.toString(); }
    public static String format(String s) { return nullToEmpty(s); }
    public static String nullIfEmpty(String s) { return isEmpty(s) ? null : s; }
    public static String normalize(String s) { return s == null ? null : s.trim(); }
    public static boolean asBoolean(Boolean b, boolean defaultValue) { return b != null ? b : defaultValue; }

    /** Drops the control characters (below a space) from typed text; null gives "". */
    public static String sanitize(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : nullToEmpty(s).toCharArray()) {
            if (c >= ' ') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Keeps the first letter of the name before '@' and stars the rest of that name. */
    public static String maskEmail(String email) {
        int at = email.indexOf('@');
        if (at <= 1) {
            return email;
        }
        StringBuilder sb = new StringBuilder().append(email.charAt(0));
        for (int i = 1; i < at; i++) {
            sb.append('*');
        }
        return sb.append(email.substring(at)).toString();
    }

    /** Makes the text's "<a>" tag a link to the given address. */
    public static String replaceLink(String text, String link) {
        return text == null ? null : text.replace("<a>", "<a href=\"" + link + "\">");
    }

    public static boolean contains(String s, String part) { return s != null && part != null && s.contains(part); }
    public static boolean containsText(String s, String part) { return contains(s, part); }
    public static boolean endsWith(String s, String end) { return s != null && end != null && s.endsWith(end); }

    public static boolean equals(Object a, Object b) { return Objects.equals(a, b); }
    public static boolean areEqual(Object a, Object b) { return Objects.equals(a, b); }
    public static boolean isEqual(Object a, Object b) { return Objects.equals(a, b); }
    public static boolean equal(Object a, Object b) { return Objects.equals(a, b); }
    public static boolean equalObjects(Object a, Object b) { return Objects.equals(a, b); }
    public static boolean equalStrings(String a, String b) { return Objects.equals(a, b); }
    public static boolean equalsNullSafe(Object a, Object b) { return Objects.equals(a, b); }
    public static boolean equalsSafe(Object a, Object b) { return Objects.equals(a, b); }
    public static boolean safeEquals(Object a, Object b) { return Objects.equals(a, b); }
    public static boolean isSame(Object a, Object b) { return Objects.equals(a, b); }
    public static boolean sameText(String a, String b) { return Objects.equals(a, b); }
    public static boolean isSameText(String a, String b) { return Objects.equals(a, b); }
    public static boolean stringsEqual(String a, String b) { return Objects.equals(a, b); }
    public static boolean stringEquals(String a, String b) { return Objects.equals(a, b); }
    public static boolean matches(String a, String b) { return Objects.equals(a, b); }
    public static boolean matchesAction(String a, String b) { return Objects.equals(a, b); }
    public static boolean isTag(String a, String b) { return Objects.equals(a, b); }
    public static boolean equalsIgnoreCase(String a, String b) { return a == null ? b == null : a.equalsIgnoreCase(b); }

    public static boolean isUnset(int v) { return v == Integer.MAX_VALUE; }
    public static boolean isUnset(long v) { return v == Long.MAX_VALUE; }
    public static boolean isUnset(double v) { return v == Double.MAX_VALUE; }
    public static boolean isUnsetValue(Double v) { return v == null || isUnset(v.doubleValue()); }
    public static boolean isInvalid(long v) { return isUnset(v); }
    public static boolean isInvalid(double v) { return isUnset(v) || Double.isNaN(v) || Double.isInfinite(v); }
    public static boolean isZero(Double v) { return v != null && v.doubleValue() == 0; }
}
