package atws.shared.ui.table;

/**
 * The recycler view adapter of a table screen's rows (the table of a TitleBarActivity).
 */
public abstract class RowAdapter<T> extends FixedColumnAdapter<T> {
}
