package tif;

/**
 * The time in force an order gets when nothing chose another.
 */
public class TifDefaults {
    public static String defaultValue() {
        return "DAY";
    }
}
