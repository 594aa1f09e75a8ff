package atws.shared.spread;

/**
 * Told the position of the back month the user clicked in a front month's strip.
 */
public interface PositionListener {
    void onPositionClick(int position);
}
