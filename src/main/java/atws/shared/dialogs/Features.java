package atws.shared.dialogs;

import java.util.HashSet;
import java.util.Set;

import settings.SettingsMap;

import atws.shared.persistent.ActivityTracker;
import atws.shared.persistent.UserPersistentStorage;

/**
 * The messages and dialogs the user asked not to see again, kept with the user's messages settings (or for the run of
 * the app while no user is logged in).
 */
public class Features {

    private static final String PREFIX = "suppressed.";
    private static final Set<String> s_suppressed = new HashSet<>();

    private Features() {
    }

    public static boolean isSuppressed(int dialogId) {
        return isSuppressed(String.valueOf(dialogId));
    }

    public static synchronized boolean isSuppressed(String messageId) {
        SettingsMap messages = messages();
        return messages != null ? messages.containsKey(PREFIX + messageId) : s_suppressed.contains(messageId);
    }

    /** True while the user has not asked to stop seeing the dialog. */
    public static boolean isEnabled(int dialogId) {
        return !isSuppressed(dialogId);
    }

    public static void suppress(int dialogId) {
        markSuppressed(String.valueOf(dialogId));
    }

    /** An information dialog the user confirmed is not shown again. */
    public static void onDialogConfirmed(int dialogId) {
        suppress(dialogId);
    }

    @SuppressWarnings("unchecked")
    public static synchronized void markSuppressed(String messageId) {
        ActivityTracker storage = UserPersistentStorage.getInstance();
        if (storage != null) {
            storage.getMessages().put(PREFIX + messageId, "1");
            storage.saveMessages();
        } else {
            s_suppressed.add(messageId);
        }
    }

    private static SettingsMap messages() {
        ActivityTracker storage = UserPersistentStorage.getInstance();
        return storage != null ? storage.getMessages() : null;
    }
}
