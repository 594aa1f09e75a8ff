/*
 * A fixed set of logout reasons, each a numeric code with a lower-case tag handed to CodedValue.
 * Because the constructor is private, callers can only use these constants. toString returns
 * getDescription().
 */
package account2;

import com.connection.util.CodedValue;

public class LogoutReason extends CodedValue {
    // Various reasons for loggin off User Session
    public static final LogoutReason REGULAR = new LogoutReason(1, "regular");
    public static final LogoutReason AUTO_LOGOUT = new LogoutReason(2, "auto_logout");
    public static final LogoutReason AUTH_ERROR = new LogoutReason(3, "auth_error");
    public static final LogoutReason ERROR = new LogoutReason(4, "error");
    public static final LogoutReason COMPETITION_CANCELL = new LogoutReason(5,
            "competition_cancell");
    public static final LogoutReason MESSAGE_TIMEOUT = new LogoutReason(6, "message_timeout");
    public static final LogoutReason INTERRUPTED = new LogoutReason(7, "interrupted");
    public static final LogoutReason SSL_SWITCH = new LogoutReason(8, "ssl_switch");
    public static final LogoutReason PDF_NOT_ALLOWED = new LogoutReason(9, "pdf_not_allowed");
    public static final LogoutReason TST_ST_EXPIRED = new LogoutReason(10, "tst_st_expired");
    public static final LogoutReason LOGIN_CANCELLED = new LogoutReason(11, "login_cancelled");


    /**
     * Private, so the constants above are the only instances. Their codes run 1 to 11, each used
     * once.
     */
    private LogoutReason(int code, String tag) {
        super(code, tag);
    }

    @Override
    public String toString(){return getDescription();}
}
