package atws.shared.activity.detail;

/**
 * Click callbacks of OptionsButtonsPanel; each runs when its button is tapped.
 */
public interface OptionsActions {

    public void onOptions();

    public void onWebappOptions();

    public void onFutures();

    public void openLegsDetails();

    /** The book trader action; the screen names it onOptionsBookTrader. */
    default void onBookTrader() {
        onOptionsBookTrader();
    }

    public void onOptionsBookTrader();

    public void refreshDetails();

    public void onWheel();

    public void onAddWatchlist();
}
