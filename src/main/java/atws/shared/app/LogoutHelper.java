package atws.shared.app;

import account2.LogoutReason;

/**
 * Ends the session for a reason (LogoutNotifier).
 */
public final class LogoutHelper {

    private LogoutHelper() {
    }

    public static void logout(LogoutReason reason) {
        LogoutNotifier.notifyLogout(reason);
    }
}
