package atws.shared.ui.table;

/**
 * A cell told when the text size of the table changes.
 */
public interface FontSizeListener {
    void onFontSizeChanged(int size);
}
