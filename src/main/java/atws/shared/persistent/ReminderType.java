package atws.shared.persistent;

/**
 * The reminders the app shows the user; each is on or off in the app's settings.
 */
public enum ReminderType {
    SYNC_WATCHLIST_REMIND;

    public void enable() {
        AppPersistentSettings.instance.put("REMINDER." + name(), true);
    }

    public void disable() {
        AppPersistentSettings.instance.put("REMINDER." + name(), false);
    }
}
