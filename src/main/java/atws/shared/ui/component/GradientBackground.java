package atws.shared.ui.component;

import android.graphics.drawable.GradientDrawable;

/**
 * A background running from one colour at the top to another at the bottom.
 */
public class GradientBackground extends GradientDrawable {

    public GradientBackground(int startColor, int endColor) {
        super(Orientation.TOP_BOTTOM, new int[] {startColor, endColor});
    }
}
