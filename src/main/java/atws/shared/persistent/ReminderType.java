package atws.shared.persistent;

/**
 * The reminders the app shows the user; each is on or off in the app's settings.
 */
public enum ReminderType {
    SYNC_WATCHLIST_REMIND,
    MOBILE_TOUR_NEW;

    /**
     * Whether the user has been shown the reminder.
     */
    public class State {
        public boolean isShown() {
            return AppPersistentSettings.instance.getBoolean("REMINDER." + name() + ".SHOWN", false);
        }
    }

    public State getState() {
        return new State();
    }

    public void enable() {
        AppPersistentSettings.instance.put("REMINDER." + name(), true);
    }

    public void disable() {
        AppPersistentSettings.instance.put("REMINDER." + name(), false);
    }
}
