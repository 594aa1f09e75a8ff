package atws.shared.activity.login;

/**
 * The state the login screens show while a login runs (the login's authentication flow:
 * atws.shared.app.AuthFlowController).
 */
public interface LoginScreenState {
}
