package atws.shared.activity.login;

import com.connection.auth2.StringChallengeRequest;

/**
 * Holds the challenge the login answers now (its processor).
 */
public interface AuthProvider {

    StringChallengeRequest getProcessor();
}
