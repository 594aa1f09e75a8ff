package alerts;

/**
 * The statuses the server gives an alert.
 */
public final class AlertStatus {

    /**
     * An alert the server made and the user never saved (the trading assistant's first alert).
     */
    public static final String NEW = "New";
    public static final String ACTIVE = "Active";
    public static final String INACTIVE = "Inactive";
    public static final String TRIGGERED = "Triggered";
    public static final String CANCELLED = "Cancelled";
    public static final String PENDING_CANCEL = "PendingCancel";

    private AlertStatus() {
    }

    public static boolean isNew(String status) {
        return status == null || NEW.equals(status);
    }
}
