package atws.shared.callback;

/**
 * Marks a screen of the login flow (login, second factor, the root screen while logging in): the
 * account prompts wait until the user has left it.
 */
public interface LoginCallbacks {
}
