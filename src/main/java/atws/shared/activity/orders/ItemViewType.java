package atws.shared.activity.orders;

/**
 * The kinds of rows of an editor's drop-down list.
 */
public enum ItemViewType {
    /** An item to pick. */
    ITEM(0),
    /** The outside-regular-trading-hours switch of the time-in-force list. */
    TIF_ORTH(1);

    private final int viewType;

    ItemViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }
}
