package atws.shared.app;

/**
 * The state of the session in progress; cleared when the login screen shows (no session is then left to reuse).
 */
public final class SessionState {

    private SessionState() {
    }

    /**
     * The session's token is no longer offered to log in again with.
     */
    public static void clear() {
        BaseClient client = BaseClient.getInstance();
        if (client != null) {
            client.getSessionTokens().clearSession();
        }
    }
}
