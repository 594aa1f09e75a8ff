package atws.shared.auth.token;

/**
 * The token login of the session.
 */
public interface TokenSession {
}
