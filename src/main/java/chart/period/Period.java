package chart.period;

import android.graphics.Color;

/**
 * The background a tab controller paints: a colour from its alpha, red, green and blue parts; AUTO leaves it to the
 * theme (no colour of its own).
 */
public final class Period {

    public static final int AUTO = Color.TRANSPARENT;

    private Period() {
    }

    public static int create(int alpha, int red, int green, int blue) {
        return Color.argb(alpha, red, green, blue);
    }
}
