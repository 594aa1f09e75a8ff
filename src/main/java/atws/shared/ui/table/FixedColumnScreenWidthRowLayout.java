package atws.shared.ui.table;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A row of a fixed-column table as wide as the screen (a section's title): it does not scroll sideways.
 */
public class FixedColumnScreenWidthRowLayout extends FixedColumnRowLayout {

    public FixedColumnScreenWidthRowLayout(Context context) {
        super(context);
        setScreenWidthRow(true);
    }

    public FixedColumnScreenWidthRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScreenWidthRow(true);
    }
}
