package atws.shared.activity.mta;

import java.util.concurrent.CopyOnWriteArrayList;

import conditions.ConditionData;

/**
 * Hands a changed alert (the order screen's trading assistant alert) to the pages that show it.
 */
public final class ConditionNotifier {

    /**
     * Told of a changed alert.
     */
    public interface Listener {
        void onConditionChanged(ConditionData data);
    }

    private static final CopyOnWriteArrayList<Listener> LISTENERS = new CopyOnWriteArrayList<>();

    private ConditionNotifier() {
    }

    public static void addListener(Listener listener) {
        LISTENERS.addIfAbsent(listener);
    }

    public static void removeListener(Listener listener) {
        LISTENERS.remove(listener);
    }

    public static void notifyCondition(ConditionData data) {
        for (Listener listener : LISTENERS) {
            listener.onConditionChanged(data);
        }
    }
}
