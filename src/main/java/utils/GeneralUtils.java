package utils;

/**
 * The log and its text checks under the name some callers use; see Logger.
 */
public class GeneralUtils extends Logger {

    /**
     * No number: null, or Double.MAX_VALUE, which stands for an unset price.
     */
    public static boolean isNull(Double value) {
        return value == null || value == Double.MAX_VALUE;
    }
}
