package account2;

/**
 * A login refused by the server: one of the known error reasons by its code, with the server's
 * text as the extra message.
 */
public class LoginFailure extends ErrorReason {
    private static final ErrorReason[] KNOWN = {UNKNOWN, READ_ONLY_LOGIN_FAILED, TST_LOGIN_FAILED, ERROR_300,
            DISCONNECTED_BY_CONCURRENT, ERROR_500, ERROR_520, ERROR_530};

    private LoginFailure(int code, String description, String text) {
        super(code, description, true, text);
    }

    /**
     * @return the failure of that code, or null for a code no reason has
     */
    public static LoginFailure fromCode(int code) {
        for (ErrorReason reason : KNOWN) {
            if (reason.getCode() == code) {
                return new LoginFailure(code, reason.getDescription(), null);
            }
        }
        return null;
    }

    public static LoginFailure withText(LoginFailure failure, String text) {
        return new LoginFailure(failure.getCode(), failure.getDescription(), text);
    }
}
