package atws.shared.ui.component;

public interface ExpandListener {
    /**
     * Called when the expanded state is changed.
     * 
     * @param isExpanded
     *            - indicates the expanded state.
     */
    void onVisibilityChanged(boolean isExpanded);
}
