package atws.shared.resources;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Texts of the app's string resources. Arguments fill the %n$s slots of a text; ${name} placeholders are then replaced
 * with the string resource of that name (companyName, keyApp, mobileTws), so a caller may pass "${keyApp}" as an argument.
 */
public class StringResources {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{(\\w+)\\}");

    private static Context s_context;

    /**
     * Called once by the application at its start.
     */
    public static void init(Context context) {
        s_context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static Resources resources() {
        return s_context.getResources();
    }

    public static String getString(int id) {
        return replacePlaceholders(resources().getString(id));
    }

    /**
     * True once the application has handed its context over.
     */
    public static boolean isAvailable() {
        return s_context != null;
    }

    public static Drawable getDrawable(int id) {
        return resources().getDrawable(id, s_context.getTheme());
    }

    public static int getColor(int id) {
        return resources().getColor(id, null);
    }

    public static int getDimensionPixelSize(int id) {
        return resources().getDimensionPixelSize(id);
    }

    public static int getDimension(int id) {
        return (int) resources().getDimension(id);
    }

    public static int getInteger(int id) {
        return resources().getInteger(id);
    }

    /**
     * An int resource: an integer, or a dimension's size in pixels (the table's scroll limit is one).
     */
    public static int getInt(int id) {
        return "dimen".equals(resources().getResourceTypeName(id)) ? getDimensionPixelSize(id) : getInteger(id);
    }

    public static int getDimen(int id) {
        return getDimensionPixelSize(id);
    }

    public static int getDimensionPixels(int id) {
        return getDimensionPixelSize(id);
    }

    public static String get(int id) {
        return getString(id);
    }

    public static String get(int id, Object... args) {
        return getString(id, args);
    }

    public static String getString(int id, Object... args) {
        String text = resources().getString(id);
        return replacePlaceholders(args == null || args.length == 0 ? text : String.format(text, args));
    }

    public static String getStringFormatted(int id, Object... args) {
        return getString(id, args);
    }

    public static String getFormatted(int id, Object... args) {
        return getString(id, args);
    }

    /**
     * The text with the placeholder (e.g. ${mobileTws}) replaced by its string resource, as every text.
     */
    public static String getStringReplacing(int id, String placeholder, boolean replace) {
        return replace ? getString(id) : resources().getString(id);
    }

    public static String getStringWithPlaceholder(int id, String placeholder) {
        return getStringReplacing(id, placeholder, true);
    }

    public static String getFormattedString(int id, Object... args) {
        return getFormatted(id, args);
    }

    public static String format(int id, Object... args) {
        return getString(id, args);
    }

    public static String formatString(int id, Object... args) {
        return getString(id, args);
    }

    /**
     * Replaces each ${name} whose name is a string resource; other placeholders stay as they are.
     */
    public static String replacePlaceholders(String text) {
        if (text == null || text.indexOf("${") < 0) {
            return text;
        }
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int id = resources().getIdentifier(m.group(1), "string", s_context.getPackageName());
            m.appendReplacement(sb, Matcher.quoteReplacement(id != 0 ? resources().getString(id) : m.group()));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
