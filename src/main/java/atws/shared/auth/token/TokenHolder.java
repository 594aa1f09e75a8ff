package atws.shared.auth.token;

/**
 * Holds the token a session logs in again with; valid while it is kept and not invalidated.
 */
public interface TokenHolder {

    boolean isValid();
}
