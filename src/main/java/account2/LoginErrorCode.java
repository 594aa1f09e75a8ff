package account2;

import com.connection.util.ConnectionFailure;

/**
 * Login failures the login controller answers by itself (compared by identity): an SSL connection must be confirmed,
 * or the token login must switch to another token.
 */
public final class LoginErrorCode {

    public static final ConnectionFailure SSL_CONFIRM_REQUIRED = new ConnectionFailure(600, "SSL confirmation required");
    public static final ConnectionFailure TST_SWITCH_REQUIRED = new ConnectionFailure(601, "Token switch required");

    private LoginErrorCode() {
    }
}
