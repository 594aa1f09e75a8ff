package atws.shared.ui.table;

import android.widget.TextView;

/**
 * Paints the background of a cell behind its text.
 */
public final class CellBackgroundPainter {

    private CellBackgroundPainter() {
    }

    /** A cell whose background follows its text: the text view and the width its text takes. */
    public interface TextTarget {
        TextView getTextViewForBg();

        float getTextWidthForBg();
    }
}
