package atws.shared.spread;

/**
 * Told what the user does with the spread chosen in the date dialog.
 */
public interface SpreadActionListener {
    void onConfirmSelection();

    void onConfirmSelectionAlternate();
}
