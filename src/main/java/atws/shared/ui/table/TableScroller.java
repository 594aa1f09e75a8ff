package atws.shared.ui.table;

/**
 * Scrolls a table by a swipe's amount.
 */
public interface TableScroller<T> {
    void applyScroll(long value);
}
