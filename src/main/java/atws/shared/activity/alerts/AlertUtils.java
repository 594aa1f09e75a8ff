package atws.shared.activity.alerts;

import conditions.ConditionData;

/**
 * Rules on a loaded alert: its unset settings take their defaults, and two alerts are the same when all their
 * settings and conditions are.
 */
public final class AlertUtils {

    private AlertUtils() {
    }

    public static void normalize(ConditionData alert) {
        if (alert.getOutsideRth() == null) {
            alert.setOutsideRth(false);
        }
        if (alert.getRepeatable() == null) {
            alert.setRepeatable(false);
        }
        if (alert.getTif() == null) {
            alert.setTif("GTC");
        }
        if (alert.getConditions() == null) {
            alert.setConditions(null);
        }
    }

    public static boolean isSame(ConditionData first, ConditionData second) {
        return first == second || (first != null && first.sameAs(second));
    }
}
