package atws.shared.fyi;

/**
 * The FYIs as the drawer counts them: the badge shows how many FYI notifications wait to be opened.
 */
public final class FyiManager {

    private static final FyiManager s_instance = new FyiManager();

    public static FyiManager getInstance() {
        return s_instance;
    }

    /**
     * The count of FYIs not yet opened; null when there are none (no badge).
     */
    public String getBadgeText() {
        int count = FyiNotifier.getInstance().getShownCount();
        return count > 0 ? String.valueOf(count) : null;
    }
}
