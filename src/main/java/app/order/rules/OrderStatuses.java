/*
 * Classifies order status strings by exact, case-sensitive match against fixed names, except
 * isPreSubmitted, which ignores case; any other string, null included, matches no group.
 */
package app.order.rules;

import utils.Logger;

public class OrderStatuses {
    private static final String STATUS_INACTIVE = "Inactive", STATUS_FILLED = "Filled", STATUS_CANCELLED = "Cancelled",
        STATUS_PENDING_SUBMIT = "PendingSubmit", STATUS_SUBMITTED = "Submitted",
        STATUS_PENDING_CANCEL = "PendingCancel",
        STATUS_PRE_SUBMITTED = "PreSubmitted";

    public static boolean isInactiveOrSubmitted(final String status) {
        return STATUS_INACTIVE.equals(status) || STATUS_PRE_SUBMITTED.equals(status)
            || STATUS_PENDING_SUBMIT.equals(status) || STATUS_SUBMITTED.equals(status);
    }

    public static boolean isDone(final String status) {
        return STATUS_FILLED.equals(status) || STATUS_CANCELLED.equals(status);
    }

    public static boolean isPreSubmitted(final String status) {
        // Any case counts here; for example, "presubmitted" passes this check but fails
        // isInactiveOrSubmitted.
        return Logger.isNotEmpty(status) && STATUS_PRE_SUBMITTED.equalsIgnoreCase(status);
    }

    public static boolean isDoneOrPendingCancel(final String status) {
        return isDone(status) || STATUS_PENDING_CANCEL.equals(status);
    }

    /**
     * A working order may be cancelled: one that is inactive, pending or submitted.
     */
    public static boolean isCancellable(final String status) {
        // The same four statuses as isInactiveOrSubmitted: Inactive, PreSubmitted, PendingSubmit
        // and Submitted.
        return isInactiveOrSubmitted(status);
    }

    /**
     * A final status: the order is filled or cancelled.
     */
    public static boolean isFinal(final String status) {
        return isDone(status);
    }
}
