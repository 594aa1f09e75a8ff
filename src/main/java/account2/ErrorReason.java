/*
 * Defines the connection failures the session reports and maps auth-session login errors onto
 * them. Each failure is a code with a description, mostly drawn from MessageLookup. Each instance
 * also carries a visibility flag and an optional extra message. isVisible combines the flag with
 * the code and the description, so NONE and failures with empty text stay hidden.
 */
package account2;

import utils.Logger;
import com.connection.auth2.AuthSession;
import com.connection.util.ConnectionFailure;
import text.MessageLookup;

public class ErrorReason extends ConnectionFailure {
    /**
     * NONE is built invisible, with an empty description and code 90, so isVisible is false for it
     * on every count.
     */
    public static final ErrorReason NONE = new ErrorReason(90, "", false);
    public static final ErrorReason UNKNOWN = new ErrorReason(100, MessageLookup.get(MessageLookup
            .UNKNOWN_ERROR));
    public static final ErrorReason READ_ONLY_LOGIN_FAILED = new ErrorReason(200, MessageLookup
            .get(MessageLookup.READ_ONLY_LOGIN_FAILED));
    public static final ErrorReason TST_LOGIN_FAILED = new ErrorReason(201, MessageLookup.get
            (MessageLookup.TST_LOGIN_FAILED));
    public static final ErrorReason ERROR_300 = new ErrorReason( 300, MessageLookup.get(
            MessageLookup.ERROR_300));
    public static final ErrorReason DISCONNECTED_BY_CONCURRENT = new ErrorReason(400, MessageLookup
            .get(MessageLookup.DISCONNECTED_BY_CONCURRENT));
    public static final ErrorReason ERROR_500 = new ErrorReason(500, MessageLookup.get(
            MessageLookup.ERROR_500));
    /**
     * Shares code 500 with ERROR_500, so only the description tells the two apart.
     */
    public static final ErrorReason ERROR_500_ALT = new ErrorReason(500, MessageLookup.get(
            MessageLookup.ERROR_500_ALT));
    public static final ErrorReason ERROR_520 = new ErrorReason(520, MessageLookup.get(
            MessageLookup.ERROR_520));
    public static final ErrorReason ERROR_530 = new ErrorReason(530, MessageLookup.get(
            MessageLookup.ERROR_530));
    public static final ErrorReason SECURE_CONNECT_FAILED = new ErrorReason(22, "The secure connection to the server failed.");
    public static final ErrorReason CERT_NOT_YET_VALID = new ErrorReason(23, "The server's certificate is not valid yet.");
    public static final ErrorReason NOT_ALLOWED = new ErrorReason(210, "This is not allowed for your account.");
    public static final ErrorReason CERT_EXPIRED = new ErrorReason(24, "The server's certificate has expired.");

    private final boolean visible;
    private final String message;

    @Override
    public String getExtraMessage() {
        return message;
    }

    /**
     * Takes the wrapped failure's code, or UNKNOWN's 100 when reason is null, and appends that
     * failure's description to message. For example, "Login failed: " with a reason described
     * "timeout" gives "Login failed: timeout".
     */
    public ErrorReason(ConnectionFailure reason, String message) {
        this(reason == null ? UNKNOWN.getCode() : reason.getCode(),
                message + (reason == null ? "" : reason.getDescription()), true);
    }

    /**
     * Code 100 is UNKNOWN's code, so free text is coded as unknown but stays visible.
     */
    public ErrorReason(String message) {
        this(100, message, true);
    }

    private ErrorReason(int errorCode, String errorMessage) {
        this(errorCode, errorMessage, true);
    }

    protected ErrorReason(int errorCode, String errorMessage, boolean visible) {
        this(errorCode, errorMessage, visible, null);
    }

    /**
     * The extra message is kept apart from the description and returned by getExtraMessage. Every
     * other constructor passes null for it.
     */
    public ErrorReason(int errorCode, String errorMessage, boolean visible, String message) {
        super(errorCode, errorMessage);
        this.visible = visible;
        this.message = message;
    }

    @Override
    public boolean isVisible() {
        // Hidden when built invisible, when the code equals NONE's 90 (any reason built with 90
        // included), or when the description is empty. The cast selects the CharSequence overload
        // of isEmpty.
        return visible && getCode() != NONE.getCode() && !Logger.isEmpty((CharSequence) getDescription());
    }

    /**
     * Named errors map to the shared constants, and SILENT maps to NONE so nothing is shown. Three
     * errors get a fresh visible reason with code 100. Any other value is logged and becomes
     * UNKNOWN. A null loginError throws NullPointerException from the switch.
     */
    public static ErrorReason fromLoginError(AuthSession.AuthError loginError) {
        ErrorReason reason;
        switch (loginError) {
            case DISCONNECTED_BY_CONCURRENT:
                reason = DISCONNECTED_BY_CONCURRENT;
                break;
            case READ_ONLY_LOGIN_FAILED:
                reason = READ_ONLY_LOGIN_FAILED;
                break;
            case TST_LOGIN_FAILED:
                reason = TST_LOGIN_FAILED;
                break;
            case SILENT:
                reason = ErrorReason.NONE;
                break;
            case INCORRECT_SECURITY_CODE:
                reason = new ErrorReason(MessageLookup.get(MessageLookup.INCORRECT_SECURITY_CODE));
                break;
            case SECURE_CODE_CARD_HAS_EXPIRED:
                reason = new ErrorReason(MessageLookup.get(MessageLookup.SECURE_CODE_CARD_HAS_EXPIRED));
                break;
            case INTERNAL_ERROR:
                reason = new ErrorReason(MessageLookup.get(MessageLookup.INTERNAL_ERROR));
                break;
            default:
                Logger.warning("ErrorReason: unknown error code=" + loginError);
                reason = UNKNOWN;
                break;
        }
        return reason;
    }

}
