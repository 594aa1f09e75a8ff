package ui.color;

import android.graphics.Color;

/**
 * Colours as the app writes them: from a text ("#rrggbb", "#aarrggbb", a colour name, or a number), from their parts,
 * made lighter or given an alpha; and the colours the screens name.
 */
public final class ColorParser {

    public static final int BLACK = Color.BLACK;
    public static final int WHITE = Color.WHITE;
    public static final int GRAY = Color.GRAY;
    public static final int DARK_GRAY = Color.DKGRAY;
    public static final int LIGHT_GRAY = Color.LTGRAY;
    public static final int RED = Color.RED;
    public static final int YELLOW = Color.YELLOW;
    /** The background of a page the app shows in a web view. */
    public static final int BACKGROUND = Color.WHITE;
    /** The text colour of an order row's additional information. */
    public static final int addInfoColor = Color.GRAY;

    private ColorParser() {
    }

    public static int rgb(int red, int green, int blue) {
        return Color.rgb(red, green, blue);
    }

    public static int argb(int alpha, int red, int green, int blue) {
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * The colour a text names: "#rrggbb" or "#aarrggbb" (the '#' may be left out), a colour name, or a decimal
     * number; black when the text names none.
     */
    public static int parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return BLACK;
        }
        String s = text.trim();
        try {
            if (s.startsWith("#")) {
                return Color.parseColor(s);
            }
            if (s.matches("[0-9a-fA-F]{6}|[0-9a-fA-F]{8}")) {
                return Color.parseColor("#" + s);
            }
            if (s.matches("-?\\d+")) {
                return (int) Long.parseLong(s);
            }
            return Color.parseColor(s);
        } catch (IllegalArgumentException e) {
            return BLACK;
        }
    }

    public static int withAlpha(int alpha, int color) {
        return (color & 0x00ffffff) | ((alpha & 0xff) << 24);
    }

    /** The colour moved towards white by the share (0: unchanged, 1: white). */
    public static int fade(int color, double share) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(Color.alpha(color), (int) (r + (255 - r) * share), (int) (g + (255 - g) * share),
                (int) (b + (255 - b) * share));
    }

    /** The colour for the dark scheme: its lightness turned over, its hue kept. */
    public static int adjustForScheme(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = 1f - hsv[2];
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
