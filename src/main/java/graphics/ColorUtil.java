package graphics;

/**
 * Colour helpers.
 */
public class ColorUtil {

    /**
     * The colour as "#rrggbb" (the alpha left out), for HTML text.
     */
    public static String toHex(int color) {
        return toHexString(color);
    }

    public static String toHexString(int color) {
        return String.format("#%06x", color & 0xffffff);
    }
}
