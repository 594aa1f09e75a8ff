package atws.shared.auth.token;

import com.connection.auth2.AuthTokenList;

/**
 * Helpers for the user's token lists.
 */
public class TokenUtils {

    /**
     * Adds the tokens of one list (if any) to the other.
     */
    public static void copyTokens(AuthTokenList from, AuthTokenList to) {
        if (from != null) {
            to.addAll(from);
        }
    }
}
