package alert;

import alerts.AlertStatus;

/**
 * Rules on an alert's status.
 */
public final class ConditionUtils {

    private ConditionUtils() {
    }

    /**
     * An alert that can no longer change: cancelled, or triggered and not repeatable.
     */
    public static boolean isFinal(String status) {
        return AlertStatus.CANCELLED.equals(status) || AlertStatus.PENDING_CANCEL.equals(status) || AlertStatus.TRIGGERED.equals(status);
    }
}
