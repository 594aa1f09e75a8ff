package design.colors;

import android.graphics.Color;

/**
 * The colours of the image pages in each theme: their background gradient and their text.
 */
public final class ThemeColors {

    public static final int DARK_GRADIENT_START = Color.rgb(0x30, 0x30, 0x30);
    public static final int DARK_GRADIENT_END = Color.rgb(0x10, 0x10, 0x10);
    public static final int DARK_TEXT = Color.WHITE;
    public static final int LIGHT_GRADIENT_START = Color.WHITE;
    public static final int LIGHT_GRADIENT_END = Color.rgb(0xe0, 0xe0, 0xe0);
    public static final int LIGHT_TEXT = Color.BLACK;

    private ThemeColors() {
    }
}
